/*
 * Keeps the shared state of a competition (per-participant stat rows, a 32-byte knockout bracket,
 * team ids and 338-byte save blocks) and draws league tables, a top-ten ranking and the bracket on
 * a 128×148 Graphics area. simulateLeagueRound adds match results to the 8-byte rows in
 * cardBuffers, updateRatings fills their byte 0, and drawTable later shows them in the order
 * returned by MenuScreen.sortedIndices. buildTopTen fills topScorers for drawTopScorers.
 * syncStageSlot either restores these arrays from stageRecords, seeds them on first use, or writes
 * them back through saveSlot. storeUserCupPair and updateCupProgress read the bracket and round
 * counters to record the anchor's cup pairing and a stage value in competitionResults. All methods
 * except hideNotify are static and share the class fields, so graphics must be set before any
 * drawing method runs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas whose fields are all static, so every instance and every static method here share one
 * game state; the MIDP runtime calls hideNotify on the instance.
 */
public class GameCore extends Canvas implements Tables, Runnable {
    /**
     * hideNotify treats mode 4 as a state that must be switched away from when the canvas is
     * hidden.
     */
    public static int mode = 1;
    static Graphics graphics;
    static byte[] rosterData;
    static byte[] playerRecord;
    static int[] leagueSizes = new int[2];
    static String[] names;
    private static String[] teamLabels;
    public static final byte[] NATIONAL_CUP_OBJECTIVE_RATINGS = { 73, 75, 76, 78, 79, 82 };
    private static int[] TEAM_RECORD_SIZES;
    private static int[] NAME_FILE_SIZES;
    private static int[] DOMESTIC_TEAM_COUNTS;
    private static int[] blockOffsets;
    public static SpriteSheet fontSprite;
    protected static Image background;
    private static Image carrierImage;
    protected static int pauseCounter;
    protected static int menuCursor;
    protected static int scrollOffset;
    protected static int scrollOffset2;
    public static boolean hidden;
    public static boolean needRedraw;
    /**
     * One 8-byte stat row per participant index: byte 0 holds the rating, byte 1 the points, bytes
     * 2 to 4 result counts, and bytes 5 and 6 a short; saveSlot copies 32 rows.
     */
    protected static byte[][] cardBuffers;
    /**
     * Participant indices by bracket level, laid out at the offsets in bracketRoundStarts.
     */
    protected static byte[] bracketSlots;
    /**
     * Level starts: 16 first-round entries at 0, 8 at 16, 4 at 24, the two finalists at 28 and 29,
     * and a single entry at 30 that drawBracket compares with the finalists.
     */
    protected static final byte[] bracketRoundStarts = { 0, 16, 24, 28, 30 };
    private static short[] bracketSteps;
    /**
     * Team id for each participant index; updateRatings stops at the first -1.
     */
    protected static short[] participantTeams;
    protected static short[][] topScorers;
    protected static short topScorerCount;
    protected static int cardCount;
    protected static int rankingTextOffset;
    /**
     * Participant index that simulateLeagueRound leaves unplayed and the drawing methods highlight
     * or blink.
     */
    protected static int anchor;
    protected static byte[] roundFixtures;
    protected static byte[] roundFixturesBackup;
    protected static int roundPos;
    private static byte userResult;
    protected static int participantCount;
    protected static boolean roundActive;
    private static int firstLegOpponentGoals;
    private static int firstLegUserGoals;
    public static boolean finished;
    public static boolean matchFinished;
    public static int keysDown;
    private static byte groupSize;
    /**
     * Matchdays in one leg; simulateLeagueRound splits cardCount with it into matchday and leg.
     */
    public static byte roundsPerLeg;
    protected static int currentGroup;
    private static int savedGroup;
    private static int OFS_CALENDAR_RESULTS;
    public static int stageRound;
    public static int gameType;
    public static int countB;
    /**
     * Opponent per participant index: low 6 bits the opponent, bit 0x40 the side, -1 for none.
     */
    public static byte[] roundPairing;
    public static boolean extraMove;
    public static boolean inNationalCup;
    private static int currentSound;
    public static int excludedCount;
    public static short[] excludedPlayers;
    private static boolean secondLeg;
    public static byte[] continentalCupPairs;
    public static byte[] nationalCupPair;
    /**
     * Indexed by gameType - 1; updateCupProgress writes -1, 3 or a value from the round formula.
     */
    public static byte[] competitionResults;
    /**
     * Participant index that simulateLeagueRound skips along with the anchor.
     */
    public static int blankIndex;
    private static int[] columnTexts;
    private static String caption;
    public static int tablePage;
    public static boolean leagueRecordSaved;
    public static boolean continentalCupRecordSaved;
    public static boolean nationalCupRecordSaved;
    public static boolean useCurrentGroup;
    /**
     * Save blocks of 338 bytes; slot n starts at byte (n - 1) * 338.
     */
    public static byte[] stageRecords;
    private static int cheatProgress;
    public static boolean cheatActive;
    /**
     * Key sequence that updateCheat matches one key per call.
     */
    private static int[] cheatKeys;
    private static boolean isSuspended;

