import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas that also drives its own frame loop: run() repaints about every 100 ms.
 * Nearly all game state is static, so one instance serves at a time.
 */
public class GameCore extends Canvas implements Tables, Runnable {

  /**
   * The frame loop in run() keeps going only while this stays true. Clearing it ends the thread,
   * which then destroys the application.
   */
  private static boolean initialized = true;
  /**
   * Counts frames whose paint has finished, because it is bumped only after serviceRepaints()
   * returns. One frame is roughly 100 ms, so 10 ticks is about one second.
   */
  public static long tickCount = 0L;
  public static int mode = 1;
  public static int blinkCounter = 0;
  static Graphics graphics;
  private static boolean needsRedraw;
  public static boolean paused = false;
  public static boolean needsRedraw2 = false;
  public static int difficulty = 3;
  private static int[] difficultyTable = { 0, 1, 3 };
  private static int lastKey;
  private static int pairSecond;
  private static byte[] mainData;
  static int cursorX;
  static byte[] byteBuffer;
  static byte[] cellData;
  static byte[] bitBuffer = new byte[8];
  static int entryCount;
  static int frameCount;
  private static int animFrame;
  static String[] labels = new String[2];
  static int[] labelValues = new int[2];
  public static int counter;
  static String[] names;
  public static int[] listSizes;
  protected static String[] teamNames;
  private static String[] labelTable;
  public static String[][] cachedText;
  public static int dataCount;
  public static byte[] entryData;
  public static final int[] layoutY;
  public static final byte[] fixedBytes;
  public static final byte[] fontData;
  public static final byte[] codeTable;
  public static final byte[] actionTable;
  private static String[] chunkNames1;
  private static String[] chunkNames2;
  private static int[] levelTable;
  private static int[] fileSizes;
  private static int[] baseSizes;
  private static int[] extraSizes;
  private static int[] columnCounts;
  public static final byte[] keyBytes;
  static byte[] backupData;
  static byte[] attrTable;
  private static byte[] bodyDataA;
  private static byte[] bodyDataB;
  public static int positionX;
  public static int countA;
  public static int countB2;
  public static int countC;
  public static byte[][] imageBlobs;
  public static final int[] bitOrder;
  protected static boolean canContinue;
  protected static boolean hasSave;
  protected static boolean hasOptions;
  private static int frameDelay;
  private static boolean loadComplete;
  private static int[] cellTable;
  private static byte[] packBuffer;
  private static String[] labels2;
  private static short[] fillBuffer;
  private static int startTime;
  public static int elapsed;
  protected static SpriteSheet fontRenderer;
  private static Image buttonImage;
  public static SpriteSheet fmSprite;
  public static SpriteSheet fkSprite;
  private static Image backgroundImage;
  protected static Image background;
  public static Image bgImage;
  private static Image arrowImage;
  static Graphics clockGraphics;
  protected static int labelScroll;
  protected static int cameraY;
  protected static int scrollOffset;
  static int lastSelected;
  public static int focusIndex;
  protected static int scrollOffset2;
  protected static int offsetY2;
  protected static int flashTimer;
  public static boolean hidden;
  public static int battleRound;
  public static int pendingLevel;
  public static boolean clearPending;
  public static boolean hasCheat;
  public static boolean pointerReleased;
  public static int cursorX2;
  public static int cursorY;
  public static int cursorDepth;
  private static int offsetA;
  protected static int bottomTextY;
  private static int offsetB;
  private static int bottomTextWidth;
  protected static byte[][] cardBuffers;
  protected static byte[] bitLayout;
  protected static final byte[] bitMasks;
  private static short[] bitValues;
  protected static short[] cardIds;
  protected static short[] colOffsets;
  public static int bidCount;
  public static short[] cardIds2;
  protected static short[][] slotTable;
  protected static short heroSkill;
  protected static int cardCount;
  public static byte[] prefixBytes;
  public static byte[] levelInfo;
  protected static int levelIndex;
  protected static int anchor;
  protected static byte[] keyBuffer;
  protected static byte[] keyTemp;
  protected static byte[] boardState;
  protected static int logCount;
  private static int leadIndex;
  private static byte faultCode;
  protected static int bonusCount;
  protected static boolean alternateMode;
  private static int pendingAction;
  private static int savedFirst;
  private static Random random;
  public static int currentWeek;
  public static long startMillis;
  private static long lastMillis;
  private static int countdown;
  private static int minutes;
  private static int redCards;
  private static int corners;
  private static int pendingPenalty;
  private static boolean isKickoff;
  public static boolean finished;
  public static int[] scores;
  public static boolean isMatchOver;
  private static StringBuffer clockText;
  public static int eventIndex;
  private static String[][] eventTexts;
  private static String[][] commentary;
  private static String[][] departureRows;
  private static int actionTimer;
  private static int actionTarget;
  public static int goalsHome;
  public static int goalsAway;
  public static int departureCount;
  private static boolean awaitingName;
  private static int fatigue;
  private static int currentTeam;
  private static int currentIndex;
  private static int charIndexA;
  private static int charIndexB;
  private static String currentName;
  private static int cachedLineCount;
  static int centerShift;
  private static int highlightState;
  private static byte[] charBuffer;
  static byte[] lineHeights;
  private static byte[] lineDescents;
  private static String homeName;
  private static String awayName;
  public static String currentLabel;
  public static int labelScroll2;
  public static long gameTime;
  private static boolean clipEnabled;
  private static int clipLeft;
  private static int clipRight;
  private static int bossIndex;
  private static String appVersion;
  static StringBuffer messageBuilder;
  public static int keysDown;
  private static int actionState;
  private static int animSpeed;
  private static int effectCount;
  static int holdLevel;
  static final int[] damageSteps;
  static int selection;
  private static int cursorMode;
  private static int hintCount;
  private static int keysHeld;
  public static boolean altKeyMode;
  public static boolean showTimer;
  static boolean hasSave2;
  protected static String playerTitle;
  private static byte[] neighborTable;
  private static byte spareByte;
  public static byte spareCode;
  private static byte[] decodeTable;
  private static byte[] stepLimits;
  private static byte[] evenSteps;
  public static byte[] keyMap;
  private static byte[] tileIndices;
  public static int playerAge;
  public static int playerHeight;
  public static short focusedSlot;
  private static byte[] fieldMap;
  protected static int currentRow;
  protected static int lastMenuIndex;
  private static int keyState;
  private static int bufferLength;
  public static byte audioMode;
  public static byte[] commandBuffer;
  public static byte[] playerSlots;
  public static byte[] teamSlots;
  public static int visibleRows;
  public static int winCount;
  public static short[] channelVolumes;
  public static byte[] keyCodes;
  public static byte slotIndex;
  public static short volumeWord;
  public static int xOffset;
  public static int yOffset;
  public static int zoomLevel;
  public static int frameMode;
  public static int ackCount;
  public static int maxFrames;
  public static int frameSkip;
  public static int pressedKey;
  public static int errorCount;
  public static int bonusPoints;
  public static int chunkSizeB;
  public static int chunkSizeC;
  public static byte armorType;
  public static byte[] cardSlots;
  public static boolean hasSound;
  public static short selectedIndex;
  public static short[] playerOrder;
  public static final int dataSize;
  private static int offsetV;
  private static int offsetW;
  private static int offsetT;
  private static int offsetU;
  private static int offsetD;
  private static int offsetE;
  private static int bidScore;
  private static int offsetChannels;
  private static int offsetC14;
  private static int offsetX;
  private static int offsetC15;
  private static int offsetR2;
  private static int offsetAa;
  private static int offsetAf;
  private static int offsetAb;
  private static int offsetAg;
  private static int offsetAh;
  private static int sectionOffset18;
  private static int offsetD12;
  private static int offsetY;
  private static int offsetN;
  private static int offsetO;
  private static int offsetP3;
  private static int offsetD13;
  private static int offsetF;
  private static int offsetE10;
  private static int offsetU3;
  private static int sectionOffset28;
  private static int offsetP;
  private static int markerOffsetA;
  private static int markerOffsetB;
  public static final int offsetFlag;
  private static int markerOffsetC;
  private static byte[] defaultUnitsBytes;
  private static byte[] pairBytes;
  public static byte[] dictBuffer;
  public static int alertLevel;
  public static int alertCount;
  public static int heroLevel;
  public static int heroExp;
  public static int gameType;
  public static int countB;
  private static int lastHeroIndex;
  public static byte[] decodedBytes;
  public static byte[] moveLog;
  private static byte hintLevel;
  public static boolean extraMove;
  public static boolean allowUndo;
  public static boolean hasFourthSet;
  public static boolean inputReady;
  private static int[] stepTable;
  static int cursorIndex;
  private static short[] flagTable;
  private static int[] hintIds;
  private static String hint;
  private static String errorText;
  private static short hitZone;
  private static short hitRange;
  public static boolean isLocked;
  private static int boardTop;
  public static boolean hasSound2;
  public static boolean hasVibration;
  public static boolean hasLanguage;
  public static byte[] colorBuffer;
  static int tickOffset;
  private static int resourceCount;
  private static byte[][] resourceBlobs;
  private static Player player;
  private static int currentTrack;
  static boolean musicPlaying;
  private static int lastVolume;
  private static int clockDivisor;
  private static boolean isLocked2;
  public static int excludedCount;
  public static int selectedCount;
  public static short[] bonusSlots;
  public static short[] penaltySlots;
  public static int modifierCount;
  private static int[][][] formationData;
  private static byte[] flagBuffer;
  private static boolean isAnimating;
  public static boolean isTutorial;
  public static boolean optionEnabled;
  public static byte[] cursorBuffer;
  public static byte[] extraBytes;
  public static byte[] checksumBytes;
  public static int activeSide;
  public static int blankIndex;
  public static int bonusRound;
  public static byte[] stepTable2;
  public static short[] jumpTable;
  public static short[] timingTable;
  private static int[] itemIds;
  private static String statusText;
  public static int pileIndex;
  public static short[] weaponTable;
  public static int hitTimer;
  protected static byte[] frameData;
  public static boolean hasHints;
  public static boolean isHard;
  public static boolean isDraw;
  public static boolean isInjured;
  public static byte[] fileBuffer;
  private static int cheatStep;
  public static boolean cheatEnabled;
  private static int[] cheatCode;
  private static boolean isSuspended;
  public static byte[][] homeKits;
  public static byte[][] awayKits;
  public static int currentLevel;
  public static int[] sfxIds;
  private static int[] difficultyScale;
  private static int lastSfxIndex;
  private static int column;
  private static int passTarget;
  private static boolean isPaused;
  private static byte[][] growthTable;
  public static byte[] saveBuffer;
  public static byte[][] formation;
  private static Image c7Image;
  private static int[] hudOffsets;
  private static byte[][] chanceTable;
  private static byte[][] comboMap;
  private static int resumeIndex;
  public static boolean editing;

