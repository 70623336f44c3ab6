import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Career-save and training helpers of the cluster: the per-stage records of the league and the
 * two cups, the training block store, currency switching, the training editor and a few shared
 * frames and panels.
 */
public final class Menu extends GameState {

    /**
     * Writes the 338-byte record of stage slot 1 (league or group), 2 (16-team cup) or 3 (32-team
     * cup) into stageRecords: bytes 0-3 activeRound, userSlot, participantCount, roundActive; 4-259
     * the 32 statTable rows; 260-291 bracketSlots; 292-323 the low bytes of participantTeams;
     * 324-326 userResult, firstLegOpponentGoals, firstLegUserGoals; 327-336 the five
     * excludedPlayers shorts; 337 excludedCount.
     */
    private static void saveSlot(int slot) {
        int base = (slot - 1) * 338;
        stageRecords[base] = (byte) activeRound;
        stageRecords[base + 1] = (byte) userSlot;
        stageRecords[base + 2] = (byte) participantCount;
        stageRecords[base + 3] = (byte) (roundActive ? 1 : 0);
        for (int i = 0; i < 32; i++) {
            System.arraycopy(statTable[i], 0, stageRecords, base + 4 + (i << 3), 8);
        }
        System.arraycopy(bracketSlots, 0, stageRecords, base + 260, 32);
        // Only the low byte of each id is written; the load masks it with 0xFF, so ids round-trip
        // only in 0..255.
        for (int j = 0; j < 32; j++) {
            stageRecords[base + 292 + j] = (byte) participantTeams[j];
        }
        stageRecords[base + 324] = userResult;
        stageRecords[base + 325] = (byte) firstLegOpponentGoals;
        stageRecords[base + 326] = (byte) firstLegUserGoals;
        for (int k = 0; k < 5; k++) {
            writeShortBE(stageRecords, base + 327 + (k << 1), excludedPlayers[k]);
        }
        stageRecords[base + 337] = (byte) excludedCount;
    }

