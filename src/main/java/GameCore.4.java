import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in static fields, so saveState, loadState and resetState act on one shared
 * game at a time.
 */
public class GameCore extends Canvas implements Tables, Runnable {

    public static boolean needsRedraw2 = false;
    private static int[] difficultyTable = {0, 1,
            3};
    static int sleepDelay;
    static int[] leagueSizes = new int[2];
    public static byte[] formationRecords;
    private static int[] TEAM_RECORD_SIZES;
    private static int[] NAME_FILE_SIZES;
    private static int[] SIZES_E;
    private static int[] SIZES_G;
    public static byte[] CONTINENTAL_CUP_OBJECTIVE_RATINGS;
    public static byte[][] formationSlots;
    public static int[] slotOffsets;
    protected static boolean canContinue;
    private static int[] blockOffsets;
    protected static SpriteSheet menuSprite;
    protected static Image background;
    protected static int menuCursor;
    public static int cursorX2, gameYear;
    protected static byte[] bracketSlots;
    protected static short[] participantTeams;
    protected static short curRoll;
    protected static int cardCount;
    public static byte[] roundsReached;
    public static byte[] lastStageRounds;
    protected static int anchor;
    protected static byte[] roundFixtures;
    protected static byte[] boardState;
    private static int leadIndex;
    protected static int participantCount;
    protected static boolean roundActive;
    private static byte[] fixtureTable;
    private static byte groupSize;
    public static byte roundsPerLeg;
    private static byte[] glyphRows;
    private static byte[] glyphIndex;
    private static byte[] glyphShift;
    public static byte[] finalPair;
    private static byte[] stageSizes;
    public static int chosenTeamSlot;
    public static short userTeamId;
    private static byte[] bracketOrder;
    protected static int currentGroup;
    private static int teamSlotCount;
    public static byte restoreLeagueTable;
    public static byte[] groupTeams;
    public static byte[] knockoutTeams;
    public static byte[] seededTeams;
    public static short[] resultCounts;
    public static byte[] trophyCounts;
    public static byte managerRank;
    public static short managerPoints;
    public static int leagueObjective;
    public static int continentalCupObjective;
    public static int nationalCupObjective;
    public static int bonusPoints;
    public static int chunkSizeB;
    public static int chunkSizeC;
    public static byte lastStage;
    public static byte[] bracketSeeds;
    public static boolean careerOver;
    public static short selectedIndex;
    public static short[] moneyHistory;
    private static int offsetKnockoutTeams;
    private static int offsetSeededTeams;
    private static int offsetFinalPair;
    private static int offsetStageSizes;
    private static int continentalCupPairsOffset;
    private static int offsetNationalCupPair;
    private static int OFS_CALENDAR_RESULTS;
    private static int OFS_RESULT_COUNTS;
    private static int offsetManagerRank;
    private static int offsetTrophyCounts;
    private static int offsetManagerPoints;
    private static int offsetChosenTeamSlot;
    private static int offsetLeagueObjective;
    private static int offsetNationalCupObjective;
    private static int continentalCupObjectiveOffset;
    private static int moneySpentOffset;
    private static int moneyEarnedOffset;
    private static int lastStageOffset;
    private static int bracketSeedsOffset;
    private static int offsetRoundsReached;
    private static int offsetLastStageRounds;
    private static int offsetCareerOver;
    private static int offsetChampionId;
    private static int competitionResultsOffset;
    private static int offsetMoneyHistory;
    private static int offsetLeagueWon;
    private static int offsetTutorialDone;
    private static int OFS_MONEY_BALANCE;
    private static int OFS_STAGE_PLAYED;
    private static int OFS_FOCUS_INDEX;
    public static int offsetCanContinue;
    private static byte[] defaultUnits;
    private static byte[] cupSeedOrder;
    public static byte[] fixtureArchive;
    public static byte[] stageSchedule;
    public static byte[] roundPairing;
    private static byte stageOffset;
    public static boolean extraMove;
    public static boolean inNationalCup;
    public static boolean inFinalPair;
    static int daySlot;
    public static boolean leagueWon;
    public static boolean dayPlayed;
    public static byte[] stagePlayed;
    private static boolean secondLeg;
    public static byte[] continentalCupPairs;
    public static byte[] nationalCupPair;
    public static byte[] competitionResults;
    public static int opponentSlot;
    public static int roundShift;
    protected static byte[] saveRecord;
    public static boolean leagueRecordSaved;
    public static boolean continentalCupRecordSaved;
    public static boolean nationalCupRecordSaved;

