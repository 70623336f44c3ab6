/*
 * Static state and per-frame handlers for the menu screens of a team management game, built on
 * GameState: the hub menu, the manager profile, the style, formation and lineup pickers, the team
 * selection grid, the calendar, fixture and result lists, stats pages and modal message boxes.
 * Each handler draws its screen, reads keys through isKeyPressedMask and moves on by calling
 * setScreen, which resets the shared cursor, dialog and redraw state and then runs per-screen
 * entry setup keyed on the screen id. Day and match progress runs through advanceDay, simulateDay,
 * prepareMatch and resolveMatch, which fill statTable, resultCounts, trophyCounts and
 * managerPoints and copy fixtures through roundFixtures. While one of the dialog flags
 * noticeDialog, saveDialog, warningDialog or infoDialog is set, its handler shows a message and
 * skips its own menu input. The manager profile is kept in the record store "minfo" as one 60-byte
 * record.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, and the fields and helpers used unqualified here (graphics, needRedraw,
 * cursor, stageType and the like) are inherited through GameState.
 */
public class TeamMenu extends GameState {

	/**
	 * Text ids per screen group, one row per group and one column per step, with -1 where a step
	 * has no title. It has 19 rows, like softKeyMasks, with the same empty row at index 10, though
	 * the row lengths differ between the two tables.
	 */
	public static final int[][] screenTitleIds = {
		{10, 11, 12, 13, 14, 15, 46, 94, 16, 13, 15, 15},
		{17, 18, 19, 20, -1, 21, -1, 22, 23},
		{18, 23, 13, 14, -1, -1, 326, -1, 326, 25, 13},
		{26, 248, 249, -1, -1, 28, -1},
		{29, 248, 249, 30, -1, -1},
		{32, 31},
		{34, 35, 36, 37, 51, 35, 38, 39, -1},
		{251},
		{15, 42, 43, 12, 41},
		{46, 26, -1},
		new int[0],
		{251, 18, 47, -1, -1},
		{32, 23},
		{23},
		{35, 38, 31, -1, -1, 23, -1, -1, -1, -1},
		{33, -1, 35, 38, 31, -1, -1, 325, -1, 23, 31, 31, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{-1, 48, -1, 48, -1},
		{49, 50, 51, -1},
		{52, 30, -1, -1, 253, 53, 54, 248, -1, -1, -1, 316}
	};
	/**
	 * Soft-key masks for drawSoftKeys, as [groupIndex][screenStep]: bit 0 is the left label, bit 1
	 * the right. An out-of-range lookup is swallowed there.
	 */
	private static byte[][] softKeyMasks = {
		{1, 1, 1, 3, 3, 3, 2, 2, 2, 1, 3, 3},
		{3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 2},
		{3, 3, 1, 3, 3, 1, 3, 1, 0, 1, 3, 1},
		{3, 0, 0, 0, 0, 1, 1, 2, 1, 0},
		{3, 3, 0, 1, 0, 0},
		{3, 3, 2},
		{3, 3, 3, 2, 2, 3, 2, 3, 3},
		{2},
		{3, 2, 2, 2, 2},
		{2, 3, 2, 2},
		new byte[0],
		{3, 2, 3, 3, 1},
		{3, 3, 3, 2},
		{3, 3, 1, 3},
		{3, 3, 1, 2, 3, 1, 2, 3, 3, 3},
		{3, 3, 3, 3, 3, 2, 3, 3, 3, 1, 3, 3, 1, 3, 3, 3, 1, 0, 0, 3, 0, 3, 3},
		{3, 1, 2, 1, 2},
		{2, 2, 2, 2},
		{1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 3, 3}
	};
	/**
	 * Id of the current screen. setScreen assigns it after copying the old value to
	 * prevScreenMode, and handlers compare it with fixed ids to pick a layout or a return screen.
	 */
	public static int screenMode;
	/**
	 * Screen shown before the current one. setScreen leaves it unchanged when leaving screen
	 * 1048582, so after a visit there it still names the screen before that one; setScreen(32)
	 * reads it to place the cursor.
	 */
	static int prevScreenMode;
	/**
	 * Cursor shared by most screens; setScreen resets it to 0 before its per-screen cases may
	 * override it. The hub counts it from 1, so entry i of mainMenuIds is highlighted when
	 * selectedIndex is i + 1.
	 */
	static int selectedIndex;
	/**
	 * Set to stageType by updateRoundTables just before a standings table is drawn.
	 */
	static int viewedCompetition;
	static boolean menuDirty;
	/**
	 * Cleared when leaving the calendar and when screen 2051 is entered.
	 */
	static boolean inputLocked;
	static int swapSlot;
	/**
	 * Per-frame soft-key text. While both are null, drawSoftKeys takes its mask from softKeyMasks
	 * and fills in default texts; any non-null value makes it show exactly the labels that are
	 * set. setScreen sets both back to null.
	 */
	public static String leftLabel = null;
	public static String rightLabel = null;
	/**
	 * When false, the next drawSoftKeys call blanks both labels and then sets this back to true.
	 * showMessage clears it on each full redraw of a dialog.
	 */
	public static boolean redrawLabels = true;
	public static boolean hintShown = false;
	public static int actionCounter = 0;
	/**
	 * Top y of a menu by its visible entry count, read as menuOffsets[count - 1]. Each extra entry
	 * starts the list 10 px higher, half the 20 px row pitch, so the block stays centred: three
	 * entries sit at 61, 81 and 101, centred on 81 like a single entry at 81.
	 */
	public static final int[] menuOffsets = {81, 71, 61, 51, 41, 31, 21, 11, 1};
	public static boolean subMenuActive;
	/**
	 * Raised by setScreen and turned into needRedraw by the next updateScreenFlags call that is
	 * not skipped.
	 */
	public static boolean screenChanged;
	/**
	 * Footer y values; drawFooterText uses titleYs[0] for text of one or two lines.
	 */
	public static final int[] titleYs = {168, 180};
	/**
	 * Colour values picked by index; entries 20 and 21 are the inner fill and the border of the
	 * bottom banner drawn by drawBannerBox.
	 */
	public static final int[] palette = {10428929, 14438493, 8741376, 11437056, 8619520, 10989312, 4554240, 9286455,
		1863516, 7449209, 23919, 3650475, 21660, 2864340, 6685087, 8409308, 21660, 12945614, 8519787, 12529607,
		7381210, 11591905};
	/**
	 * Footer text ids indexed by the argument of updateLeagueChoice.
	 */
	private static int[] titleStringIds = {100, -1, 101, -1, 101};
	/**
	 * Text id lists for the team, player, style and substitute menus.
	 */
	public static int[] teamMenuIds = {105, 106, 107, 108, 297};
	public static int[] playerMenuIds = {109, 106, 107, 110};
	public static int[] tacticMenuIds = {308, 111, 112, 113, 114, 297};
	public static int[] substituteMenuIds = {309, 111, 112, 113, 114, 297};
	/**
	 * Cleared by every setScreen call.
	 */
	public static String statusText;
	/**
	 * Page within the current screen: drawStatsPage shows page 0, 1 or 2, and on screen 43 any
	 * value above 0 hides the soft keys. setScreen resets it to 0.
	 */
	public static int subScreen;
	/**
	 * Rebuilt each time the day is started from hub entry 1: set when isKeyPressedMask(8448) also
	 * holds, cleared otherwise. With autosaveMode 0, autoSave saves only while this is false.
	 */
	public static boolean autoPlay;
	/**
	 * While set, simulateDay does not simulate and save the other matches on the path where the
	 * user match is not simulated.
	 */
	public static boolean suppressSave;
	/**
	 * Cleared by prepareMatch right after its System.gc call.
	 */
	public static boolean needsGc = true;
	/**
	 * True while playerSkills differs from the stored plan in teamPlan; updateTrainingMenu
	 * recomputes it every frame and setScreen clears it.
	 */
	public static boolean rosterChanged;
	/**
	 * Modal flags. While one is set its handler shows a message through showMessageWithStatus and
	 * returns before reading menu input; setScreen clears noticeDialog and saveDialog but not
	 * warningDialog or infoDialog.
	 */
	public static boolean noticeDialog;
	public static boolean saveDialog;
	public static boolean warningDialog;
	public static boolean infoDialog;
	/**
	 * Button under the cursor in a two-choice dialog: 0 is the left button and 1 the right one.
	 * Handlers set it to 1 when opening a dialog and act only on 0 when the dialog is confirmed,
	 * so a dialog opens on the choice that takes no action.
	 */
	public static int dialogChoice = 1;
	/**
	 * Hub entry 3 moves a value of 8 on to 9 before opening its screen.
	 */
	public static int focusIndex = 0;
	/**
	 * Text ids of the eight hub entries, in the order of the updateHub switch cases 1 to 8.
	 */
	private static int[] mainMenuIds = {138, 332, 251, 33, 34, 15, 46, 333};
	public static String pendingText;
	public static boolean tutorialDone;
	/**
	 * Hub entry last chosen; setScreen(134) restores it into selectedIndex so the hub reopens on
	 * it. It starts at 1 and is set back to 1 when the save dialog leaves to screen 32.
	 */
	private static int lastMenuSelection = 1;
	/**
	 * Raised only around the resolveMatch call in simulateDay.
	 */
	private static boolean skipAnimation;
	/**
	 * Group of four that holds userSlot, computed as userSlot >> 2, so slot 9 is in group 2.
	 */
	private static int selectedGroup;
	/**
	 * Labels for managerRank 0 to 4.
	 */
	private static int[] rankLabelIds = {147, 148, 149, 150, 151};
	/**
	 * Outcome of the last user match as seen from the home side: 3 gives the home team three
	 * points, 2 gives one point each, and other values give the away team three points.
	 */
	private static int lastResult;
	public static int[] competitionOrder = {1, 3, 2};
	/**
	 * Candidate first and last name ids, picked at random by the profile screen.
	 */
	private static int[] firstNameIds = {175, 176, 177, 178, 179};
	private static int[] lastNameIds = {180, 181, 182, 183, 184};
	/**
	 * Label ids for the profile rows; handleProfileInput edits the first seven and
	 * drawProfileFields walks all nine.
	 */
	private static int[] profileMenuIds = {186, 187, 188, 314, 314, 189, 190, 191, 314};
	/**
	 * subTitleIds[0] heads stats page 0.
	 */
	private static int[] subTitleIds = {192, 193, 194};
	/**
	 * Nationality names; the chosen index is stored in the profile record and its text in
	 * profileFields[6].
	 */
	private static int[] nationalityIds = {195, 196, 197, 198};
	/**
	 * City names; cityIndex picks one and profileFields[5] holds its text.
	 */
	static final int[] cityIds = {86, 84, 85, 199, 83, 87, 200, 201, 202, 203, 204, 205, 206, 207};
	/**
	 * Profile text by field: 0 first name, 1 last name, 2 year, 3 month, 4 day, 5 city, 6
	 * nationality. Finishing the profile requires every entry but the last to be non-empty, and
	 * the starting values leave fields 0, 1 and 6 to be filled.
	 */
	static String[] profileFields = {"", "", "1970", "01", "01", "00", "", ""};
	/**
	 * Index into nationalityIds.
	 */
	public static int nationalityIndex;
	public static int profileIndex;
	public static int cityIndex;
	/**
	 * Birth year as an offset from 1947; the profile screen moves it through 34 values, giving
	 * years 1947 to 1980.
	 */
	public static int birthYearOffset;
	/**
	 * Month and day are zero-based; the display adds 1, so index 0 shows as 01.
	 */
	public static int birthMonthIndex;
	public static int birthDayIndex;
	/**
	 * Month lengths. February is rewritten to 28 or 29 when the birth year is edited, and since
	 * the array is static the value stays until the next year edit.
	 */
	private static int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	/**
	 * Footer headings: [0] while a name row is selected, [1] for the other rows.
	 */
	private static int[] pageTitleIds = {208, 209};
	/**
	 * Column headers and row labels for stats page 1; the arrays ending in B serve page 2.
	 */
	private static int[] columnHeaderIds = {141, 142, 143, 211};
	private static int[] rowLabelIds = {212, 213, 214, 215};
	private static int[] columnHeaderIdsB = {297, 216};
	private static int[] rowLabelIdsB = {295, 119, 120, 298};
	/**
	 * Cells of stats page 1, four rows of four value columns; cellTextsB holds four rows of two
	 * for page 2.
	 */
	public static String[] cellTexts = new String[16];
	public static String[] cellTextsB = new String[8];
	public static int[] autosaveTexts = {217, 218, 219};
	public static int menuTop = 0;
	public static final int[] currencyTexts = {275, 272, 273, 274};
	public static final int[] optionOrder = {0, 1, 2, 3};
	/**
	 * frameCount at the last isKeyPressedMask(17) in drawPlayerList; a long name starts to scroll
	 * once frameCount is more than 5 past it.
	 */
	public static long lastBlinkTime;
	/**
	 * dialogChoice as it was when the first message of the current screen was shown, or -1 before
	 * that; setScreen sets it back to -1.
	 */
	public static byte savedDialogChoice = -1;
	/**
	 * Style names, indexed by teamPlan[435], by the style menu cursor and by DEFAULT_TACTICS
	 * values.
	 */
	private static int[] styleTexts = {195, 196, 255};
	/**
	 * Up to three recorded substitutions as pairs: the even entry is a starting index below 11 and
	 * the odd entry a bench index of 11 or above. drawPlayerList draws rows found in the odd
	 * entries in style 2.
	 */
	public static int[] selectedSlots = {-1, -1, -1, -1, -1, -1};
	/**
	 * Number of pairs used in selectedSlots; swapLineupPlayers records no more than 3.
	 */
	public static int slotCount = 0;
	public static boolean slotsLocked;
	/**
	 * When -1, drawLabelWithValue draws spinner arrows around a value; hub entry 4 sets it to -1.
	 */
	public static int presetSwapSlot;
	public static int arrowStep;
	/**
	 * Formation slot opened in updateFormationMenu, or -1 while the slot list is shown.
	 */
	public static int pendingSlot = -1;
	/**
	 * Roster values gathered by fillListItems, read by drawPlayerList when side is -1.
	 */
	private static int[] listValues = new int[500];
	/**
	 * Player whose market value setScreen computes when screen 1048583 or 1048588 is entered.
	 */
	static int targetPlayerId;
	/**
	 * First team slot in the visible part of the team grid.
	 */
	private static int gridTop = 0;
	/**
	 * Labels indexed by TEAM_CLASSES values.
	 */
	private static int[] teamClassTexts = {260, 148, 149, 150, 261};
	/**
	 * Confirmation text of the team dialog, built once per opening and set back to null when the
	 * dialog is answered.
	 */
	private static String confirmText;
	/**
	 * First row shown by drawFixtureList.
	 */
	public static int listScroll;
	/**
	 * drawFixtureList compares its mode argument with these three; any other value draws group
	 * round-robin pairings.
	 */
	private static int leaguePairingMode = 1;
	public static int knockoutPairsMode = 4;
	public static int resultsMode = 5;
	/**
	 * Downward shift of the fixture list when it has fewer than 7 rows.
	 */
	private static int listOffsetY = 0;
	/**
	 * Five inclusive ranges of a 32-entry bracket, from the final back: 31, 28 to 29, 24 to 27, 16
	 * to 23 and 0 to 15. Their lengths 1, 2, 4, 8 and 16 match bracketRoundSizes.
	 */
	public static final int[] bracketRoundRanges = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
	public static final int[] bracketRoundSizes = {1, 2, 4, 8, 16};
	/**
	 * Set by setScreen so the following updateScreenFlags call leaves needRedraw raised.
	 */
	private static boolean skipNextUpdate;
	/**
	 * Market value loaded by setScreen for screens 1048583 and 1048588, which also writes it into
	 * textBuffer.
	 */
	static int currentValue;
	/**
	 * Characters per keypad digit, indexed by the digit. The last entry of each row is the digit
	 * itself. Name entry appends the first entry and cycles over all entries but the last, so key
	 * 7 gives P, Q, R, S and back to P. Keys 0 and 1 have no letters, and name entry accepts only
	 * keys 2 to 9.
	 */
	private static char[][] keypadLetters = {
		{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
		{'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
		{'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}
	};
	/**
	 * keysHeld value of the previous accepted key press. It is compared as a whole, so the same
	 * digit pressed with another key also held counts as a different key; it is -1 after a press
	 * that is not accepted.
	 */
	private static int lastKey = 0;
	/**
	 * Position in keypadLetters of the character last shown for a repeated key.
	 */
	private static int letterIndex = 0;
	/**
	 * Time of the last key press seen by name entry; drawLabelWithValue also reads it.
	 */
	private static long lastKeyTime = System.currentTimeMillis();
	/**
	 * Set by a delete and cleared once 1200 ms pass without a key.
	 */
	private static boolean deletedLetter = false;
	/**
	 * True only while drawLabelWithValue draws the value of a selected row.
	 */
	public static boolean drawingCursor = false;
	/**
	 * Name entry: '#' switches the row to digit entry; fieldFull blocks typing once the row holds
	 * its maximum length.
	 */
	private static boolean digitEntry;
	private static boolean fieldFull;
	/**
	 * Row y shared by drawRoundResults and drawProfileFields.
	 */
	private static int rowY;
	/**
	 * Number of filled fixtures counted by drawRoundResults.
	 */
	private static int fixtureCount;
	/**
	 * Month page shown by the calendar, 0 to 11.
	 */
	private static int calendarPage;
	/**
	 * Debug display level: 0 at start, then 1, 2 and 3 once cycled. The hub shows text 141 for 3,
	 * 142 for 2 and 143 otherwise.
	 */
	private static int debugLevel;
	/**
	 * Debug switch, toggled from the hub only while instantResult and debugFlag are set. When set,
	 * resolveMatch resolves the user match itself instead of using the result prepareMatch stored.
	 */
	private static boolean simulateUserMatch;
	/**
	 * userFormation on entering a formation screen, compared on exit and restored by the discard
	 * prompt.
	 */
	private static int savedFormation;
	/**
	 * 60-byte buffer used within saveOrLoadProfile and set back to null at its end.
	 */
	private static byte[] profileRecord;
	/**
	 * Byte counts of the two names, two bytes per character, stored in bytes 0 and 1 of the
	 * profile record.
	 */
	private static int firstNameBytes;
	private static int lastNameBytes;
	/**
	 * Index into styleTexts for the highlighted team, taken from DEFAULT_TACTICS.
	 */
	private static int teamStyle;
	/**
	 * League position after each round, by stageRound.
	 */
	private static byte[] leaguePositions = new byte[48];
	/**
	 * stageType and stageRound of the last resolved match, passed to copyRoundFixtures; the round
	 * is forced to 0 for stageType 4.
	 */
	private static int lastMatchKind;
	private static int lastMatchRound;
	/**
	 * Set by resolveMatch: true when round results screen 137 follows, false for stageType 4 and
	 * 5.
	 */
	private static boolean showResults;
	/**
	 * When set, swapLineupPlayers changes squadOrder without copying it into lineups.
	 */
	private static boolean lineupFrozen;
	public static boolean isFirstLaunch;
	public static boolean painting;
	/**
	 * Text ids of the four skill names; skill 0 of a pure keeper is labelled 276 instead.
	 */
	public static int[] skillTexts = {268, 269, 270, 271};

	/**
	 * Draws a full-width band of height h at y in outerColor, then an inner rectangle in
	 * innerColor inset by inset on the left and right and by insetY at top and bottom. With y 163,
	 * h 28 and both insets 1, as drawStatusBar passes, the inner fill covers x 1 to 174 and y 164
	 * to 189.
	 */
	public static void drawBannerBox(int innerColor, int outerColor, int y, int h, int inset, int insetY) {
	    graphics.setColor(outerColor);
	    graphics.fillRect(0, y, 176, h);
	    graphics.setColor(innerColor);
	    graphics.fillRect(inset, y + insetY, 176 - (inset << 1), h - (insetY << 1));
	}

	/**
	 * Draws the same fixed bottom banner as the third step of drawScreenChrome.
	 */
	public static void drawStatusBar(int x, int y, int w, int h) {
	    drawBannerBox(palette[20], palette[21], 163, 28, 1, 1);
	}

	/**
	 * placeText(1) reads string 55.
	 */
	public static String placeText(int place) {
	    return resourceString(place + 55 - 1);
	}

	/**
	 * Draws the soft-key labels at y 198, the left one aligned at x 5 and the right one at x 171,
	 * depending on the open dialogs and the current screen.
	 */
	public static void drawSoftKeys(int groupIndex, int screenStep) {
	    // On screen 32 with a notice open, menuSprite.menuText[1][0] is drawn first, clipped to
	    // the 10 px strip at y 196.
	    if (screenMode == 32 && noticeDialog) {
	        graphics.setClip(0, 196, 176, 10);
	        graphics.drawImage(menuSprite.menuText[1][0], 0, 0, 0);
	    }
	    // Soft keys are skipped while a dialog is open, for screenState 5 and 6, and on screen 43 with
	    // subScreen above 0. Screen 32 always draws them.
	    if (!noticeDialog && !saveDialog && !warningDialog && screenState != 5 && screenState != 6
	            && (subScreen < 1 || screenMode != 43) || screenMode == 32) {
	        try {
	            // An out-of-range index throws here, and the catch skips the whole draw for this
	            // call.
	            int labelMask = softKeyMasks[groupIndex][screenStep];
	            // Any label set by the handler overrides the table: only rightLabel set gives mask
	            // 2, and both set give mask 3.
	            if (leftLabel != null || rightLabel != null) {
	                labelMask = (leftLabel != null ? 1 : 0) | (rightLabel != null ? 1 : 0) << 1;
	            }
	            // The defaults are stored in the fields, so later calls see them as set and use
	            // mask 3 until setScreen or a handler resets them.
	            if (leftLabel == null) leftLabel = resourceString(133);

	            if (rightLabel == null) rightLabel = resourceString(81);

	            // The blanks are stored too; the fields stay empty strings until they are
	            // reassigned.
	            if (!redrawLabels) {
	                leftLabel = "";
	                rightLabel = "";
	            }
	            graphics.setClip(0, 0, 176, 206);
	            if ((labelMask & 1) != 0) {
	                drawTitledText(graphics, leftLabel, 5, 198, 0, 1, 0);
	            }
	            if ((labelMask & 2) != 0) {
	                drawTitledText(graphics, rightLabel, 171, 198, 0, 4, 0);
	            }
	            // Restores redrawLabels, so a blanking covers one call.
	            redrawLabels = true;
	        } catch (Exception e) {
	            // ignore
	        }
	    }
	}

	/**
	 * Draws count consecutive text ids from startId as a vertical menu with a 20 px pitch, leaving
	 * out the entry at hiddenIndex and closing its gap. The highlight compares selectedIndex with
	 * the raw index i. With count 4 and hiddenIndex 1 three entries show from menuOffsets[2] = 61:
	 * ids startId, startId + 2 and startId + 3 at y 61, 81 and 101.
	 */
	public static void drawMenuList(int startId, int count, int hiddenIndex) {
	    int curY = -1;
	    // On screen 8388608 the rows shift 10 px down; the value is added to the y argument.
	    int xOffset = (screenMode == 8388608) ? 10 : 0;

	    for (int i = 0; i < count; i++) {
	        // curY counts visible rows: it is bumped first and taken back for the hidden entry.
	        curY++;

	        if (i == hiddenIndex) {
	            curY--;
	            continue;
	        }

	        int stringId = startId + i;
	        // While tickStamp is 0, id 247 is swapped for 311, 327 or 328 depending on matchHalf.
	        if (stringId == 247 && tickStamp == 0L) {
	            if (matchHalf == 2) stringId = 311;
	            else if (matchHalf == 3) stringId = 327;
	            else if (matchHalf == 4) stringId = 328;
	        }

	        // menuOffsets is indexed by the visible count, which is one less when an entry is
	        // hidden.
	        drawLabelText(resourceString(stringId), 11,
	            menuOffsets[count - 1 - (hiddenIndex == -1 ? 0 : 1)] + (curY * 20) + xOffset,
	            selectedIndex == i);
	    }
	}

	/**
	 * Draws every entry, with none hidden.
	 */
	public static void drawMenuListPlain(int startId, int count, int unused) {
	    drawMenuList(startId, count, -1);
	}

	/**
	 * needRedraw is a one-frame redraw flag. Each call clears it, and screenChanged or
	 * hasPendingKey() raise it again. After setScreen, skipNextUpdate lets the raised flag survive
	 * one extra call.
	 */
	public static void updateScreenFlags() {
	  // needUpdate is cleared on every call, the skipped one included, so it lasts until the next
	  // call.
	  if (needUpdate) {
	    needUpdate = false;
	  }
	  if (!skipNextUpdate) {
		if (needRedraw) {
			needRedraw = false;
		  }
		  if (screenChanged) {
			needRedraw = true;
		    screenChanged = false;
		  }
		  if (hasPendingKey()) {
			  needRedraw = true;
		  }
	  } else {
	    // The skipped call also keeps screenChanged, which raises needRedraw again on the next
	    // call, so needRedraw stays up through two calls after setScreen.
	    skipNextUpdate = false;
	  }
	}

	/**
	 * Text that wraps to one or two lines at width 171 is drawn at titleYs[0]. Longer text is
	 * drawn by drawScrollText at 168.
	 */
	public static void drawFooterText(String helpText) {
	    String text;
	    // The wrapped copy only counts lines; drawing is given the raw text with width 171.
	    int lineCount = textLines(text = wrapText(helpText, 5, 171, false));

	    if (lineCount <= 2) {
	        drawWrapped(helpText, 5, titleYs[0], 12, 1, 0, -1, false, 171, false);
	    } else {
	        // The long case sets palette[20] before drawScrollText.
	        graphics.setColor(palette[20]);
	        drawScrollText(helpText, -5, 171, 168, 12, 2, 0);
	    }
	}

	/**
	 * Paints the background, then optionally the menu box and the bottom banner, in that order so
	 * the later parts are drawn over the background.
	 */
	public static void drawScreenChrome(boolean clearScreen, boolean drawMenuBar, boolean drawBanner) {
	    clearScreen(10201264);
	    if (drawMenuBar) {
	        Menu.drawMenuBox(graphics);
	    }
	    if (drawBanner) {
	        drawBannerBox(palette[20], palette[21], 163, 28, 1, 1);
	    }
	}

	/**
	 * The chrome is repainted when a redraw is pending or when stateTimer is 1.
	 */
	public static void drawChromeIfNeeded() {
	    if (GameState.needRedraw || stateTimer == 1) {
	        drawScreenChrome(true, true, true);
	    }
	}

	/**
	 * Lists the two leagues, each as a name row with a size row 17 px below it: league 0 at y 45
	 * and 62, league 1 at y 79 and 96, drawn only on redraw. Screen 1048578 adds a third entry at
	 * y 113, drawn every frame, and widens the cursor range from 2 to 3 values.
	 */
	public static void updateLeagueChoice(int headerStringId) {
	    drawFooterText(resourceString(titleStringIds[headerStringId]));
	    if (needRedraw) {
	        for (int i = 0; i < 2; i++) {
	            drawLabelText(leagueNames[i], 35, 45 + 17 * (i * 2), selectedIndex == i);
	            drawTitledText(graphics, "( " + GameState.leagueSizes[i] + " " + resourceString(102), 75, 45 + 17 * (i * 2 + 1), 0, 1,
	                selectedIndex == i ? 1 : 0);
	        }
	    }
	    // The extra entry is drawn outside the needRedraw check so its highlight follows the
	    // cursor each frame.
	    if (screenMode == 1048578) {
	        drawLabelText(resourceString(135), 35, 113, selectedIndex == 2);
	    }
	    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, screenMode == 1048578 ? 3 : 2, true);
	}

	/**
	 * Removes the game's record stores. If listRecordStores returns null, which it does when the
	 * suite has no stores, a fixed list of names is tried instead; otherwise every listed store
	 * except "glive" and "rfm_db_userteam" is deleted. Each deletion has its own try, so one
	 * failing store does not stop the rest.
	 */
	public static void deleteAllRecordStores() {
	    String[] stores = RecordStore.listRecordStores();

	    if (stores == null) {
	        final String[] fallback = {saveStoreName, stageStoreName, "ct", "rm", "rfm_db_team", "rfm_db_player", "minfo"};
	        for (int i = 0; i < fallback.length; i++) {
	            try {
	                RecordStore.deleteRecordStore(fallback[i]);
	            } catch (Exception e) {
	            }
	        }
	        return;
	    }

	    for (int i = 0; i < stores.length; i++) {
	        try {
	            if (!stores[i].equals("glive") && !stores[i].equals("rfm_db_userteam")) {
	                RecordStore.deleteRecordStore(stores[i]);
	            }
	        } catch (Exception e) {
	        }
	    }
	}

	/**
	 * Walks the eight day slots of currentMonth and records the user's cup pairings. In stageType
	 * 3 with stageRound below 3, the two team ids go to continentalCupPairs[2 * stageRound] and
	 * the next entry, so round 1 fills entries 2 and 3. In stageType 2 round 3, the stage is
	 * entered again with last argument 2 before nationalCupPair is filled.
	 */
	public static void recordCupPairings() {
	    buildStageSchedule(currentMonth, currentGroup);
	    for (int i = 0; i < 8; i++) {
	        enterStage(i, false, currentMonth, 3, 3);
	        if (stageType == 3 && stageRound < 3 && inContinentalCup) {
	            continentalCupPairs[stageRound * 2] = (byte) participantTeams[userSlot];
	            continentalCupPairs[stageRound * 2 + 1] = (byte) participantTeams[opponentSlot];
	        } else if (stageType == 2 && inNationalCup && stageRound == 3) {
	            enterStage(i, false, currentMonth, 3, 2);
	            nationalCupPair[0] = (byte) participantTeams[userSlot];
	            nationalCupPair[1] = (byte) participantTeams[opponentSlot];
	        }
	    }
	    // Once currentMonth reaches 4 the schedule restarts: roundFixtures is cleared and
	    // currentMonth and daySlot go back to 0.
	    if (currentMonth < 4) {
	        return;
	    }
	    // clearStats runs before the schedule is rebuilt for month 0.
	    clearStats();
	    Match.fillBytes(roundFixtures, (byte) -1);
	    currentMonth = 0;
	    daySlot = 0;
	    buildStageSchedule(currentMonth, currentGroup);
	    // daySlot is 0 here, so this enters slot 0 of the new schedule.
	    enterStage(daySlot % 8, false, currentMonth, 0, -1);
	}

	/**
	 * stageType 1 to 3 store into index stageType - 1. dayPlayed, cursor and scrollPos
	 * are reset whatever stageType is.
	 */
	public static void recordStageProgress() {
	    dayPlayed = false;
	    cursor = 0;
	    scrollPos = 0;
	    if (stageType >= 1 && stageType <= 3) {
	        // stageType 2 and 3 are the stages this class checks against inNationalCup and
	        // inContinentalCup, so indexes 1 and 2 hold their progress and index 0 the league.
	        roundsReached[stageType - 1] = (byte) activeRound;
	        lastStageRounds[stageType - 1] = (byte) stageRound;
	        stagePlayed[stageType - 1] = 0;
	    }
	}

	/**
	 * Draws a 122 x 33 white panel at 28, 103 with two frames around it, each one pixel further
	 * out.
	 */
	public static void drawLoadingBox(int labelId, boolean highlight) {
	    graphics.setClip(0, 0, 176, 206);
	    graphics.setColor(16777215);
	    graphics.fillRect(28, 103, 122, 33);
	    drawFrame(27, 102, 124, 36);
	    drawFrame(26, 101, 126, 36);
	}

	/**
	 * Same panel as drawLoadingBox but 49 px high, starting at y 93.
	 */
	public static void drawNoticeBox(int labelId) {
	    graphics.setClip(0, 0, 176, 206);
	    graphics.setColor(16777215);
	    graphics.fillRect(28, 93, 122, 49);
	    drawFrame(27, 92, 124, 52);
	    drawFrame(26, 91, 126, 52);
	}

	/**
	 * The money is stored divided by 10 in a short, so 123456 becomes 12345; amounts of 327680 or
	 * more exceed the short range.
	 */
	private static void recordTeamValue() {
	    // moneyHistory holds one entry per (currentMonth, daySlot), at index daySlot +
	    // currentMonth * 8.
	    GameState.moneyHistory[daySlot + currentMonth * 8] = (short) (GameMenu.getTeamMoney(GameState.userTeamId) / 10);
	}

	/**
	 * daySlot runs 0..7, and its wrap advances currentMonth; currentMonth reaching 6 advances
	 * gameYear. From daySlot 7 and currentMonth 5, one tick gives daySlot 0, currentMonth 6
	 * and gameYear + 1.
	 */
	public static void advanceDay() {
	    if (++daySlot == 8) {
	        daySlot = 0;
	        if (++currentMonth == 6) gameYear++;
	        buildStageSchedule(currentMonth, currentGroup);
	    }
	    // The value is recorded after the advance, in the entry for the new day and month.
	    recordTeamValue();
	}

	/**
	 * Saves the career according to autosaveMode: mode 0 saves on every call while autoPlay is
	 * false, mode 3 on odd daySlot values, mode 1 on daySlot 7 and 0, and other modes do not save
	 * here. With mode 3, daySlot 3 saves and daySlot 4 does not.
	 */
	public static void autoSave() {
	    if (autosaveMode == 0 && !autoPlay ||
	        (autosaveMode == 3 && (daySlot & 1) != 0) ||
	        (autosaveMode == 1 && (daySlot % 8 == 7 || daySlot % 8 == 0))) {
	        ScreenController.saveOrLoadCareer(true);
	    }
	}

	/**
	 * Hub: draws the menu, runs any open dialog instead of the menu, and on a selection dispatches
	 * on selectedIndex 1 to 8.
	 */
	public static void updateHub() {

	    // Full redraw: background, the debug status at y 50 when instantResult is set, then the
	    // eight entries centred at x 88 from y 30, 16 px apart.
	    if (needRedraw) {
	        clearScreen(10201264);
	        if (instantResult) {
	            drawTitledText(graphics, simulateUserMatch ? resourceString(139) : resourceString(140), 2, 50, 0, 1, 2);
	            drawTitledText(graphics,
	                debugLevel == 3 ? resourceString(141) :
	                debugLevel == 2 ? resourceString(142) : resourceString(143),
	                90, 50, 0, 1, 1);
	        }
	        for (int i = 0; i < mainMenuIds.length; i++) {
	            drawTitledText(graphics, resourceString(mainMenuIds[i]), 88, 30 + (i << 4), 0, 2, (i == TeamMenu.selectedIndex - 1 ? 1 : 0));
	        }
	    }

	    // Dialogs are checked in the order notice, info, save, and each returns, so the menu takes
	    // no keys while one is open.
	    if (noticeDialog) {
	        showMessageWithStatus(resourceString(246), -1, 1, true);
	        if (isKeyPressedMask(256)) {
	            noticeDialog = false;
	        }
	        return;
	    }

	    if (infoDialog) {
	        showMessageWithStatus(resourceString(334), -1, 1, true);
	        if (isKeyPressedMask(256)) {
	            infoDialog = false;
	        }
	        return;
	    }

	    if (saveDialog) {
	        // Two-choice save prompt. On confirmation, choice 0 leaves to screen 32 with
	        // screenState 5; the other choice closes the dialog and stays on the hub.
	        showMessageWithStatus(resourceString(145), 2, 2, false);
	        if (isKeyPressedMask(256)) {
	            scrollOffset = 0;
	            if (dialogChoice == 0) {
	                setScreen(32);
	                subMenuActive = false;
	                screenState = 5;
	                lastMenuSelection = 1;
	                return;
	            }
	            saveDialog = false;
	        }
	        return;
	    }

	    Menu.updateCheat();

	    // Mask 1 moves back and mask 16 forward through entries 1 to 8, with 1 wrapping to 8 and 8
	    // to 1.
	    if (isKeyPressedMask(1)) {
	        if (TeamMenu.selectedIndex > 1) {
	            TeamMenu.selectedIndex--;
	        } else if (TeamMenu.selectedIndex == 1) {
	            TeamMenu.selectedIndex = mainMenuIds.length;
	        }
	    } else if (isKeyPressedMask(16)) {
	        if (TeamMenu.selectedIndex < mainMenuIds.length) {
	            TeamMenu.selectedIndex++;
	        } else if (TeamMenu.selectedIndex == mainMenuIds.length) {
	            TeamMenu.selectedIndex = 1;
	        }
	    } else if (isKeyDown(12544)) {
	        requestSound(5);
	        int opt = selectedIndex;
	        lastMenuSelection = selectedIndex;
	        // With isKeyDown(4096) the save dialog opens whatever entry is selected.
	        if (isKeyDown(4096)) {
	            opt = 8;
	        }

	        switch (opt) {
	        case 1:
	            // With a stage result pending and the debug simulation off, entry 1 opens screen
	            // 256 with both team names loaded and GameScreen.viewedTeamId set to the opponent;
	            // otherwise the day is simulated at once.
	            if (showStageResult && !simulateUserMatch) {
	                setScreen(256);
	                GameMenu.loadNameSlot(0, participantTeams[userSlot]);
	                GameMenu.loadNameSlot(1, GameScreen.viewedTeamId = participantTeams[opponentSlot]);
	            } else {
	                autoPlay = false;
	                // autoPlay is rebuilt on every start and is set only when mask 8448 is also
	                // pressed.
	                if (isKeyPressedMask(8448)) autoPlay = true;
	                if (!showStageResult || simulateUserMatch) {
	                    simulateDay();
	                }
	            }
	            break;

	        case 2:
	            GameMenu.loadNameSlot(0, userTeamId);
	            setScreen(512);
	            break;

	        case 3:
	            if (focusIndex == 8) focusIndex = 9;
	            if (playerSkills == null) {
	                int idx = 7;
	                boolean hasDifferent = false;

	                // If teamPlan[7..96] are all zero and teamPlan[5] is still 0, the data
	                // counts as never set up: teamPlan[6] is set and the 54 training bytes are
	                // written as zero.
	                for (int i = 7; i < 97; i++) {
	                    if (teamPlan[i] != 0) { hasDifferent = true; break; }
	                }
	                if (!hasDifferent && teamPlan[5] == 0) {
	                    teamPlan[5] = 0; teamPlan[6] = 1;
	                    idx = 7;
	                    for (int i = 0; i < 18; i++)
	                        for (int j = 0; j < 3; j++)
	                            teamPlan[idx++] = 0;
	                }

	                // playerSkills is built from teamPlan only while it is null, so edits held in
	                // playerSkills survive reopening the screen.
	                idx = 7;
	                playerSkills = new byte[18][3];
	                for (int i = 0; i < 18; i++)
	                    for (int j = 0; j < 3; j++)
	                        playerSkills[i][j] = teamPlan[idx++];
	            }
	            setScreen(65536);
	            break;

	        case 4:
	            // Allowed only when currentMonth is 0 or 6; otherwise a notice is shown.
	            if (currentMonth == 0 || currentMonth == 6) {
	            	presetSwapSlot = -1;
	                setScreen(1048578);
	            } else {
	                noticeDialog = true;
	                scrollText = null;
	            }
	            break;

	        case 5:
	            setScreen(2048);
	            break;

	        case 6:
	            setScreen(8192);
	            break;

	        case 7:
	            // The working settings are loaded from savedSettings, so the options screen starts
	            // from the stored values.
	            autosaveMode = savedSettings[7];
	            currencyIndex = savedSettings[6];
	            setScreen(16384);
	            break;

	        case 8:
	            dialogChoice = 1;
	            saveDialog = true;
	            break;

	        default:
	            break;
	        }

	    } else if (isKeyPressedMask(2048) && debugFlag) {
	        // These debug keys act only with debugFlag set and only in a frame without a
	        // selection.
	        instantResult = !instantResult;
	    } else if (isKeyPressedMask(512) && debugFlag) {
	        // debugLevel cycles 1, 2, 3 and never rests on 0.
	        debugLevel = ++debugLevel % 4;
	        if (debugLevel == 0) debugLevel = 1;
	    } else if (instantResult && isKeyPressedMask(1024) && debugFlag) {
	        simulateUserMatch = !simulateUserMatch;
	    }

	    // This runs after the selection, so a notice opened by entry 4 closes again in the same
	    // frame if a key in mask 85 was also pressed.
	    if (isKeyPressedMask(85)) {
	        scrollOffset = 0;
	        noticeDialog = false;
	    }
	}

	/**
	 * Plays out the current day: marks the calendar entry, resolves matches along one of two paths
	 * and moves to screen 136.
	 */
	public static void simulateDay() {
	    // Stage progress is recorded first when the debug simulation is on, or in stageType 2
	    // rounds 0 to 2.
	    if (simulateUserMatch || (stageType == 2 && stageRound <= 2)) {
	        recordStageProgress();
	    }
	    // calendarResults has 32 entries per currentMonth and 4 per daySlot: currentMonth 2 with
	    // daySlot 3 writes calendarResults[76].
	    calendarResults[(currentMonth << 5) + 4 * daySlot] = -2;
	    dayPlayed = true;

	    // With both simulateUserMatch and showStageResult set, resolveMatch handles the user match
	    // and the others. Otherwise only the other matches are simulated here, with roundFixtures
	    // cleared and the result saved, unless suppressSave is set.
	    if (simulateUserMatch && showStageResult) {
	        showResults = false;
	        if (userSlot != -1) {
	            // simulateOtherMatches reads skipAnimation during resolveMatch, so the flag must be
	            // cleared right after.
	            skipAnimation = true;
	            resolveMatch();
	            skipAnimation = false;
	        }
	    } else if (!suppressSave) {
	        simulateOtherMatches(true);
	    }

	    setScreen(136);

	    // stageType 0, 4 and 5 skip this update, whose stagePlayed index is stageType - 1.
	    if (stageType != 0 && stageType != 4 && stageType != 5) {
	        stagePlayed[stageType - 1] = 1;
	        for (int j = 0; j < 5; j++) {
	            excludedPlayers[j] = injuredPlayers[j];
	        }
	        excludedCount = injuredCount;
	        injuredCount = 0;
	    }
	}

	/**
	 * Simulates the matches that do not involve userSlot or opponentSlot. Stage types 3 and 2
	 * cover 16 slots and differ in the first simulateRound flag and the syncStageSlot index; the
	 * league covers leagueSizes[currentGroup] slots; stageType 4 resolves pair 0 against 1 unless
	 * inFinalPair is set; other stage types do nothing.
	 */
	private static void simulateOtherMatches(boolean save) {
	    // With save set, roundFixtures is cleared to -1 before the round is simulated.
	    if (save) {
	        Match.fillBytes(roundFixtures, (byte) -1);
	    }

	    if (skipAnimation && stageType != 4) {
	        randomRange(0, 15);
	    }

	    if (stageType == 3) {
	        for (int j = 0; j < 16; j++) {
	            if (j != userSlot && j != opponentSlot) {
	                GameMenu.loadNameSlot(1, participantTeams[j]);
	            }
	        }
	        updateRatings();
	        Match.simulateRound(false, true);
	        // With save set the results are synced and copied at once; resolveMatch passes false
	        // and copies the fixtures itself later.
	        if (save) {
	            Menu.syncStageSlot(true, 3);
	            copyRoundFixtures(stageType, true, stageRound);
	        }

	    } else if (stageType == 2) {
	        for (int j = 0; j < 16; j++) {
	            if (j != userSlot && j != opponentSlot) {
	                GameMenu.loadNameSlot(1, participantTeams[j]);
	            }
	        }
	        updateRatings();
	        Match.simulateRound(true, true);
	        if (save) {
	            Menu.syncStageSlot(true, 2);
	            copyRoundFixtures(stageType, true, stageRound);
	        }

	    } else if (stageType == 1) {
	        for (int j = 0; j < leagueSizes[currentGroup]; j++) {
	            if (j != userSlot && j != opponentSlot) {
	                GameMenu.loadNameSlot(1, participantTeams[j]);
	            }
	        }
	        updateRatings();
	        simulateLeagueRound(true, false);

	    } else if (stageType == 4 && !inFinalPair) {
	        roundPos = 0;
	        Match.resolveRound(0, 1, false, false, false, false, -1, false);
	    }
	}

	/**
	 * scrollPos moves by 8 rows, or by 5 in the top-ten view. Up clamps at 0, and a step reaching
	 * maxCount is undone: with maxCount 20, scrollPos 12 stays 12.
	 */
	public static void updateRoundTables() {
	    int maxCount = participantCount;
	    int scrollStep = 8;

	    // Three views: the top scorers on page 2 once a round is under way, the cup bracket from
	    // activeRound 3 in stage types 2 and 3, and the standings table otherwise. Only the
	    // top-scorer view changes scrollStep and maxCount.
	    if (resultsPage == 2 && (activeRound >= 0 || GameState.roundActive)) {
	        GameMenu.buildTopTen(true, stageType - 1);
	        rankingTextOffset = 1;
	        drawTopScorers(true, true);
	        scrollStep = 5;
	        maxCount = topScorers.length;
	    } else if (activeRound >= 3 && (stageType == 2 || stageType == 3)) {
	        // National round 3 rebuilds the 16-team bracket before it is drawn.
	        if (stageRound == 3 && stageType == 2) {
	            GameState.buildBracket(16);
	        }
	        drawBracket(true, participantTeams, true, activeRound);
	    } else {
	        viewedCompetition = stageType;
	        drawTable(stageType, true, true);
	    }

	    // Continental group tables move through tablePage over 8 pages instead of scrolling, with
	    // scrollPos held at 0.
	    if (resultsPage != 2 && activeRound < 3 && stageType == 3) {
	        scrollPos = 0;
	        tablePage = Match.moveCursorWrap(64, 4, tablePage, 8, false);
	    } else if (isKeyPressedMask(1)) {
	        if ((scrollPos -= scrollStep) <= 0) {
	            scrollPos = 0;
	        }
	    } else if (isKeyPressedMask(16)) {
	        if ((scrollPos += scrollStep) >= maxCount) {
	            scrollPos -= scrollStep;
	        }
	    }
	}

	/**
	 * Each row is a 4-byte roundFixtures entry: two team indices in the low 6 bits, then two bytes
	 * passed to pairText(...). fixtureCount counts entries up to participantCount / 2 or the first
	 * -1.
	 */
	protected static void drawRoundResults() {
	    // Title at the top, centred at x 88.
	    drawTitledText(graphics, resourceString(146), 88, 22, 0, 18, 1);
	    fixtureCount = 0;
	    while (fixtureCount < participantCount >> 1 && roundFixtures[fixtureCount << 2] != -1) fixtureCount++;

	    // rowY starts at scrollOffset and grows 17 per row. Rows outside 29..174 are skipped but
	    // still advance rowY, so scrollOffset acts as the scroll offset.
	    rowY = scrollOffset;
	    for (int i = 0; i < fixtureCount; i++) {
	        if ((rowY += 17) <= 29 || rowY >= 174) continue;

	        // The low 6 bits are the participant slot; higher bits are masked off before
	        // participantTeams is indexed.
	        int teamA = roundFixtures[i << 2] & 0x3F;
	        int teamB = roundFixtures[(i << 2) + 1] & 0x3F;

	        // userSlot's crest blinks: it is hidden while pauseCounter % 10 is 5 to 9.
	        if (teamA != userSlot || pauseCounter % 10 < 5) {
	            drawTeamIcon(graphics, participantTeams[teamA], 42, rowY + 2);
	        }
	        drawTitledText(graphics, teamCodes[participantTeams[teamA]], 61, rowY + 3, 0, 1, 0);

	        if (teamB != userSlot || pauseCounter % 10 < 5) {
	            drawTeamIcon(graphics, participantTeams[teamB], 121, rowY + 2);
	        }
	        drawTitledText(graphics, teamCodes[participantTeams[teamB]], 115, rowY + 3, 0, 4, 0);

	        // The last two bytes of the entry become the centre text through pairText.
	        drawTitledText(graphics, pairText(roundFixtures[(i << 2) + 2], roundFixtures[(i << 2) + 3]), 88, rowY + 3, 0, 2, 0);
	    }

	    // scrollOffset drops by 2 per call. Once the last row is above 42, the list restarts at
	    // 186; with fixtureCount = 3 that happens when scrollOffset falls below -9.
	    scrollOffset -= 2;
	    if (scrollOffset + fixtureCount * 17 < 42) scrollOffset = 186;
	}

	/**
	 * Settles the user match and the rest of the round, then books standings, result counters,
	 * manager points, trophies and rank, copies the fixtures and moves to a result screen.
	 */
	public static void resolveMatch() {
	    dayPlayed = true;

	    // Only the debug simulation resolves the user match here; otherwise prepareMatch has
	    // already done it and lastResult holds its outcome.
	    if (simulateUserMatch) {
	        int home = userAtHome ? userSlot : opponentSlot;
	        int away = userAtHome ? opponentSlot : userSlot;

	        int outcome = Match.resolveRound(home, away, true, true, true, true, stageType - 1, false) & 0x0F;

	        // Home gets column 5 - outcome and away column outcome + 1: a home win (3) bumps home
	        // column 2 and away column 4, a draw bumps column 3 on both, and an outcome of 1 bumps
	        // home column 4 and away column 2.
	        statTable[home][5 - outcome]++;
	        statTable[away][outcome + 1]++;

	        if (outcome == 3) {
	            statTable[home][1] += 3;
	        } else if (outcome == 2) {
	            statTable[home][1]++;
	            statTable[away][1]++;
	        } else {
	            statTable[away][1] += 3;
	        }

	        lastResult = outcome;
	    }

	    // This call neither clears nor saves the fixtures; they are copied further down.
	    simulateOtherMatches(false);

	    // After continental round 5, standings are sorted while a round is active.
	    if (stageType == 3 && stageRound == 5 && GameState.roundActive) {
	        Match.sortStandings();
	    }

	    int result = lastResult;
	    int scoreSide = 1;
	    int side = tieOutcome;

	    // lastResult is seen from home. When userAtHome is false, userSlot played away, so result
	    // and tieOutcome are mirrored as 4 - value: 3 becomes 1 and 2 stays 2.
	    if (userAtHome) {
	        scoreSide = 0;
	    } else {
	        result = (3 - result + 1);
	        side = (3 - tieOutcome + 1);
	    }

	    // scoreSide 0 counts home games and 1 away games; stageType 4, national rounds with
	    // activeRound up to 2 and continental round 12 use a third set, so resultCounts spans nine
	    // entries.
	    if (stageType == 4 || (stageType == 2 && activeRound <= 2) || (stageType == 3 && stageRound == 12)) {
	        scoreSide = 2;
	    }

	    // Each scoreSide has three counters, best result first. scoreSide 1 with result 1
	    // increments resultCounts[5].
	    resultCounts[scoreSide * 3 + 3 - result]++;

	    // leagueIndex picks one of five columns of resultManagerPoints; stageType 5, and
	    // stageType 1 with odd currentGroup, fold onto 0. Result 3 reads
	    // resultManagerPoints[leagueIndex] and result 1 reads resultManagerPoints[leagueIndex + 10].
	    int leagueIndex = stageType;
	    if (stageType == 1 && (currentGroup & 1) != 0) {
	        leagueIndex = 0;
	    }
	    if (leagueIndex == 5) {
	        leagueIndex = 0;
	    }

	    // Example: a draw (result 2) in stageType 3 adds resultManagerPoints[3 + 5], which is
	    // entry 8.
	    managerPoints += resultManagerPoints[leagueIndex + (3 - result) * 5];

	    if (stageType == 1) {
	        // The user's place, counted from 0, goes to competitionResults[0] and to
	        // leaguePositions for this round.
	        byte[] standingOrder = computeSortedOrder(participantCount, 0);
	        for (int i = 0; i < standingOrder.length; i++) {
	            if (standingOrder[i] == userSlot) {
	                competitionResults[0] = (byte) i;
	                leaguePositions[stageRound] = (byte) i;
	                break;
	            }
	        }
	        // The last league round is 2 * (teams - 1) - 1; with 18 teams that is round 33. There,
	        // place 0 counts a title in trophyCounts[0] and place 1 a second place in
	        // trophyCounts[1].
	        if (lastStageRounds[0] == ((leagueSizes[currentGroup] - 1) << 1) - 1) {
	            if (leaguePositions[stageRound] == 0) {
	                leagueWon = true;
	                trophyCounts[(stageType - 1) << 1]++;
	            } else if (leaguePositions[stageRound] == 1) {
	                trophyCounts[((stageType - 1) << 1) + 1]++;
	            }
	        }
	    } else if ((stageType == 2 && stageRound == 10) || stageType == 4 || (stageType == 3 && stageRound == 12)) {
	        // Finals are national round 10, every stageType 4 match and continental round 12. A
	        // win sets competitionResults[stageType - 1] to 1, adds
	        // trophyManagerPoints[leagueIndex + 8] and counts at 2 * (stageType - 1); any other
	        // result counts at the next index, so stageType 4 uses entries 6 and 7.
	        if (result == 3) {
	            competitionResults[stageType - 1] = 1;
	            managerPoints += trophyManagerPoints[leagueIndex + 8];
	            trophyCounts[(stageType - 1) << 1]++;
	        } else {
	            trophyCounts[((stageType - 1) << 1) + 1]++;
	        }
	    }

	    // side is tieOutcome, mirrored for an away user in the same way as result.
	    GameMenu.updateCupProgress(side);

	    // managerRank becomes the highest j whose managerRankThresholds[j] is exceeded by
	    // managerPoints. If none is exceeded, managerRank keeps its old value.
	    for (int j = 4; j >= 0; j--) {
	        if (managerPoints > GameState.managerRankThresholds[j]) {
	            managerRank = (byte) j;
	            break;
	        }
	    }

	    // Stage types 4 and 5 are not synced here and do not touch stagePlayed.
	    if (stageType != 5 && stageType != 4) {
	        Menu.syncStageSlot(true, stageType);
	        stagePlayed[stageType - 1] = 1;
	    }

	    // leagueStarted turns to 1 after the first league match and is not reset here.
	    if (stageType == 1 && leagueStarted == 0) {
	        leagueStarted = 1;
	    }

	    lastMatchKind = stageType;
	    lastMatchRound = stageRound;
	    if (stageType == 4) lastMatchRound = 0;

	    if (stageType != 0 && stageType != 5 && stageType != 4) {
	        copyRoundFixtures(lastMatchKind, true, lastMatchRound);
	    }

	    // The first 64 bytes of roundFixtures are saved here and written back after the
	    // storeUserCupPair calls. Whatever those calls leave in roundFixtures is therefore
	    // replaced by the saved copy.
	    System.arraycopy(roundFixtures, 0, roundFixturesBackup, 0, 64);
	    System.arraycopy(roundFixtures, 0, roundFixturesBackup, 0, 64);

	    // Cup pairings are stored only within national rounds 0 to 9 and continental rounds 5 to
	    // 11.
	    if ((stageType == 2 && stageRound < 10 && stageRound >= 0) || (stageType == 3 && stageRound >= 5 && stageRound < 12)) {
	        if (stageType == 2) {
	            if (inNationalCup && GameState.roundActive) {
	                Match.storeUserCupPair(roundsReached[1] + 1, true, participantTeams);
	            }
	        } else if (inContinentalCup) {
	            if (stageRound == 5) {
	                Match.storeUserCupPair(3, false, participantTeams);
	            } else if (GameState.roundActive) {
	                Match.storeUserCupPair(roundsReached[2] + 1, false, participantTeams);
	            } else if (stageRound < 5) {
	                selectedGroup = userSlot >> 2;
	                byte[] groupOrder = computeSortedOrder(4, selectedGroup);
	                for (int j = 0; j < 4; j++) {
	                    groupOrder[j] = (byte) j;
	                }
	            }
	        }
	    }

	    System.arraycopy(roundFixturesBackup, 0, roundFixtures, 0, 64);
	    System.arraycopy(roundFixturesBackup, 0, roundFixtures, 0, 64);

	    showResults = (stageType != 5 && stageType != 4);
	    if (showResults) {
	        // scrollOffset is set after setScreen because setScreen resets it to 0. At 186 the
	        // first row of drawRoundResults (drawn at scrollOffset + 17) starts past its 174
	        // cutoff and scrolls in.
	        setScreen(137);
	        scrollOffset = 186;
	    } else {
	        setScreen(136);
	    }
	}

	/**
	 * Returns the local indices 0..size-1 of rows statTable[group*size] to
	 * statTable[group*size+size-1], best first. Ranking is by higher column 1, then higher
	 * readShortBE(row, 5), then higher column 7. For size 4 and group 1 it ranks rows 4 to 7 but
	 * returns 0 to 3, not the row numbers.
	 */
	public static byte[] computeSortedOrder(int size, int group) {
	    // order starts as 0 to size - 1 and is permuted together with the three key arrays.
	    byte[] order = new byte[size];
	    for (int i = 0; i < size; i++) {
	        order[i] = (byte) i;
	    }

	    short[] primary = new short[size];
	    short[] secondary = new short[size];
	    short[] tertiary = new short[size];
	    for (int i = 0; i < size; i++) {
	        // Columns 1 and 7 are read as unsigned values from 0 to 255.
	        primary[i] = (short) (statTable[group * size + i][1] & 0xFF);
	        secondary[i] = readShortBE(statTable[group * size + i], 5);
	        tertiary[i] = (short) (statTable[group * size + i][7] & 0xFF);
	    }

	    // Exchange sort: each position i takes the best remaining row by swapping with any better
	    // j. Equal rows are never swapped with each other directly, but a swap can carry one past
	    // its equal: keys 5, 5, 9 end as 9, 5, 5 with the two fives reversed.
	    for (int i = 0; i < size; i++) {
	        for (int j = i + 1; j < size; j++) {
	            boolean shouldSwap = false;
	            if (primary[i] < primary[j]) {
	                shouldSwap = true;
	            } else if (primary[i] == primary[j] && secondary[i] < secondary[j]) {
	                shouldSwap = true;
	            } else if (primary[i] == primary[j] && secondary[i] == secondary[j] && tertiary[i] < tertiary[j]) {
	                shouldSwap = true;
	            }
	            if (shouldSwap) {
	                short tmpVal = primary[i]; primary[i] = primary[j]; primary[j] = tmpVal;
	                byte tmpId = order[i]; order[i] = order[j]; order[j] = tmpId;
	                short tmpSec = secondary[i]; secondary[i] = secondary[j]; secondary[j] = tmpSec;
	                short tmpTer = tertiary[i]; tertiary[i] = tertiary[j]; tertiary[j] = tmpTer;
	            }
	        }
	    }
	    return order;
	}

	/**
	 * Starts the user match: moves injuredPlayers into excludedPlayers, resets match counters,
	 * decides the result up front through Match.resolveRound, books it in statTable, resets both
	 * lineups, prepares the 29 x 24 buffer, then either opens the match screen or resolves at
	 * once.
	 */
	public static void prepareMatch() {
	    System.gc();
	    needsGc = false;

	    // stageType 4 skips copying injuredPlayers into excludedPlayers and the
	    // excludedCount/injuredCount roll-over.
	    if (stageType != 4) {
	        for (int i = 0; i < 5; i++) {
	            excludedPlayers[i] = injuredPlayers[i];
	        }
	        excludedCount = injuredCount;
	        injuredCount = 0;
	    }

	    userScorerCount = 0;
	    opponentScorerCount = 0;
	    goalCount = 0;
	    matchHalf = 0;
	    matchFinished = false;
	    noAutoPause = false;
	    score[1] = score[0] = 0;

	    int homeIdx = userAtHome ? userSlot : opponentSlot;
	    int awayIdx = userAtHome ? opponentSlot : userSlot;

	    // The result is decided here, before the match screen starts; the fifth argument is false
	    // for stageType 4.
	    byte result = Match.resolveRound(homeIdx, awayIdx, true, true, stageType != 4, false, stageType - 1, false);

	    // The high nibble goes to tieOutcome and the low nibble is the outcome, so 0x23 gives
	    // tieOutcome 2 and place 3. The mask is applied after int promotion, so a negative byte
	    // still yields 0..15.
	    tieOutcome = (result & 0xF0) >> 4;
	    int place = result & 0x0F;

	    // Same booking as resolveMatch: place 3 bumps home column 2 and away column 4 and gives
	    // the home side 3 points.
	    statTable[homeIdx][5 - place]++;
	    statTable[awayIdx][place + 1]++;

	    if (place == 3) {
	        statTable[homeIdx][1] += 3;
	    } else if (place == 2) {
	        statTable[homeIdx][1]++;
	        statTable[awayIdx][1]++;
	    } else {
	        statTable[awayIdx][1] += 3;
	    }

	    lastResult = place;

	    // Both lineups start as identity orders, where entry p holds p.
	    for (int t = 0; t < 2; t++) {
	        for (int p = 0; p < lineups[t].length; p++) {
	            lineups[t][p] = (byte) p;
	        }
	    }

	    teamLabels[0] = teamCodes[participantTeams[userSlot]];
	    teamLabels[1] = teamCodes[participantTeams[opponentSlot]];
	    // The buffer image is created once and reused; each match clears it to black.
	    if (fieldImage == null) {
	        fieldImage = Image.createImage(29, 24);
	        bufferGraphics = fieldImage.getGraphics();
	    }
	    bufferGraphics.setClip(0, 0, 29, 24);
	    bufferGraphics.setColor(0);
	    bufferGraphics.fillRect(0, 0, 29, 24);

	    // With instantResult unset the match plays on screen 8388619; with instantResult set the
	    // result is resolved at once.
	    if (!instantResult) {
	        setScreen(8388619);
	        speedLevel = 0;
	        startNextPeriod();
	    } else {
	        // The opponent's name is loaded into slot 1, then resolveMatch books the rest using
	        // the lastResult set above.
	        GameMenu.loadNameSlot(1, participantTeams[opponentSlot]);
	        resolveMatch();
	    }

	    // Music stops on both paths.
	    stopMusic();
	}

	/**
	 * Row 0 is the first name, 1 the last name, 2 to 4 the birth day, month and year, 5 the city
	 * and 6 the nationality. Only the selected row is redrawn each frame, unless needRedraw asks
	 * for all.
	 */
	public static void handleProfileInput() {
	    // Rows 0 to 6; a row is drawn when it is selected and no notice is open, or on a full
	    // redraw.
	    for (int field = 0; field < profileMenuIds.length - 2; field++) {
	        if (field == selectedIndex && !noticeDialog || needRedraw) {
	            if (field < 2) {
	                drawLabelWithValue(resourceString(profileMenuIds[field]), profileFields[field], 10, 43 + field * 20, 35, field == selectedIndex, false, true);
	            } else if (field == 6) {
	                drawLabelAndReturnEnd(resourceString(profileMenuIds[field]), profileFields[field], 10, 123, 91, field == selectedIndex, false, field == selectedIndex);
	            } else if (field >= 2 && field <= 4) {
	                // Day, month and year share one line at y 83: each label starts 30 px left of
	                // where the previous value ended, and field jumps to 4 so rows 3 and 4 are not
	                // drawn again. Values show 1-based and zero-padded, so day index 4 shows 05.
	                int labelEnd = 0;
	                labelEnd = drawLabelAndReturnEnd(resourceString(profileMenuIds[2]), birthDayIndex < 9 ? "0" + (birthDayIndex + 1) + "" : (birthDayIndex + 1) + "", 10, 83, 74, selectedIndex == 2, false, selectedIndex >= 2 && selectedIndex <= 4);
	                labelEnd -= 30;
	                labelEnd = drawLabelAndReturnEnd(resourceString(profileMenuIds[3]), birthMonthIndex < 9 ? "0" + (birthMonthIndex + 1) + "" : (birthMonthIndex + 1) + "", labelEnd, 83, 96, 3 == selectedIndex, false, false);
	                field = 4;
	                labelEnd -= 30;
	                drawLabelAndReturnEnd(resourceString(profileMenuIds[4]), (birthYearOffset + 1947) + "", labelEnd, 83, 123, 4 == selectedIndex, false, false);
	            } else {
	                // Row 5, the city, lands at y 43 + 20 * 3 = 103; row 6 sits at 123.
	                drawLabelAndReturnEnd(resourceString(profileMenuIds[field]), resourceString(cityIds[cityIndex]), 10, 43 + 20 * (field - 2), 92, field == selectedIndex, false, field == selectedIndex);
	            }
	        }
	    }

	    if (selectedIndex < 2) {
	        boolean isFirstNameField = (selectedIndex <= 1);
	        boolean isNameField = isFirstNameField;

	        // Mask 512 toggles digitEntry.
	        if (isKeyPressedMask(512)) {
	            digitEntry = !digitEntry;
	        }

	        if (!isNameField && !digitEntry) {
	            numericKeypad = false;
	        } else {
	            numericKeypad = true;
	        }

	        // Names hold at most 7 characters.
	        int maxLength = isNameField ? 7 : 6;
	        int digitCount = 0;

	        if (!isNameField && !digitEntry) {
	            if (textBuffer.length() > 0) {
	                digitCount = Integer.parseInt(textBuffer.toString());
	            }
	            if (keysHeld != 0) {
	                if (isKeyHeld(32772)) {
	                    digitCount += repeatSteps[keyRepeatLevel * 2];
	                    if (digitCount > repeatMaxValue) digitCount = 0;
	                    textBuffer.setLength(0);
	                    textBuffer.append(digitCount);
	                } else if (isKeyHeld(131136)) {
	                    digitCount -= repeatSteps[keyRepeatLevel * 2];
	                    if (digitCount < 0) digitCount = repeatMaxValue;
	                    textBuffer.setLength(0);
	                    textBuffer.append(digitCount);
	                }
	            }
	        } else if (keysHeld != 0 && textBuffer.length() <= maxLength) {
	            int pressedKey;
	            // Each keypad bit maps to one digit; -2 marks a held key that is not a digit key.
	            if ((keysHeld & 0x400) != 0) {
	                pressedKey = 0;
	            } else if ((keysHeld & 0x40000) != 0) {
	                pressedKey = 1;
	            } else if ((keysHeld & 0x80000) != 0) {
	                pressedKey = 2;
	            } else if ((keysHeld & 0x100000) != 0) {
	                pressedKey = 3;
	            } else if ((keysHeld & 0x200000) != 0) {
	                pressedKey = 4;
	            } else if ((keysHeld & 0x400000) != 0) {
	                pressedKey = 5;
	            } else if ((keysHeld & 0x800000) != 0) {
	                pressedKey = 6;
	            } else if ((keysHeld & 0x1000000) != 0) {
	                pressedKey = 7;
	            } else if ((keysHeld & 0x2000000) != 0) {
	                pressedKey = 8;
	            } else if ((keysHeld & 0x4000000) != 0) {
	                pressedKey = 9;
	            } else {
	                pressedKey = -2;
	            }

	            // The gap is measured before lastKeyTime is moved to now.
	            long timeSinceLast = System.currentTimeMillis() - lastKeyTime;
	            lastKeyTime = System.currentTimeMillis();

	            // Names take keys 2 to 9, and nothing once fieldFull is set.
	            if (((pressedKey >= 0 && pressedKey <= 9 && !isNameField && digitEntry) ||
	                (pressedKey >= 2 && pressedKey <= 9 && isNameField)) && !fieldFull) {
	                // repeated presses of the same key within the time window cycle through its letters
	                if (keysHeld == lastKey && isNameField) {
	                    // A repeat of the same key under 200 ms is ignored: lastKeyTime is rolled
	                    // back so the window still counts from the earlier press. Between 200 and
	                    // 1200 ms the last character cycles. After 1200 ms a new character is
	                    // appended, or fieldFull blocks input when the field is full.
	                    if (keysHeld == lastKey && timeSinceLast > 200L) {
	                        if (timeSinceLast < 1200L) {
	                            if (isNameField) {
	                                // letterIndex wraps over the letters only: key 2 has three
	                                // letters, so repeated presses give A, B, C, A, each replacing
	                                // the last character of the buffer.
	                                letterIndex = ++letterIndex % (keypadLetters[pressedKey].length - 1);
	                                textBuffer.setCharAt(textBuffer.length() == 0 ? 0 : textBuffer.length() - 1, keypadLetters[pressedKey][letterIndex]);
	                            }
	                        } else if (textBuffer.length() == maxLength) {
	                            // fieldFull stays set until a delete or a return to the row clears it.
	                            fieldFull = true;
	                        } else {
	                            letterIndex = 0;
	                            if (isNameField) {
	                                textBuffer.append(keypadLetters[pressedKey][0]);
	                            } else {
	                                textBuffer.append(keypadLetters[pressedKey][keypadLetters[pressedKey].length - 1]);
	                            }
	                        }
	                    } else {
	                        lastKeyTime -= timeSinceLast;
	                        keysHeld = lastKey;
	                    }
	                } else if (textBuffer.length() < maxLength) {
	                    // A different key appends its first character when there is room, and sets
	                    // fieldFull otherwise.
	                    letterIndex = 0;
	                    if (isNameField) {
	                        textBuffer.append(keypadLetters[pressedKey][0]);
	                    } else {
	                        textBuffer.append(keypadLetters[pressedKey][keypadLetters[pressedKey].length - 1]);
	                    }
	                } else {
	                    fieldFull = true;
	                }
	                lastKey = keysHeld;
	            } else {
	                lastKey = -1;
	            }
	        }

	        // A delete with mask 134217792 drops the last character and clears fieldFull.
	        if (((!isNameField && digitEntry) || isNameField) && isKeyPressedMask(134217792) && textBuffer.length() > 0) {
	            fieldFull = false;
	            textBuffer.deleteCharAt(textBuffer.length() - 1);
	            deletedLetter = true;
	        } else {
	            // Otherwise deletedLetter clears after 1200 ms without a key.
	            long idleTime = System.currentTimeMillis() - lastKeyTime;
	            if (idleTime > 1200L) {
	                deletedLetter = false;
	            }
	        }

	        // The buffer is copied back into the field on every frame this branch runs, so the
	        // field matches what was typed.
	        profileFields[selectedIndex] = textBuffer.toString();
	    } else if (selectedIndex == 4) {
	        // The year moves through 34 values, 1947 to 1980, and February is then set by the
	        // leap-year rule: 1948 gives 29 days and 1949 gives 28.
	        birthYearOffset = Match.moveCursorWrap(64, 4, birthYearOffset, 34, true);
	        if (((birthYearOffset + 1947) % 4 == 0 && (birthYearOffset + 1947) % 100 != 0) || (birthYearOffset + 1947) % 400 == 0) {
	            daysInMonth[1] = 29;
	        } else {
	            daysInMonth[1] = 28;
	        }
	        // The day is clamped to the new month length: day index 30 in February 1949 becomes
	        // 27.
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }
	    } else if (selectedIndex == 3) {
	        // A month change clamps the day as well: the 31st of March moved to April becomes the
	        // 30th.
	        birthMonthIndex = Match.moveCursorWrap(64, 4, birthMonthIndex, 12, true);
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }
	    } else if (selectedIndex == 2) {
	        // The day cursor runs over the current month's length.
	        birthDayIndex = Match.moveCursorWrap(64, 4, birthDayIndex, daysInMonth[birthMonthIndex], true);
	    } else if (selectedIndex == 6) {
	        nationalityIndex = Match.moveCursorWrap(64, 4, nationalityIndex, nationalityIds.length, true);
	        profileFields[6] = resourceString(nationalityIds[nationalityIndex]);
	    } else {
	        cityIndex = Match.moveCursorWrap(64, 4, cityIndex, cityIds.length, true);
	        profileFields[5] = resourceString(cityIds[cityIndex]);
	    }

	    // The empty-field notice takes over the screen's input until mask 256 closes it, and the
	    // keypad mode is dropped while it shows.
	    if (noticeDialog) {
	        numericKeypad = false;
	        showMessageWithStatus(resourceString(185), -1, 1, true);
	        if (isKeyPressedMask(256)) {
	            noticeDialog = false;
	        }
	        return;
	    }

	    // Cursor over rows 0 to 6.
	    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, profileMenuIds.length - 2, true);
	    // Entering a name row loads its text into textBuffer and clears fieldFull.
	    if (needRedraw && selectedIndex < 2) {
	        textBuffer.setLength(0);
	        textBuffer.append(profileFields[selectedIndex]);
	        fieldFull = false;
	    }

	    int i;
	    // Mask 8192 finishes: every field but the last must be non-empty, then the record is saved
	    // and screen 35 opens. textBuffer and the entry flags are cleared first, so no typed text
	    // carries over.
	    if (isKeyPressedMask(8192)) {
	        for (i = 0; i < profileFields.length - 1; ++i) {
	            if (profileFields[i].equals("")) {
	                noticeDialog = true;
	                return;
	            }
	        }

	        textBuffer.setLength(0);
	        textBuffer.append("");
	        numericKeypad = false;
	        fieldFull = false;
	        saveOrLoadProfile(true, true);
	        setScreen(35);
	    } else if (isKeyPressedMask(2048)) {
	        // Mask 2048 fills the profile with random names, date, nationality and city; the day
	        // is clamped to the drawn month.
	        i = randomRange(0, 4);
	        profileFields[0] = resourceString(firstNameIds[i]);
	        i = randomRange(0, 4);
	        profileFields[1] = resourceString(lastNameIds[i]);
	        // textBuffer is replaced so typing continues from the new name.
	        if (selectedIndex == 0) {
	            textBuffer = new StringBuffer(profileFields[0]);
	        } else if (selectedIndex == 1) {
	            textBuffer = new StringBuffer(profileFields[1]);
	        }

	        birthYearOffset = randomRange(0, 30);
	        birthMonthIndex = randomRange(0, 11);
	        birthDayIndex = randomRange(0, 30);
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }

	        nationalityIndex = randomRange(0, 3);
	        profileFields[6] = resourceString(nationalityIds[nationalityIndex]);
	        cityIndex = randomRange(0, 13);
	        profileFields[5] = resourceString(cityIds[cityIndex]);
	    }
	    // The footer joins the row heading and text 210 with '^'.
	    if (selectedIndex < 2) {
	        drawFooterText(resourceString(pageTitleIds[0]) + "^" + resourceString(210));
	    } else {
	        drawFooterText(resourceString(pageTitleIds[1]) + "^" + resourceString(210));
	    }
	}

	/**
	 * Draws the saved profile as label and value rows. rowY is 40, 60 and 80 for fields 0, 1 and
	 * 2, 60 and 80 for fields 3 and 4, and 100 upward for field 5 on. A row is drawn only when
	 * rowY is strictly between 24 and 86, with field 8 tested 12 px higher.
	 */
	public static void drawProfileFields() {
	    if (screenMode != 70) {
	        drawFooterText(resourceString(166));
	    }

	    rowY = 40;

	    for (int field = 0; field < profileMenuIds.length; field++) {
	        if (field == 2) {
	            rowY = 80;
	        } else {
	            rowY = 40 + 20 * (field > 2 ? field - 2 : field);
	        }

	        if (field == 8 || field == 7) {
	            rowY += 20;
	        }

	        if (rowY > 24 && rowY < 86 && field != 8 ||
	            (field == 8 && rowY - 12 > 24 && rowY < 86)) {

	            if (field >= 2 && field <= 4) {
	                if (field == 2) {
	                    // The date is one row: the day, month and year strings from fields 4, 3
	                    // and 2, joined by GameMenu.joinPath.
	                    drawTwoColumnRow(resourceString(profileMenuIds[field]), GameMenu.joinPath(profileFields[4], profileFields[3], profileFields[2]), 7, rowY, false);
	                }
	            } else if (field != 8 && field != 7) {
	                drawTwoColumnRow(resourceString(profileMenuIds[field]), profileFields[field], 7, rowY, false);
	            }
	        }
	    }
	}

	/**
	 * Draws the footer, then one of three pages chosen by subScreen: the manager rank label, a
	 * 5-column grid of cellTexts, or a 3-column grid of cellTextsB.
	 */
	public static void drawStatsPage() {
	    drawFooterText(resourceString(168));
	    switch (subScreen) {
	        case 0:
	            drawTwoColumnRow(resourceString(subTitleIds[0]), resourceString(rankLabelIds[managerRank]), 31, 56, true);
	            return;
	        case 1:
	            drawStatsGrid(16, 36, 164, 100, 5, 5, columnHeaderIds, rowLabelIds, cellTexts);
	            return;
	        case 2:
	            drawStatsGrid(16, 36, 179, 100, 5, 3, columnHeaderIdsB, rowLabelIdsB, cellTextsB);
	            break;
	        default:
	            break;
	    }
	}

	/**
	 * columnCount counts the label column too, and colWidth = w / columnCount. With w 164 and
	 * columnCount 5 the value columns end at 66, 98, 130 and 162. texts is row-major with
	 * columnCount - 1 cells per row, so cellTexts is 4 x 4.
	 */
	private static void drawStatsGrid(int x, int y, int w, int h, int rowCount, int columnCount, int[] colIds, int[] rowIds, String[] texts) {
	    graphics.setClip(0, 0, 176, 206);
	    int colWidth = w / columnCount;
	    for (int r = 1; r < 5; r++) {
	        // Four row labels at y 56, 76, 96 and 116, under the header line at 36.
	        drawTitledText(graphics, resourceString(rowIds[r - 1]), 16, 36 + r * 20, 0, 1, 0);
	    }
	    for (int c = 1; c < columnCount; c++) {
	        // Headers are right-aligned at each column's right edge, counted back from 162. With w
	        // 179 and columnCount 3, colWidth is 59 and the edges are 103 and 162.
	        drawTitledText(graphics, resourceString(colIds[c - 1]), 162 - ((columnCount - c - 1) * colWidth), 36, 0, 4, 1);
	    }
	    for (int r = 1; r < 5; r++) {
	        for (int c = 1; c < columnCount; c++) {
	            drawTitledText(graphics, texts[(r - 1) * (columnCount - 1) + c - 1], 162 - ((columnCount - 1 - c) * colWidth), 36 + r * 20, 0, 4, 2);
	        }
	    }
	}

	/**
	 * Writes or reads the manager profile as record 1 of the "minfo" store, creating the store if
	 * needed. Layout: bytes 0 and 1 hold the byte lengths of the two names, then each name at two
	 * bytes per character, high byte first, then the year offset, month, day, nationality and city
	 * indexes. Two 7-character names take 2 + 14 + 14 + 5 = 35 of the 60 bytes.
	 */
	public static void saveOrLoadProfile(boolean save, boolean skipLoad) {
	    try {
	        Object buffer = null;
	        RecordStore store = RecordStore.openRecordStore("minfo", true);

	        if (save) {
	            firstNameBytes = profileFields[0].toCharArray().length << 1;
	            lastNameBytes = profileFields[1].toCharArray().length << 1;
	            profileRecord = new byte[60];
	            profileRecord[0] = (byte) firstNameBytes;
	            profileRecord[1] = (byte) lastNameBytes;
	            for (int i = 0; i < (firstNameBytes >> 1); i++) {
	                profileRecord[2 + (i << 1)] = (byte) (profileFields[0].charAt(i) >> 8);
	                profileRecord[2 + (i << 1) + 1] = (byte) profileFields[0].charAt(i);
	            }
	            for (int i = 0; i < (lastNameBytes >> 1); i++) {
	                profileRecord[2 + (i << 1) + firstNameBytes] = (byte) (profileFields[1].charAt(i) >> 8);
	                profileRecord[2 + (i << 1) + 1 + firstNameBytes] = (byte) profileFields[1].charAt(i);
	            }
	            profileRecord[2 + firstNameBytes + lastNameBytes] = (byte) birthYearOffset;
	            profileRecord[2 + firstNameBytes + lastNameBytes + 1] = (byte) birthMonthIndex;
	            profileRecord[2 + firstNameBytes + lastNameBytes + 2] = (byte) birthDayIndex;
	            profileRecord[2 + firstNameBytes + lastNameBytes + 3] = (byte) nationalityIndex;
	            profileRecord[2 + firstNameBytes + lastNameBytes + 4] = (byte) cityIndex;

	            // An empty store gets one record first, so record 1 exists for setRecord; record
	            // ids start at 1.
	            if (store.getNumRecords() <= 0) {
	                store.addRecord(profileRecord, 0, 60);
	            }
	            store.setRecord(1, profileRecord, 0, 60);
	        } else if (!skipLoad) {
	            // Reading happens only when save and skipLoad are both false.
	            profileRecord = new byte[60];
	            store.getRecord(1, profileRecord, 0);
	            firstNameBytes = profileRecord[0];
	            lastNameBytes = profileRecord[1];

	            char[] nameBuf = new char[firstNameBytes >> 1];
	            for (int i = 0; i < (firstNameBytes >> 1); i++) {
	                // The low byte is masked to stop sign extension; the high byte's extra sign
	                // bits are dropped by the char cast.
	                nameBuf[i] = (char) ((profileRecord[2 + (i << 1)] << 8) | (profileRecord[2 + (i << 1) + 1] & 255));
	            }
	            profileFields[0] = new String(nameBuf);

	            char[] surnameBuf = new char[lastNameBytes >> 1];
	            for (int i = 0; i < (lastNameBytes >> 1); i++) {
	                surnameBuf[i] = (char) ((profileRecord[2 + (i << 1) + firstNameBytes] << 8) |
	                                        (profileRecord[2 + (i << 1) + 1 + firstNameBytes] & 255));
	            }
	            profileFields[1] = new String(surnameBuf);

	            // The stored indexes are turned back into display text: the year as 1947 + offset,
	            // and month and day 1-based with a leading zero below 10.
	            profileFields[2] = (1947 + profileRecord[2 + firstNameBytes + lastNameBytes]) + "";
	            String val = (profileRecord[2 + firstNameBytes + lastNameBytes + 1] + 1) + "";
	            if (val.length() == 1) val = "0" + val;
	            profileFields[3] = val;

	            val = (profileRecord[2 + firstNameBytes + lastNameBytes + 2] + 1) + "";
	            if (val.length() == 1) val = "0" + val;
	            profileFields[4] = val;

	            profileFields[6] = resourceString(nationalityIds[profileRecord[2 + firstNameBytes + lastNameBytes + 3]]);
	            profileFields[5] = resourceString(cityIds[profileRecord[2 + firstNameBytes + lastNameBytes + 4]]);

	            // The index fields are restored from the same bytes, so the editors start on the
	            // saved values.
	            birthYearOffset = profileRecord[2 + firstNameBytes + lastNameBytes];
	            birthMonthIndex = profileRecord[2 + firstNameBytes + lastNameBytes + 1];
	            birthDayIndex = profileRecord[2 + firstNameBytes + lastNameBytes + 2];
	            nationalityIndex = profileRecord[2 + firstNameBytes + lastNameBytes + 3];
	            cityIndex = profileRecord[2 + firstNameBytes + lastNameBytes + 4];
	        }

	        store.closeRecordStore();
	        profileRecord = null;
	    } catch (Exception e) {
	        // Any failure is printed and otherwise ignored.
	        new StringBuffer().append(e.toString()).append("Manager").toString();
	        e.printStackTrace();
	    }
	}

	/**
	 * Reopens the hub (screen 134) and rebuilds fixtures, the month schedule and the stage for
	 * today's slot, then looks up the user's slot among 32 participants.
	 */
	public static void returnToHub() {
	    setScreen(134);
	    buildFixtures(currentGroup, true, false);
	    buildStageSchedule(currentMonth, currentGroup);
	    enterStage(daySlot % 8, false, currentMonth, 0, -1);
	    findUserSlot(32, participantTeams);
	}

	/**
	 * Modal message box with one or two buttons. The frame, title and buttons are drawn only on
	 * redraw, and so is a one-line message; longer text goes through drawScrollText on every call.
	 */
	public static void showMessage(String message, int lineCount, int buttonMode) {
	    // The first message on a screen remembers dialogChoice; setScreen clears that copy.
	    if (savedDialogChoice == -1) {
	        savedDialogChoice = (byte) dialogChoice;
	    }

	    // The message is wrapped at width 150 only to count its lines.
	    String wrappedMessage = wrapText(message, 30, 150, false);
	    if (!message.equals("")) {
	        // A non-empty message sizes the box by its wrapped line count, at most 4, and lineCount
	        // picks the top MESSAGE_BOX_TOPS[lineCount].
	        lineCount = Math.min(textLines(wrappedMessage), 4);
	    }

	    if (needRedraw || forceRedraw) {
	        redrawLabels = false;

	        Menu.drawPanel(graphics, 17, MESSAGE_BOX_TOPS[lineCount], lineCount);

	        // Icon and title text 321 sit at the top of the box.
	        iconSprite.draw(graphics, 0, 18, MESSAGE_BOX_TOPS[lineCount] + 1, 0);
	        drawTitledText(graphics, resourceString(321), 88, MESSAGE_BOX_TOPS[lineCount] + 4 + 4, 0, 2, 0);

	        // Buttons sit at MESSAGE_BOX_TOPS[lineCount] + 25 + 12 per line. buttonMode 2 shows two
	        // choices, with dialogChoice 0 on the left and 1 on the right, kept in 0..1.
	        if (buttonMode == 2) {
	            iconSprite.draw(graphics, 1, 24, 3 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 1, 0);

	            iconSprite.draw(graphics, 1, 112, 3 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 1, 0);

	            drawTitledText(graphics, resourceString(226), 44, 4 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 6,
	                0, 2, (dialogChoice == 0 ? 1 : 0));

	            drawTitledText(graphics, resourceString(225), 132, 4 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 6,
	                0, 2, (dialogChoice == 1 ? 1 : 0));
	        } else {
	            iconSprite.draw(graphics, 1, 69, 3 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 1, 0);

	            drawTitledText(graphics, resourceString(133), 88, 4 + MESSAGE_BOX_TOPS[lineCount] + 25 + lineCount * 12 + 6,
	                0, 2, 1);
	        }
	    }

	    if (lineCount == 1) {
	        if (needRedraw || forceRedraw) {
	            drawTitledText(graphics, message, 88, MESSAGE_BOX_TOPS[lineCount] + 25, 0, 2, 0);
	        }
	    } else {
	        drawScrollText(message, 19, 150, MESSAGE_BOX_TOPS[lineCount] + 25, 12, lineCount, 0);
	    }

	    if (buttonMode == 2) {
	        // dialogChoice moves with masks 64 and 4 through moveCursorClamp.
	        dialogChoice = Match.moveCursorClamp(64, 4, dialogChoice, 2, false);
	    }
	}

	/**
	 * Forwards to showMessage; a lineCount of -1 is replaced by the wrapped line count when the
	 * message is not empty.
	 */
	public static void showMessageWithStatus(String message, int lineCount, int buttonMode, boolean showSoftKeys) {
	    if (savedDialogChoice == -1) {
	        savedDialogChoice = (byte) dialogChoice;
	    }
	    showMessage(message, lineCount, buttonMode);
	}

	/**
	 * Style picker: one value row cycling through the three styleTexts. Returns true when the
	 * caller should leave: after mask 8448 stores the choice, or after mask 4096 with the choice
	 * unchanged. A changed choice opens warningDialog instead, whose confirmation returns to the
	 * screen that matches screenMode.
	 */
	public static boolean updateTacticMenu() {
	    boolean consumed = false;

	    if (warningDialog) {
	        needRedraw = true;
	        showMessageWithStatus(resourceString(312), 3, 2, false);
	        if (isKeyPressedMask(256)) {
	            if (dialogChoice == 0) {
	                selectedIndex = 0;
	                int nextScreen = 512;
	                // Return screens: 260 goes back to 256, 515 to 512 and 8388609 to 8388608; any
	                // other mode goes to 512.
	                switch (screenMode) {
	                case 260:
	                    nextScreen = 256;
	                    break;
	                case 515:
	                    nextScreen = 512;
	                    break;
	                case 8388609:
	                    nextScreen = 8388608;
	                    break;
	                default:
	                    break;
	                }
	                setScreen(nextScreen);
	            }
	            warningDialog = false;
	            needRedraw = true;
	        }
	        consumed = true;
	    }

	    // While the dialog was handled this frame, the menu is not redrawn unless needUpdate asks
	    // for it.
	    if (consumed && !needUpdate) {
	        return false;
	    }

	    drawChromeIfNeeded();

	    if (!warningDialog || needUpdate) {
	        drawFooterText(resourceString(237));
	    }

	    // The current choice is drawn centred at x 100 with arrows, after the label at x 20.
	    drawLabelAndReturnEnd(resourceString(242) + ":",
	            resourceString(styleTexts[selectedIndex]), 20, 75, 100, true, false, true);

	    selectedIndex = Match.moveCursorWrap(64, 4, selectedIndex, 3, true);

	    // The soft keys are set every frame, since setScreen resets them and drawSoftKeys treats
	    // null as default.
	    leftLabel = resourceString(220);
	    rightLabel = resourceString(81);

	    if (isKeyPressedMask(8448)) {
	        teamPlan[435] = (byte) selectedIndex;
	        selectedIndex = 0;
	        return true;
	    } else if (isKeyPressedMask(4096) && !warningDialog) {
	        boolean shouldStart = true;
	        // Leaving with a choice that differs from teamPlan[435] asks for confirmation, and
	        // confirming discards the choice. Only isKeyPressedMask(8448) stores it.
	        if (teamPlan[435] != (byte) selectedIndex) {
	            shouldStart = false;
	        }

	        if (shouldStart) {
	            selectedIndex = 0;
	            return true;
	        }
	        warningDialog = true;
	        dialogChoice = 1;
	    }

	    return false;
	}

	/**
	 * Turns a position bit mask into short position codes. Bits 0, 6, 10 and 13 add whole strings;
	 * each of the four line groups adds a code built from single-character prefixes on a base
	 * string.
	 */
	public static String buildPositionString(int mask) {
	    String posStr = "";

	    // Bit 0 comes first and, unlike the other parts, gets no trailing space.
	    if ((mask & 0x01) != 0) posStr += resourceString(0x150);

	    // low byte: position flags of a line, high byte: line marker
	    int[] values = new int[4];

	    // Mask bit map: bits 1-3 go to low bits 0-2 of values[0], bits 4-5 to low bits 1-2 of
	    // values[1], bits 7-9 to bits 0-2 of values[2], and bits 11-12 to bits 1-2 of values[3].
	    // Bits 0, 6, 10 and 13 are printed on their own. Example: mask 0x104 gives values[0] =
	    // 0x102 and values[2] = 0x402. The merge then leaves values[0] = 0 and values[2] = 0x502,
	    // so the first group prints nothing and the third gains the resourceString(337) prefix with
	    // a slash.
	    values[0] = 1 << 8;
	    for (int i = 1; i < 4; i++) {
	        if ((mask & (1 << i)) != 0) values[0] |= 1 << (i - 1) & 0xFF;
	    }

	    values[1] = 2 << 8;
	    for (int i = 4; i < 6; i++) {
	        if ((mask & (1 << i)) != 0) values[1] |= 1 << (i - 3) & 0xFF;
	    }

	    values[2] = 4 << 8;
	    for (int i = 7; i < 10; i++) {
	        if ((mask & (1 << i)) != 0) values[2] |= 1 << (i - 7) & 0xFF;
	    }

	    values[3] = 8 << 8;
	    for (int i = 11; i < 13; i++) {
	        if ((mask & (1 << i)) != 0) values[3] |= 1 << (i - 10) & 0xFF;
	    }

	    // lines with identical flags are merged into the later one
	    for (int i = 1; i < values.length; i++) {
	        for (int j = 0; j < values.length - i; j++) {
	            if ((values[j] & 0xFF) == (values[j + i] & 0xFF)) {
	                values[j + i] |= values[j] & 0xFF00;
	                values[j] = 0;
	            }
	        }
	    }

	    // Each set bit prepends one character to the tail of the base string, checked for bits 1,
	    // 2 and 4 in that order, so the character for bit 4 ends up first.
	    int gkBits = values[0] & 0xFF;
	    if (gkBits != 0) {
	        String gkCode = resourceString(337).substring(1);
	        if ((gkBits & 1) != 0) gkCode = resourceString(0x151).substring(0, 1) + gkCode;
	        if ((gkBits & 2) != 0) gkCode = resourceString(0x152).substring(0, 1) + gkCode;
	        if ((gkBits & 4) != 0) gkCode = resourceString(0x153).substring(0, 1) + gkCode;
	        posStr += gkCode + " ";
	    }

	    int dfBits = values[1] & 0xFF;
	    if (dfBits != 0) {
	        String dfCode = resourceString(0x154).substring(1);
	        if (((values[1] >> 8) & 0xFF & 1) != 0) dfCode = resourceString(337).substring(1) + "/" + dfCode;
	        if ((dfBits & 2) != 0) dfCode = resourceString(0x154).substring(0, 1) + dfCode;
	        if ((dfBits & 4) != 0) dfCode = resourceString(341).substring(0, 1) + dfCode;
	        posStr += dfCode + " ";
	    }

	    // Bit 6 is printed between the defence and midfield codes, bit 10 between midfield and
	    // attack, and bit 13 last.
	    if ((mask & 0x40) != 0) posStr += resourceString(0x156) + " ";

	    int mfBits = values[2] & 0xFF;
	    if (mfBits != 0) {
	        String mfCode = resourceString(343).substring(1);
	        if (((values[2] >> 8) & 0xFF & 2) != 0) mfCode = resourceString(0x154).substring(1) + "/" + mfCode;
	        if (((values[2] >> 8) & 0xFF & 1) != 0) mfCode = resourceString(337).substring(1) + "/" + mfCode;
	        if ((mfBits & 1) != 0) mfCode = resourceString(343).substring(0, 1) + mfCode;
	        if ((mfBits & 2) != 0) mfCode = resourceString(0x158).substring(0, 1) + mfCode;
	        if ((mfBits & 4) != 0) mfCode = resourceString(0x159).substring(0, 1) + mfCode;
	        posStr += mfCode + " ";
	    }

	    if ((mask & 0x400) != 0) posStr += resourceString(0x15A) + " ";

	    int fwBits = values[3] & 0xFF;
	    if (fwBits != 0) {
	        String fwCode = resourceString(0x15B).substring(1);
	        if (((values[3] >> 8) & 0xFF & 4) != 0) fwCode = resourceString(343).substring(1) + "/" + fwCode;
	        if (((values[3] >> 8) & 0xFF & 2) != 0) fwCode = resourceString(0x154).substring(1) + "/" + fwCode;
	        if (((values[3] >> 8) & 0xFF & 1) != 0) fwCode = resourceString(337).substring(1) + "/" + fwCode;
	        if ((fwBits & 2) != 0) fwCode = resourceString(0x15B).substring(0, 1) + fwCode;
	        if ((fwBits & 4) != 0) fwCode = resourceString(0x15C).substring(0, 1) + fwCode;
	        posStr += fwCode + " ";
	    }

	    if ((mask & 0x2000) != 0) posStr += resourceString(0x15D) + " ";

	    return posStr;
	}

	/**
	 * Runs the lineup discard prompt and returns true while it shows, so the caller skips its own
	 * input. Return screens: 257 to 256, 513 to 512, 8388615 to 8388608, others to 512.
	 */
	public static boolean handleLineupDiscardPrompt() {
	    if (warningDialog) {
	        needRedraw = true;
	        showMessageWithStatus(resourceString(312), 3, 2, false);

	        if (isKeyPressedMask(256)) {
	            if (dialogChoice == 0) {
	                selectedKeyIdx = -1;
	                // Confirming resets team 0's order to identity for squadSizes[0] entries and
	                // clears selectedKeyIdx.
	                for (int i = 0; i < squadSizes[0]; i++) {
	                    squadOrder[0][i] = lineups[0][i] = (byte) i;
	                }

	                int nextState = 512;
	                switch (screenMode) {
	                case 257:
	                    nextState = 256;
	                    break;
	                case 513:
	                    nextState = 512;
	                    break;
	                case 8388615:
	                    nextState = 8388608;
	                    break;
	                default:
	                    break;
	                }
	                setScreen(nextState);
	            }
	            warningDialog = false;
	            needRedraw = true;
	        }
	        return true;
	    }
	    return false;
	}

	/**
	 * Swaps two squad positions of team 0; indexes below 11 are starters and 11 or above the
	 * bench. On screen 8388615 a bench-to-bench swap is refused, and a swap across the line is
	 * recorded in selectedSlots while fewer than three are recorded, else refused.
	 * Starter-to-starter swaps are not recorded. It returns false only for a refused swap, which
	 * changes nothing. From 13 to 4 with slotCount 0 stores 4 and 13 and sets slotCount to 1.
	 */
	static boolean swapLineupPlayers(int direction, int fromIndex, int toIndex) {
	    if (screenMode == 8388615) {
	        // at most three swaps between the starting eleven and the bench are recorded
	        if (fromIndex >= 11 && toIndex >= 11) return false;
	        if (fromIndex >= 11 || toIndex >= 11) {
	            if (fromIndex >= 11 && toIndex < 11 && slotCount < 3) {
	                selectedSlots[slotCount << 1] = toIndex;
	                selectedSlots[(slotCount << 1) + 1] = fromIndex;
	                slotCount++;
	            } else {
	                if (fromIndex >= 11 || toIndex < 11 || slotCount >= 3) {
	                    return false;
	                }
	                selectedSlots[slotCount << 1] = fromIndex;
	                selectedSlots[(slotCount << 1) + 1] = toIndex;
	                slotCount++;
	            }
	        }
	    }

	    byte tmpPos = squadOrder[0][fromIndex];
	    squadOrder[0][fromIndex] = squadOrder[0][toIndex];
	    squadOrder[0][toIndex] = tmpPos;

	    // playerSkills rows move with their player, keeping the three bytes per slot attached.
	    if (playerSkills != null) {
	        for (int k = 0; k < 3; k++) {
	            byte tmp = playerSkills[fromIndex][k];
	            playerSkills[fromIndex][k] = playerSkills[toIndex][k];
	            playerSkills[toIndex][k] = tmp;
	        }
	    }

	    // lineups follows squadOrder only in screenState 2 while lineupFrozen is clear.
	    if (screenState == 2 && !lineupFrozen) {
	        System.arraycopy(squadOrder[0], 0, lineups[0], 0, squadOrder[0].length);
	    }

	    return true;
	}

	/**
	 * This screen has two levels. With pendingSlot -1 it lists slots: three entries per slot,
	 * loadStep / 3 slots, 8 visible. Otherwise it lists the three entries of pendingSlot. Picking
	 * an entry sets userFormation = slot * 3 + entry.
	 */
	public static boolean updateFormationMenu(int screen) {
	    drawChromeIfNeeded();
	    drawFormationCard(0, false);
	    if (!warningDialog) {
	        drawFooterText(resourceString(236));
	    }

	    if (pendingSlot == -1) {
	        byte[] preview = new byte[5];

	        // Slot list rows start at y 26, 16 px apart, and show entry 0 of each slot with the
	        // record bytes used directly as characters. Row 2 reads record 6, bytes 403 to 405.
	        int listY = 26;
	        int index = 0;
	        int limit = 8;

	        // Each formationData record is 67 bytes. The preview shows bytes 1 to 3 (1 to 4 in the entry
	        // list) separated by '-', like X-X-X.
	        for (int row = scrollBase; row < limit + scrollBase && row < loadStep / 3; row++) {
	            for (int i = 0; i < preview.length; i++) {
	                if ((i & 1) == 1) {
	                    preview[i] = '-';
	                } else {
	                    preview[i] = formationData[67 * (row * 3) + 1 + i / 2];
	                }
	            }
	            drawTitledText(graphics, new String(preview), 35, listY + index * 16, 0, 2,
	                    cursor == row ? 1 : 0);
	            if (cursor == row) {
	                // The arrow beside the selected row shifts one pixel while stateTimer % 5 is
	                // above 2.
	                fontSprite.draw(graphics, 2, 55 - (stateTimer % 5 > 2 ? 1 : 0),
	                        listY + index * 16 + 1, 0);
	            }
	            index++;
	        }

	        cursor = Match.moveCursorWrap(1, 16, cursor, loadStep / 3, true);
	        // Keeps cursor inside the 8-row window: cursor = 10 gives scrollBase = 3.
	        if (cursor >= scrollBase + 8) {
	            scrollBase = cursor - 8 + 1;
	        }
	        if (cursor < scrollBase) {
	            scrollBase = cursor;
	        }

	        // An open discard prompt takes the input after the cursor has moved, and ends this
	        // frame.
	        if (handleFormationDiscardPrompt()) return false;
	        // Mask 260 opens the slot; mask 17 loads its entry 0 at once.
	        if (isKeyPressedMask(260)) {
	            pendingSlot = cursor;
	            // Opening a slot puts the cursor on the entry userFormation already points to.
	            cursor = userFormation % 3;
	        } else if (isKeyPressedMask(17)) {
	            loadFormation(userFormation = cursor * 3);
	        }
	    } else {
	        // Inside a slot its three entries are listed at y 70, 85 and 100, four values each.
	        byte[] preview = new byte[7];
	        for (int row = 0; row < 3; row++) {
	            for (int i = 0; i < preview.length; i++) {
	                if ((i & 1) == 1) {
	                    preview[i] = '-';
	                } else {
	                    preview[i] = formationData[(pendingSlot * 3 + row) * 67 + 1 + i / 2];
	                }
	            }
	            drawTitledText(graphics, new String(preview), 35, 70 + row * 15, 0,
	                    2, cursor == row ? 1 : 0);
	            if (cursor == row) {
	                fontSprite.draw(graphics, 1, 10 - (stateTimer % 5 > 2 ? 1 : 0),
	                        70 + row * 15 + 1, 0);
	            }
	        }

	        cursor = Match.moveCursorWrap(1, 16, cursor, 3, true);
	        if (handleFormationDiscardPrompt()) return false;
	        // Mask 64 goes back to the slot list with the cursor on this slot; scrollBase moves
	        // only when the slot lies beyond the first 8 rows.
	        if (isKeyPressedMask(64)) {
	            cursor = pendingSlot;
	            pendingSlot = -1;
	            if (cursor >= 8) {
	                scrollBase = cursor - 8 + 1;
	            }
	        } else if (isKeyPressedMask(17)) {
	            loadFormation(userFormation = pendingSlot * 3 + cursor);
	        } else if (isKeyPressedMask(256)) {
	            return true;
	        }
	    }

	    graphics.setColor(5415167);
	    graphics.drawLine(69, 16, 69, 155);

	    leftLabel = resourceString(220);
	    rightLabel = resourceString(81);

	    // Mask 8192 leaves with cursor 0 and keeps the new formation.
	    if (isKeyPressedMask(8192)) {
	        cursor = 0;
	        return true;
	    } else if (isKeyPressedMask(4096) && !warningDialog) {
	        boolean shouldStart = true;
	        selectedKeyIdx = -1;
	        // Leaving with userFormation changed since entry (savedFormation) asks for
	        // confirmation. Confirming in handleFormationDiscardPrompt restores userFormation =
	        // savedFormation before switching screen.
	        if (userFormation != savedFormation) {
	            shouldStart = false;
	        }

	        if (shouldStart) {
	            return true;
	        }
	        warningDialog = true;
	        dialogChoice = 1;
	    }

	    return false;
	}

	/**
	 * Return screens: 258 to 256, 514 to 512, 8388611 to 8388608, others to 512. Confirming also
	 * reloads savedFormation before the switch.
	 */
	private static boolean handleFormationDiscardPrompt() {
	    if (warningDialog) {
	        needRedraw = true;
	        showMessageWithStatus(resourceString(312), 3, 2, false);

	        if (isKeyPressedMask(256)) {
	            if (dialogChoice == 0) {
	                cursor = 0;
	                loadFormation(userFormation = savedFormation);
	                int next = 512;
	                switch (screenMode) {
	                case 258:
	                    next = 256;
	                    break;
	                case 514:
	                    next = 512;
	                    break;
	                case 8388611:
	                    next = 8388608;
	                    break;
	                default:
	                    break;
	                }
	                setScreen(next);
	            }
	            warningDialog = false;
	            needRedraw = true;
	        }
	        return true;
	    }
	    return false;
	}

	/**
	 * Draws the pitch glyph at 104, 55 and, unless side is -1, eleven markers for the current
	 * formation.
	 */
	public static void drawFormationCard(int side, boolean highlight) {
	    fontSprite.drawGlyph(graphics, 0, 104, 55, 0, 0, 0);

	    if (side == -1) {
	        return;
	    }

	    // Markers are drawn at dx + 128 and dy + 69, so index 0, with dx 0 and dy 47, lands at
	    // 128, 116.
	    for (int i = 0; i < 11; i++) {
	        int dy;
	        int dx;

	        if (i == 0) {
	            dy = 47;
	            dx = 0;
	        } else {
	            // formationSlots coordinates are scaled to the card. A value of 33 in [0] puts the
	            // marker 90 px above 16, and 21 in [1] puts it 45 px right. Index 0 has a fixed
	            // spot.
	            dy = (-(formationSlots[i][0] << 5) * 90 / 1056) + 16;
	            dx = ((formationSlots[i][1] << 5) * 45 / 672);
	        }

	        // the selected marker blinks
	        if (cursor != i || pauseCounter % 7 > 3 || !highlight) {
	            // Sprite 5 is used for index 0, 6 for the next defenderCount, 7 for the next
	            // midfielderCount and 8 for the rest.
	            fontSprite.draw(graphics, 5 + (i == 0 ? 0 : (i <= defenderCount ? 1 : (i <= defenderCount + midfielderCount ? 2 : 3))), dx + 97 + 28 + 3, dy + 67 - 10 + 12, 0);
	        }
	    }

	    // On screen 513 with a formation chosen, its values are also printed in brackets at 125,
	    // 38 on redraw.
	    if (needRedraw && userFormation >= 0 && screenMode == 513) {
	        byte[] fmt = new byte[7];
	        for (int i = 0; i < fmt.length; i++) {
	            if ((i & 1) == 1) {
	                fmt[i] = '-';
	            } else {
	                fmt[i] = formationData[userFormation * 67 + 1 + i / 2];
	            }
	        }
	        drawTitledText(graphics, " (" + new String(fmt) + ")", 125, 38, 0, 2, 0);
	    }
	}

	/**
	 * Shows eleven rows from scrollBase. With side -1 the rows show listValues numbered 1 to 11
	 * repeating, so index 11 shows 1. Otherwise rows follow the side's order in squadOrder.
	 */
	public static void drawPlayerList(int side, int rowCount) {
	    // Eleven rows, 12 px apart, from y 25.
	    for (int i = 0; i < 11; i++) {
	        int slot = (side == -1 ? (i + scrollBase) : (int) squadOrder[side][i + scrollBase]);
	        String name = (side == -1 ? playerName(listValues[slot]) : squadNames[side][slot]);

	        // The row at selectedKeyIdx gets a filled highlight bar first.
	        if (selectedKeyIdx == scrollBase + i) {
	            graphics.setColor(5667071);
	            graphics.fillRect(10, 23 + i * 12, 64, 11);
	        }

	        if (side == -1) {
	            drawTitledText(graphics, new StringBuffer().append((i + scrollBase + 1) % 11 == 0 ? 11 : (i + scrollBase + 1) % 11).append("").toString(), 11, 25 + i * 12, 0, 1, cursor == scrollBase + i ? 1 : 0);
	        } else {
	            int stringId = 0;

	            // Index 0 gets id 336 and the next defenderCount rows get 337 to 339. The next
	            // midfielderCount rows take a label from Tables.formationTable[currentFormation],
	            // the next forwardCount get 349, and the rest up to index 17 get 335.
	            if (i + scrollBase == 0) {
	                stringId = 336;
	            } else if (i + scrollBase < defenderCount + 1) {
	                if (defenderCount == 3) {
	                    stringId = 337;
	                } else if (i + scrollBase == 1) {
	                    stringId = 338;
	                } else if (i + scrollBase == defenderCount) {
	                    stringId = 339;
	                } else {
	                    stringId = 337;
	                }
	            } else if (i + scrollBase < defenderCount + midfielderCount + 1) {
	                // Midfield labels are 342 plus the formationTable entry for the row's place
	                // among the midfielders.
	                stringId = 342 + Tables.formationTable[currentFormation][i + scrollBase - defenderCount - 1];
	            } else if (i + scrollBase < defenderCount + midfielderCount + forwardCount + 1) {
	                stringId = 349;
	            } else if (i + scrollBase < 18) {
	                stringId = 335;
	            }

	            drawTitledText(graphics, resourceString(stringId), 11, 25 + i * 12, 0, 1, (cursor == scrollBase + i ? 1 : 0));
	        }

	        // Names over 8 characters are cut unless the row is selected. A selected long name
	        // scrolls in a 43 px clip once frameCount is more than 5 past lastBlinkTime;
	        // isKeyPressedMask(17) resets that time.
	        if (name != null && name.length() > 8 && cursor != scrollBase + i) {
	            name = name.substring(0, 8);
	        }

	        // long names of the selected row scroll inside a clipped area
	        if (name.length() > 8 && frameCount - lastBlinkTime > 5L) {
	            graphics.setClip(33, 25 + i * 12, 43, 7);
	            if (selectedKeyIdx == scrollBase + i) {
	                graphics.setColor(5667071);
	                graphics.fillRect(10, 23 + i * 12, 58, 11);
	            } else {
	                // The clip limits this full-screen fill to the 43 x 7 strip, clearing it
	                // before the marquee is drawn.
	                graphics.setColor(10201264);
	                graphics.fillRect(0, 0, 176, 206);
	            }
	            // Rows listed as the bench side of a recorded substitution are drawn in style 2.
	            if (selectedSlots[1] != i + scrollBase && selectedSlots[3] != i + scrollBase && selectedSlots[5] != i + scrollBase) {
	                drawMarquee(name, 33, 25 + i * 12, 40, 8, 1, false, 2);
	            } else {
	                drawMarquee(name, 33, 25 + i * 12, 40, 8, 2, false, 2);
	            }
	        } else {
	            if (name.length() > 8) {
	                name = name.substring(0, 8);
	            }
	            if (selectedSlots[1] != i + scrollBase && selectedSlots[3] != i + scrollBase && selectedSlots[5] != i + scrollBase) {
	                drawTitledText(graphics, name, 33, 25 + i * 12, 0, 1, cursor == scrollBase + i ? 1 : 0);
	            } else {
	                drawTitledText(graphics, name, 33, 25 + i * 12, 0, 1, 2);
	            }
	        }
	    }

	    // Mask 17 restarts the marquee: marqueeX2 goes back to 32 and the delay counts from this
	    // frame.
	    if (isKeyPressedMask(17)) {
	        marqueeX2 = 32;
	        lastBlinkTime = frameCount;
	    }
	}

	/**
	 * Compares the 18 x 3 bytes of playerSkills with teamPlan. Entry (i, j) sits at teamPlan[7
	 * + i * 3 + j], so player 2's third byte is teamPlan[15]. The break leaves only the inner
	 * loop, which does not change the result.
	 */
	public static void updateTrainingMenu() {
	    rosterChanged = false;
	    for (int i = 0; i < 18; i++) {
	        for (int j = 0; j < 3; j++) {
	            if (teamPlan[7 + i * 3 + j] != playerSkills[i][j]) {
	                rosterChanged = true;
	                break;
	            }
	        }
	    }

	    // Only a changed plan sets the left soft key.
	    if (rosterChanged) {
	        leftLabel = resourceString(220);
	    }
	    rightLabel = resourceString(81);

	    drawSquadScreen();

	    // Committing copies playerSkills back and sets teamPlan[5], the same flag case 3 of
	    // updateHub tests before seeding defaults.
	    if (isKeyPressedMask(8192) && !warningDialog && !editingSkills && rosterChanged) {
	        cursor = 0;
	        scrollBase = 0;
	        editingSkills = false;
	        teamPlan[5] = 1;

	        for (int i = 0; i < 18; i++) {
	            for (int j = 0; j < 3; j++) {
	                teamPlan[7 + i * 3 + j] = playerSkills[i][j];
	            }
	        }
	        // After committing, the screen returns to the hub.
	        setScreen(134);
	    }
	}

	/**
	 * Copies the team's roster values into listValues in roster order, skipping -1 and any value
	 * with bit 0x8000 set. Entries past the last one copied keep their earlier contents.
	 */
	static void fillListItems(int team) {
	    int count = 0;
	    for (int i = 0; i < 18; i++) {
	        int value = GameMenu.getRosterPlayer(team, i);
	        if (value != -1 && (value & 0x8000) == 0) {
	            listValues[count] = value;
	            count++;
	            if (count >= 500) return;
	        }
	    }
	}

	/**
	 * Teams fill a 6-column grid showing 18 cells, and gridTop is always a multiple of 6. The
	 * total is 32 when selectedLeague is 2, else leagueSizes[selectedLeague].
	 */
	static void updateTeamGrid(short[] teams) {
	    // The panels are redrawn on needRedraw unless a notice covers them without needUpdate.
	    if (needRedraw && (!noticeDialog || needUpdate)) {
	        clearScreen(10201264);
	        Graphics g = graphics;
	        g.setColor(2655743);
	        g.drawRoundRect(1, 16, 172, 66, 14, 14);
	        g.drawRoundRect(1, 90, 172, 69, 14, 14);
	        g.setColor(5415167);
	        g.drawRoundRect(2, 17, 170, 64, 14, 14);
	        g.drawRoundRect(2, 91, 170, 67, 14, 14);
	        drawStatusBar(163, 28, 1, 1);

	        int line = 0;
	        // Info for the highlighted team: name, money (except on screen 1048579), style and
	        // class, 17 px per line from y 20.
	        teamStyle = DEFAULT_TACTICS[teams[listIndex]];
	        drawTitledText(graphics, resourceString(256) + " ", 6, 20, 0, 1, 0);
	        drawTitledText(graphics, GameMenu.readString(teams[listIndex], 0), 170, 20, 0, 4, 1);
	        if (screenMode != 1048579) {
	            line++;
	            drawTitledText(graphics, resourceString(257), 6, 37, 0, 1, 0);
	            // For the user's team moneyEarned - moneySpent is added, and the sum is masked to
	            // its low 16 bits before formatting.
	            drawTitledText(graphics, GameMenu.formatAmount(GameMenu.getTeamMoney(teams[listIndex]) + (teams[listIndex] == userTeamId ? moneyEarned - moneySpent : 0) & 0xFFFF),
	                    170, 37, 0, 4, 1);
	        }
	        line++;
	        drawTitledText(graphics, resourceString(258), 6, line * 17 + 20, 0, 1, 0);
	        drawTitledText(graphics, "" + resourceString(styleTexts[teamStyle]), 170, line * 17 + 20, 0, 4, 1);
	        line++;
	        drawTitledText(graphics, resourceString(259), 6, line * 17 + 20, 0, 1, 0);
	        drawTitledText(graphics, resourceString(teamClassTexts[TEAM_CLASSES[teams[listIndex]]]), 170, line * 17 + 20, 0, 4, 1);

	        for (int slot = gridTop; slot < gridTop + 18 && slot < (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague]); slot++) {
	            // Icons sit 28 px apart across and 15 px down from 12, 105; the team id is shifted
	            // by groupOffset(currentGroup >> 1).
	            int team = teams[slot] + groupOffset(currentGroup >> 1);
	            int col = (slot - gridTop) % 6;
	            int row = (slot - gridTop) / 6;
	            drawTeamIcon(graphics, team, 12 + col * 28, 105 + row * 15);
	        }

	        graphics.setClip(0, 0, 176, 206);
	        // Arrows show when teams exist above or below the 18 visible cells.
	        if (gridTop > 0) {
	            fontSprite.draw(graphics, 3, 165, 94 + (stateTimer % 5 > 2 ? 1 : 0), 0);
	        }
	        if (gridTop + 18 < (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague])) {
	            fontSprite.draw(graphics, 4, 165, 153 - (stateTimer % 5 > 2 ? 1 : 0), 0);
	        }
	    }

	    int col = listIndex % 6;
	    // gridTop is a multiple of 6, so listIndex % 6 is the column on screen.
	    int row = (listIndex - gridTop) / 6;
	    graphics.setClip(0, 0, 176, 206);
	    if (!noticeDialog || needUpdate) {
	        graphics.setColor(stateTimer % 9 > 5 ? 16711680 : 16750899);
	        graphics.drawRect(12 + col % 8 * 28 - 1, 105 + row * 15 - 1, 14, 9);
	        drawFooterText(resourceString(262));
	    }

	    if (noticeDialog) return;

	    // Mask 4 steps forward and wraps to 0 with the window reset; mask 64 steps back and wraps
	    // to the last team with the window at its last full position. With 20 teams that is (20 +
	    // 5) / 6 * 6 - 18 = 6, and with 32 it is 18.
	    if (isKeyPressedMask(4)) {
	        if (++listIndex >= (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague])) {
	            listIndex = 0;
	            gridTop = 0;
	        }
	    } else if (isKeyPressedMask(64)) {
	        if (--listIndex < 0) {
	            listIndex = (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague]) - 1;
	            gridTop = (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague]) <= 18 ? 0 : ((selectedLeague == 2 ? 32 : leagueSizes[selectedLeague]) + 6 - 1) / 6 * 6 - 18;
	        }
	    } else if (isKeyPressedMask(1)) {
	        // Moving up from the top row is ignored; moving down past the end stops on the last
	        // team.
	        if ((listIndex -= 6) < 0) listIndex += 6;
	    } else if (isKeyPressedMask(16)) {
	        if ((listIndex += 6) >= (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague])) {
	            listIndex = (selectedLeague == 2 ? 32 : leagueSizes[selectedLeague]) - 1;
	        }
	    }
	    // After a move the window scrolls one row to keep listIndex visible.
	    if (listIndex - gridTop >= 18) gridTop += 6;
	    if (listIndex < gridTop) gridTop -= 6;

	    // teamStyle follows the highlighted team after any key.
	    if (GameState.hasPendingKey() || GameState.anyKeyHeld()) {
	        teamStyle = DEFAULT_TACTICS[teams[listIndex]];
	    }
	}

	/**
	 * Team choice: the grid, then a confirmation dialog naming the highlighted team.
	 */
	public static void handleTeamSelect() {
	    updateTeamGrid(participantTeams);

	    if (noticeDialog) {
	        if (confirmText == null) {
	            confirmText = resourceString(263);
	            // KEY_TEAM in text 263 is replaced by the team's name.
	            confirmText = GameState.replaceAll(confirmText, "KEY_TEAM",
	                            GameMenu.readString(participantTeams[listIndex], 0));
	        }
	        showMessageWithStatus(confirmText, -1, 2, false);
	    }

	    if (isKeyPressedMask(8448)) {
	        if (!noticeDialog) {
	            noticeDialog = true;
	            // The first isKeyPressedMask(8448) opens the dialog with dialogChoice 1. Confirming
	            // takes isKeyPressedMask(256) while the dialog is open, with choice 0.
	            dialogChoice = 1;
	        } else if (isKeyPressedMask(256)) {
	            noticeDialog = false;
	            needRedraw = true;
	            confirmText = null;

	            if (dialogChoice == 0) {
	                // Confirming picks the cup teams, makes the highlighted slot the user's team,
	                // syncs the save, player records and team plan, resets training data and opens
	                // screen 43.
	                Match.pickCupTeams();
	                userSlot = listIndex;
	                chosenTeamSlot = userSlot;
	                userTeamId = participantTeams[userSlot];
	                Match.syncSave(true);
	                syncPlayerRecords(true);
	                Menu.resetTrainingData();
	                // The name goes to slot 1 on screen 1048579 and to slot 0 elsewhere.
	                GameMenu.loadNameSlot(screenMode != 1048579 ? 0 : 1, participantTeams[listIndex]);
	                Menu.syncTeamPlan(true);
	                setScreen(43);
	            } else {
	                noticeDialog = false;
	            }
	        }
	    } else if (isKeyPressedMask(4096)) {
	        // Mask 4096 leaves to screen 35 only while no dialog is open.
	        if (!noticeDialog) {
	            setScreen(35);
	        }
	    }
	}

	/**
	 * A label matching resourceString(27), ignoring case, gets the userFormation record's preview as
	 * X-X-X X. A label matching resourceString(250) gets the stored position choice.
	 */
	public static void drawLabelText(String label, int x, int y, boolean highlight) {
	    // The comparison ignores case on both sides, and userFormation must be 0 or above.
	    if (label.toUpperCase().equals(resourceString(27).toUpperCase()) && userFormation >= 0) {
	        byte[] mask = new byte[7];
	        for (int ctr = 0; ctr < mask.length; ctr++) {
	            if ((ctr & 1) == 1) {
	                // Position 5 is a space, so bytes 1 to 4 show as X-X-X X.
	                if (ctr == 5) {
	                    mask[ctr] = ' ';
	                } else {
	                    mask[ctr] = '-';
	                }
	            } else {
	                mask[ctr] = formationData[userFormation * 67 + 1 + ctr / 2];
	            }
	        }
	        label += " (" + new String(mask) + ")";
	    }
	    else if (label.toUpperCase().equals(resourceString(250).toUpperCase()) && teamPlan[435] >= 0) {
	        // The style suffix needs teamPlan[435] to be 0 or more.
	        label += " (" + resourceString(styleTexts[teamPlan[435]]) + ")";
	    }
	    drawTitledText(graphics, label, x, y, 0, 1, highlight ? 1 : 0);
	    if (highlight) {
	        // Selection arrow glyph 2 sits 5 px left of the label.
	        fontSprite.draw(graphics, 2, x - 5, y + 1, 0);
	    }
	}

	/**
	 * cursor runs 0..7 in two columns, even on the left and odd on the right. Up and down move by 2
	 * and wrap, so 1 moving up gives 7.
	 */
	public static void updateCalendar() {
	    GameMenu.drawCalendarPage(cursor, true, calendarPage);

	    if (isKeyPressedMask(1)) {
	        marqueeX2 = 64;
	        cursor = (cursor - 2 + 8) % 8;
	    } else if (isKeyPressedMask(16)) {
	        marqueeX2 = 64;
	        cursor = (cursor + 2) % 8;
	    }

	    // Left from the left column steps calendarPage down and crosses to the right column, unless
	    // calendarPage is already 0. Right mirrors this at 11.
	    if (isKeyPressedMask(64)) {
	        marqueeX2 = 64;
	        if ((cursor & 1) == 0) {
	            if (calendarPage != 0) {
	                cursor++;
	            }
	            // The page moves through moveCursorClamp with the same masks, so it stays within 0
	            // to 11, and the schedule is rebuilt for it.
	            calendarPage = Match.moveCursorClamp(64, 4, calendarPage, 12, true);
	            buildStageSchedule(calendarPage, currentGroup);
	            return;
	        }
	        cursor--;
	        return;
	    }

	    if (isKeyPressedMask(4)) {
	        marqueeX2 = 64;
	        if ((cursor & 1) != 0) {
	            if (calendarPage != 11) {
	                cursor--;
	            }
	            calendarPage = Match.moveCursorClamp(64, 4, calendarPage, 12, true);
	            buildStageSchedule(calendarPage, currentGroup);
	            return;
	        }
	        cursor++;
	        return;
	    }

	    // Leaving with mask 4096 and without 8448 goes to screen 2048 with cursor 0.
	    if (!isKeyPressedMask(8448) && isKeyPressedMask(4096)) {
	        inputLocked = false;
	        setScreen(2048);
	        cursor = 0;
	    }
	}

	/**
	 * Draws up to seven fixture rows from listScroll, in a layout chosen by comparing mode with
	 * resultsMode, leaguePairingMode and knockoutPairsMode, falling through to group round-robin.
	 * Rows are 17 px apart, with the home code right-aligned at x 40 and the away code
	 * left-aligned at 132.
	 */
	public static void drawFixtureList(short[] teams, int count, int mode) {
	    if (needRedraw) {
	        if (count < 7) {
	            // Short lists are pushed down 8 px per missing row: 4 rows give (7 - 4) << 3 = 24.
	            listOffsetY = 7 - count << 3;
	        } else {
	            listOffsetY = 0;
	        }
	        drawFooterText(resourceString(162));
	        int row = listScroll;
	        int pairingIndex = listScroll;
	        while (row < listScroll + 7) {
	            if (resultsMode == mode) {
	                // roundFixtures holds 4-byte fixtures. Drawing stops at -1, past count, or
	                // past the end of roundFixtures.
	                if (row < roundFixtures.length >> 2 && roundFixtures[row * 4] != -1 && row <= count) {
	                    drawTeamIcon(graphics, teams[roundFixtures[row * 4]], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTeamIcon(graphics, teams[roundFixtures[row * 4 + 1]], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTitledText(graphics, teamCodes[teams[roundFixtures[row * 4 + 1]]], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    drawTitledText(graphics, teamCodes[teams[roundFixtures[row * 4]]], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    drawTitledText(graphics, pairText(roundFixtures[row * 4 + 2], roundFixtures[row * 4 + 3]), 88, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 2, 1);
	                    row++;
	                    continue;
	                }
	                break;
	            }
	            if (leaguePairingMode == mode) {
	                // roundPairing is indexed by slot; an entry holds the partner slot in its low
	                // 6 bits, and -1 entries are skipped without using a row.
	                if (pairingIndex <= roundPairing.length - 1) {
	                    if (roundPairing[pairingIndex] == -1) {
	                        pairingIndex++;
	                        continue;
	                    }
	                    // bit 0x40 marks the listed team as the second one of the pair
	                    boolean firstIsListed = (roundPairing[pairingIndex] & 0x40) == 0;
	                    int first = firstIsListed ? pairingIndex : roundPairing[pairingIndex] & 0x3f;
	                    int second = firstIsListed ? roundPairing[pairingIndex] & 0x3f : pairingIndex;
	                    drawTeamIcon(graphics, teams[first], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTeamIcon(graphics, teams[second], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTitledText(graphics, teamCodes[teams[first]], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    drawTitledText(graphics, teamCodes[teams[second]], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    drawTitledText(graphics, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    row++;
	                    pairingIndex++;
	                    continue;
	                }
	                break;
	            }
	            if (knockoutPairsMode == mode) {
	                if (row < count) {
	                    // Knockout pairs are consecutive entries of teams: row 2 shows teams[4]
	                    // against teams[5], and -1 shows text 264.
	                    drawTeamIcon(graphics, teams[row << 1], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTeamIcon(graphics, teams[(row << 1) + 1], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    drawTitledText(graphics, teams[row << 1] == -1 ? resourceString(264) : teamCodes[teams[row << 1]], 40,
	                            listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    drawTitledText(graphics, teams[(row << 1) + 1] == -1 ? resourceString(264) : teamCodes[teams[(row << 1) + 1]], 132,
	                            listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    drawTitledText(graphics, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    row++;
	                    continue;
	                }
	                break;
	            }
	            // Round-robin for groups of four in viewedTeams, two rows per group. Rounds 3 to 5
	            // mirror rounds 2 to 0, and an even stageRound puts the first listed team at home.
	            // stageRound 0 gives 0-1 and 2-3, stageRound 1 gives 2-0 and 3-1, stageRound 2
	            // gives 0-3 and 1-2. stageRound 3 to 5 repeat these with sides reversed.
	            boolean evenRound = (stageRound & 1) == 0;
	            int group = row >> 1;
	            int leg = row & 1;
	            int round = stageRound;
	            if (round >= 3) {
	                round = 5 - round;
	            }
	            short homeTeam;
	            short awayTeam;
	            if (leg == 0) {
	                homeTeam = evenRound ? viewedTeams[group * 4] : viewedTeams[group * 4 + round + 1];
	                awayTeam = !evenRound ? viewedTeams[group * 4] : viewedTeams[group * 4 + round + 1];
	            } else {
	                homeTeam = evenRound ? viewedTeams[group * 4 + (4 - round >> 1)] : viewedTeams[group * 4 + 3 - (round >> 1)];
	                awayTeam = !evenRound ? viewedTeams[group * 4 + (4 - round >> 1)] : viewedTeams[group * 4 + 3 - (round >> 1)];
	            }
	            drawTeamIcon(graphics, homeTeam, 50, listOffsetY + 30 + (row - listScroll) * 17);
	            drawTeamIcon(graphics, awayTeam, 107, listOffsetY + 30 + (row - listScroll) * 17);
	            drawTitledText(graphics, teamCodes[homeTeam], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	            drawTitledText(graphics, teamCodes[awayTeam], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	            drawTitledText(graphics, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	            row++;
	        }
	    }
	    // Scrolling applies only above 7 rows, and listScroll wraps over count - 6 positions. In
	    // leaguePairingMode it then skips -1 entries of roundPairing in the direction moved.
	    if (count > 7) {
	        drawScrollArrows(85, 87, 65, 0, 3);
	        // A listScroll left from a longer list is clamped into range before it moves.
	        if (listScroll > count - 7 + 1) {
	            listScroll = count - 7;
	        }
	        listScroll = Match.moveCursorWrap(1, 16, listScroll, count - 7 + 1, true);
	        if (leaguePairingMode == mode) {
	            if (isKeyPressedMask(1)) {
	                // Skipping over -1 pairing entries continues in the direction of the move.
	                while (roundPairing[listScroll] == -1) {
	                    listScroll--;
	                }
	            } else if (isKeyPressedMask(16)) {
	                while (roundPairing[listScroll] == -1) {
	                    listScroll++;
	                }
	            }
	        }
	    }
	}

	/**
	 * Switches to screen mode: clears per-screen state (labels, cursor, dialogs, entry flags,
	 * timers), keeps the cursor and scroll across some screens, then runs the entry setup for the
	 * new mode.
	 */
	public static void setScreen(int mode) {
	    // These run even when 264 is set again while it is current, which returns right after them
	    // and keeps the rest of the state.
	    rosterChanged = false;
	    statusText = null;
	    GameState.tablePage = 0;
	    needRedraw = true;
	    leftLabel = null;
	    rightLabel = null;

	    if (264 == mode && screenMode == 264) {
	        return;
	    }

	    // Keeps needRedraw raised through the first updateScreenFlags call after the switch.
	    skipNextUpdate = true;

	    // prevScreenMode is not overwritten when leaving 1048582.
	    if (screenMode != 1048582) {
	        prevScreenMode = screenMode;
	    }
	    // pauseCounter keeps counting when entering or leaving 8388619.
	    if (mode != 8388619 && screenMode != 8388619) {
	        pauseCounter = 0;
	    }
	    // The cursor cursor and scroll scrollBase survive switches to or from 1048582 and 131072.
	    if (screenMode != 1048582 && mode != 1048582 &&
	        screenMode != 131072 && mode != 131072) {
	        cursor = 0;
	        scrollBase = 0;
	    }

	    screenMode = mode;
	    selectedIndex = 0;
	    savedDialogChoice = -1;
	    screenChanged = true;
	    needRedraw = true;
	    subScreen = 0;
	    keyRepeatLevel = 0;
	    stateTimer = 0;
	    noticeDialog = false;
	    saveDialog = false;
	    pendingText = "";
	    numericKeypad = false;
	    digitEntry = false;
	    scrollOffset = 0;

	    switch (mode) {
	        case 32:
	            currencyIndex = savedSettings[6];
	            autosaveMode = savedSettings[7];
	            // The cursor opens on entry 1, or on 2 when coming back from 39. It opens on 0
	            // when currentGroup is -1 or the previous screen was 38.
	            if (currentGroup != -1 && prevScreenMode != 38) {
	                selectedIndex = 1;
	            }
	            if (prevScreenMode == 39) {
	                selectedIndex = 2;
	                return;
	            }
	            break;

	        case 36:
	        case 524291:
	        case 1048579:
	            // Team grid screens start on the first team at the top of the grid.
	            gridTop = 0;
	            listIndex = 0;
	            return;

	        case 69: {
	            // The old objectives are kept in the result fields before they are recomputed from
	            // competitionResults.
	            leagueResult = leagueObjective;
	            continentalCupResult = continentalCupObjective;
	            nationalCupResult = nationalCupObjective;
	            leagueObjective = competitionResults[0] + 1;
	            byte nationalCupLevel;
	            // -1 and -2 give 0, 1 gives 5, and other values give value - 2 floored at 0.
	            // competitionResults[1] = 4 gives nationalCupObjective = 2.
	            if ((nationalCupLevel = competitionResults[1]) != -1 && nationalCupLevel != -2) {
	                if (nationalCupLevel == 1) {
	                    nationalCupObjective = 5;
	                } else {
	                    nationalCupObjective = Math.max(0, nationalCupLevel - 2);
	                }
	            } else {
	                nationalCupObjective = 0;
	            }
	            byte continentalCupLevel;
	            if ((continentalCupLevel = competitionResults[2]) != -1 && continentalCupLevel != -2) {
	                if (continentalCupLevel == 1) {
	                    continentalCupObjective = 5;
	                    break;
	                }
	                continentalCupObjective = Math.max(0, continentalCupLevel - 2);
	                return;
	            }
	            continentalCupObjective = 0;
	            break;
	        }

	        case 70:
	        case 8195:
	            // These screens open with scrollOffset 40.
	            scrollOffset = 40;
	            return;

	        case 134:
	            // The hub reopens on the last chosen entry, and the first 18 lineup and squad
	            // order entries of both sides are reset to identity.
	            selectedIndex = lastMenuSelection;
	            for (int i = 0; i < 2; i++) {
	                for (int j = 0; j < 18; j++) {
	                    lineups[i][j] = squadOrder[i][j] = (byte) j;
	                }
	            }
	            scrollOffset = 0;
	            return;

	        case 258:
	        case 514:
	        case 8388611:
	            // userFormation packs slot and entry as slot * 3 + entry, so userFormation = 7
	            // opens slot 2 on entry 1. savedFormation keeps the value at entry so
	            // updateFormationMenu can tell whether it changed.
	            pendingSlot = userFormation / 3;
	            cursor = userFormation % 3;
	            savedFormation = userFormation;
	            return;

	        case 260:
	        case 515:
	        case 8388609:
	            // teamPlan[435] holds the stored choice. A negative value is reset to 0 before it
	            // becomes the cursor.
	            if ((selectedIndex = teamPlan[435]) < 0) {
	                teamPlan[435] = 0;
	                selectedIndex = 0;
	            }
	            break;

	        case 2051:
	            // The calendar opens on today's slot and month page.
	            cursor = daySlot;
	            calendarPage = currentMonth;
	            inputLocked = false;
	            buildStageSchedule(calendarPage, currentGroup);
	            return;

	        case 8192:
	            recordTeamValue();
	            return;

	        case 8194: {
	            leagueResult = competitionResults[0];
	            // With inContinentalCup set, continentalCupResult is roundsReached[2] less 2 once
	            // lastStageRounds[2] reaches 5, and 0 below that. Without inContinentalCup it is
	            // competitionResults[2] - 2. competitionResults[2] of -1 or 1 then forces 0 or 5.
	            byte continentalCupLevel = competitionResults[2];
	            if (inContinentalCup) {
	                continentalCupResult = roundsReached[2];
	                if (5 <= lastStageRounds[2]) {
	                    continentalCupResult -= 2;
	                } else {
	                    continentalCupResult = 0;
	                }
	            } else {
	                continentalCupResult = continentalCupLevel - 2;
	            }
	            if (continentalCupLevel == -1) {
	                continentalCupResult = 0;
	            } else if (continentalCupLevel == 1) {
	                continentalCupResult = 5;
	            }
	            // With inNationalCup set, nationalCupResult is roundsReached[1], one less once
	            // lastStageRounds[1] reaches 2, and -1 is raised to 1. Without inNationalCup it
	            // is competitionResults[1] - 2. A 0 from either branch becomes 1, then
	            // competitionResults[1] of -1 or 1 forces 0 or 5.
	            byte nationalCupLevel = competitionResults[1];
	            if (inNationalCup) {
	                nationalCupResult = roundsReached[1];
	                if (2 <= lastStageRounds[1]) {
	                    nationalCupResult--;
	                }
	                if (nationalCupResult == -1) {
	                    nationalCupResult = 1;
	                }
	            } else {
	                nationalCupResult = nationalCupLevel - 2;
	            }
	            if (nationalCupResult == 0) {
	                nationalCupResult = 1;
	            }
	            if (nationalCupLevel == -1) {
	                nationalCupResult = 0;
	                return;
	            }
	            if (nationalCupLevel == 1) {
	                nationalCupResult = 5;
	                return;
	            }
	            break;
	        }

	        case 1048583:
	        case 1048588:
	            currentValue = GameMenu.computeMarketValue(targetPlayerId);
	            textBuffer.setLength(0);
	            textBuffer.append(currentValue);
	            return;

	        default:
	            break;
	    }
	}

	/**
	 * tier is the first of five thresholds in LEAGUE_OBJECTIVE_RATINGS, at band groupHalfOf(team), that
	 * rating does not exceed; otherwise it is 4. Odd currentGroup caps it at 3.
	 */
	public static void updateLeagueObjective() {
	    // Example with bandIndex 1: thresholds 5 to 9 are tried in order, and a rating equal to
	    // threshold 7 gives tier 2.
	    short team = userTeamId;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 4;

	    int bandIndex = groupHalfOf(team);

	    for (int i = 0; i < 5; i++) {
	        if (rating <= GameState.LEAGUE_OBJECTIVE_RATINGS[i + bandIndex * 5]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    if ((currentGroup & 1) == 1 && tier >= 4) {
	        tier = 3;
	    }

	    leagueObjective = tier < 0 ? 0 : (int) tier;
	}

	/**
	 * Base price from rating: 66 or less gives 100; 67 to 75 give 1000 - (75 - rating) * 100, so
	 * 70 gives 500; above 75 gives 50000 - (100 - rating) * 2000, so 76 gives 2000 and 90 gives
	 * 30000.
	 */
	private static int computeBasePrice(short team) {
	    byte rating = GameMenu.computeRating(team, false);
	    int basePrice;

	    if (rating <= 66) {
	        basePrice = 100;
	    } else if (rating <= 75) {
	        basePrice = 1000 - (75 - rating) * 100;
	    } else {
	        basePrice = 50000 - (100 - rating) * 2000;
	    }

	    return basePrice;
	}

	/**
	 * The tier is the first index whose threshold the rating does not exceed, or 5 when the rating
	 * exceeds them all.
	 */
	public static void updateNationalCupObjective() {
	    short team = userTeamId;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 5;

	    for (int i = 0; i < GameState.NATIONAL_CUP_OBJECTIVE_RATINGS.length; i++) {
	        if (rating <= GameState.NATIONAL_CUP_OBJECTIVE_RATINGS[i]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    nationalCupObjective = tier;
	}

	/**
	 * Same rule as updateNationalCupObjective, using the continental thresholds.
	 */
	public static void updateContinentalCupObjective() {
	    short team = userTeamId;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 5;

	    for (int i = 0; i < GameState.CONTINENTAL_CUP_OBJECTIVE_RATINGS.length; i++) {
	        if (rating <= GameState.CONTINENTAL_CUP_OBJECTIVE_RATINGS[i]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    continentalCupObjective = tier;
	}

	/**
	 * For userTeamId the value is the sum of its three parts, clamped to 0..100000. groupTeams
	 * stores the pools back to back, so a pool starts at the sum of the earlier leagues' sizes.
	 */
	public static void updateTeamValue(short teamId) {
	    if (teamId == userTeamId) {
	        strengthValue = GameMenu.getTeamMoney(teamId);
	        // Only a team with 60000 or less in money gets a base price and a rank bonus; a richer
	        // one counts its money alone.
	        if (strengthValue <= 60000) {
	            basePriceValue = computeBasePrice(teamId);
	            short targetId = teamId;

	            int poolOffset = groupHalfOf(teamId);
	            short offset = 0;
	            short index = -1;

	            // offset is where this pool starts in groupTeams: the sum of the sizes of the
	            // earlier pools.
	            for (int i = 0; i < poolOffset; i++) {
	                offset += leagueSizes[i];
	            }

	            for (int i = 0; i < leagueSizes[poolOffset]; i++) {
	                // Only the low 8 bits of each entry are compared with the team id.
	                if (((short)(groupTeams[offset + i] & 0xFF)) == targetId) {
	                    index = (short)i;
	                    break;
	                }
	            }

	            // The position becomes 1-based, or 0 when not found. In odd pools rank 1 (or
	            // missing) gives 150, ranks 2 to 17 give 5 + (18 - rank) * 5, and 18 and below
	            // give 5. Even pools are ten times that, so rank 2 gives 850 and rankBonusValue = 8500.
	            index += 1;
	            short rankBonus;
	            if ((poolOffset & 1) != 0) {
	                if (index >= 18) rankBonus = 5;
	                else if (index > 1) rankBonus = (short)(5 + (18 - index) * 5);
	                else rankBonus = 150;
	            } else {
	                if (index >= 18) rankBonus = 50;
	                else if (index > 1) rankBonus = (short)(50 + (18 - index) * 50);
	                else rankBonus = 1500;
	            }
	            rankBonusValue = rankBonus * 10;
	        } else {
	            basePriceValue = rankBonusValue = 0;
	        }

	        // Example: 60000 money + 50000 base + 15000 bonus = 125000, clamped to 100000.
	        int total = basePriceValue + strengthValue + rankBonusValue;
	        moneyBalance = total > 100000 ? 100000 : total < 0 ? 0 : total;
	        moneySpent = moneyEarned = 0;
	    } else {
	        // Other teams add a tenth of their base price to their stored last short, read
	        // unsigned, capped at 60000: a team at 59000 with base price 30000 reaches 62000 and
	        // is stored as 60000.
	        int reserveValue = (readLastShort(teamId) & 0xffff) + computeBasePrice(teamId) / 10;
	        if (reserveValue > 60000) reserveValue = 60000;

	        writeLastShort(teamId, (short) reserveValue);
	    }
	}

	/**
	 * Draws a label and its value. A spinner value gets arrows on both sides while presetSwapSlot
	 * is -1; a selected plain value is drawn as a text entry field with its free cells underlined.
	 */
	public static void drawLabelWithValue(String label, String value, int x, int y, int valueX,
	        boolean selected, boolean spinner, boolean afterLabel) {
	    drawTitledText(graphics, label, x, y, 0, 1, selected ? 1 : 0);

	    if (spinner) {
	        int valueWidth = textWidth(value, 0);
	        graphics.setColor(6842729);

	        if (presetSwapSlot == -1) {
	            fontSprite.draw(graphics, 1, valueX - (valueWidth >> 1) - 5, y + 1, 0);
	            fontSprite.draw(graphics, 2, valueX + (valueWidth >> 1) + 2, y + 1, 0);
	        }
	    } else {
	        int labelWidth = textWidth(label, 0);
	        // afterLabel puts the value 5 px after the label's width.
	        if (afterLabel) valueX = x + labelWidth + 5 + 10 - 10;

	        graphics.setColor(16711680);

	        if (selected) {
	            long elapsed = System.currentTimeMillis() - lastKeyTime;
	            boolean timeCursor = false;
	            if (elapsed > 1200L || deletedLetter) {
	                timeCursor = true;
	            }

	            int len = value.length();
	            graphics.setColor(10201264);
	            // A 50 x 13 area behind the value is cleared before the cells are drawn.
	            graphics.fillRect(valueX, y - 5, 50, 13);

	            // underline the free character cells, the next one blinking
	            for (int i = 0; i < 7; i++) {
	                // The cells from len to 6 end up underlined, so a 4-letter name gets three
	                // underlines and a full 7-letter name none.
	                boolean isBlank = false;
	                if (!timeCursor) {
	                    isBlank = i < len;
	                } else {
	                    if (len == 7) {
	                        isBlank = true;
	                    } else if (i >= len || len == 0) {
	                        isBlank = false;
	                    } else {
	                        isBlank = true;
	                    }
	                }

	                if (!isBlank) {
	                    // The cell at index len, right after the text, changes colour while
	                    // stateTimer % 9 is 5 or less; the cells are 9 px apart and 6 px wide.
	                    boolean blink = (i == (len == 0 ? -1 : len - 1) + 1);
	                    graphics.setColor(blink && (stateTimer % 9 <= 5) ? 16776960 : 16711680);
	                    graphics.drawLine(valueX + (len == 0 ? 0 : (textWidth(value.substring(0, len), 0) - glyphCenterOffset + 2))
	                            + (i - value.length()) * 9,
	                            y + 7,
	                            valueX + (len == 0 ? 0 : (textWidth(value.substring(0, len), 0) - glyphCenterOffset + 2))
	                            + (i - value.length()) * 9 + 6,
	                            y + 7);
	                }
	            }

	            drawingCursor = true;
	            drawTitledText(graphics, value, valueX, y, 0, spinner ? 2 : 1, 1);
	            drawingCursor = false;
	            return;
	        }
	    }

	    drawTitledText(graphics, value, valueX, y, 0, spinner ? 2 : 1, selected ? 1 : 0);
	}

	/**
	 * Draws a label and a value centred at valueX, with arrows beside the value when selected, and
	 * returns the value's right edge: a 13 px wide value at 74 returns 74 + 7 = 81.
	 * handleProfileInput uses this to chain the date fields.
	 */
	public static int drawLabelAndReturnEnd(String label, String value, int x,
	        int y, int valueX, boolean selected, boolean unused, boolean highlightLabel) {
	    drawTitledText(graphics, label, x, y, 0, 1, highlightLabel ? 1 : 0);

	    int valueWidth = textWidth(value, 0);

	    graphics.setColor(6842729);
	    drawTitledText(graphics, value, valueX, y, 0, 2, selected ? 2 : 0);

	    if (selected) {
	        fontSprite.draw(graphics, 1, valueX - (valueWidth >> 1) - 5 - 1, y, 0);
	        fontSprite.draw(graphics, 2, valueX + (valueWidth >> 1) + 2, y, 0);
	    }

	    return valueX + (valueWidth + 1) / 2;
	}

	/**
	 * Label at x and value right-aligned at 169; nextLine drops the value below the label by the
	 * font height plus 12.
	 */
	private static void drawTwoColumnRow(String label, String value, int x, int y, boolean nextLine) {
	    drawTitledText(graphics, label, x, y, 0, 1, 0);

	    if (nextLine) {
	        y += fontHeights[0] + 2 + 10;
	    }

	    drawTitledText(graphics, value, 169, y, 0, 4, 1);
	}

}
