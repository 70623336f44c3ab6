import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class TeamMenu extends GameState {

	public static final int[][] linkTable = {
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
	 * Soft-key masks for drawSoftKeys, as [row][column]: bit 0 is the left label, bit 1 the right.
	 * An out-of-range lookup is swallowed there.
	 */
	private static byte[][] linkWeights = {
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
	public static int screenMode;
	static int prevScreenMode;
	static int selectedIndex;
	static int savedScreen;
	static boolean menuDirty;
	static boolean inputLocked;
	static int menuStep;
	public static String leftLabel = null;
	public static String rightLabel = null;
	public static boolean redrawLabels = true;
	public static boolean hintShown = false;
	public static int actionCounter = 0;
	/**
	 * Top y of a menu by item count, at index count - 1. Each extra item starts 10 px higher: 1
	 * item at 81, 9 items at 1.
	 */
	public static final int[] menuOffsets = {81, 71, 61, 51, 41, 31, 21, 11, 1};
	public static boolean subMenuActive;
	public static boolean screenChanged;
	public static final int[] titleYs = {168, 180};
	public static final int[] palette = {10428929, 14438493, 8741376, 11437056, 8619520, 10989312, 4554240, 9286455,
		1863516, 7449209, 23919, 3650475, 21660, 2864340, 6685087, 8409308, 21660, 12945614, 8519787, 12529607,
		7381210, 11591905};
	private static int[] titleStringIds = {100, -1, 101, -1, 101};
	public static int[] teamMenuIds = {105, 106, 107, 108, 297};
	public static int[] playerMenuIds = {109, 106, 107, 110};
	public static int[] tacticMenuIds = {308, 111, 112, 113, 114, 297};
	public static int[] substituteMenuIds = {309, 111, 112, 113, 114, 297};
	public static String statusText;
	public static int subScreen;
	public static boolean autoPlay;
	public static boolean suppressSave;
	public static boolean needsGc = true;
	public static boolean rosterChanged;
	public static boolean noticeDialog;
	public static boolean saveDialog;
	public static boolean warningDialog;
	public static boolean infoDialog;
	public static int dialogChoice = 1;
	public static int focusIndex = 0;
	private static int[] mainMenuIds = {138, 332, 251, 33, 34, 15, 46, 333};
	public static String pendingText;
	public static boolean tutorialDone;
	private static int lastMenuSelection = 1;
	private static boolean skipAnimation;
	private static int selectedGroup;
	private static int[] rankLabelIds = {147, 148, 149, 150, 151};
	private static int lastResult;
	public static int[] weightTable = {1, 3, 2};
	private static int[] firstNameIds = {175, 176, 177, 178, 179};
	private static int[] lastNameIds = {180, 182, 182, 183, 184};
	private static int[] profileMenuIds = {186, 187, 188, 314, 314, 189, 190, 191, 314};
	private static int[] subTitleIds = {192, 193, 194};
	private static int[] nationalityIds = {195, 196, 197, 198};
	static final int[] cityIds = {86, 84, 85, 199, 83, 87, 200, 201, 202, 203, 204, 205, 206, 207};
	/**
	 * Index 0 is the first name, 1 the last name, 2 the year, 3 the month, 4 the day, 5 the city
	 * and 6 the nationality.
	 */
	static String[] profileFields = {"", "", "1970", "01", "01", "00", "", ""};
	public static int nationalityIndex;
	public static int profileIndex;
	public static int cityIndex;
	public static int birthYearOffset;
	public static int birthMonthIndex;
	public static int birthDayIndex;
	/**
	 * The year picker rewrites February to 28 or 29.
	 */
	private static int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	private static int[] pageTitleIds = {208, 209};
	private static int[] columnHeaderIds = {141, 142, 143, 211};
	private static int[] rowLabelIds = {212, 213, 214, 215};
	private static int[] columnHeaderIdsB = {297, 216};
	private static int[] rowLabelIdsB = {295, 119, 120, 298};
	public static String[] cellTexts = new String[16];
	public static String[] cellTextsB = new String[8];
	public static int[] tierIds = {217, 218, 219};
	public static int menuTop = 0;
	public static final int[] optionIds = {275, 272, 273, 274};
	public static final int[] optionOrder = {0, 1, 2, 3};
	public static long lastBlinkTime;
	public static byte savedDialogChoice = -1;
	private static int[] positionIds = {195, 196, 255};
	/**
	 * Holds up to three logged swaps as (starter, bench) pairs; -1 marks an unused pair.
	 */
	public static int[] selectedSlots = {-1, -1, -1, -1, -1, -1};
	public static int slotCount = 0;
	public static boolean slotsLocked;
	public static int arrowState;
	public static int arrowStep;
	public static int pendingSlot = -1;
	private static int[] listValues = new int[500];
	static int valueKey;
	private static int gridTop = 0;
	private static int[] attributeIds = {260, 148, 149, 150, 261};
	private static String confirmText;
	public static int listScroll;
	private static int lineupMode = 1;
	public static int substituteMode = 4;
	public static int starterMode = 5;
	private static int listOffsetY = 0;
	public static final int[] layoutOffsets = {31, 31, 28, 29, 24, 27, 16, 23, 0, 15};
	public static final int[] bitMasks = {1, 2, 4, 8, 16};
	private static boolean skipNextUpdate;
	static int currentValue;
	/**
	 * Each digit key lists its letters, then the digit itself as the last entry. Keys 0 and 1
	 * carry only the digit.
	 */
	private static char[][] keypadLetters = {
		{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
		{'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
		{'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}
	};
	private static int lastKey = 0;
	private static int letterIndex = 0;
	private static long lastKeyTime = System.currentTimeMillis();
	private static boolean deletedLetter = false;
	public static boolean drawingCursor = false;

	/**
	 * The outer fill spans the full width. The inner fill is inset by inset on each side and by
	 * insetY top and bottom: inset 1 at height 28 leaves a 174 x 26 box.
	 */
	public static void drawBannerBox(int innerColor, int outerColor, int y, int h, int inset, int insetY) {
	    a_5.setColor(outerColor);
	    a_5.fillRect(0, y, 176, h);
	    a_5.setColor(innerColor);
	    a_5.fillRect(inset, y + insetY, 176 - (inset << 1), h - (insetY << 1));
	}

	public static void drawStatusBar(int x, int y, int w, int h) {
	    drawBannerBox(palette[20], palette[21], 163, 28, 1, 1);
	}

	/**
	 * getMenuText(1) reads string 55.
	 */
	public static String getMenuText(int index) {
	    return c_3(index + 55 - 1);
	}

	public static void drawSoftKeys(int row, int column) {
	    if (screenMode == 32 && noticeDialog) {
	        a_5.setClip(0, 196, 176, 10);
	        a_5.drawImage(a_11.a_9[1][0], 0, 0, 0);
	    }
	    // Soft keys are skipped while a dialog is open, for a_3 5 and 6, and on screen 43 with
	    // subScreen above 0. Screen 32 always draws them.
	    if (!noticeDialog && !saveDialog && !warningDialog && a_3 != 5 && a_3 != 6
	            && (subScreen < 1 || screenMode != 43) || screenMode == 32) {
	        try {
	            // Bit 0 shows the left label and bit 1 the right. Explicitly set labels replace
	            // the table mask with which of them are set.
	            int labelMask = linkWeights[row][column];
	            if (leftLabel != null || rightLabel != null) {
	                labelMask = (leftLabel != null ? 1 : 0) | (rightLabel != null ? 1 : 0) << 1;
	            }
	            if (leftLabel == null) leftLabel = c_3(133);

	            if (rightLabel == null) rightLabel = c_3(81);

	            // redrawLabels false blanks both labels for one call; it is restored at the end.
	            if (!redrawLabels) {
	                leftLabel = "";
	                rightLabel = "";
	            }
	            a_5.setClip(0, 0, 176, 206);
	            if ((labelMask & 1) != 0) {
	                a(a_5, leftLabel, 5, 198, 0, 1, 0);
	            }
	            if ((labelMask & 2) != 0) {
	                a(a_5, rightLabel, 171, 198, 0, 4, 0);
	            }
	            redrawLabels = true;
	        } catch (Exception e) {
	            // ignore
	        }
	    }
	}

	/**
	 * The separator index is skipped without using a row. The first row's y comes from menuOffsets
	 * by visible count, and on screen 8388608 every row moves 10 px down.
	 */
	public static void drawMenuList(int startId, int count, int separatorIndex) {
	    int curY = -1;
	    int xOffset = (screenMode == 8388608) ? 10 : 0;

	    for (int i = 0; i < count; i++) {
	        curY++;

	        if (i == separatorIndex) {
	            curY--;
	            continue;
	        }

	        int stringId = startId + i;
	        // While b_12 is 0, id 247 is swapped for 311, 327 or 328 depending on O.
	        if (stringId == 247 && b_12 == 0L) {
	            if (O == 2) stringId = 311;
	            else if (O == 3) stringId = 327;
	            else if (O == 4) stringId = 328;
	        }

	        drawLabelText(c_3(stringId), 11,
	            menuOffsets[count - 1 - (separatorIndex == -1 ? 0 : 1)] + (curY * 20) + xOffset,
	            selectedIndex == i);
	    }
	}

	public static void drawMenuListPlain(int startId, int count, int unused) {
	    drawMenuList(startId, count, -1);
	}

	/**
	 * d_8 is a one-frame redraw flag. Each call clears it, and screenChanged or b_6() raise it
	 * again. After setScreen, skipNextUpdate lets the raised flag survive one extra call.
	 */
	public static void updateScreenFlags() {
	  if (e_7) {
	    e_7 = false;
	  }
	  if (!skipNextUpdate) {
		if (d_8) {
			d_8 = false;
		  }
		  if (screenChanged) {
			d_8 = true;
		    screenChanged = false;
		  }
		  if (b_6()) {
			  d_8 = true;
		  }
	  } else {
	    skipNextUpdate = false;
	  }
	}

	/**
	 * Text that wraps to one or two lines at width 171 is drawn at titleYs[0]. Longer text is
	 * drawn by the other a(...) call.
	 */
	public static void drawFooterText(String page) {
	    String text;
	    int lineCount = a(text = a(page, 5, 171, false));

	    if (lineCount <= 2) {
	        a(page, 5, titleYs[0], 12, 1, 0, -1, false, 171, false);
	    } else {
	        a_5.setColor(palette[20]);
	        a(page, -5, 171, 168, 12, 2, 0);
	    }
	}

	public static void drawScreenChrome(boolean clearScreen, boolean drawMenuBar, boolean drawBanner) {
	    c(10201264);
	    if (drawMenuBar) {
	        Menu.b(a_5);
	    }
	    if (drawBanner) {
	        drawBannerBox(palette[20], palette[21], 163, 28, 1, 1);
	    }
	}

	public static void drawChromeIfNeeded() {
	    if (GameState.d_8 || b_2 == 1) {
	        drawScreenChrome(true, true, true);
	    }
	}

	/**
	 * Two entries use rows 45, 62, 79 and 96, a label and a detail each. Screen 1048578 adds a
	 * third entry at 113 and wraps over 3.
	 */
	public static void drawTitledMenu(int headerStringId) {
	    drawFooterText(c_3(titleStringIds[headerStringId]));
	    if (d_8) {
	        for (int i = 0; i < 2; i++) {
	            drawLabelText(a_9[i], 35, 45 + 17 * (i * 2), selectedIndex == i);
	            a(a_5, "( " + GameState.b_5[i] + " " + c_3(102), 75, 45 + 17 * (i * 2 + 1), 0, 1,
	                selectedIndex == i ? 1 : 0);
	        }
	    }
	    if (screenMode == 1048578) {
	        drawLabelText(c_3(135), 35, 113, selectedIndex == 2);
	    }
	    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, screenMode == 1048578 ? 3 : 2, true);
	}

	/**
	 * listRecordStores returns null when the suite has no stores, and then a fixed list of names
	 * is tried instead. Each failed delete is ignored, so one store cannot stop the rest.
	 */
	public static void deleteAllRecordStores() {
	    String[] stores = RecordStore.listRecordStores();

	    if (stores == null) {
	        final String[] fallback = {c_13, f_12, "ct", "rm", "rfm_db_team", "rfm_db_player", "minfo"};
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
	            // "glive" and "rfm_db_userteam" are always kept.
	            if (!stores[i].equals("glive") && !stores[i].equals("rfm_db_userteam")) {
	                RecordStore.deleteRecordStore(stores[i]);
	            }
	        } catch (Exception e) {
	        }
	    }
	}

	public static void advanceTimeSlot() {
	    b_8(B, ag);
	    for (int i = 0; i < 8; i++) {
	        a(i, false, B, 3, 3);
	        if (bc == 3 && bd < 3 && o_3) {
	            I_3[bd * 2] = (byte) a_13[I_2];
	            I_3[bd * 2 + 1] = (byte) a_13[bo];
	        } else if (bc == 2 && p_3 && bd == 3) {
	            a(i, false, B, 3, 2);
	            J_3[0] = (byte) a_13[I_2];
	            J_3[1] = (byte) a_13[bo];
	        }
	    }
	    // Once B reaches 4 the schedule restarts: r_2 is cleared and B and bi go back to 0.
	    if (B < 4) {
	        return;
	    }
	    u();
	    Match.fillBytes(r_2, (byte) -1);
	    B = 0;
	    bi = 0;
	    b_8(B, ag);
	    a(bi % 8, false, B, 0, -1);
	}

	/**
	 * bg 1 to 3 store into index bg - 1. t_3, s_2 and t are reset whatever bg is.
	 */
	public static void saveMatchResult() {
	    t_3 = false;
	    s_2 = 0;
	    t = 0;
	    if (bg >= 1 && bg <= 3) {
	        p_2[bg - 1] = (byte) G;
	        q_2[bg - 1] = (byte) bh;
	        H_3[bg - 1] = 0;
	    }
	}

	public static void drawConfirmBox(int labelId, boolean highlight) {
	    a_5.setClip(0, 0, 176, 206);
	    a_5.setColor(16777215);
	    a_5.fillRect(28, 103, 122, 33);
	    b(27, 102, 124, 36);
	    b(26, 101, 126, 36);
	}

	public static void drawNoticeBox(int labelId) {
	    a_5.setClip(0, 0, 176, 206);
	    a_5.setColor(16777215);
	    a_5.fillRect(28, 93, 122, 49);
	    b(27, 92, 124, 52);
	    b(26, 91, 126, 52);
	}

	private static void updateCurrentPlayerValue() {
	    // e_10 holds one entry per (B, bi), at index bi + B * 8.
	    GameState.e_10[bi + B * 8] = (short) (GameMenu.getDelay(GameState.b_17) / 10);
	}

	/**
	 * bi runs 0..7, and its wrap advances B; B reaching 6 advances D. From bi 7 and B 5, one tick
	 * gives bi 0, B 6 and D + 1.
	 */
	public static void tickTimer() {
	    if (++bi == 8) {
	        bi = 0;
	        if (++B == 6) D++;
	        b_8(B, ag);
	    }
	    updateCurrentPlayerValue();
	}

	public static void updateAnimationTick() {
	    if (f_8 == 0 && !autoPlay ||
	        (f_8 == 3 && (bi & 1) != 0) ||
	        (f_8 == 1 && (bi % 8 == 7 || bi % 8 == 0))) {
	        ScreenController.commitScreenState(true);
	    }
	}

	public static void handleMenuInput() {

	    if (d_8) {
	        c(10201264);
	        if (a_6) {
	            a(a_5, b_3 ? c_3(139) : c_3(140), 2, 50, 0, 1, 2);
	            a(a_5,
	                c_2 == 3 ? c_3(141) :
	                c_2 == 2 ? c_3(142) : c_3(143),
	                90, 50, 0, 1, 1);
	        }
	        // selectedIndex is 1-based here, so entry i is highlighted when selectedIndex is i +
	        // 1. It wraps between 1 and 8.
	        for (int i = 0; i < mainMenuIds.length; i++) {
	            a(a_5, c_3(mainMenuIds[i]), 88, 30 + (i << 4), 0, 2, (i == TeamMenu.selectedIndex - 1 ? 1 : 0));
	        }
	    }

	    if (noticeDialog) {
	        showMessageWithStatus(c_3(246), -1, 1, true);
	        if (b_7(256)) {
	            noticeDialog = false;
	        }
	        return;
	    }

	    if (infoDialog) {
	        showMessageWithStatus(c_3(334), -1, 1, true);
	        if (b_7(256)) {
	            infoDialog = false;
	        }
	        return;
	    }

	    if (saveDialog) {
	        showMessageWithStatus(c_3(145), 2, 2, false);
	        if (b_7(256)) {
	            x = 0;
	            // Choice 0 leaves to screen 32 and resets lastMenuSelection, which screen 134
	            // restores as its cursor.
	            if (dialogChoice == 0) {
	                setScreen(32);
	                subMenuActive = false;
	                a_3 = 5;
	                lastMenuSelection = 1;
	                return;
	            }
	            saveDialog = false;
	        }
	        return;
	    }

	    Menu.a_10();

	    if (b_7(1)) {
	        if (TeamMenu.selectedIndex > 1) {
	            TeamMenu.selectedIndex--;
	        } else if (TeamMenu.selectedIndex == 1) {
	            TeamMenu.selectedIndex = mainMenuIds.length;
	        }
	    } else if (b_7(16)) {
	        if (TeamMenu.selectedIndex < mainMenuIds.length) {
	            TeamMenu.selectedIndex++;
	        } else if (TeamMenu.selectedIndex == mainMenuIds.length) {
	            TeamMenu.selectedIndex = 1;
	        }
	    } else if (c_4(12544)) {
	        g_3(5);
	        int opt = selectedIndex;
	        lastMenuSelection = selectedIndex;
	        // With c_4(4096) the save dialog opens whatever entry is selected.
	        if (c_4(4096)) {
	            opt = 8;
	        }

	        switch (opt) {
	        case 1:
	            if (v_3 && !b_3) {
	                setScreen(256);
	                GameMenu.loadNameSlot(0, a_13[I_2]);
	                GameMenu.loadNameSlot(1, a_13[bp]);
	            } else {
	                autoPlay = false;
	                if (b_7(8448)) autoPlay = true;
	                if (!v_3 || b_3) {
	                    confirmSelection();
	                }
	            }
	            break;

	        case 2:
	            GameMenu.loadNameSlot(0, b_17);
	            setScreen(512);
	            break;

	        case 3:
	            if (focusIndex == 8) focusIndex = 9;
	            if (g_10 == null) {
	                int idx = 7;
	                boolean hasDifferent = false;

	                // If O_2[7..96] are all zero and O_2[5] is still 0, the data counts as never
	                // set up: O_2[6] is set and the 54 lineup bytes are written as zero.
	                for (int i = 7; i < 97; i++) {
	                    if (O_2[i] != 0) { hasDifferent = true; break; }
	                }
	                if (!hasDifferent && O_2[5] == 0) {
	                    O_2[5] = 0; O_2[6] = 1;
	                    idx = 7;
	                    for (int i = 0; i < 18; i++)
	                        for (int j = 0; j < 3; j++)
	                            O_2[idx++] = 0;
	                }

	                // g_10 is built from O_2 only while it is null, so edits held in g_10 survive
	                // reopening the screen.
	                idx = 7;
	                g_10 = new byte[18][3];
	                for (int i = 0; i < 18; i++)
	                    for (int j = 0; j < 3; j++)
	                        g_10[i][j] = O_2[idx++];
	            }
	            setScreen(65536);
	            break;

	        case 4:
	            // Allowed only when B is 0 or 6; otherwise a notice is shown.
	            if (B == 0 || B == 6) {
	            	arrowState = -1;
	                setScreen(1048578);
	            } else {
	                noticeDialog = true;
	                a_18 = null;
	            }
	            break;

	        case 5:
	            setScreen(2048);
	            break;

	        case 6:
	            setScreen(8192);
	            break;

	        case 7:
	            f_8 = c_3[7];
	            bu = c_3[6];
	            setScreen(16384);
	            break;

	        case 8:
	            dialogChoice = 1;
	            saveDialog = true;
	            break;

	        default:
	            break;
	        }

	    } else if (b_7(2048) && F_3) {
	        a_6 = !a_6;
	    } else if (b_7(512) && F_3) {
	        // c_2 cycles 1, 2, 3 and never rests on 0.
	        c_2 = ++c_2 % 4;
	        if (c_2 == 0) c_2 = 1;
	    } else if (a_6 && b_7(1024) && F_3) {
	        b_3 = !b_3;
	    }

	    if (b_7(85)) {
	        x = 0;
	        noticeDialog = false;
	    }
	}

	public static void confirmSelection() {
	    if (b_3 || (bg == 2 && bd <= 2)) {
	        saveMatchResult();
	    }
	    // t_2 has 32 entries per B and 4 per bi: B 2 with bi 3 writes t_2[76].
	    t_2[(B << 5) + 4 * bi] = -2;
	    t_3 = true;

	    if (b_3 && v_3) {
	        u_3 = false;
	        if (I_2 != -1) {
	            // commitScreenState reads skipAnimation during resolveMatch, so the flag must be
	            // cleared right after.
	            skipAnimation = true;
	            resolveMatch();
	            skipAnimation = false;
	        }
	    } else if (!suppressSave) {
	        commitScreenState(true);
	    }

	    setScreen(136);

	    // bg 0, 4 and 5 skip this update, whose H_3 index is bg - 1.
	    if (bg != 0 && bg != 4 && bg != 5) {
	        H_3[bg - 1] = 1;
	        for (int j = 0; j < 5; j++) {
	            f_11[j] = g_9[j];
	        }
	        bl = bm;
	        bm = 0;
	    }
	}

	private static void commitScreenState(boolean b) {
	    // With b set, r_2 is cleared to -1 before the round is simulated.
	    if (b) {
	        Match.fillBytes(r_2, (byte) -1);
	    }

	    if (skipAnimation && bg != 4) {
	        b_5(0, 15);
	    }

	    if (bg == 3) {
	        for (int j = 0; j < 16; j++) {
	            if (j != I_2 && j != bp) {
	                GameMenu.loadNameSlot(1, a_13[j]);
	            }
	        }
	        v();
	        Match.simulateRound(false, true);
	        if (b) {
	            Menu.a(true, 3);
	            b(bg, true, bh);
	        }

	    } else if (bg == 2) {
	        for (int j = 0; j < 16; j++) {
	            if (j != I_2 && j != bp) {
	                GameMenu.loadNameSlot(1, a_13[j]);
	            }
	        }
	        v();
	        Match.simulateRound(true, true);
	        if (b) {
	            Menu.a(true, 2);
	            b(bg, true, bh);
	        }

	    } else if (bg == 1) {
	        for (int j = 0; j < b_5[ag]; j++) {
	            if (j != I_2 && j != bp) {
	                GameMenu.loadNameSlot(1, a_13[j]);
	            }
	        }
	        v();
	        a(true, false);

	    } else if (bg == 4 && !q_3) {
	        J_2 = 0;
	        Match.resolveRound(0, 1, false, false, false, false, -1, false);
	    }
	}

	/**
	 * t moves by 8 rows, or by 5 in the top-ten view. Up clamps at 0, and a step reaching maxCount
	 * is undone: with maxCount 20, t 12 stays 12.
	 */
	public static void handleScrollInput() {
	    int maxCount = L;
	    int scrollStep = 8;

	    if (bk == 2 && (G >= 0 || GameState.g_6)) {
	        if (a_14 == null) {
	            GameMenu.buildTopTen(true, bg - 1);
	        }
	        H_2 = 1;
	        b(true, true);
	        scrollStep = 5;
	        maxCount = a_14.length;
	    } else if (G >= 3 && (bg == 2 || bg == 3)) {
	        if (bh == 3 && bg == 2) {
	            GameState.f(16);
	        }
	        a(true, a_13, true, G);
	    } else {
	        savedScreen = bg;
	        c(bg, true, true);
	    }

	    if (bk != 2 && G < 3 && bg == 3) {
	        t = 0;
	        br = Match.moveCursorWrap(64, 4, br, 8, false);
	    } else if (b_7(1)) {
	        if ((t -= scrollStep) <= 0) {
	            t = 0;
	        }
	    } else if (b_7(16)) {
	        if ((t += scrollStep) >= maxCount) {
	            t -= scrollStep;
	        }
	    }
	}

	/**
	 * Each row is a 4-byte r_2 entry: two team indices in the low 6 bits, then two bytes passed to
	 * b(...). w counts entries up to L / 2 or the first -1.
	 */
	protected static void drawSubstituteList() {
	    a(a_5, c_3(146), 88, 22, 0, 18, 1);
	    w = 0;
	    while (w < L >> 1 && r_2[w << 2] != -1) w++;

	    // y starts at x and grows 17 per row. Rows outside 29..174 are skipped but still advance
	    // y, so x acts as the scroll offset.
	    y = x;
	    for (int i = 0; i < w; i++) {
	        if ((y += 17) <= 29 || y >= 174) continue;

	        int p1 = r_2[i << 2] & 0x3F;
	        int p2 = r_2[(i << 2) + 1] & 0x3F;

	        // I_2's crest blinks: it is hidden while r % 10 is 5 to 9.
	        if (p1 != I_2 || r % 10 < 5) {
	            c(a_5, a_13[p1], 42, y + 2);
	        }
	        a(a_5, b_6[a_13[p1]], 61, y + 3, 0, 1, 0);

	        if (p2 != I_2 || r % 10 < 5) {
	            c(a_5, a_13[p2], 121, y + 2);
	        }
	        a(a_5, b_6[a_13[p2]], 115, y + 3, 0, 4, 0);

	        a(a_5, b(r_2[(i << 2) + 2], r_2[(i << 2) + 3]), 88, y + 3, 0, 2, 0);
	    }

	    // x drops by 2 per call. Once the last row is above 42, the list restarts at 186; with w =
	    // 3 that happens when x falls below -9.
	    x -= 2;
	    if (x + w * 17 < 42) x = 186;
	}

	public static void resolveMatch() {
	    t_3 = true;

	    if (b_3) {
	        int home = A_3 ? I_2 : bo;
	        int away = A_3 ? bo : I_2;

	        // The low nibble is the outcome seen from home. The two counters mirror each other:
	        // outcome 3 bumps column 2 for home and column 4 for away, and outcome 2 bumps column
	        // 3 for both.
	        int outcome = Match.resolveRound(home, away, true, true, true, true, bg - 1, false) & 0x0F;

	        c_8[home][5 - outcome]++;
	        c_8[away][outcome + 1]++;

	        // Column 1 gains 3 for the winner, or 1 each on outcome 2. It is the primary key of
	        // computeSortedOrder.
	        if (outcome == 3) {
	            c_8[home][1] += 3;
	        } else if (outcome == 2) {
	            c_8[home][1]++;
	            c_8[away][1]++;
	        } else {
	            c_8[away][1] += 3;
	        }

	        lastResult = outcome;
	    }

	    commitScreenState(false);

	    if (bg == 3 && bh == 5 && GameState.g_6) {
	        Match.sortStandings();
	    }

	    int result = lastResult;
	    int scoreSide = 1;
	    int side = bn;

	    // lastResult is seen from home. When A_3 is false, I_2 played away, so result and bn are
	    // mirrored as 4 - value: 3 becomes 1 and 2 stays 2.
	    if (A_3) {
	        scoreSide = 0;
	    } else {
	        result = (3 - result + 1);
	        side = (3 - bn + 1);
	    }

	    if (bg == 4 || (bg == 2 && G <= 2) || (bg == 3 && bh == 12)) {
	        scoreSide = 2;
	    }

	    // Each scoreSide has three counters, best result first. scoreSide 1 with result 1
	    // increments d_11[5].
	    d_11[scoreSide * 3 + 3 - result]++;

	    // leagueIndex picks one of five columns of L_3; bg 5, and bg 1 with odd ag, fold onto 0.
	    // Result 3 reads L_3[leagueIndex] and result 1 reads L_3[leagueIndex + 10].
	    int leagueIndex = bg;
	    if (bg == 1 && (ag & 1) != 0) {
	        leagueIndex = 0;
	    }
	    if (leagueIndex == 5) {
	        leagueIndex = 0;
	    }

	    c_14 += L_3[leagueIndex + (3 - result) * 5];

	    if (bg == 1) {
	        byte[] standingOrder = computeSortedOrder(L, 0);
	        for (int i = 0; i < standingOrder.length; i++) {
	            if (standingOrder[i] == I_2) {
	                K_3[0] = (byte) i;
	                B_2[bh] = (byte) i;
	                break;
	            }
	        }
	        if (q_2[0] == ((b_5[ag] - 1) << 1) - 1) {
	            if (B_2[bh] == 0) {
	                s_4 = true;
	                A_2[(bg - 1) << 1]++;
	            } else if (B_2[bh] == 1) {
	                A_2[((bg - 1) << 1) + 1]++;
	            }
	        }
	    } else if ((bg == 2 && bh == 10) || bg == 4 || (bg == 3 && bh == 12)) {
	        if (result == 3) {
	            K_3[bg - 1] = 1;
	            c_14 += h_7[leagueIndex + 8];
	            A_2[(bg - 1) << 1]++;
	        } else {
	            A_2[((bg - 1) << 1) + 1]++;
	        }
	    }

	    GameMenu.applyMove(side);

	    // e_9 becomes the highest j whose i_7[j] is exceeded by c_14. If none is exceeded, e_9
	    // keeps its old value.
	    for (int j = 4; j >= 0; j--) {
	        if (c_14 > GameState.i_7[j]) {
	            e_9 = (byte) j;
	            break;
	        }
	    }

	    if (bg != 5 && bg != 4) {
	        Menu.a(true, bg);
	        H_3[bg - 1] = 1;
	    }

	    if (bg == 1 && d_10 == 0) {
	        d_10 = 1;
	    }

	    be = bg;
	    bf = bh;
	    if (bg == 4) bf = 0;

	    if (bg != 0 && bg != 5 && bg != 4) {
	        b(be, true, bf);
	    }

	    // The first 64 bytes of r_2 are saved here and written back after the recordResult calls.
	    // Whatever those calls leave in r_2 is therefore replaced by the saved copy.
	    System.arraycopy(r_2, 0, s_3, 0, 64);
	    System.arraycopy(r_2, 0, s_3, 0, 64);

	    if ((bg == 2 && bh < 10 && bh >= 0) || (bg == 3 && bh >= 5 && bh < 12)) {
	        if (bg == 2) {
	            if (p_3 && GameState.g_6) {
	                Match.recordResult(p_2[1] + 1, true, a_13);
	            }
	        } else if (o_3) {
	            if (bh == 5) {
	                Match.recordResult(3, false, a_13);
	            } else if (GameState.g_6) {
	                Match.recordResult(p_2[2] + 1, false, a_13);
	            } else if (bh < 5) {
	                selectedGroup = I_2 >> 2;
	                byte[] groupOrder = computeSortedOrder(4, selectedGroup);
	                for (int j = 0; j < 4; j++) {
	                    groupOrder[j] = (byte) j;
	                }
	            }
	        }
	    }

	    System.arraycopy(s_3, 0, r_2, 0, 64);
	    System.arraycopy(s_3, 0, r_2, 0, 64);

	    u_3 = (bg != 5 && bg != 4);
	    if (u_3) {
	        // x is set after setScreen because setScreen resets it to 0. At 186 the first row of
	        // drawSubstituteList (drawn at x + 17) starts past its 174 cutoff and scrolls in.
	        setScreen(137);
	        x = 186;
	    } else {
	        setScreen(136);
	    }
	}

	/**
	 * Returns the local indices 0..size-1 of rows c_8[group*size] to c_8[group*size+size-1], best
	 * first. Ranking is by higher column 1, then higher a_5(row, 5), then higher column 7. For
	 * size 4 and group 1 it ranks rows 4 to 7 but returns 0 to 3, not the row numbers.
	 */
	public static byte[] computeSortedOrder(int size, int group) {
	    byte[] order = new byte[size];
	    for (int i = 0; i < size; i++) {
	        order[i] = (byte) i;
	    }

	    short[] primary = new short[size];
	    short[] secondary = new short[size];
	    short[] tertiary = new short[size];
	    for (int i = 0; i < size; i++) {
	        primary[i] = (short) (c_8[group * size + i][1] & 0xFF);
	        secondary[i] = a_5(c_8[group * size + i], 5);
	        tertiary[i] = (short) (c_8[group * size + i][7] & 0xFF);
	    }

	    // Exchange sort over four parallel arrays. Every swap must move all four together, or the
	    // keys stop matching their indices. A pair equal on all three keys is left unswapped.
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
	                short tmpVal = primary[i]; primary[i] = primary[j]; primary[j] = (byte) tmpVal;
	                byte tmpId = order[i]; order[i] = order[j]; order[j] = (byte) tmpId;
	                short tmpSec = secondary[i]; secondary[i] = secondary[j]; secondary[j] = (short) tmpSec;
	                short tmpTer = tertiary[i]; tertiary[i] = tertiary[j]; tertiary[j] = (byte) tmpTer;
	            }
	        }
	    }
	    return order;
	}

	public static void prepareMatch() {
	    System.gc();
	    needsGc = false;

	    // bg 4 skips copying g_9 into f_11 and the bl/bm roll-over.
	    if (bg != 4) {
	        for (int i = 0; i < 5; i++) {
	            f_11[i] = g_9[i];
	        }
	        bl = bm;
	        bm = 0;
	    }

	    T = 0;
	    U = 0;
	    V = 0;
	    O = 0;
	    i_5 = false;
	    k_4[1] = k_4[0] = 0;

	    int homeIdx = A_3 ? I_2 : bp;
	    int awayIdx = A_3 ? bp : I_2;

	    byte result = Match.resolveRound(homeIdx, awayIdx, true, true, bg != 4, false, bg - 1, false);

	    // The high nibble goes to bn and the low nibble is the outcome, so 0x23 gives bn 2 and
	    // place 3. The mask is applied after int promotion, so a negative byte still yields 0..15.
	    bn = (result & 0xF0) >> 4;
	    int place = result & 0x0F;

	    c_8[homeIdx][5 - place]++;
	    c_8[awayIdx][place + 1]++;

	    if (place == 3) {
	        c_8[homeIdx][1] += 3;
	    } else if (place == 2) {
	        c_8[homeIdx][1]++;
	        c_8[awayIdx][1]++;
	    } else {
	        c_8[awayIdx][1] += 3;
	    }

	    lastResult = place;

	    for (int t = 0; t < 2; t++) {
	        for (int p = 0; p < e_13[t].length; p++) {
	            e_13[t][p] = (byte) p;
	        }
	    }

	    c_5[0] = b_6[a_13[I_2]];
	    c_5[1] = b_6[a_13[bp]];
	    // The 29x24 image and its Graphics are created once and reused. Each match clears the
	    // image to black.
	    if (a_12 == null) {
	        a_12 = Image.createImage(29, 24);
	        b_10 = a_12.getGraphics();
	    }
	    b_10.setClip(0, 0, 29, 24);
	    b_10.setColor(0);
	    b_10.fillRect(0, 0, 29, 24);

	    // With a_6 unset the match plays on screen 8388619; with a_6 set the result is resolved at
	    // once.
	    if (!a_6) {
	        setScreen(8388619);
	        Q_2 = 0;
	        s();
	    } else {
	        GameMenu.loadNameSlot(1, a_13[bp]);
	        resolveMatch();
	    }

	    k();
	}

	/**
	 * Row 0 is the first name, 1 the last name, 2 to 4 the birth day, month and year, 5 the city
	 * and 6 the nationality. Only the selected row is redrawn each frame, unless d_8 asks for all.
	 */
	public static void handleProfileInput() {
	    for (int field = 0; field < profileMenuIds.length - 2; field++) {
	        if (field == selectedIndex && !noticeDialog || d_8) {
	            if (field < 2) {
	                drawLabelWithValue(c_3(profileMenuIds[field]), profileFields[field], 10, 43 + field * 20, 35, field == selectedIndex, false, true);
	            } else if (field == 6) {
	                drawLabelAndReturnEnd(c_3(profileMenuIds[field]), profileFields[field], 10, 123, 91, field == selectedIndex, false, field == selectedIndex);
	            } else if (field >= 2 && field <= 4) {
	                int labelEnd = 0;
	                // Day, month and year share one line. Each following label starts 30 px left
	                // of the right edge that drawLabelAndReturnEnd returned. Day index 8 shows
	                // "09" and index 9 shows "10".
	                labelEnd = drawLabelAndReturnEnd(c_3(profileMenuIds[2]), birthDayIndex < 9 ? "0" + (birthDayIndex + 1) + "" : (birthDayIndex + 1) + "", 10, 83, 74, selectedIndex == 2, false, selectedIndex >= 2 && selectedIndex <= 4);
	                labelEnd -= 30;
	                labelEnd = drawLabelAndReturnEnd(c_3(profileMenuIds[3]), birthMonthIndex < 9 ? "0" + (birthMonthIndex + 1) + "" : (birthMonthIndex + 1) + "", labelEnd, 83, 96, 3 == selectedIndex, false, false);
	                // The whole date is drawn on field 2, so the loop jumps past 3 and 4.
	                field = 4;
	                labelEnd -= 30;
	                drawLabelAndReturnEnd(c_3(profileMenuIds[4]), (birthYearOffset + 1947) + "", labelEnd, 83, 123, 4 == selectedIndex, false, false);
	            } else {
	                drawLabelAndReturnEnd(c_3(profileMenuIds[field]), c_3(cityIds[cityIndex]), 10, 43 + 20 * (field - 2), 92, field == selectedIndex, false, field == selectedIndex);
	            }
	        }
	    }

	    if (selectedIndex < 2) {
	        boolean isFirstNameField = (selectedIndex <= 1);
	        boolean isNameField = isFirstNameField;

	        if (b_7(512)) {
	            l_5 = !l_5;
	        }

	        if (!isNameField && !l_5) {
	            k_5 = false;
	        } else {
	            k_5 = true;
	        }

	        int maxLength = isNameField ? 7 : 6;
	        int digitCount = 0;

	        if (!isNameField && !l_5) {
	            if (a_19.length() > 0) {
	                digitCount = Integer.parseInt(a_19.toString());
	            }
	            if (ab != 0) {
	                if (a_6(32772)) {
	                    digitCount += l_4[ac * 2];
	                    if (digitCount > ad) digitCount = 0;
	                    a_19.setLength(0);
	                    a_19.append(digitCount);
	                } else if (a_6(131136)) {
	                    digitCount -= l_4[ac * 2];
	                    if (digitCount < 0) digitCount = ad;
	                    a_19.setLength(0);
	                    a_19.append(digitCount);
	                }
	            }
	        } else if (ab != 0 && a_19.length() <= maxLength) {
	            int pressedKey;
	            if ((ab & 0x400) != 0) {
	                pressedKey = 0;
	            } else if ((ab & 0x40000) != 0) {
	                pressedKey = 1;
	            } else if ((ab & 0x80000) != 0) {
	                pressedKey = 2;
	            } else if ((ab & 0x100000) != 0) {
	                pressedKey = 3;
	            } else if ((ab & 0x200000) != 0) {
	                pressedKey = 4;
	            } else if ((ab & 0x400000) != 0) {
	                pressedKey = 5;
	            } else if ((ab & 0x800000) != 0) {
	                pressedKey = 6;
	            } else if ((ab & 0x1000000) != 0) {
	                pressedKey = 7;
	            } else if ((ab & 0x2000000) != 0) {
	                pressedKey = 8;
	            } else if ((ab & 0x4000000) != 0) {
	                pressedKey = 9;
	            } else {
	                pressedKey = -2;
	            }

	            long timeSinceLast = System.currentTimeMillis() - lastKeyTime;
	            lastKeyTime = System.currentTimeMillis();

	            if (((pressedKey >= 0 && pressedKey <= 9 && !isNameField && l_5) ||
	                (pressedKey >= 2 && pressedKey <= 9 && isNameField)) && !m_3) {
	                // repeated presses of the same key within the time window cycle through its letters
	                if (ab == lastKey && isNameField) {
	                    // A repeat of the same key under 200 ms is ignored: lastKeyTime is rolled
	                    // back so the window still counts from the earlier press. Between 200 and
	                    // 1200 ms the last character cycles. After 1200 ms a new character is
	                    // appended, or m_3 blocks input when the field is full.
	                    if (ab == lastKey && timeSinceLast > 200L) {
	                        if (timeSinceLast < 1200L) {
	                            if (isNameField) {
	                                // The modulus leaves out the trailing digit, so key 7 cycles
	                                // P, Q, R, S. Keys 0 and 1 have one entry, which would make
	                                // this a modulo by zero; name fields therefore accept only
	                                // keys 2 to 9.
	                                letterIndex = ++letterIndex % (keypadLetters[pressedKey].length - 1);
	                                a_19.setCharAt(a_19.length() == 0 ? 0 : a_19.length() - 1, keypadLetters[pressedKey][letterIndex]);
	                            }
	                        } else if (a_19.length() == maxLength) {
	                            // m_3 stays set until a delete or a return to the row clears it.
	                            m_3 = true;
	                        } else {
	                            letterIndex = 0;
	                            if (isNameField) {
	                                a_19.append(keypadLetters[pressedKey][0]);
	                            } else {
	                                a_19.append(keypadLetters[pressedKey][keypadLetters[pressedKey].length - 1]);
	                            }
	                        }
	                    } else {
	                        lastKeyTime -= timeSinceLast;
	                        ab = lastKey;
	                    }
	                } else if (a_19.length() < maxLength) {
	                    letterIndex = 0;
	                    if (isNameField) {
	                        a_19.append(keypadLetters[pressedKey][0]);
	                    } else {
	                        a_19.append(keypadLetters[pressedKey][keypadLetters[pressedKey].length - 1]);
	                    }
	                } else {
	                    m_3 = true;
	                }
	                lastKey = ab;
	            } else {
	                lastKey = -1;
	            }
	        }

	        // Deleting sets deletedLetter so the cursor shows at once. The flag clears after 1200
	        // ms without keys.
	        if (((!isNameField && l_5) || isNameField) && b_7(134217792) && a_19.length() > 0) {
	            m_3 = false;
	            a_19.deleteCharAt(a_19.length() - 1);
	            deletedLetter = true;
	        } else {
	            long idleTime = System.currentTimeMillis() - lastKeyTime;
	            if (idleTime > 1200L) {
	                deletedLetter = false;
	            }
	        }

	        profileFields[selectedIndex] = a_19.toString();
	    } else if (selectedIndex == 4) {
	        birthYearOffset = Match.moveCursorWrap(64, 4, birthYearOffset, 34, true);
	        // Gregorian rule over years 1947..1980 (offset 0..33): 1948 and 1952 give February 29
	        // days, 1950 gives 28. daysInMonth[1] is rewritten only here, on year changes.
	        if (((birthYearOffset + 1947) % 4 == 0 && (birthYearOffset + 1947) % 100 != 0) || (birthYearOffset + 1947) % 400 == 0) {
	            daysInMonth[1] = 29;
	        } else {
	            daysInMonth[1] = 28;
	        }
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }
	    } else if (selectedIndex == 3) {
	        birthMonthIndex = Match.moveCursorWrap(64, 4, birthMonthIndex, 12, true);
	        // The day is clamped to the month's length. Day index 30 moved to February in 1950
	        // becomes 27.
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }
	    } else if (selectedIndex == 2) {
	        birthDayIndex = Match.moveCursorWrap(64, 4, birthDayIndex, daysInMonth[birthMonthIndex], true);
	    } else if (selectedIndex == 6) {
	        nationalityIndex = Match.moveCursorWrap(64, 4, nationalityIndex, nationalityIds.length, true);
	        profileFields[6] = c_3(nationalityIds[nationalityIndex]);
	    } else {
	        cityIndex = Match.moveCursorWrap(64, 4, cityIndex, cityIds.length, true);
	        profileFields[5] = c_3(cityIds[cityIndex]);
	    }

	    if (noticeDialog) {
	        k_5 = false;
	        showMessageWithStatus(c_3(185), -1, 1, true);
	        if (b_7(256)) {
	            noticeDialog = false;
	        }
	        return;
	    }

	    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, profileMenuIds.length - 2, true);
	    // Entering a name row loads its text into a_19 and clears m_3.
	    if (d_8 && selectedIndex < 2) {
	        a_19.setLength(0);
	        a_19.append(profileFields[selectedIndex]);
	        m_3 = false;
	    }

	    int i;
	    if (b_7(8192)) {
	        // Every field except the last must be non-empty. Field 6 starts as "", so a
	        // nationality must be set before saving.
	        for (i = 0; i < profileFields.length - 1; ++i) {
	            if (profileFields[i].equals("")) {
	                noticeDialog = true;
	                return;
	            }
	        }

	        a_19.setLength(0);
	        a_19.append("");
	        k_5 = false;
	        m_3 = false;
	        saveOrLoadProfile(true, true);
	        setScreen(35);
	    } else if (b_7(2048)) {
	        // The upper arguments 4, 3 and 13 equal the last index of the name, nationality and
	        // city tables. The day pick allows up to 30 and is then clamped to the month.
	        i = b_5(0, 4);
	        profileFields[0] = c_3(firstNameIds[i]);
	        i = b_5(0, 4);
	        profileFields[1] = c_3(lastNameIds[i]);
	        // a_19 is replaced so typing continues from the new name.
	        if (selectedIndex == 0) {
	            a_19 = new StringBuffer(profileFields[0]);
	        } else if (selectedIndex == 1) {
	            a_19 = new StringBuffer(profileFields[1]);
	        }

	        birthYearOffset = b_5(0, 30);
	        birthMonthIndex = b_5(0, 11);
	        birthDayIndex = b_5(0, 30);
	        if (birthDayIndex > daysInMonth[birthMonthIndex] - 1) {
	            birthDayIndex = daysInMonth[birthMonthIndex] - 1;
	        }

	        nationalityIndex = b_5(0, 3);
	        profileFields[6] = c_3(nationalityIds[nationalityIndex]);
	        cityIndex = b_5(0, 13);
	        profileFields[5] = c_3(cityIds[cityIndex]);
	    }
	    if (selectedIndex < 2) {
	        drawFooterText(c_3(pageTitleIds[0]) + "^" + c_3(210));
	    } else {
	        drawFooterText(c_3(pageTitleIds[1]) + "^" + c_3(210));
	    }
	}

	public static void drawProfileFields() {
	    if (screenMode != 70) {
	        drawFooterText(c_3(166));
	    }

	    y = 40;

	    for (int field = 0; field < profileMenuIds.length; field++) {
	        if (field == 2) {
	            y = 80;
	        } else {
	            y = 40 + 20 * (field > 2 ? field - 2 : field);
	        }

	        if (field == 8 || field == 7) {
	            y += 20;
	        }

	        // Only rows with y between 24 and 86 are drawn: fields 0 and 1 and the date row at 80,
	        // which includes fields 3 and 4.
	        if (y > 24 && y < 86 && field != 8 ||
	            (field == 8 && y - 12 > 24 && y < 86)) {

	            if (field >= 2 && field <= 4) {
	                if (field == 2) {
	                    // The date parts are passed in the order field 4, 3, 2.
	                    drawTwoColumnRow(c_3(profileMenuIds[field]), GameMenu.joinPath(profileFields[4], profileFields[3], profileFields[2]), 7, y, false);
	                }
	            } else if (field != 8 && field != 7) {
	                drawTwoColumnRow(c_3(profileMenuIds[field]), profileFields[field], 7, y, false);
	            }
	        }
	    }
	}

	public static void drawStatsPage() {
	    drawFooterText(c_3(168));
	    switch (subScreen) {
	        case 0:
	            drawTwoColumnRow(c_3(subTitleIds[0]), c_3(rankLabelIds[e_9]), 31, 56, true);
	            return;
	        case 1:
	            drawPlayerGrid(16, 36, 164, 100, 5, 5, columnHeaderIds, rowLabelIds, cellTexts);
	            return;
	        case 2:
	            drawPlayerGrid(16, 36, 179, 100, 5, 3, columnHeaderIdsB, rowLabelIdsB, cellTextsB);
	            break;
	        default:
	            break;
	    }
	}

	/**
	 * rows counts the label column too, and colWidth = w / rows. With w 164 and rows 5 the value
	 * columns end at 66, 98, 130 and 162. texts is row-major with rows - 1 cells per row, so
	 * cellTexts is 4 x 4.
	 */
	private static void drawPlayerGrid(int x, int y, int w, int h, int cols, int rows, int[] colIds, int[] rowIds, String[] texts) {
	    a_5.setClip(0, 0, 176, 206);
	    int colWidth = w / rows;
	    for (int r = 1; r < 5; r++) {
	        a(a_5, c_3(rowIds[r - 1]), 16, 36 + r * 20, 0, 1, 0);
	    }
	    for (int c = 1; c < rows; c++) {
	        a(a_5, c_3(colIds[c - 1]), 162 - ((rows - c - 1) * colWidth), 36, 0, 4, 1);
	    }
	    for (int r = 1; r < 5; r++) {
	        for (int c = 1; c < rows; c++) {
	            a(a_5, texts[(r - 1) * (rows - 1) + c - 1], 162 - ((rows - 1 - c) * colWidth), 36 + r * 20, 0, 4, 2);
	        }
	    }
	}

	/**
	 * Record 1 of "minfo" is 60 bytes. Bytes [0] and [1] hold the byte lengths of the first and
	 * last name (2 per char). Both names follow as big-endian chars, then the year offset and the
	 * month, day, nationality and city indices. Names of 4 and 6 chars put the year offset at 2 +
	 * 8 + 12 = 22.
	 */
	public static void saveOrLoadProfile(boolean save, boolean loadOnly) {
	    try {
	        Object buffer = null;
	        RecordStore store = RecordStore.openRecordStore("minfo", true);

	        if (save) {
	            aj = profileFields[0].toCharArray().length << 1;
	            ak = profileFields[1].toCharArray().length << 1;
	            M_2 = new byte[60];
	            M_2[0] = (byte) aj;
	            M_2[1] = (byte) ak;
	            for (int i = 0; i < (aj >> 1); i++) {
	                M_2[2 + (i << 1)] = (byte) (profileFields[0].charAt(i) >> 8);
	                M_2[2 + (i << 1) + 1] = (byte) profileFields[0].charAt(i);
	            }
	            for (int i = 0; i < (ak >> 1); i++) {
	                M_2[2 + (i << 1) + aj] = (byte) (profileFields[1].charAt(i) >> 8);
	                M_2[2 + (i << 1) + 1 + aj] = (byte) profileFields[1].charAt(i);
	            }
	            M_2[2 + aj + ak] = (byte) birthYearOffset;
	            M_2[2 + aj + ak + 1] = (byte) birthMonthIndex;
	            M_2[2 + aj + ak + 2] = (byte) birthDayIndex;
	            M_2[2 + aj + ak + 3] = (byte) nationalityIndex;
	            M_2[2 + aj + ak + 4] = (byte) cityIndex;

	            // setRecord(1) needs the record to exist, so an empty store gets one added first.
	            if (store.getNumRecords() <= 0) {
	                store.addRecord(M_2, 0, 60);
	            }
	            store.setRecord(1, M_2, 0, 60);
	        } else if (!loadOnly) {
	            M_2 = new byte[60];
	            store.getRecord(1, M_2, 0);
	            aj = M_2[0];
	            ak = M_2[1];

	            char[] nameBuf = new char[aj >> 1];
	            for (int i = 0; i < (aj >> 1); i++) {
	                nameBuf[i] = (char) ((M_2[2 + (i << 1)] << 8) | (M_2[2 + (i << 1) + 1]));
	            }
	            profileFields[0] = new String(nameBuf);

	            char[] surnameBuf = new char[ak >> 1];
	            for (int i = 0; i < (ak >> 1); i++) {
	                surnameBuf[i] = (char) ((M_2[2 + (i << 1) + aj] << 8) |
	                                        (M_2[2 + (i << 1) + 1 + aj]));
	            }
	            profileFields[1] = new String(surnameBuf);

	            // The year is stored as an offset from 1947. Month and day are zero-based and
	            // shown padded, so index 0 becomes "01".
	            profileFields[2] = (1947 + M_2[2 + aj + ak]) + "";
	            String val = (M_2[2 + aj + ak + 1] + 1) + "";
	            if (val.length() == 1) val = "0" + val;
	            profileFields[3] = val;

	            val = (M_2[2 + aj + ak + 2] + 1) + "";
	            if (val.length() == 1) val = "0" + val;
	            profileFields[4] = val;

	            profileFields[6] = c_3(nationalityIds[M_2[2 + aj + ak + 3]]);
	            profileFields[5] = c_3(cityIds[M_2[2 + aj + ak + 4]]);

	            birthYearOffset = M_2[2 + aj + ak];
	            birthMonthIndex = M_2[2 + aj + ak + 1];
	            birthDayIndex = M_2[2 + aj + ak + 2];
	            nationalityIndex = M_2[2 + aj + ak + 3];
	            cityIndex = M_2[2 + aj + ak + 4];
	        }

	        store.closeRecordStore();
	        M_2 = null;
	    } catch (Exception e) {
	        new StringBuffer().append(e.toString()).append("Manager").toString();
	        e.printStackTrace();
	    }
	}

	public static void returnToLineup() {
	    setScreen(134);
	    b(ag, true, false);
	    b_8(B, ag);
	    a(bi % 8, false, B, 0, -1);
	    a(32, a_13);
	}

	public static void showMessage(String message, int state, int buttonMode) {
	    // Records dialogChoice at the first call after each setScreen.
	    if (savedDialogChoice == -1) {
	        savedDialogChoice = (byte) dialogChoice;
	    }

	    String wrappedMessage = a(message, 30, 150, false);
	    if (!message.equals("")) {
	        // A non-empty message sizes the box by its wrapped line count, at most 4, and state
	        // picks the top d_6[state].
	        state = Math.min(a(wrappedMessage), 4);
	    }

	    if (d_8 || f_7) {
	        redrawLabels = false;

	        Menu.a(a_5, 17, d_6[state], state);

	        c_6.a(a_5, 0, 18, d_6[state] + 1, 0);
	        a(a_5, c_3(321), 88, d_6[state] + 4 + 4, 0, 2, 0);

	        // Buttons sit at d_6[state] + 25 + 12 per line. buttonMode 2 shows two choices, with
	        // dialogChoice 0 on the left and 1 on the right, kept in 0..1.
	        if (buttonMode == 2) {
	            c_6.a(a_5, 1, 24, 3 + d_6[state] + 25 + state * 12 + 1, 0);

	            c_6.a(a_5, 1, 112, 3 + d_6[state] + 25 + state * 12 + 1, 0);

	            a(a_5, c_3(226), 44, 4 + d_6[state] + 25 + state * 12 + 6,
	                0, 2, (dialogChoice == 0 ? 1 : 0));

	            a(a_5, c_3(225), 132, 4 + d_6[state] + 25 + state * 12 + 6,
	                0, 2, (dialogChoice == 1 ? 1 : 0));
	        } else {
	            c_6.a(a_5, 1, 69, 3 + d_6[state] + 25 + state * 12 + 1, 0);

	            a(a_5, c_3(133), 88, 4 + d_6[state] + 25 + state * 12 + 6,
	                0, 2, 1);
	        }
	    }

	    // A one-line message is drawn only on redraw frames; longer messages are drawn on every
	    // call.
	    if (state == 1) {
	        if (d_8 || f_7) {
	            a(a_5, message, 88, d_6[state] + 25, 0, 2, 0);
	        }
	    } else {
	        a(message, 19, 150, d_6[state] + 25, 12, state, 0);
	    }

	    if (buttonMode == 2) {
	        dialogChoice = Match.moveCursorClamp(64, 4, dialogChoice, 2, false);
	    }
	}

	public static void showMessageWithStatus(String message, int state, int buttonMode, boolean showSoftKeys) {
	    if (savedDialogChoice == -1) {
	        savedDialogChoice = (byte) dialogChoice;
	    }
	    showMessage(message, state, buttonMode);
	}

	public static boolean handleNewGamePrompt() {
	    boolean consumed = false;

	    if (warningDialog) {
	        d_8 = true;
	        showMessageWithStatus(c_3(312), 3, 2, false);
	        if (b_7(256)) {
	            if (dialogChoice == 0) {
	                selectedIndex = 0;
	                int nextScreen = 512;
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
	            d_8 = true;
	        }
	        consumed = true;
	    }

	    if (consumed && !e_7) {
	        return false;
	    }

	    drawChromeIfNeeded();

	    if (!warningDialog || e_7) {
	        drawFooterText(c_3(237));
	    }

	    drawLabelAndReturnEnd(c_3(242) + ":",
	            c_3(positionIds[selectedIndex]), 20, 75, 100, true, false, true);

	    selectedIndex = Match.moveCursorWrap(64, 4, selectedIndex, 3, true);

	    leftLabel = c_3(220);
	    rightLabel = c_3(81);

	    if (b_7(8448)) {
	        O_2[435] = (byte) selectedIndex;
	        selectedIndex = 0;
	        return true;
	    } else if (b_7(4096) && !warningDialog) {
	        boolean shouldStart = true;
	        // Leaving with a choice that differs from O_2[435] asks for confirmation, and
	        // confirming discards the choice. Only b_7(8448) stores it.
	        if (O_2[435] != (byte) selectedIndex) {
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

	public static String buildPositionString(int mask) {
	    String posStr = "";

	    if ((mask & 0x01) != 0) posStr += c_3(0x150);

	    // low byte: position flags of a line, high byte: line marker
	    int[] values = new int[4];

	    // Mask bit map: bits 1-3 go to low bits 0-2 of values[0], bits 4-5 to low bits 1-2 of
	    // values[1], bits 7-9 to bits 0-2 of values[2], and bits 11-12 to bits 1-2 of values[3].
	    // Bits 0, 6, 10 and 13 are printed on their own. Example: mask 0x104 gives values[0] =
	    // 0x102 and values[2] = 0x402. The merge then leaves values[0] = 0 and values[2] = 0x502,
	    // so the first group prints nothing and the third gains the c_3(337) prefix with a slash.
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

	    int gkBits = values[0] & 0xFF;
	    if (gkBits != 0) {
	        String gkCode = c_3(337).substring(1);
	        if ((gkBits & 1) != 0) gkCode = c_3(0x151).substring(0, 1) + gkCode;
	        if ((gkBits & 2) != 0) gkCode = c_3(0x152).substring(0, 1) + gkCode;
	        if ((gkBits & 4) != 0) gkCode = c_3(0x153).substring(0, 1) + gkCode;
	        posStr += gkCode + " ";
	    }

	    int dfBits = values[1] & 0xFF;
	    if (dfBits != 0) {
	        String dfCode = c_3(0x154).substring(1);
	        if (((values[1] >> 8) & 0xFF & 1) != 0) dfCode = c_3(337).substring(1) + "/" + dfCode;
	        if ((dfBits & 2) != 0) dfCode = c_3(0x154).substring(0, 1) + dfCode;
	        if ((dfBits & 4) != 0) dfCode = c_3(341).substring(0, 1) + dfCode;
	        posStr += dfCode + " ";
	    }

	    if ((mask & 0x40) != 0) posStr += c_3(0x156) + " ";

	    int mfBits = values[2] & 0xFF;
	    if (mfBits != 0) {
	        String mfCode = c_3(343).substring(1);
	        if (((values[2] >> 8) & 0xFF & 2) != 0) mfCode = c_3(0x154).substring(1) + "/" + mfCode;
	        if (((values[2] >> 8) & 0xFF & 1) != 0) mfCode = c_3(337).substring(1) + "/" + mfCode;
	        if ((mfBits & 1) != 0) mfCode = c_3(343).substring(0, 1) + mfCode;
	        if ((mfBits & 2) != 0) mfCode = c_3(0x158).substring(0, 1) + mfCode;
	        if ((mfBits & 4) != 0) mfCode = c_3(0x159).substring(0, 1) + mfCode;
	        posStr += mfCode + " ";
	    }

	    if ((mask & 0x400) != 0) posStr += c_3(0x15A) + " ";

	    int fwBits = values[3] & 0xFF;
	    if (fwBits != 0) {
	        String fwCode = c_3(0x15B).substring(1);
	        if (((values[3] >> 8) & 0xFF & 4) != 0) fwCode = c_3(343).substring(1) + "/" + fwCode;
	        if (((values[3] >> 8) & 0xFF & 2) != 0) fwCode = c_3(0x154).substring(1) + "/" + fwCode;
	        if (((values[3] >> 8) & 0xFF & 1) != 0) fwCode = c_3(337).substring(1) + "/" + fwCode;
	        if ((fwBits & 2) != 0) fwCode = c_3(0x15B).substring(0, 1) + fwCode;
	        if ((fwBits & 4) != 0) fwCode = c_3(0x15C).substring(0, 1) + fwCode;
	        posStr += fwCode + " ";
	    }

	    if ((mask & 0x2000) != 0) posStr += c_3(0x15D) + " ";

	    return posStr;
	}

	public static boolean handleResetPrompt() {
	    if (warningDialog) {
	        d_8 = true;
	        showMessageWithStatus(c_3(312), 3, 2, false);

	        if (b_7(256)) {
	            if (dialogChoice == 0) {
	                u = -1;
	                // Confirming resets team 0's order to identity for c_4[0] entries and clears
	                // u.
	                for (int i = 0; i < c_4[0]; i++) {
	                    d_14[0][i] = e_13[0][i] = (byte) i;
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
	            d_8 = true;
	        }
	        return true;
	    }
	    return false;
	}

	static boolean swapLineupPlayers(int direction, int fromIndex, int toIndex) {
	    if (screenMode == 8388615) {
	        // at most three swaps between the starting eleven and the bench are recorded
	        if (fromIndex >= 11 && toIndex >= 11) return false;
	        // Indices from 11 up are the bench. A starter/bench swap is logged as (starter, bench)
	        // in selectedSlots[2n] and [2n + 1]. A bench/bench swap or a fourth such swap returns
	        // false and moves nothing. Starter/starter swaps are not logged.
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

	    byte tmpPos = d_14[0][fromIndex];
	    d_14[0][fromIndex] = d_14[0][toIndex];
	    d_14[0][toIndex] = tmpPos;

	    // g_10 rows move with their player, keeping the three bytes per slot attached.
	    if (g_10 != null) {
	        for (int k = 0; k < 3; k++) {
	            byte tmp = g_10[fromIndex][k];
	            g_10[fromIndex][k] = g_10[toIndex][k];
	            g_10[toIndex][k] = tmp;
	        }
	    }

	    if (a_3 == 2 && !c_7) {
	        System.arraycopy(d_14[0], 0, e_13[0], 0, d_14[0].length);
	    }

	    return true;
	}

	/**
	 * This screen has two levels. With pendingSlot -1 it lists slots: three entries per slot, k /
	 * 3 slots, 8 visible. Otherwise it lists the three entries of pendingSlot. Picking an entry
	 * sets z = slot * 3 + entry.
	 */
	public static boolean handleSlotMenu(int screen) {
	    drawChromeIfNeeded();
	    drawTeamCard(0, false);
	    if (!warningDialog) {
	        drawFooterText(c_3(236));
	    }

	    if (pendingSlot == -1) {
	        byte[] preview = new byte[5];

	        int listY = 26;
	        int index = 0;
	        int limit = 8;

	        // Each d_5 record is 67 bytes. The preview shows bytes 1 to 3 (1 to 4 in the entry
	        // list) separated by '-', like X-X-X.
	        for (int row = v; row < limit + v && row < k / 3; row++) {
	            for (int i = 0; i < preview.length; i++) {
	                if ((i & 1) == 1) {
	                    preview[i] = '-';
	                } else {
	                    preview[i] = d_5[67 * (row * 3) + 1 + i / 2];
	                }
	            }
	            a(a_5, new String(preview), 35, listY + index * 16, 0, 2,
	                    s_2 == row ? 1 : 0);
	            if (s_2 == row) {
	                b_8.a(a_5, 2, 55 - (b_2 % 5 > 2 ? 1 : 0),
	                        listY + index * 16 + 1, 0);
	            }
	            index++;
	        }

	        s_2 = Match.moveCursorWrap(1, 16, s_2, k / 3, true);
	        // Keeps s_2 inside the 8-row window: s_2 = 10 gives v = 3.
	        if (s_2 >= v + 8) {
	            v = s_2 - 8 + 1;
	        }
	        if (s_2 < v) {
	            v = s_2;
	        }

	        if (handleNewGamePromptSub()) return false;
	        if (b_7(260)) {
	            pendingSlot = s_2;
	            // Opening a slot puts the cursor on the entry z already points to.
	            s_2 = z % 3;
	        } else if (b_7(17)) {
	            d(z = s_2 * 3);
	        }
	    } else {
	        byte[] preview = new byte[7];
	        for (int row = 0; row < 3; row++) {
	            for (int i = 0; i < preview.length; i++) {
	                if ((i & 1) == 1) {
	                    preview[i] = '-';
	                } else {
	                    preview[i] = d_5[(pendingSlot * 3 + row) * 67 + 1 + i / 2];
	                }
	            }
	            a(a_5, new String(preview), 35, 70 + row * 15, 0,
	                    2, s_2 == row ? 1 : 0);
	            if (s_2 == row) {
	                b_8.a(a_5, 1, 10 - (b_2 % 5 > 2 ? 1 : 0),
	                        70 + row * 15 + 1, 0);
	            }
	        }

	        s_2 = Match.moveCursorWrap(1, 16, s_2, 3, true);
	        if (handleNewGamePromptSub()) return false;
	        // Backing out returns to the slot list with that slot selected and scrolled into view.
	        if (b_7(64)) {
	            s_2 = pendingSlot;
	            pendingSlot = -1;
	            if (s_2 >= 8) {
	                v = s_2 - 8 + 1;
	            }
	        } else if (b_7(17)) {
	            d(z = pendingSlot * 3 + s_2);
	        } else if (b_7(256)) {
	            return true;
	        }
	    }

	    a_5.setColor(5415167);
	    a_5.drawLine(69, 16, 69, 155);

	    leftLabel = c_3(220);
	    rightLabel = c_3(81);

	    if (b_7(8192)) {
	        s_2 = 0;
	        return true;
	    } else if (b_7(4096) && !warningDialog) {
	        boolean shouldStart = true;
	        u = -1;
	        // Leaving with z changed since entry (A) asks for confirmation. Confirming in
	        // handleNewGamePromptSub restores z = A before switching screen.
	        if (z != A) {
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
	 * Choice 0 undoes the change and goes to the screen paired with the current mode: 258 to 256,
	 * 514 to 512, 8388611 to 8388608, anything else to 512.
	 */
	private static boolean handleNewGamePromptSub() {
	    if (warningDialog) {
	        d_8 = true;
	        showMessageWithStatus(c_3(312), 3, 2, false);

	        if (b_7(256)) {
	            if (dialogChoice == 0) {
	                s_2 = 0;
	                d(z = A);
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
	            d_8 = true;
	        }
	        return true;
	    }
	    return false;
	}

	public static void drawTeamCard(int highlightIndex, boolean highlight) {
	    b_8.a(a_5, 0, 104, 55, 0, 0, 0);

	    if (highlightIndex == -1) {
	        return;
	    }

	    for (int i = 0; i < 11; i++) {
	        int dy;
	        int dx;

	        if (i == 0) {
	            dy = 47;
	            dx = 0;
	        } else {
	            // b_7 coordinates are scaled to the card. A value of 33 in [0] puts the marker 90
	            // px above 16, and 21 in [1] puts it 45 px right. Index 0 has a fixed spot.
	            dy = (-(b_7[i][0] << 5) * 90 / 1056) + 16;
	            dx = ((b_7[i][1] << 5) * 45 / 672);
	        }

	        // the selected marker blinks
	        if (s_2 != i || r % 7 > 3 || !highlight) {
	            // Sprite 5 is used for index 0, 6 for the next m_2, 7 for the next n and 8 for the
	            // rest.
	            b_8.a(a_5, 5 + (i == 0 ? 0 : (i <= m_2 ? 1 : (i <= m_2 + n ? 2 : 3))), dx + 97 + 28 + 3, dy + 67 - 10 + 12, 0);
	        }
	    }

	    if (d_8 && z >= 0 && screenMode == 513) {
	        byte[] fmt = new byte[7];
	        for (int i = 0; i < fmt.length; i++) {
	            if ((i & 1) == 1) {
	                fmt[i] = '-';
	            } else {
	                fmt[i] = d_5[z * 67 + 1 + i / 2];
	            }
	        }
	        a(a_5, " (" + new String(fmt) + ")", 125, 38, 0, 2, 0);
	    }
	}

	/**
	 * Shows eleven rows from v. With team -1 the rows show listValues numbered 1 to 11 repeating,
	 * so index 11 shows 1. Otherwise rows follow the team's order in d_14.
	 */
	public static void drawPlayerList(int team, int column) {
	    for (int i = 0; i < 11; i++) {
	        int k = (team == -1 ? (i + v) : (int) d_14[team][i + v]);
	        String s = (team == -1 ? b_4(listValues[k]) : a_10[team][k]);

	        if (u == v + i) {
	            a_5.setColor(5667071);
	            a_5.fillRect(10, 23 + i * 12, 64, 11);
	        }

	        if (team == -1) {
	            a(a_5, new StringBuffer().append((i + v + 1) % 11 == 0 ? 11 : (i + v + 1) % 11).append("").toString(), 11, 25 + i * 12, 0, 1, s_2 == v + i ? 1 : 0);
	        } else {
	            int stringId = 0;

	            // Index 0 gets id 336 and the next m_2 rows get 337 to 339. The next n rows take a
	            // label from Tables.a_4[l_2], the next o get 349, and the rest up to index 17 get
	            // 335.
	            if (i + v == 0) {
	                stringId = 336;
	            } else if (i + v < m_2 + 1) {
	                if (m_2 == 3) {
	                    stringId = 337;
	                } else if (i + v == 1) {
	                    stringId = 338;
	                } else if (i + v == m_2) {
	                    stringId = 339;
	                } else {
	                    stringId = 337;
	                }
	            } else if (i + v < m_2 + n + 1) {
	                stringId = 342 + Tables.a_4[l_2][i + v - m_2 - 1];
	            } else if (i + v < m_2 + n + o + 1) {
	                stringId = 349;
	            } else if (i + v < 18) {
	                stringId = 335;
	            }

	            a(a_5, c_3(stringId), 11, 25 + i * 12, 0, 1, (s_2 == v + i ? 1 : 0));
	        }

	        // Names over 8 characters are cut unless the row is selected. A selected long name
	        // scrolls in a 43 px clip once a_2 is more than 5 past lastBlinkTime; b_7(17) resets
	        // that time.
	        if (s != null && s.length() > 8 && s_2 != v + i) {
	            s = (String) s.substring(0, 8);
	        }

	        // long names of the selected row scroll inside a clipped area
	        if (s.length() > 8 && a_2 - lastBlinkTime > 5L) {
	            a_5.setClip(33, 25 + i * 12, 43, 7);
	            if (u == v + i) {
	                a_5.setColor(5667071);
	                a_5.fillRect(10, 23 + i * 12, 58, 11);
	            } else {
	                a_5.setColor(10201264);
	                a_5.fillRect(0, 0, 176, 206);
	            }
	            // Rows logged on the bench side of a swap (odd selectedSlots entries) use style 2.
	            if (selectedSlots[1] != i + v && selectedSlots[3] != i + v && selectedSlots[5] != i + v) {
	                a(s, 33, 25 + i * 12, 40, 8, 1, false, 2);
	            } else {
	                a(s, 33, 25 + i * 12, 40, 8, 2, false, 2);
	            }
	        } else {
	            if (s.length() > 8) {
	                s = (String) s.substring(0, 8);
	            }
	            if (selectedSlots[1] != i + v && selectedSlots[3] != i + v && selectedSlots[5] != i + v) {
	                a(a_5, s, 33, 25 + i * 12, 0, 1, s_2 == v + i ? 1 : 0);
	            } else {
	                a(a_5, s, 33, 25 + i * 12, 0, 1, 2);
	            }
	        }
	    }

	    if (b_7(17)) {
	        E = 32;
	        lastBlinkTime = a_2;
	    }
	}

	/**
	 * Compares the 18 x 3 bytes of g_10 with O_2. Entry (i, j) sits at O_2[7 + i * 3 + j], so
	 * player 2's third byte is O_2[15]. The break leaves only the inner loop, which does not
	 * change the result.
	 */
	public static void checkRosterChanged() {
	    rosterChanged = false;
	    for (int i = 0; i < 18; i++) {
	        for (int j = 0; j < 3; j++) {
	            if (O_2[7 + i * 3 + j] != g_10[i][j]) {
	                rosterChanged = true;
	                break;
	            }
	        }
	    }

	    if (rosterChanged) {
	        leftLabel = c_3(220);
	    }
	    rightLabel = c_3(81);

	    w();

	    // Committing copies g_10 back and sets O_2[5], the same flag case 3 of handleMenuInput
	    // tests before seeding defaults.
	    if (b_7(8192) && !warningDialog && !G_3 && rosterChanged) {
	        s_2 = 0;
	        v = 0;
	        G_3 = false;
	        O_2[5] = 1;

	        for (int i = 0; i < 18; i++) {
	            for (int j = 0; j < 3; j++) {
	                O_2[7 + i * 3 + j] = g_10[i][j];
	            }
	        }
	        setScreen(134);
	    }
	}

	/**
	 * Keeps slot values that are not -1 and lack bit 0x8000, packed from index 0. Later entries
	 * keep their earlier contents.
	 */
	static void fillListItems(int team) {
	    int count = 0;
	    for (int i = 0; i < 18; i++) {
	        int value = GameMenu.getSlotValue(team, i);
	        if (value != -1 && (value & 0x8000) == 0) {
	            listValues[count] = value;
	            count++;
	            if (count >= 500) return;
	        }
	    }
	}

	/**
	 * Teams fill a 6-column grid showing 18 cells, and gridTop is always a multiple of 6. The
	 * total is 32 when F is 2, else b_5[F].
	 */
	static void drawPlayerCard(short[] p) {
	    if (d_8 && (!noticeDialog || e_7)) {
	        c(10201264);
	        Graphics g = a_5;
	        g.setColor(2655743);
	        g.drawRoundRect(1, 16, 172, 66, 14, 14);
	        g.drawRoundRect(1, 90, 172, 69, 14, 14);
	        g.setColor(5415167);
	        g.drawRoundRect(2, 17, 170, 64, 14, 14);
	        g.drawRoundRect(2, 91, 170, 67, 14, 14);
	        drawStatusBar(163, 28, 1, 1);

	        int i = 0;
	        j_2 = h_3[p[q]];
	        a(a_5, c_3(256) + " ", 6, 20, 0, 1, 0);
	        a(a_5, GameMenu.readString(p[q], 0), 170, 20, 0, 4, 1);
	        if (screenMode != 1048579) {
	            i++;
	            a(a_5, c_3(257), 6, 37, 0, 1, 0);
	            a(a_5, GameMenu.formatAmount(GameMenu.getDelay(p[q]) + (p[q] == b_17 ? av - au : 0) & 0xFFFF),
	                    170, 37, 0, 4, 1);
	        }
	        i++;
	        a(a_5, c_3(258), 6, i * 17 + 20, 0, 1, 0);
	        a(a_5, "" + c_3(positionIds[j_2]), 170, i * 17 + 20, 0, 4, 1);
	        i++;
	        a(a_5, c_3(259), 6, i * 17 + 20, 0, 1, 0);
	        a(a_5, c_3(attributeIds[g_3[p[q]]]), 170, i * 17 + 20, 0, 4, 1);

	        for (int slot = gridTop; slot < gridTop + 18 && slot < (F == 2 ? 32 : b_5[F]); slot++) {
	            int team = p[slot] + f_3(ag >> 1);
	            int col = (slot - gridTop) % 6;
	            int row = (slot - gridTop) / 6;
	            c(a_5, team, 12 + col * 28, 105 + row * 15);
	        }

	        a_5.setClip(0, 0, 176, 206);
	        if (gridTop > 0) {
	            b_8.a(a_5, 3, 165, 94 + (b_2 % 5 > 2 ? 1 : 0), 0);
	        }
	        if (gridTop + 18 < (F == 2 ? 32 : b_5[F])) {
	            b_8.a(a_5, 4, 165, 153 - (b_2 % 5 > 2 ? 1 : 0), 0);
	        }
	    }

	    int col = q % 6;
	    int row = (q - gridTop) / 6;
	    a_5.setClip(0, 0, 176, 206);
	    if (!noticeDialog || e_7) {
	        a_5.setColor(b_2 % 9 > 5 ? 16711680 : 16750899);
	        a_5.drawRect(12 + col % 8 * 28 - 1, 105 + row * 15 - 1, 14, 9);
	        drawFooterText(c_3(262));
	    }

	    if (noticeDialog) return;

	    if (b_7(4)) {
	        if (++q >= (F == 2 ? 32 : b_5[F])) {
	            q = 0;
	            gridTop = 0;
	        }
	    } else if (b_7(64)) {
	        if (--q < 0) {
	            q = (F == 2 ? 32 : b_5[F]) - 1;
	            // Wrapping back to the last team shows the last full page: with 20 teams gridTop
	            // becomes 24 - 18 = 6.
	            gridTop = (F == 2 ? 32 : b_5[F]) <= 18 ? 0 : ((F == 2 ? 32 : b_5[F]) + 6 - 1) / 6 * 6 - 18;
	        }
	    } else if (b_7(1)) {
	        // Moving up from the first row stays put. Moving down clamps to the last team.
	        if ((q -= 6) < 0) q += 6;
	    } else if (b_7(16)) {
	        if ((q += 6) >= (F == 2 ? 32 : b_5[F])) {
	            q = (F == 2 ? 32 : b_5[F]) - 1;
	        }
	    }
	    // After a move the window scrolls one row to keep q visible.
	    if (q - gridTop >= 18) gridTop += 6;
	    if (q < gridTop) gridTop -= 6;

	    if (GameState.b_6() || GameState.c()) {
	        j_2 = h_3[p[q]];
	    }
	}

	public static void handleTeamSelect() {
	    drawPlayerCard(a_13);

	    if (noticeDialog) {
	        if (confirmText == null) {
	            confirmText = c_3(263);
	            confirmText = GameState.b(confirmText, "KEY_TEAM",
	                            GameMenu.readString(a_13[q], 0));
	        }
	        showMessageWithStatus(confirmText, -1, 2, false);
	    }

	    if (b_7(8448)) {
	        if (!noticeDialog) {
	            noticeDialog = true;
	            // The first b_7(8448) opens the dialog with dialogChoice 1. Confirming takes
	            // b_7(256) while the dialog is open, with choice 0.
	            dialogChoice = 1;
	        } else if (b_7(256)) {
	            noticeDialog = false;
	            d_8 = true;
	            confirmText = null;

	            if (dialogChoice == 0) {
	                Match.pickSquad();
	                I_2 = q;
	                ae = I_2;
	                b_17 = a_13[I_2];
	                Match.syncSave(true);
	                e(true);
	                GameMenu.loadNameSlot(screenMode != 1048579 ? 0 : 1, a_13[q]);
	                Menu.b(true);
	                setScreen(43);
	            } else {
	                noticeDialog = false;
	            }
	        }
	    } else if (b_7(4096)) {
	        if (!noticeDialog) {
	            setScreen(35);
	        }
	    }
	}

	/**
	 * A label matching c_3(27), ignoring case, gets the z record's preview as X-X-X X. A label
	 * matching c_3(250) gets the stored position choice.
	 */
	public static void drawLabelText(String label, int x, int y, boolean highlight) {
	    if (label.toUpperCase().equals(c_3(27).toUpperCase()) && z >= 0) {
	        byte[] mask = new byte[7];
	        for (int ctr = 0; ctr < mask.length; ctr++) {
	            if ((ctr & 1) == 1) {
	                if (ctr == 5) {
	                    mask[ctr] = ' ';
	                } else {
	                    mask[ctr] = '-';
	                }
	            } else {
	                mask[ctr] = d_5[z * 67 + 1 + ctr / 2];
	            }
	        }
	        label += " (" + new String(mask) + ")";
	    }
	    else if (label.toUpperCase().equals(c_3(250).toUpperCase()) && O_2[435] >= 0) {
	        label += " (" + c_3(positionIds[O_2[435]]) + ")";
	    }
	    a(a_5, label, x, y, 0, 1, highlight ? 1 : 0);
	    if (highlight) {
	        b_8.a(a_5, 2, x - 5, y + 1, 0);
	    }
	}

	/**
	 * s_2 runs 0..7 in two columns, even on the left and odd on the right. Up and down move by 2
	 * and wrap, so 1 moving up gives 7.
	 */
	public static void handleSavePrompt() {
	    GameMenu.drawEntryList(s_2, true, C);

	    if (b_7(1)) {
	        E = 64;
	        s_2 = (s_2 - 2 + 8) % 8;
	    } else if (b_7(16)) {
	        E = 64;
	        s_2 = (s_2 + 2) % 8;
	    }

	    // Left from the left column steps C down and crosses to the right column, unless C is
	    // already 0. Right mirrors this at 11.
	    if (b_7(64)) {
	        E = 64;
	        if ((s_2 & 1) == 0) {
	            if (C != 0) {
	                s_2++;
	            }
	            C = Match.moveCursorClamp(64, 4, C, 12, true);
	            b_8(C, ag);
	            return;
	        }
	        s_2--;
	        return;
	    }

	    if (b_7(4)) {
	        E = 64;
	        if ((s_2 & 1) != 0) {
	            if (C != 11) {
	                s_2--;
	            }
	            C = Match.moveCursorClamp(64, 4, C, 12, true);
	            b_8(C, ag);
	            return;
	        }
	        s_2++;
	        return;
	    }

	    if (!b_7(8448) && b_7(4096)) {
	        inputLocked = false;
	        setScreen(2048);
	        s_2 = 0;
	    }
	}

	public static void drawFixtureList(short[] teams, int count, int mode) {
	    if (d_8) {
	        if (count < 7) {
	            // Short lists move down 8 px per missing row, so 4 rows start 24 px lower. The
	            // shift applies to the difference.
	            listOffsetY = 7 - count << 3;
	        } else {
	            listOffsetY = 0;
	        }
	        drawFooterText(c_3(162));
	        int row = listScroll;
	        int pairIndex = listScroll;
	        while (row < listScroll + 7) {
	            if (starterMode == mode) {
	                // r_2 holds 4-byte fixtures. Drawing stops at -1, past count, or past the end
	                // of r_2.
	                if (row < r_2.length >> 2 && r_2[row * 4] != -1 && row <= count) {
	                    c(a_5, teams[r_2[row * 4]], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    c(a_5, teams[r_2[row * 4 + 1]], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    a(a_5, b_6[teams[r_2[row * 4 + 1]]], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    a(a_5, b_6[teams[r_2[row * 4]]], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    a(a_5, b(r_2[row * 4 + 2], r_2[row * 4 + 3]), 88, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 2, 1);
	                    row++;
	                    continue;
	                }
	                break;
	            }
	            if (lineupMode == mode) {
	                if (pairIndex <= G_2.length - 1) {
	                    if (G_2[pairIndex] == -1) {
	                        pairIndex++;
	                        continue;
	                    }
	                    // bit 0x40 marks the listed team as the second one of the pair
	                    boolean firstIsListed = (G_2[pairIndex] & 0x40) == 0;
	                    int first = firstIsListed ? pairIndex : G_2[pairIndex] & 0x3f;
	                    int second = firstIsListed ? G_2[pairIndex] & 0x3f : pairIndex;
	                    c(a_5, teams[first], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    c(a_5, teams[second], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    a(a_5, b_6[teams[first]], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    a(a_5, b_6[teams[second]], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    a(a_5, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    row++;
	                    pairIndex++;
	                    continue;
	                }
	                break;
	            }
	            if (substituteMode == mode) {
	                if (row < count) {
	                    c(a_5, teams[row << 1], 50, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    c(a_5, teams[(row << 1) + 1], 107, listOffsetY + 18 + 14 + (row - listScroll) * 17);
	                    a(a_5, teams[row << 1] == -1 ? c_3(264) : b_6[teams[row << 1]], 40,
	                            listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	                    a(a_5, teams[(row << 1) + 1] == -1 ? c_3(264) : b_6[teams[(row << 1) + 1]], 132,
	                            listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    a(a_5, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	                    row++;
	                    continue;
	                }
	                break;
	            }
	            // Round-robin for groups of four in c_9, two rows per group. Rounds 3 to 5 mirror
	            // rounds 2 to 0, and an even bd puts the first listed team at home. bd 0 gives 0-1
	            // and 2-3, bd 1 gives 2-0 and 3-1, bd 2 gives 0-3 and 1-2. bd 3 to 5 repeat these
	            // with sides reversed.
	            boolean evenRound = (bd & 1) == 0;
	            int group = row >> 1;
	            int leg = row & 1;
	            int round = bd;
	            if (round >= 3) {
	                round = 5 - round;
	            }
	            short homeTeam;
	            short awayTeam;
	            if (leg == 0) {
	                homeTeam = evenRound ? c_9[group * 4] : c_9[group * 4 + round + 1];
	                awayTeam = !evenRound ? c_9[group * 4] : c_9[group * 4 + round + 1];
	            } else {
	                homeTeam = evenRound ? c_9[group * 4 + (4 - round >> 1)] : c_9[group * 4 + 3 - (round >> 1)];
	                awayTeam = !evenRound ? c_9[group * 4 + (4 - round >> 1)] : c_9[group * 4 + 3 - (round >> 1)];
	            }
	            c(a_5, homeTeam, 50, listOffsetY + 30 + (row - listScroll) * 17);
	            c(a_5, awayTeam, 107, listOffsetY + 30 + (row - listScroll) * 17);
	            a(a_5, b_6[homeTeam], 40, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 4, 1);
	            a(a_5, b_6[awayTeam], 132, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	            a(a_5, "-", 85, listOffsetY + 18 + 14 + (row - listScroll) * 17, 0, 1, 1);
	            row++;
	        }
	    }
	    // Scrolling applies only above 7 rows, and listScroll wraps over count - 6 positions. In
	    // lineupMode it then skips -1 entries of G_2 in the direction moved.
	    if (count > 7) {
	        b(85, 87, 65, 0, 3);
	        if (listScroll > count - 7 + 1) {
	            listScroll = count - 7;
	        }
	        listScroll = Match.moveCursorWrap(1, 16, listScroll, count - 7 + 1, true);
	        if (lineupMode == mode) {
	            if (b_7(1)) {
	                while (G_2[listScroll] == -1) {
	                    listScroll--;
	                }
	            } else if (b_7(16)) {
	                while (G_2[listScroll] == -1) {
	                    listScroll++;
	                }
	            }
	        }
	    }
	}

	public static void setScreen(int mode) {
	    rosterChanged = false;
	    statusText = null;
	    GameState.br = 0;
	    d_8 = true;
	    leftLabel = null;
	    rightLabel = null;

	    // Re-entering 264 only refreshes labels and the redraw flag. The cursor and dialogs are
	    // kept.
	    if (264 == mode && screenMode == 264) {
	        return;
	    }

	    // Keeps d_8 raised through the first updateScreenFlags call after the switch.
	    skipNextUpdate = true;

	    // Leaving 1048582 does not overwrite prevScreenMode, so it still names the screen before
	    // 1048582.
	    if (screenMode != 1048582) {
	        prevScreenMode = screenMode;
	    }
	    // r keeps counting when entering or leaving 8388619.
	    if (mode != 8388619 && screenMode != 8388619) {
	        r = 0;
	    }
	    // The cursor s_2 and scroll v survive switches to or from 1048582 and 131072.
	    if (screenMode != 1048582 && mode != 1048582 &&
	        screenMode != 131072 && mode != 131072) {
	        s_2 = 0;
	        v = 0;
	    }

	    screenMode = mode;
	    selectedIndex = 0;
	    savedDialogChoice = -1;
	    screenChanged = true;
	    d_8 = true;
	    subScreen = 0;
	    ac = 0;
	    b_2 = 0;
	    noticeDialog = false;
	    saveDialog = false;
	    pendingText = "";
	    k_5 = false;
	    l_5 = false;
	    x = 0;

	    switch (mode) {
	        case 32:
	            bu = c_3[6];
	            // The cursor opens on entry 1, or on 2 when coming back from 39. It opens on 0
	            // when ag is -1 or the previous screen was 38.
	            if (ag != -1 && prevScreenMode != 38) {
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
	            gridTop = 0;
	            q = 0;
	            return;

	        case 69: {
	            // The old ao, ap and at are kept in ar, aq and as before K_3 recomputes them.
	            ar = ao;
	            aq = ap;
	            as = at;
	            ao = K_3[0] + 1;
	            byte result;
	            // -1 and -2 give 0, 1 gives 5, and other values give value - 2 floored at 0.
	            // K_3[1] = 4 gives at = 2.
	            if ((result = K_3[1]) != -1 && result != -2) {
	                if (result == 1) {
	                    at = 5;
	                } else {
	                    at = Math.max(0, result - 2);
	                }
	            } else {
	                at = 0;
	            }
	            byte result2;
	            if ((result2 = K_3[2]) != -1 && result2 != -2) {
	                if (result2 == 1) {
	                    ap = 5;
	                    break;
	                }
	                ap = Math.max(0, result2 - 2);
	                return;
	            }
	            ap = 0;
	            break;
	        }

	        case 70:
	        case 8195:
	            x = 40;
	            return;

	        case 134:
	            selectedIndex = lastMenuSelection;
	            for (int i = 0; i < 2; i++) {
	                for (int j = 0; j < 18; j++) {
	                    e_13[i][j] = d_14[i][j] = (byte) j;
	                }
	            }
	            x = 0;
	            return;

	        case 258:
	        case 514:
	        case 8388611:
	            // z packs slot and entry as slot * 3 + entry, so z = 7 opens slot 2 on entry 1. A
	            // keeps the value at entry so handleSlotMenu can tell whether it changed.
	            pendingSlot = z / 3;
	            s_2 = z % 3;
	            A = z;
	            return;

	        case 260:
	        case 515:
	        case 8388609:
	            // O_2[435] holds the stored choice. A negative value is reset to 0 before it
	            // becomes the cursor.
	            if ((selectedIndex = O_2[435]) < 0) {
	                O_2[435] = 0;
	                selectedIndex = 0;
	            }
	            break;

	        case 2051:
	            s_2 = bi;
	            C = B;
	            inputLocked = false;
	            b_8(C, ag);
	            return;

	        case 8192:
	            updateCurrentPlayerValue();
	            return;

	        case 8194: {
	            ar = K_3[0];
	            // With o_3 set, aq is p_2[2] less 2 once q_2[2] reaches 5, and 0 below that.
	            // Without o_3 it is K_3[2] - 2. K_3[2] of -1 or 1 then forces 0 or 5.
	            byte result = K_3[2];
	            if (o_3) {
	                aq = p_2[2];
	                if (5 <= q_2[2]) {
	                    aq -= 2;
	                } else {
	                    aq = 0;
	                }
	            } else {
	                aq = result - 2;
	            }
	            if (result == -1) {
	                aq = 0;
	            } else if (result == 1) {
	                aq = 5;
	            }
	            // With p_3 set, as is p_2[1], one less once q_2[1] reaches 2, and -1 is raised to
	            // 1. Without p_3 it is K_3[1] - 2. A 0 from either branch becomes 1, then K_3[1]
	            // of -1 or 1 forces 0 or 5.
	            byte result2 = K_3[1];
	            if (p_3) {
	                as = p_2[1];
	                if (2 <= q_2[1]) {
	                    as--;
	                }
	                if (as == -1) {
	                    as = 1;
	                }
	            } else {
	                as = result2 - 2;
	            }
	            if (as == 0) {
	                as = 1;
	            }
	            if (result2 == -1) {
	                as = 0;
	                return;
	            }
	            if (result2 == 1) {
	                as = 5;
	                return;
	            }
	            break;
	        }

	        case 1048583:
	        case 1048588:
	            currentValue = GameMenu.lookupValue(valueKey);
	            a_19.setLength(0);
	            a_19.append(currentValue);
	            return;

	        default:
	            break;
	    }
	}

	/**
	 * tier is the first of five thresholds in GameState.e_3, at band e_3(team), that rating does
	 * not exceed; otherwise it is 4. Odd ag caps it at 3.
	 */
	public static void updateRatingTier() {
	    short team = b_17;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 4;

	    int bandIndex = e_3(team);

	    for (int i = 0; i < 5; i++) {
	        if (rating <= GameState.e_3[i + bandIndex * 5]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    if ((ag & 1) == 1 && tier >= 4) {
	        tier = 3;
	    }

	    ao = tier < 0 ? 0 : (int) tier;
	}

	/**
	 * Ratings up to 66 give 100. 67 to 75 give 200 to 1000 in steps of 100. From 76 the price is
	 * 2000 plus 2000 per point, so 90 gives 30000.
	 */
	private static short computeBasePrice(short team) {
	    byte rating = GameMenu.computeRating(team, false);
	    short basePrice;

	    if (rating <= 66) {
	        basePrice = 100;
	    } else if (rating <= 75) {
	        basePrice = (short) (1000 - (75 - rating) * 100);
	    } else {
	        basePrice = (short) (50000 - (100 - rating) * 2000);
	    }

	    return basePrice;
	}

	public static void updateSecondaryTier() {
	    short team = b_17;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 5;

	    // tier is the first index whose threshold rating does not exceed, or 5 if there is none.
	    for (int i = 0; i < GameState.f_3.length; i++) {
	        if (rating <= GameState.f_3[i]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    at = tier;
	}

	public static void updateTertiaryTier() {
	    short team = b_17;
	    byte rating = GameMenu.computeRating(team, false);
	    byte tier = 5;

	    for (int i = 0; i < GameState.i_4.length; i++) {
	        if (rating <= GameState.i_4[i]) {
	            tier = (byte) i;
	            break;
	        }
	    }

	    ap = tier;
	}

	/**
	 * For b_17 the value is al + am + an, clamped to 0..100000. x_2 stores the pools back to back,
	 * so a pool starts at the sum of the earlier b_5 sizes.
	 */
	public static void updatePlayerValue(short playerId) {
	    if (playerId == b_17) {
	        am = GameMenu.getDelay(playerId);
	        if (am <= 60000) {
	            al = computeBasePrice(playerId);
	            short targetId = playerId;

	            int poolOffset = e_3(playerId);
	            short offset = 0;
	            short index = -1;

	            for (int i = 0; i < poolOffset; i++) {
	                offset += b_5[i];
	            }

	            for (int i = 0; i < b_5[poolOffset]; i++) {
	                if (((short)(x_2[offset + i] & 0xFF)) == targetId) {
	                    index = (short)i;
	                    break;
	                }
	            }

	            // The position becomes 1-based, or 0 when not found. In odd pools rank 1 (or
	            // missing) gives 150, ranks 2 to 17 give 5 + (18 - rank) * 5, and 18 and below
	            // give 5. Even pools are ten times that, so rank 2 gives 850 and an = 8500.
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
	            an = rankBonus * 10;
	        } else {
	            al = an = 0;
	        }

	        int total = al + am + an;
	        aw = total > 100000 ? 100000 : total < 0 ? 0 : total;
	        au = av = 0;
	    } else {
	        short reserveValue = (short) (b_3(playerId) + computeBasePrice(playerId) / 10);
	        if (reserveValue > 60000) reserveValue = (short)60000;

	        a(playerId, reserveValue);
	    }
	}

	public static void drawLabelWithValue(String label, String value, int x, int y, int valueX,
	        boolean selected, boolean spinner, boolean afterLabel) {
	    a(a_5, label, x, y, 0, 1, selected ? 1 : 0);

	    if (spinner) {
	        int valueWidth = a(value, 0);
	        a_5.setColor(6842729);

	        if (arrowState == -1) {
	            b_8.a(a_5, 1, valueX - (valueWidth >> 1) - 5, y + 1, 0);
	            b_8.a(a_5, 2, valueX + (valueWidth >> 1) + 2, y + 1, 0);
	        }
	    } else {
	        int labelWidth = a(label, 0);
	        if (afterLabel) valueX = x + labelWidth + 5 + 10 - 10;

	        a_5.setColor(16711680);

	        if (selected) {
	            long elapsed = System.currentTimeMillis() - lastKeyTime;
	            boolean timeCursor = false;
	            if (elapsed > 1200L || deletedLetter) {
	                timeCursor = true;
	            }

	            int len = value.length();
	            a_5.setColor(10201264);
	            a_5.fillRect(valueX, y - 5, 50, 13);

	            // underline the free character cells, the next one blinking
	            for (int i = 0; i < 7; i++) {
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
	                    boolean blink = (i == (len == 0 ? -1 : len - 1) + 1);
	                    a_5.setColor(blink && (b_2 % 9 <= 5) ? 16776960 : 16711680);
	                    a_5.drawLine(valueX + (len == 0 ? 0 : (a(value.substring(0, len), 0) - Z + 2))
	                            + (i - value.length()) * 9,
	                            y + 7,
	                            valueX + (len == 0 ? 0 : (a(value.substring(0, len), 0) - Z + 2))
	                            + (i - value.length()) * 9 + 6,
	                            y + 7);
	                }
	            }

	            // drawingCursor is true only during this draw call.
	            drawingCursor = true;
	            a(a_5, value, valueX, y, 0, spinner ? 2 : 1, 1);
	            drawingCursor = false;
	            return;
	        }
	    }

	    a(a_5, value, valueX, y, 0, spinner ? 2 : 1, selected ? 1 : 0);
	}

	public static int drawLabelAndReturnEnd(String label, String value, int x,
	        int y, int valueX, boolean selected, boolean flag, boolean highlightLabel) {
	    a(a_5, label, x, y, 0, 1, highlightLabel ? 1 : 0);

	    int valueWidth = a(value, 0);

	    a_5.setColor(6842729);
	    a(a_5, value, valueX, y, 0, 2, selected ? 2 : 0);

	    if (selected) {
	        b_8.a(a_5, 1, valueX - (valueWidth >> 1) - 5 - 1, y, 0);
	        b_8.a(a_5, 2, valueX + (valueWidth >> 1) + 2, y, 0);
	    }

	    // Returns the right edge of the value centred on valueX: width 21 at 74 returns 85.
	    return valueX + (valueWidth + 1) / 2;
	}

	private static void drawTwoColumnRow(String label, String value, int x, int y, boolean nextLine) {
	    a(a_5, label, x, y, 0, 1, 0);

	    if (nextLine) {
	        y += u_2[0] + 2 + 10;
	    }

	    a(a_5, value, 169, y, 0, 4, 1);
	}

}