    /**
     * Every mode except 2 ends with updateRatings. Mode 2 calls it inside its branches,
     * before its arg > 3 tail.
     */
    private static void prepareStage(int mode, int arg) {
        switch (mode) {
            case 1:

                roundActive = false;
                if (restoreLeagueTable == 0) {

                    copyGroupTeams(participantTeams, arg, false);
                } else {
                    syncStageSlot(false, 1);
                }
                findUserSlot(participantCount, participantTeams);
                break;
            case 2:

                if (arg == 3) {
                    loadVector(participantTeams, currentGroup >> 1, false);
                    participantCount = 16;
                    findUserSlot(participantCount, participantTeams);
                    buildBracket(participantCount);
                    roundActive = false;
                    clearAllStats();
                    cardCount = 3;
                    resetPlay();
                    syncStageSlot(true, 2);
                    updateRatings();
                } else {
                    updateRatings();
                    syncStageSlot(false, 2);
                }
                if (arg > 3) {
                    roundActive = arg % 2 == 0;
                    findUserSlot(participantCount, participantTeams);
                    // For example, arg 4 gives 3 cards, arg 5 gives 4 and arg 7 gives 5.
                    cardCount = (arg + 1 >> 1) + 1;
                    resetPlay();
                }
                break;
            case 3:

                participantCount = 32;
                if (arg == 0) {
                    cardCount = 0;
                    secondLeg = false;
                    // Block 5 reads the 32 entries at knockoutTeams[16..47] that pickCupTeams fills.
                    loadVector(participantTeams, 5, false);
                    clearAllStats();
                    roundActive = false;
                } else {
                    syncStageSlot(false, 3);
                    cardCount = arg >> 1;
                    // Up to arg 5, roundActive stays off and an odd arg starts the animation
                    // instead.
                    if (arg > 5) {
                        roundActive = arg % 2 == 1;
                    } else {
                        roundActive = false;
                        secondLeg = arg % 2 == 1;
                    }
                    if (arg > 5 && roundActive == false) {
                        // 48 / 3 = 16 pairs, so this clears rows (0,1) through (30,31), covering
                        // all 32 entries.
                        for (int pair = 0; pair < 48 / 3; pair++) {
                            resetPairStats(pair << 1, (pair << 1) + 1);
                        }
                    }
                    // This is set after the clearing, so arg 12 (even, above 5) still has its rows
                    // cleared.
                    if (arg == 12) {
                        roundActive = true;
                    }
                }
                findUserSlot(participantCount, participantTeams);
                resetPlay();
                break;
            case 4:

                participantCount = 2;
                // finalPair holds two unsigned bytes per arg. After resetState it is {0, 29}, so
                // only arg 0 is in range.
                participantTeams[0] = (short) (finalPair[arg << 1] & 255);
                participantTeams[1] = (short) (finalPair[(arg << 1) + 1] & 255);
                if (inFinalPair) {
                    // anchor is the side holding userTeamId, and the other side's slot is loaded.
                    // If userTeamId matches neither, it is treated as side 1.
                    if (participantTeams[0] == userTeamId) {
                        anchor = 0;
                        opponentSlot = 1;
                        leadIndex = 0;
                    } else {
                        anchor = 1;
                        opponentSlot = 0;
                        leadIndex = 0;
                    }
                    loadNameSlot(1, participantTeams[opponentSlot]);
                } else {
                    anchor = -1;
                }
                roundActive = true;
                break;

        }
        if (mode != 2) {
            updateRatings();
        }
    }

