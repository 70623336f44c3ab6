/*
 * Runs the per-frame update for several groups of screens: options, competition pages, season
 * screens, transition screens, the competitions menu and the records menu. Each update method
 * switches on the inherited screenMode, draws when GameState.needRedraw is set, reads keys through
 * GameState.isKeyPressedMask and moves on with setScreen. State that lasts across frames lives in
 * inherited TeamMenu fields such as selectedIndex, subScreen and the dialog flags, and in this
 * class's static round-browser fields. seekCursor sets those round-browser fields and the 4194306
 * case of updateCompetitionPages reads them. saveOrLoadCareer ties the RecordStore to the other
 * sync methods, and runLoadingStep spreads a career load over several frames by stepping
 * subScreen.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
 * Screen and menu controller for TeamMenu.
 *
 * Handles the input and redraw logic for game-field and team/season/league menus.
 */
public final class ScreenController extends TeamMenu {

    /*
     * Text ids of the objective and result lines on the season pages: league (first and second
     * division, by objective tier; the second division relegates nobody, so its four tiers start
     * at mid-table), national cup and continental cup (one list of stages, 5 = won).
     */
    private static final int[] leagueRankIds = {277, 278, 279, 280, 281};
    /**
     * Used instead of leagueRankIds when currentGroup is odd. It holds the last four ids of
     * leagueRankIds, so index 0 here shows the text that index 1 shows there.
     */
    private static final int[] altLeagueRankIds = {278, 279, 280, 281};
    /**
     * Indexed by nationalCupObjective on the objective pages and by nationalCupResult on the
     * results page (page 3 of drawSeasonPage).
     */
    private static final int[] nationalCupStageIds = {230, 231, 232, 233, 234, 235};
    /**
     * Indexed by continentalCupObjective and continentalCupResult with no clamping, so both values
     * must stay within 0-5 for this table.
     */
    private static final int[] continentalCupStageIds = {230, 231, 232, 233, 234, 235};

    // Round browser (4194304-4194306): rows of the shown round list, preview of a future slot,
    // and whether the top scorers list may include the user's side.
    private static int viewedTeamCount;
    /**
     * Set by seekCursor. When true, the 4194306 case draws in a preview mode; when false, it draws
     * with resultsMode.
     */
    private static boolean isPreviewing;
    /**
     * Checked by seekCursor before knockout pairs are rearranged for a preview; when set, the
     * rearrangement is skipped.
     */
    private static boolean isFinal;
    /**
     * Computed when an entry of the 2055 menu is confirmed, and read again by the 4194305 page, so
     * it reflects the state at the last confirm rather than the current frame.
     */
    private static boolean scorersAvailable;
    /**
     * seekCursor resets all eight slots to -1 on each call, before it fills the stage data.
     */
    private static short[] paletteSlots = new short[8];

