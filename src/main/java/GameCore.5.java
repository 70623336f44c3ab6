/*
 * Draws one page of a match calendar on a 128 by 148 canvas area, and sets up the stage state for
 * each calendar cell, with a small audio helper that loads packed resource entries and controls a
 * media Player. drawCalendarPage calls enterStage for each visible cell in drawing mode, then
 * reads the static fields that call leaves behind: alertLevel, stageRound, isTutorial, anchor and
 * opponentSlot. From those it picks a pairing still to be played or a recorded score from
 * boardState. Almost all state is static and shared, so the order of calls matters: every value
 * read for a cell comes from the enterStage call made just before for that same cell. The sound
 * part keeps one Player and a currentSound marker, and stopMusic resets both.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCore extends Canvas implements Tables, Runnable {
    /**
     * Drives the blinking selection frame: stateTimer % 9 > 5 picks the first colour, so timer
     * values 6, 7 and 8 of every 9 use it.
     */
    public static int stateTimer = 0;
    static Graphics graphics;
    private static int[] offsetTable = {0, 1, 3};
    /**
     * Short display names indexed by team id; calendar cells print them under each team icon.
     */
    static String[] names;
    private static String[] textTable;
    public static byte[] dataBytes;
    public static final byte[] LEAGUE_OBJECTIVE_RATINGS = {75, 76, 77, 79, 82, 68, 69, 70, 72, 76};
    private static int[] indexTable;
    private static int[] TEAM_RECORD_SIZES;
    private static int[] valueTable;
    private static Image cachedImage;
    protected static int stateCode;
    protected static int stepCount;
    /**
     * Gates the redraw of the whole calendar body; the footer text, scroll arrows and selection
     * frame are drawn on every call regardless.
     */
    public static boolean needRedraw;
    /**
     * Together with daySlot, marks the current point in the calendar as a row and a cell;
     * drawCalendarPage treats cells at or after it as not yet played.
     */
    public static int cursorX2;
    protected static int auxCount;
    /**
     * Team ids indexed by slot; drawCalendarPage reads the entries at anchor and opponentSlot for
     * level-1 pairings.
     */
    protected static short[] participantTeams;
    public static int baseIndex;
    public static short[] currentGroupTeams;
    protected static int cardCount;
    public static byte[] lastStageRounds;
    protected static int anchor;
    /**
     * 64 bytes, four per pair, so room for 16 pairs; the first two bytes of a pair hold slot
     * values whose low 6 bits are the slot and whose 0x40 bit is a flag.
     */
    protected static byte[] roundFixtures;
    /**
     * 32 bytes per calendar row, four per cell: two team ids, then the two scores; a first byte of
     * -2 means no result is stored.
     */
    protected static byte[] boardState;
    /**
     * One run of roundsPerLeg bytes per slot k; each byte names the partner slot for one column in
     * its low 6 bits.
     */
    private static byte[] fixtureTable;
    private static byte groupSize;
    public static byte roundsPerLeg;
    public static byte[] finalPair;
    protected static int currentGroup;
    private static int byteCount;
    /**
     * The stage type of the current cell, read from stageSchedule and sometimes remapped to 4 or 5
     * by enterStage; drawCalendarPage also uses it to index stageTypeTexts.
     */
    public static int alertLevel;
    public static int stageRound;
    private static int previousStageType;
    /**
     * Two bytes per calendar slot: the stage type at slot*2 and the stage round at slot*2+1.
     */
    public static byte[] stageSchedule;
    public static boolean extraMove;
    public static boolean inNationalCup;
    public static boolean inFinalPair;
    private static int[] attackTable;
    static int daySlot;
    private static short[] stageTeamIds;
    private static int[] stageTypeTexts;
    private static String hint;
    private static String fixtureText;
    /**
     * Team id shown on one side of the cell being drawn; the value -1 tells drawCalendarPage to
     * skip the cell.
     */
    private static short hitZone;
    private static short hitRange;
    /**
     * Y position of calendar row 0 after scrolling; it can be negative or above the header, and
     * cells outside the visible rows are not drawn.
     */
    private static int calendarTop;
    public static boolean showStageResult;
    public static byte[] stagePlayed;
    private static int soundCount;
    /**
     * One byte array per entry of the packed "/s" resource, filled by loadSounds.
     */
    private static byte[][] resources;
    private static Player player;
    /**
     * Index of the loaded sound, or -1 when none is loaded.
     */
    private static int currentSound;
    private static int lastVolume;
    public static boolean isTutorial;
    public static byte[] continentalCupPairs;
    public static byte[] nationalCupPair;
    public static int opponentSlot;
    public static int roundShift;
    /**
     * First visible calendar row; drawCalendarPage moves it by at most one row per call.
     */
    private static int calendarFirstRow;

    /**
     * Draws the calendar page for row, which selects the 32-byte block of boardState, the header
     * text from attackTable and the scroll arrows, with the cell at index selected (0 to 7, two
     * per line) highlighted. The body is rebuilt only when needRedraw is set. hint and fixtureText
     * are reset there and filled only for the selected cell.
     */
    public static void drawCalendarPage(final int selected, final boolean refresh, final int row) {
        if (GameCore.needRedraw) {
            MenuScreen.drawBackdrop(true, false, true);
            GameCore.hitZone = 0;
            GameCore.hitRange = 0;
            GameCore.fixtureText = "";
            // keep the selected cell within the three visible rows
            if (selected < 2 * GameCore.calendarFirstRow) {
                // Example: selected 1 with calendarFirstRow 1 fails 1 >= 2, so the view scrolls up
                // to row 0. Because the step is one row per call, a jump of several rows needs
                // several redraws to catch up.
                --GameCore.calendarFirstRow;
            }
            else if (selected >= 2 * (GameCore.calendarFirstRow + 3)) {
                ++GameCore.calendarFirstRow;
            }
            // Each row is 20 pixels high. calendarFirstRow 1 gives calendarTop 12, so visible row
            // 1 lands at y 32, where row 0 sits when unscrolled.
            GameCore.calendarTop = 32 - GameCore.calendarFirstRow * 20;
            // Cell i sits in column i % 2 at x 21 + column * 52 and in row i >> 1 at calendarTop +
            // row * 20.
            for (int i = 0; i < 8; ++i) {
                // Precedence makes this (3 + calendarFirstRow) << 1. With calendarFirstRow 1, only
                // cells 2 to 7 are drawn: three rows of two.
                if (i < 3 + GameCore.calendarFirstRow << 1 && i >= GameCore.calendarFirstRow << 1) {
                    // Drawing mode keeps enterStage from running initGroup or prepareStage; it
                    // only loads the cell's type and round and, for level 1, searches for the
                    // pairing.
                    enterStage(i, true, row, 0, -1);
                    // Cells whose stage type is 0 after enterStage draw no box and still set the
                    // hint when selected.
                    if (GameCore.alertLevel != 0) {
                        // Cells at or after (cursorX2, daySlot) in row-major order show the
                        // pairing still to come. Earlier cells fall to the else branch and show
                        // the recorded score.
                        if (row >= GameCore.cursorX2 && (row != GameCore.cursorX2 || GameCore.daySlot <= i)) {
                            // -1 is the "draw nothing" marker. Any branch below that matches no
                            // stageRound leaves it, and the check before drawing then skips the
                            // cell.
                            GameCore.hitZone = -1;
                            if (GameCore.alertLevel == 2 || GameCore.alertLevel == 3) {
                                if (GameCore.alertLevel == 3 && GameCore.extraMove) {
                                    // With lastStageRounds[2] below 5, each round from 0 to 5 gets
                                    // a pairing from continentalCupPairs; higher rounds leave
                                    // hitZone at -1.
                                    if (GameCore.lastStageRounds[2] < 5) {
                                        if (GameCore.stageRound <= 5) {
                                            // isTutorial decides the sides when the cell is drawn:
                                            // true puts hitZone on the left. Here even rounds give
                                            // true and odd rounds give false.
                                            GameCore.isTutorial = ((GameCore.stageRound & 0x1) == 0x0);
                                            if (GameCore.stageRound < 3) {
                                                // Example: stageRound 1 reads bytes 2 and 3, and
                                                // since 1 is odd the byte at 3 is drawn on the left.
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[GameCore.stageRound << 1] & 0xFF);
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[(GameCore.stageRound << 1) + 1] & 0xFF);
                                            }
                                            else {
                                                // Precedence makes this (5 - stageRound) << 1.
                                                // Counts 3, 4 and 5 reuse the byte pairs at 4, 2 and
                                                // 0, mirroring counts 2, 1 and 0. isTutorial also
                                                // flips on odd counts, so left and right swap.
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[5 - GameCore.stageRound << 1] & 0xFF);
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[(5 - GameCore.stageRound << 1) + 1] & 0xFF);
                                            }
                                        }
                                    }
                                    else if (GameCore.lastStageRounds[2] >= 5 && GameCore.lastStageRounds[2] <= 12) {
                                        if ((GameCore.lastStageRounds[2] & 0x1) == 0x0) {
                                            if (GameCore.stagePlayed[2] == 1) {
                                                if (GameCore.stageRound == GameCore.lastStageRounds[2] + 1) {
                                                    GameCore.hitRange = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                                    GameCore.hitZone = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                                }
                                            }
                                            else if (GameCore.stageRound == GameCore.lastStageRounds[2] + 1) {
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                            }
                                            else if (GameCore.stageRound == GameCore.lastStageRounds[2]) {
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                            }
                                        }
                                        else if (GameCore.stagePlayed[2] == 1) {
                                            if (GameCore.stageRound == GameCore.lastStageRounds[2] + 2) {
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                            }
                                            else if (GameCore.stageRound == GameCore.lastStageRounds[2] + 1) {
                                                GameCore.hitZone = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                                GameCore.hitRange = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                            }
                                        }
                                        else if (GameCore.stageRound == GameCore.lastStageRounds[2]) {
                                            GameCore.hitZone = (short)(GameCore.continentalCupPairs[1] & 0xFF);
                                            GameCore.hitRange = (short)(GameCore.continentalCupPairs[0] & 0xFF);
                                        }
                                    }
                                }
                                else if (GameCore.alertLevel == 2 && GameCore.inNationalCup) {
                                    // Same scheme as above, keyed on lastStageRounds[1],
                                    // stagePlayed[1] and nationalCupPair. lastStageRounds[1] of -1
                                    // uses fixed counts 3 and 4.
                                    if (GameCore.lastStageRounds[1] >= 2 && GameCore.lastStageRounds[1] <= 10) {
                                        if ((GameCore.lastStageRounds[1] & 0x1) == 0x0) {
                                            if (GameCore.stagePlayed[1] == 1) {
                                                if (GameCore.stageRound == GameCore.lastStageRounds[1] + 2) {
                                                    GameCore.hitRange = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                                    GameCore.hitZone = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                                }
                                                else if (GameCore.stageRound == GameCore.lastStageRounds[1] + 1) {
                                                    GameCore.hitZone = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                                    GameCore.hitRange = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                                }
                                            }
                                            else if (GameCore.stageRound == GameCore.lastStageRounds[1]) {
                                                GameCore.hitRange = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                                GameCore.hitZone = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                            }
                                        }
                                        else if (GameCore.stagePlayed[1] == 1) {
                                            if (GameCore.stageRound == GameCore.lastStageRounds[1] + 1) {
                                                GameCore.hitRange = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                                GameCore.hitZone = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                            }
                                        }
                                        else if (GameCore.stageRound == GameCore.lastStageRounds[1] + 1) {
                                            GameCore.hitRange = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                            GameCore.hitZone = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                        }
                                        else if (GameCore.stageRound == GameCore.lastStageRounds[1]) {
                                            GameCore.hitZone = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                            GameCore.hitRange = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                        }
                                    }
                                    else if (GameCore.lastStageRounds[1] == -1) {
                                        if (GameCore.stageRound == 4) {
                                            GameCore.hitRange = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                            GameCore.hitZone = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                        }
                                        else if (GameCore.stageRound == 3) {
                                            GameCore.hitZone = (short)(GameCore.nationalCupPair[0] & 0xFF);
                                            GameCore.hitRange = (short)(GameCore.nationalCupPair[1] & 0xFF);
                                        }
                                    }
                                }
                            }
                            else if (GameCore.anchor != -1 && GameCore.opponentSlot != -1) {
                                // anchor and opponentSlot come from the pair search in enterStage
                                // for level 1.
                                GameCore.hitZone = GameCore.participantTeams[GameCore.anchor];
                                GameCore.hitRange = GameCore.participantTeams[GameCore.opponentSlot];
                                // Level 4 keeps a pairing only when inFinalPair holds, and then
                                // takes it from finalPair. Example: currentGroup 5 reads bytes 4
                                // and 5.
                                if (GameCore.alertLevel == 4) {
                                    if (GameCore.inFinalPair) {
                                        GameCore.hitZone = (short)(GameCore.finalPair[(GameCore.currentGroup >> 1) * 2] & 0xFF);
                                        GameCore.hitRange = (short)(GameCore.finalPair[(GameCore.currentGroup >> 1) * 2 + 1] & 0xFF);
                                    }
                                    else {
                                        GameCore.hitZone = -1;
                                    }
                                }
                            }
                            if (GameCore.hitZone != -1) {
                                GameCore.graphics.setColor(11653735);
                                GameCore.graphics.setColor(11653735);
                                // The 51 by 19 box inside the 52 by 20 grid pitch leaves a
                                // one-pixel gap between neighbouring cells.
                                GameCore.graphics.fillRect(21 + i % 2 * 52, GameCore.calendarTop + (i >> 1) * 20, 51, 19);
                                try {
                                    final short hitZone = GameCore.hitZone;
                                    final short hitRange = GameCore.hitRange;
                                    final int selectedCell = selected;
                                    final int cell = i;
                                    short leftId;
                                    short rightId;
                                    if (GameCore.isTutorial) {
                                        leftId = hitZone;
                                        rightId = hitRange;
                                    }
                                    else {
                                        leftId = hitRange;
                                        rightId = hitZone;
                                    }
                                    // The icons sit at offsets 1 and 37 in the cell, with "-"
                                    // centred between them at offset 23.
                                    drawTeamIcon(GameCore.graphics, (int)leftId, 21 + cell % 2 * 52 + 1, GameCore.calendarTop + (cell >> 1) * 20 + 1);
                                    drawTeamIcon(GameCore.graphics, (int)rightId, 21 + cell % 2 * 52 + 37, GameCore.calendarTop + (cell >> 1) * 20 + 1);
                                    drawStyledText(GameCore.graphics, "-", 21 + cell % 2 * 52 + 23, GameCore.calendarTop + (cell >> 1) * 20 + 2, 0, 1, 1);
                                    drawStyledText(GameCore.graphics, GameCore.names[leftId], 21 + cell % 2 * 52 + 1, GameCore.calendarTop + (cell >> 1) * 20 + 11, 0, 1, 2);
                                    drawStyledText(GameCore.graphics, GameCore.names[rightId], 21 + cell % 2 * 52 + 50, GameCore.calendarTop + (cell >> 1) * 20 + 11, 0, 4, 2);
                                    if (selectedCell == cell) {
                                        // The footer line uses the longer text from readString for
                                        // each team, joined by string 299.
                                        GameCore.fixtureText = readString(leftId, 0) + " " + lookupString(299) + " " + readString(rightId, 0);
                                    }
                                }
                                catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        else if (GameCore.boardState[(row << 5) + i * 4] != -2 || (GameCore.inFinalPair && GameCore.alertLevel == 4)) {
                            // Masking with 0xFF reads the stored byte as an id from 0 to 255;
                            // without it, ids of 128 and up would index names with a negative
                            // value.
                            GameCore.hitZone = (short)(GameCore.boardState[(row << 5) + i * 4] & 0xFF);
                            GameCore.hitRange = (short)(GameCore.boardState[(row << 5) + i * 4 + 1] & 0xFF);
                            GameCore.graphics.setColor(11653735);
                            GameCore.graphics.setColor(11653735);
                            GameCore.graphics.fillRect(21 + i % 2 * 52, GameCore.calendarTop + (i >> 1) * 20, 51, 19);
                            drawTeamIcon(GameCore.graphics, GameCore.hitZone, 21 + i % 2 * 52 + 1, GameCore.calendarTop + (i >> 1) * 20 + 1);
                            drawTeamIcon(GameCore.graphics, GameCore.hitRange, 21 + i % 2 * 52 + 37, GameCore.calendarTop + (i >> 1) * 20 + 1);
                            // The first score is drawn at offset 15 and the second at offset 35,
                            // around the " : " separator centred at 25.
                            drawStyledText(GameCore.graphics, String.valueOf(GameCore.boardState[(row << 5) + i * 4 + 2]), 21 + i % 2 * 52 + 15, GameCore.calendarTop + (i >> 1) * 20 + 2, 0, 1, 1);
                            final String separator = " : ";
                            drawStyledText(GameCore.graphics, separator, 21 + i % 2 * 52 + 25, GameCore.calendarTop + (i >> 1) * 20 + 2, 0, 2, 1);
                            drawStyledText(GameCore.graphics, String.valueOf(GameCore.boardState[(row << 5) + i * 4 + 3]), 21 + i % 2 * 52 + 35, GameCore.calendarTop + (i >> 1) * 20 + 2, 0, 4, 1);
                            drawStyledText(GameCore.graphics, GameCore.names[GameCore.hitZone], 21 + i % 2 * 52 + 1, GameCore.calendarTop + (i >> 1) * 20 + 11, 0, 1, 2);
                            drawStyledText(GameCore.graphics, GameCore.names[GameCore.hitRange], 21 + i % 2 * 52 + 50, GameCore.calendarTop + (i >> 1) * 20 + 11, 0, 4, 2);
                            if (selected == i) {
                                GameCore.fixtureText = readString(GameCore.hitZone, 0) + " " + lookupString(299) + " " + readString(GameCore.hitRange, 0);
                            }
                        }
                    }
                    if (selected == i) {
                        // alertLevel here is the value enterStage left, including 4 after a
                        // remap, so stageTypeTexts needs an entry for it.
                        GameCore.hint = lookupString(GameCore.stageTypeTexts[GameCore.alertLevel]);
                    }
                }
            }
            // Resets the clip to the full 128 by 148 area, so the grid and header are drawn over
            // the whole screen whatever clip the cell drawing left.
            GameCore.graphics.setClip(0, 0, 128, 148);
            drawGrid(GameCore.graphics, 1);
            drawStyledText(GameCore.graphics, lookupString(GameCore.attackTable[row]), 12, 22, 0, 2, 0);
            // The two column labels are emphasised by the parity of selected: an even cell
            // highlights string 310, an odd one string 311.
            drawStyledText(GameCore.graphics, lookupString(310), 47, 22, 0, 2, ((selected & 0x1) == 0x0) ? 1 : 0);
            drawStyledText(GameCore.graphics, lookupString(311), 98, 22, 0, 2, ((selected & 0x1) != 0x0) ? 1 : 0);
            for (int j = 0; j < 3; ++j) {
                // Row labels are 1-based and follow the scroll. With calendarFirstRow 1 they read
                // 2, 3 and 4, and the label whose row equals selected >> 1 is emphasised.
                drawStyledText(GameCore.graphics, "" + (j + 1 + GameCore.calendarFirstRow), 5, 38 + j * 20, 0, 1, ((selected >> 1 == j + GameCore.calendarFirstRow) ? 1 : 0));
            }
            drawStyledText(GameCore.graphics, GameCore.hint, 5, 113, 0, 1, 1);
        }
        // This runs on every call, even without needRedraw, so the footer is always redrawn.
        // Text of 25 characters or more is wrapped over a cleared box instead of laid out on one
        // line.
        if (GameCore.fixtureText.length() < 25) {
            // The footer uses fixtureText as left by the last full redraw; since it is only reset
            // inside the needRedraw block, a call without redraw shows the previous text again.
            layoutLabel(GameCore.fixtureText, 5, 125, 12, 1, 0, -1, false, 123, true);
        }
        else {
            GameCore.graphics.setColor(MenuScreen.colorPalette[20]);
            GameCore.graphics.fillRect(4, 123, 120, 12);
            drawMultiLine(GameCore.fixtureText, 5, 125, 120, 8, 0, false, 2);
        }
        // Calendar rows 0 and 11 are the two ends of the range and pass a different last argument
        // to drawScrollArrows than the rows in between.
        if (row == 0) {
            drawScrollArrows(62, 52, 63, 1, 1);
        }
        else if (row == 11) {
            drawScrollArrows(62, 52, 63, 1, 2);
        }
        else {
            drawScrollArrows(62, 52, 63, 1, 3);
        }
        drawScrollArrows(60, 52, 41, 0, 3);
        GameCore.graphics.setColor((GameCore.stateTimer % 9 > 5) ? 16711680 : 16750848);
        // selected / 2 matches the cell's row, and the 50 by 18 frame fits inside the 51 by 19
        // cell box.
        GameCore.graphics.drawRect(21 + selected % 2 * 52, GameCore.calendarTop + selected / 2 * 20, 50, 18);
    }

    /**
     * Loads stage type and round for slot from stageSchedule and prepares the state that drawing
     * or play needs. filter -2 only classifies: type 0 becomes 4 in round 1, or 5 when
     * stageTeamIds has an entry, and nothing else is touched. action 1 refreshes ratings and
     * action 2 does nothing. Any other filter than -1 skips slots of a different type.
     * previousStageType stores the value the last call left, so a remapped 4 is different from a
     * fresh 0 and triggers clearAllStats.
     */
    public static void enterStage(final int slot, final boolean drawing, final int row, final int action, final int filter) {
        GameCore.previousStageType = GameCore.alertLevel;
        GameCore.alertLevel = GameCore.stageSchedule[slot << 1];
        GameCore.stageRound = GameCore.stageSchedule[(slot << 1) + 1];
        if (filter == -2) {
            if (action != 2 && GameCore.alertLevel == 0) {
                if (GameCore.stageRound == 1) {
                    GameCore.alertLevel = 4;
                }
                else if (GameCore.stageTeamIds[(row << 3) + slot] != -1) {
                    GameCore.alertLevel = 5;
                }
            }
            return;
        }
        if (action == 1) {
            updateRatings();
            return;
        }
        if (action == 2) {
            return;
        }
        if (filter != -1 && GameCore.alertLevel != filter) {
            return;
        }
        if (GameCore.previousStageType != GameCore.alertLevel) {
            clearAllStats();
        }
        // Defaults to true; level 1 clears it and sets it again only through the pair search
        // below.
        GameCore.isTutorial = true;
        if (GameCore.alertLevel == 0) {
            if (GameCore.stageRound == 1) {
                GameCore.alertLevel = 4;
            }
            if (!drawing && GameCore.alertLevel != 0) {
                // Level 4 passes currentGroup >> 1 as its round, so currentGroup 5 prepares round
                // 2. Only non-drawing calls prepare anything.
                prepareStage(GameCore.alertLevel, (GameCore.alertLevel == 4) ? (GameCore.currentGroup >> 1) : GameCore.stageRound);
            }
        }
        else if (GameCore.alertLevel == 1) {
            GameCore.isTutorial = false;
            if (!drawing) {
                // A non-drawing entry builds the whole group. Drawing only copies the group's
                // teams and runs findUserSlot, which is all the calendar cells need.
                initGroup(GameCore.currentGroup, false, false);
            }
            else {
                copyGroupTeams(GameCore.currentGroupTeams, GameCore.currentGroup, false);
                findUserSlot(32, GameCore.currentGroupTeams);
            }
            int round;
            // Round 0 starts the group stage, so stats are cleared and ratings refreshed before
            // any fixture is built.
            if ((round = GameCore.stageRound) == 0) {
                clearAllStats();
                updateRatings();
            }
            // cardCount keeps the round before roundShift is added.
            GameCore.cardCount = round;
            round += GameCore.roundShift;
            // column runs from 0 to twice roundsPerLeg minus one. Example: roundShift 2, round 9
            // and roundsPerLeg 5 give 11 % 10, which is 1.
            final int column = round % (GameCore.roundsPerLeg << 1);
            // Every slot is reset to -1 first, so pair entries that the search does not fill read
            // as -1 and not as pairs from an earlier round.
            for (int j = 0; j < 64; ++j) {
                GameCore.roundFixtures[j] = -1;
            }
            int pairCount = 0;
            int pairIndex = 0;
            int k = 0;
            // collect half as many pairs as there are columns
            while (pairCount < GameCore.groupSize >> 1) {
                final byte first = (byte)(k % GameCore.groupSize);
                // column runs from 0 to 2*roundsPerLeg-1, but the table is read modulo roundsPerLeg.
                // Example: roundsPerLeg 5, round 7 gives column 7, which reads table column 2.
                final byte second = GameCore.fixtureTable[k * GameCore.roundsPerLeg + column % GameCore.roundsPerLeg];
                // The comparison uses only the low 6 bits; the 0x40 flag stays in the stored byte
                // for the side checks below.
                if ((second & 0x3F) > k) {
                    GameCore.roundFixtures[pairIndex * 4] = first;
                    GameCore.roundFixtures[pairIndex * 4 + 1] = second;
                    ++pairCount;
                    // When anchor is the first slot, isTutorial becomes true if the flag is clear;
                    // when anchor is the partner, it becomes true if the flag is set. Since
                    // drawCalendarPage puts participantTeams[anchor] in hitZone, true means the
                    // anchor's team is drawn on the left. If no pair contains anchor, opponentSlot
                    // keeps whatever value it had before.
                    if ((GameCore.roundFixtures[pairIndex << 2] & 0x3F) == GameCore.anchor) {
                        GameCore.opponentSlot = (GameCore.roundFixtures[(pairIndex << 2) + 1] & 0x3F);
                        if ((GameCore.roundFixtures[(pairIndex << 2) + 1] & 0x40) == 0x0) {
                            GameCore.isTutorial = true;
                        }
                    }
                    else if (GameCore.anchor == (GameCore.roundFixtures[(pairIndex << 2) + 1] & 0x3F)) {
                        GameCore.opponentSlot = GameCore.roundFixtures[pairIndex << 2];
                        if ((GameCore.roundFixtures[(pairIndex << 2) + 1] & 0x40) != 0x0) {
                            GameCore.isTutorial = true;
                        }
                    }
                    ++pairIndex;
                }
                ++k;
            }
            findLeadIndex();
        }
        else if ((GameCore.alertLevel == 2 || GameCore.alertLevel == 3) && !drawing) {
            prepareStage(GameCore.alertLevel, GameCore.stageRound);
        }
        // These are the same conditions under which drawCalendarPage draws a pairing instead of a
        // score.
        if (GameCore.alertLevel == 1 || (GameCore.alertLevel == 2 && GameCore.inNationalCup) || (GameCore.alertLevel == 3 && GameCore.extraMove) || (GameCore.inFinalPair && GameCore.alertLevel == 4)) {
            GameCore.showStageResult = true;
        }
        else {
            GameCore.showStageResult = false;
        }
    }

    // Reads the packed resource file: an entry count, the end offset of each entry, then the entries.
    private static void loadSounds() {
        try {
            final DataInputStream resourceAsStream = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            final byte[] header = new byte[4];
            resourceAsStream.readFully(header);
            // The first little-endian word is the count minus one. Example: a header word of 4
            // gives 3 entries and a 16-byte offset table.
            GameCore.resources = new byte[GameCore.soundCount = readIntLittle(header, 0) - 1][];
            // The table holds soundCount + 1 words. The first is skipped, and entry 0 starts at
            // 0.
            final byte[] offsets = new byte[4 * GameCore.soundCount + 4];
            resourceAsStream.readFully(offsets, 0, 4 * GameCore.soundCount + 4);
            int start = 0;
            for (int i = 0; i < GameCore.soundCount; ++i) {
                // Each end offset is measured from the first byte after the table. Ends of 100,
                // 250 and 300 give entries of 100, 150 and 50 bytes, read one after another.
                final int end = readIntLittle(offsets, i * 4 + 4);
                final int length = end - start;
                final byte[] entry = new byte[length];
                resourceAsStream.readFully(entry, 0, length);
                GameCore.resources[i] = entry;
                start = end;
            }
            System.gc();
            resourceAsStream.close();
        }
        catch (Exception ex) {
            // A read failure leaves soundCount set and any entries not yet read as null in
            // resources.
            ex.printStackTrace();
        }
    }

    /**
     * Stops, deallocates and closes the Player in that order, then always drops the reference and
     * sets currentSound to -1, even when a Player call throws.
     */
    public static void stopMusic() {
        // currentSound -1 means nothing is loaded, so a second call does nothing.
        if (GameCore.currentSound >= 0) {
            try {
                if (GameCore.player != null) {
                    GameCore.player.stop();
                    GameCore.player.deallocate();
                    GameCore.player.close();
                    System.gc();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            GameCore.player = null;
            GameCore.currentSound = -1;
        }
    }

    /**
     * Only records the volume; this method starts no playback.
     */
    public static void requestSound(final int lastVolume) {
        GameCore.lastVolume = lastVolume;
    }

    // 400 is Player.STARTED
    private static boolean isMusicPlaying() {
        // Any exception from getState is reported as not playing, the same as a null player.
        try {
            if (GameCore.player != null && GameCore.player.getState() == 400) {
                return true;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return false;
    }
}
