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
     * cup) into scratchData: bytes 0-3 totalRounds, userSlot, participantCount, roundActive; 4-259
     * the 32 statTable rows; 260-291 rankBuf; 292-323 the low bytes of pairBuf0; 324-326 roundTeam,
     * matchLimit, matchCount; 327-336 the five excludedPlayers shorts; 337 excludedCount.
     */
    private static void saveSlot(int slot) {
        int base = (slot - 1) * 338;
        scratchData[base] = (byte) totalRounds;
        scratchData[base + 1] = (byte) userSlot;
        scratchData[base + 2] = (byte) participantCount;
        scratchData[base + 3] = (byte) (roundActive ? 1 : 0);
        for (int i = 0; i < 32; i++) {
            System.arraycopy(statTable[i], 0, scratchData, base + 4 + (i << 3), 8);
        }
        System.arraycopy(rankBuf, 0, scratchData, base + 260, 32);
        // Only the low byte of each id is written; the load masks it with 0xFF, so ids round-trip
        // only in 0..255.
        for (int j = 0; j < 32; j++) {
            scratchData[base + 292 + j] = (byte) pairBuf0[j];
        }
        scratchData[base + 324] = roundTeam;
        scratchData[base + 325] = (byte) matchLimit;
        scratchData[base + 326] = (byte) matchCount;
        for (int k = 0; k < 5; k++) {
            writeShortBE(scratchData, base + 327 + (k << 1), excludedPlayers[k]);
        }
        scratchData[base + 337] = (byte) excludedCount;
    }

    /**
     * Stores (save) or restores the record of stage slot 1, 2 or 3. Each slot has its own flag:
     * cupFromSave for 1, leagueUnlocked for 2 (set only once totalRounds reaches 3) and cupUnlocked
     * for 3. While a slot's flag is unset, a load builds fresh teams and stores them instead.
     */
    public static void initStage(boolean save, int slot) {
        if (save) {
            if (!cupUnlocked && slot == 3) {
                cupUnlocked = true;
            } else if (!cupFromSave && slot == 1) {
                cupFromSave = true;
            } else if (!leagueUnlocked && slot == 2 && totalRounds >= 3) {
                leagueUnlocked = true;
            }
            saveSlot(slot);
            return;
        }
        // The flag is not set here, so the slot is rebuilt on every load until a save sets it.
        if (!cupUnlocked && slot == 3 || !cupFromSave && slot == 1 || !leagueUnlocked && slot == 2) {
            clearStats();
            if (slot == 1) {
                copyGroupTeams(pairBuf0, currentGroup, false);
                participantCount = groupSize;
            } else if (slot == 2) {
                loadKnockoutTeams(pairBuf0, currentGroup >> 1, false);
                participantCount = 16;
            } else {
                loadKnockoutTeams(pairBuf0, 5, false);
                participantCount = 32;
            }
            saveSlot(slot);
            return;
        }
        int base = (slot - 1) * 338;
        // Apart from the ids, the bytes read back are signed: a value above 127 comes back
        // negative.
        totalRounds = scratchData[base];
        userSlot = scratchData[base + 1];
        participantCount = scratchData[base + 2];
        roundActive = scratchData[base + 3] == 1;
        for (int i = 0; i < 32; i++) {
            System.arraycopy(scratchData, base + 4 + (i << 3), statTable[i], 0, 8);
        }
        System.arraycopy(scratchData, base + 260, rankBuf, 0, 32);
        for (int j = 0; j < 32; j++) {
            pairBuf0[j] = (short) (scratchData[base + 292 + j] & 0xff);
        }
        roundTeam = scratchData[base + 324];
        matchLimit = scratchData[base + 325];
        matchCount = scratchData[base + 326];
        for (int k = 0; k < 5; k++) {
            excludedPlayers[k] = readShortBE(scratchData, base + 327 + (k << 1));
        }
        excludedCount = scratchData[base + 337];
    }

    /**
     * Training block store "rm": true writes nameBuffer, false reads it back. An empty store gets
     * the current nameBuffer added, even on a load.
     */
    public static void refreshMenu(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore("rm", true);
            if (store.getNumRecords() > 0) {
                if (save) {
                    store.setRecord(1, nameBuffer, 0, nameBuffer.length);
                } else {
                    store.getRecord(1, nameBuffer, 0);
                }
            } else {
                store.addRecord(nameBuffer, 0, nameBuffer.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the training block nameBuffer for the user's team: bytes 0-96 (header and the plan
     * bytes, 3 per squad slot from 7) are zero; from 97 one 16-byte record per slot holds the
     * player id, a short -1, the four training counters, seven zero bytes and a -1 byte; the
     * 126 bytes from 385 are -1.
     */
    public static void resetTrainingData() {
        int pos = 0;
        while (pos < 97) {
            nameBuffer[pos++] = 0;
        }
        for (int slot = 0; slot < 18; slot++, pos += 16) {
            writeShortBE(nameBuffer, pos, readShortBE(rosterData, userTeamId * 38 + (slot << 1)));
            writeShortBE(nameBuffer, pos + 2, (short) -1);
            for (int field = 4; field < 15; field++) {
                nameBuffer[pos + field] = 0;
            }
            nameBuffer[pos + 15] = -1;
        }
        while (pos < 511) {
            nameBuffer[pos++] = -1;
        }
    }

    /**
     * Rounds tenths half up: 1234 gives 123 and 1235 gives 124. For negative input the remainder is
     * negative, so -1235 gives -123.
     */
    public static int roundScore(int value) {
        return value / 10 + (value % 10 > 4 ? 1 : 0);
    }

    /**
     * Switches the currency. Conversion takes two calls: the first only records the target in
     * selectedAward, the second converts to that pending target, whatever it is passed. On the
     * title screens (group 32) the currency is switched without converting. Team budgets (the short
     * at +36 of each 38-byte rosterData row) and the three money totals are converted in tenths.
     */
    public static void setSavedValue(int value) {
        if (value == currencyGlyph && selectedAward == -1) {
            return;
        }
        if ((TeamMenu.screenMode & ~0x1f) == 32) {
            currencyGlyph = value;
            return;
        }
        if (selectedAward == -1) {
            selectedAward = value;
            return;
        }
        int target = selectedAward;
        selectedAward = -1;
        for (int team = 0; team < loadedTeams; team++) {
            // The result is cast back to a short, so it must fit in 16 bits.
            writeShortBE(rosterData, team * 38 + 36, (short) roundScore(readShortBE(rosterData, team * 38 + 36) * awardValues[target] * 10 / awardValues[currencyGlyph]));
        }
        // currencyGlyph changes only after all conversions, since each one divides by its rate.
        moneySpent = roundScore(moneySpent * awardValues[target] * 10 / awardValues[currencyGlyph]);
        moneyEarned = roundScore(moneyEarned * awardValues[target] * 10 / awardValues[currencyGlyph]);
        moneyBalance = roundScore(moneyBalance * awardValues[target] * 10 / awardValues[currencyGlyph]);
        currencyGlyph = target;
        TeamMenu.screenChanged = true;
    }

    /**
     * Cheat sequence on the hub, run before its input: up, left, left, right, up (scaleFactors)
     * sets scratchLoaded, which then stays on and shows a banner. Any other key restarts the
     * sequence.
     */
    public static void updateCheat() {
        if (!scratchLoaded) {
            if (pauseCounter == 1) {
                scratchPos = 0;
            }
            if (isKeyPressedMask(scaleFactors[scratchPos])) {
                scratchPos++;
            } else if (hasPendingKey()) {
                scratchPos = 0;
            }
            if (scratchPos == scaleFactors.length) {
                scratchLoaded = true;
            }
        }
        if (scratchLoaded) {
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
        g.drawImage(cupImage, x - icon * 13, y, 20);
    }

    /**
     * Icon picker of the training screen: five icons in a 3-line dialog, LEFT/RIGHT move
     * trainingIndex and FIRE stores it in the cursor player's column skillColumn - 1. For a keeper
     * icon 1 is shown, labelled (text 276) and stored as 5.
     */
    public static void drawSkillEditor(boolean keeper) {
        int top = SIZES_A[3] + 25;
        if (needRedraw) {
            graphics.setClip(0, 0, 176, 206);
            TeamMenu.showMessage("", 3, 1);
            drawTitledText(graphics, resourceString(keeper && trainingIndex == 1 ? 276 : menuTexts[trainingIndex]), 88, top + 23, 0, 2, 0);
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
