/**
 * Drives a sports-management career's season and day cycle as step machines keyed on the shared
 * subScreen counter, and draws the season banner, the title bar and the player swap screen.
 * loadNewSeason and processDayStep each run one step per call and then advance subScreen; nothing
 * here resets it. loadNewSeason ranks the finished league, rebuilds the cup entry lists in
 * knockoutTeams through buildSlotList, and swaps promoted and relegated teams; at step 11 it
 * writes fresh stageRecords blocks. processDayStep handles the season-end choices, autosaves, rank
 * changes, training counters, phased aging and scheduling, and then picks the next screen. The
 * static flags carry progress between calls, and updateFlags derives competition membership from
 * knockoutTeams and finalPair.
 */
public final class GameFlow extends TeamMenu {

    /**
     * Set by processDayStep step 3 on its first pass, which also builds the stage schedule; step 2
     * reads it before calling advanceDay.
     */
    static boolean roundSaved;
    /**
     * Becomes true on a loadNewSeason call made with subScreen 11 or more, which is also the call
     * that runs step 11.
     */
    static boolean seasonLoaded;
    /**
     * Cleared right after the autosave at the end of step 11; nothing here sets it true.
     */
    static boolean seasonSaved;
    /**
     * Set at step 11 of loadNewSeason.
     */
    static boolean seasonStarted;
    /**
     * Holds the userSlot that findUserSlot finds in participantTeams right after buildFixtures at
     * step 11.
     */
    static int seasonFixtureCount;
    /**
     * The value difference passed as the price of the last confirmed swap; it is negative when the
     * outgoing player is worth more.
     */
    static int transferPrice;

    // Fills 16 entries of knockoutTeams from offset with distinct team ids taken from the rank ranges
    private static void buildSlotList(int offset) {
        // count is the next free entry after offset, and it grows once for each id not found in
        // the checked prefix.
        int count = 0;
        for (int n = 0; n < 16; n++) {
            // -1 marks an empty entry; read back through & 255 it becomes 255, so it only matches
            // a team id of 255 in the repeat check.
            knockoutTeams[offset + n] = -1;
        }
        // Five rank ranges, each given by a start and end index pair in bracketRoundRanges, both
        // inclusive; for example, group 2 reads entries 4 and 5.
        for (int group = 0; group <= 4; group++) {
            for (int r = bracketRoundRanges[group << 1]; r <= bracketRoundRanges[(group << 1) + 1]; r++) {
                // Negative bracketSlots entries are skipped.
                if (bracketSlots[r] >= 0) {
                    short id = participantTeams[bracketSlots[r]];
                    boolean listed = false;
                    // Only the first bracketRoundSizes[group] entries are checked for a repeat.
                    for (int n = 0; n < bracketRoundSizes[group]; n++) {
                        if (id == (short) (knockoutTeams[offset + n] & 255)) {
                            listed = true;
                            break;
                        }
                    }
                    if (!listed) {
                        // Ids are stored as bytes, so every reader masks them with & 255.
                        knockoutTeams[offset + count] = (byte) id;
                        count++;
                    }
                }
            }
        }
    }

    /**
     * Recomputes inFinalPair, inNationalCup and inContinentalCup by scanning for userTeamId, and
     * sets the national and continental cup results to -2 when the team is absent from those
     * lists. loadNewSeason calls it at step 11, after step 2 has rebuilt the lists.
     */
    public static void updateFlags() {
        inFinalPair = false;
        for (int i = 0; i < 2; i++) {
            // This checks the finalPair entries of the even-odd group pair containing currentGroup.
            // For example, currentGroup 5 checks slots 4 and 5.
            if (userTeamId == (finalPair[i + ((currentGroup >> 1) << 1)] & 255)) {
                inFinalPair = true;
                break;
            }
        }
        // The national cup entries are knockoutTeams 0 to 15.
        inNationalCup = false;
        for (int i = 0; i < 16; i++) {
            if (((short) (knockoutTeams[i] & 255)) == userTeamId) {
                inNationalCup = true;
                break;
            }
        }
        if (!inNationalCup) {
            // -2 marks the national cup as not entered.
            competitionResults[1] = -2;
        }
        inContinentalCup = false;
        // The continental entries are the 32 entries 16 to 47, which the second buildSlotList call
        // and the fill loop in loadNewSeason write.
        for (int i = 0; i < 32; i++) {
            if (((short) (knockoutTeams[i + 16] & 255)) == userTeamId) {
                inContinentalCup = true;
                break;
            }
        }
        if (!inContinentalCup) {
            competitionResults[2] = -2;
        }
    }

