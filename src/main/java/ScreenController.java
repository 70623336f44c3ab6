import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * Screen and menu controller for TeamMenu.
 *
 * Handles the input and redraw logic for game-field and team/season/league menus.
 */
public final class ScreenController extends TeamMenu {

    /*
     * Draws the main menu and handles its title/confirmation flow.
     */
    public static void updateMainMenu() {
        drawChromeIfNeeded();
        switch (screenMode) {
            case 16384: {
                // Rows 0 and 1 share footer 154. Rows 2-4 share footer 155.
                drawFooterText(GameState.getString(154 + (selectedIndex < 2 ? 0 : 1)));
                if (GameState.redraw) {
                    drawLabelText(GameState.getString(220), 9, 40, selectedIndex == 0);
                    drawLabelText(GameState.getString(221), 9, 60, selectedIndex == 1);
                    // The rows are drawn at y 80, 120 and 100. This puts the price row (index 3)
                    // above the tier row (index 4) on screen, even though the draw calls are in
                    // the reverse order.
                    drawLabelAndReturnEnd(GameState.getString(222), GameState.musicOn ? GameState.getString(4) : GameState.getString(5), 9, 80, 83, selectedIndex == 2, false, selectedIndex == 2);
                    drawLabelAndReturnEnd(GameState.getString(223), GameState.getString(tierIds[GameState.tierIndex]), 9, 120, 86, selectedIndex == 4, false, selectedIndex == 4);
                    drawLabelAndReturnEnd(GameState.getString(224) + " ", GameState.getString(GameState.prices[GameState.priceIndex]) + " $", 9, 100, 90, selectedIndex == 3, false, selectedIndex == 3);
                }
                if (rosterChanged) leftLabel = GameState.getString(220);
                rightLabel = GameState.getString(81);
                if (confirmDialog) {
                    showMessage(GameState.getString(227), 3, 2, true);
                    if (GameState.keyHeld(256)) {
                        // dialogChoice 0 carries out the row's action; any other value just closes
                        // the dialog. The choice starts equal to the chosen row, as set below.
                        if (dialogChoice == 0) {
                            if (selectedIndex == 0) {
                                // Row 0 writes the save (force = true). Row 1 reloads it (force =
                                // false).
                                commitScreenState(true);
                                setScreen(134);
                            } else if (selectedIndex == 1) {
                                commitScreenState(false);
                                setScreen(136);
                            }
                        } else {
                            confirmDialog = false;
                        }
                    }
                } else if (warningDialog) {
                    showMessage(GameState.getString(312), 3, 2, false);
                    if (GameState.keyHeld(256)) {
                        if (dialogChoice == 0) setScreen(134);
                        warningDialog = false;
                        GameState.redraw = true;
                    }
                } else {
                    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 5, true);
                    if (selectedIndex == 4) {
                        GameState.tierIndex = (byte) Match.moveCursorWrap(64, 4, (int) GameState.tierIndex, 3, true);
                        // rosterChanged stays set even if the tier is moved back to its saved
                        // value.
                        if ((int) GameState.savedValues[7] != (int) GameState.tierIndex) {
                            rosterChanged = true;
                        }
                    } else if (selectedIndex == 3) {
                        // The comparison below reads GameState.priceIndex after this call.
                        Menu.setSelection(Match.moveCursorWrap(64, 4, GameState.priceIndex, 3, true));
                        if ((int) GameState.savedValues[6] != (int) GameState.priceIndex) {
                            rosterChanged = true;
                        }
                    } else if (selectedIndex == 2 && GameState.keyPressed(68)) {
                        GameState.musicOn = !GameState.musicOn;
                        try {
                            if (GameState.musicOn) {
                                GameState.startMusic(5);
                            } else {
                                GameState.stopMusic();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                    if (GameState.keyHeld(256)) {
                        switch (selectedIndex) {
                            case 0:
                                dialogChoice = 0;
                                savedDialogChoice = 0;
                                confirmDialog = true;
                                break;
                            case 1:
                                dialogChoice = 1;
                                savedDialogChoice = 1;
                                confirmDialog = true;
                                break;
                        }
                    } else if (GameState.keyHeld(4096)) {
                        GameState.stopMusic();
                        // Leaving with unsaved tier or price changes opens the warning dialog
                        // instead of leaving.
                        if (rosterChanged) {
                            warningDialog = true;
                        } else {
                            setScreen(134);
                        }
                    } else if (GameState.keyHeld(8192) && rosterChanged) {
                        GameState.savedValues[7] = GameState.tierIndex;
                        GameState.savedValues[6] = (byte) GameState.priceIndex;
                        GameState.persist(true);
                        setScreen(134);
                    }
                }
                return;
            }
        }
    }

    /*
     * Draws the game field in stage-specific modes and handles player interaction.
     */
    public static void updateGameField() {
        switch (screenMode) {
            case 4194304: {
                int index;
                // Slot index = group * 8 + inner position, so group 5, position 0 is 40. Screen 3
                // counts as finished past 40, or at 40 once atEnd is set. Screen 2 counts as
                // finished past 9, or at 9 once atEnd is set.
                if ((savedScreen == 3 && ((index = (GameState.groupIndex << 3) + GameState.innerIndex) > 40 || index == 40 && GameState.atEnd)) || (savedScreen == 2 && ((index = (GameState.groupIndex << 3) + GameState.innerIndex) == 9 && GameState.atEnd || index > 9))) {
                    // Screen 2 is treated the same way up to index 32. From 33 on it uses that
                    // screen's squad count instead of the fixed 2.
                    if (savedScreen == 2 && (GameState.groupIndex << 3) + GameState.innerIndex < 33) {
                        GameState.setMode(16);
                        GameState.swapPlayer(true, GameState.rosterBuffer, GameState.isHome, 2);
                    } else {
                        GameState.swapPlayer(true, GameState.rosterBuffer, GameState.isHome, GameState.squadCounts[savedScreen - 1]);
                    }
                } else if (savedScreen == 2 && (GameState.groupIndex << 3) + GameState.innerIndex <= 9) {
                    GameState.setMode(16);
                    GameState.swapPlayer(true, GameState.rosterBuffer, GameState.isHome, 0);
                } else {
                    GameState.redraw = true;
                    GameState.setBoard(savedScreen, true, GameState.isHome);
                    if (savedScreen == 3) {
                        GameState.rankCursor = Match.moveCursorWrap(64, 4, GameState.rankCursor, 8, false);
                    } else if (GameState.keyHeld(1)) {
                        GameState.cursor -= 8;
                        // Up moves a page of 8 and stops at 0.
                        if (GameState.cursor <= 0) GameState.cursor = 0;
                    } else if (GameState.keyHeld(16)) {
                        GameState.cursor += 8;
                        // A page step that would reach cursorMax is undone, so cursor stays below
                        // cursorMax.
                        if (GameState.cursor >= GameState.cursorMax) GameState.cursor -= 8;
                    }
                }
                // The footer is skipped for screens 1 and 2, and for screen 3 once it has passed
                // index 40.
                if (savedScreen != 1 && savedScreen != 2 && (savedScreen != 3 || (index = (GameState.groupIndex << 3) + GameState.innerIndex) <= 40 && (index != 40 || !GameState.atEnd))) {
                    drawFooterText(GameState.getString(160));
                }
            }
            break;
            case 4194305: {
                GameState.stage = 1;
                // True for the away side always. For the home side it is true only when
                // substitutes were allowed on entry.
                boolean isBenchOrNot = (GameState.isHome && substitutesAllowed) || !GameState.isHome;
                GameState.setSubstituteMode(isBenchOrNot, GameState.isHome);
            }
            break;
            case 4194306: {
                drawChromeIfNeeded();
                int phase = savedScreen;
                int step;
                int limit = 0;

                step = 0;
                if (GameState.phase == 1 || (GameState.phase == 3 && GameState.phaseStep <= 5)) {
                    drawFooterText(GameState.getString(162));
                }
                if (GameState.isPreviewing) {
                    if ((phase == 2 && GameState.phaseStep > 2) || (phase == 3 && GameState.phaseStep > 5)) {
                        drawLineupGrid(GameState.shuffleBuffer, GameState.scrollStep >> 1, substituteMode);
                    } else {
                        drawLineupGrid(GameState.shuffleBuffer, GameState.scrollStep >> 1, GameState.phase);
                    }
                } else {
                    drawLineupGrid(GameState.shuffleBuffer, GameState.scrollStep >> 1, starterMode);
                }
                if (GameState.keyHeld(68)) {
                    if (GameState.keyHeld(64)) {
                        seekCursor(true, GameState.scrollOffset, phase, false);
                    } else if (GameState.keyHeld(4)) {
                        seekCursor(false, GameState.scrollOffset, phase, false);
                    }
                }
                if (GameState.phase == 1 || GameState.phase == 3 || GameState.phase == 2) {
                    switch (GameState.phase) {
                        case 1:
                            step = 0;
                            // Phase 1 allows steps up to rowCount * 2 - 1. For example, rowCount 4
                            // gives 7.
                            limit = (GameState.rowCount << 1) - 1;
                            break;
                        case 2:
                            step = 3;
                            limit = 10;
                            break;
                        case 3:
                            step = 0;
                            limit = 12;
                            break;
                    }
                    // The first marker is drawn while earlier steps exist, the second while later
                    // steps exist.
                    if (GameState.phaseStep > step) {
                        GameState.drawMarkerAt(87, 83, 83, 1, 2);
                    }
                    if (GameState.phaseStep < limit) {
                        GameState.drawMarkerAt(87, 83, 83, 1, 1);
                    }
                } else {
                    GameState.drawMarker(87, 83, 83, 1);
                }
                // The lineup is rebuilt before the shared back handling below switches to screen
                // 2055.
                if (GameState.keyPressed(4096)) {
                    switch (savedScreen) {
                        case 1:
                            GameState.shuffleLineup(GameState.rosterBuffer, GameState.slotCount, false);
                            break;
                        case 2:
                            GameState.rotateLineup(GameState.rosterBuffer, GameState.slotCount >> 1, false);
                            break;
                        case 3:
                            GameState.rotateLineup(GameState.rosterBuffer, 5, false);
                            break;
                    }
                }
            }
            break;
        }
        if (screenMode == 4194305) {
            if (GameState.keyHeld(1)) {
                GameState.cursor = GameState.cursor <= 0 ? 0 : --GameState.cursor;
            } else if (GameState.keyHeld(16)) {
                // cursor is kept at or below maxScroll - 5. This bound is negative when maxScroll
                // is under 5.
                GameState.cursor = GameState.cursor >= GameState.maxScroll - 5 ? GameState.maxScroll - 5 : ++GameState.cursor;
            }
        }
        // Applies in every mode handled here: back always resets scrollOffset and returns to 2055.
        if (GameState.keyHeld(4096)) {
            GameState.scrollOffset = 0;
            setScreen(2055);
        }
    }

    /*
     * Draws league-related menu pages and handles page navigation.
     */
    public static void updateLeagueMenu() {
        if (screenMode == 69) {
            GameState.redraw = true;
        }
        if (72 != screenMode && screenMode != 75 && screenMode != 68) {
            drawChromeIfNeeded();
        }
        switch (screenMode) {
            case 66:
                GameFlow.runStep();
                // Confirm is ignored until subScreen reaches 11.
                if (GameState.keyHeld(8448) && subScreen >= 11) {
                    setScreen(67);
                }
                break;
            case 67:
                drawLeagueInfo(0, subScreen);
                if (subScreen == 1) {
                    leftLabel = GameState.getString(133);
                } else {
                    leftLabel = null;
                }
                if (GameState.keyHeld(8448)) {
                    if (subScreen == 0) {
                        subScreen = 1;
                    } else {
                        setScreen(136);
                    }
                }
                break;
            case 69:
                drawLeagueInfo(2, subScreen);
                GameState.drawMarkerAt(142, 139, 12, 1, 3);
                // subScreen is zero-based, so page 0 shows "1/2".
                GameState.drawText(GameState.canvas, (subScreen + 1) + "/2", 143, 141, 0, 18, 0);
                if (GameState.keyHeld(68)) {
                    subScreen = Match.moveCursorWrap(64, 4, subScreen, 2, true);
                    GameState.textScroll = 0;
                }
                if (GameState.keyHeld(8448)) {
                    if (GameState.hasMorePages) {
                        setScreen(71);
                    } else {
                        setScreen(66);
                    }
                }
                break;
            case 71:
                GameState.drawTextRow(GameState.getString(315), 8, 40, GameState.rowValues[0], 1, 0, -1, false, 171, false);
                if (GameState.keyHeld(8448)) {
                    setScreen(32);
                    subMenuActive = false;
                }
                break;
        }
    }

    /*
     * Controls the transition and confirmation screens.
     */
    public static void updateTransitionScreen() {
        if (132 != screenMode && screenMode != 134 && screenMode != 134 && 136 != screenMode && 139 != screenMode && 137 != screenMode && GameState.redraw) {
            drawChromeIfNeeded();
        }
        switch (screenMode) {
            case 134:
                handleMenuInput();
                break;
            case 136:
                if (GameState.state == 1 || GameState.redraw) {
                    GameState.stopMusic();
                }
                drawNoticeBox(93);
                if (prevScreenMode == 67) {
                    GameState.drawTextRow(GameState.getString(19), 88, 98, 10, 2, 1, -1, false, 142, true);
                } else {
                    GameState.drawTextRow(GameState.getString(24), 88, 107, 10, 2, 0, -1, false, 142, true);
                }
                if (prevScreenMode != 67) {
                    // The second field is (groupIndex + 6) % 12 + 1, always 1-12 and zero-padded
                    // below 10. groupIndex 0 gives "07" and groupIndex 6 gives "01".
                    GameState.drawText(GameState.canvas, Standings.joinPath((GameState.innerIndex < 3 ? "0" : "") + GameState.dayNames[GameState.innerIndex], ((GameState.groupIndex + 6) % 12 + 1 < 10 ? "0" : "") + ((GameState.groupIndex + 6) % 12 + 1), "" + GameState.year), 88, 120, 0, 2, 0);
                }
                if (prevScreenMode == 67) {
                    // From screen 67 this runs one step per frame. Step 0 sets up slots and the
                    // squad, steps 1-5 advance groups 0-4, and from step 7 on, updateState runs.
                    if (subScreen < 7) {
                        if (subScreen > 0 && subScreen < 6) {
                            GameState.groupIndex = subScreen - 1;
                            advanceTimeSlot();
                        }
                        if (subScreen == 0) {
                            GameState.setTeamSlots(GameState.slotCount, true, true);
                            Match.pickSquad();
                        }
                        subScreen++;
                    } else {
                        int before = subScreen;
                        // updateState sees subScreen counted from 7. The counter is then restored
                        // one past its old value.
                        subScreen -= 7;
                        GameFlow.updateState();
                        if (prevScreenMode == 67) {
                            subScreen = before + 1;
                        }
                    }
                } else {
                    GameFlow.updateState();
                }
                // Uses 13 indicator steps after screen 67 and 5 otherwise. A subScreen of -1 is
                // drawn as 0.
                GameState.drawIndicator(48, 133, 80, subScreen == -1 ? 0 : subScreen, prevScreenMode == 67 ? 13 : 5);
                if (GameState.keyHeld(1024)) {
                    GameState.dirtyFlag = false;
                }
                break;
            case 137:
                if (GameState.transitionStep == 0) {
                    drawScreenChrome(true, false, false);
                    GameState.redraw = true;
                    TeamMenu.resetStateUnused();
                    GameState.cursor = 0;
                    GameState.scrollOffset = 0;
                    GameState.pendingText = null;
                    GameState.isHome = true;
                } else if (GameState.transitionStep == 1 || GameState.transitionStep == 2) {
                    GameState.redraw = true;
                    GameState.isHome = true;
                    handleScrollInput();
                }
                if (GameState.keyHeld(8448)) {
                    GameState.cursor = 0;
                    GameState.transitionStep++;
                    // Each confirm advances transitionStep. At 3 it goes back to 0 and leaves for
                    // screen 136. Round type 2 with roundIndex up to 2 leaves after the first
                    // press.
                    if ((GameState.roundType == 2 && GameState.roundIndex <= 2) || GameState.transitionStep == 3) {
                        GameState.transitionStep = 0;
                        setScreen(136);
                    }
                }
                break;
        }
    }

    /*
     * Handles the season menu and its substate transitions.
     */
    public static void updateSeasonMenu() {
        if (GameState.isDirty()) {
            GameState.redraw = true;
        }
        drawChromeIfNeeded();
        sw:
        switch (screenMode) {
            case 2048:
                if (GameState.redraw) {
                    drawLabelText(GameState.getString(153), 12, menuOffsets[4], selectedIndex == 0);
                    drawLabelText(GameState.optionLabels[GameState.slotCount], 12, menuOffsets[4] + 20, selectedIndex == 1);
                    for (int item = 1; item < 3; item++) {
                        drawLabelText(GameState.getString(298 - item), 12, menuOffsets[4] + 20 * (item + 1), selectedIndex == item + 1);
                    }
                    // The cursor moves only in frames where redraw is set, because this call sits
                    // inside the redraw block.
                    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 4, true);
                }
                drawFooterText(GameState.getString(156 + selectedIndex));
                if (GameState.keyHeld(8448)) {
                    if (selectedIndex >= 1) {
                        // Rows 1-3 map through weightTable. Row 0 keeps whatever savedScreen
                        // already held.
                        savedScreen = weightTable[selectedIndex - 1];
                    }
                    switch (selectedIndex) {
                        case 0:
                            GameState.initSlots(0, GameState.slotCount);
                            GameState.shuffleLineup(GameState.rosterBuffer, GameState.slotCount, false);
                            GameState.sendLineup(32, GameState.rosterBuffer);
                            setScreen(2051);
                            break;
                        case 1:
                            Menu.showSubMenu(false, 1);
                            GameState.shuffleLineup(GameState.rosterBuffer, GameState.slotCount, false);
                            GameState.sendLineup(32, GameState.rosterBuffer);
                            GameState.isHome = true;
                            setScreen(2055);
                            break;
                        case 2:
                            GameState.isHome = GameState.slotStates[2] != -2;
                            if (GameState.hasSubThree) {
                                Menu.showSubMenu(false, 3);
                            } else {
                                GameState.unlockAll();
                                GameState.rotateLineup(GameState.rosterBuffer, 5, false);
                            }
                            GameState.sendLineup(32, GameState.rosterBuffer);
                            setScreen(2055);
                            break;
                        case 3:
                            GameState.isHome = GameState.slotStates[1] != -2;
                            if (GameState.hasSubTwo) {
                                Menu.showSubMenu(false, 2);
                            } else {
                                GameState.unlockAll();
                                GameState.rotateLineup(GameState.rosterBuffer, GameState.slotCount >> 1, false);
                            }
                            setScreen(2055);
                            break;
                    }
                } else if (GameState.keyHeld(4096)) {
                    // savedScreen -1 means no lineup screen was chosen, so back goes to screen 134
                    // instead.
                    if (savedScreen != -1) {
                        returnToLineup();
                    } else {
                        setScreen(134);
                    }
                    GameState.scrollOffset = 0;
                    GameState.cursor = 0;
                }
                break;
            case 2051:
                GameState.redraw = true;
                handleTacticInput();
                break;
            case 2055: {
                if (GameState.redraw) {
                    drawMenuList(49, 3, GameState.isHome ? -1 : 2);
                    drawFooterText(GameState.getString(160 + selectedIndex));
                }
                // entry 2 can only be chosen for the home side
                if (GameState.keyHeld(1)) {
                    // Adding 2 mod 3 moves up by one with wrap. For the away side, landing on 2
                    // steps down to 1. So moving up from 0 gives 2, which becomes 1.
                    selectedIndex += 2;
                    if (!GameState.isHome && selectedIndex % 3 == 2) {
                        selectedIndex--;
                    }
                    selectedIndex %= 3;
                } else if (GameState.keyHeld(16)) {
                    // For the away side, moving down from 1 hits 2, is bumped to 3, and wraps to
                    // 0.
                    selectedIndex++;
                    if (!GameState.isHome && selectedIndex == 2) {
                        selectedIndex++;
                    }
                    selectedIndex %= 3;
                } else if (GameState.keyHeld(8448)) {
                    // Substitutes are only allowed for the home side, and only when the flag
                    // matching savedScreen (1, 2 or 3) is set. The flag is read again in the
                    // 4194305 case.
                    substitutesAllowed = GameState.isHome && ((savedScreen == 1 && GameState.hasSubOne) || (savedScreen == 3 && GameState.hasSubThree) || (savedScreen == 2 && GameState.hasSubTwo));
                    GameState.maxScroll = 0;
                    if (selectedIndex > 0 && selectedIndex < 4 && ((GameState.isHome && substitutesAllowed) || !GameState.isHome)) {
                        Standings.buildTopTen(GameState.isHome, savedScreen - 1);
                    }
                    GameState.cursor = 0;
                    switch (selectedIndex) {
                        case 0:
                            GameState.scrollOffset = 0;
                            setScreen(4194304);
                            // The squad threshold is 1 when slotCount / 2 exceeds 2, and 2
                            // otherwise. For example, slotCount 6 gives 3 > 2, so 1; slotCount 4
                            // gives 2, so 2.
                            if ((savedScreen == 3 && GameState.squadCounts[savedScreen - 1] > 3) || (savedScreen == 2 && GameState.squadCounts[savedScreen - 1] >= (GameState.slotCount >> 1 > 2 ? 1 : 2))) {
                                if (savedScreen == 2 && GameState.squadCounts[savedScreen - 1] == (GameState.slotCount >> 1 > 2 ? 1 : 2)) {
                                    GameState.setMode(16);
                                }
                                GameState.roundLimit = 2;
                            } else if (savedScreen != 2 || (GameState.squadCounts[savedScreen - 1] >= (GameState.slotCount >> 1 > 2 ? 1 : 2) && (GameState.squadCounts[savedScreen - 1] != 2 || GameState.doneFlags[savedScreen - 1] != 0))) {
                            } else {
                                GameState.rotateLineup(GameState.rosterBuffer, GameState.slotCount, false);
                                GameState.sendLineup(32, GameState.rosterBuffer);
                                GameState.roundLimit = 2;
                            }
                            if (GameState.isHome) {
                                GameState.sendLineup(32, GameState.rosterBuffer);
                            }
                            break;
                        case 1:
                            setScreen(4194305);
                            break;
                        case 2:
                            if (GameState.isHome) {
                                GameState.setTeamSlots(GameState.slotCount, true, true);
                                GameState.initSlots(GameState.groupIndex, GameState.slotCount);
                                setScreen(4194306);
                                GameState.phase = 0;
                                seekCursor(true, (GameState.groupIndex << 3) + GameState.innerIndex, savedScreen, true);
                                menuDirty = false;
                            }
                    }
                } else if (GameState.keyHeld(4096)) {
                    setScreen(2048);
                }
            }
            break;
        }
    }

    /*
     * Handles the records menu and its statistics pages.
     */
    public static void updateRecordsMenu() {
        drawChromeIfNeeded();
        switch (screenMode) {
            case 8192:
                drawMenuItems(42, 4, 0);
                drawFooterText(GameState.getString(164 + selectedIndex));
                selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 4, true);
                if (GameState.keyHeld(8448)) {
                    switch (selectedIndex) {
                        case 0:
                            setScreen(8193);
                            break;
                        case 1:
                            setScreen(8194);
                            return;
                        case 2:
                            saveOrLoadProfile(false, false);
                            setScreen(8195);
                            return;
                        case 3: {
                            // 3 rows of three counts plus a percentage column, last row holds the totals
                            short[] totals = new short[16];
                            for (int item = 0; item < GameState.recordNames.length; item++) {
                                recordTexts[item] = GameState.recordNames[item] + "";
                            }
                            for (int item = 0; item < 9; item++) {
                                // Packs the nine result counts into a 16-slot grid with four
                                // columns per row, leaving every fourth slot free. Items 0-2 go to
                                // slots 0-2, items 3-5 to slots 4-6, and items 6-8 to slots 8-10.
                                // Slots 3, 7 and 11 take the row percentages.
                                totals[item + item / 3] = GameState.resultCounts[item];
                            }
                            for (int item = 0; item < statTexts.length; item++) {
                                if (item % 4 == 3) {
                                    int sum;
                                    // The percentage is the row's first count over the row's sum,
                                    // truncated by integer division. For example, counts 3, 1, 2
                                    // give 300 / 6 = 50%. An all-zero row prints "0%" instead of
                                    // dividing by zero.
                                    if ((sum = totals[item - 3] + totals[item - 2] + totals[item - 1]) == 0) {
                                        statTexts[item] = "0%";
                                    } else {
                                        statTexts[item] = totals[item - 3] * 100 / sum + "%";
                                    }
                                } else if (item >= 12 && item <= 14) {
                                    // Slots 12-14 are column sums over the three rows above. For
                                    // example, slot 12 = slots 8 + 4 + 0. They are filled during
                                    // this same loop, before item 15 reads them.
                                    totals[item] = (short) (totals[item - 4] + totals[item - 8] + totals[item - 12]);
                                    statTexts[item] = totals[item] + "";
                                } else {
                                    statTexts[item] = totals[item] + "";
                                }
                            }
                            setScreen(8196);
                            return;
                        }
                    }
                    return;
                }
                if (GameState.keyHeld(4096)) {
                    returnToLineup();
                    return;
                }
                break;
            case 8193:
                drawLeagueInfo(1, 1);
                if (GameState.keyHeld(4096)) {
                    setScreen(8192);
                }
                if (GameState.keyHeld(2048) && GameState.bonusEnabled) {
                    short previousFee = GameState.feeValue;
                    int limit = 320000;
                    short fee = previousFee;
                    if (previousFee != GameState.feeValue) {
                        GameState.setFee(fee, (short) 32000);
                    }
                }
                break;
            case 8194:
                drawLeagueInfo(subScreen == 0 ? 1 : 0, subScreen == 1 ? 0 : subScreen == 0 ? 3 : 2);
                GameState.drawMarkerAt(142, 139, 18, 1, 3);
                GameState.drawText(GameState.canvas, (subScreen + 1) + "/" + 2, 143, 141, 0, 18, 0);
                subScreen = Match.moveCursorWrap(64, 4, subScreen, 2, true);
                if (GameState.keyHeld(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
            case 8195:
                drawProfilePage();
                if (GameState.keyHeld(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
            case 8196:
                if (GameState.redraw) {
                    drawStatsTable();
                    GameState.drawMarkerAt(142, 139, 18, 1, 3);
                    GameState.drawText(GameState.canvas, (subScreen + 1) + "/3", 143, 141, 0, 18, 0);
                }
                subScreen = Match.moveCursorWrap(64, 4, subScreen, 3, true);
                if (GameState.keyHeld(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
        }
    }

    /*
     * Displays league information for the current page.
     */
    private static void drawLeagueInfo(int type, int page) {
        switch (page) {
            case 0:
                if (GameState.redraw) {
                    GameState.drawText(GameState.canvas, type != 2 ? GameState.getString(115) : GameState.getString(116), 88, 40, 0, 2, 1);
                    GameState.drawText(GameState.canvas, GameState.getString(117), 6, 60, 0, 1, 0);
                    // leagueSlot -1 shows the placeholder string. Type 0 uses the alternate rank
                    // table when slotCount is odd; other types use getMenuText.
                    GameState.drawText(GameState.canvas, GameState.leagueSlot == -1 ? GameState.getString(118) : type != 0 ? getMenuText(GameState.leagueSlot) : (GameState.slotCount & 1) != 0 ? GameState.getString(altLeagueRankIds[GameState.leagueSlot]) : GameState.getString(leagueRankIds[GameState.leagueSlot]), 170, 60, 0, 4, 1);
                    if (GameState.hasNation || (type == 2 && GameState.slotStates[1] != -2)) {
                        GameState.drawText(GameState.canvas, GameState.getString(119), 6, 80, 0, 1, 0);
                        // Except on type 2, nationSlot is raised to at least 1 before indexing the
                        // table.
                        GameState.drawText(GameState.canvas, GameState.getString(nationLeagueIds[type == 2 ? GameState.nationSlot : GameState.nationSlot >= 1 ? GameState.nationSlot : 1]), 170, 80, 0, 4, 1);
                    }
                    if (GameState.hasChampion || (type == 2 && GameState.slotStates[2] != -2)) {
                        GameState.drawText(GameState.canvas, GameState.getString(120), 6, 100, 0, 1, 0);
                        GameState.drawText(GameState.canvas, GameState.getString(titleYs[GameState.championSlot]), 170, 100, 0, 4, 1);
                    }
                }
                if (type != 2) {
                    // The message is built only while statusText is null and is reused on later
                    // frames. Slot changes do not show until statusText is set back to null.
                    if (TeamMenu.statusText == null) {
                        TeamMenu.statusText = GameState.getString(121);
                        TeamMenu.statusText = GameState.replaceToken(
                                TeamMenu.statusText,
                                "LEAGUE_RANK",
                                "`" + GameState.replaceToken(GameState.padText((GameState.slotCount & 1) != 0 ? GameState.getString(altLeagueRankIds[GameState.leagueSlot]) : GameState.getString(leagueRankIds[GameState.leagueSlot]), ' ', "``"), "``", "` `") + "`"
                        );
                        TeamMenu.statusText = GameState.replaceToken(
                                TeamMenu.statusText,
                                "NATION_LEAGUE",
                                "`" + GameState.replaceToken(GameState.padText(GameState.getString(nationLeagueIds[GameState.nationSlot >= 1 ? GameState.nationSlot : 1]), ' ', "``"), "``", "` `") + "`"
                        );
                        if (GameState.hasChampion) {
                            // With a champion, message 122 replaces the one just built from 121
                            // and fills all three tokens.
                            TeamMenu.statusText = GameState.getString(122);
                            TeamMenu.statusText = GameState.replaceToken(
                                    TeamMenu.statusText,
                                    "LEAGUE_RANK",
                                    "`" + GameState.replaceToken(GameState.padText((GameState.slotCount & 1) != 0 ? GameState.getString(altLeagueRankIds[GameState.leagueSlot]) : GameState.getString(leagueRankIds[GameState.leagueSlot]), ' ', "``"), "``", "` `") + "`"
                            );
                            TeamMenu.statusText = GameState.replaceToken(
                                    TeamMenu.statusText,
                                    "NATION_LEAGUE",
                                    "`" + GameState.replaceToken(GameState.padText(GameState.getString(nationLeagueIds[GameState.nationSlot >= 1 ? GameState.nationSlot : 1]), ' ', "``"), "``", "` `") + "`"
                            );
                            TeamMenu.statusText = GameState.replaceToken(
                                    TeamMenu.statusText,
                                    "CHAMPION_RANK",
                                    "`" + GameState.replaceToken(GameState.padText(GameState.getString(titleYs[GameState.championSlot]), ' ', "``"), "``", "` `") + "`"
                            );
                        }
                    }
                    TeamMenu.drawFooterText(TeamMenu.statusText);
                }
                break;
            case 1:
                if (GameState.redraw) {
                    GameState.drawText(GameState.canvas, GameState.getString(123), 6, 60, 0, 1, 0);
                    GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.totalAmount), 170, 60, 0, 4, 1);
                    if (type != 0) {
                        GameState.drawText(GameState.canvas, type == 2 ? GameState.getString(124) : GameState.getString(125), 88, 40, 0, 2, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(126), 6, 80, 0, 1, 0);
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.amountA), 170, 80, 0, 4, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(127), 6, 97, 0, 1, 0);
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.amountB), 170, 97, 0, 4, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(128), 6, 114, 0, 1, 0);
                        // Final amount = total + amountB - amountA.
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.totalAmount + GameState.amountB - GameState.amountA), 170, 114, 0, 4, 1);
                    } else {
                        GameState.drawText(GameState.canvas, GameState.getString(125), 88, 40, 0, 18, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(129), 6, 80, 0, 1, 0);
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.amountC), 170, 80, 0, 4, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(130), 6, 97, 0, 1, 0);
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.amountD), 170, 97, 0, 4, 1);
                        GameState.drawText(GameState.canvas, GameState.getString(131), 6, 114, 0, 1, 0);
                        GameState.drawText(GameState.canvas, Standings.formatAmount(GameState.amountE), 170, 114, 0, 4, 1);
                    }
                }
                drawFooterText(GameState.replaceToken(GameState.getString(134), "$-K", ("`" + GameState.padText(Standings.formatAmount(GameState.totalAmount), ' ', "``") + "`")));
                break;
            case 3:
                if (GameState.redraw) {
                    GameState.drawText(GameState.canvas, GameState.getString(132), 88, 40, 0, 2, 1);
                    GameState.drawText(GameState.canvas, GameState.getString(117), 6, 60, 0, 1, 0);
                    GameState.drawText(GameState.canvas, GameState.rankLeague == -1 ? GameState.getString(118) : getMenuText(GameState.rankLeague + 1) + "", 170, 60, 0, 4, 1);
                    if (GameState.slotStates[1] != -2) {
                        GameState.drawText(GameState.canvas, GameState.getString(119), 6, 80, 0, 1, 0);
                        GameState.drawText(GameState.canvas, GameState.getString(nationLeagueIds[GameState.nationRank]), 170, 80, 0, 4, 1);
                    }
                    if (GameState.slotStates[2] != -2) {
                        GameState.drawText(GameState.canvas, GameState.getString(120), 6, 100, 0, 1, 0);
                        GameState.drawText(GameState.canvas, GameState.getString(titleYs[GameState.championRank]), 170, 100, 0, 4, 1);
                    }
                }
                drawFooterText(GameState.getString(169));
                break;
        }
    }

    /*
     * Persists save data and syncs related menu/profile data.
     */
    public static void commitScreenState(boolean force) {
        RecordStore store;

        // Only a load clears subMenuActive. runLoadingStep sets it again right after its load.
        if (!force) {
            TeamMenu.subMenuActive = false;
        }
        Match.syncSave(force);
        GameState.prepareSave(force);
        try {
            // The second argument creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(GameState.recordName, true);
            // Record 1 is written when force is set and read into saveData when it is not. An
            // empty store always gets the current saveData added, even on a load.
            if (store.getNumRecords() > 0) {
                if (!force) {
                    store.getRecord(1, GameState.saveData, 0);
                } else {
                    store.setRecord(1, GameState.saveData, 0, GameState.saveData.length);
                }
            } else {
                store.addRecord(GameState.saveData, 0, GameState.saveData.length);
            }
            store.closeRecordStore();
        } catch (Exception err) {
            (new StringBuffer()).append(err.toString()).append("CL...").toString();
            err.printStackTrace();
        }
        // Runs after the record read/write, so on a load saveData already holds the stored bytes
        // before the profile, team and menu syncs below.
        if (force) {
            GameState.persist(force);
        }
        TeamMenu.saveOrLoadProfile(false, force);
        Match.syncTeamRecords(force);
        Menu.refreshMenu(force);
        GameState.finishSave(force);
    }

    /*
     * Runs a single step in the loading sequence for the current frame.
     */
    public static void runLoadingStep() {
        try {
            // The post-increment runs exactly one case per call, so subScreen must be 0 on entry.
            // Odd values fall to default, so each listed step is separated by a frame that
            // collects garbage and sleeps 10 ms.
            switch (TeamMenu.subScreen++) {
                case 0:
                    commitScreenState(false);
                    TeamMenu.subMenuActive = true;
                    break;
                case 2:
                    // A missing or unreadable resource throws here. The exception is caught below,
                    // so loading continues without the image.
                    GameState.background = Image.createImage("/mb");
                    break;
                case 4:
                    break;
                case 6:
                    GameState.setTeamSlots(GameState.slotCount, !GameState.hasSubOne, false);
                    Standings.loadNameSlot(0, GameState.feeValue);
                    break;
                // This is the last listed step: it leaves the loading sequence for screen 136.
                case 8:
                    TeamMenu.setScreen(136);
                    TeamMenu.subMenuActive = false;
                    TeamMenu.suppressSave = true;
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /*
     * Moves the selection cursor through slots until the requested position is reached.
     */
    private static void seekCursor(boolean backward, int slot, int phase, boolean highlight) {
        int index;

        index = slot;
        playerScroll = 0;
        // When the requested phase is already current and highlight is set, the walk is skipped.
        // index stays at slot and scrollOffset is left unchanged.
        if (GameState.phase != phase || !highlight) {
            // Walks one slot at a time from slot, turning around at 0 and at 95 instead of
            // stopping. The loop therefore ends only when GameState.phase equals phase.
            do {
                if (backward) {
                    if (--index < 0) {
                        index = 0;
                        backward = false;
                    }
                } else if (++index > 95) {
                    index = 95;
                    backward = true;
                }
                // Reloads slot data whenever the walk enters a new group of eight. Going forward
                // that is index % 8 == 0; going backward it is index % 8 == 7. index >> 3 is the
                // group number.
                if (!backward && index % 8 == 0 || (backward && index % 8 == 7)) {
                    GameState.initSlots(index >> 3, GameState.slotCount);
                }
                GameState.drawCell(index % 8, true, index >> 3, 2, -1);
            } while (GameState.phase != phase);
            GameState.scrollOffset = index;
        }

        // A slot is previewed when it lies after the current position, or at it while that phase's
        // done flag is still 0. Otherwise the phase is re-applied at its current step.
        if (!(GameState.isPreviewing = (index > (GameState.groupIndex << 3) + GameState.innerIndex || (index == (GameState.groupIndex << 3) + GameState.innerIndex && GameState.doneFlags[GameState.phase - 1] == 0)))) {
            GameState.setPhase(GameState.phase, false, GameState.phaseStep);
        } else {
            if (GameState.phase == 1) {
                GameState.adjustStep(GameState.phaseStep, GameState.phaseStep >= GameState.rowCount);
            } else if (GameState.phase == 3) {
                if (GameState.phaseStep > 5) {
                    Menu.showSubMenu(true, 3);
                }
            } else if (GameState.phase == 2 && GameState.phaseStep > 2) {
                Menu.showSubMenu(true, 2);
            }
        }
        // Both buffers are reset to -1 before the phase-specific fill below, so entries the fill
        // does not write stay -1.
        for (int i2 = 0; i2 < 32; i2++) {
            GameState.shuffleBuffer[i2] = -1;
        }
        for (int i2 = 0; i2 < 8; i2++) {
            GameState.paletteSlots[i2] = -1;
        }
        switch (GameState.phase) {
            case 2: {
                if (!GameState.isPreviewing) {
                    GameState.rotateLineup(GameState.shuffleBuffer, GameState.slotCount >> 1, false);
                    // Shift binds more loosely than subtraction, so this is 16 >> ((phaseStep - 3)
                    // >> 1). Steps 3-4 give 16, 5-6 give 8, and 7-8 give 4. Below step 3 the shift
                    // is negative, which Java masks to 31, giving 0.
                    GameState.scrollStep = 16 >> (GameState.phaseStep - 2 - 1 >> 1);
                } else {
                    short[] buf = new short[32];
                    if (GameState.phaseStep == 3 || GameState.phaseStep == 4) {
                        GameState.scrollStep = 16;
                        arrangeShuffleBuffer(buf, GameState.slotCount >> 1, GameState.phaseStep != 3);
                    } else {
                        // Pairs are rearranged only for the step whose half-step plus one equals
                        // roundLimit, and not in the final. For example, phaseStep 5 matches
                        // roundLimit 4.
                        if (GameState.roundLimit == (GameState.phaseStep + 1 >> 1) + 1 && !GameState.isFinal) {
                            arrangeShuffleBuffer(buf, GameState.slotCount >> 1, GameState.phaseStep % 2 == 1);
                        }
                        GameState.scrollStep = 16 >> (GameState.phaseStep - 2 - 1 >> 1);
                    }
                }
                GameState.sendLineup(32, GameState.shuffleBuffer);
                break;
            }
            case 1: {
                GameState.shuffleLineup(GameState.shuffleBuffer, GameState.slotCount, false);
                GameState.scrollStep = GameState.stepTable[GameState.slotCount];
                break;
            }
            case 3: {
                if (GameState.phaseStep > 5 && GameState.isPreviewing) {
                    if (GameState.squadCounts[GameState.phase - 1] == GameState.phaseStep >> 1 && !GameState.isFinal) {
                        short[] buf = new short[32];
                        arrangeShuffleBuffer(buf, 5, GameState.phaseStep % 2 == 1);
                    }
                } else {
                    GameState.rotateLineup(GameState.shuffleBuffer, 5, false);
                }
                if (GameState.phaseStep <= 5) {
                    GameState.scrollStep = 32;
                } else {
                    // This is 16 >> ((phaseStep - 6) >> 1): steps 6-7 give 16, 8-9 give 8, and
                    // 10-11 give 4. It is only reached with phaseStep above 5, so the shift is
                    // never negative.
                    GameState.scrollStep = 16 >> (GameState.phaseStep - 5 - 1 >> 1);
                }
                GameState.sendLineup(32, GameState.shuffleBuffer);
            }
        }
    }

    /*
     * Rearranges the shuffle buffer into the current preview order.
     */
    private static void arrangeShuffleBuffer(short[] base, int size, boolean swap) {
        int group;

        // base must be filled by this rotation before the loop reads it through shuffleMap.
        GameState.rotateLineup(base, size, false);
        group = GameState.roundLimit;
        // The group is held at 3 or more, so shuffleOffsets[group - 3] never takes a negative
        // index.
        if (group < 3) {
            group = 3;
        }
        for (int slot = 0; slot < Match.powerOfTwo(2, 6 - group); slot++) {
            // Each iteration fills one pair of entries from two consecutive shuffleMap positions.
            // swap decides which of the two lands in the even slot.
            GameState.shuffleBuffer[(slot << 1) + (swap ? 1 : 0)] = base[GameState.shuffleMap[GameState.shuffleOffsets[group - 3] + (slot << 1) + 1]];
            GameState.shuffleBuffer[(slot << 1) + (swap ? 0 : 1)] = base[GameState.shuffleMap[GameState.shuffleOffsets[group - 3] + (slot << 1)]];
        }
    }
}
