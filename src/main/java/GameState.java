/*
 * Runs the game as one full-screen MIDP canvas. run requests a paint about every 100 ms, and paint
 * turns raw key events into held and newly pressed masks, draws the branch for screenState,
 * advances stateTimer and starts at most one requested MIDI sound. Loading steps keyed by
 * stateTimer read the packed team, player, name, text and sound resources and sync them with
 * record stores; resourceString needs loadResources and drawTitledText needs loadSprite(0) first.
 * Competition code builds round-robin tables, knockout brackets and monthly stage schedules into
 * shared static arrays that the menu and match classes read. Match code times periods, plans goal
 * seconds and scores goals as the clock passes them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state is static, so the menu, match and screen classes read and change it directly.
 * The instance members are only the constructor, the canvas callbacks and the thread body.
 */
public class GameState extends Canvas
    implements Tables, Runnable
{

    // Glyph order of the bitmap font
    private static final String FONT_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
    /**
     * Cleared by shutdown; run then leaves its loop and destroys the application through
     * GloftRM10.instance.
     */
    private static boolean running = true;
    /**
     * Counts passes of run's loop, not paints, and stands still while the canvas is hidden.
     * drawSquadScreen uses it to time blinking and the start of a marquee.
     */
    public static long frameCount = 0L;
    /**
     * Chooses the branch of paint: 1 logo and startup loading, 2 game screens, 5 reload with a
     * progress bar, 8 title, 9 sound question. State 3 only clears the screen each frame, and
     * hideNotify tests for 4.
     */
    public static int screenState = 1;
    /**
     * Zeroed by setScreenState and raised by one at the end of every paint, so it counts frames in
     * the current state. In states 1 and 5 it also selects the loading step run in that frame.
     */
    public static int stateTimer = 0;
    static Graphics graphics;
    /**
     * Set for the body of paint, so a paint that starts while another is running returns at once.
     * It is cleared on normal exit and in the exception handler.
     */
    private static boolean inPaint;
    public static boolean debugFlag = false;
    public static boolean forceFixedScore = false;
    public static int fixedResult = 3;
    public static int fixedGoals[] = {
        0, 1, 3
    };
    public static int fixedUserGoals;
    public static int fixedOpponentGoals;
    /**
     * Time of the last paint that got past the reentry check. wrapText and drawWrapped add 500 ms
     * to it on each call, which pushes back the 1.5 s gap test in paint.
     */
    private static long lastPaintTime;
    /**
     * Target of the sequential writers beginWrite, writeByte, writeShort and endWrite. writePos is
     * the next index to write, with no bounds check.
     */
    private static byte writeBuffer[];
    static int writePos;
    /**
     * 38 bytes per team: 18 big-endian player ids and one more short, as read by getFirstEleven
     * and readLastShort.
     */
    static byte rosterData[];
    /**
     * 10 bytes per player, kept in record store rfm_db_player. Bytes 0-3 are what getPlayerSkills
     * returns, and byte 6 is the team index that swapPlayers updates.
     */
    static byte playerRecord[];
    /**
     * Eight bytes mirrored in record 1 of rfm_db_userteam by syncSettings.
     */
    static byte savedSettings[] = new byte[8];
    /**
     * Sum of the two group sizes plus 28, set in loading step 7; recordCount is 18 times it.
     */
    static int loadedTeams;
    static int recordCount;
    static int recordTotal;
    /**
     * Names and sizes of the two groups, read in loading step 7. leagueSizes drives group offsets,
     * fixture sizes and the schedule changes for groups of more than 20 teams.
     */
    static String leagueNames[] = new String[2];
    static int leagueSizes[] = new int[2];
    public static int selectedLeague;
    /**
     * Three-character code per team, cut from bytes 3-5 of its 10-byte teamRecords entry.
     */
    static String teamCodes[];
    public static int squadSizes[] = {
        18, 18
    };
    protected static String loadedLabels[] = new String[2];
    public static String teamLabels[] = new String[2];
    /**
     * Names per side and squad index. scoreAllGoals reads them by scorer index and drawSquadScreen
     * by list row.
     */
    public static String squadNames[][] = new String[2][18];
    public static int loadStep = 0;
    public static byte formationData[];
    public static final int MESSAGE_BOX_TOPS[] = {
        75, 75, 65, 55, 50, 40, 38
    };
    public static final byte LEAGUE_OBJECTIVE_RATINGS[] = {
        75, 76, 77, 79, 82, 68, 69, 70, 72, 76
    };
    public static final byte NATIONAL_CUP_OBJECTIVE_RATINGS[] = {
        73, 75, 76, 78, 79, 82
    };
    public static final byte TEAM_CLASSES[] = {
        3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 
        2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 
        2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 
        1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 3, 3, 2, 2, 3, 2, 
        3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 
        3, 3, 2, 3, 2, 2, 3, 3, 3, 3, 
        3, 3
    };
    public static final byte DEFAULT_TACTICS[] = {
        0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 
        0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 
        0, 0, 0, 0, 2, 2, 2, 1, 2, 0, 
        0, 0, 2, 0, 0, 0, 0, 1, 2, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 
        0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 
        1, 0, 1, 0, 0, 0, 2, 0, 0, 0, 
        0, 0
    };
    /**
     * Player and name files of the two team sets, read in loading step 7. The first player file
     * holds 44 teams of 18 players and the second 28 teams.
     */
    static final String PLAYER_FILES[] = {
        "/db_player_EN_en.bin", "/db_player_Champion_EN_en.bin"
    };
    static final String NAME_FILES[] = {
        "/db_name_EN_en.bin", "/db_name_Champion_EN_en.bin"
    };
    /**
     * Together 720 bytes of team records at 10 bytes each, so 72 teams. Loading step 7 copies them
     * from offset 63 of "/d".
     */
    static final int TEAM_RECORD_SIZES[] = {
        440, 280
    };
    /**
     * Byte sizes of the two name files; each file is read whole into nameData or extraNameData.
     */
    static final int NAME_FILE_SIZES[] = {
        5735, 3696
    };
    /**
     * 32 minus this entry gives the 28 teams of the second player file.
     */
    static final int SIZES_E[] = {
        4
    };
    /**
     * Team count of the first player file; through teamSlotCount it also sizes groupTeams.
     */
    static final int DOMESTIC_TEAM_COUNTS[] = {
        44
    };
    static final int SIZES_G[] = {
        4, 4, 4, 3, 3
    };
    public static final byte CONTINENTAL_CUP_OBJECTIVE_RATINGS[] = {
        69, 75, 79, 81, 82, 83
    };
    /**
     * 10 bytes per team: bytes 3-5 hold the team code and bytes 6-7 the big-endian short returned
     * by getTeamBudget.
     */
    static byte teamRecords[];
    /**
     * 10 bytes per player from the player files. Bytes 4-5 are the short compared with 1 in
     * drawSquadScreen, and bytes 6-9 seed the first four bytes of each playerRecord entry.
     */
    static byte playerFileRecords[];
    static byte nameData[];
    static byte extraNameData[];
    public static int currentFormation;
    public static int defenderCount;
    public static int midfielderCount;
    public static int forwardCount;
    /**
     * loadFormation fills rows 1 to 10 with two bytes per outfield slot; it does not write row 0.
     */
    public static byte formationSlots[][] = new byte[11][2];
    public static final int slotOffsets[] = {
        2, 6, 9, 12, 16, 20, 23, 28
    };
    /**
     * Added to stateTimer for the progress bar drawn in state 1.
     */
    static int progressOffset;
    /**
     * True until loading step 31 first runs. While it is set, state 5 draws the plain bar,
     * drawProgress uses its thicker style, and step 27 calls Match.syncSave(false).
     */
    private static boolean titleShown = true;
    /**
     * Start offset of every text in resourceData, plus one extra entry, so text i ends at
     * blockOffsets[i + 1].
     */
    private static int blockOffsets[];
    private static byte resourceData[];
    /**
     * Twelve-slot round-robin cache of decoded texts. resourceKeys holds each slot's text id, -1
     * when empty, and resourceNext holds the slot filled last.
     */
    private static String resourceCache[] = new String[12];
    private static short resourceKeys[] = new short[12];
    private static int resourceNext;
    public static int pendingSound;
    protected static Sprite menuSprite;
    private static Image logoImage;
    public static Sprite fontSprite;
    public static Sprite iconSprite;
    private static Image iconsImage;
    /**
     * drawClock draws only its 29x12 area at (145, 18).
     */
    protected static Image fieldImage;
    public static Image banner;
    private static Image carrierImage;
    /**
     * drawTimer draws into it; loading step 1 sets it to null.
     */
    static Graphics bufferGraphics;
    /**
     * Raised on every state-2 frame. The test pauseCounter % 10 < 5 makes the user's row or icon
     * show on five frames out of ten.
     */
    protected static int pauseCounter;
    protected static int cursor;
    protected static int scrollPos;
    static int selectedKeyIdx = -1;
    public static int scrollBase;
    public static int scrollOffset;
    public static int listIndex;
    protected static int prevKeys = 0;
    protected static int curKeys = 0;
    protected static int relKeys = 0;
    /**
     * Set when hideNotify moves a running match to the pause screen; loading step 31 clears it.
     */
    public static boolean ignoreHide = false;
    public static int userFormation = 0;
    public static int focusRow;
    /**
     * Set when a screen must be drawn in full. Several draw routines return early when both it and
     * forceRedraw are false.
     */
    public static boolean needRedraw = false;
    public static boolean needUpdate = false;
    public static boolean forceRedraw = false;
    public static int currentMonth;
    public static int dialogBase;
    public static int gameYear = 2009;
    /**
     * Current x of the two marquees run by drawMarquee, one per slot value; the widths hold the
     * width of the text drawn last.
     */
    private static int marqueeX1 = 0;
    protected static int marqueeX2 = 0;
    private static int marqueeWidth1 = 0;
    private static int marqueeWidth2 = 0;
    /**
     * Per stage slot, 8 bytes. Byte 0 is the rating and byte 1 the points. Bytes 2, 3 and 4 count
     * wins, draws and losses, as simulateLeagueRound adds them. Bytes 5-6 are a big-endian goal
     * difference read by drawTable.
     */
    protected static byte statTable[][] = new byte[32][8];
    /**
     * Slots 0-15 hold the first round, and 16-23, 24-27, 28-29 and 30 the later rounds, as
     * bracketRoundStarts lists. -1 marks an empty slot.
     */
    protected static byte bracketSlots[] = new byte[32];
    protected static final byte bracketRoundStarts[] = {
        0, 16, 24, 28, 30
    };
    /**
     * The first entries are the row steps 1, 2, 4 and 8, the rest 18, 36, 72, 144 and 288;
     * drawBracket uses both parts to place its lines.
     */
    private static short bracketSteps[] = {
        1, 2, 4, 8, 18, 36, 72, 144, 288
    };
    /**
     * Team id per slot of the current stage. statTable, roundFixtures and userSlot are indexed by
     * these slots.
     */
    protected static short participantTeams[] = new short[32];
    protected static short viewedTeams[] = new short[32];
    public static int numCells = 0;
    public static short currentGroupTeams[] = new short[32];
    /**
     * Up to 10 rows of goals, player id and team slot, read by drawTopScorers.
     */
    protected static short topScorers[][] = new short[10][3];
    protected static short topScorerCount;
    protected static int activeRound = 0;
    public static byte roundsReached[] = new byte[3];
    public static byte lastStageRounds[] = new byte[3];
    protected static int rankingTextOffset = 0;
    protected static int userSlot = 0;
    /**
     * 16 matches of 4 bytes each. enterStage sets only the first two bytes of a match, the first
     * team's slot and its fixture byte, and leaves the rest at -1.
     */
    protected static byte roundFixtures[] = new byte[64];
    protected static byte roundFixturesBackup[] = new byte[64];
    protected static byte calendarResults[] = new byte[384];
    protected static int roundPos = 0;
    protected static int userMatch = 0;
    protected static byte userResult = 0;
    protected static int participantCount = 0;
    /**
     * Set for rounds in which updateTimer may send a level knockout match into more periods;
     * prepareStage sets it for each stage and round.
     */
    protected static boolean roundActive;
    public static int firstLegOpponentGoals;
    public static int firstLegUserGoals;
    private static Random rng = new Random();
    /**
     * Current period: 1 and 2 are normal time and 3 onward extra periods. startNextPeriod
     * increments it.
     */
    public static int matchHalf;
    /**
     * Internal match clock. Elapsed seconds are 5400 * tickStamp / matchDurationTicks, so 800
     * ticks make one second.
     */
    public static long tickStamp;
    private static long lastTickTime;
    public static int elapsedMin;
    private static int elapsedSec;
    /**
     * Length of the current period in minutes: 45 for periods 1 and 2, 15 after that.
     */
    private static int elapsedBase;
    private static int elapsedDiv;
    private static int elapsedRest;
    /**
     * Stops updateTimer from advancing the clock once a period has reached its end.
     */
    private static boolean timerDone;
    public static boolean noAutoPause;
    /**
     * Goals of side 0, the user's side, and of side 1.
     */
    public static int score[] = new int[2];
    public static boolean matchFinished;
    public static boolean instantResult;
    private static StringBuffer timerBuf = new StringBuffer();
    /**
     * Each step doubles the ticks updateTimer adds per frame.
     */
    public static int speedLevel = 0;
    public static String userScorers[][] = new String[10][2];
    public static String opponentScorers[][] = new String[10][2];
    /**
     * Up to 20 rows filled by scoreAllGoals: the scorer name cut to at most 8 characters, a minute
     * text such as 46', and "home" or "other". goalCount says how many rows are valid.
     */
    public static String goalLog[][] = new String[20][3];
    public static int tickerOffset = -120;
    public static int tickerSide = 0;
    public static int userScorerCount = 0;
    public static int opponentScorerCount = 0;
    public static int goalCount = 0;
    public static boolean goalScored;
    public static int goalTimer;
    public static int scoringSide;
    public static int scorerIndex;
    /**
     * Positions of '0' and 'A' in FONT_CHARS, 26 and 0; charIndex adds the digit or letter offset
     * to them.
     */
    private static int digitGlyphBase = FONT_CHARS.indexOf(48);
    private static int letterGlyphBase = FONT_CHARS.indexOf(65);
    /**
     * Reference and result of the last text passed to textLines.
     */
    private static String lineCountSource;
    private static int lineCountValue;
    static int glyphCenterOffset;
    private static int altColorActive = 0;
    /**
     * Added after every glyph, so glyphs sit one pixel closer than their sprite width.
     */
    private static byte glyphSpacing[] = {
        -1
    };
    /**
     * Line height and descent of font 0, set by loadSprite.
     */
    static byte fontHeights[] = new byte[1];
    private static byte fontDescents[] = new byte[1];
    /**
     * Reference and result of the last wrapText call.
     */
    private static String wrapSource;
    private static String wrapResult;
    /**
     * Text, first visible line and time of the last page turn in drawScrollText.
     */
    public static String scrollText;
    public static int scrollLine;
    public static long scrollTime;
    /**
     * While clipText is set, drawTitledText skips glyphs that do not lie strictly inside clipLeft
     * to clipRight but still moves x on.
     */
    private static boolean clipText = false;
    private static int clipLeft;
    private static int clipRight;
    /**
     * Top of the drawScrollText box. drawWrapped draws rows only from here down through rows - 1
     * more lines.
     */
    private static int scrollTop = 0;
    private static String appVersion;
    static StringBuffer textBuffer = new StringBuffer("");
    /**
     * Key bit masks from keyMask. keysHeld follows the press and release events; keysPressed holds
     * the bits newly held at the latest paint.
     */
    public static int keysHeld = 0;
    static int keysPressed = 0;
    /**
     * Frames in which any key of the repeat mask in paint stayed held, and frames in which fire
     * stayed held.
     */
    private static int heldFrames;
    private static int fireHeldFrames;
    /**
     * Set by paint to 0, 1 or 2, after 15 and after 30 held frames.
     */
    static int keyRepeatLevel = 0;
    static final int repeatSteps[] = {
        5, 12, 100, 120, 1000, 1200
    };
    static int repeatMaxValue = 150000;
    /**
     * keysHeld as it was at the previous paint, used to find new presses.
     */
    private static int keysPrevious;
    /**
     * Release bits of keys that paint has not yet seen held. They move into keysToClear and are
     * removed from keysHeld one paint later.
     */
    private static int keysReleasedPending;
    private static int keysToClear;
    /**
     * When set, each digit key gets its own bit from 0x40000 upward instead of sharing the bits of
     * the direction and fire codes.
     */
    public static boolean numericKeypad;
    public static boolean optionFlag;
    static boolean loadFlag = false;
    protected static String spacer = " ";
    /**
     * Table built by buildFixtures: roundsPerLeg bytes per team, with the opponent slot in the low
     * six bits and a 0x40 venue flag.
     */
    private static byte fixtureTable[];
    /**
     * Teams in the group; roundsPerLeg is groupSize - 1.
     */
    public static byte groupSize;
    public static byte roundsPerLeg;
    /**
     * Eight schedule bytes for each of the 12 months. buildStageSchedule splits each byte into a
     * type (top two bits) and a round (low six bits).
     */
    private static byte monthSchedules[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 1, 0, 64, 2, 3, 0, 65, -64, 66, 
        0, 67, -63, 68, 4, 69, 5, 70, -62, 71, 
        -61, 72, -125, 73, 0, 74, -60, 75, -124, 76, 
        -59, 77, 6, 78, 7, 79, 0, 0, -123, 80, 
        -122, 81, -121, 82, -120, 83, 8, 84, 9, 85, 
        -58, 86, 0, 87, -57, 88, 0, 89, -56, 90, 
        0, 91, -55, 92, 93, 94, -54, 95, -119, 96, 
        -53, -118, 97, 98, 99, 100, -52, 101, 0, 0, 
        0, 0, 0, 0, 0, 0
    };
    /**
     * League rounds put in place of cup-free entries for groups of more than 20 teams.
     */
    private static byte extraLeagueRounds[] = {
        1, 2, 7, 9, 18, 20, 26, 28
    };
    /**
     * League round shift for each of the 12 months, loaded into stageOffset.
     */
    private static byte monthLeagueShifts[] = {
        0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 
        8, 8
    };
    /**
     * Two team ids per final pairing, read unsigned by prepareStage type 4.
     */
    public static byte finalPair[] = {
        0, 29
    };
    public static byte stageSizes[] = {
        4, 5, 6, 4, 5
    };
    public static int chosenTeamSlot;
    public static int wageBudget;
    public static short userTeamId;
    /**
     * Pair order used by buildBracket to lay out the first round.
     */
    private static byte bracketOrder[] = {
        0, 8, 12, 4, 14, 6, 2, 10
    };
    /**
     * Group of the user's league. groupHalfOf and prepareStage use it, and currentGroup >> 1 gives
     * the group pair.
     */
    protected static int currentGroup = -1;
    protected static int previousGroup = -1;
    private static int savedGroup = -1;
    public static String saveStoreName = "cm";
    public static final int teamSlotCount = DOMESTIC_TEAM_COUNTS[0];
    public static byte restoreLeagueTable;
    /**
     * Team ids of both groups stored back to back in 44 bytes; copyGroupTeams reads or writes one
     * group.
     */
    public static byte groupTeams[] = new byte[teamSlotCount];
    /**
     * Positions 0-15 hold the 16-team knockout list and 16-47 the 32-team list, as
     * loadKnockoutTeams reads them.
     */
    public static byte knockoutTeams[] = new byte[48];
    public static byte seededTeams[] = new byte[48];
    public static int seasonCount;
    public static int seasonWins;
    public static short resultCounts[] = new short[9];
    public static byte trophyCounts[] = new byte[8];
    public static byte managerRank;
    public static short managerPoints;
    // The three parts of the team value; the season objectives (league tier, national cup stage,
    // continental cup stage), saved; and the previous objectives or best results shown on the
    // season pages.
    public static int basePriceValue;
    public static int strengthValue;
    public static int rankBonusValue;
    public static int leagueObjective;
    public static int continentalCupObjective;
    public static int continentalCupResult;
    public static int leagueResult;
    public static int nationalCupResult;
    public static int nationalCupObjective;
    public static int moneySpent;
    public static int moneyEarned;
    public static int moneyBalance;
    public static byte lastStage;
    public static byte bracketSeeds[] = new byte[48];
    // The career ends after the season review (saved).
    public static boolean careerOver;
    public static short championId = -1;
    public static short moneyHistory[] = new short[96];
    // Layout of the saved cup record
    public static final int SAVE_SIZE = 14 + teamSlotCount + 48 + 48 + 15 + 6 + 2 + 384 + 2 + 18 + 1 + 6 + 2 + 2 + 12 + 2 + 1 + 48 + 6 + 1 + 1 + 4 + 192 + 1 + 8 + 1 + 20;
    /**
     * Offsets chain from the previous field's size, so a size change must be carried through every
     * later offset and SAVE_SIZE. With teamSlotCount 44, SAVE_SIZE is 889 and the chain reaches
     * OFS_TUTORIAL_DONE at 866. Field widths match their arrays: 384 for calendarResults, 18 for
     * the 9 shorts of resultCounts, 48 for bracketSeeds, 192 for the 96 shorts of moneyHistory.
     */
    public static final int OFS_KNOCKOUT_TEAMS = 13 + teamSlotCount;
    /**
     * OFS_KNOCKOUT_TEAMS is 57, so this offset is 105 and OFS_FINAL_PAIR 153.
     */
    public static final int OFS_SEEDED_TEAMS = OFS_KNOCKOUT_TEAMS + 48;
    public static final int OFS_FINAL_PAIR = OFS_SEEDED_TEAMS + 48;
    /**
     * 153 plus 10 puts the stage sizes at 163 and the continental pairs at 168.
     */
    public static final int OFS_STAGE_SIZES = OFS_FINAL_PAIR + 10;
    public static final int OFS_CONTINENTAL_CUP_PAIRS = OFS_STAGE_SIZES + 5;
    public static final int OFS_NATIONAL_CUP_PAIR = OFS_CONTINENTAL_CUP_PAIRS + 6;
    public static final int OFS_CALENDAR_RESULTS = OFS_NATIONAL_CUP_PAIR + 2;
    /**
     * Calendar results run from 176 to 559, so the result counts start at 560.
     */
    public static final int OFS_RESULT_COUNTS = OFS_CALENDAR_RESULTS + 384;
    public static final int OFS_MANAGER_RANK = OFS_RESULT_COUNTS + 18;
    public static final int OFS_TROPHY_COUNTS = OFS_MANAGER_RANK + 1;
    public static final int OFS_MANAGER_POINTS = OFS_TROPHY_COUNTS + 8;
    public static final int OFS_CHOSEN_TEAM_SLOT = OFS_MANAGER_POINTS + 2;
    public static final int OFS_LEAGUE_OBJECTIVE = OFS_CHOSEN_TEAM_SLOT + 1;
    public static final int OFS_NATIONAL_CUP_OBJECTIVE = OFS_LEAGUE_OBJECTIVE + 1;
    public static final int OFS_CONTINENTAL_CUP_OBJECTIVE = OFS_NATIONAL_CUP_OBJECTIVE + 1;
    public static final int OFS_MONEY_SPENT = OFS_CONTINENTAL_CUP_OBJECTIVE + 1;
    public static final int OFS_MONEY_EARNED = OFS_MONEY_SPENT + 4;
    private static int OFS_SPARE = OFS_MONEY_EARNED + 4;
    public static final int OFS_LAST_STAGE = OFS_SPARE + 2;
    public static final int OFS_BRACKET_SEEDS = OFS_LAST_STAGE + 1;
    public static final int OFS_ROUNDS_REACHED = OFS_BRACKET_SEEDS + 48;
    public static final int OFS_LAST_STAGE_ROUNDS = OFS_ROUNDS_REACHED + 3;
    public static final int OFS_CAREER_OVER = OFS_LAST_STAGE_ROUNDS + 3;
    public static final int OFS_CHAMPION_ID = OFS_CAREER_OVER + 1;
    public static final int OFS_COMPETITION_RESULTS = OFS_CHAMPION_ID + 1;
    /**
     * Money history starts at 664 and its 192 bytes end at 855, before OFS_LEAGUE_WON at 856.
     */
    public static final int OFS_MONEY_HISTORY = OFS_COMPETITION_RESULTS + 4;
    public static final int OFS_LEAGUE_WON = OFS_MONEY_HISTORY + 192;
    private static int OFS_RESERVED = OFS_LEAGUE_WON + 1;
    public static final int OFS_TUTORIAL_DONE = OFS_RESERVED + 9;
    /**
     * The last three fields count back from the 889-byte end: balance at 877, stage-played bytes
     * at 881 and focus index at 886.
     */
    public static final int OFS_MONEY_BALANCE = SAVE_SIZE - 12;
    public static final int OFS_STAGE_PLAYED = SAVE_SIZE - 8;
    public static final int OFS_FOCUS_INDEX = SAVE_SIZE - 3;
    /**
     * Ids 0 to 43 in order, one for each of the teamSlotCount slots.
     */
    public static final byte identityOrder[] = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 
        10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
        20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 
        40, 41, 42, 43
    };
    public static final byte cupSeedOrder[] = {
        0, 1, 5, 7, 8, 10, 11, 15, 3, 6, 
        12, 13, 17, 18, 19, 20, 2, 4, 9, 14, 
        16, 21, 22, -1
    };
    /**
     * 72 blocks of 64 bytes of round fixtures, allocated on first use and kept in record store ct.
     */
    public static byte fixtureArchive[];
    public static int stageType;
    public static int stageRound;
    public static int seasonWeek;
    public static int seasonMonth;
    private static int previousStageType = -1;
    /**
     * Eight (type, round) byte pairs for the current month, built by buildStageSchedule and read
     * by enterStage.
     */
    public static byte stageSchedule[] = new byte[16];
    /**
     * One entry per team for the round loaded by loadRoundPairing; -1 where the team's match is
     * listed on its opponent's entry.
     */
    public static byte roundPairing[];
    /**
     * League round shift of the current month; buildStageSchedule can replace it while it scans
     * the month.
     */
    public static byte stageOffset;
    public static boolean inContinentalCup = true;
    public static boolean inNationalCup = true;
    public static boolean inFinalPair;
    public static boolean showExtra;
    public static final int monthTexts[] = {
        282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 
        292, 293
    };
    static int daySlot;
    /**
     * Team id per (month, entry) at index month * 8 + entry; -1 means none. enterStage's preview
     * turns a type-0 entry that has an id into type 5.
     */
    static short stageTeamIds[] = new short[96];
    public static int stageTypeTexts[] = {
        294, 295, 296, 297, 298, -1
    };
    public static String statusText;
    public static String detailText;
    public static short cellHomeTeam;
    public static short cellAwayTeam;
    public static boolean leagueWon;
    public static int calendarTop = 49;
    public static boolean dayPlayed;
    public static boolean hasCup;
    public static boolean showStageResult;
    // Per competition (kind - 1): the current slot's match of that competition has been played.
    public static byte stagePlayed[] = new byte[3];
    // Step of the round results screen 137: 0 results, 1 table, 2 top ten.
    public static int resultsPage;
    // 0 until the first league match of the season is played; a new season clears it.
    public static int leagueStarted;
    static int loadIndex;
    private static int soundCount;
    /**
     * While sound 2 is current, other requests are dropped until it has played this many
     * milliseconds.
     */
    private static long soundMinDurations[] = {
        30000L
    };
    private static long soundStartTime;
    private static byte soundData[][];
    private static Player player;
    /**
     * Index of the sound being played, -1 when none; requestedSound is the request that the next
     * paint handles.
     */
    private static int currentSound = -1;
    static boolean soundOn = false;
    private static int requestedSound = -1;
    /**
     * 5400 match seconds per this many ticks makes one tick 1/800 s.
     */
    private static int matchDurationTicks = 4320000;
    public static boolean vibrationOn;
    public static int excludedCount = 0;
    public static int injuredCount = 0;
    public static short excludedPlayers[] = new short[5];
    public static short injuredPlayers[] = new short[5];
    public static int tieOutcome = 0;
    /**
     * Per side, up to 12 goals, each holding the second from kick-off, a lineup slot and the
     * scorer's squad index. A time of -1 ends the list.
     */
    private static int goalEvents[][][] = new int[2][12][3];
    /**
     * Index of each side's next unscored goal.
     */
    private static byte nextGoal[] = new byte[2];
    public static boolean secondLeg;
    public static boolean extraTime;
    public static boolean userAtHome = true;
    public static byte continentalCupPairs[] = new byte[6];
    public static byte nationalCupPair[] = new byte[2];
    public static byte competitionResults[] = new byte[4];
    public static int opponentSlot;
    /**
     * Added to the round before a fixture column is picked.
     */
    public static int roundShift = 0;
    public static byte resultManagerPoints[] = {
        2, 3, 2, 4, 2, 0, 1, 1, 2, 1, 
        -2, -1, 0, 0, 0
    };
    public static short trophyManagerPoints[] = {
        50, 100, 50, 150, -50, -100, -50, -150, 50, 200, 
        100, 300, 50
    };
    public static short managerRankThresholds[] = {
        0, 250, 600, 1000, 2000
    };
    /**
     * Text ids of the six column headers in drawTable.
     */
    private static int columnTexts[] = {
        300, 301, 302, 303, 305, 306
    };
    private static String tableTitle;
    public static int tablePage = 0;
    public static short recentResults[] = new short[8];
    public static int resultCount;
    protected static byte saveBuffer[];
    public static boolean leagueRecordSaved;
    public static boolean continentalCupRecordSaved;
    public static boolean nationalCupRecordSaved;
    public static boolean useCurrentGroup;
    public static String stageStoreName = "ca";
    public static byte stageRecords[] = new byte[1014];
    protected static int cheatProgress;
    public static boolean cheatActive;
    protected static int cheatKeys[] = {
        1, 64, 64, 4, 1
    };
    /**
     * Set from hideNotify until showNotify; while it is set, run only yields.
     */
    private static boolean hidden;
    /**
     * Squad index for each lineup slot of each side; a goal's lineup slot maps to its scorer
     * through it.
     */
    public static byte lineups[][] = new byte[2][18];
    /**
     * Maps squad index to roster slot; loading step 29 resets it to the identity.
     */
    public static byte squadOrder[][] = new byte[2][18];
    /**
     * With 0, '$' draws the glyph two places earlier in FONT_CHARS; with 1, the glyph one place
     * earlier; with 2, its own glyph.
     */
    public static int currencyIndex = 0;
    public static byte autosaveMode;
    public static int awardTexts[] = {
        329, 331, 330
    };
    public static int exchangeRates[] = {
        100, 68, 133
    };
    public static int targetCurrency = -1;
    public static int skillColumn;
    public static int calendarFirstRow = 0;
    private static boolean showPlayerInfo;
    public static byte ageSkillDeltas[][] = {
        {
            1, 0, 1, 1, 1, 1, 1, 0, 0
        }, {
            1, 1, 1, 1, 1, 1, 1, 0, 1
        }, {
            0, 1, -1, 1, -1, 0, -1, 1, 1
        }, {
            0, 0, -2, 1, -2, 0, -2, 1, 1
        }
    };
    public static byte teamPlan[] = new byte[511];
    /**
     * Three values per squad player, drawn as icons by drawSquadScreen.
     */
    public static byte playerSkills[][];
    public static Image trainingIconImage;
    static final int trainingTexts[] = {
        313, 195, 196, 228, 229
    };
    public static final byte trainingPlans[][] = {
        {
            1, 10, 2, 10, 2, 1, 8, 10, 16
        }, {
            2, 10, 6, 10, 6, 6, 8, 6, 0
        }, {
            5, 5, 8, 8, 6, 8, 8, 6, 0
        }, {
            10, 1, 5, 8, 6, 10, 8, 6, 0
        }
    };
    /**
     * Entry i lists the numbers of the bits set in i, counting from 1, or 0 when none is set:
     * entry 5 (binary 101) is {1, 3}.
     */
    public static final byte skillCombos[][] = {
        {
            0
        }, {
            1
        }, {
            2
        }, {
            1, 2
        }, {
            3
        }, {
            1, 3
        }, {
            2, 3
        }, {
            1, 2, 3
        }
    };
    public static int trainingIndex;
    public static boolean editingSkills;

    public GameState()
    {
        setFullScreenMode(true);
        TeamMenu.prevScreenMode = -1;
    }

    /**
     * Thread body: at most one paint per pass, with frame starts spaced at least 100 ms apart by
     * spinning on yield.
     */
    public void run()
    {
        long frameTime = System.currentTimeMillis();
        while(running)
        {
            // While hidden, nothing is painted and frameCount stands still, but the thread keeps
            // spinning on yield.
            if(hidden)
            {
                Thread.yield();
                continue;
            }
            // Yield until 100 ms have passed since the last frame. If the clock reads earlier than
            // frameTime, the wait ends at once instead of stalling until the clock catches up.
            do
                Thread.yield();
            while(System.currentTimeMillis() >= frameTime && System.currentTimeMillis() < frameTime + 100L);
            // Taken before painting, so paint time counts toward the next 100 ms wait; a paint
            // longer than that lets the next frame start at once.
            frameTime = System.currentTimeMillis();
            repaint();
            // serviceRepaints blocks until the requested paint has run, so paints cannot pile up
            // behind the loop.
            serviceRepaints();
            frameCount++;
        }
        // Reached only after shutdown has cleared running.
        GloftRM10.instance.destroyApp(true);
        GloftRM10.instance = null;
    }

    /**
     * Stops playback first, ignoring any failure, so that the settings record is still written.
     * The loop in run exits on its next pass.
     */
    protected static void shutdown()
    {
        try
        {
            stopMusic();
        }
        catch(Exception ignored) { }
        running = false;
        // true means write: setRecord replaces record 1 with the current 8 bytes of savedSettings.
        syncSettings(true);
    }

    /**
     * Every state change restarts stateTimer, so states keyed on stateTimer 0 or on loading steps
     * begin at their first step.
     */
    public static void setScreenState(int state)
    {
        screenState = state;
        stateTimer = 0;
    }

    /**
     * Fills the whole 176x206 area and leaves 0xff0000 as the current colour for whatever is drawn
     * next.
     */
    protected static final void clearScreen(int color)
    {
        graphics.setClip(0, 0, 176, 206);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 206);
        graphics.setColor(0xff0000);
    }

    /**
     * Per-frame driver, called through repaint from run. It updates the key masks, draws the
     * current state, advances stateTimer and then starts at most one requested sound.
     */
    protected void paint(Graphics g)
    {
        long now = System.currentTimeMillis();
        // A gap of more than 1.5 s is treated as though the canvas had been hidden and shown
        // again: music stops, a running match may move to its pause screen, and input and cursor
        // state reset. This runs even when the reentry test below then returns.
        if(now - lastPaintTime > 1500L)
        {
            hideNotify();
            showNotify();
        }
        try
        {
            if(inPaint)
                return;
            lastPaintTime = now;
            inPaint = true;
            graphics = g;
            // Applies the release bits queued one paint ago, then queues this paint's pending
            // releases. A quick tap between two paints therefore stays held for one paint:
            // keyPressed sets bit 16, keyReleased finds 16 missing from keysPrevious and queues
            // it, this paint reports 16 in keysPressed, and the next paint clears it.
            keysHeld &= ~keysToClear;
            keysToClear = keysReleasedPending;
            keysReleasedPending = 0;
            // New presses are the bits held now that were not held at the previous paint.
            keysPressed = ~keysPrevious & keysHeld;
            keysPrevious = keysHeld;
            heldFrames++;
            // heldFrames restarts whenever no key of this mask is held. At 100 ms frames, level 1
            // starts after about 1.5 s and level 2 after about 3 s.
            if(isKeyHeld(10649668))
            {
                if(heldFrames > 30)
                    keyRepeatLevel = 2;
                else
                if(heldFrames > 15)
                    keyRepeatLevel = 1;
                else
                    keyRepeatLevel = 0;
            } else
            {
                heldFrames = 0;
                keyRepeatLevel = 0;
            }
            fireHeldFrames++;
            // On screen modes 513 and 257, holding fire for more than 5 frames sets
            // TeamMenu.selectedIndex to 0 and sets isFirstLaunch; that happens once, until
            // something clears isFirstLaunch again. Other screens keep the counter at 0.
            if(TeamMenu.screenMode != 513 && TeamMenu.screenMode != 257)
            {
                fireHeldFrames = 0;
            } else
            if(isKeyHeld(256))
            {
                if(fireHeldFrames > 5 && !TeamMenu.isFirstLaunch)
                {
                    TeamMenu.selectedIndex = 0;
                    TeamMenu.isFirstLaunch = true;
                }
            } else
            {
                fireHeldFrames = 0;
            }
            switch(screenState)
            {
            // State 1 is the logo and loading screen. stateTimer 0 only draws the logo. stateTimer
            // 1 runs the early loading steps inside a single frame, then asks about sound in state
            // 9. Later frames show a progress bar while Match.runStartupStep does the remaining
            // steps.
            case 1: // '\001'
                if(stateTimer == 0)
                {
                    needRedraw = false;
                    clearScreen(0xffffff);
                    try
                    {
                        if(logoImage == null)
                            logoImage = Image.createImage("/l1");
                        // Anchor 17 is Graphics.HCENTER | TOP, and the y term centres the logo in
                        // the 206 px height.
                        graphics.drawImage(logoImage, 88, (206 - logoImage.getHeight()) / 2, 17);
                        graphics.setColor(0xffffff);
                        // Anchor 33 is Graphics.HCENTER | BOTTOM.
                        if(resourceString(6) != null)
                            graphics.drawString(resourceString(6), 88, 152, 33);
                    }
                    catch(Exception ignored) { }
                    break;
                }
                if(stateTimer == 1)
                {
                    // stateTimer changes between the calls, so the two startup calls and
                    // runLoadingStep see steps 1, 7 and 9; step 9 loads iconSprite.
                    long stepStart = System.currentTimeMillis();
                    Match.runStartupStep();
                    stateTimer = 7;
                    Match.runStartupStep();
                    stateTimer = 9;
                    runLoadingStep();
                    clearScreen(0xffffff);
                    graphics.drawImage(logoImage, 88, (206 - logoImage.getHeight()) / 2, 17);
                    // Keeps the logo up for at least 2.5 s: if the steps took 700 ms, the thread
                    // sleeps another 1800 ms.
                    long remaining;
                    if((remaining = 2500L - (System.currentTimeMillis() - stepStart)) > 0L)
                        Thread.sleep(remaining);
                    // setScreenState zeroes stateTimer, and the increment at the end of paint
                    // makes it 1 for the first frame of state 9.
                    setScreenState(9);
                    break;
                }
                clearScreen(0);
                drawTitledText(graphics, resourceString(6), 88, 154, 0, 10, 0);
                // The bar shows stateTimer + progressOffset out of 48.
                drawProgress(58, 154, 60, stateTimer + progressOffset, 48);
                // Each later frame runs the startup step for its own stateTimer value.
                Match.runStartupStep();
                break;

            case 2: // '\002'
                GameScreen.renderFrame();
                pauseCounter++;
                break;

            case 5: // '\005'
                // Reload path: the step equal to stateTimer runs each frame, and step 31 leaves
                // this state for state 8 or 2.
                runLoadingStep();
                if(stateTimer != 0)
                {
                    graphics.setClip(0, 0, 176, 206);
                    if(titleShown)
                    {
                        clearScreen(0);
                        drawTitledText(graphics, resourceString(6), 88, 154, 0, 10, 0);
                        // Title-style bar: stateTimer + 18 out of 48, so step 6 already shows
                        // half.
                        drawProgress(58, 154, 60, stateTimer + 18, 48);
                        break;
                    }
                    clearScreen(0);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(30, 103, 116, 32);
                    drawFrame(29, 102, 118, 34);
                    drawFrame(28, 101, 120, 36);
                    graphics.setColor(0xffffff);
                    drawTitledText(graphics, resourceString(6), 88, 111, 0, 18, 0);
                    // Boxed bar: stateTimer out of 30.
                    if(stateTimer != 0)
                        drawProgress(48, 125, 80, stateTimer, 30);
                }
                break;

            case 8: // '\b'
                menuSprite.draw(graphics, 0, 0, 0, 0);
                // Anchor 10 centres the line and raises it by the full line height, so y becomes
                // 206 minus the cap height.
                drawTitledText(graphics, "\u00a9 2009 ACME GAMES", 88, 206 + fontDescents[0], 0, 10, 0);
                graphics.setClip(0, 0, 176, 206);
                // The prompt shows on five frames out of every ten.
                if(stateTimer % 10 < 5)
                    drawTitledText(graphics, resourceString(7), 88, 189, 0, 2, 0);
                // Any newly pressed key leaves the title for game screen 32. Key state is cleared
                // so that the same press does not also act on the new screen.
                if(hasPendingKey())
                {
                    setScreenState(2);
                    TeamMenu.setScreen(32);
                    menuSprite.menuText[0] = null;
                    System.gc();
                    resetInput();
                }
                break;

            case 9: // '\t'
                // Fire confirms the question, and choice 0 turns sound on. stateTimer is set to 1
                // and becomes 2 at the end of this paint, so state 1 resumes at its progress-bar
                // branch and skips the logo and the early steps.
                if(needRedraw)
                    clearScreen(0);
                TeamMenu.showMessage(resourceString(8), 1, 2);
                if(isKeyPressedMask(256))
                {
                    soundOn = TeamMenu.dialogChoice == 0;
                    setScreenState(1);
                    stateTimer = 1;
                    logoImage = null;
                    clearScreen(0);
                }
                TeamMenu.updateScreenFlags();
                break;

            default:
                break;
            }
            if(screenState == 3)
                clearScreen(0);
            stateTimer++;
            // Each request is taken once per paint and dropped if it cannot play now, so a caller
            // must request it again.
            int sound = requestedSound;
            requestedSound = -1;
            // While sound 2 is current, requests are ignored until it has played for 30 s.
            if(soundOn && sound >= 0 && (currentSound != 2 || System.currentTimeMillis() - soundStartTime >= soundMinDurations[0]))
                try
                {
                    // While a sound is still playing, request 4 only restarts sound 4, and
                    // requests 3 and 5 do not cut into sound 2; any other valid request replaces
                    // the current sound. Once the player has left the started state, any index
                    // below soundCount plays. A click requesting 5 during sound 2 is therefore
                    // skipped.
                    if(sound >= 0 && sound < soundCount && (currentSound < 0 || (sound != 4 || currentSound == sound) && (currentSound != 2 || sound != 3 && sound != 5) || !isMusicPlaying()))
                    {
                        stopMusic();
                        (player = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), "audio/midi")).start();
                        soundStartTime = System.currentTimeMillis();
                        currentSound = sound;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            inPaint = false;
            return;
        }
        catch(Exception e)
        {
            // Clearing inPaint here keeps one failed frame from blocking every later paint.
            e.printStackTrace();
            inPaint = false;
        }
    }

    /**
     * Starts sequential writes at index 0 of buffer; callers end with endWrite.
     */
    static void beginWrite(byte buffer[])
    {
        writeBuffer = buffer;
        writePos = 0;
    }

    static void endWrite()
    {
        writeBuffer = null;
        writePos = 0;
    }

    static void writeByte(byte value)
    {
        writeBuffer[writePos++] = value;
    }

    /**
     * Big-endian: 0x1234 is written as 0x12, then 0x34.
     */
    static void writeShort(short value)
    {
        writeBuffer[writePos++] = (byte)(value >> 8);
        writeBuffer[writePos++] = (byte)value;
    }

    /**
     * Player record store. true writes the whole table; false loads the stored table, or builds
     * one from playerFileRecords on first run and stores it. Each player takes 10 bytes and recordCount
     * players are written.
     */
    public static void syncPlayerRecords(boolean write)
    {
        try
        {
            RecordStore recordstore;
            if(write)
            {
                (recordstore = RecordStore.openRecordStore("rfm_db_player", true)).setRecord(1, playerRecord, 0, recordCount * 10);
            } else
            if((recordstore = RecordStore.openRecordStore("rfm_db_player", true)).getNumRecords() > 0)
            {
                // Copies record 1 into the existing playerRecord, which loading step 7 must
                // already have allocated at full size.
                recordstore.getRecord(1, playerRecord, 0);
            } else
            {
                // New 10-byte record per player: bytes 0-3 are bytes 6-9 of the player's playerFileRecords
                // entry, byte 4 holds a random 0..4 in its high nibble, byte 5 is -1, byte 6 is
                // the team index, bytes 7-9 are zero.
                int offset = 0;
                beginWrite(playerRecord);
                for(int playerId = 0; playerId < recordCount; playerId++)
                {
                    // Skips the first 6 bytes of this player's 10-byte playerFileRecords entry; the four
                    // reads below consume the rest.
                    offset += 6;
                    writeByte(playerFileRecords[offset++]);
                    writeByte(playerFileRecords[offset++]);
                    writeByte(playerFileRecords[offset++]);
                    writeByte(playerFileRecords[offset++]);
                    // randomRange(0, 4) << 4 gives 0, 16, 32, 48 or 64.
                    writeByte((byte)(randomRange(0, 4) << 4));
                    writeByte((byte)-1);
                    // Players are numbered team by team, 18 each, so player 37 gets team 2.
                    writeByte((byte)(playerId / 18));
                    for(int k = 0; k < 3; k++)
                        writeByte((byte)0);

                }

                endWrite();
                // The new table becomes record 1 of the empty store.
                recordstore.addRecord(playerRecord, 0, recordCount * 10);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            (new StringBuffer()).append(e.toString()).append("player").toString();
            e.printStackTrace();
        }
    }

    /**
     * Same open, load-or-create pattern as syncPlayerRecords, for the 8-byte savedSettings record.
     */
    public static void syncSettings(boolean write)
    {
        try
        {
            RecordStore recordstore;
            if(write)
            {
                (recordstore = RecordStore.openRecordStore("rfm_db_userteam", true)).setRecord(1, savedSettings, 0, 8);
            } else
            if((recordstore = RecordStore.openRecordStore("rfm_db_userteam", true)).getNumRecords() > 0)
                recordstore.getRecord(1, savedSettings, 0);
            else
                recordstore.addRecord(savedSettings, 0, 8);
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            (new StringBuffer()).append(e.toString()).append("userteam").toString();
            e.printStackTrace();
        }
    }

    /**
     * Big-endian short at byte 6 of team teamId's 10-byte teamRecords entry.
     */
    public static short getTeamBudget(int teamId)
    {
        return readShortBE(teamRecords, 0 + teamId * 10 + 6);
    }

    /**
     * formationId is a 67-byte entry in formationData. Bytes 1 and 2 are ASCII digits for defenders and
     * midfielders, and forwards make up the rest of 10 outfield slots: "4" and "4" give 4, 4, 2.
     */
    public static void loadFormation(int formationId)
    {
        currentFormation = formationId;
        int defenders;
        int defendersAndMidfielders = (defenders = formationData[formationId * 67 + 1] - 48) + formationData[formationId * 67 + 2] - 48;
        defenderCount = defenders;
        midfielderCount = defendersAndMidfielders - defenders;
        forwardCount = 10 - defendersAndMidfielders;
        int slotBase = formationId * 67 + 5;
        for(int slot = 1; slot < 11; slot++)
        {
            int slotOffset = (slot - 1) * 6;
            formationSlots[slot][0] = formationData[slotBase + slotOffset];
            formationSlots[slot][1] = formationData[slotBase + slotOffset + 1];
        }

        byte label[] = new byte[7];
        for(int i = 0; i < label.length; i++)
            if((i & 1) == 1)
                label[i] = 45;
            else
                label[i] = formationData[67 * currentFormation + 1 + i / 2];

        new String(label);
    }

    /**
     * Each team has a 38-byte block in rosterData: 18 big-endian player ids followed by one extra
     * short. The result holds the first 11 ids that are not -1, have no top bit set and are not in
     * excludedPlayers. Unused entries stay 0, as does everything after a caught exception.
     */
    public static short[] getFirstEleven(int teamId)
    {
        short ids[] = new short[11];
        try
        {
            int count = 0;
            for(int k = 0; k < 18; k++)
            {
                short playerId;
                // k << 1 steps over the 2-byte ids; team 3's ids start at byte 114.
                if((playerId = readShortBE(rosterData, teamId * 38 + (k << 1))) != -1 && (playerId & 0x8000) == 0)
                {
                    int excludedIndex;
                    // Linear search that stops at the first match, so excludedIndex <
                    // excludedCount means the player is excluded.
                    for(excludedIndex = 0; excludedIndex < excludedCount && playerId != excludedPlayers[excludedIndex]; excludedIndex++);
                    if(excludedIndex >= excludedCount)
                    {
                        ids[count] = playerId;
                        if(++count == 11)
                            return ids;
                    }
                }
            }

        }
        catch(Exception ignored) { }
        return ids;
    }

    /**
     * Reads bytes 36-37 of the team's block, the short after the 18 ids; team 2 reads offset 112.
     */
    public static short readLastShort(int teamId)
    {
        return readShortBE(rosterData, teamId * 38 + 38 - 2);
    }

    /**
     * Writes the same two bytes that readLastShort reads.
     */
    public static void writeLastShort(int teamId, short value)
    {
        writeShortBE(rosterData, teamId * 38 + 38 - 2, value);
    }

    /**
     * Exchanges playerB of teamB for playerA of teamA. In each list only the first matching id
     * is replaced, and both players get their new team index in byte 6 of their record. A negative
     * price adds its size to moneyEarned; otherwise it is added to moneySpent. Always returns true.
     */
    public static boolean swapPlayers(int teamA, int playerA, int teamB, int playerB, int price)
    {
        // Team B's list is changed first: its slot holding playerB now holds playerA.
        for(int slot = 0; slot < 18; slot++)
        {
            int offset = teamB * 38 + (slot << 1);
            if(readShortBE(rosterData, offset) == playerB)
            {
                writeShortBE(rosterData, offset, (short)playerA);
                break;
            }
        }

        for(int slot = 0; slot < 18; slot++)
        {
            int offset = teamA * 38 + (slot << 1);
            if(readShortBE(rosterData, offset) == playerA)
            {
                writeShortBE(rosterData, offset, (short)playerB);
                break;
            }
        }

        playerRecord[playerA * 10 + 6] = (byte)teamB;
        playerRecord[playerB * 10 + 6] = (byte)teamA;
        if(price < 0)
            moneyEarned -= price;
        else
            moneySpent += price;
        // A total that has wrapped below zero is clamped to Integer.MAX_VALUE.
        moneySpent = moneySpent < 0 ? Integer.MAX_VALUE : moneySpent;
        moneyEarned = moneyEarned < 0 ? Integer.MAX_VALUE : moneyEarned;
        // Refreshes GameMenu's name slot 0 for userTeamId after the rosters have changed.
        GameMenu.loadNameSlot(0, userTeamId);
        return true;
    }

    public static String playerName(int playerId)
    {
        return GameMenu.readString(playerId, 1);
    }

    /**
     * (2, 1) gives "2 : 1".
     */
    public static String pairText(int left, int right)
    {
        return (new StringBuffer()).append(left).append(" : ").append(right).toString();
    }

    /**
     * Runs the loading work for step stateTimer. paint calls it every frame in state 5 and once in
     * state 1 with step 9. Steps without a case only collect garbage and pause 10 ms.
     */
    private static void runLoadingStep()
    {
        try
        {
            switch(stateTimer)
            {
            case 1: // '\001'
                try
                {
                    // Releases images, bufferGraphics and the data tables before the later steps
                    // load them again.
                    trainingIconImage = null;
                    banner = null;
                    fieldImage = null;
                    fieldImage = null;
                    bufferGraphics = null;
                    teamRecords = null;
                    playerFileRecords = null;
                    nameData = null;
                    System.gc();
                    Thread.sleep(10L);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 3: // '\003'
            case 6: // '\006'
            case 15: // '\017'
            case 17: // '\021'
            case 21: // '\025'
            case 28: // '\034'
                break;

            case 5: // '\005'
                // The font sprite is loaded only once and kept across later passes.
                if(fontSprite == null)
                {
                    (fontSprite = new Sprite()).id = 52;
                    fontSprite.load("/fm");
                }
                break;

            // Builds the team and player tables. Must run before any step or screen that uses
            // rosterData, playerRecord, teamRecords, playerFileRecords or teamCodes.
            case 7: // '\007'
                // The settings record is loaded or created before the tables are built.
                syncSettings(false);
                int offset = 0;
                loadedTeams = 0;
                recordCount = 0;
                byte header[] = new byte[39];
                byte fileBytes[] = new byte[3000];
                // The first 3000 bytes of "/d" hold a 39-byte header at offset 24, followed by the
                // 720 team-record bytes at offset 63.
                readResource("/d", fileBytes, 0, 3000);
                System.arraycopy(fileBytes, 24, header, 0, 39);
                // Each group takes 5 header bytes, with its size in the fifth: the sizes are
                // header[4] and header[9], bytes 28 and 33 of "/d". The group names are texts 88
                // and 89.
                for(int k = 0; k < 2; k++)
                {
                    offset += 3;
                    offset++;
                    leagueSizes[k] = header[offset++];
                    loadedTeams += leagueSizes[k];
                    leagueNames[k] = resourceString(k + 88);
                }

                // 32 - SIZES_E[0] = 28 teams are added to the two group sizes; each team has 18
                // players. Groups of 20 and 18 give 66 teams, 1188 players, 2508 bytes of
                // rosterData and 11880 bytes of playerRecord.
                recordCount = (loadedTeams += 32 - SIZES_E[0]) * 18;
                rosterData = new byte[loadedTeams * 38];
                playerRecord = new byte[recordCount * 10];
                recordTotal = recordCount;
                // Three loads, each followed by a garbage collection and a 100 ms pause: team
                // records, then player records, then names.
                for(int k = 0; k <= 2; k++)
                {
                    if(k == 0)
                    {
                        teamRecords = new byte[TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1]];
                        byte tableBytes[] = new byte[3000];
                        readResource("/d", tableBytes, 0, 3000);
                        System.arraycopy(tableBytes, 63, teamRecords, 0, TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1]);
                    } else
                    if(k == 1)
                    {
                        // playerFileRecords holds 10 bytes per player. The first file covers 44 teams of
                        // 18, the second 28 more teams of 18, stored straight after them.
                        int playerCount = 18 * (DOMESTIC_TEAM_COUNTS[0] + 32 - SIZES_E[0]);
                        int firstFilePlayers = 18 * DOMESTIC_TEAM_COUNTS[0];
                        int secondFilePlayers = 18 * (32 - SIZES_E[0]);
                        playerFileRecords = new byte[playerCount * 10];
                        readResource(PLAYER_FILES[0], playerFileRecords, 0, firstFilePlayers * 10);
                        readResource(PLAYER_FILES[1], playerFileRecords, firstFilePlayers * 10, secondFilePlayers * 10);
                    } else
                    if(k == 2)
                    {
                        nameData = new byte[NAME_FILE_SIZES[0]];
                        readResource(NAME_FILES[0], nameData, 0, NAME_FILE_SIZES[0]);
                        extraNameData = new byte[NAME_FILE_SIZES[1]];
                        readResource(NAME_FILES[1], extraNameData, 0, NAME_FILE_SIZES[1]);
                    }
                    try
                    {
                        System.gc();
                        Thread.sleep(100L);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // One code per loaded team; with 66 teams, only the first 66 of the 72 records are
                // used.
                teamCodes = new String[loadedTeams];
                for(int k = 0; k < loadedTeams; k++)
                    teamCodes[k] = new String(teamRecords, 0 + k * 10 + 3, 3);

                break;

            case 9: // '\t'
                if(iconSprite == null)
                {
                    (iconSprite = new Sprite()).id = 58;
                    iconSprite.load("/fk");
                }
                break;

            case 11: // '\013'
                iconsImage = Image.createImage("/f8");
                break;

            case 13: // '\r'
                trainingIconImage = Image.createImage("/c7");
                break;

            case 23: // '\027'
                banner = Image.createImage("/mb");
                break;

            case 25: // '\031'
                carrierImage = Image.createImage("/c6");
                break;

            case 27: // '\033'
                // Only the first pass calls Match.syncSave(false).
                if(titleShown)
                    Match.syncSave(false);
                break;

            case 29: // '\035'
                // Resets both sides' squadOrder to the identity, so squad index k maps to roster
                // slot k.
                for(int k = 0; k < 2; k++)
                {
                    for(int l = 0; l < squadOrder[k].length; l++)
                        squadOrder[k][l] = (byte)l;

                }

                break;

            // Last step. The first pass goes to the title screen with sound 2 and clears
            // titleShown; later passes return to the game screens and replay sound 2 only on
            // screen 32.
            case 31: // '\037'
                ignoreHide = false;
                if(titleShown)
                {
                    setScreenState(8);
                    requestedSound = 2;
                    titleShown = false;
                    System.gc();
                } else
                {
                    setScreenState(2);
                    if(TeamMenu.screenMode == 32)
                        requestedSound = 2;
                }
                break;

            default:
                System.gc();
                Thread.sleep(10L);
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bar at (x, y), width pixels wide, showing value of max. value is capped at max and the fill
     * is value * width / max, so with width 60 and max 48, value 24 fills 30 px. The style depends
     * on whether the title has been shown yet.
     */
    protected static void drawProgress(int x, int y, int width, int value, int max)
    {
        graphics.setClip(0, 0, 176, 206);
        TeamMenu.painting = false;
        // Inside this branch the conditional sizes always take the thick values: a 2 px bar in a 5
        // px high frame.
        if(titleShown)
        {
            graphics.setColor(1515606);
            graphics.fillRect(x, y + 2, width, 1 + (titleShown ? 1 : 0));
            graphics.setColor(16742144);
            if(value > max)
                value = max;
            graphics.fillRect(x, y + 2, value * width / max, 1 + (titleShown ? 1 : 0));
            graphics.setColor(13421772);
            graphics.drawRect(x - 2, y, width + 3, 4 + (titleShown ? 1 : 0));
            return;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, width, 4);
        graphics.setColor(0);
        graphics.drawRect(x, y, width - 1, 3);
        graphics.setColor(16742144);
        if(value > max)
            value = max;
        // The fill starts 1 px inside the frame and is 2 px shorter: width 80, max 30 and value 15
        // give 38 px.
        graphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
    }

    /**
     * Text pack "/o": an unsigned count of 4-byte entries to skip, the block count blockCount,
     * (blockCount - 1) more 4-byte entries, then the total size totalSize. Each text block is
     * preceded by a 2-byte length that totalSize also counts. Blocks of 10, 20 and 30 bytes give
     * totalSize 66, 60 data bytes and offsets 0, 10, 30, 60.
     */
    protected static void loadResources()
    {
        try
        {
            DataInputStream input;
            // "/o".getClass() is String, so the absolute path is resolved from the resource root.
            // The first short counts 4-byte entries to skip.
            int skipLength = (input = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() << 2;
            input.skipBytes(skipLength);
            int blockCount = input.readUnsignedShort();
            // Shift binds looser than minus, so this skips (blockCount - 1) * 4 bytes.
            input.skipBytes(blockCount - 1 << 2);
            int totalSize;
            // The data size leaves out the 2-byte length before each block.
            resourceData = new byte[(totalSize = input.readInt()) - blockCount * 2];
            (blockOffsets = new int[blockCount + 1])[0] = 0;
            for(int block = 0; block < blockCount; block++)
            {
                short blockLength = input.readShort();
                if(block == blockCount - 1)
                    blockOffsets[block + 1] = totalSize - blockCount * 2;
                else
                    blockOffsets[block + 1] = blockOffsets[block] + blockLength;
                input.readFully(resourceData, blockOffsets[block], blockLength);
            }

            input.close();
            // Marks every cache slot empty, so no text cached from an earlier load is returned.
            fillShorts(resourceKeys, (short)-1);
        }
        catch(Throwable e)
        {
            // Passes on any failure unchanged, checked or not.
            throw rethrow(e);
        }
    }

    /**
     * Text textId is the UTF-8 bytes between blockOffsets[textId] and blockOffsets[textId + 1].
     * The last 12 lookups are cached and reused in round-robin order, so a returned string may be
     * handed out again to later callers.
     */
    public static String resourceString(int textId)
    {
        // A cache hit returns the same String object that the first lookup decoded.
        for(int slot = 0; slot < 12; slot++)
            if(resourceKeys[slot] == textId)
                return resourceCache[slot];

        // Advances before storing, so the first miss after loading fills slot 1 and the twelfth
        // miss fills slot 0.
        resourceNext = ++resourceNext % 12;
        resourceKeys[resourceNext] = (short)textId;
        try
        {
            resourceCache[resourceNext] = new String(resourceData, blockOffsets[textId], blockOffsets[textId + 1] - blockOffsets[textId], "UTF-8");
        }
        catch(Exception ignored) { }
        return resourceCache[resourceNext];
    }

    /**
     * Sprite.frames has room for one entry, so only spriteId == 0 works here.
     */
    protected static void loadSprite(int spriteId)
    {
        if(Sprite.frames == null)
            Sprite.frames = new Sprite[1];
        Sprite.frames[spriteId] = new Sprite();
        Sprite.frames[spriteId].id = spriteId;
        Sprite.frames[spriteId].load("/f6");
        if(spriteId >= 0)
        {
            // Line height is four thirds of data[0], and the descent is the difference: data[0] of
            // 9 gives height 12 and descent 3.
            fontHeights[spriteId - 1 + 1] = (byte)((Sprite.frames[spriteId].data[0] << 2) / 3);
            fontDescents[spriteId - 1 + 1] = (byte)(fontHeights[spriteId - 1 + 1] - Sprite.frames[spriteId].data[0]);
        }
    }

    public static void writeShortBE(byte buffer[], int offset, short value)
    {
        buffer[offset] = (byte)(value >> 8);
        buffer[offset + 1] = (byte)value;
    }

    /**
     * Big-endian: 0x01020304 becomes the bytes 1, 2, 3, 4, and readIntBE reverses it.
     */
    public static void writeIntBE(byte buffer[], int offset, int value)
    {
        buffer[offset] = (byte)(value >>> 24);
        buffer[offset + 1] = (byte)(value >> 16);
        buffer[offset + 2] = (byte)(value >> 8);
        buffer[offset + 3] = (byte)value;
    }

    /**
     * Each byte is masked to 0-255 before shifting, so a negative byte does not spread its sign
     * into the higher bits.
     */
    public static int readIntBE(byte buffer[], int offset)
    {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    /**
     * The result is sign-extended, so 0xFFFF reads as -1; that is the empty-slot value tested in
     * getFirstEleven.
     */
    public static short readShortBE(byte buffer[], int offset)
    {
        return (short)((buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff);
    }

    /**
     * Little-endian: bytes 4, 3, 2, 1 at offset read as 0x01020304. loadSounds uses it for the
     * "/s" header.
     */
    private static int readIntLE(byte buffer[], int offset)
    {
        return (buffer[offset + 3] & 0xff) << 24 | (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 1] & 0xff) << 8 | buffer[offset] & 0xff;
    }

    /**
     * Both ends are included: (0, 4) takes abs(nextInt()) % 5, giving 0 to 4. Reversed bounds are
     * swapped first.
     */
    public static int randomRange(int low, int high)
    {
        if(high == low)
            return low;
        if(high < low)
        {
            int temp = low;
            low = high;
            high = temp;
        }
        return Math.abs(rng.nextInt()) % (high - low + 1) + low;
    }

    public static void fillShorts(short array[], short value)
    {
        for(int i = 0; i < array.length; i++)
            array[i] = value;

    }

    /**
     * Reads up to length bytes, to the end of the resource, returning the byte count or -1. A
     * missing resource gives -1, because the null stream throws inside the try.
     */
    public static int readResource(String name, byte buffer[], int offset, int length)
    {
        try
        {
            InputStream input = name.getClass().getResourceAsStream(name);
            int total = 0;
            // Keeps reading until length bytes have arrived or read returns 0 or -1, since one
            // read may return fewer bytes than asked.
            for(int read; total < length && (read = input.read(buffer, offset + total, length - total)) > 0; total += read);
            input.close();
            return total;
        }
        catch(Exception ignored)
        {
            return -1;
        }
    }

    /**
     * Starts the next period at its own minute 0; updateTimer adds the 45- or 15-minute display
     * offset for periods 2 and 4.
     */
    protected static void startNextPeriod()
    {
        matchHalf++;
        tickStamp = 0L;
        elapsedMin = 0;
        elapsedSec = 0;
        timerDone = false;
        elapsedDiv = 0;
        elapsedRest = 0;
        // Periods 1 and 2 last 45 minutes, later periods 15.
        elapsedBase = matchHalf <= 2 ? 45 : 15;
    }

    /**
     * Called once per match frame. Each call adds 2700 << speedLevel ticks, which at 800 ticks a
     * second is 3.375 match seconds at speed 0. A 45-minute period therefore takes 800 calls,
     * about 80 s at 100 ms frames.
     */
    protected static void updateTimer()
    {
        if(!timerDone)
        {
            long now = System.currentTimeMillis();
            tickStamp += 90L * 30L * (long)(1 << speedLevel);
            lastTickTime = now;
            elapsedMin = (elapsedSec = (int)((5400L * tickStamp) / (long)matchDurationTicks)) / 60;
            elapsedSec %= 60;
        }
        // A period ends when its own minute count reaches base + 1, after which the clock is held
        // at base:00 before the display offset. For period 1 this happens once 46 minutes have
        // run.
        if(elapsedMin >= elapsedBase + 1)
        {
            timerDone = true;
            elapsedMin = elapsedBase;
            elapsedSec = 0;
            tickerOffset = 0;
            boolean matchEnds = false;
            // After period 2, play goes on only when roundActive is set and one of these holds:
            // the score is level in a kind-4 match; the score is level in round 12 of kind 3; or,
            // for kinds other than 1 and 5 (kind 3 only from round 5), score[1] equals
            // firstLegOpponentGoals and score[0] equals firstLegUserGoals. Periods 4, 5 and 6
            // always finish the match. Period 3 never does.
            if(matchHalf == 2)
                matchEnds = !(stageType != 1 && stageType != 5 && (stageType != 3 || stageRound >= 5) && (score[1] == score[0] || stageType != 4 && (stageType != 3 || 12 != stageRound)) && roundActive && (!roundActive || score[1] == firstLegOpponentGoals && score[0] == firstLegUserGoals || stageType == 4 || stageType == 3 && 12 == stageRound));
            else
            if(matchHalf == 4)
                matchEnds = true;
            else
            if(matchHalf == 5)
                matchEnds = true;
            else
            if(matchHalf == 6)
                matchEnds = true;
            // A user win requests sound 1; a draw or a loss requests sound 0.
            if(matchEnds)
            {
                matchFinished = true;
                goalTimer = 0;
                if(score[0] > score[1])
                    requestedSound = 1;
                else
                if(score[0] <= score[1])
                    requestedSound = 0;
                goalTimer = 0;
            } else
            {
                // Periods 1 and 3, and period 2 when play goes on, move to the next period through
                // TeamMenu screen 8388608.
                startNextPeriod();
                TeamMenu.setScreen(8388608);
            }
        }
        // Periods 2 and 4 count from 0 internally. The offset is added for display and goal
        // timing, so minute 10 of period 2 reads 55. Periods 3 and 4 also get 5400 s in
        // scoreDueGoals.
        if(matchHalf == 2)
        {
            elapsedMin += 45;
            return;
        }
        if(matchHalf == 4)
            elapsedMin += 15;
    }

    /**
     * Draws the clock into bufferGraphics: mm:ss in the top 29x12 box and, once the minute count
     * reaches 45 in period 1 or 90 later, a second box below it showing 00:00.
     */
    public static void drawTimer()
    {
        int half = matchHalf;
        int minutes = elapsedMin;
        int seconds = elapsedSec;
        bufferGraphics.setClip(0, 0, 29, 24);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 29, 12);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.drawRect(0, 0, 28, 11);
        // In extra time the minute is held at the period's end: 15 in period 3 and 30 from period
        // 4 on, because period 4 already carries its 15-minute offset.
        if(matchHalf > 2 && minutes >= elapsedBase + (matchHalf == 3 ? 0 : 15))
        {
            minutes = elapsedBase + (matchHalf == 3 ? 0 : 15);
            seconds = 0;
        }
        if(minutes >= (half == 1 ? 45 : 90))
        {
            bufferGraphics.setColor(291267);
            bufferGraphics.fillRect(0, 12, 29, 12);
            bufferGraphics.setColor(0);
            bufferGraphics.drawRect(0, 12, 28, 11);
            timerBuf.delete(0, timerBuf.length());
            timerBuf.append((new StringBuffer()).append('0').append(String.valueOf(0)).append(':').toString());
            timerBuf.append('0');
            timerBuf.append(0);
            drawTitledText(bufferGraphics, timerBuf.toString(), 14, 18, 0, 18, 0);
        }
        timerBuf.delete(0, timerBuf.length());
        // From 45 minutes in period 1, or 90 later, the top box reads 45:00 or 90:00.
        if(minutes >= (half == 1 ? 45 : 90))
        {
            timerBuf.append((new StringBuffer()).append(String.valueOf(half == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
        } else
        {
            // Otherwise the time is zero-padded: 7 minutes 5 seconds reads 07:05.
            if(minutes < 10)
                timerBuf.append('0');
            timerBuf.append(minutes);
            timerBuf.append(':');
            if(seconds < 10)
                timerBuf.append('0');
            timerBuf.append(seconds);
        }
        drawTitledText(bufferGraphics, timerBuf.toString(), 14, 6, 0, 18, 0);
    }

    /**
     * Clips to the 29x12 area at (145, 18) before drawing the whole fieldImage there, so only that
     * part appears.
     */
    public static void drawClock()
    {
        graphics.setClip(145, 18, 29, 12);
        graphics.drawImage(fieldImage, 145, 18, 0);
    }

    public static void scoreDueGoals()
    {
        // Converts the clock to seconds from kick-off so it matches the goalEvents times. Period 2
        // already carries its +45 minutes, periods 3 and 4 add 5400 s, and period 4 also carries
        // its +15 minutes, so extra time spans 5400 to 7200 s.
        int seconds = elapsedMin * 60 + elapsedSec;
        if(matchHalf == 3 || matchHalf == 4)
            seconds += 5400;
        // At most one goal per side per call: a goal at 1300 s scores on the first call whose
        // clock reads later than 21:40.
        for(int side = 0; side < 2; side++)
            if(goalEvents[side][nextGoal[side]][0] != -1 && goalEvents[side][nextGoal[side]][0] < seconds)
            {
                score[side]++;
                // Stores the side's lineup entry for the goal's slot as its scorer, which
                // recordScorerGoals later reads.
                goalEvents[side][nextGoal[side]][2] = lineups[side][goalEvents[side][nextGoal[side]][1]];
                goalScored = true;
                scoringSide = side;
                scorerIndex = goalEvents[side][nextGoal[side]][2];
                nextGoal[side]++;
            }

    }

    /**
     * Instant result: walks every second of 120 minutes and scores both sides' goals in time
     * order, filling goalLog. A goal at second 2765 is logged as 46'.
     */
    public static void scoreAllGoals()
    {
        int row = 0;
        for(int second = 0; second < 7200; second++)
        {
            for(int side = 0; side < 2; side++)
                if(goalEvents[side][nextGoal[side]][0] != -1 && goalEvents[side][nextGoal[side]][0] == second)
                {
                    score[side]++;
                    goalEvents[side][nextGoal[side]][2] = lineups[side][goalEvents[side][nextGoal[side]][1]];
                    scoringSide = side;
                    scorerIndex = goalEvents[side][nextGoal[side]][2];
                    if(scoringSide == 0)
                        goalLog[row][2] = "home";
                    else
                        goalLog[row][2] = "other";
                    // Names longer than 8 characters are cut to their first 8.
                    goalLog[row][0] = squadNames[scoringSide][scorerIndex].length() > 8 ? squadNames[scoringSide][scorerIndex].substring(0, 8) : squadNames[scoringSide][scorerIndex];
                    goalLog[row][1] = (new StringBuffer()).append(second / 60).append("'").toString();
                    row++;
                    nextGoal[side]++;
                }

        }

        goalCount = row;
    }

    /**
     * Credits each scored goal to its player. The goal's squad index goes through squadOrder to a
     * roster slot and then to a player id of the side's team. A side's list ends at the first goal
     * whose time or scorer is -1, so unscored goals are skipped.
     */
    public static void recordScorerGoals()
    {
        for(int side = 0; side < 2; side++)
        {
            for(int goal = 0; goal < goalEvents[side].length && goalEvents[side][goal][0] != -1 && goalEvents[side][goal][2] != -1; goal++)
            {
                byte slot = squadOrder[side][goalEvents[side][goal][2]];
                int playerId = GameMenu.getRosterPlayer(participantTeams[side == 0 ? userSlot : opponentSlot], slot);
                // Only stage types 1 to 3 are credited, and not rounds 0 to 2 of type 2. The
                // column is stageType + 6, so type 3 credits column 9.
                if(stageType < 4 && (stageType != 2 || stageRound > 2))
                    Match.addToCell(playerId, 1, stageType - 1 + 7, true);
            }

        }

    }

    /**
     * iconsImage is a grid of 13x8 icons, 15 per column. Ids are shifted by one so that 255,
     * treated as -1, uses icon 0. Team 20 is icon 21, in column 1 and row 6, so the image is drawn
     * 13 px left and 48 px up.
     */
    static void drawTeamIcon(Graphics g, int teamId, int x, int y)
    {
        g.setClip(x, y, 13, 8);
        if(teamId == 255)
            teamId = -1;
        teamId++;
        g.drawImage(iconsImage, x - teamId / 15 * 13, y - (teamId % 15 << 3), 0);
    }

    /**
     * Pair of arrows around (x, y), distance pixels from the centre. direction == 1 places them
     * left and right; otherwise above and below. Bit 2 of arrows draws the first arrow and bit 1
     * the second.
     */
    static void drawScrollArrows(int x, int y, int distance, int direction, int arrows)
    {
        if(direction == 1)
        {
            if((arrows & 2) != 0)
                fontSprite.draw(graphics, 1, x - distance, y, 0);
            if((arrows & 1) != 0)
            {
                // The right arrow moves one extra pixel out when the pair is centred at x 88.
                fontSprite.draw(graphics, 2, x + distance + (x == 88 ? 1 : 0), y, 0);
                return;
            }
        } else
        {
            if((arrows & 2) != 0)
                fontSprite.draw(graphics, 3, x, y - distance, 0);
            if((arrows & 1) != 0)
                fontSprite.draw(graphics, 4, x, y + distance, 0);
        }
    }

    static void drawSideArrows(int i, int j, int k, int l)
    {
        fontSprite.draw(graphics, 1, 4, 83, 0);
        fontSprite.draw(graphics, 2, 215, 83, 0);
    }

    /**
     * drawRect covers one pixel more than its size arguments, so the outline spans exactly width x
     * height.
     */
    protected static void drawFrame(int x, int y, int width, int height)
    {
        graphics.setClip(0, 0, 176, 206);
        graphics.setColor(11262043);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Draws text in the bitmap font and returns the width advanced. Anchor bits: 4 right-aligns, 2
     * centres horizontally, 8 moves the text up by the full line height, 16 centres it on the cap
     * height. The font argument is not used; font 0 is always drawn.
     */
    protected static int drawTitledText(Graphics g, String text, int x, int y, int font, int anchor, int color)
    {
        if(text == null)
            return 0;
        int len = text.length();
        int fontIdx = 0;
        // Upper-casing lets the width and glyph lookups use one set of glyphs for both cases.
        String upper = text.toUpperCase();
        Sprite sprite = Sprite.frames[0];
        g.setClip(0, 0, 176, 206);
        sprite.setFrame(color);
        byte lineHeight = fontHeights[fontIdx];
        int capHeight = fontHeights[fontIdx] - fontDescents[fontIdx];
        int startX = x;
        // Right or centred text is measured first: a width of 40 centred at 88 starts at 68.
        if((anchor & 6) != 0)
        {
            int w = textWidth(upper, fontIdx);
            if((anchor & 4) != 0)
                x -= w;
            else
            if((anchor & 2) != 0)
                x -= w >> 1;
        }
        // Bit 8 raises y by the full line height; bit 16 raises it by half the cap height.
        if((anchor & 8) != 0)
            y -= lineHeight;
        else
        if((anchor & 0x10) != 0)
            y -= capHeight >> 1;
        for(int j = 0; j < len; j++)
        {
            char c;
            if((c = upper.charAt(j)) == '`')
            {
                // Backquote toggles the highlight palette
                if(altColorActive == 0)
                {
                    sprite.setFrame(1);
                    altColorActive = 1;
                } else
                {
                    sprite.setFrame(color);
                    altColorActive = 0;
                }
            } else
            if(c != '~' && c != '|')
            {
                // '~' draws nothing and takes no space; '|' is drawn as a bullet in the branch
                // below.
                int idx = charIndex(c);
                // '$' takes the glyph two before its own position, moved on by currencyIndex.
                if(c == '$')
                    idx = idx - 2 + currencyIndex;
                // Spaces and characters without a glyph move x on by 4 plus the spacing, 3 px.
                if(idx == -1)
                    x += 4 + glyphSpacing[fontIdx];
                else
                if(idx >= 0)
                {
                    int w = glyphWidth(sprite, idx) + glyphSpacing[fontIdx];
                    // '=' takes 2 px more than its glyph width.
                    if(c == '=')
                        w += 2;
                    // Glyphs not strictly inside the clip range are skipped but still take up
                    // their width.
                    if(!clipText || x > clipLeft && x + w < clipRight)
                    {
                        // The last glyph of a cursor line is centred in a 6 px cell: width 4 moves
                        // it 1 px right, and width 10 moves it 1 px left.
                        if(TeamMenu.drawingCursor && j == len - 1)
                        {
                            if(w > 6)
                                glyphCenterOffset = -(w - 6 - 3) >> 1;
                            else
                                glyphCenterOffset = 6 - w >> 1;
                            x += glyphCenterOffset;
                        }
                        sprite.drawGlyph(g, idx, x, y, 0, 0, 0);
                    }
                    x += w;
                }
            } else
            {
                g.setClip(0, 0, 176, 206);
                if(c == '|')
                {
                    // Small bullet drawn in place of '|'
                    if(!clipText || x - 3 > clipLeft && x - 3 + 6 < clipRight)
                    {
                        int edgeColor = 16740608;
                        int fillColor = 16753664;
                        int bulletY = y + 2;
                        int bulletX = x;
                        graphics.setColor(fillColor);
                        graphics.fillRect(bulletX, bulletY, 3, 3);
                        graphics.setColor(edgeColor);
                        graphics.drawLine(bulletX - 1, bulletY, bulletX - 1, bulletY + 2);
                        graphics.drawLine(bulletX + 3, bulletY, bulletX + 3, bulletY + 2);
                        graphics.drawLine(bulletX, bulletY - 1, bulletX + 2, bulletY - 1);
                        graphics.drawLine(bulletX, bulletY + 3, bulletX + 2, bulletY + 3);
                    }
                    x += 6;
                }
            }
        }

        // The highlight never carries over into the next call.
        altColorActive = 0;
        g.setClip(0, 0, 176, 206);
        // The total advance is returned; drawMarquee uses it to tell when the text has left the
        // box.
        return x - startX;
    }

    /**
     * Lines are separated by '^', so "A^B^C" counts 3. The cache compares references, so an equal
     * String at another reference is counted again.
     */
    public static int textLines(String text)
    {
        if(lineCountSource == text && lineCountSource != null)
            return lineCountValue;
        int count = 1;
        int pos = -1;
        while((pos = text.indexOf(94, pos + 1)) >= 0) 
            count++;
        lineCountValue = count;
        lineCountSource = text;
        return count;
    }

    /**
     * Returns the glyph index for c, or -1 for spaces, control characters and characters not in
     * FONT_CHARS. Letters of either case share one glyph. Other characters are looked up as given,
     * then 32 code points lower, which maps Latin-1 lower-case accents onto capitals: 233 finds
     * 201.
     */
    private static int charIndex(char c)
    {
        int index = -1;
        if(c >= 'A' && c <= 'Z')
            index = c - 65 + letterGlyphBase;
        else
        if(c >= 'a' && c <= 'z')
            index = c - 97 + letterGlyphBase;
        else
        if(c >= '0' && c <= '9')
            index = c - 48 + digitGlyphBase;
        else
        if(c > ' ')
        {
            if((index = FONT_CHARS.indexOf(c)) == -1 && (index = FONT_CHARS.indexOf(c - 32)) == -1 && (c == '\u0451' || c == '\u0401'))
                index = FONT_CHARS.indexOf(203);
            if(index == -1 && c != '\u00fe')
                index = -1;
        }
        return index;
    }

    /**
     * Adds each glyph's width plus the spacing, then takes one spacing off at the end: glyphs 5
     * and 6 wide with spacing -1 give 4 + 5 + 1 = 10. Backquotes add nothing, and unknown
     * characters add 4 plus the spacing.
     */
    protected static int textWidth(String text, int font)
    {
        int width = 0;
        int len = text.length();
        Sprite sprite = Sprite.frames[0];
        for(int pos = 0; pos < len; pos++)
        {
            char c;
            if((c = text.charAt(pos)) != '`')
            {
                int glyph;
                if((glyph = charIndex(c)) == -1)
                    width += 4 + glyphSpacing[font];
                else
                    width += glyphWidth(sprite, glyph) + glyphSpacing[font];
            }
        }

        return width - glyphSpacing[font];
    }

    /**
     * The sprite table holds 4 entries per glyph, and the third is the glyph's width.
     */
    private static int glyphWidth(Sprite sprite, int glyph)
    {
        return sprite.table[(glyph << 2) + 2];
    }

    /**
     * Breaks text with '^' so that every line fits between left and right. The result is cached by
     * the reference of text alone, so the width arguments do not take part in a cache hit.
     */
    static String wrapText(String text, int left, int right, boolean joinBreaks)
    {
        if(wrapSource == text)
            return wrapResult;
        wrapSource = text;
        String measured = text;
        int pos = 0;
        int lineStart = 0;
        int widest = 0;
        int width;
        // width is the widest existing line, with each '^'-separated line measured on its own.
        if(measured.indexOf(94) == -1)
        {
            width = textWidth(measured, 0);
        } else
        {
            for(; pos < measured.length(); pos++)
            {
                if(measured.charAt(pos) == '^' || pos == measured.length() - 1)
                {
                    String line = "";
                    // The last line, with no '^' after it, ends after its last character.
                    int lineEnd = measured.charAt(pos) == '^' ? pos : pos + 1;
                    if(lineStart < lineEnd)
                        line = measured.substring(lineStart, lineEnd);
                    int lineWidth = textWidth(line, 0);
                    if(widest < lineWidth)
                        widest = lineWidth;
                    lineStart = pos + 1;
                }
            }

            width = widest;
        }
        // Text that already fits is cached and returned unchanged.
        if(left + width > right)
        {
            int maxWidth = right - left;
            String source = text;
            int start = 0;
            int end = 1;
            String result = "";
            int index = 0;
            // Join single line breaks when requested
            while(index < source.length() && joinBreaks)
            {
                // A lone '^' between two characters that are not '^' is removed, while '^^' stays
                // as a break. "AB^CD" becomes "AB CD", and "AB ^CD" becomes "AB CD" without a
                // second space.
                if(index != 0 && index != source.length() - 1 && source.charAt(index - 1) != '^' && source.charAt(index) == '^' && source.charAt(index + 1) != '^')
                {
                    String before = source.substring(0, index);
                    String after = source.substring(index + 1, source.length());
                    String separator = "";
                    if(source.charAt(index - 1) != ' ' && source.charAt(index + 1) != ' ')
                    {
                        separator = " ";
                        index++;
                    }
                    source = (new StringBuffer()).append(before).append(separator).append(after).toString();
                    continue;
                }
                index++;
            }
            // Greedy fill: end grows while the line is narrower than maxWidth and no '^' follows.
            do
            {
                if(textWidth(source.substring(start, end), 0) < maxWidth && source.charAt(end) != '^')
                {
                    end++;
                } else
                {
                    // On overflow, end steps back to the space before the word that did not fit,
                    // so words stay whole; a line with no space is cut where it overflowed.
                    if(source.charAt(end) != '^')
                    {
                        if(source.charAt(end) == ' ')
                            end--;
                        for(; end >= 0 && source.charAt(end) != ' ' && source.substring(start, end).indexOf(32) != -1; end--);
                    }
                    result = (new StringBuffer()).append(result).append(source.substring(start, end)).append("^").toString();
                    // The next line starts after the break character, which drops the space or
                    // '^'.
                    end = (start = end + 1) + 1;
                }
            } while(end < source.length());
            text = (new StringBuffer()).append(result).append(source.substring(start, source.length())).toString();
        }
        // Only the last result is kept, keyed by the text reference.
        wrapResult = text;
        lastPaintTime += 500L;
        return text;
    }

    /**
     * Text box from left to right with its top at y, showing rows lines of 12 px. Longer text is
     * paged: on screen mode 39 the keys 16 and 1 move one page down or up; elsewhere it turns by
     * itself. k is not used.
     */
    public static void drawScrollText(String text, int left, int right, int y, int k, int rows, int i1)
    {
        scrollTop = y;
        int lineCount;
        if((lineCount = textLines(TeamMenu.screenMode == 39 ? text : wrapText(text, left, right, false))) > rows)
        {
            if(text != scrollText && (scrollText == null || text.compareTo(scrollText) != 0))
            {
                scrollTime = System.currentTimeMillis();
                scrollLine = 0;
                scrollText = text;
            } else
            {
                if(TeamMenu.screenMode == 39)
                {
                    if(isKeyPressedMask(16))
                    {
                        scrollLine += rows;
                        needRedraw = true;
                    } else
                    if(isKeyPressedMask(1))
                    {
                        scrollLine -= rows;
                        needRedraw = true;
                    } else
                    if(!needRedraw && !forceRedraw)
                        return;
                } else
                {
                    long now;
                    if((now = System.currentTimeMillis()) >= scrollTime + (long)(1000 * (Math.min(rows, lineCount - scrollLine) + 1)))
                    {
                        scrollTime = now;
                        scrollLine += rows;
                        TeamMenu.screenChanged = true;
                    } else
                    if(!needRedraw && !forceRedraw)
                        return;
                }
                // Stepping past the last line, or above the first, returns to the first page.
                if(scrollLine >= lineCount || scrollLine < 0)
                    scrollLine = 0;
            }
            // The text moves up 12 px per scrolled line; drawWrapped then shows only the lines
            // inside the box.
            y -= scrollLine * 12;
        } else
        {
            scrollLine = 0;
        }
        // Clears the box in the current colour, except on screens 4194307 and 39.
        if(TeamMenu.screenMode != 4194307 && TeamMenu.screenMode != 39)
            graphics.fillRect(left - 1 + 4, y + scrollLine * 12 - 3, right - left + 2 - 4, rows * 12 + 1 - 2);
        if(needRedraw && TeamMenu.screenMode == 39)
            TeamMenu.drawScreenChrome(true, false, false);
        drawWrapped(text, TeamMenu.screenMode == 39 ? left + right >> 1 : left + 12, y, 12, TeamMenu.screenMode == 39 ? 2 : 1, 0, rows, false, right, false);
    }

    /**
     * Draws text clipped to the box from left to left + width and moves it 3 px left on each call.
     * Once it has passed fully out at the left it starts again 10 px inside the right edge.
     * slot == 1 uses one saved position; any other value uses the second, so two marquees can run
     * at once.
     */
    protected static void drawMarquee(String text, int left, int y, int width, int k, int color, boolean flag, 
            int slot)
    {
        int x = slot == 1 ? marqueeX1 : marqueeX2;
        clipLeft = left + 1;
        clipRight = left + width - 2;
        clipText = true;
        // Anchor 1 sets none of the bits drawTitledText tests, so x is the left edge. With left 6
        // and width 40 the clip runs from 7 to 44, and a 100 px text restarts at x 36 once x + 100
        // < 6.
        int drawnWidth = drawTitledText(graphics, text, x, y, 0, 1, color);
        clipText = false;
        x -= 3;
        if(x + drawnWidth < left)
            x = left + width - 10;
        if(slot == 1)
        {
            marqueeX1 = x;
            marqueeWidth1 = drawnWidth;
            return;
        }
        marqueeX2 = x;
        marqueeWidth2 = drawnWidth;
    }

    /**
     * Ignores every argument but the text: draws from x 5 and y 180 with 12 px lines, left
     * aligned, with no row limit, wrapping up to x 171 with single breaks joined.
     */
    protected static int drawWrappedDefault(String s, int j, int j1, int i, int k, int l, int i1, int j2)
    {
        return drawWrapped(s, 5, 180, 12, 1, 0, -1, false, 171, true);
    }

    /**
     * Draws the text line by line from y, lineHeight apart, and returns the number of lines,
     * counting those skipped because they fall off the screen or outside the scroll box.
     */
    protected static int drawWrapped(String text, int x, int y, int lineHeight, int anchor, int color, int rows, boolean bySpace, 
            int maxX, boolean wrap)
    {
        int startX = x;
        // Alignment moves only the start used for wrapping; each line is still drawn at x with the
        // anchor. Right alignment assumes a 166 px block, and centring uses twice the distance to
        // maxX, so x 88 with maxX 171 gives 166 px starting at 5.
        if((anchor & 6) != 0)
        {
            int blockWidth = 166;
            if((anchor & 2) != 0)
                blockWidth = maxX - x << 1;
            if((anchor & 4) != 0)
                startX -= blockWidth;
            else
            if((anchor & 2) != 0)
                startX -= blockWidth >> 1;
        }
        // With no right bound, the start is kept at 5 or more.
        if(startX < 5 && maxX == -1)
            startX = 5;
        String wrapped;
        // Screen 39 uses the text as given; other screens wrap it between startX and maxX, or 171
        // when maxX is -1.
        int length = (wrapped = TeamMenu.screenMode == 39 ? text : wrapText(text, startX, maxX == -1 ? 171 : maxX, wrap)).length();
        int start = 0;
        int count = 0;
        while(start < length)
        {
            int end;
            // With bySpace, each word becomes its own line.
            if((end = wrapped.indexOf(bySpace ? 32 : 94, start)) == -1)
                end = length;
            // Lines outside y 1 to 205 are not drawn.
            if(y > 0 && y < 206)
                if(rows == -1)
                {
                    String line = wrapped.substring(start, end);
                    drawTitledText(graphics, line, x, y, 0, anchor, color);
                } else
                if(y >= scrollTop && y <= scrollTop + lineHeight * (rows - 1))
                {
                    String line = wrapped.substring(start, end);
                    // Append the application version to the marked line of long texts
                    if(TeamMenu.screenMode == 39 && wrapped.length() > 200 && line != null && line.length() > 1 && line.charAt(1) == '-')
                    {
                        if(appVersion == null)
                            appVersion = GloftRM10.instance.getAppProperty("MIDlet-Version");
                        // The second character is dropped and the version appended: "1-ABC"
                        // becomes "1ABC " followed by the version.
                        line = (new StringBuffer()).append(line.substring(0, 1)).append(line.substring(2, line.length())).append(" ").append(appVersion).toString();
                    }
                    drawTitledText(graphics, line, x, y, 0, anchor, color);
                }
            y += lineHeight;
            start = end + 1;
            count++;
        }
        lastPaintTime += 500L;
        return count;
    }

    /**
     * Replaces every space in text with replacement; c1 is not used. The search is repeated over
     * the growing text, so replacement must not contain a space, or the loop does not end.
     */
    public static String replaceSpaces(String text, char c1, String replacement)
    {
        StringBuffer buffer = new StringBuffer(text);
        int index;
        for(; (index = text.indexOf(32)) != -1; text = buffer.insert(index, replacement).toString())
            buffer.deleteCharAt(index);

        return text;
    }

    /**
     * Replaces each target in text with replacement. Every match is deleted first and its position
     * recorded in the shortened text; replacement is then inserted at each recorded position, moved
     * on by the length already inserted. At most 14 matches fit in the array with its -1 end
     * marker, and target must not be empty. With no match the original text is returned.
     */
    public static String replaceAll(String text, String target, String replacement)
    {
        // With "a_b_c", "_" and "--", the deletions give "abc" and the positions 1 and 2.
        // Inserting at 1 gives "a--bc", position 2 moves to 4, and the result is "a--b--c".
        StringBuffer buffer = new StringBuffer(text);
        int targetLength = target.length();
        int positions[] = new int[15];
        for(int match = 0; (positions[match] = buffer.toString().indexOf(target)) != -1; match++)
        {
            for(int i = 0; i < targetLength; i++)
                buffer.deleteCharAt(positions[match]);

        }

        int match = 0;
        while(positions[match] != -1) 
        {
            buffer.insert(positions[match++], replacement).toString();
            if(positions[match] != -1)
                positions[match] += replacement.length() * match;
        }
        if(positions[0] != -1)
            return buffer.toString();
        else
            return text;
    }

    /**
     * Clears every key mask, so nothing counts as held or newly pressed until new events arrive.
     */
    private static void resetInput()
    {
        keysHeld = 0;
        keysPressed = 0;
        keysPrevious = 0;
        keysReleasedPending = 0;
        keysToClear = 0;
    }

    static boolean isKeyHeld(int mask)
    {
        if((keysHeld & mask) != 0)
            return true;
        else
            return false;
    }

    static boolean hasPendingKey()
    {
        if(keysPressed != 0)
            return true;
        else
            return false;
    }

    /**
     * Same test as isKeyDown, but on game screens a matching press also requests a click. Bits of
     * 0x2100 request sound 5 when a left label shows and no dialog or skill editor is open. The
     * direction bits 1, 4, 16 and 64 and the rest of 0x3c055 request 4. Bit 0x1000 requests 3 when
     * a right label shows.
     */
    static boolean isKeyPressedMask(int mask)
    {
        // Key click sounds while in game
        if(screenState == 2 && (keysPressed & mask) != 0)
            if((keysPressed & 0x2100) != 0 && !TeamMenu.noticeDialog && !TeamMenu.saveDialog && !TeamMenu.warningDialog && !TeamMenu.infoDialog && !editingSkills && TeamMenu.leftLabel != null)
                requestedSound = 5;
            else
            if((keysPressed & 0x3c055) != 0)
                requestedSound = 4;
            else
            if((keysPressed & 0x1000) != 0 && !TeamMenu.noticeDialog && !TeamMenu.saveDialog && !TeamMenu.warningDialog && !TeamMenu.infoDialog && !editingSkills && TeamMenu.rightLabel != null)
                requestedSound = 3;
        if((keysPressed & mask) != 0)
            return true;
        else
            return false;
    }

    static boolean isKeyDown(int mask)
    {
        if((keysPressed & mask) != 0)
            return true;
        else
            return false;
    }

    /**
     * Sets the key's bit and cancels a clear due at the next paint, so a quick re-press is not
     * lost. Codes -203 and -202 are released at once and act as taps.
     */
    protected void keyPressed(int keyCode)
    {
        int mask = keyMask(keyCode);
        keysHeld |= mask;
        keysToClear &= ~mask;
        if(keyCode == -203 || keyCode == -202)
            keyReleased(keyCode);
    }

    /**
     * A key that paint has not yet seen held is only queued for release, so its press still
     * reaches keysPressed; otherwise its bit is cleared now.
     */
    protected void keyReleased(int keyCode)
    {
        int mask;
        if(((mask = keyMask(keyCode)) & keysPrevious) == 0)
        {
            keysReleasedPending |= mask;
            return;
        } else
        {
            keysHeld &= ~mask;
            return;
        }
    }

    public static boolean anyKeyHeld()
    {
        if(keysHeld != 0)
            return true;
        else
            return false;
    }

    /**
     * Maps key codes to bits, 0 for unknown codes. Without numericKeypad, digits 2, 8, 4, 6 and 5
     * share the bits 1, 16, 64, 4 and 256 of codes -1 to -5, and digits 1, 3, 7 and 9 get 128, 2,
     * 32 and 8. With it, digits 1 to 9 get the bits 0x40000 to 0x4000000.
     */
    private static int keyMask(int keyCode)
    {
        switch(keyCode)
        {
        case -203:
            return 4096;

        case -202:
            return 8192;

        case -8: // '\370'
            return 0x8000000;

        case -5: // '\373'
            return 256;

        case -4: // '\374'
            return 4;

        case -3: // '\375'
            return 64;

        case -2: // '\376'
            return 16;

        case -1: // '\377'
            return 1;

        case 35: // '#'
            return 512;

        case 42: // '*'
            return 2048;

        case 48: // '0'
            return 1024;

        case 49: // '1'
            if(numericKeypad)
                return 0x40000;
            else
                return 128;

        case 50: // '2'
            if(numericKeypad)
                return 0x80000;
            else
                return 1;

        case 51: // '3'
            if(numericKeypad)
                return 0x100000;
            else
                return 2;

        case 52: // '4'
            if(numericKeypad)
                return 0x200000;
            else
                return 64;

        case 53: // '5'
            if(numericKeypad)
                return 0x400000;
            else
                return 256;

        case 54: // '6'
            if(numericKeypad)
                return 0x800000;
            else
                return 4;

        case 55: // '7'
            if(numericKeypad)
                return 0x1000000;
            else
                return 32;

        case 56: // '8'
            if(numericKeypad)
                return 0x2000000;
            else
                return 16;

        case 57: // '9'
            if(numericKeypad)
                return 0x4000000;
            else
                return 8;

        default:
            return 0;
        }
    }

    /**
     * Prepares a stage of the given type, with round as its round or group. Types: 1 loads a group;
     * 2 and 3 load knockout lists of 16 and 32; 4 loads the final pairing. Team ratings are
     * refreshed at the end, except for type 2, which does it inside.
     */
    private static void prepareStage(int type, int round)
    {
        switch(type)
        {
        case 1: // '\001'
            roundActive = false;
            // restoreLeagueTable 0 copies the group's team ids from groupTeams; 1 restores the
            // stage through Menu.syncStageSlot.
            if(restoreLeagueTable == 0)
                copyGroupTeams(participantTeams, round, false);
            else
                Menu.syncStageSlot(false, 1);
            findUserSlot(participantCount, participantTeams);
            break;

        case 2: // '\002'
            if(round == 3)
            {
                // Round 3 starts the 16-team stage: the list for the user's group pair is loaded
                // and seeded, stats are cleared and the slot is saved.
                loadKnockoutTeams(participantTeams, currentGroup >> 1, false);
                participantCount = 16;
                findUserSlot(16, participantTeams);
                buildBracket(16);
                roundActive = false;
                clearStats();
                activeRound = 3;
                Match.prepareSchedule();
                Menu.syncStageSlot(true, 2);
                updateRatings();
            } else
            {
                updateRatings();
                Menu.syncStageSlot(false, 2);
            }
            // After round 3, even rounds set roundActive, and activeRound is (round + 1) / 2 + 1:
            // round 7 gives 5.
            if(round > 3)
            {
                roundActive = round % 2 == 0;
                findUserSlot(participantCount, participantTeams);
                activeRound = (round + 1 >> 1) + 1;
                Match.prepareSchedule();
            }
            break;

        case 3: // '\003'
            participantCount = 32;
            // Round 0 starts the 32-team stage from knockoutTeams 16-47.
            if(round == 0)
            {
                activeRound = 0;
                secondLeg = false;
                loadKnockoutTeams(participantTeams, 5, false);
                clearStats();
                roundActive = false;
            } else
            {
                Menu.syncStageSlot(false, 3);
                // Type 3 rounds come in pairs, so activeRound is round / 2. Up to round 5 odd
                // rounds are second legs; after that odd rounds set roundActive.
                activeRound = round >> 1;
                if(round > 5)
                {
                    roundActive = round % 2 == 1;
                } else
                {
                    roundActive = false;
                    secondLeg = round % 2 == 1;
                }
                // On even rounds after 5, bytes 5-7 of all 16 slot pairs are cleared.
                if(round > 5 && !roundActive)
                {
                    for(int pair = 0; pair < 16; pair++)
                        resetPairStats(pair << 1, (pair << 1) + 1);

                }
                // Round 12 always sets roundActive.
                if(round == 12)
                    roundActive = true;
            }
            findUserSlot(participantCount, participantTeams);
            Match.prepareSchedule();
            break;

        case 4: // '\004'
            participantCount = 2;
            // Pairing round is two bytes of finalPair, read unsigned.
            participantTeams[0] = (short)(finalPair[round << 1] & 0xff);
            participantTeams[1] = (short)(finalPair[(round << 1) + 1] & 0xff);
            // With inFinalPair the user is placed in slot 0 if they are the first team, and in slot
            // 1 otherwise.
            if(inFinalPair)
            {
                if(participantTeams[0] == userTeamId)
                {
                    userSlot = 0;
                    opponentSlot = 1;
                    userMatch = 0;
                } else
                {
                    userSlot = 1;
                    opponentSlot = 0;
                    userMatch = 0;
                }
                GameMenu.loadNameSlot(1, participantTeams[opponentSlot]);
            } else
            {
                // Without inFinalPair the user takes no slot.
                userSlot = -1;
            }
            roundActive = true;
            break;

        default:
            break;
        }
        if(type != 2)
            updateRatings();
    }

    /**
     * Seeds 16 teams into bracketSlots 0-15 and marks the later-round slots 16-31 with -1. j is not
     * used. The result pairs slots as 0-15, 7-8, 3-12, 4-11, 1-14, 6-9, 2-13, 5-10.
     */
    public static void buildBracket(int j)
    {
        // A fresh array on each call, so earlier results in slots 16-31 are discarded.
        bracketSlots = new byte[32];
        for(int k = 0; k < 32; k++)
            bracketSlots[k] = -1;

        // Pairs top seeds against bottom ones: (0,15), (2,13), (4,11), (6,9), (8,7), (10,5),
        // (12,3), (14,1).
        for(int pair = 0; pair < 8; pair++)
        {
            bracketSlots[pair << 1] = (byte)(pair << 1);
            bracketSlots[(pair << 1) + 1] = (byte)(16 - ((pair << 1) + 1));
        }

        // Flips the last four pairs so the lower number comes first: (7,8), (5,10), (3,12),
        // (1,14).
        for(int pair = 0; pair < 4; pair++)
        {
            byte first = bracketSlots[(pair << 1) + 8];
            bracketSlots[(pair << 1) + 8] = bracketSlots[(pair << 1) + 8 + 1];
            bracketSlots[(pair << 1) + 8 + 1] = first;
        }

        byte seeds[] = new byte[32];
        for(int slot = 0; slot < 16; slot++)
            seeds[slot] = bracketSlots[slot];

        // Reorders the pairs by bracketOrder: the pair starting at index 8 of the copy, (7,8),
        // becomes the second pair, and so on.
        for(int pair = 0; pair < 8; pair++)
        {
            bracketSlots[pair << 1] = seeds[bracketOrder[pair]];
            bracketSlots[(pair << 1) + 1] = seeds[bracketOrder[pair] + 1];
        }

    }

    /**
     * userSlot is -1 when the user's team is not among the first count entries.
     */
    public static void findUserSlot(int count, short teamIds[])
    {
        userSlot = -1;
        for(int k = 0; k < count; k++)
        {
            if(teamIds[k] == userTeamId)
            {
                userSlot = k;
                return;
            }
        }

    }

    /**
     * A single round-robin in a group of n teams has n - 1 rounds. With sizesOnly only the sizes are
     * set.
     */
    public static void initGroup(int group, boolean ignoreSaved, boolean sizesOnly)
    {
        // A group of 20 gives 19 rounds per leg.
        participantCount = groupSize = (byte)leagueSizes[group];
        roundsPerLeg = (byte)(groupSize - 1);
        if(sizesOnly)
            return;
        // restoreLeagueTable 1 is used only when the league table of stage slot 1 was saved and
        // ignoreSaved is false.
        if(leagueRecordSaved && !ignoreSaved)
            restoreLeagueTable = 1;
        else
            restoreLeagueTable = 0;
        prepareStage(1, group);
    }

    /**
     * Builds fixtureTable with one row per team and one column per round of a leg, then sets the
     * 0x40 venue flags.
     */
    public static void buildFixtures(int group, boolean ignoreSaved, boolean sizesOnly)
    {
        initGroup(group, ignoreSaved, sizesOnly);
        fixtureTable = new byte[roundsPerLeg * groupSize];
        roundPairing = new byte[groupSize];
        for(int k = 0; k < fixtureTable.length; k++)
        {
            byte round = (byte)(k % roundsPerLeg);
            // Row 0 meets team round + 1.
            if(k < roundsPerLeg)
                fixtureTable[k] = (byte)(round + 1);
            else
            if(k >= roundsPerLeg * roundsPerLeg)
            {
                // The last row uses its own formula, and the table's final entry is set to 0 after
                // the loop.
                fixtureTable[k] = (byte)((round >> 1) + 1 + ((round & 1) == 0 ? (roundsPerLeg >> 1) - 1 : 0));
            } else
            {
                // In the middle rows, team t meets round + roundsPerLeg - t + 1 for rounds before
                // t - 1, and round - t + 1 otherwise; a result equal to t becomes the last team.
                // With 19 rounds, team 2 meets 18 in round 0, and team 10's own index in round 0
                // becomes 19.
                int team = k / roundsPerLeg;
                if(round < team - 1)
                    fixtureTable[k] = (byte)(round + roundsPerLeg - team + 1);
                else
                    fixtureTable[k] = (byte)(round - team + 1);
                if(fixtureTable[k] == team)
                    fixtureTable[k] = roundsPerLeg;
            }
        }

        fixtureTable[fixtureTable.length - 1] = 0;
        // Bit 0x40 marks the home side of each fixture
        for(int team = 0; team < groupSize; team++)
        {
            // Rounds are scanned from the last, so lastTeamRound is the earliest round seen so far
            // in which this team meets the last team, or -1.
            int lastTeamRound = -1;
            for(int round = roundsPerLeg - 1; round >= 0; round--)
            {
                byte opponent;
                if((opponent = (byte)(fixtureTable[team * roundsPerLeg + round] & 0x3f)) == roundsPerLeg)
                    lastTeamRound = round;
                // Each pair is decided from its lower-numbered team. The home test gives even
                // teams the home side against the last team. Otherwise team 0, and any round after
                // lastTeamRound, is home in even rounds, and rounds before it are home when odd.
                if(opponent >= team)
                {
                    boolean home = opponent == roundsPerLeg && (team & 1) == 0 || (round > lastTeamRound || team == 0) && (round & 1) == 0 || round < lastTeamRound && team != 0 && (round & 1) != 0;
                    // When the test fails, the flag goes on the opponent's entry for this team
                    // instead.
                    if(!home)
                    {
                        for(int opponentRound = 0; opponentRound < roundsPerLeg; opponentRound++)
                        {
                            if(fixtureTable[opponent * roundsPerLeg + opponentRound] == team)
                            {
                                fixtureTable[opponent * roundsPerLeg + opponentRound] = (byte)(fixtureTable[opponent * roundsPerLeg + opponentRound] | 0x40);
                                break;
                            }
                        }

                    } else
                    {
                        fixtureTable[team * roundsPerLeg + round] = (byte)(opponent | 0x40);
                    }
                }
            }

        }

    }

    /**
     * Copies the round, moved on by roundShift, into roundPairing with one entry per team. An entry
     * whose opponent number is lower becomes -1, so each match appears once, on the lower-numbered
     * team's entry. secondHalf flips the 0x40 flag, which reverses venues in the second half.
     */
    public static void loadRoundPairing(int round, boolean secondHalf)
    {
        // With 19 rounds per leg, round 5 and roundShift 3 read column 8.
        int column = (round + roundShift) % roundsPerLeg;
        for(int team = 0; team < groupSize; team++)
        {
            roundPairing[team] = fixtureTable[column + team * roundsPerLeg];
            if((roundPairing[team] & 0x3f) < team)
                roundPairing[team] = -1;
            else
            if(secondHalf)
                if((roundPairing[team] & 0x40) == 0)
                    roundPairing[team] = (byte)(roundPairing[team] | 0x40);
                else
                    roundPairing[team] = (byte)(roundPairing[team] & 0x3f);
        }

    }

    /**
     * Groups come in pairs inside groupTeams: an odd group starts right after the even group
     * before it. write true writes teamIds into groupTeams; false reads ids back, unsigned, as 0 to
     * 255.
     */
    public static void copyGroupTeams(short teamIds[], int group, boolean write)
    {
        // With sizes 20 and 18, group 1 occupies groupTeams 20 to 37.
        short offset = 0;
        if((group & 1) != 0)
            offset = (short)(0 + leagueSizes[group - 1]);
        for(int k = 0; k < leagueSizes[group]; k++)
            if(write)
                groupTeams[k + offset] = (byte)teamIds[k];
            else
                teamIds[k] = (short)(groupTeams[k + offset] & 0xff);

    }

    /**
     * groupPair == 5 reads the 32 ids at positions 16 to 47; any other groupPair reads the 16 at 0 to 15.
     */
    public static void loadKnockoutTeams(short teamIds[], int groupPair, boolean flag)
    {
        for(int k = 0; k < (groupPair == 5 ? 32 : 16); k++)
            teamIds[k] = (short)(knockoutTeams[k + 16 * (groupPair == 5 ? 1 : 0)] & 0xff);

    }

    /**
     * 0 when team is below the size of the even group of the current pair: with sizes 20 and 18,
     * 19 gives 0 and 20 gives 1.
     */
    public static int groupHalfOf(int team)
    {
        if(team < leagueSizes[currentGroup & 0xfe])
            return 0;
        return 1;
    }

    /**
     * Teams in all group pairs before groupPair: with every group of 20, pair 1 starts at 40.
     */
    public static int groupOffset(int groupPair)
    {
        int groupCount = groupPair << 1;
        int offset = 0;
        for(int group = 0; group < groupCount; group++)
            offset += leagueSizes[group];

        return offset;
    }

    /**
     * Sizes 20 and 18 give 38.
     */
    public static int groupPairSize(int groupPair)
    {
        int size = 0 + leagueSizes[groupPair << 1];
        return size + leagueSizes[(groupPair << 1) + 1];
    }

    /**
     * The first 14 ids of the even group and the first 2 of the odd group fill knockoutTeams 0 to
     * 15. teamIds is overwritten twice along the way.
     */
    public static void storeQualifiers(short teamIds[], int group)
    {
        copyGroupTeams(teamIds, group >> 1 << 1, false);
        for(int k = 0; k < 14; k++)
            knockoutTeams[k] = (byte)teamIds[k];

        copyGroupTeams(teamIds, (group >> 1 << 1) + 1, false);
        knockoutTeams[14] = (byte)teamIds[0];
        knockoutTeams[15] = (byte)teamIds[1];
    }

    /**
     * Cup results are 4608 bytes, 72 blocks of 64, in record 1 of "ct". true writes; false reads.
     * When no record exists the current buffer is added whatever write says.
     */
    public static void syncFixtureArchive(boolean write)
    {
        // Allocated on first use as 4608 zero bytes.
        if(fixtureArchive == null)
            fixtureArchive = new byte[4608];
        try
        {
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("ct", true)).getNumRecords() > 0)
            {
                if(!write)
                    recordstore.getRecord(1, fixtureArchive, 0);
                else
                    recordstore.setRecord(1, fixtureArchive, 0, fixtureArchive.length);
            } else
            {
                recordstore.addRecord(fixtureArchive, 0, fixtureArchive.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception e)
        {
            (new StringBuffer()).append(e.toString()).append("CLResult").toString();
            e.printStackTrace();
        }
    }

    /**
     * Moves one 64-byte block between roundFixtures and fixtureArchive. The block index is round
     * moved on by kind: 13 for kind 1, 61 for kind 2, none for kind 3, 24 for kind 4. Kind 2 with
     * round 3 uses block 64, bytes 4096 to 4159. Any other kind uses block 0.
     */
    public static void copyRoundFixtures(int kind, boolean store, int round)
    {
        if(fixtureArchive == null)
            fixtureArchive = new byte[4608];
        // Kind 1 with round 5 uses block 18, bytes 1152 to 1215.
        int block = 0;
        switch(kind)
        {
        case 1: // '\001'
            block = round + 13;
            break;

        case 2: // '\002'
            block = round + 61;
            break;

        case 3: // '\003'
            block = round;
            break;

        case 4: // '\004'
            block = round + 24;
            break;

        default:
            break;
        }
        if(store)
        {
            for(int k = 0; k < 64; k++)
                fixtureArchive[(block << 6) + k] = roundFixtures[k];

        } else
        {
            for(int l = 0; l < 64; l++)
                roundFixtures[l] = fixtureArchive[(block << 6) + l];

        }
    }

    /**
     * The month's row of monthSchedules gives 8 schedule entries. In each byte the top two bits are
     * the stage type and the low six bits the round: 0x45 would mean type 1, round 5. Groups of
     * more than 20 teams get extra league rounds.
     */
    public static void buildStageSchedule(int month, int group)
    {
        stageOffset = monthLeagueShifts[month];
        byte entries[] = new byte[8];
        // Month 1 reads bytes 8-15, whose 64 (0x40) is type 1 round 0; the -64 (0xC0) in month 2
        // is type 3 round 0.
        System.arraycopy(monthSchedules, month << 3, entries, 0, 8);
        for(int k = 0; k < 8; k++)
        {
            byte type = (byte)(entries[k] >> 6 & 3);
            stageSchedule[k << 1] = type;
            byte round = (byte)(entries[k] & 0x3f);
            stageSchedule[(k << 1) + 1] = round;
            // For groups of more than 20, league rounds move on by stageOffset, capped at twice
            // the surplus: a group of 22 caps the shift at 4.
            if(leagueSizes[group] > 20 && type == 1)
                if(stageOffset <= leagueSizes[group] - 20 << 1)
                    stageSchedule[(k << 1) + 1] += stageOffset;
                else
                    stageSchedule[(k << 1) + 1] += leagueSizes[group] - 20 << 1;
            // While that cap is not yet reached, a type-0 entry from round 2 up becomes a league
            // round taken from extraLeagueRounds.
            if(leagueSizes[group] > 20 && type == 0 && round >= 2 && stageOffset <= leagueSizes[group] - 20 << 1)
            {
                stageOffset = (byte)(round - 1);
                stageSchedule[(k << 1) + 1] = extraLeagueRounds[stageOffset - 1];
                stageSchedule[k << 1] = 1;
            }
            // League entries whose unshifted round reaches 2 * (size - 1) become empty: with 18
            // teams, rounds 34 and up.
            if(type == 1 && round >= leagueSizes[group] - 1 << 1)
            {
                stageSchedule[k << 1] = 0;
                stageSchedule[(k << 1) + 1] = 0;
            }
        }

    }

    /**
     * Reads the schedule entry and sets up its stage. typeFilter == -2 only classifies, without side effects.
     * mode == 1 refreshes ratings only, and mode == 2 does nothing more. Any other typeFilter that is not -1
     * skips entries of a different type.
     */
    public static void enterStage(int entry, boolean keepState, int month, int mode, int typeFilter)
    {
        // Kept so that a change of stage type clears the table.
        previousStageType = stageType;
        stageType = stageSchedule[entry << 1];
        stageRound = stageSchedule[(entry << 1) + 1];
        // Preview: type 0 at round 1 reads as type 4, and type 0 with a stored team id for (month,
        // entry) reads as type 5.
        if(typeFilter == -2)
        {
            if(mode != 2 && stageType == 0)
            {
                if(stageRound == 1)
                {
                    stageType = 4;
                    return;
                }
                if(stageTeamIds[(month << 3) + entry] != -1)
                    stageType = 5;
            }
            return;
        }
        if(mode == 1)
        {
            updateRatings();
            return;
        }
        if(mode == 2)
            return;
        // Entries of a different type are left as they are.
        if(typeFilter != -1 && stageType != typeFilter)
            return;
        if(previousStageType != stageType)
            clearStats();
        userAtHome = true;
        if(stageType == 0)
        {
            // Round 1 of type 0 is the final and is prepared with the group pair as its round.
            if(stageRound == 1)
                stageType = 4;
            if(!keepState && stageType != 0)
                prepareStage(stageType, stageType == 4 ? currentGroup >> 1 : stageRound);
        } else
        if(stageType == 1)
        {
            // League round: roundFixtures is rebuilt with 4 bytes per match (team, fixture entry)
            // and filled with -1 beyond the last match. The user's opponent is tracked along the way.
            userAtHome = false;
            if(!keepState)
            {
                // Without keepState the group is rebuilt through initGroup; with it, the ids are
                // reloaded and the user's slot is found again.
                initGroup(currentGroup, false, false);
            } else
            {
                copyGroupTeams(currentGroupTeams, currentGroup, false);
                findUserSlot(32, currentGroupTeams);
            }
            int round;
            // Round 0 starts the league, so stats are cleared and ratings refreshed.
            if((round = stageRound) == 0)
            {
                clearStats();
                updateRatings();
            }
            activeRound = round;
            // The column spans both legs: with 19 rounds per leg, round 25 gives column 25, and %
            // roundsPerLeg then reads table column 6.
            int column = (round + roundShift) % (roundsPerLeg << 1);
            for(int i = 0; i < 64; i++)
                roundFixtures[i] = -1;

            int match = 0;
            int found = 0;
            int team = 0;
            // Scans team rows until groupSize / 2 matches are found, taking each match from the
            // row whose opponent number is higher than the team.
            while(found < groupSize >> 1) 
            {
                byte teamSlot = (byte)(team % groupSize);
                byte fixture;
                if(((fixture = fixtureTable[team * roundsPerLeg + column % roundsPerLeg]) & 0x3f) > team)
                {
                    roundFixtures[match * 4] = teamSlot;
                    roundFixtures[match * 4 + 1] = fixture;
                    found++;
                    // The user is at home as the first team when the entry lacks 0x40, or as the
                    // second team when it has it.
                    if((roundFixtures[match << 2] & 0x3f) == userSlot)
                    {
                        opponentSlot = roundFixtures[(match << 2) + 1] & 0x3f;
                        if((roundFixtures[(match << 2) + 1] & 0x40) == 0)
                            userAtHome = true;
                    } else
                    if(userSlot == (roundFixtures[(match << 2) + 1] & 0x3f))
                    {
                        opponentSlot = roundFixtures[match << 2];
                        if((roundFixtures[(match << 2) + 1] & 0x40) != 0)
                            userAtHome = true;
                    }
                    match++;
                }
                team++;
            }
            // Also clears inContinentalCup when the user has no match.
            findUserMatch();
        } else
        if((stageType == 2 || stageType == 3) && !keepState)
            prepareStage(stageType, stageRound);
        // Results show only for stages the user takes part in: every league round, the cups while
        // still in them, and the final when inFinalPair is set.
        if(stageType == 1 || stageType == 2 && inNationalCup || stageType == 3 && inContinentalCup || inFinalPair && stageType == 4)
        {
            showStageResult = true;
            return;
        }
        showStageResult = false;
    }

    /**
     * "/s" holds a little-endian count n, then n little-endian end offsets (the first is not
     * used), then n - 1 sounds stored back to back. End offsets 100 and 250 give sounds of 100 and
     * 150 bytes.
     */
    static void loadSounds()
    {
        try
        {
            DataInputStream inputstream = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            byte header[] = new byte[4];
            inputstream.readFully(header);
            soundData = new byte[soundCount = readIntLE(header, 0) - 1][];
            byte offsets[] = new byte[4 * soundCount + 4];
            inputstream.readFully(offsets, 0, 4 * soundCount + 4);
            int start = 0;
            for(int j = 0; j < soundCount; j++)
            {
                int end;
                int length;
                byte sound[] = new byte[length = (end = readIntLE(offsets, j * 4 + 4)) - start];
                inputstream.readFully(sound, 0, length);
                soundData[j] = sound;
                start = end;
            }

            System.gc();
            inputstream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no sound is current. Otherwise it releases the player and clears
     * currentSound, even if closing failed.
     */
    public static void stopMusic()
    {
        if(currentSound >= 0)
        {
            try
            {
                if(player != null)
                {
                    player.stop();
                    player.deallocate();
                    player.close();
                    System.gc();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            player = null;
            currentSound = -1;
        }
    }

    /**
     * paint plays at most one request per frame, and a later call before that paint replaces this
     * one.
     */
    public static void requestSound(int soundId)
    {
        requestedSound = soundId;
    }

    public static boolean isMusicPlaying()
    {
        try
        {
            // 400 is Player.STARTED, so a stopped or finished player counts as not playing.
            if(player == null || player.getState() != 400)
                return false;
            return true;
        }
        catch(Exception ignored)
        {
            return false;
        }
    }

    /**
     * Plans goal times for a match ending firstSideGoals to secondSideGoals. Side extraTimeSide, if
     * 0 or 1, scores its last goal in extra time. Times are seconds from kick-off, and -1 ends each
     * side's list.
     */
    public static void generateGoals(int firstSideGoals, int secondSideGoals, int extraTimeSide)
    {
        // Clears the time, lineup slot and scorer of all 12 slots on both sides; the local names
        // are aliases of the same rows.
        for(int slot = 0; slot < 12; slot++)
        {
            int firstTimeEntry[] = goalEvents[0][slot];
            int secondTimeEntry[] = goalEvents[1][slot];
            int firstSlotEntry[] = goalEvents[0][slot];
            int secondSlotEntry[] = goalEvents[1][slot];
            int firstScorerEntry[] = goalEvents[0][slot];
            goalEvents[1][slot][2] = -1;
            firstScorerEntry[2] = -1;
            secondSlotEntry[1] = -1;
            firstSlotEntry[1] = -1;
            secondTimeEntry[0] = -1;
            firstTimeEntry[0] = -1;
        }

        byte nextGoalIndex[] = nextGoal;
        nextGoal[1] = 0;
        nextGoalIndex[0] = 0;
        for(int side = 0; side < 2; side++)
        {
            for(int goal = 0; goal < (side == 0 ? firstSideGoals : secondSideGoals); goal++)
            {
                if(side == extraTimeSide && goal == (side == 0 ? firstSideGoals : secondSideGoals) - 1)
                {
                    // An extra-time goal falls at 5460-6240 or 6360-7140 s, that is 91:00-104:00
                    // or 106:00-119:00.
                    goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(5460, 6240) : randomRange(6360, 7140);
                } else
                {
                    // Other goals fall at 120-2640 or 2760-5340 s, that is 2:00-44:00 or
                    // 46:00-89:00.
                    goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                    // A goal of side 1 is re-rolled while it falls in the same minute as the
                    // side-0 goal it is being compared with.
                    if(side == 1)
                    {
                        for(int otherGoal = 0; otherGoal < firstSideGoals; otherGoal++)
                            while(goalEvents[1][goal][0] / 60 == goalEvents[0][otherGoal][0] / 60) 
                                goalEvents[1][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);

                    }
                    // Re-rolls a minute shared with an earlier goal of the same side, then swaps
                    // so this side's goals stay in ascending time, with the current slot holding
                    // the latest.
                    for(int earlier = 0; earlier < goal; earlier++)
                    {
                        while(goalEvents[side][earlier][0] / 60 == goalEvents[side][goal][0] / 60) 
                            goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
                        if(goalEvents[side][earlier][0] > goalEvents[side][goal][0])
                        {
                            int time = goalEvents[side][earlier][0];
                            goalEvents[side][earlier][0] = goalEvents[side][goal][0];
                            goalEvents[side][goal][0] = time;
                        }
                    }

                }
                int roll;
                // Picks the scorer's lineup slot from a roll of 0 to 100: 0-30 gives slot 10,
                // 31-50 slot 9, 51-85 slots 5-8, and 86-100 slots 1-4. A roll of 62 gives 62 % 4 +
                // 5 = 7.
                if((roll = randomRange(0, 100)) <= 30)
                    goalEvents[side][goal][1] = 10;
                else
                if(roll <= 50)
                    goalEvents[side][goal][1] = 9;
                else
                if(roll <= 85)
                    goalEvents[side][goal][1] = roll % 4 + 5;
                else
                    goalEvents[side][goal][1] = roll % 4 + 1;
            }

        }

    }

    /**
     * Index of the user's match among the 16 four-byte entries of roundFixtures, or -1.
     */
    public static void findUserMatch()
    {
        userMatch = -1;
        // Steps through the 16 four-byte matches and checks both team bytes.
        for(int i = 0; i < 64; i += 4)
        {
            if(userSlot != -1 && ((roundFixtures[i] & 0x3f) == userSlot || (roundFixtures[i + 1] & 0x3f) == userSlot))
            {
                userMatch = i >> 2;
                break;
            }
        }

        if(userMatch == -1)
            inContinentalCup = false;
    }

    /**
     * Clears bytes 5-7 of both slots, including the goal-difference short that drawTable reads.
     */
    public static void resetPairStats(int teamA, int teamB)
    {
        statTable[teamA][5] = 0;
        statTable[teamA][6] = 0;
        statTable[teamA][7] = 0;
        statTable[teamB][5] = 0;
        statTable[teamB][6] = 0;
        statTable[teamB][7] = 0;
    }

    /**
     * Zeroes all 32 rows, ratings included.
     */
    protected static void clearStats()
    {
        for(int i = 0; i < statTable.length; i++)
        {
            for(int j = 0; j < 8; j++)
                statTable[i][j] = 0;

        }

    }

    /**
     * Plays every pairing of the current round except the user's (userSlot against opponentSlot).
     * Results 3, 2 and 1 are a home win, a draw and an away win.
     */
    protected static void simulateLeagueRound(boolean flag, boolean flag1)
    {
        roundPos = 0;
        // Rounds from roundsPerLeg onward are the second leg, with the 0x40 flag flipped: with 19
        // rounds, activeRound 22 reads column 3 flipped.
        loadRoundPairing(activeRound % roundsPerLeg, activeRound >= roundsPerLeg);
        for(int slot = 0; slot < participantCount; slot++)
        {
            if(roundPairing[slot] != -1)
            {
                byte opponent = (byte)(roundPairing[slot] & 0x3f);
                boolean home = (roundPairing[slot] & 0x40) == 0;
                if(slot != userSlot && slot != opponentSlot)
                {
                    byte result = Match.resolveRound(home ? slot : opponent, home ? opponent : slot, false, true, true, true, 0, true);
                    // A home win (3) adds a win for home and a loss for away, a draw (2) a draw
                    // for each side, and an away win (1) a loss for home and a win for away. A win
                    // earns 3 points and a draw 1.
                    statTable[home ? slot : opponent][5 - result]++;
                    statTable[home ? opponent : slot][result + 1]++;
                    if(result == 3)
                    {
                        statTable[home ? slot : opponent][1] += 3;
                    } else
                    if(result == 2)
                    {
                        statTable[home ? slot : opponent][1]++;
                        statTable[home ? opponent : slot][1]++;
                    } else
                    {
                        statTable[home ? opponent : slot][1] += 3;
                    }
                }
            }
        }

    }

    /**
     * Writes byte 0 from GameMenu.computeRating for each slot up to participantCount, stopping at
     * the first -1 id.
     */
    public static void updateRatings()
    {
        for(int i = 0; i < participantCount && participantTeams[i] != -1; i++)
            statTable[i][0] = GameMenu.computeRating(participantTeams[i], true);

    }

    /**
     * Ranked list from topScorers, whose rows hold goals, player id and team slot, shown 5 rows from
     * scrollPos. With blinkUser the user's row icon blinks.
     */
    protected static void drawTopScorers(boolean showRows, boolean blinkUser)
    {
        needRedraw = true;
        TeamMenu.drawChromeIfNeeded();
        TeamMenu.drawFooterText(resourceString(160 + rankingTextOffset));
        try
        {
            // Up arrow once scrolled, down arrow while more than 5 rows lie below the first one
            // shown.
            drawScrollArrows(88, 87, 65, 0, 0 | (scrollPos > 0 ? 2 : 0) | (scrollPos < topScorerCount - 5 ? 1 : 0));
            String headers[] = {
                resourceString(1), resourceString(2), resourceString(332), resourceString(3)
            };
            for(int i = 0; i < 4; i++)
            {
                // Headers at x 27 and 67, then 113 and 153 with the 6 px shift.
                int x = 27 + i * 40;
                if(i == 3 || i == 2)
                    x += 6;
                drawTitledText(graphics, headers[i], x, 35, 0, 2, 1);
            }

            if(showRows)
            {
                // At most 5 rows, 10 px apart from y 65.
                for(int i = 0; i < (topScorerCount > 5 ? (short)5 : topScorerCount) && i + scrollPos < topScorers.length; i++)
                {
                    short slot;
                    if((slot = topScorers[i + scrollPos][2]) != userSlot || blinkUser && pauseCounter % 10 < 5)
                        drawTeamIcon(graphics, participantTeams[slot], 100, 65 + i * 10);
                    drawTitledText(graphics, (new StringBuffer()).append("").append(teamCodes[participantTeams[slot]]).toString(), 116, 65 + i * 10, 0, 1, 0);
                    drawTitledText(graphics, (new StringBuffer()).append("").append(i + 1 + scrollPos).toString(), 32, 65 + i * 10, 0, 2, 0);
                    short nameId = topScorers[i + scrollPos][1];
                    String name = GameMenu.readString(nameId, 1);
                    // Names are cut to 9 characters.
                    drawTitledText(graphics, name.length() > 9 ? name.substring(0, 9) : name, 72, 65 + i * 10, 0, 2, 0);
                    String value = String.valueOf(topScorers[i + scrollPos][0]);
                    drawTitledText(graphics, value, 148, 65 + i * 10, 0, 2, 0);
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Standings of the given kind. Rows per group are the group size for kind 1 and for kind 2 up
     * to round 2, else 4. Larger tables show 8 rows and scroll.
     */
    protected static void drawTable(int kind, boolean flag, boolean blinkUser)
    {
        try
        {
            int teamsPerGroup;
            if((teamsPerGroup = kind != 1 && (kind != 2 || stageRound > 2) ? 4 : leagueSizes[useCurrentGroup ? currentGroup : savedGroup]) > 4)
            {
                TeamMenu.drawScreenChrome(true, false, false);
            } else
            {
                needRedraw = true;
                TeamMenu.drawChromeIfNeeded();
            }
            if(TeamMenu.viewedCompetition == 3)
                TeamMenu.drawFooterText(resourceString(160));
            byte order[] = TeamMenu.computeSortedOrder(teamsPerGroup, tablePage);
            switch(kind)
            {
            case 1: // '\001'
                tableTitle = resourceString(307);
                break;

            case 2: // '\002'
                tableTitle = (new StringBuffer()).append(resourceString(309)).append(" ").append(stageRound).toString();
                break;

            case 3: // '\003'
                // Page 0 is titled ( A ), page 1 ( B ).
                tableTitle = (new StringBuffer()).append("( ").append(String.valueOf((char)(65 + tablePage))).append(" )").toString();
                drawTitledText(graphics, tableTitle, 32, 32, 0, 2, 2);
                break;

            default:
                break;
            }
            if(teamsPerGroup != 4)
            {
                // Long tables show the up arrow past row 7 and the down arrow while more than 8
                // rows remain from scrollPos.
                int arrows = 0;
                if(scrollPos > 7)
                    arrows = 2;
                if(scrollPos < teamsPerGroup - 8)
                    if(scrollPos > 7)
                        arrows = 3;
                    else
                        arrows = 1;
                drawScrollArrows(88, (teamsPerGroup > 4 ? 46 : 52) + 77 - 9, 72, 0, arrows);
            } else
            if(kind == 3)
            {
                drawScrollArrows(86, (teamsPerGroup > 4 ? 46 : 52) + ((teamsPerGroup > 4 ? 8 + scrollPos > teamsPerGroup ? teamsPerGroup - scrollPos : 8 : 4) * 20 >> 1), 83, 1, 3);
            }
            graphics.setColor(0);
            // Column headers sit at x 65, 82, 99, 116, 136 and 156. Row values use 82, 99 and 116,
            // goal difference 137 and points 156.
            for(int k = 0; k < 6; k++)
                drawTitledText(graphics, resourceString(columnTexts[k]), 65 + k * 17 + (k > 3 ? (k - 3) * 3 : 0), teamsPerGroup > 4 ? 26 : 32, 0, 2, 1);

            // On the first pause frame with blinking, the view is pulled back so that the last
            // four rows show.
            if(kind == 1 && blinkUser && pauseCounter == 1 && scrollPos > teamsPerGroup - 4)
                scrollPos = teamsPerGroup - 4;
            // Long tables show 8 rows, or fewer at the end: 20 teams scrolled to 16 show 4. Small
            // tables show 4.
            for(int k = 0; k < (teamsPerGroup > 4 ? 8 + scrollPos > teamsPerGroup ? teamsPerGroup - scrollPos : 8 : 4); k++)
            {
                int y = (teamsPerGroup > 4 ? 46 : 52) + k * (kind == 3 ? 12 : 10) + 2;
                // Rows are taken through the sorted order on page tablePage; the user's row blinks
                // when blinkUser is set.
                if(!blinkUser || tablePage * teamsPerGroup + order[k + scrollPos] != userSlot || blinkUser && pauseCounter % 10 < 5)
                    drawTeamIcon(graphics, participantTeams[tablePage * teamsPerGroup + order[k + scrollPos]], 16, y - 2);
                y--;
                drawTitledText(graphics, (new StringBuffer()).append("").append(k + 1 + scrollPos).toString(), 65, y, 0, 2, 0);
                drawTitledText(graphics, (new StringBuffer()).append("").append(teamCodes[participantTeams[tablePage * teamsPerGroup + order[k + scrollPos]]]).toString(), 36, y, 0, 1, 0);
                for(int column = 1; column < 4; column++)
                    drawTitledText(graphics, (new StringBuffer()).append("").append(statTable[tablePage * teamsPerGroup + order[k + scrollPos]][column + 1]).toString(), 65 + column * 17, y, 0, 2, 0);

                // Goal difference is the signed short at bytes 5-6; points (byte 1) print
                // unsigned.
                short goalDifference = readShortBE(statTable[tablePage * teamsPerGroup + order[k + scrollPos]], 5);
                drawTitledText(graphics, (new StringBuffer()).append("").append(goalDifference).toString(), 137, y, 0, 2, 0);
                drawTitledText(graphics, (new StringBuffer()).append("").append(statTable[tablePage * teamsPerGroup + order[k + scrollPos]][1] & 0xff).toString(), 156, y, 0, 2, 0);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the 16-team bracket from bracketSlots: 8 teams on each side, 20 px apart, with
     * connecting lines for 4 rounds. Lines on the user's path, on other decided ties and on
     * undecided ties get three colours.
     */
    protected static void drawBracket(boolean flag, short teams[], boolean flag1, int round)
    {
        // Returns unless needRedraw is set; each time it draws, it repaints the screen chrome
        // first.
        if(!needRedraw)
            return;
        TeamMenu.drawScreenChrome(true, false, false);
        for(int j = 0; j < 8; j++)
        {
            // Left teams come from bracketSlots 0-7, with codes right-aligned at x 24; right teams
            // come from 8-15, with codes starting at x 149.
            int y = 26 + j * 20;
            graphics.setClip(0, 0, 176, 206);
            short leftTeam = teams[bracketSlots[j]];
            String leftCode = teamCodes[leftTeam];
            drawTitledText(graphics, leftCode, 24, y - 1, 0, 4, 0);
            drawTeamIcon(graphics, leftTeam, 28, y - 2 + 1);
            graphics.setClip(0, 0, 176, 206);
            short rightTeam = teams[bracketSlots[j + 8]];
            String rightCode = teamCodes[rightTeam];
            drawTitledText(graphics, rightCode, 149, y - 1, 0, 1, 0);
            drawTeamIcon(graphics, rightTeam, 125, y - 2 + 1);
        }

        graphics.setClip(0, 0, 176, 206);
        for(int level = 4; level > 0; level--)
        {
            // Level 4 draws 16 line entries and level 1 two, halving at each level.
            for(int entry = 0; entry < 2 << level - 1; entry++)
            {
                int yStep = entry % 4 <= 1 ? 1 : -1;
                int side;
                int dir = ((side = entry % 2) << 1) - 1;
                // A round counts as decided once its pair in bracketRoundStarts holds two
                // different teams.
                if(bracketSlots[bracketRoundStarts[4 - level]] != bracketSlots[bracketRoundStarts[4 - level] + 1])
                {
                    if(level == 1)
                    {
                        if(bracketSlots[side + 28] == userSlot)
                            graphics.setColor(16723968);
                        else
                            graphics.setColor(16776960);
                        if(bracketSlots[side + 28] != bracketSlots[30] || round < 6)
                            graphics.setColor(3368550);
                    } else
                    if(bracketSlots[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketSteps[level - 1] + entry / 2] == userSlot)
                        graphics.setColor(16723968);
                    else
                        graphics.setColor(16776960);
                } else
                {
                    graphics.setColor(3368550);
                }
                int row = 10 * (bracketSteps[4 - level] - 1) + entry / 2 * bracketSteps[4 + (4 - level)];
                int nextRow = 10 * (bracketSteps[4 - (level - 1)] - 1) + entry / 2 / 2 * bracketSteps[4 + (4 - (level - 1))];
                // Rows map to pixels at 20/18 px each: row 9 gives y 10.
                int y = row * 20 * 10 / 18 / 10;
                int nextY = nextRow * 20 * 10 / 18 / 10;
                for(int offset = 0; offset < 2; offset++)
                    graphics.drawLine(25 + side * 122 - dir * 29 - 4 * (4 - level) * dir + dir * 1, y + 31 + offset * yStep, 25 + side * 122 - dir * 29 - 4 * (4 - level + 1) * dir, y + 31 + offset * yStep);

                if(level != 1)
                {
                    if(bracketSlots[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketSteps[level - 2] + entry / 2 / 2] == bracketSlots[((4 - level) * (10 - 2 * (4 - level)) << 1) + side * bracketSteps[level - 1] + entry / 2] && bracketSlots[bracketRoundStarts[5 - level]] != bracketSlots[bracketRoundStarts[5 - level] + 1])
                    {
                        if(bracketSlots[16 + (4 - level) * (10 - 2 * (4 - level)) + side * bracketSteps[level - 2] + entry / 2 / 2] == userSlot)
                            graphics.setColor(16723968);
                        else
                            graphics.setColor(16776960);
                    } else
                    {
                        graphics.setColor(3368550);
                    }
                    for(int offset = 0; offset < 2; offset++)
                        graphics.drawLine(25 + side * 122 - dir * 29 - 4 * (4 - level + 1) * dir + offset * dir, y + 31, 25 + side * 122 - dir * 29 - 4 * (4 - level + 1) * dir + offset * dir, nextY + 31);

                }
            }

        }

        int row;
        // Places carrierImage between the two halves, 20 px further left on screen 137 with stage
        // type 2 and on screen 4194304 viewing competition 2.
        int imageY = (row = 10 * (bracketSteps[3] - 1)) * 12 * 10 / 18 / 10 + 47 - 11;
        graphics.setClip(79, imageY - 3, 20, 40);
        graphics.drawImage(carrierImage, 77 - 20 * (TeamMenu.screenMode == 137 && stageType == 2 || TeamMenu.screenMode == 4194304 && TeamMenu.viewedCompetition == 2 ? 1 : 0), imageY + 15, 0);
    }

    protected void hideNotify()
    {
        // Sounds 0 and 1, which updateTimer requests at full time, keep playing; any other sound
        // stops.
        if(currentSound != 0 && currentSound != 1)
            stopMusic();
        hidden = true;
        keysHeld = 0;
        // A running match (state 4, or screen 8388619 before full time) moves to pause screen
        // 8388608 unless noAutoPause is set.
        if(!noAutoPause && (screenState == 4 || TeamMenu.screenMode == 8388619 && !matchFinished))
        {
            setScreenState(2);
            TeamMenu.setScreen(8388608);
            ignoreHide = true;
        }
    }

    protected void showNotify()
    {
        hidden = false;
        resetInput();
        TeamMenu.screenChanged = true;
        // Outside the save and notice dialogs the saved choice is forgotten; inside them it is
        // restored.
        if(running)
            if(!TeamMenu.saveDialog && !TeamMenu.noticeDialog)
                TeamMenu.savedDialogChoice = -1;
            else
                TeamMenu.dialogChoice = TeamMenu.savedDialogChoice;
        needRedraw = true;
        int savedCursor = cursor;
        int savedScroll = scrollBase;
        // Cursor and scroll reset to 0, then cursor becomes 1 in states 1 and 9 and on most game
        // screens; the screens listed below keep their saved cursor and scroll instead.
        cursor = 0;
        scrollBase = 0;
        if(running)
            if(TeamMenu.screenMode == 16384 && TeamMenu.selectedIndex == 0)
                TeamMenu.dialogChoice = 0;
            else
                TeamMenu.dialogChoice = 1;
        if(screenState == 1)
            cursor = 1;
        if(screenState == 2 && cursor == 0 && TeamMenu.screenMode != 8388618 && TeamMenu.screenMode != 259 || screenState == 9)
            cursor = 1;
        if(TeamMenu.screenMode == 8388618 || TeamMenu.screenMode == 259 || TeamMenu.screenMode == 257 || TeamMenu.screenMode == 258 || TeamMenu.screenMode == 513 || TeamMenu.screenMode == 514 || TeamMenu.screenMode == 8388615 || TeamMenu.screenMode == 8388611 || (TeamMenu.screenMode & ~0x1f) == 0x10000 || TeamMenu.screenMode == 2051 || TeamMenu.screenMode == 1048580)
        {
            cursor = savedCursor;
            scrollBase = savedScroll;
        }
        lastTickTime = System.currentTimeMillis();
        needUpdate = true;
    }

    /**
     * The four values of the user's lineup player playerIndex, with the top bit of each byte masked
     * off, so 0 to 127. j is not used.
     */
    public static byte[] getPlayerSkills(int playerIndex, int j)
    {
        // Maps the lineup slot to a squad index, then to a player id through
        // GameMenu.getRosterPlayer, then to 10 bytes per player in playerRecord.
        int offset = GameMenu.getRosterPlayer(userTeamId, lineups[0][playerIndex]) * 10;
        byte skills[] = new byte[4];
        for(int l = 0; l < 4; l++)
            skills[l] = (byte)(playerRecord[offset + l] & 0x7f);

        return skills;
    }

    /**
     * Squad screen: a list of four players with three skill icons each. Fire opens a player info
     * box in column 0 and the skill editor in columns 1-3, and up and down move the cursor through
     * squadSizes[0] players with wrap-around.
     */
    public static void drawSquadScreen()
    {
        // The list is redrawn on redraw frames, unless the skill editor is open without
        // needUpdate.
        if(needRedraw && (!editingSkills || needUpdate))
        {
            TeamMenu.drawScreenChrome(true, false, true);
            Graphics g = graphics;
            g.setColor(2655743);
            g.drawRoundRect(1, 26, 173, 100, 15, 15);
            g.setColor(5415167);
            g.drawRoundRect(2, 27, 171, 98, 15, 15);
            for(int i = 0; i < 4; i++)
                g.drawLine(3, 40 + i * 20, 173, 40 + i * 20);

            drawTitledText(graphics, resourceString(2), 54, 30, 0, 2, 0);
            drawTitledText(graphics, resourceString(350), 117, 30, 0, 2, 0);
            graphics.setColor(279732);
            // Highlight bar on the cursor row, 20 px per visible row.
            graphics.fillRect(4, 42 + (cursor - scrollBase) * 20, 165, 19);
            drawScrollArrows(88, 75, 55, 0, 3);
            for(int i = 0; i < 4; i++)
            {
                int playerIndex = i + scrollBase;
                String name;
                // Names longer than 12 characters are cut, except on the cursor row, where they
                // scroll as a marquee once TeamMenu.lastBlinkTime is more than 5 frames old.
                if((name = squadNames[0][playerIndex]) != null && name.length() > 12 && cursor != scrollBase + i)
                    name = name.substring(0, 12);
                if(name.length() > 12 && frameCount - TeamMenu.lastBlinkTime > 5L)
                {
                    drawMarquee(name, 6, 46 + i * 20 + 2, 40, 8, cursor == scrollBase + i && skillColumn == 0 ? 1 : 0, false, 2);
                } else
                {
                    if(name.length() > 12)
                        name = name.substring(0, 12);
                    drawTitledText(graphics, name, 6, 46 + i * 20 + 2, 0, 1, cursor == scrollBase + i && skillColumn == 0 ? 1 : 0);
                }
                for(int k = 0; k < 3; k++)
                {
                    byte skill = playerSkills[playerIndex][k];
                    Menu.drawSkillIcon(graphics, skill, 97 + k * 15, 43 + i * 20);
                }

            }

        }
        // A player whose playerFileRecords short at byte 4 is 1 gets the alternate editor and label.
        int offset = GameMenu.getRosterPlayer(userTeamId, lineups[0][cursor]) * 10;
        boolean keeper = readShortBE(playerFileRecords, offset + 4) == 1;
        if(editingSkills)
        {
            Menu.drawSkillEditor(keeper);
            return;
        }
        if(showPlayerInfo)
        {
            int playerIndex = cursor;
            if(needRedraw)
            {
                graphics.setClip(0, 0, 176, 206);
                TeamMenu.showMessage("", 3, 1);
                String name = squadNames[0][playerIndex];
                // The info text starts 23 px below the top of message box 3: 55 + 23 = 78.
                int y = MESSAGE_BOX_TOPS[3] + 25 - 2;
                drawTitledText(graphics, name, 37, y, 0, 1, 0);
                int slot = GameMenu.getRosterPlayer(userTeamId, lineups[0][playerIndex]);
                int kitOffset = slot * 10;
                int recordOffset = slot * 10;
                short position;
                // keeperFlag swaps the first skill's label for text 276.
                int keeperFlag = (position = readShortBE(playerFileRecords, kitOffset + 4)) == 1 ? 1 : 0;
                byte skills[] = new byte[4];
                for(int index = 0; index < 4; index++)
                    skills[index] = (byte)(playerRecord[recordOffset + index] & 0x7f);

                for(int index = 0; index < 4; index++)
                {
                    drawTitledText(graphics, ((index == 0 ? 1 : 0) & keeperFlag) != 0 ? resourceString(276) : resourceString(TeamMenu.skillTexts[index]), index < 2 ? 37 : 81, y + 10 * (index % 2 + 2), 0, 1, 0);
                    // Values above 79 use colour 2, and 70-79 colour 1: 85 gives 2, 72 gives 1 and
                    // 65 gives 0.
                    drawTitledText(graphics, (new StringBuffer()).append(skills[index]).append("").toString(), index < 2 ? 68 : 113, y + 10 * (index % 2 + 2), 0, 4, skills[index] > 89 ? 2 : skills[index] > 79 ? 2 : skills[index] > 69 ? 1 : 0);
                }

                String positionText = TeamMenu.buildPositionString(position).trim();
                drawTitledText(graphics, positionText, 37, y + 10, 0, 1, 0);
            }
            // Fire closes the info box.
            if(isKeyPressedMask(256))
            {
                showPlayerInfo = false;
                needRedraw = true;
            }
            return;
        }
        if(!editingSkills)
            TeamMenu.drawFooterText(resourceString(351));
        // When Menu.handleInput returns true, nothing below runs in this frame.
        if(Menu.handleInput())
            return;
        if(!editingSkills && skillColumn > 0)
        {
            // The box around the selected skill alternates colour, red on one frame in four.
            graphics.setColor(frameCount % 4L > 2L ? 0xff0000 : 0xffff00);
            graphics.drawRect(97 + (skillColumn - 1) * 15, 46 + (cursor - scrollBase) * 20 - 3, 12, 16);
        }
        // Keys 4 and 64 move between columns 0 and 3.
        if(isKeyPressedMask(256))
        {
            if(skillColumn == 0)
                showPlayerInfo = true;
            else
                editingSkills = true;
        } else
        if(isKeyPressedMask(4))
        {
            if(skillColumn < 3)
                skillColumn++;
        } else
        if(isKeyPressedMask(64))
        {
            if(skillColumn > 0)
                skillColumn--;
        } else
        if(isKeyPressedMask(16))
        {
            // At the bottom visible row the view scrolls, wrapping to the top after the last page:
            // with 18 players, cursor 17 and scrollBase 14 both become 0.
            if(cursor == scrollBase + 4 - 1)
                if(scrollBase == squadSizes[0] - 4)
                    scrollBase = 0;
                else
                    scrollBase++;
            int next = cursor + 1;
            cursor = next;
            int count = squadSizes[0];
            cursor = (next + count) % count;
            needRedraw = true;
        } else
        if(isKeyPressedMask(1))
        {
            // The reverse of moving down: cursor 0 at the top goes to 17, with scrollBase 14.
            if(cursor == scrollBase)
            {
                if(scrollBase == 0)
                    scrollBase = squadSizes[0] - 4;
                else
                    scrollBase--;
                if(scrollBase < 0)
                    scrollBase = 0;
            }
            if(squadSizes[0] != 0)
            {
                int previous = cursor - 1;
                cursor = previous;
                int count = squadSizes[0];
                cursor = (previous + count) % count;
            }
            needRedraw = true;
        }
        // Key 4096 returns to screen 134 with the view reset. If the roster has changed, it raises
        // the warning dialog instead.
        if(isKeyPressedMask(4096))
        {
            if(TeamMenu.rosterChanged)
            {
                TeamMenu.warningDialog = true;
                return;
            }
            skillColumn = 0;
            scrollBase = 0;
            cursor = 0;
            TeamMenu.setScreen(134);
        }
    }

    /**
     * Adds 3 in place to value trainingType - 1; trainingType == 0 leaves the array unchanged, and
     * 5 (a keeper's first training type) adds to value 0.
     */
    public static byte[] bumpSkill(int trainingType, byte values[])
    {
        if(trainingType > 0)
            values[(trainingType - 1) % 4] += 3;
        return values;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T)throwable;
    }
}