    public static void buildBracket(int count) {
        bracketSlots = new byte[32];
        for (int slot = 0; slot < 32; slot++) {
            bracketSlots[slot] = -1;
        }
        // This builds pairs (2p, 15 - 2p). The swap below turns (8,7), (10,5), (12,3), (14,1) into
        // (7,8), (5,10), (3,12), (1,14), so every pair sums to 15 with the smaller entry first.
        // Entries 16..31 stay -1.
        for (int pair = 0; pair < 8; pair++) {
            bracketSlots[pair << 1] = (byte) (pair << 1);
            bracketSlots[(pair << 1) + 1] = (byte) (16 - ((pair << 1) + 1));
        }
        // swap the two entries of each pair in the second half
        for (int pair = 0; pair < 4; pair++) {
            byte swap = bracketSlots[(pair << 1) + 8];
            bracketSlots[(pair << 1) + 8] = bracketSlots[(pair << 1) + 8 + 1];
            bracketSlots[(pair << 1) + 8 + 1] = swap;
        }
        byte[] snapshot = new byte[32];
        for (int slot = 0; slot < 16; slot++) {
            snapshot[slot] = bracketSlots[slot];
        }
        // bracketOrder[pair] picks which source pair lands here. It must be even and at most 14 to
        // keep pairs whole, because snapshot entries 16..31 are 0.
        for (int pair = 0; pair < 8; pair++) {
            bracketSlots[pair << 1] = snapshot[bracketOrder[pair]];
            bracketSlots[(pair << 1) + 1] = snapshot[bracketOrder[pair] + 1];
        }
    }

    /**
     * The first match wins. anchor stays -1 when userTeamId is not among the first count ids.
     */
    public static void findUserSlot(int count, short[] ids) {
        anchor = -1;
        for (int index = 0; index < count; index++) {
            if (ids[index] == userTeamId) {
                anchor = index;
                return;
            }
        }
    }

    public static void initGroup(int block, boolean skipHints, boolean layoutOnly) {
        // The size is cast to byte, so leagueSizes entries must stay at or below 127.
        participantCount = groupSize = (byte) leagueSizes[block];
        roundsPerLeg = (byte) (groupSize - 1);
        // With layoutOnly, only the sizes are set, and restoreLeagueTable and prepareStage are left
        // untouched.
        if (layoutOnly) {
            return;
        }
        if (leagueRecordSaved && !skipHints) {
            // restoreLeagueTable 1 makes prepareStage(1) call syncStageSlot instead of copying
            // participantTeams from groupTeams.
            restoreLeagueTable = 1;
        } else {
            restoreLeagueTable = 0;
        }
        prepareStage(1, block);
    }

    public static void buildFixtureTable(int block, boolean skipHints, boolean layoutOnly) {
        initGroup(block, skipHints, layoutOnly);
        // There is one row per unit and roundsPerLeg = groupSize - 1 columns. Neighbours live below
        // bit 0x40, so roundsPerLeg must stay under 64.
        fixtureTable = new byte[roundsPerLeg * (groupSize)];
        roundPairing = new byte[groupSize];

        for (int cell = 0; cell < fixtureTable.length; cell++) {
            byte col = (byte) (cell % roundsPerLeg);
            if (cell < roundsPerLeg) {
                fixtureTable[cell] = (byte) (col + 1);
            } else {
                if (cell >= roundsPerLeg * roundsPerLeg) {
                    fixtureTable[cell] = (byte) ((col >> 1) + 1 + ((col & 1) == 0 ? (roundsPerLeg >> 1) - 1 : 0));
                } else {
                    // Middle rows rotate. With roundsPerLeg 5, row 2 becomes 4, 0, 1, 5, 3: a column
                    // below row - 1 wraps by roundsPerLeg, and a value equal to the row itself
                    // becomes roundsPerLeg.
                    int row = cell / roundsPerLeg;
                    if (col < row - 1) {
                        fixtureTable[cell] = (byte) (col + roundsPerLeg - row + 1);
                    } else {
                        fixtureTable[cell] = (byte) (col - row + 1);
                    }
                    if (fixtureTable[cell] == row) {
                        fixtureTable[cell] = roundsPerLeg;
                    }
                }
            }
        }
        // The last entry is forced to 0, whatever the last-row formula gave.
        fixtureTable[fixtureTable.length - 1] = 0;
        // low 6 bits hold the neighbour, bit 0x40 marks the side that is flagged
        for (int row = 0; row < groupSize; row++) {
            // wrapCol is the column whose neighbour is roundsPerLeg, found while scanning downward.
            // It stays -1 until that column is reached, so every column above it satisfies col >
            // wrapCol.
            int wrapCol = -1;
            for (int col = roundsPerLeg - 1; col >= 0; col--) {
                byte neighbor;
                if ((neighbor = (byte) (fixtureTable[row * roundsPerLeg + col] & 63)) == roundsPerLeg) {
                    wrapCol = col;
                }
                // Each meeting is listed in both rows and is handled once, from the lower-numbered
                // row. The 0x40 flag goes either on this entry or on the first entry in the
                // neighbour's row that still equals this row.
                if (neighbor >= row) {
                    boolean markHere = neighbor == roundsPerLeg && (row & 1) == 0
                            || (col > wrapCol || row == 0) && (col & 1) == 0
                            || col < wrapCol && row != 0 && (col & 1) != 0;
                    if (!markHere) {
                        for (int other = 0; other < roundsPerLeg; other++) {
                            if (fixtureTable[neighbor * roundsPerLeg + other] == row) {
                                fixtureTable[neighbor * roundsPerLeg + other] = (byte) (fixtureTable[neighbor * roundsPerLeg + other] | 64);
                                break;
                            }
                        }
                    } else {
                        fixtureTable[row * roundsPerLeg + col] = (byte) (neighbor | 64);
                    }
                }
            }
        }
    }