    public static void storeUserCupPair(int round, boolean useExtra, short[] ids) {
        // roundFixtures is used as scratch space while the pairs are scanned, then restored from
        // roundFixturesBackup below. Only its first 64 bytes are saved, so the scan must stay
        // within them.
        System.arraycopy(roundFixtures, 0, roundFixturesBackup, 0, 64);
        // If the anchor is in no pair, partner keeps 0 and slot 1 of the pair below receives
        // ids[0].
        short partner = 0;
        // The bracket level is round - 3, so only rounds 3 to 6 fall within bracketRoundStarts.
        // For example, round 4 scans 2^2 = 4 pairs from offset 16, which is bytes 16 to 23.
        if (round <= 6 && round >= 0) {
            roundPos = 0;
            // Each of the 2^(6 - round) pairs sits in bracketSlots as two adjacent bytes. Scanning
            // stops at the first pair that contains the anchor. If none does, partner stays 0.
            for (int i = 0; i < GameCore.powerOfTwo(2, 6 - round); ++i) {
                // Each pair is copied with a stride of 4 bytes. At most 8 pairs reach index 29,
                // which stays inside the 64 backed-up bytes.
                roundFixtures[roundPos << 2] = bracketSlots[bracketRoundStarts[round - 3] + (i << 1)];
                roundFixtures[(roundPos << 2) + 1] = bracketSlots[bracketRoundStarts[round - 3] + (i << 1) + 1];
                if (roundFixtures[roundPos << 2] == anchor) {
                    partner = (short)roundFixtures[(roundPos << 2) + 1];
                    break;
                }
                if (roundFixtures[(roundPos << 2) + 1] == anchor) {
                    partner = (short)roundFixtures[roundPos << 2];
                    break;
                }
                ++roundPos;
            }
            // The anchor's id always goes to index 0 and its partner's to index 1. useExtra picks
            // the national cup pair over the continental one.
            if (useExtra) {
                nationalCupPair[0] = (byte)ids[anchor];
                nationalCupPair[1] = (byte)ids[partner];
            }
            else {
                continentalCupPairs[0] = (byte)ids[anchor];
                continentalCupPairs[1] = (byte)ids[partner];
            }
            // The restore runs only inside this branch, whereas the backup above is taken on every
            // call.
            System.arraycopy(roundFixturesBackup, 0, roundFixtures, 0, 64);
        }
    }

    public static void updateCupProgress(final int result) {
        // Only game types 2 and 3 write anything. Type 2 uses 2 as its countB threshold and type 3
        // uses 5.
        if (GameCore.gameType == 2) {
            if (GameCore.countB <= 2 || GameCore.roundActive) {
                // A result of 1 takes this branch. Any other result is scored only from the countB
                // thresholds.
                if (result == 1) {
                    GameCore.inNationalCup = false;
                    if (GameCore.roundActive) {
                        if (GameCore.stageRound <= 2) {
                            // With a result of 1 in an active round, -1 marks a stage of 2 or
                            // below.
                            GameCore.competitionResults[GameCore.gameType - 1] = -1;
                        }
                        else {
                            // The subtraction binds tighter than the shift, so this is
                            // ((stageRound - 3) >> 1) + 3. For example, stageRound 7 gives 5 and
                            // stageRound 4 gives 3. The slot written is indexed by gameType - 1.
                            GameCore.competitionResults[GameCore.gameType - 1] = (byte)((GameCore.stageRound - 2 - 1 >> 1) + 3);
                        }
                    }
                }
                else if (GameCore.countB > 2) {
                    // Although countB picks this branch, the value comes from stageRound. For
                    // example, countB 4 with stageRound 8 gives ((8 - 3) >> 1) + 3 = 5, which
                    // becomes 6 if roundActive.
                    GameCore.competitionResults[GameCore.gameType - 1] = (byte)((GameCore.stageRound - 2 - 1 >> 1) + 3);
                    if (GameCore.roundActive) {
                        ++GameCore.competitionResults[GameCore.gameType - 1];
                    }
                }
                else if (GameCore.countB == 2) {
                    GameCore.competitionResults[GameCore.gameType - 1] = 3;
                }
            }
        }
        else if (GameCore.gameType == 3 && (GameCore.roundActive || GameCore.secondLeg)) {
            if (result == 1) {
                if (GameCore.stageRound > 5) {
                    // extraMove is cleared here, so a later result of 1 at stage 5 or below writes
                    // -1.
                    GameCore.extraMove = false;
                    // This uses countB, not stageRound, in the same formula. For example, countB 9
                    // gives ((9 - 6) >> 1) + 3 = 4.
                    GameCore.competitionResults[GameCore.gameType - 1] = (byte)((GameCore.countB - 5 - 1 >> 1) + 3);
                }
                else if (!GameCore.extraMove) {
                    GameCore.competitionResults[GameCore.gameType - 1] = -1;
                }
            }
            else if (GameCore.countB > 5) {
                // For example, countB 6 gives 3 and countB 8 gives 4, and each is raised by one
                // when roundActive is set.
                GameCore.competitionResults[GameCore.gameType - 1] = (byte)((GameCore.countB - 5 - 1 >> 1) + 3);
                if (GameCore.roundActive) {
                    ++GameCore.competitionResults[GameCore.gameType - 1];
                }
            }
            else if (GameCore.countB == 5) {
                GameCore.competitionResults[GameCore.gameType - 1] = 3;
            }
        }
    }