    // Runs one step of the new season setup per call, drawing a progress bar meanwhile
    public static void loadNewSeason() {
        // Calls from 11 onward redraw the season banner; earlier calls draw the loading box with a
        // bar of 10 steps, and subScreen -1 shows an empty bar.
        if (subScreen >= 11) {
            drawEventOverlay(false);
            seasonLoaded = true;
        } else if (subScreen < 11) {
            drawLoadingBox(103, true);
            drawTitledText(graphics, resourceString(6), 88, 111, 0, 18, 0);
            drawProgress(48, 127, 80, subScreen == -1 ? 0 : subScreen, 10);
        }
        // Steps 1 and 3 to 7 only advance the bar.
        switch (subScreen) {
            case 0:
                // previousGroup keeps the division the season was played in, because step 10 may
                // change currentGroup.
                previousGroup = currentGroup;
                break;
            case 2:
                // Each gameYear guard skips that step's work when gameYear is 2009 or less.
                if (gameYear > 2009) {
                    LoadingScreen.show(false, 1);
                    // picks orders the participant indices, and ids[0] and ids[1] become the final
                    // pair of the even group; for example, previousGroup 3 writes finalPair 2 and
                    // 3.
                    byte[] picks = computeSortedOrder(participantCount, 0);
                    short[] ids = new short[participantCount];
                    for (int i = 0; i < picks.length; i++) {
                        ids[i] = participantTeams[picks[i]];
                    }
                    finalPair[previousGroup & 254] = (byte) ids[0];
                    finalPair[(previousGroup & 254) + 1] = (byte) ids[1];
                    // Writes the ranked ids back as previousGroup's team list.
                    copyGroupTeams(ids, previousGroup, true);
                    LoadingScreen.show(false, 2);
                    // Each pair of groups owns 16 slots. For example, previousGroup 3 fills
                    // knockoutTeams 16 to 31.
                    buildSlotList((previousGroup >> 1) << 4);
                    byte first;
                    // When the first entry of the pair's cup list differs from the league winner,
                    // that entry replaces the second finalPair slot.
                    if ((first = knockoutTeams[(previousGroup >> 1) << 4]) != finalPair[previousGroup & 254]) {
                        finalPair[(previousGroup & 254) + 1] = first;
                    }
                    LoadingScreen.show(false, 3);
                    // Rebuilds entries 16 to 31 from the current bracket ranges; entries 32 to 47
                    // are then cleared and refilled.
                    buildSlotList(16);
                    for (int i = 16; i < 32; i++) {
                        knockoutTeams[i + 16] = -1;
                    }
                    // The second half of the continental list takes the participantTeams entries
                    // that are not already present from entry 16 onward. The scan covers the 16
                    // built entries plus those added so far; for example, after two additions it
                    // covers entries 16 to 33.
                    int count = 0;
                    for (int t = 0; t < 32; t++) {
                        boolean listed = false;
                        for (int s = 0; s < count + 16 && s < 32; s++) {
                            if (participantTeams[t] == (short) (knockoutTeams[s + 16] & 255)) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            knockoutTeams[count + 32] = (byte) participantTeams[t];
                            count++;
                        }
                    }
                }
                break;
            case 8:
                // Step 8 clears statistics and recomputes ratings before step 9 updates the team
                // value.
                clearStats();
                updateRatings();
                break;
            case 9:
                if (gameYear > 2009) {
                    updateTeamValue(userTeamId);
                }
                break;
            case 10:
                if (gameYear > 2009) {
                    byte[] incoming = new byte[3];
                    byte[] outgoing = new byte[3];
                    Match.fillBytes(incoming, (byte) -1);
                    Match.fillBytes(outgoing, (byte) -1);
                    // With an odd currentGroup, the three positions starting at the even group's
                    // size swap with three distinct random positions below it. With an even
                    // currentGroup, the three positions just below that size swap with three
                    // distinct random positions from it onward. For example, with an even group of
                    // 20 the even case moves out 17, 18 and 19.
                    if ((currentGroup & 1) == 1) {
                        for (int i = 0; i < 3; i++) {
                            incoming[i] = (byte) (i + leagueSizes[(currentGroup >> 1) << 1]);
                        }
                        int i = 0;
                        while (i < 3) {
                            int pick = randomRange(leagueSizes[(currentGroup >> 1) << 1] - 6 - 1, leagueSizes[(currentGroup >> 1) << 1] - 1);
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
                            outgoing[i] = (byte) (leagueSizes[(currentGroup >> 1) << 1] - (2 - i) - 1);
                        }
                        int i = 0;
                        while (i < 3) {
                            int pick = randomRange(0, 6) + leagueSizes[(currentGroup >> 1) << 1];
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
                    // Swap the promoted and relegated teams; currentGroup follows the player's team
                    for (int i = 0; i < 3; i++) {
                        byte moved;
                        // For example, with currentGroup 2 and the player's team among the
                        // outgoing positions, currentGroup becomes 3; the player's team coming in
                        // from the odd group lowers it by one.
                        if ((moved = groupTeams[outgoing[i]]) == userTeamId) {
                            currentGroup++;
                        }
                        groupTeams[outgoing[i]] = groupTeams[incoming[i]];
                        if (groupTeams[incoming[i]] == userTeamId) {
                            currentGroup--;
                        }
                        groupTeams[incoming[i]] = moved;
                    }
                    // The objectives are recomputed after the move, so they follow the new
                    // currentGroup; the national cup objective is updated even when gameYear skips
                    // the swap.
                    updateLeagueObjective();
                }
                updateNationalCupObjective();
                break;
            case 11:
                if (gameYear > 2009) {
                    for (int pid = 0; pid < recordCount; pid++) {
                        for (int k = 0; k < 3; k++) {
                            Match.addToCell(pid, 0, k + 7, false);
                        }
                    }
                    leagueStarted = 0;
                    currentMonth = 0;
                    daySlot = 0;
                    dayPlayed = false;
                    continentalCupRecordSaved = false;
                    nationalCupRecordSaved = false;
                    leagueRecordSaved = false;
                    inContinentalCup = false;
                    // updateFlags runs after the lists from step 2 are in place, so the membership
                    // flags follow the new cup entries.
                    updateFlags();
                    fillShorts(moneyHistory, (short) -1);
                    Match.fillBytes(calendarResults, (byte) 0);
                    Match.fillBytes(calendarResults, (byte) 0);
                    updateContinentalCupObjective();
                    Match.fillBytes(roundsReached, (byte) -1);
                    // Only the second competition starts at round 2; the others get -1.
                    roundsReached[1] = 2;
                    Match.fillBytes(lastStageRounds, (byte) -1);
                    Match.fillBytes(competitionResults, (byte) -1);
                    careerOver = false;
                    championId = -1;
                    leagueWon = false;
                    tutorialDone = false;
                    roundShift = randomRange(0, 16);
                    autoPlay = false;
                    currentMonth = 0;
                    daySlot = 0;
                    int slot = 1;
                    // An exception is printed and the remaining blocks are skipped, but the
                    // fixtures, the autosave and seasonStarted still follow.
                    try {
                        // Each of the three competitions takes a 338 byte block in stageRecords
                        for (; slot <= 3; slot++) {
                            // Each 338 byte block is laid out as: 0 the roundsReached value, 1
                            // userSlot, 2 size, 3 zero, 4 to 259 the 32 fixture rows of 8 bytes,
                            // 260 to 291 bracketSlots, 292 to 323 the low bytes of participantTeams,
                            // 324 zero, 327 to 336 five shorts of -1, and 337 zero. Bytes 325 and
                            // 326 are not written here. Slot 3 starts at 676.
                            int base = (slot - 1) * 338;
                            stageRecords[base] = roundsReached[slot - 1];
                            int size = 0;
                            switch (slot) {
                                case 1:
                                    // participantTeams is reloaded for each competition: the
                                    // league group, then the cup list for the group pair, then
                                    // list 5, with sizes 16 and 32 for the two cups.
                                    copyGroupTeams(participantTeams, currentGroup, false);
                                    size = leagueSizes[currentGroup];
                                    break;
                                case 2:
                                    loadKnockoutTeams(participantTeams, currentGroup >> 1, false);
                                    size = 16;
                                    break;
                                case 3:
                                    loadKnockoutTeams(participantTeams, 5, false);
                                    size = 32;
                                    break;
                                default:
                                    break;
                            }
                            // userSlot is the player's index within participantTeams, and it is
                            // stored in byte 1.
                            findUserSlot(32, participantTeams);
                            stageRecords[base + 1] = (byte) userSlot;
                            stageRecords[base + 2] = (byte) size;
                            stageRecords[base + 3] = 0;
                            for (int k = 0; k < 32; k++) {
                                // Copies 8 bytes from each of the 32 statTable rows; row k lands
                                // at base + 4 + 8k, so row 3 starts at base + 28.
                                System.arraycopy(statTable[k], 0, stageRecords, base + 4 + (k << 3), 8);
                            }
                            // buildBracket fills bracketSlots before they are copied into the
                            // block.
                            buildBracket(16);
                            System.arraycopy(bracketSlots, 0, stageRecords, base + 260, 32);
                            for (int k = 0; k < 32; k++) {
                                stageRecords[base + 292 + k] = (byte) participantTeams[k];
                            }
                            stageRecords[base + 324] = 0;
                            for (int k = 0; k < 5; k++) {
                                writeShortBE(stageRecords, base + 327 + (k << 1), (short) -1);
                            }
                            stageRecords[base + 337] = 0;
                        }
                        Match.fillBytes(roundFixtures, (byte) 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    buildFixtures(currentGroup, true, false);
                    findUserSlot(32, participantTeams);
                    seasonFixtureCount = userSlot;
                    autoSave();
                    seasonSaved = false;
                }
                // This is set even when the gameYear check above skips the reset.
                seasonStarted = true;
                break;
            default:
                break;
        }
        // Advances on every call, including calls past 11.
        subScreen++;
    }

    /**
     * Runs one step of the day cycle per call; the step is chosen by subScreen before it is
     * incremented, so steps 0 to 6 take seven calls, and later calls only increment.
     */
    public static void processDayStep() {
        switch (subScreen++) {
            case 0:
                // This season-end branch applies after the final month, and daySlot selects the
                // outcome.
                if (dayPlayed && currentMonth == 11) {
                    if (daySlot == 3) {
                        // For example, gameYear 2050 gives 41, which is under 49.
                        if (gameYear - 2009 < 49 && gameYear - (birthYearOffset + 1947) < 70) {
                            setScreen(134);
                            autoSave();
                            advanceDay();
                            return;
                        }
                        careerOver = true;
                        autoSave();
                        setScreen(71);
                        return;
                    }
                    if (daySlot == 7) {
                        autoSave();
                        setScreen(69);
                        return;
                    }
                    if (daySlot == 6) {
                        leagueWon = false;
                        autoSave();
                        advanceDay();
                        setScreen(134);
                        return;
                    }
                }
                break;
            case 1:
                if (dayPlayed) {
                    autoSave();
                    if (roundSaved && currentMonth >= 1 && currentMonth <= 10) {
                        return;
                    }
                }
                break;
            case 2: {
                int lowThreshold = 3;
                int highThreshold = 6;
                if (showStageResult) {
                    if (score[0] > score[1]) {
                        lowThreshold = 3;
                        highThreshold = 6;
                    } else if (score[0] < score[1]) {
                        lowThreshold = 3;
                    }
                }
                // Reads the 18 roster shorts of the user's team. Each team row is 38 bytes, so
                // team 2 starts at byte 76, and entries that are -1 or have the top bit set are
                // skipped.
                for (int i = 0; i < 18; i++) {
                    int pid = readShortBE(rosterData, (userTeamId * 38) + (i << 1));
                    if (pid != -1 && (32768 & pid) == 0) {
                        int rank = (playerRecord[(pid * 10) + 4] & 240) >> 4;
                        // With the default limits 3 and 6, rank 2 drops to 1 on a roll of 7, rises
                        // to 3 on a roll of 5, and stays at 2 on a roll of 2.
                        int roll = randomRange(0, 9);
                        int low = lowThreshold;
                        int high = highThreshold;
                        if (rank == 4) {
                            low = 2;
                            high = 5;
                        } else if (rank == 0) {
                            low = 2;
                            high = 6;
                        }
                        // Rank is the high nibble, and adding or subtracting 16 moves it by one. A
                        // roll above high lowers ranks 1 to 4. A roll above low and no higher than
                        // high raises ranks 0 to 3. Rank 0 never drops and rank 4 never rises, so
                        // the nibble stays within 0 to 4.
                        if (rank <= 4) {
                            if (roll <= high || rank <= 0 || rank > 4) {
                                if (roll > low && rank >= 0 && rank < 4) {
                                    playerRecord[(pid * 10) + 4] = (byte) (playerRecord[(pid * 10) + 4] + 16);
                                }
                            } else {
                                playerRecord[(pid * 10) + 4] = (byte) (playerRecord[(pid * 10) + 4] - 16);
                            }
                        }
                    }
                }
                // advanceDay runs here only once the round's schedule has been built.
                if (dayPlayed && roundSaved) {
                    advanceDay();
                    return;
                }
                break;
            }
            case 3: {
                int totalA = 0;
                int totalB = 0;
                int totalC = 0;
                for (int i = 0; i < 18; i++) {
                    int pid = readShortBE(rosterData, (userTeamId * 38) + (i << 1));
                    // Only roster players that pass the same checks and have a rank of 4 or less
                    // train.
                    if (pid != -1 && (32768 & pid) == 0 && ((playerRecord[(pid * 10) + 4] & 240) >> 4) <= 4) {
                        GameMenu.getRosterPlayer(i, 0);
                        // teamPlan holds 18 rows of 16 bytes from offset 97, each opening with a
                        // big-endian player id; the search stops at the first matching row.
                        for (int k = 0; k < 18; k++) {
                            int base = 97 + (k * 16);
                            int otherPid = ((teamPlan[base] & 255) << 8) + (teamPlan[base + 1] & 255);
                            if (otherPid == pid) {
                                int counterOffset = base + 4;
                                byte[] masks = new byte[4];
                                // The three bumpSkill calls take row k's three plan bytes at 7 +
                                // 3k, and each call receives the previous result, so mRed holds
                                // the combined per-skill increments.
                                byte[] mApps = bumpSkill(teamPlan[7 + (k * 3)], masks);
                                byte[] mGolds = bumpSkill(teamPlan[7 + (k * 3) + 1], mApps);
                                byte[] mRed = bumpSkill(teamPlan[7 + (k * 3) + 2], mGolds);
                                for (int skill = 0; skill < 4; skill++) {
                                    if (mRed[skill] > 0) {
                                        teamPlan[counterOffset + skill] = (byte) (teamPlan[counterOffset + skill] + mRed[skill]);
                                        // A counter that passes 30, or turns negative through byte
                                        // overflow, raises the level by one up to 99 and wraps by
                                        // % 30. For example, a counter of 28 plus 5 gives 33, so
                                        // the level rises and the counter becomes 3.
                                        if (teamPlan[counterOffset + skill] > 30 || teamPlan[counterOffset + skill] < 0) {
                                            byte lvl = Match.getCell(pid, skill);
                                            if ((lvl & Byte.MAX_VALUE) < 99) {
                                                Match.setCell(pid, skill, (lvl & 128) | ((lvl & Byte.MAX_VALUE) + 1));
                                            }
                                            teamPlan[counterOffset + skill] = (byte) (teamPlan[counterOffset + skill] % 30);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // daySlot selects which eighth of the players ages on this call.
                int phase = daySlot;
                int recordOffset = 0;
                for (int pid = 0; pid < recordCount; pid++) {
                    // Only players whose index falls in the current phase are aged on this call,
                    // so daySlot 0 to 7 covers all of them across eight phases. recordOffset
                    // stays equal to pid * 10 so that it points at the same player's row.
                    if ((pid & 7) == phase) {
                        byte pos = (byte) (playerFileRecords[(pid * 10) + 4] & 7);
                        // targetPos is a random entry of skillCombos for the position held in the
                        // low three bits of the player's file record.
                        byte targetPos = skillCombos[pos][randomRange(0, skillCombos[pos].length - 1)];
                        int status = playerRecord[recordOffset + 6] & 255;
                        // A status of 254 skips aging for that player.
                        if (status != 254) {
                            int ageBracket;
                            int age = GameMenu.getPlayerAge(pid);
                            // For example, age 25 falls in bracket 1 and age 33 in bracket 3.
                            if (age < 21) {
                                ageBracket = 0;
                            } else if (age < 27) {
                                ageBracket = 1;
                            } else if (age < 33) {
                                ageBracket = 2;
                            } else {
                                ageBracket = 3;
                            }
                            for (int skill = 0; skill <= 3; skill++) {
                                byte cell = Match.getCell(pid, skill);
                                boolean isGoalie = skill == 0 && targetPos == 0;
                                byte delta = ageSkillDeltas[ageBracket][skill];
                                // The level moves one point in the direction of delta only when
                                // the roll is below twice the trainingPlans entry times the size of
                                // delta. For example, an entry of 10 with delta -2 gives a
                                // threshold of 40. Column 4 is used instead of column 0 when both
                                // skill and targetPos are 0. Levels are capped at 99, and the high
                                // bit of the cell is kept.
                                int newLevelVal = (cell & Byte.MAX_VALUE) + ((randomRange(0, 100) < (trainingPlans[targetPos][isGoalie ? 4 : skill] << 1) * Math.abs((int) delta)) ? (delta > 0 ? 1 : -1) : 0);
                                int newLevel = newLevelVal > 99 ? 99 : newLevelVal;
                                Match.setCell(pid, skill, (newLevel & Byte.MAX_VALUE) | (cell & 128));
                            }
                        }
                    }
                    recordOffset += 10;
                }
                // The first pass of step 3 in a round builds the stage schedule and sets
                // roundSaved, which step 2 tests on later rounds.
                if (!roundSaved) {
                    roundSaved = true;
                    buildStageSchedule(currentMonth, currentGroup);
                    return;
                }
                break;
            }
            case 4:
                enterStage(daySlot, false, currentMonth, 0, -1);
                needsGc = true;
                // The result fields take the objective values as they stand after enterStage,
                // before recordStageProgress runs.
                leagueResult = leagueObjective;
                continentalCupResult = continentalCupObjective;
                nationalCupResult = nationalCupObjective;
                recordStageProgress();
                return;
            case 5:
                if (showStageResult) {
                    // With leagueWon false, auto-play stops and screen 134 follows; the banner is
                    // drawn first if leagueStarted is 0 under auto-play. Otherwise the day is
                    // simulated and screen 136 follows.
                    if (!leagueWon) {
                        if (leagueStarted == 0 && autoPlay) {
                            drawEventOverlay(true);
                        }
                        autoPlay = false;
                        setScreen(134);
                    } else {
                        simulateDay();
                        setScreen(136);
                    }
                } else {
                    simulateDay();
                    if (autoPlay) {
                        // Auto-play stops in month 0 on even daySlot values and goes to 134;
                        // otherwise it continues to 136.
                        if (currentMonth == 0 && daySlot % 2 == 0) {
                            autoPlay = false;
                            setScreen(134);
                        } else {
                            setScreen(136);
                        }
                    } else {
                        setScreen(134);
                    }
                }
                // The info dialog is shown only in months 0 and 6, and only at daySlot 0.
                if (currentMonth == 0 || currentMonth == 6) {
                    if (daySlot == 0) {
                        infoDialog = true;
                    } else {
                        infoDialog = false;
                    }
                } else {
                    infoDialog = false;
                }
                // suppressSave is cleared at the end of each step 5.
                suppressSave = false;
                break;
            case 6:
                return;
            default:
                break;
        }
    }

    /**
     * Draws the season banner: an optional wrapped line of resource 98 with the user's team name,
     * then the league name of currentGroup and the season years. Without the message, both lines
     * move up 36 pixels, to 77 and 97.
     */
    public static void drawEventOverlay(boolean withMessage) {
        if (withMessage) {
            drawWrapped(resourceString(98) + " ^^" + GameMenu.readString(userTeamId, 0), 88, 33, 10, 2, 1, -1, false, 171, false);
        }
        drawTitledText(graphics, leagueNames[currentGroup], 88, 113 - (withMessage ? 0 : 36), 0, 18, 1);
        // For example, gameYear 2010 shows "2010-2011".
        drawTitledText(graphics, gameYear + "-" + (gameYear + 1) + "  " + resourceString(104), 88, 133 - (withMessage ? 0 : 36), 0, 18, 1);
    }

    /**
     * Draws the top bar with the title from screenTitleIds[groupIndex][screenStep], plus a rank
     * and date line for group 2 steps 6 and 8. Nothing is drawn for 0 and 0 or when needRedraw is
     * false, and any exception is swallowed, which can leave the bar partly drawn.
     */
    public static void drawTitleBar(int groupIndex, int screenStep) {
        if (groupIndex != 0 || screenStep != 0) {
            try {
                if (!needRedraw) {
                    return;
                }
                graphics.setClip(0, 0, 176, 206);
                graphics.setColor(4341821);
                // Three strips of 2, 7 and 7 pixels form the bar background.
                graphics.fillRect(5, 0, 166, 2);
                graphics.setColor(2236962);
                graphics.fillRect(5, 2, 166, 7);
                graphics.setColor(0);
                graphics.fillRect(5, 9, 166, 7);
                iconSprite.drawGlyph(graphics, 5, 0, 0, 0, 0, 0);
                // A title id of -1 gives an empty title.
                drawTitledText(graphics, screenTitleIds[groupIndex][screenStep] == -1 ? "" : resourceString(screenTitleIds[groupIndex][screenStep]), 88, 6, 0, 2, 1);
                if (screenMode >= 43) {
                    drawTeamIcon(graphics, userTeamId, 10, 4);
                    // The clip is reset after the team icon, since drawing it may change the clip.
                    graphics.setClip(0, 0, 176, 206);
                }
                // The date line is drawn only for groupIndex 2 with screenStep 6 or 8, and only on
                // the screen modes allowed by this test.
                if ((screenMode < 32 || screenMode > 46 && (prevScreenMode != 67 && prevScreenMode != 8388619 || screenMode != 136)) && 2 == groupIndex && (screenStep == 6 || screenStep == 8)) {
                    drawBannerBox(palette[10], palette[11], 16, 10, 0, 1);
                    // competitionResults[0] is a zero-based place; -1 gives rank 0 and hides the
                    // line, and 0 shows first place.
                    int rank = competitionResults[0] + 1;
                    if (rank != 0) {
                        drawTitledText(graphics, new StringBuffer().append(resourceString(307)).append(": ").append(placeText(rank)).toString(), 2, 18, 0, 1, 0);
                    }
                    // The month currentMonth maps to a zero-padded number: 0 gives 07, 6 gives 01
                    // and 11 gives 06.
                    drawTitledText(graphics, GameMenu.joinPath(new StringBuffer().append(daySlot < 3 ? "0" : "").append(slotOffsets[daySlot]).toString(), new StringBuffer().append(((currentMonth + 6) % 12) + 1 < 10 ? "0" : "").append(((currentMonth + 6) % 12) + 1).toString(), new StringBuffer().append("").append(gameYear).toString()), 149, 18, 0, 4, 0);
                }
            } catch (Exception e) {
            }
        }
    }

    static void updateTransferScreen() {
        // The available money is balance plus earned minus spent; the same sum decides
        // tooExpensive below.
        int amount = (moneyBalance + moneyEarned) - moneySpent;
        drawTitledText(graphics, new StringBuffer().append(resourceString(265)).append(GameMenu.formatAmount(amount)).toString(), 88, 40, 0, 2, 0);
        leftLabel = resourceString(133);
        rightLabel = resourceString(81);
        // When presetSwapSlot is -1 the choice can move freely; otherwise swapSlot is locked to
        // presetSwapSlot.
        if (presetSwapSlot == -1) {
            drawTitledText(graphics, resourceString(319), 88, 52, 0, 2, 0);
        }
        drawTitledText(graphics, resourceString(320), 88, 64, 0, 2, 0);
        if (presetSwapSlot != -1) {
            swapSlot = presetSwapSlot;
        }
        drawLabelWithValue("", squadNames[0][swapSlot] == null ? " " : squadNames[0][swapSlot], 11, 76, 88, true, true, false);
        int currentPlayer = GameMenu.getRosterPlayer(userTeamId, swapSlot);
        // For example, a target valued at 500 against 800 for the current player gives -300, shown
        // with resource 322 and the amount 300.
        int dScore = GameMenu.computeMarketValue(targetPlayerId) - GameMenu.computeMarketValue(currentPlayer);
        drawTitledText(graphics, new StringBuffer().append(dScore < 0 ? resourceString(322) : resourceString(323)).append(" ").append(GameMenu.formatAmount(Math.abs(dScore))).toString(), 88, 88, 0, 2, 0);
        if (presetSwapSlot == -1) {
            // The cursor moves over the 18 roster slots only when the slot is not locked.
            swapSlot = Match.moveCursorWrap(64, 4, swapSlot, 18, true);
        }
        boolean tooExpensive = dScore > (moneyBalance + moneyEarned) - moneySpent;
        if (tooExpensive) {
            // The warning flashes, showing on two of every three pauseCounter values, and the left
            // label is cleared so confirming is not offered.
            if (pauseCounter % 3 != 0) {
                drawTitledText(graphics, resourceString(266), 5, titleYs[0], 0, 1, 2);
            }
            leftLabel = "";
        } else if (presetSwapSlot == -1) {
            drawFooterText(resourceString(163));
        }
        // Confirm is ignored while the swap is too expensive, and the price passed to swapPlayers
        // is dScore.
        if (isKeyPressedMask(8448) && !tooExpensive) {
            transferPrice = dScore;
            numericKeypad = false;
            optionFlag = false;
            swapPlayers(GameMenu.getPlayerTeam(targetPlayerId), targetPlayerId, userTeamId, GameMenu.getRosterPlayer(userTeamId, swapSlot), transferPrice);
            // After the swap, screen 1048583 leads to 1048585 and any other screen leads to 134.
            if (screenMode == 1048583) {
                setScreen(1048585);
            } else {
                setScreen(134);
            }
        } else if (isKeyPressedMask(4096)) {
            // Going back from a screen entered from 134 raises saveDialog and stays on this
            // screen; otherwise it returns to the previous screen and clears the text buffer and
            // keypad flags.
            if (prevScreenMode == 134) {
                saveDialog = true;
                return;
            }
            setScreen(prevScreenMode);
            textBuffer.setLength(0);
            numericKeypad = false;
            optionFlag = false;
        }
    }
}