    public static void loadRoundPairing(int round, boolean toggle) {
        // roundShift shifts which column a given round reads, and rounds wrap after roundsPerLeg
        // columns.
        int column = (round + roundShift) % roundsPerLeg;
        for (int row = 0; row < groupSize; row++) {
            roundPairing[row] = fixtureTable[column + row * roundsPerLeg];
            // An entry whose neighbour is lower than the row repeats a pair already listed in that
            // neighbour's row. Setting it to -1 leaves each pair once per round.
            if ((roundPairing[row] & 63) < row) {
                roundPairing[row] = -1;
            } else if (toggle) {
                if ((roundPairing[row] & 64) == 0) {
                    roundPairing[row] = (byte) (roundPairing[row] | 64);
                } else {
                    roundPairing[row] = (byte) (roundPairing[row] & 63);
                }
            }
        }
    }

    /**
     * Blocks share groupTeams in pairs: an even block starts at offset 0 and the odd block
     * right after it. For example, leagueSizes[2] = 20 puts block 3 at offsets 20 onward. Storing
     * keeps the low 8 bits, and loading yields 0..255.
     */
    public static void copyGroupTeams(short[] units, int block, boolean store) {
        short start = 0;
        if ((block & 1) != 0) {
            start = (short) (0 + leagueSizes[block - 1]);
        }
        for (int index = 0; index < leagueSizes[block]; index++) {
            if (store) {
                groupTeams[index + start] = (byte) units[index];
            } else {
                units[index] = (short) (groupTeams[index + start] & 255);
            }
        }
    }

    /**
     * Block 5 reads 32 entries from knockoutTeams[16..47], and any other block reads
     * knockoutTeams[0..15]. units must hold that many.
     */
    public static void loadVector(short[] units, int block,
                                  boolean store) {
        for (int index = 0; index < (block == 5 ? 32 : 16); index++) {
            units[index] = (short) (knockoutTeams[index + 16 * (block == 5 ? 1 : 0)] & 255);
        }
    }

