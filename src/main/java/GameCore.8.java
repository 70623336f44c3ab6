/*
 * Holds the static state shared across screens and the canvas logic for one team's squad. Team
 * records hold 18 two-byte player slots plus a money field, and 10-byte player records keep four
 * stats in the low 7 bits of bytes 0 to 3 and a condition value in the high nibble of byte 4.
 * updateForm nudges squad conditions, applyTraining turns stored plans into stat progress, and
 * developPlayers moves one eighth of all players' stats per call. The training screen edits
 * trainingPlans, which storeTrainingPlans writes into trainingData, the copy applyTraining reads.
 * switchCurrency rescales every stored amount, and showNotify rebuilds cursor and menu choice when
 * the canvas reappears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore extends Canvas implements Tables, Runnable {
    /**
     * When set, showNotify resets or restores MenuScreen.choice as the canvas reappears.
     */
    private static boolean refreshOnShow = true;
    /**
     * Frame counter, compared with MenuScreen.stateStartTick to delay name scrolling and taken
     * modulo 4 to blink the selection outline.
     */
    public static long tickCount = 0L;
    public static int mode = 1;
    static Graphics graphics;
    private static boolean initialized;
    private static int lastKey;
    /**
     * Team records, 38 bytes each.
     */
    static byte[] baBytes;
    /**
     * Player records, 10 bytes each.
     */
    static byte[] baByes;
    /**
     * Number of team records that switchCurrency rescales.
     */
    static int loadedTeams;
    /**
     * Number of player records developPlayers walks; player i's record starts at i * 10.
     */
    private static int playerCount;
    public static int[] listLengths;
    private static String[] stringTable;
    public static String[][] listLabels;
    public static int currentRound;
    /**
     * The training screen uses entry 3 (38), placing its icon picker at y 57.
     */
    public static final int[] rowOffsets = { 50, 50, 44, 38, 37, 31, 29 };
    public static final byte[] constBytes;
    private static int[] intTable;
    static byte[] extraData;
    /**
     * Per-player 10-byte records parallel to baByes. The short at offset 4 is read as a position,
     * where value 1 swaps a picker icon and label, and the low three bits of byte 4 select the row
     * of styleChoices.
     */
    static byte[] playerInfo;
    private static byte[] tempBuffer;
    private static byte[] saveBuffer;
    public static byte[][] byteTables;
    protected static boolean redrawPending;
    private static byte[] scratch;
    protected static Sprite primarySprite;
    public static Sprite secondarySprite;
    protected static Image iconsImage;
    protected static int selectedIndex;
    static int counter;
    public static int scrollOffset;
    protected static int viewX;
    protected static int viewY;
    protected static int viewMode;
    public static boolean redraw;
    public static boolean screenShown;
    public static int markerY;
    public static int markerZ;
    private static int progressOffset;
    private static long lastTime;
    /**
     * updateForm compares scores[0] with scores[1].
     */
    public static int[] scores;
    /**
     * Team whose record at currentTeam * 38 supplies the squad for form, training and the training
     * screen.
     */
    public static short currentTeam;
    /**
     * funds, wageBudget and transferBudget are expressed in the current currency and rescaled by
     * switchCurrency.
     */
    public static int funds;
    public static int wageBudget;
    public static int transferBudget;
    private static int tempValue;
    private static boolean hidden;
    /**
     * listIndices[0][i] is passed with currentTeam to getPlayerIndex to find the player behind
     * squad list row i.
     */
    public static byte[][] listIndices;
    /**
     * Index into currencyRates of the currency all stored amounts use.
     */
    public static int currency;
    private static int[] currencyRates;
    /**
     * -1 when no change is queued; otherwise the currency the next switchCurrency call converts
     * to.
     */
    private static int pendingCurrency;
    /**
     * 0 is the name column; 1 to 3 are the three plan columns of the selected row.
     */
    private static int trainingColumn;
    /**
     * While true the training screen shows the selected player's stats instead of the list.
     */
    private static boolean showDetails;
    /**
     * Rows by age group 0 to 3, one signed step per stat: the sign gives the direction and the
     * magnitude scales the chance in developPlayers.
     */
    private static byte[][] ageGrowth;
    /**
     * Bytes 5 and 6 are flags and from 7 come three plan bytes per squad slot. From 97 come 18
     * records of 16 bytes (two-byte player id, per-stat progress at record offsets 4 to 7), then
     * 126 bytes of -1. resetTrainingData writes 511 bytes, so the array must be at least that
     * long.
     */
    public static byte[] trainingData;
    /**
     * Editable copy of the plan bytes, one row of three focus values per squad list entry, where 0
     * means no focus.
     */
    public static byte[][] trainingPlans;
    private static Image trainingIcons;
    /**
     * String ids for the five picker icons.
     */
    private static int[] trainingLabels;
    /**
     * Rows indexed by profile; columns 0 to 3 per stat, and column 4 is used for stat 0 when the
     * profile is 0.
     */
    private static byte[][] growthChances;
    /**
     * Per style, the profiles developPlayers picks from at random.
     */
    private static byte[][] styleChoices;
    /**
     * Cursor in the five-icon picker, wrapped modulo 5.
     */
    private static int selectedIcon;
    /**
     * True while the icon picker is open for trainingColumn of the selected row.
     */
    public static boolean choosingTraining;

    /**
     * Runs when the canvas becomes visible again: clears hidden, resumes state and forces a
     * redraw, then rebuilds the cursor. The old selectedIndex and scrollOffset are saved and
     * zeroed, and only the screens listed below get them back, so other screens reopen at their
     * top.
     */
    protected void showNotify() {
        hidden = false;
        resumeState();
        MenuScreen.clear = true;
        if (refreshOnShow) {
            // A popup or prompt that was open gets back the choice it had; otherwise the saved
            // choice is discarded as -1.
            if (!MenuScreen.popupActive && !MenuScreen.promptActive) {
                MenuScreen.savedChoice = -1;
            } else {
                MenuScreen.choice = MenuScreen.savedChoice;
            }
        }
        redraw = true;
        int savedIndex = GameCore.selectedIndex;
        int savedOffset = GameCore.scrollOffset;
        GameCore.selectedIndex = 0;
        GameCore.scrollOffset = 0;
        // Outside popups and prompts the default choice is 0 only for state 16384 with sub-state
        // 0, and 1 for every other state.
        if (refreshOnShow && !MenuScreen.popupActive && !MenuScreen.promptActive) {
            if (MenuScreen.currentState == 16384 && MenuScreen.subState == 0) {
                MenuScreen.choice = 0;
            } else {
                MenuScreen.choice = 1;
            }
        }
        // Modes 1 and 9 start on entry 1, as does mode 2 unless the state is 8388618 or 259, so
        // entry 0 is skipped there.
        if (mode == 1) {
            GameCore.selectedIndex = 1;
        }
        if (mode == 2 && GameCore.selectedIndex == 0 && MenuScreen.currentState != 8388618 && MenuScreen.currentState != 259 || mode == 9) {
            GameCore.selectedIndex = 1;
        }
        // These screens keep their cursor position across a hide/show
        if (MenuScreen.currentState == 8388618 || MenuScreen.currentState == 259 || MenuScreen.currentState == 257
                || MenuScreen.currentState == 258 || MenuScreen.currentState == 513 || MenuScreen.currentState == 514
                || MenuScreen.currentState == 8388615 || MenuScreen.currentState == 8388611
                || (MenuScreen.currentState & ~0x1f) == 65536 || MenuScreen.currentState == 2051
                || MenuScreen.currentState == 1048580) {
            // The mask test above covers the whole range 65536 to 65567, so every sub-state of
            // that screen keeps its cursor.
            GameCore.selectedIndex = savedIndex;
            GameCore.scrollOffset = savedOffset;
        }
        if (MenuScreen.currentState == 136) {
            MenuScreen.resumeScreen();
        }
        lastTime = System.currentTimeMillis();
        // screenShown lets updateTrainingScreen redraw the list even while the icon picker is
        // open.
        screenShown = true;
    }

    /**
     * Moves each squad player's condition nibble by at most one step from one random roll. It
     * decreases when the roll exceeds the drop threshold and otherwise increases when it exceeds
     * the raise threshold. Empty slots (-1) and slots with the high bit set are skipped, and
     * conditions above 4 are never changed.
     */
    public static void updateForm(boolean afterMatch) {
        int raiseAbove = 3;
        int dropAbove = 6;
        if (afterMatch) {
            if (scores[0] > scores[1]) {
                raiseAbove = 3;
                dropAbove = 6;
            } else if (scores[0] < scores[1]) {
                raiseAbove = 3;
            }
        }
        for (int slot = 0; slot < 18; slot++) {
            short player;
            if ((player = readShort(baBytes, currentTeam * 38 + (slot << 1))) != -1 && (player & 0x8000) == 0) {
                int offset = player * 10 + 4;
                int roll = randomRange(0, 9);
                int condition;
                int raise = raiseAbove;
                int drop = dropAbove;
                // condition is kept in the high nibble
                if ((condition = (baByes[offset] & 0xf0) >> 4) == 4) {
                    // Condition 4 uses thresholds 2 and 5 and condition 0 uses 2 and 6; because of
                    // the range checks below, a player at 0 can only rise and one at 4 can only
                    // fall.
                    raise = 2;
                    drop = 5;
                } else if (condition == 0) {
                    raise = 2;
                    drop = 6;
                }
                if (condition <= 4) {
                    if (roll > drop && condition > 0 && condition <= 4) {
                        // Adding or subtracting 16 changes only the high nibble. Example:
                        // condition 2 with roll 7 beats drop 6 and becomes 1; with roll 5 it
                        // misses drop but beats raise 3 and becomes 3.
                        baByes[offset] -= 16;
                    } else if (roll > raise && condition >= 0 && condition < 4) {
                        baByes[offset] += 16;
                    }
                }
            }
        }
    }

    /**
     * Converts in two calls: the first stores the request in pendingCurrency and returns, and the
     * next converts every amount to that pending currency, ignoring its own argument. While the
     * menu state is in the block 32 to 63 the currency is set directly without conversion. Asking
     * for the current currency with nothing pending does nothing.
     */
    public static void switchCurrency(int newCurrency) {
        if (newCurrency == GameCore.currency && GameCore.pendingCurrency == -1) {
            return;
        }
        if ((MenuScreen.currentState & ~0x1f) == 32) {
            GameCore.currency = newCurrency;
            return;
        }
        if (GameCore.pendingCurrency == -1) {
            GameCore.pendingCurrency = newCurrency;
            return;
        }
        int target = GameCore.pendingCurrency;
        GameCore.pendingCurrency = -1;
        // Amounts are converted in tenths and then rounded
        for (int team = 0; team < loadedTeams; team++) {
            // Team amounts are the short at record offset 36 and are cast back to short after
            // conversion.
            writeShort(baBytes, team * 38 + 36, (short) divideByTenRounded(readShort(baBytes, team * 38 + 36) * currencyRates[target] * 10 / currencyRates[GameCore.currency]));
        }
        // Example: funds 1000 with target rate 3 and current rate 2 gives 1000 * 3 * 10 / 2 =
        // 15000 tenths, so 1500.
        funds = divideByTenRounded(funds * currencyRates[target] * 10 / currencyRates[GameCore.currency]);
        wageBudget = divideByTenRounded(wageBudget * currencyRates[target] * 10 / currencyRates[GameCore.currency]);
        transferBudget = divideByTenRounded(transferBudget * currencyRates[target] * 10 / currencyRates[GameCore.currency]);
        // currency changes only after every amount is converted, since each formula divides by the
        // old rate.
        GameCore.currency = target;
        MenuScreen.clear = true;
    }

    /**
     * Turns tenths into wholes, rounding a remainder of 5 or more up: 15 gives 2 and 14 gives 1.
     * For negative values the remainder is negative, so they truncate toward zero, e.g. -15 gives
     * -1.
     */
    private static int divideByTenRounded(int value) {
        return value / 10 + (value % 10 > 4 ? 1 : 0);
    }

    /**
     * Rebuilds trainingData for currentTeam. It zeroes the 7 header bytes and the 90-byte plan
     * area, writes one 16-byte record per squad slot from offset 97, and fills the last 126 bytes
     * with -1.
     */
    public static void resetTrainingData() {
        int pos = 0;
        for (int i = 0; i < 7; i++) {
            trainingData[pos++] = 0;
        }
        for (int i = 0; i < 90; i++) {
            trainingData[pos++] = 0;
        }
        for (int slot = 0; slot < 18; slot++) {
            short player = readShort(baBytes, currentTeam * 38 + (slot << 1));
            // The player id is stored big-endian; applyTraining rebuilds it unsigned, so an empty
            // slot's -1 becomes 65535 there and never matches a player.
            trainingData[pos++] = (byte) (player >> 8);
            trainingData[pos++] = (byte) player;
            // Thirteen fields fill the remaining 14 bytes: a two-byte -1, eleven zero bytes whose
            // first four are per-stat training progress, and a final -1 byte.
            for (int field = 0; field < 13; field++) {
                if (field == 0) {
                    writeShort(trainingData, pos, (short) -1);
                    pos += 2;
                } else if (field == 12) {
                    trainingData[pos++] = -1;
                } else {
                    trainingData[pos++] = 0;
                }
            }
        }
        for (int i = 0; i < 126; i++) {
            trainingData[pos++] = -1;
        }
    }

    /**
     * Copies trainingPlans into the plan area at 7 + slot * 3 + column and sets flag byte 5, which
     * stops loadTrainingPlans from reinitialising the area even when every plan is 0.
     */
    public static void storeTrainingPlans() {
        trainingData[5] = 1;
        for (int slot = 0; slot < 18; slot++) {
            for (int column = 0; column < 3; column++) {
                trainingData[7 + slot * 3 + column] = trainingPlans[slot][column];
            }
        }
    }

    /**
     * Reads the plan bytes into a fresh 18 by 3 trainingPlans array. When the area is all zero and
     * flag byte 5 is clear, byte 6 is set to 1 and the 54 plan bytes are zeroed before copying.
     */
    public static void loadTrainingPlans() {
        int unused = 0;
        int found = 0;
        int scan = 7;
        // Scans the whole 90-byte area, not only the 54 plan bytes, for any nonzero value.
        while (scan < 97) {
            if (trainingData[scan++] != 0) {
                found = 1;
                break;
            }
        }
        if (found == 0 && trainingData[5] == 0) {
            trainingData[5] = 0;
            trainingData[6] = 1;
            int pos = 7;
            for (int slot = 0; slot < 18; slot++) {
                for (int column = 0; column < 3; column++) {
                    trainingData[pos++] = 0;
                }
            }
        }
        int pos = 7;
        // A new array is allocated on each call, so references taken to the old trainingPlans no
        // longer see edits.
        trainingPlans = new byte[18][3];
        for (int slot = 0; slot < 18; slot++) {
            for (int column = 0; column < 3; column++) {
                trainingPlans[slot][column] = trainingData[pos++];
            }
        }
    }

    /**
     * Icons are 13 by 17 frames laid side by side in trainingIcons; clipping to one frame and
     * shifting the image left by icon * 13 shows only that frame. Anchor 20 is TOP | LEFT.
     */
    private static void drawTrainingIcon(Graphics g, int icon, int x, int y) {
        g.setClip(x, y, 13, 17);
        g.drawImage(trainingIcons, x - icon * 13, y, 20);
    }

    /**
     * Draws and drives the training screen each frame in one of four modes, checked in order: icon
     * picker, player details, exit confirmation, squad list. The list shows three rows from
     * scrollOffset, each with a name and three plan icons. Static drawing happens only while
     * redraw is set; the blinking outline and key handling run on every call.
     */
    public static void updateTrainingScreen() {
        if (redraw && (!choosingTraining || screenShown)) {
            MenuScreen.drawBackgroundRect(true, false, true);
            drawTable(graphics, 0);
            drawText(graphics, getString(2), 32, 20, 0, 2, 0);
            drawText(graphics, getString(350), 95, 20, 0, 2, 0);
            graphics.setColor(279732);
            // The highlight bar sits at the selected row's position relative to scrollOffset, 20
            // pixels per row.
            graphics.fillRect(4, 32 + (GameCore.selectedIndex - scrollOffset) * 20, 119, 19);
            drawPanelBox(64, 53, 41, 0, 3);
            for (int row = 0; row < 3; row++) {
                int entry = row + scrollOffset;
                int unused = 0;
                String name;
                // Names over 12 characters are cut on unselected rows; the selected row keeps its
                // full name so it can scroll once more than 5 ticks have passed in the current
                // state.
                if ((name = listLabels[0][entry]) != null && name.length() > 12 && GameCore.selectedIndex != scrollOffset + row) {
                    name = name.substring(0, 12);
                }
                if (name.length() > 12 && tickCount - MenuScreen.stateStartTick > 5L) {
                    drawScrollingText(name, 6, 36 + row * 20 + 2, 40, 8, GameCore.selectedIndex == scrollOffset + row && trainingColumn == 0 ? 1 : 0, false, 2);
                } else {
                    if (name.length() > 12) {
                        name = name.substring(0, 12);
                    }
                    drawText(graphics, name, 6, 36 + row * 20 + 2, 0, 1, GameCore.selectedIndex == scrollOffset + row && trainingColumn == 0 ? 1 : 0);
                }
                for (int column = 0; column < 3; column++) {
                    byte plan = trainingPlans[entry][column];
                    // Each stored plan value picks the icon frame directly.
                    drawTrainingIcon(graphics, plan, 75 + column * 15, 33 + row * 20);
                }
            }
        }
        int playerIndex;
        // The selected row is resolved to its player record; a position value of 1 swaps picker
        // icon 1 for frame 5 and its label for string 276.
        int infoOffset = (playerIndex = getPlayerIndex(currentTeam, listIndices[0][GameCore.selectedIndex])) * 10;
        short position;
        int isKeeper = (position = readShort(playerInfo, infoOffset + 4)) == 1 ? 1 : 0;
        if (choosingTraining) {
            int keeper = isKeeper;
            if (redraw) {
                graphics.setClip(0, 0, 128, 148);
                MenuScreen.drawTitle("", 3, 1);
                drawText(graphics, getString(keeper != 0 && selectedIcon == 1 ? 276 : trainingLabels[selectedIcon]), 64, rowOffsets[3] + 19 + 23, 0, 2, 0);
                for (int icon = 0; icon < 5; icon++) {
                    drawTrainingIcon(graphics, keeper != 0 && icon == 1 ? 5 : icon, 20 + icon * 18, rowOffsets[3] + 19);
                }
            }
            // The outline is red when tickCount % 4 is 3 and yellow otherwise, so it blinks once
            // every four ticks.
            graphics.setColor(tickCount % 4L > 2L ? 16711680 : 16776960);
            graphics.setClip(20 + selectedIcon * 18, rowOffsets[3] + 19, 13, 17);
            graphics.drawRect(20 + selectedIcon * 18, rowOffsets[3] + 19, 12, 16);
            // Confirming closes the picker and stores the chosen icon in plan column
            // trainingColumn - 1; for position 1 players icon 1 is saved as 5.
            if (isKeyPressed(256)) {
                choosingTraining = false;
                redraw = true;
                trainingPlans[GameCore.selectedIndex][trainingColumn - 1] = (byte) (keeper != 0 && selectedIcon == 1 ? 5 : selectedIcon);
            }
            if (isKeyPressed(64)) {
                // Adding 5 before the modulo keeps the index non-negative, so moving left from 0
                // wraps to 4.
                selectedIcon = (selectedIcon - 1 + 5) % 5;
                return;
            }
            if (isKeyPressed(4)) {
                selectedIcon = ++selectedIcon % 5;
            }
            return;
        }
        if (showDetails) {
            int player = GameCore.selectedIndex;
            if (redraw) {
                graphics.setClip(0, 0, 128, 148);
                MenuScreen.drawTitle("", 3, 1);
                String name = listLabels[0][player];
                int top = rowOffsets[3] + 19 - 2;
                drawText(graphics, name, 26, top, 0, 1, 0);
                int detailIndex;
                int detailInfoOffset = (detailIndex = getPlayerIndex(currentTeam, listIndices[0][player])) * 10;
                int dataOffset = detailIndex * 10;
                short detailPosition;
                int detailKeeper = (detailPosition = readShort(playerInfo, detailInfoOffset + 4)) == 1 ? 1 : 0;
                byte[] stats = new byte[4];
                // Stats are shown without their flag bit; values above 69 get text style 1 and
                // values above 79 style 2.
                for (int stat = 0; stat < 4; stat++) {
                    stats[stat] = (byte) (baByes[dataOffset + stat] & 0x7f);
                }
                for (int stat = 0; stat < 4; stat++) {
                    // For position 1 players stat 0 is labelled with string 276 instead of its
                    // attribute label.
                    drawText(graphics, ((stat == 0 ? 1 : 0) & detailKeeper) != 0 ? getString(276) : getString(MenuScreen.attributeLabels[stat]), stat < 2 ? 26 : 70,
                            top + 10 * (stat % 2 + 2), 0, 1, 0);
                    drawText(graphics, new StringBuffer().append(stats[stat]).append("").toString(), stat < 2 ? 57 : 102,
                            top + 10 * (stat % 2 + 2), 0, 4, stats[stat] > 89 ? 2 : stats[stat] > 79 ? 2 : stats[stat] > 69 ? 1 : 0);
                }
                String positionText;
                String trimmed = (positionText = MenuScreen.positionName(detailPosition)).trim();
                drawText(graphics, trimmed, 26, top + 10, 0, 1, 0);
            }
            if (isKeyPressed(256)) {
                showDetails = false;
                redraw = true;
            }
            return;
        }
        if (!choosingTraining) {
            MenuScreen.drawHeader(getString(351));
        }
        int handled;
        // In the exit confirmation, confirming with choice 0 resets the cursor and goes to state
        // 134, while any other choice just closes the prompt. Either way the list input below is
        // skipped for this frame.
        if (MenuScreen.confirmExit) {
            MenuScreen.drawMessage(getString(312), 3, 2, false);
            if (isKeyPressed(256)) {
                if (MenuScreen.choice == 0) {
                    GameCore.selectedIndex = 0;
                    scrollOffset = 0;
                    choosingTraining = false;
                    MenuScreen.setState(134);
                }
                MenuScreen.confirmExit = false;
                redraw = true;
            }
            handled = 1;
        } else {
            handled = 0;
        }
        if (handled != 0) {
            return;
        }
        // The outline marks the current plan column; none is drawn on the name column.
        if (!choosingTraining && trainingColumn > 0) {
            graphics.setColor(tickCount % 4L > 2L ? 16711680 : 16776960);
            graphics.drawRect(75 + (trainingColumn - 1) * 15, 36 + (GameCore.selectedIndex - scrollOffset) * 20 - 3, 12, 16);
        }
        // Confirm opens the details on the name column and the picker on a plan column; masks 4
        // and 64 move trainingColumn within 0 to 3.
        if (isKeyPressed(256)) {
            if (trainingColumn == 0) {
                showDetails = true;
            } else {
                choosingTraining = true;
            }
        } else if (isKeyPressed(4)) {
            if (trainingColumn < 3) {
                trainingColumn++;
            }
        } else if (isKeyPressed(64)) {
            if (trainingColumn > 0) {
                trainingColumn--;
            }
        } else if (isKeyPressed(16)) {
            // Moving past the last visible row scrolls by one, and from the final page
            // (scrollOffset = count - 3) both scroll and index wrap to 0. Example: count 5,
            // scrollOffset 2, index 4 gives scrollOffset 0 and index 0.
            if (GameCore.selectedIndex == scrollOffset + 3 - 1) {
                if (scrollOffset == listLengths[0] - 3) {
                    scrollOffset = 0;
                } else {
                    scrollOffset++;
                }
            }
            int next = GameCore.selectedIndex + 1;
            GameCore.selectedIndex = next;
            int count = listLengths[0];
            int unused = next;
            GameCore.selectedIndex = (next + count) % count;
            redraw = true;
        } else if (isKeyPressed(1)) {
            // Moving above the top visible row scrolls up, and from the top it jumps to the final
            // page count - 3, clamped to 0 for lists shorter than three. Example: count 5, index 0
            // gives scrollOffset 2 and index 4.
            if (GameCore.selectedIndex == scrollOffset) {
                if (scrollOffset == 0) {
                    scrollOffset = listLengths[0] - 3;
                } else {
                    scrollOffset--;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            // The count check avoids a modulo by zero on an empty list.
            if (listLengths[0] != 0) {
                int previous = GameCore.selectedIndex - 1;
                GameCore.selectedIndex = previous;
                int count = listLengths[0];
                int unused = previous;
                GameCore.selectedIndex = (previous + count) % count;
            }
            redraw = true;
        }
        // With MenuScreen.changesPending set, leaving opens the confirmation instead; otherwise
        // cursor and column reset and the state becomes 134.
        if (isKeyPressed(4096)) {
            if (MenuScreen.changesPending) {
                MenuScreen.confirmExit = true;
                return;
            }
            trainingColumn = 0;
            scrollOffset = 0;
            GameCore.selectedIndex = 0;
            MenuScreen.setState(134);
        }
    }

    /**
     * Adds 3 to gains[focus - 1] when focus is above zero and returns the same array, so chained
     * calls accumulate into one array; focus 0 adds nothing.
     */
    private static byte[] addTraining(int focus, byte[] gains) {
        if (focus > 0) {
            gains[focus - 1] += 3;
        }
        return gains;
    }

    /**
     * For each squad player whose condition nibble is 4 or less, finds the trainingData record
     * with that player id and sums that record's three plan bytes through addTraining into its
     * per-stat progress. Plans are read from trainingData, not trainingPlans, so edits reach here
     * only after storeTrainingPlans.
     */
    public static void applyTraining() {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        for (int slot = 0; slot < 18; slot++) {
            short player;
            if ((player = readShort(GameCore.baBytes, currentTeam * 38 + (slot << 1))) != -1 && (player & 0x8000) == 0
                    && (baByes[player * 10 + 4] & 0xf0) >> 4 <= 4) {
                int unusedD = 0;
                int playerIndex;
                int dataOffset = (playerIndex = getPlayerIndex(currentTeam, listIndices[0][slot])) * 10;
                byte[] stats = new byte[4];
                for (int stat = 0; stat < 4; stat++) {
                    stats[stat] = (byte) (baByes[dataOffset + stat] & 0x7f);
                }
                for (int entry = 0; entry < 18; entry++) {
                    int recordOffset = 97 + entry * 16;
                    int recordPlayer;
                    if ((recordPlayer = ((trainingData[recordOffset] & 0xff) << 8) + (trainingData[recordOffset + 1] & 0xff)) == player) {
                        recordOffset += 4;
                        byte[] gains = new byte[4];
                        byte[] firstGains = addTraining(trainingData[7 + entry * 3], gains);
                        byte[] secondGains = addTraining(trainingData[7 + entry * 3 + 1], firstGains);
                        byte[] allGains = addTraining(trainingData[7 + entry * 3 + 2], secondGains);
                        for (int stat = 0; stat < 4; stat++) {
                            if (allGains[stat] > 0) {
                                trainingData[recordOffset + stat] += allGains[stat];
                                // Every 30 training points raise the stat by one, up to 99
                                if (trainingData[recordOffset + stat] > 30 || trainingData[recordOffset + stat] < 0) {
                                    // Example: progress 28 plus 6 gives 34, so the stat rises by
                                    // one and progress keeps 4. The negative test catches a byte
                                    // that wrapped past 127.
                                    byte value;
                                    if (((value = getPlayerStat(player, stat)) & 0x7f) < 99) {
                                        // The flag bit of the stored value is kept while the low
                                        // seven bits go up by one.
                                        setPlayerStat(player, stat, value & 0x80 | (value & 0x7f) + 1);
                                    }
                                    trainingData[recordOffset + stat] = (byte) (trainingData[recordOffset + stat] % 30);
                                }
                            }
                        }
                        // Only the first matching record is used.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves one eighth of all players per call, those whose index has low three bits equal to
     * group, so calls with 0 to 7 cover everyone once. Each gets a random profile from its style
     * row, and each of its four stats may move one point toward the sign of its age group's
     * change.
     */
    public static void developPlayers(int group) {
        int offset = 0;
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int unusedD = 0;
        for (int player = 0; player < playerCount; player++) {
            if ((player & 7) == group) {
                byte style = (byte) (playerInfo[player * 10 + 4] & 7);
                byte profile = styleChoices[style][randomRange(0, styleChoices[style].length - 1)];
                int status;
                // offset tracks player * 10 because it advances by 10 for every player, whether
                // skipped, outside the group or processed; byte 6 equal to 254 skips the player.
                if ((status = baByes[offset + 6] & 0xff) == 254) {
                    offset += 10;
                    continue;
                }
                int age;
                int ageGroup;
                // Age bands: under 21, 21 to 26, 27 to 32, and 33 or more.
                if ((age = getAge(player)) < 21) {
                    ageGroup = 0;
                } else if (age < 27) {
                    ageGroup = 1;
                } else if (age < 33) {
                    ageGroup = 2;
                } else {
                    ageGroup = 3;
                }
                for (int stat = 0; stat <= 3; stat++) {
                    byte value = getPlayerStat(player, stat);
                    int special = stat == 0 && profile == 0 ? 1 : 0;
                    byte change = ageGrowth[ageGroup][stat];
                    // The stat moves one point when the roll is below chance * 2 * |change|.
                    // Example: chance 10 and change -2 give threshold 40, so a roll of 30 lowers
                    // the stat by one; with change 0 the threshold is 0.
                    int updated = (value & 0x7f) + ((randomRange(0, 100) < (growthChances[profile][special != 0 ? 4 : stat] << 1) * Math.abs(change) ? 1 : 0)
                            != 0 ? change > 0 ? 1 : -1 : 0);
                    // The result is capped at 99 and the old value's flag bit is kept.
                    setPlayerStat(player, stat, (updated > 99 ? 99 : updated) & 0x7f | value & 0x80);
                }
            }
            offset += 10;
        }
    }

    /**
     * Draws a rounded panel 39 + lines * 12 pixels tall at fixed x 13, its one-pixel border formed
     * by a smaller inner fill.
     */
    protected static void drawPanel(Graphics g, int x, int y, int lines) {
        g.setColor(391930);
        g.fillRoundRect(13, y, 101, 19 + lines * 12 + 20, 15, 15);
        g.setColor(1584442);
        g.fillRoundRect(14, y + 1, 99, 19 + lines * 12 + 20 - 2, 15, 15);
    }

    /**
     * Draws a double rounded outline around the 125 by 89 main area, the inner line inset by one
     * pixel.
     */
    protected static void drawMenuBox(Graphics g) {
        g.setColor(2655743);
        g.drawRoundRect(1, 15, 125, 89, 15, 15);
        g.setColor(5415167);
        g.drawRoundRect(2, 16, 123, 87, 15, 15);
    }

    /**
     * The same double outline split into an upper box at y 13, 51 tall, and a lower box at y 70,
     * 34 tall.
     */
    protected static void drawSplitFrame(Graphics g) {
        g.setColor(2655743);
        g.drawRoundRect(1, 13, 125, 51, 14, 14);
        g.drawRoundRect(1, 70, 125, 34, 14, 14);
        g.setColor(5415167);
        g.drawRoundRect(2, 14, 123, 49, 14, 14);
        g.drawRoundRect(2, 71, 123, 32, 14, 14);
    }

    /**
     * Draws the list grid: an outer box from y 16 to 91 with row lines at 31, 51 and 71, giving a
     * 15-pixel header and three 20-pixel rows. A nonzero withColumns adds dividers at x 20 and 72.
     */
    private static void drawTable(Graphics g, int withColumns) {
        g.setColor(5415167);
        g.drawRect(3, 16, 121, 75);
        for (int row = 0; row < 3; row++) {
            g.drawLine(3, 31 + row * 20, 123, 31 + row * 20);
        }
        if (withColumns != 0) {
            g.drawLine(20, 17, 20, 91);
            g.drawLine(72, 17, 72, 91);
        }
    }
}