    /**
     * Zeroes bytes 5 to 7 of both rows and leaves their rating, points and result counts (bytes 0
     * to 4) untouched.
     */
    private static void resetPairStats(final int first, final int second) {
        GameCore.cardBuffers[first][5] = 0;
        GameCore.cardBuffers[first][6] = 0;
        GameCore.cardBuffers[first][7] = 0;
        GameCore.cardBuffers[second][5] = 0;
        GameCore.cardBuffers[second][6] = 0;
        GameCore.cardBuffers[second][7] = 0;
    }

    /**
     * Zeroes bytes 0 to 7 of every row, so each row must be at least 8 bytes long; bytes beyond 7
     * are kept.
     */
    protected static void clearAllStats() {
        for (int i = 0; i < GameCore.cardBuffers.length; ++i) {
            for (int j = 0; j < 8; ++j) {
                GameCore.cardBuffers[i][j] = 0;
            }
        }
    }

    /**
     * Plays one matchday for every pairing except those at the anchor and blankIndex entries, and
     * adds the outcome to both sides' stat rows.
     */
    protected static void simulateLeagueRound(final boolean refresh, final boolean blink) {
        GameCore.roundPos = 0;
        // cardCount counts matchdays across both legs. For example, with roundsPerLeg 7, cardCount
        // 9 loads matchday 2 of the second leg.
        GameCore.loadRoundPairing(GameCore.cardCount % GameCore.roundsPerLeg, GameCore.cardCount >= GameCore.roundsPerLeg);
        for (int i = 0; i < GameCore.participantCount; ++i) {
            if (GameCore.roundPairing[i] != -1) {
                final byte opponent = (byte)(GameCore.roundPairing[i] & 0x3F);
                // bit 0x40 clear means this entry is the home side
                final int home = ((GameCore.roundPairing[i] & 0x40) == 0x0) ? 1 : 0;
                // Every populated roundPairing entry is handled like this. The low 6 bits give the
                // opponent's index (0..63), bit 0x40 gives the side, and -1 marks an empty entry.
                // Entries for the anchor and blankIndex are skipped.
                if (i != GameCore.anchor && i != GameCore.blankIndex) {
                    // The home index is passed first. An outcome of 3 credits the home row, 2
                    // credits both rows, and any other value credits the away row.
                    final byte outcome = GameCore.playTrick(home != 0 ? i : (int)opponent, home != 0 ? (int)opponent : i, false, true, true, true, 0, true);
                    // For outcome 3, byte 2 of the home row and byte 4 of the away row go up.
                    // Outcome 2 raises byte 3 of both rows, and outcome 1 raises home byte 4 and
                    // away byte 2.
                    GameCore.cardBuffers[home != 0 ? i : (int)opponent][5 - outcome]++;
                    GameCore.cardBuffers[home != 0 ? (int)opponent : i][outcome + 1]++;
                    if (outcome == 3) {
                        // Byte 1 collects points: 3 to the credited side, or 1 to each side for
                        // outcome 2. drawTable masks it to 0–255.
                        GameCore.cardBuffers[home != 0 ? i : (int)opponent][1] += 3;
                    }
                    else if (outcome == 2) {
                        GameCore.cardBuffers[home != 0 ? i : (int)opponent][1]++;
                        GameCore.cardBuffers[home != 0 ? (int)opponent : i][1]++;
                    }
                    else {
                        GameCore.cardBuffers[home != 0 ? (int)opponent : i][1] += 3;
                    }
                }
            }
        }
    }

    /**
     * Stops at participantCount or at the first -1 team id, whichever comes first, and writes each
     * rating into byte 0 of the row.
     */
    public static void updateRatings() {
        for (int i = 0; i < GameCore.participantCount && GameCore.participantTeams[i] != -1; ++i) {
            GameCore.cardBuffers[i][0] = computeRating(GameCore.participantTeams[i], true);
        }
    }