    /**
     * Stores (save) or restores the record of stage slot 1, 2 or 3. Each slot has its own flag:
     * leagueRecordSaved for 1, nationalCupRecordSaved for 2 (set only once activeRound reaches 3)
     * and continentalCupRecordSaved for 3. While a slot's flag is unset, a load builds fresh teams
     * and stores them instead.
     */
    public static void syncStageSlot(boolean save, int slot) {
        if (save) {
            if (!continentalCupRecordSaved && slot == 3) {
                continentalCupRecordSaved = true;
            } else if (!leagueRecordSaved && slot == 1) {
                leagueRecordSaved = true;
            } else if (!nationalCupRecordSaved && slot == 2 && activeRound >= 3) {
                nationalCupRecordSaved = true;
            }
            saveSlot(slot);
            return;
        }
        // The flag is not set here, so the slot is rebuilt on every load until a save sets it.
        if (!continentalCupRecordSaved && slot == 3 || !leagueRecordSaved && slot == 1 || !nationalCupRecordSaved && slot == 2) {
            clearStats();
            if (slot == 1) {
                copyGroupTeams(participantTeams, currentGroup, false);
                participantCount = groupSize;
            } else if (slot == 2) {
                loadKnockoutTeams(participantTeams, currentGroup >> 1, false);
                participantCount = 16;
            } else {
                loadKnockoutTeams(participantTeams, 5, false);
                participantCount = 32;
            }
            saveSlot(slot);
            return;
        }
        int base = (slot - 1) * 338;
        // Apart from the ids, the bytes read back are signed: a value above 127 comes back
        // negative.
        activeRound = stageRecords[base];
        userSlot = stageRecords[base + 1];
        participantCount = stageRecords[base + 2];
        roundActive = stageRecords[base + 3] == 1;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(stageRecords, base + 4 + (i << 3), statTable[i], 0, 8);
        }
        System.arraycopy(stageRecords, base + 260, bracketSlots, 0, 32);
        for (int j = 0; j < 32; j++) {
            participantTeams[j] = (short) (stageRecords[base + 292 + j] & 0xff);
        }
        userResult = stageRecords[base + 324];
        firstLegOpponentGoals = stageRecords[base + 325];
        firstLegUserGoals = stageRecords[base + 326];
        for (int k = 0; k < 5; k++) {
            excludedPlayers[k] = readShortBE(stageRecords, base + 327 + (k << 1));
        }
        excludedCount = stageRecords[base + 337];
    }

    /**
     * Team plan store "rm": true writes teamPlan, false reads it back. An empty store gets
     * the current teamPlan added, even on a load.
     */
    public static void syncTeamPlan(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore("rm", true);
            if (store.getNumRecords() > 0) {
                if (save) {
                    store.setRecord(1, teamPlan, 0, teamPlan.length);
                } else {
                    store.getRecord(1, teamPlan, 0);
                }
            } else {
                store.addRecord(teamPlan, 0, teamPlan.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds teamPlan for the user's team: bytes 0-96 (header and the plan
     * bytes, 3 per squad slot from 7) are zero; from 97 one 16-byte record per slot holds the
     * player id, a short -1, the four training counters, seven zero bytes and a -1 byte; the
     * 126 bytes from 385 are -1.
     */
    public static void resetTrainingData() {
        int pos = 0;
        while (pos < 97) {
            teamPlan[pos++] = 0;
        }
        for (int slot = 0; slot < 18; slot++, pos += 16) {
            writeShortBE(teamPlan, pos, readShortBE(rosterData, userTeamId * 38 + (slot << 1)));
            writeShortBE(teamPlan, pos + 2, (short) -1);
            for (int field = 4; field < 15; field++) {
                teamPlan[pos + field] = 0;
            }
            teamPlan[pos + 15] = -1;
        }
        while (pos < 511) {
            teamPlan[pos++] = -1;
        }
    }

    /**
     * Rounds tenths half up: 1234 gives 123 and 1235 gives 124. For negative input the remainder is
     * negative, so -1235 gives -123.
     */
    public static int divideByTenRounded(int value) {
        return value / 10 + (value % 10 > 4 ? 1 : 0);
    }

    /**
     * Switches the currency. Conversion takes two calls: the first only records the target in
     * targetCurrency, the second converts to that pending target, whatever it is passed. On the
     * title screens (group 32) the currency is switched without converting. Team budgets (the short
     * at +36 of each 38-byte rosterData row) and the three money totals are converted in tenths.
     */
    public static void switchCurrency(int currency) {
        if (currency == currencyIndex && targetCurrency == -1) {
            return;
        }
        if ((TeamMenu.screenMode & ~0x1f) == 32) {
            currencyIndex = currency;
            return;
        }
        if (targetCurrency == -1) {
            targetCurrency = currency;
            return;
        }
        int target = targetCurrency;
        targetCurrency = -1;
        for (int team = 0; team < loadedTeams; team++) {
            // The result is cast back to a short, so it must fit in 16 bits.
            writeShortBE(rosterData, team * 38 + 36, (short) divideByTenRounded(readShortBE(rosterData, team * 38 + 36) * exchangeRates[target] * 10 / exchangeRates[currencyIndex]));
        }
        // currencyIndex changes only after all conversions, since each one divides by its rate.
        moneySpent = divideByTenRounded(moneySpent * exchangeRates[target] * 10 / exchangeRates[currencyIndex]);
        moneyEarned = divideByTenRounded(moneyEarned * exchangeRates[target] * 10 / exchangeRates[currencyIndex]);
        moneyBalance = divideByTenRounded(moneyBalance * exchangeRates[target] * 10 / exchangeRates[currencyIndex]);
        currencyIndex = target;
        TeamMenu.screenChanged = true;
    }

    /**
     * Cheat sequence on the hub, run before its input: up, left, left, right, up (cheatKeys)
     * sets cheatActive, which then stays on and shows a banner. Any other key restarts the
     * sequence.
     */
    public static void updateCheat() {
        if (!cheatActive) {
            if (pauseCounter == 1) {
                cheatProgress = 0;
            }
            if (isKeyPressedMask(cheatKeys[cheatProgress])) {
                cheatProgress++;
            } else if (hasPendingKey()) {
                cheatProgress = 0;
            }
            if (cheatProgress == cheatKeys.length) {
                cheatActive = true;
            }
        }
        if (cheatActive) {
            graphics.setClip(0, 0, 176, 206);
            graphics.setColor(0xff0000);
            graphics.drawString("Cheat mode enabled", 0, 30, 0);
        }
    }

    /**
     * Dialog panel of the given number of text lines at top y: a 25-pixel title, 12 pixels per
     * line and 20 for the buttons, centred on the screen with left edge x.
     */
    public static void drawPanel(Graphics g, int x, int y, int lines) {
        g.setColor(391930);
        g.fillRoundRect(x, y, 176 - (x << 1), 25 + lines * 12 + 20, 15, 15);
        g.setColor(1584442);
        g.fillRoundRect(x + 1, y + 1, 176 - (x << 1) - 2, 25 + lines * 12 + 20 - 2, 15, 15);
    }

    /**
     * Double rounded frame around the menu area, y 16 to 159, above the bottom banner.
     */
    public static void drawMenuBox(Graphics g) {
        g.setColor(2655743);
        g.drawRoundRect(1, 16, 172, 143, 15, 15);
        g.setColor(5415167);
        g.drawRoundRect(2, 17, 170, 141, 15, 15);
    }

    /**
     * Grid of the result pages: a header row from y 31, four rows of 25 pixels, the number column
     * up to x 39 and two result columns split at x 103.
     */
    public static void drawBackground(Graphics g) {
        g.setColor(5415167);
        g.drawRect(3, 31, 164, 117);
        for (int row = 0; row < 4; row++) {
            g.drawLine(3, 48 + row * 25, 167, 48 + row * 25);
        }
        g.drawLine(39, 32, 39, 148);
        g.drawLine(103, 32, 103, 148);
    }

    /**
     * The given training icon from the /c7 strip, whose icons are 13 pixels wide and 17 high: the
     * clip shows one cell of the strip shifted left by icon * 13. The clip stays set after the
     * call.
     */
    public static void drawSkillIcon(Graphics g, int icon, int x, int y) {
        g.setClip(x, y, 13, 17);
        g.drawImage(trainingIconImage, x - icon * 13, y, 20);
    }

    /**
     * Icon picker of the training screen: five icons in a 3-line dialog, LEFT/RIGHT move
     * trainingIndex and FIRE stores it in the cursor player's column skillColumn - 1. For a keeper
     * icon 1 is shown, labelled (text 276) and stored as 5.
     */
    public static void drawSkillEditor(boolean keeper) {
        int top = MESSAGE_BOX_TOPS[3] + 25;
        if (needRedraw) {
            graphics.setClip(0, 0, 176, 206);
            TeamMenu.showMessage("", 3, 1);
            drawTitledText(graphics, resourceString(keeper && trainingIndex == 1 ? 276 : trainingTexts[trainingIndex]), 88, top + 23, 0, 2, 0);
            for (int icon = 0; icon < 5; icon++) {
                drawSkillIcon(graphics, keeper && icon == 1 ? 5 : icon, 46 + icon * 18, top);
            }
        }
        // The highlight uses the first colour on one frame in four.
        graphics.setColor(frameCount % 4L > 2L ? 0xff0000 : 0xffff00);
        graphics.setClip(46 + trainingIndex * 18, top, 13, 17);
        graphics.drawRect(46 + trainingIndex * 18, top, 12, 16);
        if (isKeyPressedMask(256)) {
            editingSkills = false;
            needRedraw = true;
            playerSkills[cursor][skillColumn - 1] = (byte) (keeper && trainingIndex == 1 ? 5 : trainingIndex);
        }
        if (isKeyPressedMask(64)) {
            trainingIndex = (trainingIndex - 1 + 5) % 5;
            return;
        }
        if (isKeyPressedMask(4)) {
            trainingIndex = (trainingIndex + 1) % 5;
        }
    }

    /**
     * The leave prompt of the training screen (text 312) while warningDialog is up. FIRE closes it;
     * with choice 0 it also leaves for the hub (134). Returns true while the prompt takes the input.
     */
    public static boolean handleInput() {
        if (!TeamMenu.warningDialog) {
            return false;
        }
        TeamMenu.showMessageWithStatus(resourceString(312), 3, 2, false);
        if (isKeyPressedMask(256)) {
            if (TeamMenu.dialogChoice == 0) {
                cursor = 0;
                scrollBase = 0;
                editingSkills = false;
                TeamMenu.setScreen(134);
            }
            TeamMenu.warningDialog = false;
            needRedraw = true;
        }
        return true;
    }
}