    /**
     * Returns 0 for indices inside the even block of the current pair (currentGroup & 254) and 1
     * past it, matching the copyGroupTeams layout.
     */
    public static int groupHalfOf(int index) {
        if (index < leagueSizes[currentGroup & 254]) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * For example, pairs = 2 sums leagueSizes[0..3].
     */
    public static int groupOffset(int pairs) {
        int count = pairs << 1, total = 0;
        for (int index = 0; index < count; index++) {
            total += leagueSizes[index];
        }
        return total;
    }

    private static int groupPairSize(int pair) {
        return leagueSizes[pair << 1]
                + leagueSizes[(pair << 1) + 1];
    }

    /**
     * Bytes 0..12 form a fixed header, groupTeams follows at 13, and the remaining regions sit
     * at the offset fields. loadState reads the same positions, so both methods must change
     * together.
     */
    public static void saveState() {
        // The low three bits carry daySlot, plus 1 when MenuScreen.enabledJ is false. A sum
        // above 7 carries into cursorX2, which must fit the signed top five bits (-16..15).
        saveRecord[0] = (byte) ((cursorX2 << (3)) + daySlot + ((MenuScreen.enabledJ) ? 0 : 1));
        saveRecord[1] = (byte) currentGroup;
        saveRecord[2] = (byte) anchor;
        saveRecord[3] = (byte) restoreLeagueTable;
        saveRecord[4] = (byte) (userTeamId);
        saveRecord[5] = (byte) ((dayPlayed) ? 1 : 0);
        saveRecord[6] = (byte) ((inNationalCup) ? 1 : 0);
        // This is stored as an offset from 2009 in a signed byte, so gameYear round-trips only
        // within 1881..2136.
        saveRecord[7] = (byte) (gameYear - 2009);
        saveRecord[9] = (byte) stageOffset;
        // Bits 8, 16, 32 and 64 hold inFinalPair, continentalCupRecordSaved, leagueRecordSaved and
        // nationalCupRecordSaved. loadState uses the same masks.
        byte flags = 0;
        if (inFinalPair) {
            flags |= 8;
        }
        if (continentalCupRecordSaved) {
            flags |= 16;
        }
        if (nationalCupRecordSaved) {
            flags |= 64;
        }
        if (leagueRecordSaved) {
            flags |= 32;
        }
        saveRecord[10] = flags;
        saveRecord[11] = (byte) ((extraMove) ? 1 : 0);
        saveRecord[12] = (byte) (roundShift);
        for (int i = 0; i < teamSlotCount; i++) {
            saveRecord[i + (12 + 1)] = groupTeams[i];
        }
        for (int i = 0; i < 16 * 3; i++) {
            saveRecord[offsetKnockoutTeams + i] = knockoutTeams[i];
        }
        for (int i = 0; i < 16 * 3; i++) {
            saveRecord[offsetSeededTeams + i] = seededTeams[i];
        }
        System.arraycopy(finalPair, 0, saveRecord, offsetFinalPair, finalPair.length);
        System.arraycopy(stageSizes, 0, saveRecord, offsetStageSizes, stageSizes.length);
        for (int i = 0; i < 6; i++) {
            saveRecord[continentalCupPairsOffset + i] = continentalCupPairs[i];
        }
        for (int i = 0; i < 2; i++) {
            saveRecord[offsetNationalCupPair + i] = nationalCupPair[i];
        }
        for (int i = 0; i < boardState.length; i++) {
            saveRecord[OFS_CALENDAR_RESULTS + i] = boardState[i];
        }
        for (int i = 0; i < resultCounts.length; i++) {
            writeShort(saveRecord, OFS_RESULT_COUNTS + (i << 1), resultCounts[i]);
        }
        saveRecord[offsetManagerRank] = (byte) managerRank;
        for (int i = 0; i < trophyCounts.length; i++) {
            saveRecord[offsetTrophyCounts + i] = trophyCounts[i];
        }
        writeShort(saveRecord, offsetManagerPoints, managerPoints);
        saveRecord[offsetChosenTeamSlot] = (byte) chosenTeamSlot;
        saveRecord[offsetLeagueObjective] = (byte) leagueObjective;
        saveRecord[offsetNationalCupObjective] = (byte) nationalCupObjective;
        saveRecord[continentalCupObjectiveOffset] = (byte) continentalCupObjective;
        writeInt(saveRecord, moneySpentOffset, bonusPoints);
        writeInt(saveRecord, moneyEarnedOffset, chunkSizeB);
        saveRecord[lastStageOffset] = (byte) lastStage;
        for (int i = 0; i < 16 * 3; i++) {
            saveRecord[bracketSeedsOffset + i] = bracketSeeds[i];
        }
        for (int i = 0; i < 3; i++) {
            saveRecord[offsetRoundsReached + i] = roundsReached[i];
        }
        for (int i = 0; i < 3; i++) {
            saveRecord[offsetLastStageRounds + i] = lastStageRounds[i];
        }
        // Stored inverted: 0 means sound on. canContinue at offsetCanContinue is stored the same
        // way.
        saveRecord[offsetCareerOver] = (byte) ((careerOver) ? 0 : 1);
        // -1 is stored as 255, which loadState maps back to -1, so only indices 0..254 round-trip.
        saveRecord[offsetChampionId] = (byte) selectedIndex;
        for (int i = 0; i < 4; i++) {
            saveRecord[competitionResultsOffset + i] = competitionResults[i];
        }
        for (int i = 0; i < moneyHistory.length; i++) {
            writeShort(saveRecord, offsetMoneyHistory + (i << 1), moneyHistory[i]);
        }
        saveRecord[offsetLeagueWon] = (byte) ((leagueWon) ? 1 : 0);
        saveRecord[offsetTutorialDone] = (byte) ((MenuScreen.active) ? 1 : 0);
        writeInt(saveRecord, OFS_MONEY_BALANCE, chunkSizeC);
        for (int i = 0; i < 3; i++) {
            saveRecord[OFS_STAGE_PLAYED + i] = stagePlayed[i];
        }
        saveRecord[OFS_FOCUS_INDEX] = (byte) MenuScreen.levelM;
        saveRecord[offsetCanContinue] = (byte) ((canContinue) ? 0 : 1);
        writeInt(saveRecord, moneyEarnedOffset, chunkSizeB);
    }

    /**
     * Single bytes come back signed unless masked. userTeamId is masked to 0..255, while
     * chosenTeamSlot, leagueObjective, nationalCupObjective and continentalCupObjective saved above
     * 127 return negative.
     */
    public static void loadState() {
        cursorX2 = (saveRecord[0] >> (3));
        daySlot = saveRecord[0] & 7;
        currentGroup = saveRecord[1];
        anchor = (saveRecord[2]);
        restoreLeagueTable = saveRecord[3];
        userTeamId = (short) (saveRecord[4] & 255);
        dayPlayed = (saveRecord[5] == 1);
        gameYear = (saveRecord[7] + 2009);
        stageOffset = (saveRecord[9]);
        byte flags = saveRecord[10];
        inFinalPair = ((flags & 8) != 0);
        continentalCupRecordSaved = ((flags & 16) != 0);
        nationalCupRecordSaved = ((flags & 64) != 0);
        inNationalCup = (saveRecord[6] == 1);
        leagueRecordSaved = ((flags & 32) != 0);
        extraMove = (saveRecord[11] == 1);
        roundShift = (int) (saveRecord[12]);
        for (int i = 0; i < teamSlotCount; i++) {
            groupTeams[i] = saveRecord[i + (12 + 1)];
        }
        for (int i = 0; i < 48; i++) {
            knockoutTeams[i] = saveRecord[offsetKnockoutTeams + i];
        }
        for (int i = 0; i < 48; i++) {
            seededTeams[i] = saveRecord[offsetSeededTeams + i];
        }
        System.arraycopy(saveRecord, offsetFinalPair, finalPair, 0, finalPair.length);
        System.arraycopy(saveRecord, offsetStageSizes, stageSizes, 0, stageSizes.length);
        for (int i = 0; i < 6; i++) {
            continentalCupPairs[i] = saveRecord[continentalCupPairsOffset + i];
        }
        for (int i = 0; i < 2; i++) {
            nationalCupPair[i] = saveRecord[offsetNationalCupPair + i];
        }
        for (int i = 0; i < boardState.length; i++) {
            boardState[i] = saveRecord[OFS_CALENDAR_RESULTS + i];
        }
        // Exactly 9 volumes and 8 key codes are read, so those arrays need at least those lengths.
        for (int i = 0; i < 9; i++) {
            resultCounts[i] = readShort(saveRecord, OFS_RESULT_COUNTS + (i << 1));
        }
        managerRank = (saveRecord[offsetManagerRank]);
        for (int i = 0; i < 8; i++) {
            trophyCounts[i] = saveRecord[offsetTrophyCounts + i];
        }
        managerPoints = readShort(saveRecord, offsetManagerPoints);
        chosenTeamSlot = (int) (saveRecord[offsetChosenTeamSlot]);
        leagueObjective = (int) (saveRecord[offsetLeagueObjective]);
        nationalCupObjective = (int) (saveRecord[offsetNationalCupObjective]);
        continentalCupObjective = (int) (saveRecord[continentalCupObjectiveOffset]);
        bonusPoints = (int) (readInt(saveRecord, moneySpentOffset));
        chunkSizeB = readInt(saveRecord, moneyEarnedOffset);
        chunkSizeC = (readInt(saveRecord, OFS_MONEY_BALANCE));
        lastStage = saveRecord[lastStageOffset];
        for (int i = 0; i < 16 * 3; i++) {
            bracketSeeds[i] = saveRecord[bracketSeedsOffset + i];
        }
        for (int i = 0; i < 3; i++) {
            roundsReached[i] = saveRecord[offsetRoundsReached + i];
        }
        for (int i = 0; i < 3; i++) {
            lastStageRounds[i] = saveRecord[offsetLastStageRounds + i];
        }
        careerOver = (saveRecord[offsetCareerOver] == 0);
        if ((selectedIndex = (short) ((saveRecord[offsetChampionId]) & 255)) == 255) {
            selectedIndex = -1;
        }
        for (int i = 0; i < competitionResults.length; i++) {
            competitionResults[i] = saveRecord[competitionResultsOffset + i];
        }
        for (int i = 0; i < moneyHistory.length; i++) {
            moneyHistory[i] = readShort(saveRecord, offsetMoneyHistory + (i << 1));
        }
        leagueWon = (saveRecord[offsetLeagueWon] == 1);
        MenuScreen.active = (saveRecord[offsetTutorialDone] == 1);
        for (int i = 0; i < 3; i++) {
            stagePlayed[i] = saveRecord[OFS_STAGE_PLAYED + i];
        }
        MenuScreen.levelM = (int) (saveRecord[OFS_FOCUS_INDEX]);
        canContinue = (saveRecord[offsetCanContinue] == 0);
    }

    public static void resetState() {
        MenuScreen.enabledJ = true;
        cursorX2 = 0;
        daySlot = 0;
        gameYear = 2009;
        dayPlayed = false;
        continentalCupRecordSaved = false;
        nationalCupRecordSaved = false;
        inNationalCup = true;
        leagueRecordSaved = false;
        extraMove = true;
        for (int i = 0; i < defaultUnits.length; i++) {
            groupTeams[i] = defaultUnits[i];
        }
        finalPair = new byte[]{0, 29};
        fillBytes(boardState, (byte) 0);
        fillShorts(resultCounts, (short) 0);
        fillBytes(trophyCounts, (byte) 0);
        managerRank = 0;
        managerPoints = 0;
        leagueObjective = 0;
        nationalCupObjective = 0;
        continentalCupObjective = 0;
        bonusPoints = 0;
        chunkSizeB = 0;
        chunkSizeC = 0;
        fillBytes(bracketSeeds, (byte) -1);
        fillBytes(roundsReached, (byte) -1);
        roundsReached[1] = 2;
        fillBytes(lastStageRounds, (byte) -1);
        fillBytes(competitionResults, (byte) -1);
        fillShorts(moneyHistory, (short) -1);
        careerOver = false;
        selectedIndex = -1;
        leagueWon = false;
        MenuScreen.active = true;
        // Picks the starting column rotation used by loadRoundPairing.
        roundShift = randomRange(0, 16);
        fillBytes(stagePlayed, (byte) 0);
        MenuScreen.levelM = 0;
    }

    public static void pickCupTeams() {
        short[] units = new short[32];
        int row = currentGroup;
        // Takes 14 units from the even block and 2 from the odd block of the current pair. The
        // blocks must hold at least that many.
        copyGroupTeams(units, row >> 1 << 1, false);
        for (int slot = 0; slot < 14; slot++) {
            knockoutTeams[slot] = (byte) units[slot];
        }
        copyGroupTeams(units, (row >> 1 << 1) + 1, false);
        knockoutTeams[14] = (byte) units[0];
        knockoutTeams[15] = (byte) units[1];
        for (int slot = 0; slot < 32; slot++) {
            knockoutTeams[slot + 16] = (byte) slot;
        }
        byte filled = 0;
        // fill 8 groups of 4 distinct entries after the first 16 slots
        for (int group = 0; group < 8; group++) {
            int picked = 0;
            // Retries until it draws a value not already among the entries filled so far, across
            // all groups, so cupSeedOrder and the fourth-pick formula must offer at least 32
            // distinct values in total or this loop never ends.
            while (picked < 4) {
                int pick = randomRange(0, 7);
                int value;
                if (picked < 3) {
                    byte entry;
                    // cupSeedOrder keeps 8 candidates per pick position. -1 maps past the pair's
                    // units, entries 0..SIZES_G[0] - 1 read groupTeams, larger entries
                    // shift by groupPairSize - SIZES_G[0], and other negatives add groupPairSize.
                    if ((entry = cupSeedOrder[pick + (picked << 3)]) == -1) {
                        // (currentGroup & 254) >> 1 is the pair index. For example, currentGroup 5
                        // gives pair 2, whose size is leagueSizes[4] + leagueSizes[5].
                        value = groupPairSize((currentGroup & 254) >> 1) + 23 - SIZES_G[0];
                    } else {
                        int lastUnit = SIZES_G[0] - 1;
                        if (entry >= 0 && entry <= lastUnit) {
                            value = groupTeams[entry];
                        } else if (entry > lastUnit) {
                            value = groupPairSize((currentGroup & 254) >> 1) + entry - SIZES_G[0];
                        } else {
                            value = groupPairSize((currentGroup & 254) >> 1) + entry;
                        }
                    }
                } else {
                    // For example, with groupPairSize 40 and SIZES_G[0] 30, pick 0 gives 34, one
                    // above the 33 produced for a -1 entry.
                    value = pick + (groupPairSize((currentGroup & 254) >> 1) + 24 - SIZES_G[0]);
                }
                boolean duplicate = false;
                for (int seen = 0; seen < filled; seen++) {
                    if (knockoutTeams[seen + 16] == value) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    knockoutTeams[filled + 16] = (byte) value;
                    filled++;
                    picked++;
                }
            }
        }
    }

    /**
     * fixtureArchive holds 72 slots of 64 bytes (4608) and is allocated on first use. Page bases are
     * 13, 61, 0 and 24, and other pages use side alone. The slot must stay below 72, so page 2
     * allows side 0..10. roundFixtures needs at least 64 bytes.
     */
    public static void copyRoundFixtures(int page, boolean save, int side) {

        if (fixtureArchive == null) {
            fixtureArchive = new byte[4608];
        }
        int slot = 0;
        switch (page) {
            case 1:
                slot = side + 13;
                break;
            case 2:
                slot = side + 61;
                break;
            case 3:
                slot = side;
                break;
            case 4:
                slot = side + 24;
                break;
        }
        if (save) {
            for (int offset = 0; offset < 64; offset++) {
                fixtureArchive[(slot << 6) + offset] = roundFixtures[offset];
            }
        } else {
            for (int offset = 0; offset < 64; offset++) {
                roundFixtures[offset] = fixtureArchive[(slot << 6) + offset];
            }
        }
    }

    /**
     * Expands the row's 8 packed bytes into 16 stageSchedule entries as kind/value pairs.
     * stageOffset is also saved in saveRecord[9].
     */
    public static void buildStageSchedule(int row, int block) {
        stageOffset = glyphShift[row];
        byte[] packed = new byte[8];
        System.arraycopy(glyphRows, row << 3, packed, 0, 8);
        // each packed byte holds a 2-bit kind and a 6-bit value
        for (int cell = 0; cell < 8; cell++) {
            // Masking after the shift drops the sign extension of negative bytes.
            byte kind = (byte) (packed[cell] >> 6 & 3);
            stageSchedule[cell << 1] = kind;
            byte value = (byte) (packed[cell] & 63);
            stageSchedule[(cell << 1) + 1] = value;
            // With more than 20 units, kind-1 values shift by stageOffset capped at 2 * (units -
            // 20). For 24 units the cap is 8: stageOffset 3 adds 3, and stageOffset 10 adds 8.
            if (leagueSizes[block] > 20 && kind == 1) {
                if (stageOffset <= (leagueSizes[block] - 20) << 1) {
                    stageSchedule[(cell << 1) + 1] += stageOffset;
                } else {
                    stageSchedule[(cell << 1) + 1] += (leagueSizes[block] - 20) << 1;
                }
            }
            if (leagueSizes[block] > 20
                    && kind == 0
                    && value >= 2
                    && stageOffset <= (leagueSizes[block] - 20) << 1) {
                // This changes stageOffset for the rest of the row. Requiring value >= 2 keeps the
                // glyphIndex index at 0 or above.
                stageOffset = (byte) (value - 1);
                stageSchedule[(cell << 1) + 1] = glyphIndex[stageOffset - 1];
                stageSchedule[cell << 1] = 1;
            }
            // This tests the raw value and the original kind, so a cell converted above is not
            // cleared. The threshold 2 * (units - 1), for example 42 for 22 units, applies before
            // the shift.
            if (kind == 1 && value >= (leagueSizes[block] - 1) << 1) {
                stageSchedule[cell << 1] = 0;
                stageSchedule[(cell << 1) + 1] = 0;
            }
        }
    }

}