    /**
     * Ranks up to ten players by one byte of their playerRecord entry, taken from every
     * participant's roster, and keeps the owning participant index in column 2.
     */
    protected static void buildTopTen(final boolean includeAnchor, final int column) {
        resetIds(32, GameCore.participantTeams);
        final short[][] ranking = new short[10][3];
        // Each participant adds 16 roster slots. With includeAnchor, 2 more are added so the
        // anchor's roster is read as 18 slots.
        final int total = GameCore.participantCount * 16 + (includeAnchor ? 2 : 0);
        final short[] entry = new short[3];
        for (int i = 0; i < total; ++i) {
            int owner = 0;
            // With includeAnchor, the anchor's team is skipped in place and read last. For
            // example, participantCount 4 and anchor 1 give total 66: i 0–15 reads team 0, i 16–47
            // reads teams 2 and 3, and i 48–65 reads slots 0–17 of team 1.
            if (!includeAnchor || i >> 4 < GameCore.anchor) {
                entry[1] = (short)GameCore.getRosterPlayer(GameCore.participantTeams[i >> 4], i & 0xF);
                owner = i >> 4;
            }
            else if (i >> 4 >= GameCore.anchor && i < GameCore.participantCount * 16 - 16) {
                entry[1] = (short)GameCore.getRosterPlayer(GameCore.participantTeams[i + 16 >> 4], i & 0xF);
                owner = i + 16 >> 4;
            }
            else if (i >= GameCore.participantCount * 16 - 16 && GameCore.anchor != -1) {
                entry[1] = (short)GameCore.getRosterPlayer(GameCore.participantTeams[GameCore.anchor], i - GameCore.participantCount * 16 + 16);
                owner = GameCore.anchor;
            }
            if (entry[1] != -1) {
                // After -1 is excluded, ids with bit 0x8000 set are also ignored.
                if ((entry[1] & 0x8000) == 0x0) {
                    // Each player has 10 bytes in playerRecord. column selects the byte at offset
                    // 7 + column, which is read as a signed value.
                    entry[0] = (short)GameCore.playerRecord[entry[1] * 10 + (column + 7)];
                    entry[2] = (short)owner;
                    int insertAt = 10;
                    final short[] candidate = entry;
                    final short[][] table = ranking;
                    int row = 9;
                    // The scan moves up from the bottom, so the candidate lands just below the
                    // first strictly greater value and therefore above any equal values. For
                    // example, a table of 5, 3, 0… with candidate 3 gives insertAt 1. A value
                    // below table[9] keeps insertAt at 10 and is dropped.
                    while (row >= 0) {
                        if (candidate[0] < table[row][0]) {
                            insertAt = row + 1;
                            break;
                        }
                        insertAt = 0;
                        --row;
                    }
                    if (insertAt != 10) {
                        // Rows from insertAt to 8 move down one place, and the old row 9 falls
                        // off.
                        for (int j = 9; j > insertAt; --j) {
                            ranking[j][0] = ranking[j - 1][0];
                            ranking[j][1] = ranking[j - 1][1];
                            ranking[j][2] = ranking[j - 1][2];
                        }
                        ranking[insertAt][0] = entry[0];
                        ranking[insertAt][1] = entry[1];
                        ranking[insertAt][2] = entry[2];
                    }
                }
            }
        }
        GameCore.topScorerCount = 0;
        GameCore.topScorers = ranking;
        // Because the table is sorted, the topScorerCount rows with a positive value are exactly the
        // first topScorerCount rows. Rows still at zero or below are not counted.
        for (int k = 0; k < GameCore.topScorers.length; ++k) {
            if (GameCore.topScorers[k][0] > 0) {
                ++GameCore.topScorerCount;
            }
            if (GameCore.topScorerCount == 10) {
                break;
            }
        }
    }

    /**
     * Draws one page of at most five rows of topScorers, starting at scrollOffset, under the title
     * string 160 + rankingTextOffset.
     */
    protected static void drawTopScorers(final boolean showRows, final boolean blink) {
        GameCore.needRedraw = true;
        MenuScreen.redrawIfDirty();
        MenuScreen.drawMessage(GameCore.lookupString(160 + GameCore.rankingTextOffset));
        try {
            // The flags are 2 when rows are hidden above and 1 when more than five remain from
            // scrollOffset. For example, topScorerCount 8 with scrollOffset 1 gives 3.
            GameCore.drawScrollArrows(64, 58, 39, 0, 0x0 | ((GameCore.scrollOffset > 0) ? 2 : 0) | ((GameCore.scrollOffset < GameCore.topScorerCount - 5) ? 1 : 0));
            final String[] headers = { GameCore.lookupString(1), GameCore.lookupString(2), GameCore.lookupString(332), GameCore.lookupString(3) };
            for (int i = 0; i < 4; ++i) {
                // Headers land at x 15, 45, 81 and 111, close to the rank, label, team and value
                // columns drawn for each row.
                int x = 15 + i * 30;
                if (i == 3 || i == 2) {
                    x += 6;
                }
                drawStyledText(GameCore.graphics, headers[i], x, 26, 0, 2, 1);
            }
            if (showRows) {
                for (int j = 0; j < ((GameCore.topScorerCount > 5) ? 5 : GameCore.topScorerCount) && j + GameCore.scrollOffset < GameCore.topScorers.length; ++j) {
                    final short owner = GameCore.topScorers[j + GameCore.scrollOffset][2];
                    // When blink is on, the anchor's icon shows only while pauseCounter % 10 is
                    // below 5, which is 5 ticks of every 10. When blink is off, it never shows.
                    if (owner != GameCore.anchor || (blink && GameCore.pauseCounter % 10 < 5)) {
                        drawTeamIcon(GameCore.graphics, GameCore.participantTeams[owner], 70, 38 + j * 12 - 1);
                    }
                    drawStyledText(GameCore.graphics, new StringBuffer().append("").append(GameCore.names[GameCore.participantTeams[owner]]).toString(), 86, 38 + j * 12, 0, 1, 0);
                    drawStyledText(GameCore.graphics, new StringBuffer().append("").append(j + 1 + GameCore.scrollOffset).toString(), 15, 38 + j * 12, 0, 2, 0);
                    final short slot = GameCore.topScorers[j + GameCore.scrollOffset][1];
                    final short slotCopy = slot;
                    final short slotAlias = slot;
                    final String label = readString(slot, 1);
                    // Labels are cut to 9 characters so they fit before the team icon at x 70.
                    drawStyledText(GameCore.graphics, label.length() > 9 ? label.substring(0, 9) : label, 45, 38 + j * 12, 0, 2, 0);
                    final String value = String.valueOf(GameCore.topScorers[j + GameCore.scrollOffset][0]);
                    drawStyledText(GameCore.graphics, value, 111, 38 + j * 12, 0, 2, 0);
                }
            }
        }
        catch (Exception ex) {
            // Any exception ends this frame's drawing after its trace is printed, and whatever was
            // already drawn stays on screen.
            ex.printStackTrace();
        }
    }