    /*
     * Draws the options menu (save, load, sound, currency, autosave) and handles its choices.
     */
    public static void updateOptionsMenu() {
        // Runs before the switch, so the chrome call is made on every frame whatever screenMode
        // holds.
        drawChromeIfNeeded();
        switch (screenMode) {
            case 16384: {
                // Rows 0 and 1 (save and load) share footer text 154, and rows 2-4 share text 155.
                drawFooterText(GameState.resourceString(154 + (selectedIndex < 2 ? 0 : 1)));
                // The rows are drawn only on frames that need a redraw, but the key handling below
                // runs on every frame.
                if (GameState.needRedraw) {
                    drawLabelText(GameState.resourceString(220), 9, 40, selectedIndex == 0);
                    drawLabelText(GameState.resourceString(221), 9, 60, selectedIndex == 1);
                    // The sound row shows resource text 4 or 5 depending on GameState.soundOn.
                    drawLabelAndReturnEnd(GameState.resourceString(222), GameState.soundOn ? GameState.resourceString(4) : GameState.resourceString(5), 9, 80, 83, selectedIndex == 2, false, selectedIndex == 2);
                    // The autosave row is row 4 but is drawn at y 120, and the currency row is row
                    // 3 at y 100. Drawing order therefore differs from row order; keep the y
                    // values and indices matched if rows change.
                    drawLabelAndReturnEnd(GameState.resourceString(223), GameState.resourceString(autosaveTexts[GameState.autosaveMode]), 9, 120, 86, selectedIndex == 4, false, selectedIndex == 4);
                    drawLabelAndReturnEnd(GameState.resourceString(224) + " ", GameState.resourceString(currencyTexts[GameState.currencyIndex]) + " $", 9, 100, 90, selectedIndex == 3, false, selectedIndex == 3);
                }
                // The left label appears only once a setting differs from its saved value.
                // rosterChanged is set further down when the autosave or currency value changes.
                if (rosterChanged) leftLabel = GameState.resourceString(220);
                rightLabel = GameState.resourceString(81);
                // This is the save or load confirmation. While it is open, the row navigation in
                // the last branch does not run.
                if (noticeDialog) {
                    showMessageWithStatus(GameState.resourceString(227), 3, 2, true);
                    if (GameState.isKeyPressedMask(256)) {
                        // dialogChoice 0 carries out the action chosen on the row. Any other value
                        // only closes the dialog.
                        if (dialogChoice == 0) {
                            if (selectedIndex == 0) {
                                // Row 0 writes the save (save = true). Row 1 reloads it (save =
                                // false).
                                saveOrLoadCareer(true);
                                // After a save, screen 134 is shown, which updateTransitionScreen
                                // hands to updateHub.
                                setScreen(134);
                            } else if (selectedIndex == 1) {
                                saveOrLoadCareer(false);
                                // After a load, screen 136 runs the day-processing screen instead
                                // of going straight back to 134.
                                setScreen(136);
                            }
                        } else {
                            noticeDialog = false;
                        }
                    }
                } else if (warningDialog) {
                    showMessageWithStatus(GameState.resourceString(312), 3, 2, false);
                    if (GameState.isKeyPressedMask(256)) {
                        if (dialogChoice == 0) {
                            // Discarding brings back the saved tier and the saved currency; the
                            // amounts already converted are converted back (two calls, see Menu).
                            GameState.autosaveMode = GameState.savedSettings[7];
                            Menu.switchCurrency(GameState.savedSettings[6]);
                            Menu.switchCurrency(GameState.savedSettings[6]);
                            setScreen(134);
                        }
                        // Both answers close the warning. Only choice 0 also reverts the settings
                        // and leaves the menu.
                        warningDialog = false;
                        GameState.needRedraw = true;
                    }
                } else {
                    // The cursor wraps over five rows using key masks 1 and 16.
                    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 5, true);
                    if (selectedIndex == 4) {
                        // Row 4 cycles autosaveMode through three values with masks 64 and 4.
                        GameState.autosaveMode = (byte) Match.moveCursorWrap(64, 4, (int) GameState.autosaveMode, 3, true);
                        // A change is flagged when the new value differs from the saved one.
                        // Moving back to the saved value does not clear the flag.
                        if ((int) GameState.savedSettings[7] != (int) GameState.autosaveMode) {
                            rosterChanged = true;
                        }
                    } else if (selectedIndex == 3) {
                        // The comparison below reads GameState.currencyIndex after this call.
                        Menu.switchCurrency(Match.moveCursorWrap(64, 4, GameState.currencyIndex, 3, true));
                        if ((int) GameState.savedSettings[6] != GameState.currencyIndex) {
                            rosterChanged = true;
                        }
                    } else if (selectedIndex == 2 && GameState.isKeyPressedMask(68)) {
                        // Sound toggles on a 68 press. Turning it on requests sound 5 and turning
                        // it off stops the music. An exception is printed, and soundOn keeps its
                        // new value.
                        GameState.soundOn = !GameState.soundOn;
                        try {
                            if (GameState.soundOn) {
                                GameState.requestSound(5);
                            } else {
                                GameState.stopMusic();
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                    // The masks are tested in this order. A 256 press therefore means the 4096 and
                    // 8192 branches are not checked in that frame.
                    if (GameState.isKeyPressedMask(256)) {
                        switch (selectedIndex) {
                            case 0:
                                // dialogChoice starts at 0 for the save row and 1 for the load
                                // row, and savedDialogChoice gets the same value.
                                dialogChoice = 0;
                                savedDialogChoice = 0;
                                noticeDialog = true;
                                break;
                            case 1:
                                dialogChoice = 1;
                                savedDialogChoice = 1;
                                noticeDialog = true;
                                break;
                        }
                    } else if (GameState.isKeyPressedMask(4096)) {
                        // Music stops on leaving whether or not changes are pending.
                        GameState.stopMusic();
                        if (rosterChanged) {
                            warningDialog = true;
                        } else {
                            setScreen(134);
                        }
                    } else if (GameState.isKeyPressedMask(8192) && rosterChanged) {
                        // Accepting copies the current autosave mode and currency into
                        // savedSettings slots 7 and 6. It persists them with syncSettings(true)
                        // before returning to 134. Without rosterChanged, an 8192 press does
                        // nothing.
                        GameState.savedSettings[7] = GameState.autosaveMode;
                        GameState.savedSettings[6] = (byte) GameState.currencyIndex;
                        GameState.syncSettings(true);
                        setScreen(134);
                    }
                }
                return;
            }
        }
    }

    /*
     * Draws the competition pages (table, top scorers, fixtures) and handles their keys.
     */
    public static void updateCompetitionPages() {
        // There are three page modes: 4194304 shows a table or bracket, 4194305 shows top scorers,
        // and 4194306 shows the round browser. The 4096 handling at the end of the method applies
        // to all three.
        switch (screenMode) {
            case 4194304: {
                // Assigned inside the condition below, and reused by the footer test at the end of
                // this case.
                int index;
                // Slot index = group * 8 + inner position, so group 5, position 0 is 40. Screen 3
                // counts as finished past 40, or at 40 once its match is played (dayPlayed). Screen
                // 2 counts as finished past 9, or at 9 once its match is played.
                if ((viewedCompetition == 3 && ((index = (GameState.currentMonth << 3) + GameState.daySlot) > 40 || index == 40 && GameState.dayPlayed)) || (viewedCompetition == 2 && ((index = (GameState.currentMonth << 3) + GameState.daySlot) == 9 && GameState.dayPlayed || index > 9))) {
                    // Screen 2 is treated the same way up to index 32. From 33 on it uses that
                    // competition's saved stage (roundsReached) instead of the fixed 2.
                    if (viewedCompetition == 2 && (GameState.currentMonth << 3) + GameState.daySlot < 33) {
                        // The bracket is rebuilt from 16 entries and then drawn at stage 2.
                        GameState.buildBracket(16);
                        GameState.drawBracket(true, GameState.participantTeams, GameState.useCurrentGroup, 2);
                    } else {
                        GameState.drawBracket(true, GameState.participantTeams, GameState.useCurrentGroup, GameState.roundsReached[viewedCompetition - 1]);
                    }
                } else if (viewedCompetition == 2 && (GameState.currentMonth << 3) + GameState.daySlot <= 9) {
                    // Before screen 2 has finished, its bracket is rebuilt and drawn at stage 0.
                    GameState.buildBracket(16);
                    GameState.drawBracket(true, GameState.participantTeams, GameState.useCurrentGroup, 0);
                } else {
                    // The table path forces needRedraw every frame, so the table follows page and
                    // scroll changes at once.
                    GameState.needRedraw = true;
                    GameState.drawTable(viewedCompetition, true, GameState.useCurrentGroup);
                    if (viewedCompetition == 3) {
                        // Screen 3 steps through 8 table pages with masks 64 and 4 instead of
                        // scrolling.
                        GameState.tablePage = Match.moveCursorWrap(64, 4, GameState.tablePage, 8, false);
                    } else if (GameState.isKeyPressedMask(1)) {
                        // Other tables scroll by 8 rows per press, clamped at 0.
                        GameState.scrollPos -= 8;
                        if (GameState.scrollPos <= 0) GameState.scrollPos = 0;
                    } else if (GameState.isKeyPressedMask(16)) {
                        GameState.scrollPos += 8;
                        // A page step that would reach participantCount is undone, so scrollPos
                        // stays below participantCount.
                        if (GameState.scrollPos >= GameState.participantCount) GameState.scrollPos -= 8;
                    }
                }
                // Footer text 160 is shown for any viewedCompetition other than 1 and 2. It is
                // left out for screen 3 once that screen has finished, using the same 40 and
                // dayPlayed test as above.
                if (viewedCompetition != 1 && viewedCompetition != 2 && (viewedCompetition != 3 || (index = (GameState.currentMonth << 3) + GameState.daySlot) <= 40 && (index != 40 || !GameState.dayPlayed))) {
                    drawFooterText(GameState.resourceString(160));
                }
            }
            break;
            case 4194305: {
                GameState.rankingTextOffset = 1;
                // True always for a competition the user is not in. Otherwise it is true only when
                // substitutes were allowed on entry.
                boolean isBenchOrNot = (GameState.useCurrentGroup && scorersAvailable) || !GameState.useCurrentGroup;
                // The first argument is true when the scorer list may include the user's side, as
                // set out in the comment above.
                GameState.drawTopScorers(isBenchOrNot, GameState.useCurrentGroup);
            }
            break;
            case 4194306: {
                drawChromeIfNeeded();
                int phase = viewedCompetition;
                int step;
                int limit = 0;

                step = 0;
                // Footer 162 is shown for stage type 1, and for type 3 while stageRound is 5 or
                // below.
                if (GameState.stageType == 1 || (GameState.stageType == 3 && GameState.stageRound <= 5)) {
                    drawFooterText(GameState.resourceString(162));
                }
                // A preview of a later knockout round (type 2 past round 2, or type 3 past round
                // 5) uses knockoutPairsMode. An earlier preview passes the stage type as its mode.
                // A played round uses resultsMode.
                if (isPreviewing) {
                    if ((phase == 2 && GameState.stageRound > 2) || (phase == 3 && GameState.stageRound > 5)) {
                        drawFixtureList(GameState.viewedTeams, viewedTeamCount >> 1, knockoutPairsMode);
                    } else {
                        drawFixtureList(GameState.viewedTeams, viewedTeamCount >> 1, GameState.stageType);
                    }
                } else {
                    drawFixtureList(GameState.viewedTeams, viewedTeamCount >> 1, resultsMode);
                }
                // Mask 68 is 64 + 4, so the outer test passes on either key and the inner tests
                // pick the direction. 64 walks backward and 4 walks forward from scrollOffset.
                if (GameState.isKeyPressedMask(68)) {
                    if (GameState.isKeyPressedMask(64)) {
                        // seekCursor walks from scrollOffset to the next slot of the same phase
                        // and stores that slot back in scrollOffset. Repeated presses therefore
                        // step slot by slot.
                        seekCursor(true, GameState.scrollOffset, phase, false);
                    } else if (GameState.isKeyPressedMask(4)) {
                        seekCursor(false, GameState.scrollOffset, phase, false);
                    }
                }
                // Stage types 1-3 get arrows bounded by step and limit. Any other type gets side
                // arrows with no bound check.
                if (GameState.stageType == 1 || GameState.stageType == 3 || GameState.stageType == 2) {
                    switch (GameState.stageType) {
                        case 1:
                            step = 0;
                            // Phase 1 allows steps up to roundsPerLeg * 2 - 1. For example,
                            // roundsPerLeg 4 gives 7.
                            limit = (GameState.roundsPerLeg << 1) - 1;
                            break;
                        case 2:
                            // Type 2 rounds run from 3 to 10, so no backward arrow is drawn at
                            // round 3.
                            step = 3;
                            limit = 10;
                            break;
                        case 3:
                            step = 0;
                            limit = 12;
                            break;
                    }
                    // The arrow toward earlier rounds appears only above step, and the arrow
                    // toward later rounds only below limit.
                    if (GameState.stageRound > step) {
                        GameState.drawScrollArrows(87, 83, 83, 1, 2);
                    }
                    if (GameState.stageRound < limit) {
                        GameState.drawScrollArrows(87, 83, 83, 1, 1);
                    }
                } else {
                    GameState.drawSideArrows(87, 83, 83, 1);
                }
                // On the way out, participantTeams is restored for the viewed competition. The
                // shared handler below then leaves for 2055 on the same press.
                if (GameState.isKeyPressedMask(4096)) {
                    switch (viewedCompetition) {
                        case 1:
                            // The league restores its own group's teams, the national cup loads
                            // with group pair currentGroup >> 1, and the continental cup loads
                            // with pair 5.
                            GameState.copyGroupTeams(GameState.participantTeams, GameState.currentGroup, false);
                            break;
                        case 2:
                            GameState.loadKnockoutTeams(GameState.participantTeams, GameState.currentGroup >> 1, false);
                            break;
                        case 3:
                            GameState.loadKnockoutTeams(GameState.participantTeams, 5, false);
                            break;
                    }
                }
            }
            break;
        }
        // Top scorers scroll one row per press, clamped at 0 going up.
        if (screenMode == 4194305) {
            if (GameState.isKeyPressedMask(1)) {
                GameState.scrollPos = GameState.scrollPos <= 0 ? 0 : --GameState.scrollPos;
            } else if (GameState.isKeyPressedMask(16)) {
                // scrollPos is kept at or below topScorerCount - 5. This bound is negative when
                // topScorerCount is under 5.
                GameState.scrollPos = GameState.scrollPos >= GameState.topScorerCount - 5 ? GameState.topScorerCount - 5 : ++GameState.scrollPos;
            }
        }
        // Any of the three pages returns to the 2055 menu with scrollOffset reset to 0.
        if (GameState.isKeyPressedMask(4096)) {
            GameState.scrollOffset = 0;
            setScreen(2055);
        }
    }

    /*
     * Draws the season screens (new season, briefing, review, end of career) and their pages.
     */
    public static void updateSeasonScreens() {
        // Screen 69 forces a redraw every frame, so its two pages repaint while paging.
        if (screenMode == 69) {
            GameState.needRedraw = true;
        }
        // Chrome is skipped for screens 68, 72 and 75.
        if (72 != screenMode && screenMode != 75 && screenMode != 68) {
            drawChromeIfNeeded();
        }
        switch (screenMode) {
            case 66:
                // Called every frame while on 66. Confirm (mask 8448) is ignored until subScreen
                // reaches 11.
                GameFlow.loadNewSeason();
                if (GameState.isKeyPressedMask(8448) && subScreen >= 11) {
                    setScreen(67);
                }
                break;
            case 67:
                // Page 0 shows the objectives. Confirming there moves to page 1 (finances), and
                // confirming on page 1 goes to screen 136.
                drawSeasonPage(0, subScreen);
                if (subScreen == 1) {
                    // Left label 133 is shown only on page 1.
                    leftLabel = GameState.resourceString(133);
                } else {
                    leftLabel = null;
                }
                if (GameState.isKeyPressedMask(8448)) {
                    if (subScreen == 0) {
                        subScreen = 1;
                    } else {
                        setScreen(136);
                    }
                }
                break;
            case 69:
                // The type 2 review spans two pages, objectives and finances, with an "n/2"
                // counter.
                drawSeasonPage(2, subScreen);
                GameState.drawScrollArrows(142, 139, 12, 1, 3);
                GameState.drawTitledText(GameState.graphics, (subScreen + 1) + "/2", 143, 141, 0, 18, 0);
                if (GameState.isKeyPressedMask(68)) {
                    // Paging wraps over the two pages and resets scrollLine, so each page starts
                    // at its top.
                    subScreen = Match.moveCursorWrap(64, 4, subScreen, 2, true);
                    GameState.scrollLine = 0;
                }
                if (GameState.isKeyPressedMask(8448)) {
                    // At career end the flow goes to 71; otherwise it goes to the new-season
                    // screen 66.
                    if (GameState.careerOver) {
                        setScreen(71);
                    } else {
                        setScreen(66);
                    }
                }
                break;
            case 71:
                // Final career message. Confirming goes to screen 32 and clears subMenuActive.
                GameState.drawWrapped(GameState.resourceString(315), 8, 40, GameState.fontHeights[0], 1, 0, -1, false, 171, false);
                if (GameState.isKeyPressedMask(8448)) {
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
        // Chrome is skipped for 132, 134, 136, 137 and 139, and for other screens is drawn only
        // when a redraw is due.
        if (132 != screenMode && screenMode != 134 && screenMode != 134 && 136 != screenMode && 139 != screenMode && 137 != screenMode && GameState.needRedraw) {
            drawChromeIfNeeded();
        }
        switch (screenMode) {
            case 134:
                updateHub();
                break;
            case 136:
                // Music stops on the first pause tick or on any redraw frame of screen 136.
                if (GameState.pauseCounter == 1 || GameState.needRedraw) {
                    GameState.stopMusic();
                }
                drawNoticeBox(93);
                // Arriving from the season briefing (67) shows text 19. Any other source shows
                // text 24 and a date line.
                if (prevScreenMode == 67) {
                    GameState.drawWrapped(GameState.resourceString(19), 88, 98, 10, 2, 1, -1, false, 142, true);
                } else {
                    GameState.drawWrapped(GameState.resourceString(24), 88, 107, 10, 2, 0, -1, false, 142, true);
                }
                if (prevScreenMode != 67) {
                    // The second field is (currentMonth + 6) % 12 + 1, always 1-12 and zero-padded
                    // below 10. currentMonth 0 gives "07" and currentMonth 6 gives "01".
                    GameState.drawTitledText(GameState.graphics, GameMenu.joinPath((GameState.daySlot < 3 ? "0" : "") + GameState.slotOffsets[GameState.daySlot], ((GameState.currentMonth + 6) % 12 + 1 < 10 ? "0" : "") + ((GameState.currentMonth + 6) % 12 + 1), "" + GameState.gameYear), 88, 120, 0, 2, 0);
                }
                if (prevScreenMode == 67) {
                    // From screen 67 this runs one step per frame. Step 0 sets up slots and the
                    // squad, steps 1-5 advance groups 0-4, and from step 7 on, processDayStep runs.
                    if (subScreen < 7) {
                        if (subScreen > 0 && subScreen < 6) {
                            GameState.currentMonth = subScreen - 1;
                            recordCupPairings();
                        }
                        if (subScreen == 0) {
                            // Step 0 builds the current group's fixtures and picks the cup teams
                            // before any group is advanced.
                            GameState.buildFixtures(GameState.currentGroup, true, true);
                            Match.pickCupTeams();
                        }
                        subScreen++;
                    } else {
                        int before = subScreen;
                        // processDayStep sees subScreen counted from 7. The counter is then restored
                        // one past its old value.
                        subScreen -= 7;
                        GameFlow.processDayStep();
                        if (prevScreenMode == 67) {
                            subScreen = before + 1;
                        }
                    }
                } else {
                    GameFlow.processDayStep();
                }
                // The progress bar has 13 steps after a briefing and 5 otherwise. A subScreen of
                // -1 is drawn as 0.
                GameState.drawProgress(48, 133, 80, subScreen == -1 ? 0 : subScreen, prevScreenMode == 67 ? 13 : 5);
                if (GameState.isKeyPressedMask(1024)) {
                    // Mask 1024 switches autoPlay off.
                    autoPlay = false;
                }
                break;
            case 137:
                // Page 0 draws the round results and resets scrollPos and pendingText. Pages 1 and
                // 2 draw the round tables. Every page sets useCurrentGroup.
                if (GameState.resultsPage == 0) {
                    drawScreenChrome(true, false, false);
                    GameState.needRedraw = true;
                    drawRoundResults();
                    GameState.scrollPos = 0;
                    pendingText = null;
                    GameState.useCurrentGroup = true;
                } else if (GameState.resultsPage == 1 || GameState.resultsPage == 2) {
                    GameState.needRedraw = true;
                    GameState.useCurrentGroup = true;
                    updateRoundTables();
                }
                if (GameState.isKeyPressedMask(8448)) {
                    GameState.scrollPos = 0;
                    GameState.resultsPage++;
                    // Each confirm advances resultsPage. At 3 it goes back to 0 and leaves for
                    // screen 136. Round type 2 with roundIndex up to 2 leaves after the first
                    // press.
                    if ((GameState.stageType == 2 && GameState.activeRound <= 2) || GameState.resultsPage == 3) {
                        GameState.resultsPage = 0;
                        setScreen(136);
                    }
                }
                break;
        }
    }

    /*
     * Handles the competitions menu, the calendar and the competition screens.
     */
    public static void updateCompetitionsMenu() {
        // Any pending key forces a redraw. On 2048 the cursor only moves on redraw frames, so this
        // makes it react to keys.
        if (GameState.hasPendingKey()) {
            GameState.needRedraw = true;
        }
        drawChromeIfNeeded();
        sw:
        switch (screenMode) {
            case 2048:
                if (GameState.needRedraw) {
                    // Row 0 shows text 153, row 1 the current league name, and rows 2-3 show texts
                    // 297 and 296 (298 - item).
                    drawLabelText(GameState.resourceString(153), 12, menuOffsets[4], selectedIndex == 0);
                    drawLabelText(GameState.leagueNames[GameState.currentGroup], 12, menuOffsets[4] + 20, selectedIndex == 1);
                    for (int item = 1; item < 3; item++) {
                        drawLabelText(GameState.resourceString(298 - item), 12, menuOffsets[4] + 20 * (item + 1), selectedIndex == item + 1);
                    }
                    // The cursor moves only inside the redraw block, which the pending-key check
                    // above triggers on key frames.
                    selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 4, true);
                }
                // Footer text 156-159 follows the selected row.
                drawFooterText(GameState.resourceString(156 + selectedIndex));
                if (GameState.isKeyPressedMask(8448)) {
                    if (selectedIndex >= 1) {
                        // Rows 1-3 map through competitionOrder. Row 0 keeps whatever
                        // viewedCompetition already held.
                        viewedCompetition = competitionOrder[selectedIndex - 1];
                    }
                    switch (selectedIndex) {
                        case 0:
                            // Row 0 opens the calendar (2051) for the current group after finding
                            // the user's slot among the 32 participant entries.
                            GameState.buildStageSchedule(0, GameState.currentGroup);
                            GameState.copyGroupTeams(GameState.participantTeams, GameState.currentGroup, false);
                            GameState.findUserSlot(32, GameState.participantTeams);
                            setScreen(2051);
                            break;
                        case 1:
                            // Row 1 opens the league menu with useCurrentGroup set.
                            Menu.syncStageSlot(false, 1);
                            GameState.copyGroupTeams(GameState.participantTeams, GameState.currentGroup, false);
                            GameState.findUserSlot(32, GameState.participantTeams);
                            GameState.useCurrentGroup = true;
                            setScreen(2055);
                            break;
                        case 2:
                            // A competitionResults[2] of -2 clears useCurrentGroup. On 2055 that
                            // hides entry 2 and changes which scorers are listed.
                            GameState.useCurrentGroup = GameState.competitionResults[2] != -2;
                            // With a saved record, the stage slot is synced from it. Otherwise
                            // stats are cleared and participants are loaded with group pair 5.
                            if (GameState.continentalCupRecordSaved) {
                                Menu.syncStageSlot(false, 3);
                            } else {
                                GameState.clearStats();
                                GameState.loadKnockoutTeams(GameState.participantTeams, 5, false);
                            }
                            GameState.findUserSlot(32, GameState.participantTeams);
                            setScreen(2055);
                            break;
                        case 3:
                            GameState.useCurrentGroup = GameState.competitionResults[1] != -2;
                            // The national cup uses group pair currentGroup >> 1, so groups 2 and
                            // 3 both load pair 1.
                            if (GameState.nationalCupRecordSaved) {
                                Menu.syncStageSlot(false, 2);
                            } else {
                                GameState.clearStats();
                                GameState.loadKnockoutTeams(GameState.participantTeams, GameState.currentGroup >> 1, false);
                            }
                            setScreen(2055);
                            break;
                    }
                } else if (GameState.isKeyPressedMask(4096)) {
                    // viewedCompetition -1 means no competition was chosen, so back goes to screen
                    // 134 instead.
                    if (viewedCompetition != -1) {
                        returnToHub();
                    } else {
                        setScreen(134);
                    }
                    GameState.scrollOffset = 0;
                    GameState.scrollPos = 0;
                }
                break;
            case 2051:
                // The calendar is redrawn every frame.
                GameState.needRedraw = true;
                updateCalendar();
                break;
            case 2055: {
                if (GameState.needRedraw) {
                    // The third argument is 2 for a competition the user is not in and -1
                    // otherwise, which matches the entry that navigation below skips.
                    drawMenuList(49, 3, GameState.useCurrentGroup ? -1 : 2);
                    drawFooterText(GameState.resourceString(160 + selectedIndex));
                }
                // entry 2 can only be chosen for a competition the user is in
                if (GameState.isKeyPressedMask(1)) {
                    // Adding 2 mod 3 moves up by one with wrap. For a competition the user is not
                    // in, landing on 2 steps down to 1. So moving up from 0 gives 2, which becomes 1.
                    selectedIndex += 2;
                    if (!GameState.useCurrentGroup && selectedIndex % 3 == 2) {
                        selectedIndex--;
                    }
                    selectedIndex %= 3;
                } else if (GameState.isKeyPressedMask(16)) {
                    // For a competition the user is not in, moving down from 1 hits 2, is bumped to
                    // 3, and wraps to 0.
                    selectedIndex++;
                    if (!GameState.useCurrentGroup && selectedIndex == 2) {
                        selectedIndex++;
                    }
                    selectedIndex %= 3;
                } else if (GameState.isKeyPressedMask(8448)) {
                    // Top scorers are only available for a competition the user is in, and only when
                    // the flag matching viewedCompetition (1, 2 or 3) is set. The flag is read again
                    // in the 4194305 case.
                    scorersAvailable = GameState.useCurrentGroup && ((viewedCompetition == 1 && GameState.leagueRecordSaved) || (viewedCompetition == 3 && GameState.continentalCupRecordSaved) || (viewedCompetition == 2 && GameState.nationalCupRecordSaved));
                    // Cleared first, so when the top ten is not built the scorers page has nothing
                    // to list.
                    GameState.topScorerCount = 0;
                    // The list is built for rows 1 and 2 whenever the user is absent, or when the
                    // user is present and scorersAvailable is set.
                    if (selectedIndex > 0 && selectedIndex < 4 && ((GameState.useCurrentGroup && scorersAvailable) || !GameState.useCurrentGroup)) {
                        GameMenu.buildTopTen(GameState.useCurrentGroup, viewedCompetition - 1);
                    }
                    GameState.scrollPos = 0;
                    switch (selectedIndex) {
                        case 0:
                            GameState.scrollOffset = 0;
                            setScreen(4194304);
                            // The stage threshold is 1 when currentGroup / 2 exceeds 2, and 2
                            // otherwise. For example, currentGroup 6 gives 3 > 2, so 1; currentGroup
                            // 4 gives 2, so 2.
                            if ((viewedCompetition == 3 && GameState.roundsReached[viewedCompetition - 1] > 3) || (viewedCompetition == 2 && GameState.roundsReached[viewedCompetition - 1] >= (GameState.currentGroup >> 1 > 2 ? 1 : 2))) {
                                if (viewedCompetition == 2 && GameState.roundsReached[viewedCompetition - 1] == (GameState.currentGroup >> 1 > 2 ? 1 : 2)) {
                                    GameState.buildBracket(16);
                                }
                                // Both bracket paths set activeRound to 2. The empty branch below
                                // leaves it unchanged.
                                GameState.activeRound = 2;
                            } else if (viewedCompetition != 2 || (GameState.roundsReached[viewedCompetition - 1] >= (GameState.currentGroup >> 1 > 2 ? 1 : 2) && (GameState.roundsReached[viewedCompetition - 1] != 2 || GameState.stagePlayed[viewedCompetition - 1] != 0))) {
                            } else {
                                // This branch is reached only for the national cup below the stage
                                // threshold, since the first branch already took it at or above
                                // the threshold.
                                GameState.loadKnockoutTeams(GameState.participantTeams, GameState.currentGroup, false);
                                GameState.findUserSlot(32, GameState.participantTeams);
                                GameState.activeRound = 2;
                            }
                            // For a competition the user is in, the user's slot is found again
                            // after any reload above.
                            if (GameState.useCurrentGroup) {
                                GameState.findUserSlot(32, GameState.participantTeams);
                            }
                            break;
                        case 1:
                            setScreen(4194305);
                            break;
                        case 2:
                            if (GameState.useCurrentGroup) {
                                // Fixtures and the current month's schedule are rebuilt before the
                                // browser opens. Setting stageType to 0 makes it differ from any
                                // viewedCompetition of 1-3, so seekCursor walks even though
                                // stayIfCurrent is set.
                                GameState.buildFixtures(GameState.currentGroup, true, true);
                                GameState.buildStageSchedule(GameState.currentMonth, GameState.currentGroup);
                                setScreen(4194306);
                                GameState.stageType = 0;
                                seekCursor(true, (GameState.currentMonth << 3) + GameState.daySlot, viewedCompetition, true);
                                menuDirty = false;
                            }
                    }
                } else if (GameState.isKeyPressedMask(4096)) {
                    // Back returns to the competitions menu 2048.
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
                drawMenuListPlain(42, 4, 0);
                // Footer text 164-167 follows the selected row.
                drawFooterText(GameState.resourceString(164 + selectedIndex));
                selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 4, true);
                if (GameState.isKeyPressedMask(8448)) {
                    switch (selectedIndex) {
                        case 0:
                            setScreen(8193);
                            break;
                        case 1:
                            setScreen(8194);
                            // Rows 1-3 return right after setScreen. Row 0 breaks out of the inner
                            // switch and reaches the return below, so both end the frame.
                            return;
                        case 2:
                            // The profile is loaded (second argument false) before the profile
                            // page 8195 is shown.
                            saveOrLoadProfile(false, false);
                            setScreen(8195);
                            return;
                        case 3: {
                            // 3 rows of three counts plus a percentage column, last row holds the totals
                            short[] totals = new short[16];
                            // cellTextsB gets one string per trophy count, so it must be at least
                            // as long as trophyCounts.
                            for (int item = 0; item < GameState.trophyCounts.length; item++) {
                                cellTextsB[item] = GameState.trophyCounts[item] + "";
                            }
                            for (int item = 0; item < 9; item++) {
                                // item + item / 3 leaves a gap after every three counts: 0-2 map
                                // to 0-2, 3-5 to 4-6, and 6-8 to 8-10. Cells 3, 7 and 11 are left
                                // free for percentages.
                                totals[item + item / 3] = GameState.resultCounts[item];
                            }
                            for (int item = 0; item < cellTexts.length; item++) {
                                // Column 3 of each row is the first count as an integer percent of
                                // the row sum. For example, 5, 3 and 2 give 5 * 100 / 10 = 50%. A
                                // zero sum shows 0% instead of dividing.
                                if (item % 4 == 3) {
                                    int sum;
                                    if ((sum = totals[item - 3] + totals[item - 2] + totals[item - 1]) == 0) {
                                        cellTexts[item] = "0%";
                                    } else {
                                        cellTexts[item] = totals[item - 3] * 100 / sum + "%";
                                    }
                                } else if (item >= 12 && item <= 14) {
                                    totals[item] = (short) (totals[item - 4] + totals[item - 8] + totals[item - 12]);
                                    cellTexts[item] = totals[item] + "";
                                } else {
                                    cellTexts[item] = totals[item] + "";
                                }
                            }
                            setScreen(8196);
                            return;
                        }
                    }
                    return;
                }
                if (GameState.isKeyPressedMask(4096)) {
                    returnToHub();
                    return;
                }
                break;
            case 8193:
                drawSeasonPage(1, 1);
                if (GameState.isKeyPressedMask(4096)) {
                    setScreen(8192);
                }
                if (GameState.isKeyPressedMask(2048) && GameState.debugFlag) {
                    short previousFee = GameState.userTeamId;
                    int limit = 320000;
                    short fee = previousFee;
                    if (previousFee != GameState.userTeamId) {
                        GameState.writeLastShort(fee, (short) 32000);
                    }
                }
                break;
            case 8194:
                // subScreen 0 shows type 1, page 3 (results), and subScreen 1 shows type 0, page 0
                // (objectives).
                drawSeasonPage(subScreen == 0 ? 1 : 0, subScreen == 1 ? 0 : subScreen == 0 ? 3 : 2);
                GameState.drawScrollArrows(142, 139, 18, 1, 3);
                GameState.drawTitledText(GameState.graphics, (subScreen + 1) + "/" + 2, 143, 141, 0, 18, 0);
                // Two pages, wrapped with masks 64 and 4 on every frame.
                subScreen = Match.moveCursorWrap(64, 4, subScreen, 2, true);
                if (GameState.isKeyPressedMask(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
            case 8195:
                drawProfileFields();
                if (GameState.isKeyPressedMask(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
            case 8196:
                if (GameState.needRedraw) {
                    // The stats page is drawn only on redraw frames, while paging below runs every
                    // frame.
                    drawStatsPage();
                    GameState.drawScrollArrows(142, 139, 18, 1, 3);
                    GameState.drawTitledText(GameState.graphics, (subScreen + 1) + "/3", 143, 141, 0, 18, 0);
                }
                // Three pages, counted by the "n/3" label.
                subScreen = Match.moveCursorWrap(64, 4, subScreen, 3, true);
                if (GameState.isKeyPressedMask(4096)) {
                    setScreen(8192);
                    return;
                }
                break;
        }
    }

    /*
     * Draws one season page: objectives or results, finances or best results.
     */
    private static void drawSeasonPage(int type, int page) {
        // page selects the content and type changes titles and tables. Pages 0, 1 and 3 are
        // handled; any other page draws nothing.
        switch (page) {
            case 0:
                if (GameState.needRedraw) {
                    // Title 116 is used for type 2 and title 115 otherwise.
                    GameState.drawTitledText(GameState.graphics, type != 2 ? GameState.resourceString(115) : GameState.resourceString(116), 88, 40, 0, 2, 1);
                    GameState.drawTitledText(GameState.graphics, GameState.resourceString(117), 6, 60, 0, 1, 0);
                    // leagueObjective -1 shows the placeholder string. Type 0 uses the alternate rank
                    // table when currentGroup is odd; other types use placeText.
                    GameState.drawTitledText(GameState.graphics, GameState.leagueObjective == -1 ? GameState.resourceString(118) : type != 0 ? placeText(GameState.leagueObjective) : (GameState.currentGroup & 1) != 0 ? GameState.resourceString(altLeagueRankIds[GameState.leagueObjective]) : GameState.resourceString(leagueRankIds[GameState.leagueObjective]), 170, 60, 0, 4, 1);
                    // The national cup row appears when the team is in the cup, or on type 2 when
                    // competitionResults[1] is not -2.
                    if (GameState.inNationalCup || (type == 2 && GameState.competitionResults[1] != -2)) {
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(119), 6, 80, 0, 1, 0);
                        // Except on type 2, nationalCupObjective is raised to at least 1 before indexing the
                        // table.
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(nationalCupStageIds[type == 2 ? GameState.nationalCupObjective : GameState.nationalCupObjective >= 1 ? GameState.nationalCupObjective : 1]), 170, 80, 0, 4, 1);
                    }
                    if (GameState.inContinentalCup || (type == 2 && GameState.competitionResults[2] != -2)) {
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(120), 6, 100, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(continentalCupStageIds[GameState.continentalCupObjective]), 170, 100, 0, 4, 1);
                    }
                }
                // The status text is built once and cached in TeamMenu.statusText. It is rebuilt
                // only after something sets that field back to null.
                if (type != 2) {
                    if (TeamMenu.statusText == null) {
                        TeamMenu.statusText = GameState.resourceString(121);
                        // Spaces become "``" and each "``" then becomes "` `", and the whole is
                        // wrapped in backticks. So "top half" turns into "`top` `half`".
                        TeamMenu.statusText = GameState.replaceAll(
                                TeamMenu.statusText,
                                "LEAGUE_RANK",
                                "`" + GameState.replaceAll(GameState.replaceSpaces((GameState.currentGroup & 1) != 0 ? GameState.resourceString(altLeagueRankIds[GameState.leagueObjective]) : GameState.resourceString(leagueRankIds[GameState.leagueObjective]), ' ', "``"), "``", "` `") + "`"
                        );
                        TeamMenu.statusText = GameState.replaceAll(
                                TeamMenu.statusText,
                                "NATION_LEAGUE",
                                "`" + GameState.replaceAll(GameState.replaceSpaces(GameState.resourceString(nationalCupStageIds[GameState.nationalCupObjective >= 1 ? GameState.nationalCupObjective : 1]), ' ', "``"), "``", "` `") + "`"
                        );
                        // With the continental cup, the text is replaced by text 122. The two
                        // earlier placeholders are filled again and CHAMPION_RANK is added.
                        if (GameState.inContinentalCup) {
                            TeamMenu.statusText = GameState.resourceString(122);
                            TeamMenu.statusText = GameState.replaceAll(
                                    TeamMenu.statusText,
                                    "LEAGUE_RANK",
                                    "`" + GameState.replaceAll(GameState.replaceSpaces((GameState.currentGroup & 1) != 0 ? GameState.resourceString(altLeagueRankIds[GameState.leagueObjective]) : GameState.resourceString(leagueRankIds[GameState.leagueObjective]), ' ', "``"), "``", "` `") + "`"
                            );
                            TeamMenu.statusText = GameState.replaceAll(
                                    TeamMenu.statusText,
                                    "NATION_LEAGUE",
                                    "`" + GameState.replaceAll(GameState.replaceSpaces(GameState.resourceString(nationalCupStageIds[GameState.nationalCupObjective >= 1 ? GameState.nationalCupObjective : 1]), ' ', "``"), "``", "` `") + "`"
                            );
                            TeamMenu.statusText = GameState.replaceAll(
                                    TeamMenu.statusText,
                                    "CHAMPION_RANK",
                                    "`" + GameState.replaceAll(GameState.replaceSpaces(GameState.resourceString(continentalCupStageIds[GameState.continentalCupObjective]), ' ', "``"), "``", "` `") + "`"
                            );
                        }
                    }
                    TeamMenu.drawFooterText(TeamMenu.statusText);
                }
                break;
            case 1:
                if (GameState.needRedraw) {
                    GameState.drawTitledText(GameState.graphics, GameState.resourceString(123), 6, 60, 0, 1, 0);
                    // The balance is shown for every type. Type 0 adds the base price, strength
                    // and rank bonus. Other types add spent, earned and balance + earned - spent,
                    // so 100, 30 and 20 give 110.
                    GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.moneyBalance), 170, 60, 0, 4, 1);
                    if (type != 0) {
                        GameState.drawTitledText(GameState.graphics, type == 2 ? GameState.resourceString(124) : GameState.resourceString(125), 88, 40, 0, 2, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(126), 6, 80, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.moneySpent), 170, 80, 0, 4, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(127), 6, 97, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.moneyEarned), 170, 97, 0, 4, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(128), 6, 114, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.moneyBalance + GameState.moneyEarned - GameState.moneySpent), 170, 114, 0, 4, 1);
                    } else {
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(125), 88, 40, 0, 18, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(129), 6, 80, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.basePriceValue), 170, 80, 0, 4, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(130), 6, 97, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.strengthValue), 170, 97, 0, 4, 1);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(131), 6, 114, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameState.rankBonusValue), 170, 114, 0, 4, 1);
                    }
                }
                // The footer replaces "$-K" with the formatted balance in backticks, with spaces
                // doubled as above.
                drawFooterText(GameState.replaceAll(GameState.resourceString(134), "$-K", ("`" + GameState.replaceSpaces(GameMenu.formatAmount(GameState.moneyBalance), ' ', "``") + "`")));
                break;
            case 3:
                if (GameState.needRedraw) {
                    GameState.drawTitledText(GameState.graphics, GameState.resourceString(132), 88, 40, 0, 2, 1);
                    GameState.drawTitledText(GameState.graphics, GameState.resourceString(117), 6, 60, 0, 1, 0);
                    // leagueResult is zero-based, so placeText gets leagueResult + 1. A value of
                    // -1 shows text 118 instead.
                    GameState.drawTitledText(GameState.graphics, GameState.leagueResult == -1 ? GameState.resourceString(118) : placeText(GameState.leagueResult + 1) + "", 170, 60, 0, 4, 1);
                    if (GameState.competitionResults[1] != -2) {
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(119), 6, 80, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(nationalCupStageIds[GameState.nationalCupResult]), 170, 80, 0, 4, 1);
                    }
                    if (GameState.competitionResults[2] != -2) {
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(120), 6, 100, 0, 1, 0);
                        GameState.drawTitledText(GameState.graphics, GameState.resourceString(continentalCupStageIds[GameState.continentalCupResult]), 170, 100, 0, 4, 1);
                    }
                }
                drawFooterText(GameState.resourceString(169));
                break;
        }
    }

    /*
     * Saves the career (save set) or loads it, with the profile, team records and team plan.
     */
    public static void saveOrLoadCareer(boolean save) {
        RecordStore store;

        // A load leaves the submenu before any data is read.
        if (!save) {
            TeamMenu.subMenuActive = false;
        }
        // Match data and player records are synced before the stage record store.
        Match.syncSave(save);
        GameState.syncPlayerRecords(save);
        try {
            // The second argument true creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(GameState.stageStoreName, true);
            // Record 1 is written when save is set and read into stageRecords when it is not. An
            // empty store always gets the current stageRecords added, even on a load.
            if (store.getNumRecords() > 0) {
                if (!save) {
                    store.getRecord(1, GameState.stageRecords, 0);
                } else {
                    store.setRecord(1, GameState.stageRecords, 0, GameState.stageRecords.length);
                }
            } else {
                store.addRecord(GameState.stageRecords, 0, GameState.stageRecords.length);
            }
            store.closeRecordStore();
        } catch (Exception err) {
            (new StringBuffer()).append(err.toString()).append("CL...").toString();
            err.printStackTrace();
        }
        // Runs after the record read/write, so on a load stageRecords already holds the stored bytes
        // before the profile, team and menu syncs below.
        if (save) {
            // syncSettings runs here only on a save.
            GameState.syncSettings(save);
        }
        TeamMenu.saveOrLoadProfile(false, save);
        Match.syncTeamRecords(save);
        Menu.syncTeamPlan(save);
        GameState.syncFixtureArchive(save);
    }

    /*
     * Runs a single step in the loading sequence for the current frame.
     */
    public static void runLoadingStep() {
        try {
            // subScreen is read and then incremented, so each frame runs one case. Step 0 loads
            // the career, 2 loads the banner image, 6 builds fixtures and the name slot, and 8
            // leaves for 136. Step 4 does nothing, and odd steps run the default garbage
            // collection and 10 ms sleep.
            switch (TeamMenu.subScreen++) {
                case 0:
                    saveOrLoadCareer(false);
                    TeamMenu.subMenuActive = true;
                    break;
                case 2:
                    GameState.banner = Image.createImage("/mb");
                    break;
                case 4:
                    break;
                case 6:
                    // Passes !leagueRecordSaved as the second argument, so fixtures are built
                    // differently depending on whether a league record exists.
                    GameState.buildFixtures(GameState.currentGroup, !GameState.leagueRecordSaved, false);
                    GameMenu.loadNameSlot(0, GameState.userTeamId);
                    break;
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
     * Moves the selection cursor through slots until a stage of the requested type is reached.
     */
    private static void seekCursor(boolean backward, int slot, int targetType, boolean stayIfCurrent) {
        int index;

        index = slot;
        // listScroll is reset on every call, whether or not the walk runs.
        listScroll = 0;
        // When the requested type is already current and stayIfCurrent is set, the walk is skipped.
        // index stays at slot and scrollOffset is left unchanged.
        if (GameState.stageType != targetType || !stayIfCurrent) {
            // Walks one slot at a time from slot, turning around at 0 and at 95 instead of
            // stopping. The loop therefore ends only when GameState.stageType equals targetType.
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
                // The month's schedule is rebuilt on entering a new block of 8 slots: at its first
                // slot going forward or its last slot going backward. Index 16 going forward
                // rebuilds month 2.
                if (!backward && index % 8 == 0 || (backward && index % 8 == 7)) {
                    GameState.buildStageSchedule(index >> 3, GameState.currentGroup);
                }
                // enterStage is called for slot index % 8 of month index >> 3, so index 42 gives
                // month 5, slot 2. The loop condition then reads stageType.
                GameState.enterStage(index % 8, true, index >> 3, 2, -1);
            } while (GameState.stageType != targetType);
            GameState.scrollOffset = index;
        }

        // A slot is previewed when it lies after the current position, or at it while that phase's
        // played flag is still 0. Otherwise the phase is re-applied at its current step.
        if (!(isPreviewing = (index > (GameState.currentMonth << 3) + GameState.daySlot || (index == (GameState.currentMonth << 3) + GameState.daySlot && GameState.stagePlayed[GameState.stageType - 1] == 0)))) {
            // A played slot copies that phase's fixtures for the round shown.
            GameState.copyRoundFixtures(GameState.stageType, false, GameState.stageRound);
        } else {
            if (GameState.stageType == 1) {
                // A league preview loads the round pairing. The second argument becomes true once
                // stageRound reaches roundsPerLeg.
                GameState.loadRoundPairing(GameState.stageRound, GameState.stageRound >= GameState.roundsPerLeg);
            } else if (GameState.stageType == 3) {
                if (GameState.stageRound > 5) {
                    Menu.syncStageSlot(true, 3);
                }
            } else if (GameState.stageType == 2 && GameState.stageRound > 2) {
                Menu.syncStageSlot(true, 2);
            }
        }
        // viewedTeams (32 entries) and paletteSlots (8 entries) are cleared to -1 before the stage
        // case fills them.
        for (int i = 0; i < 32; i++) {
            GameState.viewedTeams[i] = -1;
        }
        for (int i = 0; i < 8; i++) {
            paletteSlots[i] = -1;
        }
        switch (GameState.stageType) {
            case 2: {
                if (!isPreviewing) {
                    GameState.loadKnockoutTeams(GameState.viewedTeams, GameState.currentGroup >> 1, false);
                    // Shift binds more loosely than subtraction, so this is 16 >> ((stageRound - 3)
                    // >> 1). Steps 3-4 give 16, 5-6 give 8, and 7-8 give 4. Below step 3 the shift
                    // is negative, which Java masks to 31, giving 0.
                    viewedTeamCount = 16 >> (GameState.stageRound - 2 - 1 >> 1);
                } else {
                    short[] buf = new short[32];
                    // Previews of steps 3 and 4 show 16 teams, and the pair order is swapped for
                    // step 4.
                    if (GameState.stageRound == 3 || GameState.stageRound == 4) {
                        viewedTeamCount = 16;
                        fillKnockoutPairs(buf, GameState.currentGroup >> 1, GameState.stageRound != 3);
                    } else {
                        // Pairs are rearranged only for the step whose half-step plus one equals
                        // activeRound, and not in the final. For example, stageRound 5 matches
                        // activeRound 4.
                        if (GameState.activeRound == (GameState.stageRound + 1 >> 1) + 1 && !isFinal) {
                            fillKnockoutPairs(buf, GameState.currentGroup >> 1, GameState.stageRound % 2 == 1);
                        }
                        viewedTeamCount = 16 >> (GameState.stageRound - 2 - 1 >> 1);
                    }
                }
                GameState.findUserSlot(32, GameState.viewedTeams);
                break;
            }
            case 1: {
                GameState.copyGroupTeams(GameState.viewedTeams, GameState.currentGroup, false);
                // The league view lists the current group's full league size.
                viewedTeamCount = GameState.leagueSizes[GameState.currentGroup];
                break;
            }
            case 3: {
                // Continental previews past step 5 rearrange pairs only when roundsReached equals
                // stageRound >> 1. For example, steps 6 and 7 both need roundsReached 3.
                if (GameState.stageRound > 5 && isPreviewing) {
                    if (GameState.roundsReached[GameState.stageType - 1] == GameState.stageRound >> 1 && !isFinal) {
                        short[] buf = new short[32];
                        // fillKnockoutPairs writes its result into GameState.viewedTeams; buf only
                        // receives the loaded entrants it reads from.
                        fillKnockoutPairs(buf, 5, GameState.stageRound % 2 == 1);
                    }
                } else {
                    GameState.loadKnockoutTeams(GameState.viewedTeams, 5, false);
                }
                if (GameState.stageRound <= 5) {
                    // Up to step 5, all 32 entrants are listed.
                    viewedTeamCount = 32;
                } else {
                    // This is 16 >> ((stageRound - 6) >> 1): steps 6-7 give 16, 8-9 give 8, and
                    // 10-11 give 4. It is only reached with stageRound above 5, so the shift is
                    // never negative.
                    viewedTeamCount = 16 >> (GameState.stageRound - 5 - 1 >> 1);
                }
                GameState.findUserSlot(32, GameState.viewedTeams);
            }
        }
    }

    /*
     * Fills teamIds with the current round's knockout ties in bracket order.
     */
    private static void fillKnockoutPairs(short[] teamIds, int groupPair, boolean swap) {
        int group;

        // teamIds must be filled by this rotation before the loop reads it through bracketSlots.
        GameState.loadKnockoutTeams(teamIds, groupPair, false);
        // activeRound selects which round's block of bracketSlots is read.
        group = GameState.activeRound;
        // The group is held at 3 or more, so bracketRoundStarts[group - 3] never takes a negative
        // index.
        if (group < 3) {
            group = 3;
        }
        // The pair count comes from Match.powerOfTwo(2, 6 - group) and falls as group rises. Each
        // pass writes two adjacent entries of viewedTeams.
        for (int slot = 0; slot < Match.powerOfTwo(2, 6 - group); slot++) {
            // Each iteration fills one pair of entries from two consecutive bracketSlots positions.
            // swap decides which of the two lands in the even slot.
            GameState.viewedTeams[(slot << 1) + (swap ? 1 : 0)] = teamIds[GameState.bracketSlots[GameState.bracketRoundStarts[group - 3] + (slot << 1) + 1]];
            GameState.viewedTeams[(slot << 1) + (swap ? 0 : 1)] = teamIds[GameState.bracketSlots[GameState.bracketRoundStarts[group - 3] + (slot << 1)]];
        }
    }
}