  static {
    byte[] keyOrder = { 2, 3, 0, 10, 11, 1, 12, 13 };
    listSizes = new int[] { 18, 18 };
    teamNames = new String[2];
    labelTable = new String[2];
    cachedText = new String[2][18];
    dataCount = 0;
    layoutY = new int[] { 50, 50, 44, 38, 37, 31, 29 };
    fixedBytes = new byte[] { 75, 76, 77, 79, 82, 68, 69, 70, 72, 76 };
    fontData = new byte[] { 73, 75, 76, 78, 79, 82 };
    codeTable = new byte[] { 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1,
        1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 2, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 2, 3, 2, 2, 3,
        3, 3, 3, 3, 3 };
    actionTable = new byte[] { 0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 2, 1, 2,
        0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0,
        2, 0, 0, 0, 0, 0 };
    String[] teamFiles = { "/db_team_EN_en.bin", "/db_team_Champion_EN_en.bin" };
    chunkNames1 = new String[] { "/db_player_EN_en.bin", "/db_player_Champion_EN_en.bin" };
    chunkNames2 = new String[] { "/db_name_EN_en.bin", "/db_name_Champion_EN_en.bin" };
    levelTable = new int[] { 440, 280 };
    int[] recordSizes = { 7920, 5040 };
    fileSizes = new int[] { 5735, 3696 };
    baseSizes = new int[] { 4 };
    extraSizes = new int[] { 44 };
    columnCounts = new int[] { 4, 4, 4, 3, 3 };
    keyBytes = new byte[] { 69, 75, 79, 81, 82, 83 };
    int[] textIds = { 267, 268, 269, 270, 271 };
    imageBlobs = new byte[11][2];
    bitOrder = new int[] { 2, 6, 9, 12, 16, 20, 23, 28 };
    canContinue = false;
    loadComplete = true;
    labels2 = new String[12];
    fillBuffer = new short[12];
    lastSelected = -1;
    new StringBuffer();
    scrollOffset2 = 0;
    offsetY2 = 0;
    flashTimer = 0;
    hidden = false;
    battleRound = 0;
    clearPending = false;
    hasCheat = false;
    pointerReleased = false;
    cursorDepth = 2009;
    offsetA = 0;
    bottomTextY = 0;
    offsetB = 0;
    bottomTextWidth = 0;
    // cardBuffers, bitLayout, cardIds, colOffsets and cardIds2 are all sized for 32 entries.
    // Growing one of them without the others leaves them out of step.
    cardBuffers = new byte[32][8];
    bitLayout = new byte[32];
    // Entry n has the top n bits of a 5-bit value set. For example, 28 is binary 11100 and 30 is
    // 11110.
    bitMasks = new byte[] { 0, 16, 24, 28, 30 };
    // The first four entries are powers of two. From 18 onward each entry doubles the previous
    // one, so the list does not continue 16, 32 and so on.
    bitValues = new short[] { 1, 2, 4, 8, 18, 36, 72, 144, 288 };
    cardIds = new short[32];
    colOffsets = new short[32];
    bidCount = 0;
    cardIds2 = new short[32];
    slotTable = new short[10][3];
    cardCount = 0;
    prefixBytes = new byte[3];
    levelInfo = new byte[3];
    levelIndex = 0;
    anchor = 0;
    keyBuffer = new byte[64];
    keyTemp = new byte[64];
    boardState = new byte[384];
    logCount = 0;
    leadIndex = 0;
    faultCode = 0;
    bonusCount = 0;
    random = new Random();
    scores = new int[2];
    clockText = new StringBuffer();
    eventIndex = 0;
    eventTexts = new String[10][2];
    commentary = new String[10][2];
    departureRows = new String[20][3];
    actionTimer = -120;
    actionTarget = 0;
    goalsHome = 0;
    goalsAway = 0;
    departureCount = 0;
    // indexOf takes a character code. 48 is '0', which sits at index 26, right after the 26
    // letters. Editing the start of this alphabet string moves that index.
    charIndexA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .indexOf(48);
    // 65 is 'A', so this is 0 for as long as the alphabet string begins with 'A'.
    charIndexB = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .indexOf(65);
    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
        .length();
    highlightState = 0;
    charBuffer = new byte[] { -1 };
    lineHeights = new byte[1];
    lineDescents = new byte[1];
    clipEnabled = false;
    bossIndex = 0;
    messageBuilder = new StringBuffer("");
    keysDown = 0;
    actionState = 0;
    holdLevel = 0;
    damageSteps = new int[] { 5, 12, 100, 120, 1000, 1200 };
    selection = 150000;
    hasSave2 = false;
    playerTitle = " ";
    int[] barPositions = { 0, 310, 0, 310, 0, 307, 0, 306, 0, 305, 0, 305, 0, 306, 0, 309 };
    decodeTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 64, 2, 3, 0, 65, -64, 66, 0, 67, -63, 68, 4, 69,
        5, 70, -62, 71, -61, 72, -125, 73, 0, 74, -60, 75, -124, 76, -59, 77, 6, 78, 7, 79, 0, 0, -123, 80, -122, 81,
        -121, 82, -120, 83, 8, 84, 9, 85, -58, 86, 0, 87, -57, 88, 0, 89, -56, 90, 0, 91, -55, 92, 93, 94, -54, 95,
        -119, 96, -53, -118, 97, 98, 99, 100, -52, 101, 0, 0, 0, 0, 0, 0, 0, 0 };
    stepLimits = new byte[] { 1, 2, 7, 9, 18, 20, 26, 28 };
    // Maps an index down to the nearest even value, with a ceiling of 8. For example, index 5
    // gives 4, and indexes 8 to 11 all give 8. Indexes above 11 are out of range.
    evenSteps = new byte[] { 0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 8, 8 };
    byte[] slotCounts = { 8, 7, 7, 2, 4 };
    byte[] formationOffsets = { 20, 8, 8, 16, 0, 0, 20, 8, 8, 18, 0, 0, 20, 8, 8, 18, 0, 0, 20, 2, 20, 0, 0, 20, 18,
        4, 18, 2, 0, 18 };
    keyMap = new byte[] { 0, 29 };
    tileIndices = new byte[] { 4, 5, 6, 4, 5 };
    fieldMap = new byte[] { 0, 8, 12, 4, 14, 6, 2, 10 };
    currentRow = -1;
    lastMenuIndex = -1;
    keyState = -1;
    // The assignment also sets bufferLength to extraSizes[0], which is 44. dataSize and every save
    // offset below read bufferLength, so this line has to stay ahead of them.
    commandBuffer = new byte[bufferLength = extraSizes[0]];
    playerSlots = new byte[48];
    teamSlots = new byte[48];
    channelVolumes = new short[9];
    keyCodes = new byte[8];
    cardSlots = new byte[48];
    selectedIndex = -1;
    // Twice the 48 entries of playerSlots and teamSlots. flagTable uses the same 96.
    playerOrder = new short[96];
    int[] menuTextIds = { 277, 278, 279, 280, 281 };
    // Total save record size. With bufferLength 44 the terms add up to 889. Changing any term, or
    // extraSizes[0], moves the end markers. Records stored with the old total would then no longer
    // line up.
    dataSize = 14 + bufferLength + 48 + 48 + 15 + 6 + 2 + 384 + 2 + 18 + 1 + 6 + 2 + 2 + 12 + 2 + 1 + 48 + 6 + 1 + 1
        + 4 + 192 + 1 + 8 + 1 + 20;
    // Offsets of the sections inside the save record
    offsetV = 13 + bufferLength;
    // Each offset is the previous one plus the width of the section before it. With bufferLength
    // 44 the chain runs 57, 105, 153, 163, 168, 174, 176, 560, 578 and so on, up to 866 for
    // offsetP. Resizing one section shifts every later offset.
    offsetW = offsetV + 48;
    offsetT = offsetW + 48;
    offsetU = offsetT + 10;
    offsetD = offsetU + 5;
    offsetE = offsetD + 6;
    bidScore = offsetE + 2;
    offsetChannels = bidScore + 384;
    offsetC14 = offsetChannels + 18;
    offsetX = offsetC14 + 1;
    offsetC15 = offsetX + 8;
    offsetR2 = offsetC15 + 2;
    offsetAa = offsetR2 + 1;
    offsetAf = offsetAa + 1;
    offsetAb = offsetAf + 1;
    offsetAg = offsetAb + 1;
    offsetAh = offsetAg + 4;
    sectionOffset18 = offsetAh + 4;
    offsetD12 = sectionOffset18 + 2;
    offsetY = offsetD12 + 1;
    offsetN = offsetY + 48;
    offsetO = offsetN + 3;
    offsetP3 = offsetO + 3;
    offsetD13 = offsetP3 + 1;
    offsetF = offsetD13 + 1;
    offsetE10 = offsetF + 4;
    offsetU3 = offsetE10 + 192;
    sectionOffset28 = offsetU3 + 1;
    offsetP = sectionOffset28 + 9;
    // The last four markers are measured back from dataSize rather than forward along the chain,
    // so they follow the end of the record. With dataSize 889 they are 877, 881, 885 and 886,
    // leaving three bytes after markerOffsetC.
    markerOffsetA = dataSize - 12;
    markerOffsetB = dataSize - 8;
    offsetFlag = dataSize - 4;
    markerOffsetC = dataSize - 3;
    // Identity list 0..43. It has 44 entries, the same as bufferLength.
    defaultUnitsBytes = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
        23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43 };
    // Holds each value from 0 to 22 exactly once, in a shuffled order. The list is closed by -1,
    // so a reader walking it sees 23 real entries before the -1.
    pairBytes = new byte[] { 0, 1, 5, 7, 8, 10, 11, 15, 3, 6, 12, 13, 17, 18, 19, 20, 2, 4, 9, 14, 16, 21, 22, -1 };
    lastHeroIndex = -1;
    decodedBytes = new byte[16];
    extraMove = true;
    allowUndo = true;
    stepTable = new int[] { 282, 283, 284, 285, 286, 287, 288, 289, 290, 291, 292, 293 };
    flagTable = new short[96];
    int[] colors = { 16777215, 65280, 255, 16776960, 16724855, 1114163, 13073 };
    // Like pairBytes, this list ends with -1 after its real ids.
    hintIds = new int[] { 294, 295, 296, 297, 298, -1 };
    boardTop = 32;
    colorBuffer = new byte[3];
    currentTrack = -1;
    musicPlaying = false;
    lastVolume = -1;
    clockDivisor = 4320000;
    excludedCount = 0;
    selectedCount = 0;
    bonusSlots = new short[5];
    penaltySlots = new short[5];
    modifierCount = 0;
    formationData = new int[2][12][3];
    flagBuffer = new byte[2];
    optionEnabled = true;
    cursorBuffer = new byte[6];
    extraBytes = new byte[2];
    checksumBytes = new byte[4];
    bonusRound = 0;
    stepTable2 = new byte[] { 2, 3, 2, 4, 2, 0, 1, 1, 2, 1, -2, -1, 0, 0, 0 };
    jumpTable = new short[] { 50, 100, 50, 150, -50, -100, -50, -150, 50, 200, 100, 300, 50 };
    timingTable = new short[] { 0, 250, 600, 1000, 2000 };
    itemIds = new int[] { 300, 301, 302, 303, 305, 306 };
    pileIndex = 0;
    weaponTable = new short[8];
    int[] columnWidths = { 8, 6, 11, 9, 6, 11 };
    fileBuffer = new byte[1014];
    cheatCode = new int[] { 1, 64, 64, 4, 1 };
    homeKits = new byte[2][18];
    awayKits = new byte[2][18];
    byte[][] tacticRanges = { { 0, 50, 100, 0, 3 }, { 0, 75, 100, 0, 5 }, { 75, 100, 0, -5, 0 },
        { 50, 100, 0, -3, 0 }, { 25, 75, 100, -5, 5 }, { 0, 50, 100, 0, 3 }, { 50, 75, 100, -5, 10 },
        { 25, 75, 100, -10, 10 }, { 50, 100, 0, -5, 0 }, { 0, 50, 100, 0, 3 }, { 25, 75, 100, -10, 10 },
        { 50, 75, 100, -5, 10 } };
    currentLevel = 0;
    sfxIds = new int[] { 329, 331, 330 };
    difficultyScale = new int[] { 100, 68, 133 };
    lastSfxIndex = -1;
    String[] languageCodes = { "EN", "FR", "DE", "BR", "PT", "IT", "SP", "RU", "PL", "TR", "CZ" };
    passTarget = 0;
    growthTable = new byte[][] { { 1, 0, 1, 1, 1, 1, 1, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 0, 1 },
        { 0, 1, -1, 1, -1, 0, -1, 1, 1 }, { 0, 0, -2, 1, -2, 0, -2, 1, 1 } };
    saveBuffer = new byte[511];
    hudOffsets = new int[] { 313, 195, 196, 228, 229 };
    chanceTable = new byte[][] { { 1, 10, 2, 10, 2, 1, 8, 10, 16 }, { 2, 10, 6, 10, 6, 6, 8, 6, 0 },
        { 5, 5, 8, 8, 6, 8, 8, 6, 0 }, { 10, 1, 5, 8, 6, 10, 8, 6, 0 } };
    byte[][] roleTable = { { 1, 1, 0, 0, 0, 1, 0, 5, 1, 1 }, { 2, 2, 2, 1, 0, 5, 3, 0, 1, 1 },
        { 5, 3, 5, 5, 2, 2, 5, 0, 1, 1 }, { 3, 5, 3, 5, 5, 1, 2, 0, 1, 1 } };
    // Row i lists the set bits of i, numbered from 1: bit 0 gives 1, bit 1 gives 2, bit 2 gives 3.
    // For example, 5 (binary 101) gives {1, 3}. Index 0 has no set bits and is given {0} instead
    // of an empty row.
    comboMap = new byte[][] { { 0 }, { 1 }, { 2 }, { 1, 2 }, { 3 }, { 1, 3 }, { 2, 3 }, { 1, 2, 3 } };
  }

  /**
   * Full-screen mode can change the canvas size that paint code later sees. The selection is reset
   * before the first frame is drawn.
   */
  public GameCore() {
    setFullScreenMode(true);
    MenuState.selectedIndex = -1;
  }

  /**
   * Frame loop. Each pass waits until 100 ms have passed since the previous frame started, then
   * paints synchronously and counts the tick.
   */
  public void run() {
    long sleepTime = System.currentTimeMillis();

    // Checked once per frame, so a cleared flag takes effect after the current frame's paint has
    // completed.
    while (initialized) {
      // While suspended, the thread only yields: nothing is painted and tickCount does not move.
      // sleepTime is not refreshed here. So after a suspension longer than 100 ms, the first frame
      // is painted at once instead of waiting a further 100 ms.
      if (isSuspended) {
        Thread.yield();
        continue;
      }

      // Wait for 100 ms to pass, or for the clock to go backwards
      do {
        // The body runs at least once, so even a frame that is already late gives other threads
        // one yield first. This is a busy wait rather than a sleep, so the thread keeps running
        // between frames.
        Thread.yield();
      } while (System.currentTimeMillis() >= sleepTime
          && System.currentTimeMillis() < sleepTime + 100L);

      // The timestamp is taken before painting, so paint time counts toward the 100 ms. With a 30
      // ms paint the next frame still starts 100 ms after this one. With a 150 ms paint it starts
      // right after one yield.
      sleepTime = System.currentTimeMillis();
      repaint();
      // Blocks until paint has run. Frames therefore never overlap, and tickCount matches the
      // number of completed paints.
      serviceRepaints();
      ++tickCount;
    }

    // Runs only after the loop has exited. The static instance is still set while destroyApp
    // executes.
    GloftRM10.instance.destroyApp(true);
    // Cleared after destroyApp returns, so a later look-up of the instance finds null instead of
    // the destroyed object.
    GloftRM10.instance = null;
  }

}
