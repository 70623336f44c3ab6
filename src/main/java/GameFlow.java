public final class GameFlow extends TeamMenu {

    // Fills 16 entries of slotIds from offset with distinct team ids taken from the rank ranges
    private static void buildSlotList(int offset) {
        int count = 0;
        for (int n = 0; n < 16; n++) {
            slotIds[offset + n] = -1;
        }
        for (int group = 0; group <= 4; group++) {
            for (int r = rangeBounds[group << 1]; r <= rangeBounds[(group << 1) + 1]; r++) {
                if (rankOrder[r] >= 0) {
                    short id = teamIds[rankOrder[r]];
                    boolean listed = false;
                    // Only the first rangeCounts[group] entries are checked for a repeat.
                    for (int n = 0; n < rangeCounts[group]; n++) {
                        // Ids are stored as signed bytes, so they are compared through & 255 to
                        // match values of 128 and above.
                        if (id == (short) (slotIds[offset + n] & 255)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        slotIds[offset + count] = (byte) id;
                        count++;
                    }
                }
            }
        }
    }

    public static void updateFlags() {
        inLineupA = false;
        for (int i = 0; i < 2; i++) {
            // This checks the even-odd lineup pair containing the cursor. For example, cursor 5
            // checks slots 4 and 5.
            if (selectedId == (lineupSlots[i + ((cursor >> 1) << 1)] & 255)) {
                inLineupA = true;
                break;
            }
        }
        selectedInFirst = false;
        for (int i = 0; i < 16; i++) {
            if (((short) (benchBuf[i] & 255)) == selectedId) {
                selectedInFirst = true;
                break;
            }
        }
        // The status slot is set only when the team is missing; otherwise it is left unchanged.
        if (!selectedInFirst) {
            statusSlots[1] = -2;
        }
        selectedInSecond = false;
        for (int i = 0; i < 32; i++) {
            if (((short) (benchBuf[i + 16] & 255)) == selectedId) {
                selectedInSecond = true;
                break;
            }
        }
        if (!selectedInSecond) {
            statusSlots[2] = -2;
        }
    }

    // Runs one step of the new season setup per call, drawing a progress bar meanwhile
    public static void loadNewSeason() {
        // On the call where subScreen is 11, the overlay is drawn and seasonLoaded is set before
        // step 11 runs below.
        if (subScreen >= 11) {
            drawEventOverlay(false);
            seasonLoaded = true;
        } else if (subScreen < 11) {
            // The bar shows step -1 as 0, out of a total of 10.
            clearScreen(103, true);
            drawText(graphics, getText(6), 88, 111, 0, 18, 0);
            drawProgressBar(48, 127, 80, subScreen == -1 ? 0 : subScreen, 10);
        }
        switch (subScreen) {
            case 0:
                seasonCursor = cursor;
                break;
            case 2:
                if (year > 2009) {
                    LoadingScreen.show(false, 1);
                    byte[] picks = shuffledIndices(divisionSize, 0);
                    short[] ids = new short[divisionSize];
                    for (int i = 0; i < picks.length; i++) {
                        ids[i] = teamIds[picks[i]];
                    }
                    lineupSlots[seasonCursor & 254] = (byte) ids[0];
                    lineupSlots[(seasonCursor & 254) + 1] = (byte) ids[1];
                    assignTeams(ids, seasonCursor, true);
                    LoadingScreen.show(false, 2);
                    // Each pair of cursors owns 16 slots. For example, seasonCursor 3 fills
                    // slotIds 16 to 31.
                    buildSlotList((seasonCursor >> 1) << 4);
                    byte first;
                    // If the first listed team differs from the first lineup team, it replaces the
                    // second lineup entry.
                    if ((first = slotIds[(seasonCursor >> 1) << 4]) != lineupSlots[seasonCursor & 254]) {
                        lineupSlots[(seasonCursor & 254) + 1] = first;
                    }
                    LoadingScreen.show(false, 3);
                    buildSlotList(16);
                    for (int i = 16; i < 32; i++) {
                        slotIds[i + 16] = -1;
                    }
                    int count = 0;
                    for (int t = 0; t < 32; t++) {
                        boolean listed = false;
                        // The check covers slots 16 to 31 plus the entries already added from slot
                        // 32, so teams are not repeated across the two lists.
                        for (int s = 0; s < count + 16 && s < 32; s++) {
                            if (teamIds[t] == (short) (slotIds[s + 16] & 255)) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            slotIds[count + 32] = (byte) teamIds[t];
                            count++;
                        }
                    }
                }
                break;
            case 8:
                clearStandings();
                clearFixtures();
                break;
            case 9:
                if (year > 2009) {
                    refreshTeam(selectedId);
                }
                break;
            case 10:
                if (year > 2009) {
                    byte[] incoming = new byte[3];
                    byte[] outgoing = new byte[3];
                    fillBytes(incoming, (byte) -1);
                    fillBytes(outgoing, (byte) -1);
                    // With an odd cursor, the three positions starting at divisionStart swap with
                    // three distinct random positions below it. With an even cursor, the three
                    // positions just below divisionStart swap with three distinct random positions
                    // from divisionStart onward. For example, with divisionStart 20 the even case
                    // moves out 17, 18 and 19.
                    if ((cursor & 1) == 1) {
                        for (int i = 0; i < 3; i++) {
                            incoming[i] = (byte) (i + divisionStart[(cursor >> 1) << 1]);
                        }
                        int i = 0;
                        while (i < 3) {
                            // This loop ends only after three distinct values are drawn, so the
                            // range must hold at least three.
                            int pick = randomInRange(divisionStart[(cursor >> 1) << 1] - 6 - 1, divisionStart[(cursor >> 1) << 1] - 1);
                            boolean taken = false;
                            for (int k = 0; k < 3; k++) {
                                if (outgoing[k] == pick) {
                                    taken = true;
                                    break;
                                }
                            }
                            if (!taken) {
                                outgoing[i] = (byte) pick;
                                i++;
                            }
                        }
                    } else {
                        for (int i = 0; i < 3; i++) {
                            outgoing[i] = (byte) (divisionStart[(cursor >> 1) << 1] - (2 - i) - 1);
                        }
                        int i = 0;
                        while (i < 3) {
                            int pick = randomInRange(0, 6) + divisionStart[(cursor >> 1) << 1];
                            boolean taken = false;
                            for (int k = 0; k < 3; k++) {
                                if (incoming[k] == pick) {
                                    taken = true;
                                    break;
                                }
                            }
                            if (!taken) {
                                incoming[i] = (byte) pick;
                                i++;
                            }
                        }
                    }
                    // Swap the promoted and relegated teams, keeping the cursor on the player's team
                    for (int i = 0; i < 3; i++) {
                        byte moved;
                        if ((moved = leagueTeams[outgoing[i]]) == selectedId) {
                            cursor++;
                        }
                        leagueTeams[outgoing[i]] = leagueTeams[incoming[i]];
                        if (leagueTeams[incoming[i]] == selectedId) {
                            cursor--;
                        }
                        leagueTeams[incoming[i]] = moved;
                    }
                    sortLeagues();
                }
                rebuildCalendar();
                break;
            case 11:
                if (year > 2009) {
                    for (int t = 0; t < teamCount; t++) {
                        for (int k = 0; k < 3; k++) {
                            setTeamStat(t, 0, k + 7, false);
                        }
                    }
                    eventCount = 0;
                    round = 0;
                    matchSlot = 0;
                    inGame = false;
                    cupRunning = false;
                    cupFinished = false;
                    seasonOver = false;
                    selectedInSecond = false;
                    updateFlags();
                    fillShorts(transferIds, (short) -1);
                    fillBytes(matchResults, (byte) 0);
                    fillBytes(matchResults, (byte) 0);
                    clearSchedule();
                    fillBytes(cupSlots, (byte) -1);
                    // Only the second competition block starts with a flag of 2; the others get
                    // -1.
                    cupSlots[1] = 2;
                    fillBytes(cupResults, (byte) -1);
                    fillBytes(statusSlots, (byte) -1);
                    pendingExit = false;
                    selectedOffer = -1;
                    quitFlag = false;
                    offerPending = false;
                    randomSeed = randomInRange(0, 16);
                    autoPlay = false;
                    round = 0;
                    matchSlot = 0;
                    int slot = 1;
                    try {
                        // Each of the three competitions takes a 338 byte block in tableBuf
                        for (; slot <= 3; slot++) {
                            // Each 338 byte block is laid out as: 0 the cupSlots flag, 1
                            // fixtureCount, 2 size, 3 zero, 4 to 259 the 32 fixture rows of 8
                            // bytes, 260 to 291 rankOrder, 292 to 323 the low bytes of teamIds,
                            // 324 zero, 327 to 336 five shorts of -1, and 337 zero. Bytes 325 and
                            // 326 are not written here. Slot 3 starts at 676.
                            int base = (slot - 1) * 338;
                            tableBuf[base] = cupSlots[slot - 1];
                            int size = 0;
                            switch (slot) {
                                case 1:
                                    assignTeams(teamIds, cursor, false);
                                    size = divisionStart[cursor];
                                    break;
                                case 2:
                                    loadDivision(teamIds, cursor >> 1, false);
                                    size = 16;
                                    break;
                                case 3:
                                    loadDivision(teamIds, 5, false);
                                    size = 32;
                                    break;
                                default:
                                    break;
                            }
                            sortTeams(32, teamIds);
                            tableBuf[base + 1] = (byte) fixtureCount;
                            tableBuf[base + 2] = (byte) size;
                            tableBuf[base + 3] = 0;
                            for (int k = 0; k < 32; k++) {
                                System.arraycopy(fixtureRows[k], 0, tableBuf, base + 4 + (k << 3), 8);
                            }
                            buildRanking(16);
                            System.arraycopy(rankOrder, 0, tableBuf, base + 260, 32);
                            for (int k = 0; k < 32; k++) {
                                tableBuf[base + 292 + k] = (byte) teamIds[k];
                            }
                            tableBuf[base + 324] = 0;
                            for (int k = 0; k < 5; k++) {
                                writeShort(tableBuf, base + 327 + (k << 1), (short) -1);
                            }
                            tableBuf[base + 337] = 0;
                        }
                        fillBytes(matchLog, (byte) 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    prepareFixtures(cursor, true, false);
                    sortTeams(32, teamIds);
                    seasonFixtureCount = fixtureCount;
                    updateAnimationTick();
                    seasonSaved = false;
                }
                // This is set even when the year check above skips the reset.
                seasonStarted = true;
                break;
            default:
                break;
        }
        subScreen++;
    }

    public static void updateState() {
        // This is a post-increment, so each call advances one step even when a case returns early.
        // Nothing follows the switch, so return and break behave the same. Step 6 and later steps
        // do nothing.
        switch (subScreen++) {
            case 0:
                if (inGame && round == 11) {
                    if (matchSlot == 3) {
                        // For example, year 2050 gives 41, which is under 49.
                        if (year - 2009 < 49 && year - (objBirthYear + 1947) < 70) {
                            setScreen(134);
                            updateAnimationTick();
                            tickTimer();
                            return;
                        }
                        pendingExit = true;
                        updateAnimationTick();
                        setScreen(71);
                        return;
                    }
                    if (matchSlot == 7) {
                        updateAnimationTick();
                        setScreen(69);
                        return;
                    }
                    if (matchSlot == 6) {
                        quitFlag = false;
                        updateAnimationTick();
                        tickTimer();
                        setScreen(134);
                        return;
                    }
                }
                break;
            case 1:
                if (inGame) {
                    updateAnimationTick();
                    if (roundSaved && round >= 1 && round <= 10) {
                        return;
                    }
                }
                break;
            case 2: {
                int lowThreshold = 3;
                int highThreshold = 6;
                if (bonusActive) {
                    if (scoreSums[0] > scoreSums[1]) {
                        lowThreshold = 3;
                        highThreshold = 6;
                    } else if (scoreSums[0] < scoreSums[1]) {
                        lowThreshold = 3;
                    }
                }
                for (int i = 0; i < 18; i++) {
                    // Squads take 38 bytes per team, holding 18 two-byte player ids. An id of -1
                    // or one with the high bit set is skipped.
                    int pid = readShort(squadBytes, (selectedId * 38) + (i << 1));
                    if (pid != -1 && (32768 & pid) == 0) {
                        int rank = (playerData[(pid * 10) + 4] & 240) >> 4;
                        int roll = randomInRange(0, 9);
                        if (rank == 4) {
                            lowThreshold = 2;
                            highThreshold = 5;
                        } else if (rank == 0) {
                            lowThreshold = 2;
                            highThreshold = 6;
                        }
                        // Rank is the high nibble, and adding or subtracting 16 moves it by one. A
                        // roll above highThreshold lowers ranks 1 to 4. A roll above lowThreshold
                        // and no higher than highThreshold raises ranks 0 to 3. Rank 0 never drops
                        // and rank 4 never rises, so the nibble stays within 0 to 4.
                        if (rank <= 4) {
                            if (roll <= highThreshold || rank <= 0 || rank > 4) {
                                if (roll > lowThreshold && rank >= 0 && rank < 4) {
                                    playerData[(pid * 10) + 4] = (byte) (playerData[(pid * 10) + 4] + 16);
                                }
                            } else {
                                playerData[(pid * 10) + 4] = (byte) (playerData[(pid * 10) + 4] - 16);
                            }
                        }
                    }
                }
                if (inGame && roundSaved) {
                    tickTimer();
                    return;
                }
                break;
            }
            case 3: {
                int totalA = 0;
                int totalB = 0;
                int totalC = 0;
                for (int i = 0; i < 18; i++) {
                    int pid2 = readShort(squadBytes, (selectedId * 38) + (i << 1));
                    if (pid2 != -1 && (32768 & pid2) == 0 && ((playerData[(pid2 * 10) + 4] & 240) >> 4) <= 4) {
                        clearSquadSlot(i, 0);
                        for (int k = 0; k < 18; k++) {
                            int base = 97 + (k * 16);
                            // Stats records are 16 bytes each starting at offset 97. Each begins
                            // with a big-endian player id, and the four counters start 4 bytes in.
                            int otherPid = ((statsBuf[base] & 255) << 8) + (statsBuf[base + 1] & 255);
                            if (otherPid == pid2) {
                                int v = base + 4;
                                byte[] masks = new byte[4];
                                byte[] mApps = unpackBits(statsBuf[7 + (k * 3)], masks);
                                byte[] mGolds = unpackBits(statsBuf[7 + (k * 3) + 1], mApps);
                                byte[] mRed = unpackBits(statsBuf[7 + (k * 3) + 2], mGolds);
                                for (int i2 = 0; i2 < 4; i2++) {
                                    if (mRed[i2] > 0) {
                                        statsBuf[v + i2] = (byte) (statsBuf[v + i2] + mRed[i2]);
                                        // The per skill counter carries over between calls. Once
                                        // it passes 30, or goes negative after byte overflow, the
                                        // skill level gains a point (only while below 99) and the
                                        // counter keeps the remainder. For example, 28 + 5 becomes
                                        // a level up and a counter of 3.
                                        if (statsBuf[v + i2] > 30 || statsBuf[v + i2] < 0) {
                                            byte lvl = getCell(pid2, i2);
                                            if ((lvl & Byte.MAX_VALUE) < 99) {
                                                setCell(pid2, i2, (lvl & 128) | ((lvl & Byte.MAX_VALUE) + 1));
                                            }
                                            statsBuf[v + i2] = (byte) (statsBuf[v + i2] % 30);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                int phase = matchSlot;
                int index2 = 0;
                for (int i3 = 0; i3 < playerTotal; i3++) {
                    // Only players whose index falls in the current phase are aged on this call,
                    // so matchSlot 0 to 7 covers all of them across eight phases. index2 stays
                    // equal to i3 * 10 so that it points at the same player's row.
                    if ((i3 & 7) == phase) {
                        byte pos = (byte) (posBuf[(i3 * 10) + 4] & 7);
                        byte targetPos = sideTable[pos][randomInRange(0, sideTable[pos].length - 1)];
                        int status = playerData[index2 + 6] & 255;
                        if (status != 254) {
                            int ageBracket;
                            int age = computeYear(i3);
                            if (age < 21) {
                                ageBracket = 0;
                            } else if (age < 27) {
                                ageBracket = 1;
                            } else if (age < 33) {
                                ageBracket = 2;
                            } else {
                                ageBracket = 3;
                            }
                            for (int pos2 = 0; pos2 <= 3; pos2++) {
                                byte cell = getCell(i3, pos2);
                                boolean isGoalie = pos2 == 0 && targetPos == 0;
                                byte delta = deltaTable[ageBracket][pos2];
                                // The level moves one point in the direction of delta only when
                                // the roll is below twice the probTable entry times the size of
                                // delta. For example, an entry of 10 with delta -2 gives a
                                // threshold of 40. Column 4 is used instead of column 0 when both
                                // pos2 and targetPos are 0. Levels are capped at 99, and the high
                                // bit of the cell is kept.
                                int newLevelVal = (cell & Byte.MAX_VALUE) + ((randomInRange(0, 100) < (probTable[targetPos][isGoalie ? 4 : pos2] << 1) * Math.abs((int) delta)) ? (delta > 0 ? 1 : -1) : 0);
                                int newLevel = newLevelVal > 99 ? 99 : newLevelVal;
                                setCell(i3, pos2, (newLevel & Byte.MAX_VALUE) | (cell & 128));
                            }
                        }
                    }
                    index2 += 10;
                }
                if (!roundSaved) {
                    roundSaved = true;
                    saveMatchState(round, cursor);
                    return;
                }
                break;
            }
            case 4:
                startRound(matchSlot, false, round, 0, -1);
                needsGc = true;
                prevRoundA = roundA;
                prevRoundB = roundB;
                prevRoundC = roundC;
                saveMatchResult();
                return;
            case 5:
                if (bonusActive) {
                    if (!quitFlag) {
                        if (overlayMode == 0 && autoPlay) {
                            ScreenController.drawEventOverlay(true);
                        }
                        autoPlay = false;
                        setScreen(134);
                    } else {
                        confirmSelection();
                        setScreen(136);
                    }
                } else {
                    confirmSelection();
                    if (autoPlay) {
                        if (round == 0 && matchSlot % 2 == 0) {
                            autoPlay = false;
                            setScreen(134);
                        } else {
                            setScreen(136);
                        }
                    } else {
                        setScreen(134);
                    }
                }
                // The info dialog is shown only in rounds 0 and 6, and only at matchSlot 0.
                if (round == 0 || round == 6) {
                    if (matchSlot == 0) {
                        infoDialog = true;
                    } else {
                        infoDialog = false;
                    }
                } else {
                    infoDialog = false;
                }
                suppressSave = false;
                break;
            case 6:
                return;
            default:
                break;
        }
    }

    public static void drawEventOverlay(boolean z) {
        if (z) {
            drawMessage(getText(98) + " ^^" + readString(selectedId, 0), 88, 33, 10, 2, 1, -1, false, 171, false);
        }
        // Without the top message, both lines move up 36 pixels, to 77 and 97.
        drawText(graphics, positionLabels[cursor], 88, 113 - (z ? 0 : 36), 0, 18, 1);
        // For example, year 2010 shows "2010-2011".
        drawText(graphics, year + "-" + (year + 1) + "  " + getText(104), 88, 133 - (z ? 0 : 36), 0, 18, 1);
    }

    public static void copyResult(int battleId, int flag) {
        if (battleId != 0 || flag != 0) {
            try {
                if (!showOverlay) {
                    return;
                }
                graphics.setClip(0, 0, 176, 206);
                graphics.setColor(4341821);
                graphics.fillRect(5, 0, 166, 2);
                graphics.setColor(2236962);
                graphics.fillRect(5, 2, 166, 7);
                graphics.setColor(0);
                graphics.fillRect(5, 9, 166, 7);
                iconRenderer.drawIcon(graphics, 5, 0, 0, 0, 0, 0);
                drawText(graphics, linkTable[battleId][flag] == -1 ? "" : getText(linkTable[battleId][flag]), 88, 6, 0, 2, 1);
                if (screenMode >= 43) {
                    drawPortrait(graphics, selectedId, 10, 4);
                    graphics.setClip(0, 0, 176, 206);
                }
                // The date line is drawn only for battleId 2 with flag 6 or 8, and only on the
                // screen modes allowed by this test.
                if ((screenMode < 32 || screenMode > 46 && (prevScreenMode != 67 && prevScreenMode != 8388619 || screenMode != 136)) && 2 == battleId && (flag == 6 || flag == 8)) {
                    drawBannerBox(palette[10], palette[11], 16, 10, 0, 1);
                    // A status of -1 gives 0, so no label is drawn.
                    int n = statusSlots[0] + 1;
                    if (n != 0) {
                        drawText(graphics, new StringBuffer().append(getText(307)).append(": ").append(getMenuText(n)).toString(), 2, 18, 0, 1, 0);
                    }
                    // The round maps to a zero-padded number: round 0 gives 07, round 6 gives 01
                    // and round 11 gives 06.
                    drawText(graphics, joinPath(new StringBuffer().append(matchSlot < 3 ? "0" : "").append(timeLabels[matchSlot]).toString(), new StringBuffer().append(((round + 6) % 12) + 1 < 10 ? "0" : "").append(((round + 6) % 12) + 1).toString(), new StringBuffer().append("").append(year).toString()), 149, 18, 0, 4, 0);
                }
            } catch (Exception e) {
            }
        }
    }

    static void drawResult() {
        int amount = (scoreBase + scoreBonus) - scorePenalty;
        drawText(graphics, new StringBuffer().append(getText(265)).append(formatAmount(amount)).toString(), 88, 40, 0, 2, 0);
        leftLabel = getText(133);
        rightLabel = getText(81);
        // When arrowState is -1 the choice can move freely; otherwise menuStep is locked to
        // arrowState.
        if (arrowState == -1) {
            drawText(graphics, getText(319), 88, 52, 0, 2, 0);
        }
        drawText(graphics, getText(320), 88, 64, 0, 2, 0);
        if (arrowState != -1) {
            menuStep = arrowState;
        }
        drawLabelWithValue("", labelTable[0][menuStep] == null ? " " : labelTable[0][menuStep], 11, 76, 88, true, true, false);
        int score = getSlotValue(selectedId, menuStep);
        int dScore = computeScore(recordCode) - computeScore(score);
        drawText(graphics, new StringBuffer().append(dScore < 0 ? getText(322) : getText(323)).append(" ").append(formatAmount(Math.abs(dScore))).toString(), 88, 88, 0, 2, 0);
        if (arrowState == -1) {
            menuStep = moveCursorWrap(64, 4, menuStep, 18, true);
        }
        // When the difference exceeds the available amount, confirming is blocked. A warning
        // blinks on two frames out of three, and the left label is cleared.
        boolean sigSaved = dScore > (scoreBase + scoreBonus) - scorePenalty;
        if (sigSaved) {
            if (frame % 3 != 0) {
                drawText(graphics, getText(266), 5, objBorderXs[0], 0, 1, 2);
            }
            leftLabel = "";
        } else if (arrowState == -1) {
            drawFooterText(getText(163));
        }
        // The record is saved with the score difference only when confirming is allowed.
        if (keyDown(8448) && !sigSaved) {
            resultCode = dScore;
            pendingSave = false;
            pendingLoad = false;
            saveRecord(getRank(recordCode), recordCode, selectedId, getSlotValue(selectedId, menuStep), resultCode);
            if (screenMode == 1048583) {
                setScreen(1048585);
            } else {
                setScreen(134);
            }
        } else if (keyDown(4096)) {
            // Backing out from screen 134 only raises the save dialog and leaves the pending flags
            // as they are.
            if (prevScreenMode == 134) {
                saveDialog = true;
                return;
            }
            setScreen(prevScreenMode);
            inputBuffer.setLength(0);
            pendingSave = false;
            pendingLoad = false;
        }
    }
}
