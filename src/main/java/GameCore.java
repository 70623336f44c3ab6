/*
 * Drives the game as a full-screen Canvas whose run() loop repaints about every 100 ms and counts
 * frames in tickCount. Nearly all game, match, menu and career state is kept in static fields, so
 * every part of the program reads and writes one shared copy. The static initializer fills the
 * lookup tables and lays out the save record: SAVE_SIZE and a chain of section offsets are all
 * computed from teamSlotCount, so teamSlotCount has to be set before them. The constructor only
 * switches to full screen and resets a menu index; the loop runs only once the object is started
 * as a thread.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCore extends Canvas implements Tables, Runnable {

  /**
   * run() keeps looping while this is true. Once it is false, the current pass finishes and the
   * application is shut down through GloftRM10.instance.
   */
  private static boolean initialized = true;
  /**
   * Goes up by one for each frame that run() paints. That is about ten a second when a paint takes
   * under 100 ms, and fewer when painting runs longer.
   */
  public static long tickCount = 0L;
  public static int mode = 1;
  public static int stateTimer = 0;
  static Graphics graphics;
  private static boolean inPaint;
  public static boolean paused = false;
  public static boolean needsRedraw2 = false;
  public static int difficulty = 3;
  private static int[] difficultyTable = { 0, 1, 3 };
  private static int lastKey;
  private static int fixedOpponentGoals;
  private static byte[] writeBuffer;
  static int writePos;
  static byte[] rosterData;
  static byte[] playerRecord;
  static byte[] bitBuffer = new byte[8];
  static int loadedTeams;
  static int frameCount;
  private static int recordTotal;
  /**
   * Two entries, the same count as the two data file sets in PLAYER_FILES and NAME_FILES.
   */
  static String[] labels = new String[2];
  static int[] leagueSizes = new int[2];
  public static int counter;
  static String[] names;
  /**
   * Both sides start with 18 squad places. This matches the second dimension of cachedText,
   * lineups and squadOrder.
   */
  public static int[] squadSizes;
  protected static String[] teamNames;
  private static String[] teamLabels;
  public static String[][] cachedText;
  public static int formationCount;
  public static byte[] formationRecords;
  public static final int[] layoutY;
  public static final byte[] LEAGUE_OBJECTIVE_RATINGS;
  public static final byte[] NATIONAL_CUP_OBJECTIVE_RATINGS;
  public static final byte[] TEAM_CLASSES;
  public static final byte[] DEFAULT_TACTICS;
  /**
   * Index 0 names the plain data files and index 1 the Champion set. NAME_FILES, TEAM_RECORD_SIZES
   * and NAME_FILE_SIZES use the same order.
   */
  private static String[] PLAYER_FILES;
  private static String[] NAME_FILES;
  /**
   * Fixed byte sizes for the two team files. The first, 440, is 10 bytes for each of the 44
   * entries in DOMESTIC_TEAM_COUNTS[0].
   */
  private static int[] TEAM_RECORD_SIZES;
  private static int[] NAME_FILE_SIZES;
  private static int[] SIZES_E;
  private static int[] DOMESTIC_TEAM_COUNTS;
  private static int[] SIZES_G;
  public static final byte[] CONTINENTAL_CUP_OBJECTIVE_RATINGS;
  static byte[] teamRecords;
  static byte[] playerFileRecords;
  private static byte[] nameData;
  private static byte[] extraNameData;
  public static int currentFormation;
  public static int defenderCount;
  public static int midfielderCount;
  public static int forwardCount;
  public static byte[][] formationSlots;
  public static final int[] slotOffsets;
  protected static boolean canContinue;
  protected static boolean hasSave;
  protected static boolean hasOptions;
  private static int progressOffset;
  private static boolean titleShown;
  private static int[] blockOffsets;
  private static byte[] resourceData;
  private static String[] resourceCache;
  private static short[] resourceKeys;
  private static int resourceNext;
  public static int elapsed;
  protected static SpriteSheet menuSprite;
  private static Image logoImage;
  public static SpriteSheet fontSprite;
  public static SpriteSheet iconSprite;
  private static Image iconsImage;
  protected static Image background;
  public static Image bgImage;
  private static Image carrierImage;
  static Graphics bufferGraphics;
  protected static int labelScroll;
  protected static int menuCursor;
  protected static int scrollOffset;
  static int lastSelected;
  public static int focusIndex;
  protected static int scrollOffset2;
  protected static int offsetY2;
  protected static int flashTimer;
  public static boolean hidden;
  public static int userFormation;
  public static int pendingLevel;
  public static boolean needRedraw;
  public static boolean hasCheat;
  public static boolean forceRedraw;
  public static int cursorX2;
  public static int cursorY;
  public static int gameYear;
  private static int marqueeX1;
  protected static int marqueeX2;
  private static int marqueeWidth1;
  private static int marqueeWidth2;
  protected static byte[][] cardBuffers;
  protected static byte[] bracketSlots;
  protected static final byte[] bracketRoundStarts;
  private static short[] bracketSteps;
  protected static short[] participantTeams;
  protected static short[] colOffsets;
  public static int bidCount;
  public static short[] currentGroupTeams;
  protected static short[][] topScorers;
  protected static short topScorerCount;
  protected static int cardCount;
  public static byte[] roundsReached;
  public static byte[] lastStageRounds;
  protected static int rankingTextOffset;
  protected static int anchor;
  protected static byte[] roundFixtures;
  protected static byte[] roundFixturesBackup;
  protected static byte[] boardState;
  protected static int roundPos;
  private static int leadIndex;
  private static byte userResult;
  protected static int participantCount;
  protected static boolean roundActive;
  private static int firstLegOpponentGoals;
  private static int firstLegUserGoals;
  /**
   * Created once in the static initializer with the no-argument constructor, which seeds it from
   * the clock, so results differ from run to run.
   */
  private static Random random;
  public static int matchHalf;
  public static long tickStamp;
  private static long lastMillis;
  private static int countdown;
  private static int minutes;
  private static int elapsedBase;
  private static int corners;
  private static int elapsedRest;
  private static boolean timerDone;
  public static boolean finished;
  public static int[] scores;
  public static boolean matchFinished;
  private static StringBuffer timerBuf;
  public static int speedLevel;
  private static String[][] userScorers;
  private static String[][] commentary;
  private static String[][] goalLog;
  private static int tickerOffset;
  private static int tickerSide;
  public static int userScorerCount;
  public static int opponentScorerCount;
  public static int goalCount;
  private static boolean goalScored;
  private static int fatigue;
  private static int currentTeam;
  private static int scorerIndex;
  private static int digitGlyphBase;
  private static int letterGlyphBase;
  private static String lineCountSource;
  private static int lineCountValue;
  static int glyphCenterOffset;
  private static int altColorActive;
  private static byte[] glyphSpacing;
  static byte[] fontHeights;
  private static byte[] fontDescents;
  private static String wrapSource;
  private static String wrapResult;
  public static String scrollText;
  public static int labelScroll2;
  public static long scrollTime;
  private static boolean clipText;
  private static int clipLeft;
  private static int clipRight;
  private static int scrollTop;
  private static String appVersion;
  static StringBuffer messageBuilder;
  public static int keysDown;
  private static int keysPressed;
  private static int heldFrames;
  private static int fireHeldFrames;
  static int keyRepeatLevel;
  static final int[] repeatSteps;
  static int selection;
  private static int keysPrevious;
  private static int keysReleasedPending;
  private static int keysToClear;
  public static boolean numericKeypad;
  public static boolean showTimer;
  static boolean hasSave2;
  protected static String spacer;
  private static byte[] fixtureTable;
  private static byte spareByte;
  public static byte spareCode;
  private static byte[] decodeTable;
  private static byte[] stepLimits;
  private static byte[] evenSteps;
  public static byte[] finalPair;
  private static byte[] stageSizes;
  public static int chosenTeamSlot;
  public static int playerHeight;
  public static short userTeamId;
  private static byte[] bracketOrder;
  protected static int currentGroup;
  protected static int lastMenuIndex;
  private static int savedGroup;
  private static int teamSlotCount;
  public static byte restoreLeagueTable;
  public static byte[] groupTeams;
  public static byte[] knockoutTeams;
  public static byte[] seededTeams;
  public static int visibleRows;
  public static int winCount;
  public static short[] resultCounts;
  public static byte[] trophyCounts;
  public static byte managerRank;
  public static short managerPoints;
  public static int basePriceValue;
  public static int strengthValue;
  public static int rankBonusValue;
  public static int leagueObjective;
  public static int continentalCupObjective;
  public static int maxFrames;
  public static int frameSkip;
  public static int nationalCupResult;
  public static int nationalCupObjective;
  public static int bonusPoints;
  public static int chunkSizeB;
  public static int chunkSizeC;
  public static byte lastStage;
  public static byte[] bracketSeeds;
  public static boolean careerOver;
  public static short selectedIndex;
  public static short[] moneyHistory;
  public static final int SAVE_SIZE;
  private static int OFS_KNOCKOUT_TEAMS;
  private static int OFS_SEEDED_TEAMS;
  private static int OFS_FINAL_PAIR;
  private static int OFS_STAGE_SIZES;
  private static int OFS_CONTINENTAL_CUP_PAIRS;
  private static int OFS_NATIONAL_CUP_PAIR;
  private static int OFS_CALENDAR_RESULTS;
  private static int OFS_RESULT_COUNTS;
  private static int OFS_MANAGER_RANK;
  private static int OFS_TROPHY_COUNTS;
  private static int OFS_MANAGER_POINTS;
  private static int OFS_CHOSEN_TEAM_SLOT;
  private static int OFS_LEAGUE_OBJECTIVE;
  private static int OFS_NATIONAL_CUP_OBJECTIVE;
  private static int OFS_CONTINENTAL_CUP_OBJECTIVE;
  private static int OFS_MONEY_SPENT;
  private static int OFS_MONEY_EARNED;
  private static int OFS_SPARE;
  private static int OFS_LAST_STAGE;
  private static int OFS_BRACKET_SEEDS;
  private static int OFS_ROUNDS_REACHED;
  private static int OFS_LAST_STAGE_ROUNDS;
  private static int OFS_CAREER_OVER;
  private static int OFS_CHAMPION_ID;
  private static int OFS_COMPETITION_RESULTS;
  private static int OFS_MONEY_HISTORY;
  private static int OFS_LEAGUE_WON;
  private static int OFS_RESERVED;
  private static int OFS_TUTORIAL_DONE;
  private static int OFS_MONEY_BALANCE;
  private static int OFS_STAGE_PLAYED;
  public static final int offsetCanContinue;
  private static int OFS_FOCUS_INDEX;
  private static byte[] identityOrder;
  private static byte[] pairBytes;
  public static byte[] fixtureArchive;
  public static int alertLevel;
  public static int stageRound;
  public static int heroLevel;
  public static int heroExp;
  public static int gameType;
  public static int countB;
  private static int previousStageType;
  public static byte[] stageSchedule;
  public static byte[] roundPairing;
  private static byte stageOffset;
  public static boolean extraMove;
  public static boolean inNationalCup;
  public static boolean inFinalPair;
  public static boolean inputReady;
  private static int[] stepTable;
  static int daySlot;
  private static short[] stageTeamIds;
  private static int[] stageTypeTexts;
  private static String hint;
  private static String fixtureText;
  private static short hitZone;
  private static short hitRange;
  public static boolean leagueWon;
  private static int calendarTop;
  public static boolean dayPlayed;
  public static boolean hasVibration;
  public static boolean showStageResult;
  public static byte[] stagePlayed;
  static int tickOffset;
  private static int soundCount;
  private static byte[][] soundData;
  private static Player player;
  private static int currentSound;
  static boolean soundOn;
  private static int lastVolume;
  private static int matchDurationTicks;
  private static boolean isLocked2;
  public static int excludedCount;
  public static int selectedCount;
  public static short[] excludedPlayers;
  public static short[] penaltySlots;
  public static int modifierCount;
  private static int[][][] plannedGoals;
  private static byte[] nextGoal;
  private static boolean secondLeg;
  public static boolean isTutorial;
  public static boolean optionEnabled;
  public static byte[] continentalCupPairs;
  public static byte[] nationalCupPair;
  public static byte[] competitionResults;
  public static int opponentSlot;
  public static int blankIndex;
  public static int roundShift;
  public static byte[] resultManagerPoints;
  public static short[] trophyManagerPoints;
  public static short[] managerRankThresholds;
  private static int[] columnTexts;
  private static String statusText;
  public static int tablePage;
  public static short[] recentResults;
  public static int hitTimer;
  protected static byte[] saveRecord;
  public static boolean leagueRecordSaved;
  public static boolean continentalCupRecordSaved;
  public static boolean nationalCupRecordSaved;
  public static boolean useCurrentGroup;
  public static byte[] stageRecords;
  private static int cheatProgress;
  public static boolean cheatActive;
  private static int[] cheatKeys;
  /**
   * While true, run() only yields. Nothing is repainted and tickCount stays still, but the loop
   * does not exit.
   */
  private static boolean isSuspended;
  public static byte[][] lineups;
  public static byte[][] squadOrder;
  public static int currencyIndex;
  public static int[] awardTexts;
  private static int[] exchangeRates;
  private static int lastSfxIndex;
  private static int column;
  private static int calendarFirstRow;
  private static boolean isPaused;
  private static byte[][] ageSkillDeltas;
  public static byte[] saveBuffer;
  public static byte[][] formation;
  private static Image trainingIconImage;
  private static int[] trainingTexts;
  private static byte[][] chanceTable;
  private static byte[][] skillCombos;
  private static int trainingIndex;
  public static boolean editing;

  static {
    byte[] keyOrder = { 2, 3, 0, 10, 11, 1, 12, 13 };
    // Both sides get the same 18 places, used as the inner size of cachedText just below.
    squadSizes = new int[] { 18, 18 };
    teamNames = new String[2];
    teamLabels = new String[2];
    cachedText = new String[2][18];
    formationCount = 0;
    layoutY = new int[] { 50, 50, 44, 38, 37, 31, 29 };
    LEAGUE_OBJECTIVE_RATINGS = new byte[] { 75, 76, 77, 79, 82, 68, 69, 70, 72, 76 };
    NATIONAL_CUP_OBJECTIVE_RATINGS = new byte[] { 73, 75, 76, 78, 79, 82 };
    // TEAM_CLASSES and DEFAULT_TACTICS both hold 72 entries, so one index reaches a value in each.
    // The class values range from 0 to 3 and the tactic values from 0 to 2.
    TEAM_CLASSES = new byte[] { 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1,
        1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 2, 3, 2, 2, 3,
        3, 3, 3, 3, 3 };
    DEFAULT_TACTICS = new byte[] { 0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 2, 1, 2,
        0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0,
        2, 0, 0, 0, 0, 0 };
    String[] teamFiles = { "/db_team_EN_en.bin", "/db_team_Champion_EN_en.bin" };
    PLAYER_FILES = new String[] { "/db_player_EN_en.bin", "/db_player_Champion_EN_en.bin" };
    NAME_FILES = new String[] { "/db_name_EN_en.bin", "/db_name_Champion_EN_en.bin" };
    // Entry order follows PLAYER_FILES: 440 for the plain set and 280 for the Champion set.
    TEAM_RECORD_SIZES = new int[] { 440, 280 };
    int[] recordSizes = { 7920, 5040 };
    NAME_FILE_SIZES = new int[] { 5735, 3696 };
    SIZES_E = new int[] { 4 };
    DOMESTIC_TEAM_COUNTS = new int[] { 44 };
    SIZES_G = new int[] { 4, 4, 4, 3, 3 };
    // Like the other two objective tables, this one is a list of byte ratings. The continental
    // list has six entries and rises steadily from 69 to 83.
    CONTINENTAL_CUP_OBJECTIVE_RATINGS = new byte[] { 69, 75, 79, 81, 82, 83 };
    int[] textIds = { 267, 268, 269, 270, 271 };
    formationSlots = new byte[11][2];
    slotOffsets = new int[] { 2, 6, 9, 12, 16, 20, 23, 28 };
    canContinue = false;
    titleShown = true;
    // resourceCache and resourceKeys are both sized 12, so one index refers to a string and its
    // key together.
    resourceCache = new String[12];
    resourceKeys = new short[12];
    lastSelected = -1;
    new StringBuffer();
    scrollOffset2 = 0;
    offsetY2 = 0;
    flashTimer = 0;
    hidden = false;
    userFormation = 0;
    needRedraw = false;
    hasCheat = false;
    forceRedraw = false;
    gameYear = 2009;
    marqueeX1 = 0;
    marqueeX2 = 0;
    marqueeWidth1 = 0;
    marqueeWidth2 = 0;
    // cardBuffers, bracketSlots, participantTeams, colOffsets and currentGroupTeams are all sized
    // for 32 entries. Growing one of them without the others leaves them out of step.
    cardBuffers = new byte[32][8];
    bracketSlots = new byte[32];
    // Start index of each round inside bracketSlots. Each round has half as many places as the one
    // before: 16 from 0, 8 from 16, 4 from 24, 2 from 28 and 1 from 30. That uses 31 of the 32
    // slots.
    bracketRoundStarts = new byte[] { 0, 16, 24, 28, 30 };
    bracketSteps = new short[] { 1, 2, 4, 8, 18, 36, 72, 144, 288 };
    participantTeams = new short[32];
    colOffsets = new short[32];
    bidCount = 0;
    currentGroupTeams = new short[32];
    topScorers = new short[10][3];
    cardCount = 0;
    roundsReached = new byte[3];
    lastStageRounds = new byte[3];
    rankingTextOffset = 0;
    anchor = 0;
    roundFixtures = new byte[64];
    roundFixturesBackup = new byte[64];
    boardState = new byte[384];
    roundPos = 0;
    leadIndex = 0;
    userResult = 0;
    participantCount = 0;
    random = new Random();
    scores = new int[2];
    timerBuf = new StringBuffer();
    speedLevel = 0;
    userScorers = new String[10][2];
    commentary = new String[10][2];
    goalLog = new String[20][3];
    tickerOffset = -120;
    tickerSide = 0;
    userScorerCount = 0;
    opponentScorerCount = 0;
    goalCount = 0;
    // indexOf(48) looks up the character '0' in the glyph order. The 26 letters come first, so '0'
    // is found at 26 and later digits follow on from there.
    digitGlyphBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .indexOf(48);
    // indexOf(65) looks up 'A', which heads the same glyph order, so this is 0.
    letterGlyphBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .indexOf(65);
    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .length();
    altColorActive = 0;
    glyphSpacing = new byte[] { -1 };
    fontHeights = new byte[1];
    fontDescents = new byte[1];
    clipText = false;
    scrollTop = 0;
    messageBuilder = new StringBuffer("");
    keysDown = 0;
    keysPressed = 0;
    keyRepeatLevel = 0;
    repeatSteps = new int[] { 5, 12, 100, 120, 1000, 1200 };
    selection = 150000;
    hasSave2 = false;
    spacer = " ";
    int[] barPositions = { 0, 310, 0, 310, 0, 307, 0, 306, 0, 305, 0, 305, 0, 306, 0, 309 };
    decodeTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 64, 2, 3, 0, 65, -64, 66, 0, 67, -63, 68, 4, 69,
        5, 70, -62, 71, -61, 72, -125, 73, 0, 74, -60, 75, -124, 76, -59, 77, 6, 78, 7, 79, 0, 0, -123, 80, -122, 81,
        -121, 82, -120, 83, 8, 84, 9, 85, -58, 86, 0, 87, -57, 88, 0, 89, -56, 90, 0, 91, -55, 92, 93, 94, -54, 95,
        -119, 96, -53, -118, 97, 98, 99, 100, -52, 101, 0, 0, 0, 0, 0, 0, 0, 0 };
    stepLimits = new byte[] { 1, 2, 7, 9, 18, 20, 26, 28 };
    // Each entry is its own index rounded down to an even number, with a cap of 8. For example,
    // index 5 gives 4 and indexes 8 to 11 all give 8.
    evenSteps = new byte[] { 0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 8, 8 };
    byte[] slotCounts = { 8, 7, 7, 2, 4 };
    byte[] formationOffsets = { 20, 8, 8, 16, 0, 0, 20, 8, 8, 18, 0, 0, 20, 8, 8, 18, 0, 0, 20, 2, 20, 0, 0, 20, 18,
        4, 18, 2, 0, 18 };
    finalPair = new byte[] { 0, 29 };
    // Five entries, which is the same width the save record gives the section at OFS_STAGE_SIZES.
    stageSizes = new byte[] { 4, 5, 6, 4, 5 };
    // Eight distinct even numbers from 0 to 14, so each even slot in the first half of a 16-place
    // round appears once.
    bracketOrder = new byte[] { 0, 8, 12, 4, 14, 6, 2, 10 };
    currentGroup = -1;
    lastMenuIndex = -1;
    savedGroup = -1;
    // The assignment also sets teamSlotCount to DOMESTIC_TEAM_COUNTS[0], which is 44. SAVE_SIZE
    // and every save offset below read teamSlotCount, so this line has to stay ahead of them.
    groupTeams = new byte[teamSlotCount = DOMESTIC_TEAM_COUNTS[0]];
    // knockoutTeams, seededTeams and bracketSeeds each hold 48 bytes, which is also the width of
    // their sections in the save record.
    knockoutTeams = new byte[48];
    seededTeams = new byte[48];
    // Nine shorts, which take two bytes each. That explains the 18-byte section at
    // OFS_RESULT_COUNTS.
    resultCounts = new short[9];
    // Eight bytes, matching the eight-byte section that starts at OFS_TROPHY_COUNTS.
    trophyCounts = new byte[8];
    bracketSeeds = new byte[48];
    selectedIndex = -1;
    // Twice the 48 entries of knockoutTeams and seededTeams. stageTeamIds uses the same 96.
    moneyHistory = new short[96];
    int[] menuTextIds = { 277, 278, 279, 280, 281 };
    // Total save record size. With teamSlotCount 44 the terms add up to 889. Changing any term, or
    // DOMESTIC_TEAM_COUNTS[0], moves the end markers. Records stored with the old total would then
    // no longer line up.
    SAVE_SIZE = 14 + teamSlotCount + 48 + 48 + 15 + 6 + 2 + 384 + 2 + 18 + 1 + 6 + 2 + 2 + 12 + 2 + 1 + 48 + 6 + 1 + 1
        + 4 + 192 + 1 + 8 + 1 + 20;
    // Offsets of the sections inside the save record
    OFS_KNOCKOUT_TEAMS = 13 + teamSlotCount;
    // Each offset is the previous one plus the width of the section before it. With teamSlotCount
    // 44 the chain runs 57, 105, 153, 163, 168, 174, 176, 560, 578 and so on, up to 866 for
    // OFS_TUTORIAL_DONE. Resizing one section shifts every later offset.
    OFS_SEEDED_TEAMS = OFS_KNOCKOUT_TEAMS + 48;
    // The final-pair section is 10 bytes wide, measured up to OFS_STAGE_SIZES.
    OFS_FINAL_PAIR = OFS_SEEDED_TEAMS + 48;
    OFS_STAGE_SIZES = OFS_FINAL_PAIR + 10;
    // Six bytes, one for each entry of continentalCupPairs. The two bytes after it hold
    // nationalCupPair.
    OFS_CONTINENTAL_CUP_PAIRS = OFS_STAGE_SIZES + 5;
    OFS_NATIONAL_CUP_PAIR = OFS_CONTINENTAL_CUP_PAIRS + 6;
    // 384 bytes, the same length as boardState.
    OFS_CALENDAR_RESULTS = OFS_NATIONAL_CUP_PAIR + 2;
    OFS_RESULT_COUNTS = OFS_CALENDAR_RESULTS + 384;
    OFS_MANAGER_RANK = OFS_RESULT_COUNTS + 18;
    OFS_TROPHY_COUNTS = OFS_MANAGER_RANK + 1;
    // Two bytes, enough for the short managerPoints. OFS_MANAGER_RANK and OFS_CHOSEN_TEAM_SLOT
    // each take a single byte.
    OFS_MANAGER_POINTS = OFS_TROPHY_COUNTS + 8;
    OFS_CHOSEN_TEAM_SLOT = OFS_MANAGER_POINTS + 2;
    OFS_LEAGUE_OBJECTIVE = OFS_CHOSEN_TEAM_SLOT + 1;
    OFS_NATIONAL_CUP_OBJECTIVE = OFS_LEAGUE_OBJECTIVE + 1;
    OFS_CONTINENTAL_CUP_OBJECTIVE = OFS_NATIONAL_CUP_OBJECTIVE + 1;
    // Four bytes each for money spent and money earned, enough for one int apiece. The two bytes
    // at OFS_SPARE follow them.
    OFS_MONEY_SPENT = OFS_CONTINENTAL_CUP_OBJECTIVE + 1;
    OFS_MONEY_EARNED = OFS_MONEY_SPENT + 4;
    OFS_SPARE = OFS_MONEY_EARNED + 4;
    OFS_LAST_STAGE = OFS_SPARE + 2;
    OFS_BRACKET_SEEDS = OFS_LAST_STAGE + 1;
    // Three bytes each for roundsReached and lastStageRounds, matching their array lengths.
    OFS_ROUNDS_REACHED = OFS_BRACKET_SEEDS + 48;
    OFS_LAST_STAGE_ROUNDS = OFS_ROUNDS_REACHED + 3;
    OFS_CAREER_OVER = OFS_LAST_STAGE_ROUNDS + 3;
    OFS_CHAMPION_ID = OFS_CAREER_OVER + 1;
    // Four bytes, one for each entry of competitionResults.
    OFS_COMPETITION_RESULTS = OFS_CHAMPION_ID + 1;
    // 192 bytes hold the 96 shorts of moneyHistory at two bytes each.
    OFS_MONEY_HISTORY = OFS_COMPETITION_RESULTS + 4;
    OFS_LEAGUE_WON = OFS_MONEY_HISTORY + 192;
    OFS_RESERVED = OFS_LEAGUE_WON + 1;
    // Nine reserved bytes separate this marker from OFS_LEAGUE_WON. With teamSlotCount 44 the
    // bytes from 867 up to the balance at 877 are left unassigned.
    OFS_TUTORIAL_DONE = OFS_RESERVED + 9;
    // The last four markers are measured back from SAVE_SIZE rather than forward along the chain,
    // so they follow the end of the record. With SAVE_SIZE 889 they are 877, 881, 885 and 886,
    // leaving three bytes after OFS_FOCUS_INDEX.
    OFS_MONEY_BALANCE = SAVE_SIZE - 12;
    // Room for the three entries of stagePlayed, 881 to 883. The byte at 884 is left before
    // offsetCanContinue.
    OFS_STAGE_PLAYED = SAVE_SIZE - 8;
    // The only save marker that is public. Other classes can check this position in a stored
    // record.
    offsetCanContinue = SAVE_SIZE - 4;
    OFS_FOCUS_INDEX = SAVE_SIZE - 3;
    // Identity list 0..43. It has 44 entries, the same as teamSlotCount.
    identityOrder = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
        23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43 };
    // Each number from 0 to 22 appears exactly once. The final -1 fills the 24th place, so the
    // list can be read in three rows of eight.
    pairBytes = new byte[] { 0, 1, 5, 7, 8, 10, 11, 15, 3, 6, 12, 13, 17, 18, 19, 20, 2, 4, 9, 14, 16, 21, 22, -1 };
    previousStageType = -1;
    stageSchedule = new byte[16];
    extraMove = true;
    inNationalCup = true;
    stepTable = new int[] { 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293 };
    stageTeamIds = new short[96];
    int[] colors = { 16777215, 65280, 255, 16776960, 16724855, 1114163, 13073 };
    // Five text ids followed by -1 as the sixth entry.
    stageTypeTexts = new int[] { 294, 295, 296, 297, 298, -1 };
    calendarTop = 32;
    stagePlayed = new byte[3];
    currentSound = -1;
    soundOn = false;
    lastVolume = -1;
    matchDurationTicks = 4320000;
    excludedCount = 0;
    selectedCount = 0;
    excludedPlayers = new short[5];
    penaltySlots = new short[5];
    modifierCount = 0;
    // Two planning tables, each with 12 rows of three ints. nextGoal has one entry for each of the
    // two tables.
    plannedGoals = new int[2][12][3];
    nextGoal = new byte[2];
    optionEnabled = true;
    continentalCupPairs = new byte[6];
    nationalCupPair = new byte[2];
    competitionResults = new byte[4];
    roundShift = 0;
    resultManagerPoints = new byte[] { 2, 3, 2, 4, 2, 0, 1, 1, 2, 1, -2, -1, 0, 0, 0 };
    trophyManagerPoints = new short[] { 50, 100, 50, 150, -50, -100, -50, -150, 50, 200, 100, 300, 50 };
    // Five ascending point thresholds, starting from 0.
    managerRankThresholds = new short[] { 0, 250, 600, 1000, 2000 };
    columnTexts = new int[] { 300, 301, 302, 303, 305, 306 };
    tablePage = 0;
    recentResults = new short[8];
    int[] columnWidths = { 8, 6, 11, 9, 6, 11 };
    stageRecords = new byte[1014];
    cheatKeys = new int[] { 1, 64, 64, 4, 1 };
    lineups = new byte[2][18];
    squadOrder = new byte[2][18];
    byte[][] tacticRanges = { { 0, 50, 100, 0, 3 }, { 0, 75, 100, 0, 5 }, { 75, 100, 0, -5, 0 },
        { 50, 100, 0, -3, 0 }, { 25, 75, 100, -5, 5 }, { 0, 50, 100, 0, 3 }, { 50, 75, 100, -5, 10 },
        { 25, 75, 100, -10, 10 }, { 50, 100, 0, -5, 0 }, { 0, 50, 100, 0, 3 }, { 25, 75, 100, -10, 10 },
        { 50, 75, 100, -5, 10 } };
    currencyIndex = 0;
    awardTexts = new int[] { 329, 331, 330 };
    // Three rates, one for each currencyIndex. Index 0, the starting value, is 100.
    exchangeRates = new int[] { 100, 68, 133 };
    lastSfxIndex = -1;
    String[] languageCodes = { "EN", "FR", "DE", "BR", "PT", "IT", "SP", "RU", "PL", "TR", "CZ" };
    calendarFirstRow = 0;
    // ageSkillDeltas and chanceTable share the same shape of 4 rows by 9 columns, so one row and
    // column index fits both.
    ageSkillDeltas = new byte[][] { { 1, 0, 1, 1, 1, 1, 1, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 0, 1 },
        { 0, 1, -1, 1, -1, 0, -1, 1, 1 }, { 0, 0, -2, 1, -2, 0, -2, 1, 1 } };
    saveBuffer = new byte[511];
    trainingTexts = new int[] { 313, 195, 196, 228, 229 };
    chanceTable = new byte[][] { { 1, 10, 2, 10, 2, 1, 8, 10, 16 }, { 2, 10, 6, 10, 6, 6, 8, 6, 0 },
        { 5, 5, 8, 8, 6, 8, 8, 6, 0 }, { 10, 1, 5, 8, 6, 10, 8, 6, 0 } };
    byte[][] roleTable = { { 1, 1, 0, 0, 0, 1, 0, 5, 1, 1 }, { 2, 2, 2, 1, 0, 5, 3, 0, 1, 1 },
        { 5, 3, 5, 5, 2, 2, 5, 0, 1, 1 }, { 3, 5, 3, 5, 5, 1, 2, 0, 1, 1 } };
    // For indexes 1 to 7, each entry lists the positions of the set bits, counted from 1. For
    // example, 5 is binary 101 and gives {1, 3], and 7 gives {1, 2, 3}. Index 0 holds just {0}.
    skillCombos = new byte[][] { { 0 }, { 1 }, { 2 }, { 1, 2 }, { 3 }, { 1, 3 }, { 2, 3 }, { 1, 2, 3 } };
  }

  public GameCore() {
    // Asks for the whole display, so the size the Canvas reports includes any area the platform
    // would otherwise keep for itself.
    setFullScreenMode(true);
    // Sets MenuState.selectedIndex to -1. The field selectedIndex in this class starts at -1 as
    // well.
    MenuState.selectedIndex = -1;
  }

  /**
   * Frame loop for the canvas thread. Each pass waits for the 100 ms window to run out, then
   * paints, then counts the frame. The loop only ends once initialized is false.
   */
  public void run() {
    // The start of the first 100 ms window.
    long sleepTime = System.currentTimeMillis();

    while (initialized) {
      // Here the loop yields and goes round again without moving on. This keeps the thread alive
      // but stops frames until isSuspended clears.
      if (isSuspended) {
        Thread.yield();
        continue;
      }

      // Wait for 100 ms to pass, or for the clock to go backwards
      do {
        Thread.yield();
      } while (System.currentTimeMillis() >= sleepTime
          && System.currentTimeMillis() < sleepTime + 100L);

      // The new window starts before painting, so the paint time counts toward the next 100 ms.
      // Example: if a paint takes 30 ms, the next wait lasts only about 70 ms. If a paint takes
      // over 100 ms, the next wait ends at once.
      sleepTime = System.currentTimeMillis();
      // serviceRepaints() blocks until the requested paint has run. Each frame therefore finishes
      // painting before tickCount moves on or the next wait begins.
      repaint();
      serviceRepaints();
      ++tickCount;
    }

    // Reached only after initialized turns false. The application is destroyed unconditionally,
    // and the static instance is then cleared.
    GloftRM10.instance.destroyApp(true);
    GloftRM10.instance = null;
  }

}
