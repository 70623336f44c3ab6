/*
 * Draws and steps one frame of the game's menu screens. screenMode packs a screen group in its
 * bits above bit 4 (screenMode & -32) and a step in its low five bits. renderFrame hands some
 * groups to ScreenController and runs the pre-match, in-match, transfer, pause and main-menu
 * groups here. It then paints the title bar, the bottom bar, the soft keys and the marquee, and
 * finally calls updateScreenFlags. updateRosterScreen serves several of these screens and returns
 * true when its caller should go back. The screens share static state: selectedIndex, the four
 * dialog flags, leftLabel and rightLabel, and GameState.needRedraw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unqualified names such as screenMode, selectedIndex, subScreen and the dialog flags are not
 * declared here, so they are static members inherited through TeamMenu.
 */
public final class GameScreen extends TeamMenu {
   // Team shown on side 1 of the roster panel, the screen that the transfer shortcut returns to,
   // and the flag of the pre-match and in-match menus.
   static short viewedTeamId;
   static int returnScreen;
   /**
    * Season budget ceiling. Loading step 7 of screen 43 sets it to the same value as the starting
    * moneyBalance.
    */
   static int budgetMax;
   static boolean confirmFlag;

   /**
    * Runs once per frame. The whole body sits in one try, so an exception is printed and ends only
    * the current frame. The soft-key labels are cleared at the start, and each screen branch sets
    * the labels it wants.
    */
   public static void renderFrame() {
      try {
         // Group 32 gets the full 206-pixel height. Other groups stop at 191 and leave the bottom
         // 15 pixels to the bar drawn after the switch.
         if ((screenMode & -32) == 32) {
            GameState.graphics.setClip(0, 0, 176, 206);
         } else {
            GameState.graphics.setClip(0, 0, 176, 191);
         }

         int screenGroup = screenMode & -32;
         int screenStep = screenMode & 31;
         rightLabel = null;
         leftLabel = null;
         // Unless all four dialog flags are set, a hint shown on the previous frame forces a full
         // redraw. hintShown then records whether any dialog is open on this frame.
         boolean allDialogs = noticeDialog && saveDialog && warningDialog && infoDialog;
         if (!allDialogs && hintShown) {
            GameState.needRedraw = true;
         }

         boolean anyDialog = noticeDialog || saveDialog || warningDialog || infoDialog;
         if (anyDialog) {
            hintShown = true;
         } else {
            hintShown = false;
         }

         // Groups 64, 128, 65536, 2048, 4194304, 8192 and 16384 are handed off whole. The
         // remaining groups pick a step by the full screenMode value.
         switch(screenGroup) {
         case 64:
            ScreenController.updateSeasonScreens();
            break;
         case 128:
            ScreenController.updateTransitionScreen();
            break;
         case 65536:
            updateTrainingMenu();
            break;
         case 256:
            // Screen chrome is drawn here only for these two modes. Each sub-screen draws its own
            // chrome inside its helper.
            if (screenMode == 263 || screenMode == 256) {
               drawChromeIfNeeded();
            }

            switch(screenMode) {
            case 256:
               // Footer hint 170 to 175 follows the highlighted item. The six labels sit 20 pixels
               // apart from y 40 down to y 140.
               drawFooterText(GameState.resourceString(170 + selectedIndex));
               drawLabelText(GameState.resourceString(152), 12, 40, selectedIndex == 0);
               drawLabelText(GameState.resourceString(171), 12, 60, selectedIndex == 1);
               drawLabelText(GameState.resourceString(248), 12, 80, selectedIndex == 2);
               drawLabelText(GameState.resourceString(249), 12, 100, selectedIndex == 3);
               drawLabelText(GameState.resourceString(250), 12, 120, selectedIndex == 4);
               drawLabelText(GameState.resourceString(252), 12, 140, selectedIndex == 5);
               // The cursor wraps over six items using key masks 1 and 16, the same masks that
               // move up and down in updateRosterScreen. 8448 is 8192 | 256.
               selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 6, true);
               if (GameState.isKeyPressedMask(8448)) {
                  switch(selectedIndex) {
                  case 0:
                  case 1:
                     // Item 1 plays the match instantly. prepareMatch runs for both items, and
                     // only the instant path scores all goals at once and sets noAutoPause.
                     instantResult = selectedIndex == 1;
                     prepareMatch();
                     if (instantResult) {
                        GameState.noAutoPause = true;
                        GameState.scoreAllGoals();
                        // The else-if is the exact complement, so exactly one sound is requested:
                        // 1 when side 0 leads and 0 otherwise.
                        if (GameState.score[0] > GameState.score[1]) {
                           GameState.requestSound(1);
                        } else if (GameState.score[0] <= GameState.score[1]) {
                           GameState.requestSound(0);
                        }
                     }
                     break;
                  case 2:
                     // The user's formation is loaded before the roster and formation screens
                     // open, so they start from the stored lineup.
                     GameState.loadFormation(GameState.userFormation);
                     setScreen(257);
                     break;
                  case 3:
                     GameState.loadFormation(GameState.userFormation);
                     setScreen(258);
                     break;
                  case 4:
                     setScreen(260);
                     break;
                  case 5:
                     // teamRecords holds rows of 10, and entry 8 (the default formation) of team
                     // viewedTeamId's row is loaded; team 2 gives index 28.
                     GameState.loadFormation(GameState.teamRecords[8 + 10 * viewedTeamId]);
                     setScreen(259);
                  }
               } else if (GameState.isKeyPressedMask(4096)) {
                  // Back from the pre-match menu goes to screen 134, as it does from the in-match
                  // menu at the 512 group.
                  setScreen(134);
               }
               break;
            case 257:
               // Each sub-screen helper returns true when it wants to leave, and control returns
               // to the pre-match list at 256.
               if (updateRosterScreen(0)) {
                  setScreen(256);
               }
               break;
            case 258:
               if (updateFormationMenu(0)) {
                  setScreen(256);
               }
               break;
            case 259:
               if (updateRosterScreen(1)) {
                  setScreen(256);
               }
               break;
            case 260:
               if (updateTacticMenu()) {
                  setScreen(256);
               }
            }
            break;
         case 512:
            switch(screenMode) {
            case 512:
               if (GameState.needRedraw) {
                  drawChromeIfNeeded();
                  // The list and its footer hint (172 plus the index) repaint only on a redraw,
                  // but cursor and confirm handling run every frame.
                  drawMenuListPlain(248, 3, 0);
                  drawFooterText(GameState.resourceString(172 + selectedIndex));
               }

               selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 3, true);
               if (GameState.isKeyPressedMask(8448)) {
                  switch(selectedIndex) {
                  case 0:
                     // menuTop picks the detail page in updateRosterScreen, so 0 opens the roster
                     // on the formation-card page.
                     menuTop = 0;
                     setScreen(513);
                     break;
                  case 1:
                     setScreen(514);
                     // userFormation is split as /3 when no slot is pending and as %3 otherwise.
                     // Slots from 8 up set scrollBase so the slot is on the eighth visible row;
                     // slot 10 gives 3.
                     if (pendingSlot == -1) {
                        GameState.cursor = GameState.userFormation / 3;
                     } else {
                        GameState.cursor = GameState.userFormation % 3;
                     }

                     if (GameState.cursor >= 8) {
                        GameState.scrollBase = GameState.cursor - 8 + 1;
                     }
                     break;
                  case 2:
                     setScreen(515);
                  }
               } else if (GameState.isKeyPressedMask(4096)) {
                  setScreen(134);
               }
               break;
            case 513:
               if (updateRosterScreen(0)) {
                  // When the roster screen is left, the team's stored id list is rewritten in the
                  // order the user arranged.
                  short[] savedEntries = new short[18];

                  for(int k = 0; k < GameState.squadSizes[0]; ++k) {
                     // Entries are read through the current lineups before the next loop
                     // overwrites them with 0..n-1. The offset is 38 bytes per team plus 2 per id,
                     // so team 2, id 5 reads at 76 + 10 = 86. A lineup count above 18 overflows
                     // savedEntries.
                     savedEntries[k] = GameState.readShortBE(GameState.rosterData, GameState.userTeamId * 38 + (GameState.lineups[0][k] << 1));
                  }

                  for(int k = 0; k < GameState.squadSizes[0]; ++k) {
                     // Afterwards squadOrder[0] is the identity, which the back-key check in
                     // updateRosterScreen treats as an unchanged lineup.
                     GameState.squadOrder[0][k] = GameState.lineups[0][k] = (byte)k;
                  }

                  // writePos starts at the team's 38-byte block, so the shorts written below
                  // replace its leading player ids. The write is closed only after the name slot
                  // is reloaded and the screen is switched.
                  GameState.beginWrite(GameState.rosterData);
                  GameState.writePos = GameState.userTeamId * 38;

                  for(int k = 0; k < GameState.squadSizes[0]; ++k) {
                     GameState.writeShort(savedEntries[k]);
                  }

                  GameMenu.loadNameSlot(0, GameState.userTeamId);
                  setScreen(512);
                  GameState.endWrite();
               }
               break;
            case 514:
               if (updateFormationMenu(0)) {
                  // Slot 401 of teamPlan keeps the chosen formation as a byte.
                  GameState.teamPlan[401] = (byte)GameState.userFormation;
                  setScreen(512);
               }
               break;
            case 515:
               if (updateTacticMenu()) {
                  setScreen(512);
               }
            }
            break;
         case 1048576:
            // Steps 1048579 and 1048586 draw their own background. The five listed steps force a
            // redraw on every frame.
            if (screenMode != 1048579 && screenMode != 1048586) {
               if (screenMode == 1048583 || screenMode == 1048588 || screenMode == 1048595 || screenMode == 1048582 || screenMode == 1048590) {
                  GameState.needRedraw = true;
               }

               drawChromeIfNeeded();
            }

            switch(screenMode) {
            case 1048578:
               // Confirm stores the league. Index 2 fills viewedTeams with knockout teams, and any
               // other index copies that league's group teams.
               updateLeagueChoice(2);
               if (GameState.isKeyPressedMask(8448)) {
                  GameState.selectedLeague = selectedIndex;
                  if (selectedIndex == 2) {
                     GameState.loadKnockoutTeams(GameState.viewedTeams, 5, false);
                  } else {
                     GameState.copyGroupTeams(GameState.viewedTeams, GameState.selectedLeague, false);
                  }

                  setScreen(1048579);
               } else if (GameState.isKeyPressedMask(4096)) {
                  // When the transfer flow was entered from the roster's first-launch overlay,
                  // back returns to the saved returnScreen. Otherwise it goes to screen 134.
                  if (isFirstLaunch) {
                     isFirstLaunch = false;
                     setScreen(returnScreen);
                  } else {
                     setScreen(134);
                  }
               }
               break;
            case 1048579:
               updateTeamGrid(GameState.viewedTeams);
               drawFooterText(GameState.resourceString(262));
               // Confirm is offered only when the highlighted team is not userTeamId; the blank
               // label hides it otherwise.
               leftLabel = GameState.userTeamId == GameState.viewedTeams[GameState.listIndex] ? " " : GameState.resourceString(133);
               rightLabel = GameState.resourceString(81);
               if (GameState.isKeyPressedMask(8448) && GameState.userTeamId != GameState.viewedTeams[GameState.listIndex]) {
                  // The chosen team becomes side 1 of the roster panel. Its name slot and list
                  // items are loaded before its roster is shown.
                  viewedTeamId = GameState.viewedTeams[GameState.listIndex];
                  GameMenu.loadNameSlot(1, viewedTeamId);
                  fillListItems(GameState.viewedTeams[GameState.listIndex]);
                  setScreen(1048580);
               } else if (GameState.isKeyPressedMask(4096)) {
                  setScreen(1048578);
                  GameState.listIndex = 0;
               }
               break;
            case 1048580:
               // The helper's return value is ignored here, and the labels it set are overwritten
               // just below. Leaving this screen is decided only by the confirm and back keys that
               // follow.
               updateRosterScreen(1);
               leftLabel = GameState.resourceString(133);
               rightLabel = GameState.resourceString(81);
               if (GameState.isKeyPressedMask(8448)) {
                  // targetPlayerId is set here and shown on screen 1048585.
                  targetPlayerId = GameMenu.getRosterPlayer(viewedTeamId, GameState.squadOrder[1][GameState.cursor]);
                  setScreen(1048583);
               } else if (GameState.isKeyPressedMask(4096)) {
                  setScreen(1048579);
               }
               break;
            case 1048583:
            case 1048588:
               // The offer and counter-offer steps share one handler.
               GameFlow.updateTransferScreen();
               break;
            case 1048585:
               // The confirmation page shows text 243, the target player's name and text 244.
               // Confirm leaves the same way as back on 1048578.
               GameState.drawTitledText(GameState.graphics, GameState.resourceString(243), 88, 34, 0, 2, 0);
               GameState.drawTitledText(GameState.graphics, GameState.playerName(targetPlayerId), 88, 46, 0, 2, 1);
               GameState.drawTitledText(GameState.graphics, GameState.resourceString(244), 88, 72, 0, 2, 2);
               if (GameState.isKeyPressedMask(8448)) {
                  if (isFirstLaunch) {
                     isFirstLaunch = false;
                     setScreen(returnScreen);
                  } else {
                     setScreen(134);
                  }
               }
            }
            break;
         case 2048:
            ScreenController.updateCompetitionsMenu();
            break;
         case 4194304:
            ScreenController.updateCompetitionPages();
            break;
         case 8192:
            ScreenController.updateRecordsMenu();
            break;
         case 8388608:
            switch(screenMode) {
            case 8388608:
               if (GameState.needRedraw) {
                  // The pause list keeps needRedraw set and draws eight items. Item 4 is never
                  // selectable: the cursor code skips it and confirm ignores it.
                  drawScreenChrome(true, false, false);
                  // Keeping needRedraw set means this list is repainted every frame.
                  GameState.needRedraw = true;
                  drawMenuList(247, 8, 4);
               }

               // Quit-to-menu prompt. On confirm with choice 0, the six selectedSlots entries are
               // cleared to -1, subMenuActive is cleared and the screen state is set to 5 before
               // the main menu opens.
               if (saveDialog) {
                  String message = GameState.resourceString(145);
                  showMessage(message, -1, 2);
                  if (GameState.isKeyPressedMask(256)) {
                     GameState.scrollOffset = 0;
                     if (dialogChoice == 0) {
                        for(int slot = 0; slot < 6; ++slot) {
                           selectedSlots[slot] = -1;
                        }

                        setScreen(32);
                        subMenuActive = false;
                        GameState.setScreenState(5);
                     } else {
                        saveDialog = false;
                     }
                  }
               } else if (GameState.isKeyPressedMask(1)) {
                  // Moving up wraps 0 to 7 and steps over 4. Going up from 5 gives 4, then 3.
                  --selectedIndex;
                  selectedIndex = (selectedIndex + 8) % 8;
                  if (selectedIndex == 4) {
                     --selectedIndex;
                  }
               } else if (GameState.isKeyPressedMask(16)) {
                  // Moving down steps over 4 before the wrap, so 3 gives 5 and 7 gives 8 % 8 = 0.
                  ++selectedIndex;
                  if (selectedIndex == 4) {
                     ++selectedIndex;
                  }

                  selectedIndex %= 8;
               } else if (GameState.isKeyPressedMask(8448)) {
                  switch(selectedIndex) {
                  case 0:
                     setScreen(8388619);
                     confirmFlag = false;
                     break;
                  case 1:
                     GameState.loadFormation(GameState.userFormation);
                     setScreen(8388615);
                     break;
                  case 2:
                     GameState.loadFormation(GameState.userFormation);
                     setScreen(8388611);
                     break;
                  case 3:
                     setScreen(8388609);
                     break;
                  case 4:
                  default:
                     break;
                  case 5:
                     GameState.loadFormation(GameState.teamRecords[8 + 10 * viewedTeamId]);
                     setScreen(8388618);
                     break;
                  case 6:
                     setScreen(8388612);
                     break;
                  case 7:
                     // Item 7 opens the quit prompt with choice 1 preselected.
                     saveDialog = true;
                     dialogChoice = 1;
                  }
               }
            // Case 8388608 has no break and falls into these labels, which only break.
            case 8388610:
            case 8388614:
            case 8388616:
            case 8388617:
            default:
               break;
            case 8388609:
               if (updateTacticMenu()) {
                  setScreen(8388608);
               }
               break;
            case 8388611:
               if (updateFormationMenu(0)) {
                  setScreen(8388608);
               }
               break;
            case 8388612:
               drawChromeIfNeeded();
               drawFooterText(GameState.resourceString(155));
               // The sound row shows text 4 or 5 depending on soundOn. The autosave row shows the
               // text for autosaveMode.
               drawLabelAndReturnEnd(GameState.resourceString(222), GameState.soundOn ? GameState.resourceString(4) : GameState.resourceString(5), 9, 73, 98, selectedIndex == 0, false, selectedIndex == 0);
               drawLabelAndReturnEnd(GameState.resourceString(223), GameState.resourceString(autosaveTexts[GameState.autosaveMode]), 9, 100, 100, selectedIndex == 1, false, selectedIndex == 1);
               // 68 is 64 | 4, the same masks that step the tier, so a side key on row 0 toggles
               // sound. Sound 5 is requested when sound turns on.
               if (GameState.isKeyPressedMask(68) && selectedIndex == 0) {
                  GameState.soundOn = !GameState.soundOn;
                  if (GameState.soundOn) {
                     GameState.requestSound(5);
                  } else {
                     GameState.stopMusic();
                  }
               }

               int cursorValue;
               if (selectedIndex == 3) {
                  cursorValue = Match.moveCursorWrap(64, 4, GameState.currencyIndex, 3, true);
                  Menu.switchCurrency(cursorValue);
                  GameState.savedSettings[6] = (byte)GameState.currencyIndex;
               }

               if (selectedIndex == 1) {
                  // On the autosave row, the side keys 64 and 4 cycle the mode through three
                  // values.
                  cursorValue = Match.moveCursorWrap(64, 4, GameState.autosaveMode, 3, true);
                  GameState.autosaveMode = (byte)cursorValue;
               }

               // The vertical cursor wraps over rows 0 and 1 only. Key 8192 stops the music and
               // returns to the pause list.
               selectedIndex = (byte)Match.moveCursorWrap(1, 16, selectedIndex, 2, true);
               if (GameState.isKeyPressedMask(8192)) {
                  GameState.stopMusic();
                  setScreen(8388608);
               }
               break;
            case 8388613:
               if (GameState.isKeyPressedMask(4096)) {
                  setScreen(8388608);
               }
               break;
            case 8388615:
               if (updateRosterScreen(0)) {
                  setScreen(8388608);
               }
               break;
            case 8388618:
               if (updateRosterScreen(1)) {
                  setScreen(8388608);
               }
               break;
            // The match view is redrawn every frame. Before the match has started, the left label
            // is text 82 and key 8192 leaves with confirmFlag set. Otherwise the label is text 103
            // and the key does nothing.
            case 8388619:
               drawScreenChrome(true, false, false);
               GameState.needRedraw = true;
               boolean notStarted = !GameState.noAutoPause;
               Match.updateMatchScreen();
               leftLabel = GameState.resourceString(notStarted ? 82 : 103);
               if (GameState.isKeyPressedMask(8192) && notStarted) {
                  setScreen(8388608);
                  confirmFlag = true;
               }

               rightLabel = "";
            }
            break;
         case 16384:
            ScreenController.updateOptionsMenu();
            break;
         case 32:
            // The main menu, team select, event page, scrolling text, and league choice at
            // subScreen 1 skip the shared chrome.
            if (screenMode != 36 && screenMode != 43 && 32 != screenMode && screenMode != 39 && (subScreen != 1 || screenMode != 35)) {
               drawChromeIfNeeded();
            }

            switch(screenMode) {
            case 32:
               // Text ids 90 and 91 are used for items 0 and 1, and items 2 to 4 map to 94 to 96.
               // When no team is active, item 1 is skipped and row advances only for drawn items.
               // Then items 0, 2, 3 and 4 fill four consecutive rows 10 pixels apart.
               if (GameState.needRedraw && (!noticeDialog || GameState.forceRedraw)) {
                  GameState.menuSprite.setFrame(1);
                  GameState.menuSprite.draw(GameState.graphics, 0, 0, 0, 0);
                  GameState.graphics.setColor(4362913);
                  int row = 0;

                  for(int item = 0; item < 5; ++item) {
                     // without an active team the second entry is skipped
                     if (GameState.currentGroup == -1 && item == 1) {
                        ++item;
                     }

                     GameState.drawTitledText(GameState.graphics, GameState.resourceString(90 + (item > 1 ? item + 2 : item)), 88, 125 + row++ * 10, 0, 18, item == selectedIndex ? 1 : 0);
                  }
               }

               // The confirm for starting a new game over an active one uses message 9. While the
               // prompt is still open, or when it closes without choice 0, the rest of the frame
               // is skipped.
               if (noticeDialog) {
                  showMessage(GameState.resourceString(9), 3, 2);
                  if (GameState.isKeyPressedMask(256)) {
                     noticeDialog = false;
                     if (dialogChoice == 0) {
                        subMenuActive = true;
                     }
                  }

                  if (!subMenuActive) {
                     break;
                  }
               }

               // The quit prompt uses message 144. Choice 0 calls shutdown, and any other choice
               // just closes the prompt.
               if (saveDialog) {
                  String message = GameState.resourceString(144);
                  showMessage(message, 2, 2);
                  if (GameState.isKeyPressedMask(256)) {
                     GameState.scrollOffset = 0;
                     if (dialogChoice == 0) {
                        GameState.shutdown();
                     } else {
                        saveDialog = false;
                     }
                  }
               } else if (subMenuActive) {
                  GameState.stopMusic();
                  drawLoadingBox(103, true);
                  GameState.drawTitledText(GameState.graphics, GameState.resourceString(6), 88, 111, 0, 18, 0);
                  GameState.drawProgress(48, 127, 80, subScreen == -1 ? 0 : subScreen, 8);
                  if (selectedIndex == 0) {
                     // new game is prepared in steps, one per frame
                     try {
                        // subScreen is read and then incremented, so one case runs per frame: 0
                        // resets the profile, 2 deletes the record stores, 4 syncs the save, 6
                        // syncs team, player and plan records, and 8 loads the banner. Steps 1, 3,
                        // 5 and 7 fall to the default, which runs gc and sleeps 10 ms.
                        switch(subScreen++) {
                        case 0:
                           birthDayIndex = 0;
                           birthMonthIndex = 0;
                           birthYearOffset = 0;
                           // The chained assignments set cityIndex, profileIndex and
                           // nationalityIndex to 0.
                           cityIndex = birthDayIndex;
                           profileIndex = cityIndex;
                           nationalityIndex = profileIndex;
                           GameState.textBuffer.delete(0, GameState.textBuffer.length());
                           // Both locals refer to profileFields itself, so the two assignments
                           // clear its entries 0 and 1.
                           String[] fields = profileFields;
                           String[] sameFields = profileFields;
                           sameFields[1] = "";
                           fields[0] = "";
                           // birthDayIndex is 0 here, so field 5 gets the text for cityIds[0].
                           profileFields[5] = GameState.resourceString(cityIds[birthDayIndex]);
                           profileFields[6] = GameState.resourceString(195);
                           GameState.moneyEarned = 0;
                           GameState.moneyBalance = 0;
                           birthDayIndex = 0;
                           birthMonthIndex = 0;
                           birthYearOffset = 0;
                           confirmFlag = false;
                           break;
                        case 2:
                           deleteAllRecordStores();
                           break;
                        case 4:
                           Match.syncSave(false);
                           break;
                        case 6:
                           Match.syncTeamRecords(false);
                           GameState.syncPlayerRecords(false);
                           Menu.syncTeamPlan(false);
                           break;
                        case 8:
                           if (GameState.banner == null) {
                              // The image is loaded once and kept; updateRosterScreen draws the star
                              // band from it.
                              GameState.banner = Image.createImage("/mb");
                           }

                           // Step 8 opens the profile screen. birthYearOffset is then set to 30,
                           // replacing the 0 set at step 0.
                           setScreen(34);
                           birthYearOffset = 30;
                           break;
                        default:
                           System.gc();
                           Thread.sleep(10L);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else {
                     // Any other item that starts loading runs ScreenController's loading steps.
                     ScreenController.runLoadingStep();
                  }
               } else if (GameState.isKeyPressedMask(17)) {
                  selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 5, true);
                  if (selectedIndex == 1 && GameState.currentGroup == -1) {
                     selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 5, true);
                  }
               } else if (GameState.isKeyPressedMask(8448)) {
                  // New game starts loading at once when no team is active. With an active team it
                  // first asks through noticeDialog, with choice 1 preselected.
                  if (selectedIndex == 0) {
                     if (GameState.currentGroup == -1 || subMenuActive) {
                        subMenuActive = true;
                     } else {
                        dialogChoice = 1;
                        noticeDialog = true;
                     }
                  } else if (selectedIndex == 2) {
                     // The scrolling-text screen starts with its text 135 pixels below the top and
                     // its time base reset.
                     setScreen(39);
                     GameState.scrollOffset = -135;
                     GameState.scrollLine = 0;
                     GameState.scrollTime = System.currentTimeMillis();
                  } else if (selectedIndex == 3) {
                     // Options start from the saved autosave and currency values (savedSettings 7
                     // and 6), so unsaved edits can be discarded.
                     GameState.autosaveMode = GameState.savedSettings[7];
                     GameState.currencyIndex = GameState.savedSettings[6];
                     setScreen(38);
                  } else if (selectedIndex == 4) {
                     dialogChoice = 1;
                     saveDialog = true;
                  } else if (GameState.currentGroup != -1) {
                     subMenuActive = true;
                  }
               }
               break;
            case 34:
               handleProfileInput();
               break;
            case 35:
               updateLeagueChoice(0);
               if (GameState.isKeyPressedMask(8448)) {
                  // The chosen league becomes both selectedLeague and currentGroup. The save is
                  // synced and fixtures are built before team selection.
                  GameState.selectedLeague = GameState.currentGroup = selectedIndex;
                  Match.syncSave(true);
                  GameState.buildFixtures(selectedIndex, true, false);
                  setScreen(36);
               } else if (GameState.isKeyPressedMask(4096)) {
                  setScreen(34);
                  // Going back refills textBuffer with profile field 0, so the profile screen
                  // shows the name again.
                  GameState.textBuffer.delete(0, GameState.textBuffer.length());
                  GameState.textBuffer.append(profileFields[0]);
               }
               break;
            case 36:
               handleTeamSelect();
               break;
            case 38:
               // Options use rows 2 to 4, and a leftover index of 0 or 1 is moved to 2. With that,
               // the footer always resolves to text 155.
               if (selectedIndex == 0 || selectedIndex == 1) {
                  selectedIndex = 2;
               }

               // rosterChanged marks unsaved options here. The save label, text 220, appears only
               // after a change.
               if (rosterChanged) {
                  leftLabel = GameState.resourceString(220);
               }

               rightLabel = GameState.resourceString(81);
               drawFooterText(GameState.resourceString(154 + (selectedIndex < 2 ? 0 : 1)));
               drawLabelAndReturnEnd(GameState.resourceString(222), GameState.soundOn ? GameState.resourceString(4) : GameState.resourceString(5), 9, 60, 92, selectedIndex == 2, false, selectedIndex == 2);
               drawLabelAndReturnEnd(GameState.resourceString(224) + " ", GameState.resourceString(currencyTexts[GameState.currencyIndex]) + " $", 9, 80, 98, selectedIndex == 3, false, selectedIndex == 3);
               drawLabelAndReturnEnd(GameState.resourceString(223), GameState.resourceString(autosaveTexts[GameState.autosaveMode]), 9, 100, 93, selectedIndex == 4, false, selectedIndex == 4);
               if (selectedIndex == 3) {
                  GameState.isKeyPressedMask(68);
               }

               // The discard prompt uses message 312. Choice 0 leaves without saving, and either
               // answer closes the prompt and forces a redraw.
               if (warningDialog) {
                  showMessageWithStatus(GameState.resourceString(312), 3, 2, false);
                  if (GameState.isKeyPressedMask(256)) {
                     if (dialogChoice == 0) {
                        setScreen(32);
                     }

                     warningDialog = false;
                     GameState.needRedraw = true;
                  }
               } else {
                  selectedIndex = Match.moveCursorWrap(1, 16, selectedIndex, 5, true);
                  if (selectedIndex == 4) {
                     // A change counts as unsaved only when it differs from savedSettings, but
                     // cycling back to the saved value does not clear the flag.
                     GameState.autosaveMode = (byte)Match.moveCursorWrap(64, 4, GameState.autosaveMode, 3, true);
                     if (GameState.savedSettings[7] != GameState.autosaveMode) {
                        rosterChanged = true;
                     }
                  } else if (selectedIndex == 3) {
                     Menu.switchCurrency(Match.moveCursorWrap(64, 4, GameState.currencyIndex, 3, true));
                     if (GameState.savedSettings[6] != GameState.currencyIndex) {
                        rosterChanged = true;
                     }
                  } else if (selectedIndex == 2 && GameState.isKeyPressedMask(68)) {
                     GameState.soundOn = !GameState.soundOn;

                     try {
                        if (GameState.soundOn) {
                           GameState.requestSound(5);
                        } else {
                           GameState.stopMusic();
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }

                  // Back raises the discard prompt when changes exist, or leaves otherwise. Either
                  // way, selectedIndex is set to 3.
                  if (GameState.isKeyPressedMask(4096)) {
                     if (rosterChanged) {
                        warningDialog = true;
                     } else {
                        setScreen(32);
                     }

                     selectedIndex = 3;
                  } else if (GameState.isKeyPressedMask(8192) && rosterChanged) {
                     GameState.savedSettings[7] = GameState.autosaveMode;
                     GameState.savedSettings[6] = (byte)GameState.currencyIndex;
                     GameState.syncSettings(true);
                     setScreen(32);
                  }
               }
            // Case 38 has no break and falls through to these labels, which only break.
            case 37:
            case 40:
            case 41:
            case 42:
            default:
               break;
            case 39:
               if (GameState.needRedraw) {
                  drawScreenChrome(true, false, false);
               }

               GameState.drawScrollText(GameState.resourceString(97), 5, 171, 30, 12, 13, 0);
               // The arrow frame is 1 while scrollLine is 0 and 3 after that.
               GameState.drawScrollArrows(88, 104, 83, 0, GameState.scrollLine == 0 ? 1 : 3);
               if (GameState.isKeyPressedMask(4096)) {
                  setScreen(32);
               }
               break;
            case 43:
               try {
                  if (GameState.needRedraw) {
                     GameState.clearScreen(10201264);
                     // At subScreen 0 the event page shows the overlay and footer text 99. Confirm
                     // sets subScreen to 1 and starts loading.
                     if (subScreen == 0) {
                        GameState.graphics.setColor(4362913);
                        Menu.drawMenuBox(GameState.graphics);
                        drawStatusBar(163, 28, 1, 1);
                        GameState.needRedraw = true;
                        GameFlow.drawEventOverlay(true);
                     }
                  }

                  if (subScreen == 0) {
                     drawFooterText(GameState.resourceString(99));
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               if (subScreen >= 1) {
                  drawLoadingBox(103, true);
                  GameState.drawTitledText(GameState.graphics, GameState.resourceString(6), 88, 111, 0, 18, 0);
                  // The bar shows subScreen - 1 of 8, so after confirm it starts at 0.
                  GameState.drawProgress(48, 127, 80, subScreen - 1, 8);
                  // One step per frame: 5 refreshes the three season objectives, 7 sets the
                  // budget, and 9 syncs the save and opens screen 67. Back still returns to team
                  // select on any step.
                  switch(subScreen++) {
                  case 5:
                     updateLeagueObjective();
                     updateNationalCupObjective();
                     updateContinentalCupObjective();
                     break;
                  case 7:
                     // The budget is the team's stored value (the short after its 18 player ids)
                     // times 10 and starts at its maximum; 12 gives 120. Spent and earned are
                     // reset to 0.
                     budgetMax = GameState.moneyBalance = GameState.readLastShort(GameState.userTeamId) * 10;
                     GameState.moneySpent = 0;
                     GameState.moneyEarned = 0;
                     GameFlow.updateFlags();
                     break;
                  case 9:
                     Match.syncSave(true);
                     setScreen(67);
                     leftLabel = GameState.resourceString(133);
                     rightLabel = GameState.detailText;
                  }
               }

               if (GameState.isKeyPressedMask(8448) && subScreen == 0) {
                  subScreen = 1;
               } else if (GameState.isKeyPressedMask(4096)) {
                  setScreen(36);
               }
            }
         }

         // index of the group's bit, counted from bit 5
         int groupIndex = bitIndex(screenGroup, 5);
         // Screen 139 and the main menu have no title bar.
         if (screenMode != 139 && 32 != screenMode) {
            GameFlow.drawTitleBar(groupIndex, screenStep);
         }

         // Only the bottom 15-pixel strip can be painted from here on.
         GameState.graphics.setClip(0, 191, 176, 15);
         if (GameState.needRedraw) {
            // The bar background is skipped when both the group index and the step are 0, which
            // for group 32 is the main menu. Soft keys are still drawn on any redraw.
            if (groupIndex != 0 || screenStep != 0) {
               GameState.graphics.setColor(4341821);
               GameState.graphics.fillRect(5, 191, 166, 2);
               GameState.graphics.setColor(2236962);
               GameState.graphics.fillRect(5, 193, 166, 7);
               GameState.graphics.setColor(0);
               GameState.graphics.fillRect(5, 200, 166, 7);
               GameState.iconSprite.drawGlyph(GameState.graphics, 5, 0, 191, 0, 0, 0);
            }

            drawSoftKeys(groupIndex, screenStep);
         }

         // The marquee for pendingText shows on every screen except 134 and the 256, 512 and
         // 8388608 groups, and only when the text is non-empty.
         if (screenMode != 134 && (screenMode & -32) != 256 && (screenMode & -32) != 512 && (screenMode & -32) != 8388608 && pendingText != null && pendingText.length() > 0) {
            GameState.graphics.setColor(-5789785);
            GameState.graphics.fillRect(26, 192, 124, 10);
            GameState.drawMarquee(pendingText, 26, 190, 124, 12, 1, false, 1);
         }

         updateScreenFlags();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // counts the set bit's position above the shift, offset by shift - 5
   private static int bitIndex(int value, int shift) {
      // Shifting right by shift and counting the halvings while they stay positive gives
      // log2(value) - 5 for a single-bit value. For 256 with shift 5, rest is 8 and halves twice,
      // giving 3. For 1048576, rest is 32768, giving 15. A value of 0 gives 0.
      int rest = value >> shift;
      int index = shift - 5;

      while((rest >>= 1) > 0) {
         ++index;
      }

      return index;
   }

   /**
    * Draws the roster panel for side 0 (userTeamId) or side 1 (viewedTeamId) and handles its keys.
    * It returns true when the caller should return to its parent screen. It returns false to keep
    * the screen, including on every frame of the first-launch overlay and of the reset prompt.
    */
   private static boolean updateRosterScreen(int side) {
      // While the discard prompt is open, the chrome and player list are left alone unless
      // forceRedraw is set, so the prompt is not painted over.
      if (GameState.needRedraw && (!warningDialog || GameState.forceRedraw)) {
         drawChromeIfNeeded();
      }

      GameState.drawScrollArrows(30, 87, 67, 0, 3);
      if (!warningDialog || GameState.forceRedraw) {
         drawPlayerList(side, 11);
      }

      GameState.drawScrollArrows(128, 85, 32, 1, 3);
      // Side 0 reads the user's team and side 1 reads viewedTeamId. squadOrder[side] maps the row
      // under the cursor to a roster slot.
      int teamId = side == 0 ? GameState.userTeamId : viewedTeamId;
      int playerId = GameMenu.getRosterPlayer(teamId, GameState.squadOrder[side][GameState.cursor]);
      // Each player owns 10 bytes in both playerFileRecords and playerRecord, so player 7 starts at offset
      // 70.
      int ratingOffset = playerId * 10;
      int statOffset = playerId * 10;
      // The big-endian short at byte 4 of the player's file record is the position code. Code 1
      // relabels stat row 0 and is also passed to buildPositionString.
      short positionCode = GameState.readShortBE(GameState.playerFileRecords, ratingOffset + 4);
      boolean specialPosition = positionCode == 1;
      if (GameState.needRedraw && !warningDialog) {
         GameState.graphics.setColor(5415167);
         GameState.graphics.drawLine(83, 17, 83, 156);
         // The high nibble of byte 4 gives 0..15, and only 0..4 are drawn. The image is shifted up
         // 8 px per level inside the 8x8 clip, so a single 8 px band of banner shows. Anchor 20
         // is Graphics.TOP | Graphics.LEFT.
         int starLevel = (GameState.playerRecord[statOffset + 4] & 240) >> 4;
         GameState.graphics.setClip(45, 167, 8, 8);
         GameState.graphics.setColor(0);
         GameState.graphics.fillRect(45, 167, 8, 8);
         if (starLevel <= 4 && starLevel >= 0) {
            GameState.graphics.drawImage(GameState.banner, 45, 167 - starLevel * 8, 20);
         }

         GameState.drawTitledText(GameState.graphics, GameState.resourceString(238), 6, 167, 0, 1, 0);
         String positionText = buildPositionString(positionCode);
         GameState.drawTitledText(GameState.graphics, GameState.resourceString(239) + positionText, 6, 179, 0, 1, 0);
      }

      if (!warningDialog) {
         // menuTop picks the detail page: 0 is the formation card, 1 is four stats, 2 is age and
         // market value.
         switch(menuTop) {
         case 0:
            drawFormationCard(side, true);
            break;
         case 1:
            byte[][] stats = new byte[2][];
            stats[0] = new byte[4];

            for(int k = 0; k < 4; ++k) {
               // Only the low seven bits of each stat byte are shown, giving 0 to 127.
               stats[0][k] = (byte)(GameState.playerRecord[statOffset + k] & 127);
            }

            // the dragged player's values are shown beside the current ones
            if (GameState.selectedKeyIdx != -1) {
               int dragOffset = GameMenu.getRosterPlayer(teamId, GameState.squadOrder[side][GameState.selectedKeyIdx]) * 10;
               stats[1] = new byte[4];

               for(int k = 0; k < 4; ++k) {
                  stats[1][k] = (byte)(GameState.playerRecord[dragOffset + k] & 127);
               }
            }

            for(int row = 0; row < 4; ++row) {
               // Row 0 gets label 276 in place of skillTexts[0] when the position code is 1.
               // optionOrder chooses which stored value each row shows.
               GameState.drawTitledText(GameState.graphics, ((row == 0 ? 1 : 0) & (specialPosition ? 1 : 0)) != 0 ? GameState.resourceString(276) : GameState.resourceString(skillTexts[row]), 106, 67 + row * 12, 0, 1, 0);
               // Values above 89 and above 79 both get style 2, above 69 gets 1, and the rest get
               // 0. So 85 gives 2, 75 gives 1, and 60 gives 0. The dragged player's value is drawn
               // 12 pixels to the left.
               GameState.drawTitledText(GameState.graphics, stats[0][optionOrder[row]] + "", 139, 67 + row * 12, 0, 1, stats[0][optionOrder[row]] > 89 ? 2 : (stats[0][optionOrder[row]] > 79 ? 2 : (stats[0][optionOrder[row]] > 69 ? 1 : 0)));
               if (GameState.selectedKeyIdx != -1) {
                  GameState.drawTitledText(GameState.graphics, stats[1][optionOrder[row]] + "", 127, 67 + row * 12, 0, 1, stats[1][optionOrder[row]] > 89 ? 2 : (stats[1][optionOrder[row]] > 79 ? 2 : (stats[1][optionOrder[row]] > 69 ? 1 : 0)));
               }
            }
            break;
         case 2:
            GameState.drawTitledText(GameState.graphics, GameState.resourceString(240), 111, 66, 0, 1, 0);
            GameState.drawTitledText(GameState.graphics, "" + GameMenu.getPlayerAge(GameMenu.getRosterPlayer(teamId, GameState.squadOrder[side][GameState.cursor])), 147, 76, 0, 4, 1);
            GameState.drawTitledText(GameState.graphics, GameState.resourceString(245), 111, 88, 0, 1, 0);
            GameState.drawTitledText(GameState.graphics, GameMenu.formatAmount(GameMenu.computeMarketValue(GameMenu.getRosterPlayer(teamId, GameState.squadOrder[side][GameState.cursor]))), 152, 100, 0, 4, 1);
         }
      }

      // The first-launch overlay covers every roster screen except the transfer roster. It keeps
      // redrawing and blocks all normal keys.
      if (isFirstLaunch && screenMode != 1048580) {
         leftLabel = GameState.resourceString(133);
         rightLabel = GameState.resourceString(81);
         GameState.needRedraw = true;
         if (noticeDialog) {
            String message = GameState.resourceString(246);
            showMessageWithStatus(message, -1, 1, true);
            if (GameState.isKeyPressedMask(256)) {
               hintShown = false;
               noticeDialog = false;
            }

            return false;
         } else {
            // Back dismisses the overlay for good. Confirm tries to open the transfer flow.
            Menu.drawPanel(GameState.graphics, 17, GameState.MESSAGE_BOX_TOPS[1], 1);
            GameState.iconSprite.draw(GameState.graphics, 0, 18, GameState.MESSAGE_BOX_TOPS[1] + 1, 0);
            GameState.drawTitledText(GameState.graphics, GameState.resourceString(40), 88, GameState.MESSAGE_BOX_TOPS[1] + 4, 0, 2, 0);
            GameState.drawTitledText(GameState.graphics, GameState.resourceString(33), 88, GameState.MESSAGE_BOX_TOPS[1] + 32, 0, 2, 1);
            if (GameState.isKeyPressedMask(4096)) {
               isFirstLaunch = false;
            } else if (GameState.isKeyPressedMask(8448)) {
               // Only currentMonth 0 or 6 allows leaving for screen 1048578. Other months raise
               // message 246 through the noticeDialog branch above.
               if (GameState.currentMonth != 0 && GameState.currentMonth != 6) {
                  hintShown = true;
                  noticeDialog = true;
                  GameState.scrollText = null;
               } else {
                  // presetSwapSlot keeps the roster slot under the cursor for the transfer flow,
                  // and any pick in progress is dropped.
                  presetSwapSlot = GameState.squadOrder[0][GameState.cursor];
                  // returnScreen holds the screen to come back to. Screens 1048578 (on back) and
                  // 1048585 (on confirm) return there through setScreen(returnScreen) and clear
                  // isFirstLaunch.
                  returnScreen = screenMode;
                  GameState.selectedKeyIdx = -1;
                  setScreen(1048578);
               }
            }

            return false;
         }
      } else if (handleLineupDiscardPrompt()) {
         return false;
      } else {
         if (GameState.isKeyPressedMask(16)) {
            // Eighteen slots are shown 11 at a time, so scrollBase runs from 0 to 7. Moving down
            // from the last visible row scrolls by one. With scrollBase 7 the last row is slot 17,
            // and the step wraps both the slot and the window back to 0. For example, scrollBase 3
            // shows slots 3..13, and down from 13 gives scrollBase 4 and slot 14.
            if (GameState.cursor == GameState.scrollBase + 11 - 1) {
               if (GameState.scrollBase == 7) {
                  GameState.scrollBase = 0;
               } else {
                  ++GameState.scrollBase;
               }
            }

            ++GameState.cursor;
            // Adding 18 before the modulo wraps 18 to 0 and -1 to 17.
            GameState.cursor = (GameState.cursor + 18) % 18;
            screenChanged = true;
         } else if (GameState.isKeyPressedMask(1)) {
            // This mirrors the down case: up from the top visible row scrolls back by one. From
            // slot 0 with scrollBase 0, both jump to the end (scrollBase 7, slot 17).
            if (GameState.cursor == GameState.scrollBase) {
               if (GameState.scrollBase == 0) {
                  GameState.scrollBase = 7;
               } else {
                  --GameState.scrollBase;
               }

               // The scroll base cannot fall below 0 here.
               if (GameState.scrollBase < 0) {
                  GameState.scrollBase = 0;
               }
            }

            --GameState.cursor;
            GameState.cursor = (GameState.cursor + 18) % 18;
            screenChanged = true;
         } else if (GameState.isKeyPressedMask(256) && side == 0 && screenMode != 1025 && GameState.cursor != selectedSlots[1] && GameState.cursor != selectedSlots[3] && GameState.cursor != selectedSlots[5]) {
            // first press picks a player, second press on another one swaps them
            if (GameState.selectedKeyIdx == -1) {
               GameState.selectedKeyIdx = GameState.cursor;
            } else if (GameState.selectedKeyIdx != GameState.cursor) {
               // After a swap the selection is cleared, and a second press on the same row also
               // cancels it.
               swapLineupPlayers(0, GameState.selectedKeyIdx, GameState.cursor);
               GameState.selectedKeyIdx = -1;
            } else if (GameState.selectedKeyIdx == GameState.cursor) {
               GameState.selectedKeyIdx = -1;
            }

            screenChanged = true;
         }

         // The side keys 64 and 4 cycle the detail page through its three values.
         menuTop = Match.moveCursorWrap(64, 4, menuTop, 3, true);
         if (side == 0) {
            leftLabel = GameState.resourceString(220);
         }

         if (screenMode != 8388615) {
            rightLabel = GameState.resourceString(81);
         }

         // Key 8192 accepts the user's lineup and leaves. The 513 caller then writes the new
         // order.
         if (GameState.isKeyPressedMask(8192) && side == 0) {
            GameState.selectedKeyIdx = -1;
            return true;
         } else if (GameState.isKeyPressedMask(4096) && !warningDialog && screenMode != 8388615) {
            if (side == 1) {
               return true;
            } else {
               GameState.selectedKeyIdx = -1;
               // Back from the user's side leaves only when squadOrder is still the identity over
               // all 18 slots. Otherwise it opens the discard prompt with choice 1 preselected and
               // stays.
               boolean inOrder = true;

               for(int k = 0; k < 18; ++k) {
                  if (GameState.squadOrder[0][k] != k) {
                     inOrder = false;
                     break;
                  }
               }

               if (!inOrder) {
                  warningDialog = true;
                  dialogChoice = 1;
                  return false;
               } else {
                  return true;
               }
            }
         } else {
            return false;
         }
      }
   }
}