    /**
     * Draws one page of a standings table from the stat rows. kind 1 is a league table, kind 2 a
     * staged table with a round number, and kind 3 a lettered group.
     */
    protected static void drawTable(final int kind, final boolean refresh, final boolean blink) {
        try {
            // Only kind 1, or kind 2 while stageRound ≤ 2, takes its row count from leagueSizes.
            // Every other case shows a fixed 4 rows.
            final int rows = ((kind == 1 || (kind == 2 && GameCore.stageRound <= 2)) ? GameCore.leagueSizes[GameCore.useCurrentGroup ? GameCore.currentGroup : GameCore.savedGroup] : 4);
            // A table with more than 4 rows redraws the full backdrop, whereas a 4-row table only
            // marks the screen dirty and redraws it.
            if (rows > 4) {
                MenuScreen.drawBackdrop(true, false, false);
            }
            else {
                GameCore.needRedraw = true;
                MenuScreen.redrawIfDirty();
            }
            if (MenuScreen.fallbackIndex == 3) {
                MenuScreen.drawMessage(GameCore.lookupString(160));
            }
            // Table row j maps to card tablePage * rows + sortedIndices[j + scrollOffset], so each
            // pile occupies a block of rows consecutive cards.
            final byte[] sortedIndices = MenuScreen.sortedIndices(rows, GameCore.tablePage);
            switch (kind) {
                case 1: {
                    GameCore.caption = GameCore.lookupString(307);
                    break;
                }
                case 2: {
                    GameCore.caption = new StringBuffer().append(GameCore.lookupString(309)).append(" ").append(GameCore.stageRound).toString();
                    break;
                }
                case 3: {
                    // Kind 3 shows its page as a letter, so tablePage 2 gives "( C )". Only this
                    // caption is drawn here; kinds 1 and 2 only set caption.
                    GameCore.caption = new StringBuffer().append("( ").append(String.valueOf((char)(65 + GameCore.tablePage))).append(" )").toString();
                    drawStyledText(GameCore.graphics, GameCore.caption, 21, 19, 0, 2, 2);
                    break;
                }
            }
            if (rows != 4) {
                int arrows = 0;
                if (GameCore.scrollOffset > 0) {
                    arrows = 2;
                }
                // Here 2 means rows are hidden above and 1 means rows remain below, and 3 means
                // both. For example, rows 12 with scrollOffset 2 gives 3.
                if (GameCore.scrollOffset < rows - 8) {
                    if (GameCore.scrollOffset > 0) {
                        arrows = 3;
                    }
                    else {
                        arrows = 1;
                    }
                }
                drawScrollArrows(64, 45 + ((rows > 4) ? 30 : 31), 48, 0, arrows);
            }
            else if (kind == 3) {
                // A 4-row kind 3 table gets flags 3 at y 31 + ((4 * 12 - 1) >> 1) = 54, the middle
                // of its rows.
                drawScrollArrows(62, ((rows > 4) ? 30 : 31) + (((rows > 4) ? ((8 + GameCore.scrollOffset > rows) ? (rows - GameCore.scrollOffset) : 8) : 4) * 12 - 1 >> 1), 59, 1, 3);
            }
            GameCore.graphics.setColor(0);
            for (int i = 0; i < 6; ++i) {
                // Header x values are 45, 58, 71 and 84, then 100 and 116 once the extra gap for i
                // above 3 is added.
                drawStyledText(GameCore.graphics, GameCore.lookupString(GameCore.columnTexts[i]), 45 + i * 13 + ((i > 3) ? ((i - 3) * 3) : 0), (rows > 4) ? 18 : 19, 0, 2, 1);
            }
            if (kind == 1) {
                // On tick 1 of a blinking league table, scrollOffset is pulled back to at most
                // rows - 4.
                if (blink && GameCore.pauseCounter == 1) {
                    if (GameCore.scrollOffset > rows - 4) {
                        GameCore.scrollOffset = rows - 4;
                    }
                }
            }
            // Tall tables show 8 rows, or fewer near the end: rows 12 with scrollOffset 6 shows 6.
            // Short tables always show 4.
            for (int j = 0; j < ((rows > 4) ? ((8 + GameCore.scrollOffset > rows) ? (rows - GameCore.scrollOffset) : 8) : 4); ++j) {
                final int top = (rows > 4) ? 30 : 31;
                final int rowHeight = (kind == 3) ? 14 : 12;
                final int padding = 2;
                final int y = top + j * rowHeight + padding;
                // The anchor's icon follows the same blink rule as in drawTopScorers; every other
                // icon is always drawn.
                if (!blink || GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset] != GameCore.anchor || (blink && GameCore.pauseCounter % 10 < 5)) {
                    drawTeamIcon(GameCore.graphics, GameCore.participantTeams[GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset]], 7, y - 2);
                }
                drawStyledText(GameCore.graphics, new StringBuffer().append("").append(j + 1 + GameCore.scrollOffset).toString(), 46, y - 1, 0, 2, 0);
                drawStyledText(GameCore.graphics, new StringBuffer().append("").append(GameCore.names[GameCore.participantTeams[GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset]]]).toString(), 22, y - 1, 0, 1, 0);
                // Bytes 2, 3 and 4 of the row are drawn at x 59, 72 and 85.
                for (int k = 1; k < 4; ++k) {
                    drawStyledText(GameCore.graphics, new StringBuffer().append("").append(GameCore.cardBuffers[GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset]][k + 1]).toString(), 46 + k * 13, y - 1, 0, 2, 0);
                }
                // Bytes 5–6 of a stat row are read as one short. resetPairStats zeroes these bytes
                // together with byte 7.
                final short shortAt = GameCore.readShort(GameCore.cardBuffers[GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset]], 5);
                drawStyledText(GameCore.graphics, new StringBuffer().append("").append(shortAt).toString(), 102, y - 1, 0, 2, 0);
                // The 0xFF mask keeps point totals from 128 to 255 from showing as negative.
                drawStyledText(GameCore.graphics, new StringBuffer().append("").append(GameCore.cardBuffers[GameCore.tablePage * rows + sortedIndices[j + GameCore.scrollOffset]][1] & 0xFF).toString(), 117, y - 1, 0, 2, 0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the 16-entry knockout tree: names and icons for the first round, coloured connector
     * lines for each later level, and one frame of the cup image.
     */
    protected static void drawBracket(final boolean refresh, final short[] ids, final boolean blink, final int round) {
        // The bracket is redrawn only while needRedraw is set.
        if (!GameCore.needRedraw) {
            return;
        }
        MenuScreen.drawBackdrop(true, false, false);
        // Sixteen entries are drawn as 8 rows, 12 pixels apart from y 28. The left column has
        // names at x 19 and icons at 21; the right column has names at 109 and icons at 94.
        for (int i = 0; i < 8; ++i) {
            final int y = 28 + i * 12;
            final int indent = 0;
            GameCore.graphics.setClip(0, 0, 128, 148);
            // bracketSlots[0..7] places the left column and [8..15] the right column of first-round
            // entries.
            final short leftId = ids[GameCore.bracketSlots[i]];
            final String leftName = GameCore.names[leftId];
            drawStyledText(GameCore.graphics, leftName, 19 + indent, y - 1, 0, 4, 0);
            drawTeamIcon(GameCore.graphics, leftId, 21, y - 2);
            GameCore.graphics.setClip(0, 0, 128, 148);
            final short rightId = ids[GameCore.bracketSlots[i + 8]];
            final String rightName = GameCore.names[rightId];
            drawStyledText(GameCore.graphics, rightName, 109, y - 1, 0, 1, 0);
            drawTeamIcon(GameCore.graphics, rightId, 94, y - 2);
        }
        GameCore.graphics.setClip(0, 0, 128, 148);
        // bracket lines, from the first round inwards
        for (int j = 4; j > 0; --j) {
            for (int k = 0; k < 2 << j - 1; ++k) {
                // step sends the second stroke of a stub down when k % 4 is 0 or 1 and up when it
                // is 2 or 3. direction is -1 on the left side and +1 on the right.
                final int step = (k % 4 > 1) ? -1 : 1;
                final int side = k % 2;
                final int direction = (side << 1) - 1;
                // A level whose first pair holds two equal values is drawn in 3368550. Otherwise a
                // line on the anchor's path uses 16723968 and any other line uses 16776960.
                if (GameCore.bracketSlots[GameCore.bracketRoundStarts[4 - j]] != GameCore.bracketSlots[GameCore.bracketRoundStarts[4 - j] + 1]) {
                    if (j == 1) {
                        if (GameCore.bracketSlots[side + 28] == GameCore.anchor) {
                            GameCore.graphics.setColor(16723968);
                        }
                        else {
                            GameCore.graphics.setColor(16776960);
                        }
                        // A finalist keeps its colour only when round is 6 or more and the
                        // finalist matches the entry at slot 30.
                        if (GameCore.bracketSlots[side + 28] != GameCore.bracketSlots[30] || round < 6) {
                            GameCore.graphics.setColor(3368550);
                        }
                    }
                    else if (GameCore.bracketSlots[((4 - j) * (10 - 2 * (4 - j)) << 1) + side * GameCore.bracketSteps[j - 1] + k / 2] == GameCore.anchor) {
                        GameCore.graphics.setColor(16723968);
                    }
                    else {
                        GameCore.graphics.setColor(16776960);
                    }
                }
                else {
                    GameCore.graphics.setColor(3368550);
                }
                final int span = 10 * (GameCore.bracketSteps[4 - j] - 1) + k / 2 * GameCore.bracketSteps[4 + (4 - j)];
                final int nextSpan = 10 * (GameCore.bracketSteps[4 - (j - 1)] - 1) + k / 2 / 2 * GameCore.bracketSteps[4 + (4 - (j - 1))];
                // Integer steps scale span by 12/18 with truncation. For example, span 9 gives
                // 1080 / 18 = 60, then 6 pixels.
                final int top = span * 12 * 10 / 18 / 10;
                final int bottom = nextSpan * 12 * 10 / 18 / 10;
                for (int stroke = 0; stroke < 2; ++stroke) {
                    // On the left a stub runs from x 36 + 4L to 41 + 4L, so 36 to 41 at level 0.
                    // On the right it mirrors from 91 - 4L to 86 - 4L.
                    final int startX = 10 + side * 107 - direction * 27 - 4 * (4 - j) * direction;
                    graphics.drawLine(startX + direction * 1, 29 + top + stroke * step + ((j == 1) ? -2 : 0), 10 + side * 107 - direction * 27 - 4 * (4 - j + 1) * direction, 29 + top + stroke * step + ((j == 1) ? -2 : 0));
                }
                // The final level has no vertical connector to a later level.
                if (j == 1) {
                    continue;
                }
                // A connector is coloured only when the entry at the next level, found at 16 + L *
                // (10 - 2L) (that is 16, 24 or 28), equals this one, and the next level's first
                // pair is not two equal values.
                if (GameCore.bracketSlots[16 + (4 - j) * (10 - 2 * (4 - j)) + side * GameCore.bracketSteps[j - 2] + k / 2 / 2] == GameCore.bracketSlots[((4 - j) * (10 - 2 * (4 - j)) << 1) + side * GameCore.bracketSteps[j - 1] + k / 2] && GameCore.bracketSlots[GameCore.bracketRoundStarts[5 - j]] != GameCore.bracketSlots[GameCore.bracketRoundStarts[5 - j] + 1]) {
                    if (GameCore.bracketSlots[16 + (4 - j) * (10 - 2 * (4 - j)) + side * GameCore.bracketSteps[j - 2] + k / 2 / 2] == GameCore.anchor) {
                        GameCore.graphics.setColor(16723968);
                    }
                    else {
                        GameCore.graphics.setColor(16776960);
                    }
                }
                else {
                    GameCore.graphics.setColor(3368550);
                }
                // Two adjacent one-pixel lines, one pixel apart along direction, make each
                // connector 2 pixels wide.
                for (int stroke = 0; stroke < 2; ++stroke) {
                    GameCore.graphics.drawLine(10 + side * 107 - direction * 27 - 4 * (4 - j + 1) * direction + stroke * direction, 29 + top, 10 + side * 107 - direction * 27 - 4 * (4 - j + 1) * direction + stroke * direction, 29 + bottom);
                }
            }
        }
        final int baseSpan = 10 * (GameCore.bracketSteps[3] - 1);
        // cupY is the scaled offset of the final's span plus 34, and the clip below starts 17
        // pixels above it.
        final int cupY = baseSpan * 12 * 10 / 18 / 10 + 45 - 11;
        // The 20-pixel clip combined with a 20-pixel left shift shows the second frame of
        // carrierImage instead of the first.
        GameCore.graphics.setClip(54, cupY - 17, 20, 22);
        GameCore.graphics.drawImage(GameCore.carrierImage, 54 - 20 * ((MenuScreen.screenId == 137 && GameCore.gameType == 2) || (MenuScreen.screenId == 4194304 && MenuScreen.fallbackIndex == 2) ? 1 : 0), cupY - 17, 0);
    }

    // each save slot takes 338 bytes of stageRecords
    private static void saveSlot(int slot) {
        // Slots are numbered from 1. Layout: bytes 0–3 hold counters and flags, 4–259 the 32 stat
        // rows, 260–291 the bracket, 292–323 the team ids, 324–326 the result and goals, 327–336
        // five shorts, and 337 excludedCount.
        --slot;
        final int base = slot * 338;
        GameCore.stageRecords[base] = (byte)GameCore.cardCount;
        GameCore.stageRecords[base + 1] = (byte)GameCore.anchor;
        GameCore.stageRecords[base + 2] = (byte)GameCore.participantCount;
        GameCore.stageRecords[base + 3] = (byte)(GameCore.roundActive ? 1 : 0);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCore.cardBuffers[i], 0, GameCore.stageRecords, base + 4 + (i << 3), 8);
        }
        System.arraycopy(GameCore.bracketSlots, 0, GameCore.stageRecords, base + 260, 32);
        for (int j = 0; j < 32; ++j) {
            // Team ids are stored as one byte each, so only ids 0 to 255 survive a save and
            // reload.
            GameCore.stageRecords[base + 292 + j] = (byte)GameCore.participantTeams[j];
        }
        GameCore.stageRecords[base + 324] = GameCore.userResult;
        GameCore.stageRecords[base + 325] = (byte)GameCore.firstLegOpponentGoals;
        GameCore.stageRecords[base + 326] = (byte)GameCore.firstLegUserGoals;
        for (int k = 0; k < 5; ++k) {
            // The five excludedPlayers shorts take two bytes each, filling bytes 327 to 336.
            writeShort(GameCore.stageRecords, base + 327 + (k << 1), GameCore.excludedPlayers[k]);
        }
        GameCore.stageRecords[base + 337] = (byte)GameCore.excludedCount;
    }

    /**
     * With save set, marks the slot as holding a record and writes it. Otherwise it seeds a fresh
     * stage when the slot is unmarked, or restores every field that saveSlot wrote.
     */
    protected static void syncStageSlot(final boolean save, final int slot) {
        if (save) {
            if (!GameCore.continentalCupRecordSaved && slot == 3) {
                GameCore.continentalCupRecordSaved = true;
            }
            else if (!GameCore.leagueRecordSaved && slot == 1) {
                GameCore.leagueRecordSaved = true;
            }
            else if (!GameCore.nationalCupRecordSaved && slot == 2 && GameCore.cardCount >= 3) {
                GameCore.nationalCupRecordSaved = true;
            }
            saveSlot(slot);
            return;
        }
        // This check ignores cardCount, and this path never sets a flag, so every load reseeds the
        // slot until a save marks it.
        if ((!GameCore.continentalCupRecordSaved && slot == 3) || (!GameCore.leagueRecordSaved && slot == 1) || (!GameCore.nationalCupRecordSaved && slot == 2)) {
            clearAllStats();
            if (slot == 1) {
                copyGroupTeams(GameCore.participantTeams, GameCore.currentGroup, false);
                GameCore.participantCount = GameCore.groupSize;
            }
            else if (slot == 2) {
                // currentGroup >> 1 picks the vector, so group 5 loads vector 2.
                loadVector(GameCore.participantTeams, GameCore.currentGroup >> 1, false);
                // participantCount has to match the number of ids the chosen loader fills: 16 for
                // slot 2 and 32 for slot 3.
                GameCore.participantCount = 16;
            }
            else {
                loadVector(GameCore.participantTeams, 5, false);
                GameCore.participantCount = 32;
            }
            // Seeding also writes the block, so the slot holds the new teams with zeroed rows,
            // while cardCount, anchor and the other fields are saved as they stand.
            saveSlot(slot);
            return;
        }
        final int requested = slot;
        final int base = (slot - 1) * 338;
        // Apart from participantTeams, the bytes read back here are signed. A value above 127
        // written by saveSlot comes back negative.
        GameCore.cardCount = GameCore.stageRecords[base];
        GameCore.anchor = GameCore.stageRecords[base + 1];
        GameCore.participantCount = GameCore.stageRecords[base + 2];
        GameCore.roundActive = (GameCore.stageRecords[base + 3] == 1);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCore.stageRecords, base + 4 + (i << 3), GameCore.cardBuffers[i], 0, 8);
        }
        System.arraycopy(GameCore.stageRecords, base + 260, GameCore.bracketSlots, 0, 32);
        for (int j = 0; j < 32; ++j) {
            // Masking with 0xFF brings team ids back unsigned, from 0 to 255.
            GameCore.participantTeams[j] = (short)(GameCore.stageRecords[base + 292 + j] & 0xFF);
        }
        GameCore.userResult = GameCore.stageRecords[base + 324];
        GameCore.firstLegOpponentGoals = GameCore.stageRecords[base + 325];
        GameCore.firstLegUserGoals = GameCore.stageRecords[base + 326];
        for (int k = 0; k < 5; ++k) {
            GameCore.excludedPlayers[k] = readShort(GameCore.stageRecords, base + 327 + (k << 1));
        }
        GameCore.excludedCount = GameCore.stageRecords[base + 337];
    }

    /**
     * Matches cheatKeys one key per call and, once the whole sequence is entered, draws a banner
     * on every later call.
     */
    protected static void updateCheat() {
        if (!GameCore.cheatActive) {
            if (GameCore.pauseCounter == 1) {
                GameCore.cheatProgress = 0;
            }
            // A correct key advances the sequence, while any other action resets it to the start.
            // cheatProgress also resets on tick 1.
            if (GameCore.isActionPressed(GameCore.cheatKeys[GameCore.cheatProgress])) {
                ++GameCore.cheatProgress;
            }
            else if (hasPendingKey()) {
                GameCore.cheatProgress = 0;
            }
            // Testing the length right after the advance sets cheatActive before
            // cheatKeys[cheatProgress] could be read one past the end.
            if (GameCore.cheatProgress == GameCore.cheatKeys.length) {
                GameCore.cheatActive = true;
            }
        }
        if (GameCore.cheatActive) {
            // The clip is reset to the full 128×148 area so the banner at y 30 is not cut off by a
            // clip set earlier.
            GameCore.graphics.setClip(0, 0, 128, 148);
            GameCore.graphics.setColor(16711680);
            GameCore.graphics.drawString("Cheat mode enabled", 0, 30, 0);
        }
    }

    /**
     * The MIDP runtime calls this when the canvas leaves the screen.
     */
    protected void hideNotify() {
        // Music is stopped only for sound values other than 0 and 1.
        if (GameCore.currentSound != 0) {
            if (GameCore.currentSound != 1) {
                stopMusic();
            }
        }
        GameCore.isSuspended = true;
        // Clearing keysDown leaves no key marked as held when the canvas returns.
        GameCore.keysDown = 0;
        // The screen state is switched and hidden is set only when play is not finished and either
        // mode is 4 or screen 8388619 has an unfinished match.
        if (!GameCore.finished && (GameCore.mode == 4 || (MenuScreen.screenId == 8388619 && !GameCore.matchFinished))) {
            setScreenState(2);
            MenuScreen.onEvent(8388608);
            GameCore.hidden = true;
        }
    }
}
