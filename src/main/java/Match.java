/*
 * Simulates football fixtures and keeps a season's shared tables, then draws the live match screen
 * and stores the career in device record stores. resolveRound turns team ratings and random rolls
 * into a score and writes it into roundFixtures and each participant's statTable row. In that row
 * byte 0 is the rating, byte 1 points, bytes 2 to 4 result counters, bytes 5 and 6 a big-endian
 * goal difference and byte 7 goals. prepareSchedule builds a stage's fixture list, simulateRound
 * plays it with the same pairings, and sortStandings turns the final group tables into the
 * knockout bracket. syncSave loads a save, or creates defaults, through the same offsets that
 * packSaveData writes.
 */
import javax.microedition.rms.RecordStore;

public final class Match extends GameState {

    /**
     * Set when resolveRound meets the user's fixture with isKnockout false and returns without a
     * result; cleared on every other path. simulateRound reads it right after each call, so it
     * only ever reflects the latest fixture.
     */
    private static boolean pendingUser;

    /**
     * playerRecord is a flat grid with 10 columns per row. Example: row 2, col 3 is index 23.
     */
    public static byte getCell(int row, int col) {
        return playerRecord[row * 10 + col];
    }

    /**
     * Writes to the same row * 10 + col index that getCell reads. The byte cast keeps only the low
     * 8 bits, so a value of 200 is stored and read back as -56.
     */
    public static void setCell(int row, int col, int value) {
        playerRecord[row * 10 + col] = (byte) value;
    }

    /**
     * The arguments come in the order row, value, col, unlike setCell's row, col, value. With
     * accumulate the cell grows by value and wraps past 127 because of the byte cast, so 120 plus
     * 10 reads back as -126. Without it the call behaves like setCell.
     */
    public static void addToCell(int row, int value, int col, boolean accumulate) {
        if (accumulate) {
            int idx = row * 10 + col;
            playerRecord[idx] = (byte) (playerRecord[idx] + value);
        } else {
            playerRecord[row * 10 + col] = (byte) value;
        }
    }

    /**
     * Spreads count goals of one side over an eleven-entry roster. When save is set, each entry's
     * tally is added to playerRecord at row teamData[i], column baseIdx + 7. Example: baseIdx 2
     * and roster entry 4 scoring twice adds 2 to playerRecord[4 * 10 + 9], which is index 49.
     */
    private static void rollShots(int count, boolean save, short[] teamData, int baseIdx, boolean allowInjury) {
        byte[] shots = new byte[11];
        byte[] assigned = new byte[3];

        // Drawn before the count check, so it is consumed from the random sequence even for a side
        // that scored nothing.
        int specialRoll = GameState.randomRange(0, 20);

        // A side with no goals gets no scorer tallies and no injury roll.
        if (count != 0) {
            for (int i = 0; i < 3; i++) {
                int roll = GameState.randomRange(0, 2);
                if (roll == 2) {
                    assigned[i] = -1;
                }
            }

            // injuredCount is capped at 4 after the increment, so later picks keep overwriting
            // injuredPlayers[4].
            if (specialRoll < 2 && allowInjury) {
                int roll = GameState.randomRange(0, 10);
                if (roll > 10 && assigned[roll - 11] != -1 || roll <= 10) {
                    // The injured value is one of the eleven roster entries, picked by roll and
                    // written at the current injuredCount.
                    GameState.injuredPlayers[GameState.injuredCount] = teamData[roll];
                    if (GameState.injuredCount < 5) {
                        GameState.injuredCount++;
                    }
                    if (GameState.injuredCount > 4) {
                        GameState.injuredCount = 4;
                    }
                }
            }

            // Each pass places exactly one goal. A continue skips placed++, so that draw is simply
            // repeated.
            int placed = 0;
            while (placed < count) {
                int roll = GameState.randomRange(0, 100);
                // Rolls 0-30 go to position 10 and 31-50 to position 9. Rolls 51-85 go to
                // positions 5..8 by roll % 4 (example: 57 gives 6). Rolls above 85 use roll % 11
                // (example: 90 gives 2).
                if (roll <= 30) {
                    shots[10]++;
                } else if (roll <= 50) {
                    shots[9]++;
                } else if (roll <= 85) {
                    shots[roll % 4 + 5]++;
                } else {
                    int idx = roll % 11;
                    if (idx - 11 >= 0 && assigned[idx - 11] == -1) {
                        continue;
                    }
                    shots[idx]++;
                }
                placed++;
            }

            // Position i of the roster is paired with shots[i]. Positions that scored nothing
            // still reach addToCell and add zero.
            for (int i = 0; i < 11; i++) {
                if (i < 11 || assigned[i - 11] != -1) {
                    // When save is false the shots are still rolled but nothing is written to
                    // playerRecord.
                    if (save) {
                        // baseIdx + 7 picks the column. resolveRound passes matchType here, so cup
                        // fixtures (1) land in column 8 and other competitions (2) in column 9.
                        addToCell(teamData[i], shots[i], baseIdx + 7, true);
                    }
                }
            }
        }
    }

    /**
     * Plays participant teamA against participant teamB and returns a byte with a knockout code in
     * the high nibble and the outcome in the low nibble: 3 when teamA scored more, 2 when level, 1
     * when teamB scored more. It adds to both teams' statTable goal difference and goals and
     * stores the score in roundFixtures. secondLeg is passed on to rollShots as its save flag and
     * playoffAdvance as its injury flag. The indices are participant slots, which participantTeams
     * maps to team ids.
     */
    protected static byte resolveRound(int teamA, int teamB, boolean isKnockout, boolean isFinal, boolean recordResult,
            boolean secondLeg, int matchType, boolean playoffAdvance) {
        boolean extraTime = false;
        boolean isPlayerMatch = false;
        int resultCode = 0;

        // A user fixture with isKnockout false is not played. It returns 3 when the user is teamA
        // and 1 otherwise, and leaves every table untouched.
        if (teamA == GameState.userSlot || teamB == GameState.userSlot) {
            if (!isKnockout) {
                pendingUser = true;
                return (byte) (teamA == GameState.userSlot ? 3 : 1);
            }

            pendingUser = false;

            // fixedResult must be 1..3 so that both fixedGoals indices stay at 0 or above.
            // score[0] is the user's score and score[1] the opponent's.
            if (GameState.forceFixedScore) {
                // Example: fixedResult 1 gives the user fixedGoals[0] and the opponent
                // fixedGoals[2], while fixedResult 3 swaps them to [2] and [0].
                GameState.fixedUserGoals = GameState.fixedGoals[GameState.fixedResult - 1];
                GameState.fixedOpponentGoals = GameState.fixedGoals[3 - GameState.fixedResult];
                GameState.score[0] = GameState.fixedUserGoals;
                GameState.score[1] = GameState.fixedOpponentGoals;
            }

            // The user's match is stored at slot userMatch rather than at the next free position,
            // which is why other fixtures step over that slot.
            GameState.roundPos = GameState.userMatch;
            isPlayerMatch = true;

            if (GameState.forceFixedScore) {
                // With a forced score no dice are rolled. The known score is copied into
                // roundFixtures, calendarResults and statTable, and the method returns inside this
                // block.
                GameState.roundFixtures[GameState.roundPos << 2] = (byte) teamA;
                // Each month takes 32 bytes of calendarResults. Example: currentMonth 1, daySlot 2
                // gives offset 32 + 8 = 40.
                int logIdx = (GameState.currentMonth << 5) + (GameState.daySlot << 2);
                GameState.calendarResults[logIdx] = (byte) GameState.participantTeams[teamA];
                GameState.roundFixtures[(GameState.roundPos << 2) + 1] = (byte) teamB;
                GameState.calendarResults[logIdx + 1] = (byte) GameState.participantTeams[teamB];
                
                // Bytes 5 and 6 of a statTable row hold the goal difference as a big-endian short.
                // It is written back high byte first, so -3 becomes the bytes 0xFF, 0xFD.
                int statScore = GameState.readShortBE(GameState.statTable[teamA], 5);

                if (teamA == GameState.userSlot) {
                    GameState.calendarResults[logIdx + 2] = GameState.roundFixtures[(GameState.roundPos << 2) + 2] = (byte) GameState.score[0];
                    GameState.calendarResults[logIdx + 3] = GameState.roundFixtures[(GameState.roundPos << 2) + 3] = (byte) GameState.score[1];
                    statScore += GameState.score[0] - GameState.score[1];
                } else {
                    GameState.calendarResults[logIdx + 3] = GameState.roundFixtures[(GameState.roundPos << 2) + 3] = (byte) GameState.score[0];
                    GameState.calendarResults[logIdx + 2] = GameState.roundFixtures[(GameState.roundPos << 2) + 2] = (byte) GameState.score[1];
                    statScore += GameState.score[1] - GameState.score[0];
                }

                GameState.statTable[teamA][5] = (byte) (statScore >> 8 & 0xFF);
                GameState.statTable[teamA][6] = (byte) statScore;
                // Keeps teamA's goal tally from before this match for the tie decision below.
                byte prevStat = GameState.statTable[teamA][7];
                GameState.statTable[teamA][7] += (byte) (teamA == GameState.userSlot ? GameState.score[0] : GameState.score[1]);

                int statScoreB = GameState.readShortBE(GameState.statTable[teamB], 5);
                if (teamA == GameState.userSlot) {
                    statScoreB += GameState.score[1] - GameState.score[0];
                } else {
                    statScoreB += GameState.score[0] - GameState.score[1];
                }

                GameState.statTable[teamB][5] = (byte) (statScoreB >> 8 & 0xFF);
                GameState.statTable[teamB][6] = (byte) statScoreB;
                GameState.statTable[teamB][7] += (byte) (teamA == GameState.userSlot ? GameState.score[1] : GameState.score[0]);

                // userResult is 3, 2 or 1 from the user's side, independent of whether the user is
                // teamA or teamB.
                if (GameState.score[0] > GameState.score[1]) {
                    GameState.userResult = 3;
                } else if (GameState.score[0] == GameState.score[1]) {
                    GameState.userResult = 2;
                } else {
                    GameState.userResult = 1;
                }

                GameState.tieOutcome = 0;

                // Code 3 sends teamA through when its goal difference is positive, or zero with
                // prevStat above teamA's goals in this match; otherwise code 1. simulateRound
                // reads this value for a deferred user tie.
                if (GameState.roundActive) {
                    if (GameState.readShortBE(GameState.statTable[teamA], 5) <= 0
                            && (GameState.readShortBE(GameState.statTable[teamA], 5) != 0
                            || prevStat <= (teamA == GameState.userSlot ? GameState.score[0] : GameState.score[1]))) {
                        GameState.tieOutcome = 1;
                    } else {
                        GameState.tieOutcome = 3;
                    }
                }

                // userResult is from the user's side; 4 - userResult turns it into teamA's view when
                // the user is teamB.
                return (byte) (GameState.tieOutcome << 4 | (teamA == GameState.userSlot ? (int) GameState.userResult : 4 - GameState.userResult));
            }
        }

        // Reached by every fixture that does not involve the user, and by the user's knockout
        // match when no score is forced.
        pendingUser = false;

        // While resolving other fixtures, the slot at userMatch is skipped so the user's match
        // keeps its place in roundFixtures.
        if (GameState.userSlot != -1 && GameState.userMatch == GameState.roundPos && !isPlayerMatch) {
            GameState.roundPos++;
        }

        // Ratings come from byte 0 of each statTable row. isFinal gives teamA a bonus of 4 before
        // the comparison.
        int[] ratingOrder = new int[2];
        ratingOrder[0] = GameState.statTable[teamA][0];
        
        if (isFinal) {
            ratingOrder[0] += 4;
        }

        ratingOrder[1] = GameState.statTable[teamB][0];

        // On equal ratings better is 0, so teamA counts as the stronger side.
        int better = ratingOrder[0] >= ratingOrder[1] ? 0 : 1;
        int ratingDiff = ratingOrder[better] - ratingOrder[1 - better];
        
        // The roll bands are: up to chanceBetterOrEven gives 3, the next chanceWorse values give
        // 2, and the rest give 1. Example: ratingDiff 5 gives 45 and 20. ratingDiff 10 gives 60
        // and 20, ratingDiff 13 gives 69 and 11, and ratingDiff 16 gives 78 and 2. Above 16 the
        // middle band vanishes and any roll up to 80 gives 3.
        int chanceWorse = 20;
        int chanceBetterOrEven = 0;
        if (ratingDiff <= 10) {
            chanceBetterOrEven = 30 + ratingDiff * 3;
        } else if (ratingDiff <= 16) {
            chanceWorse = 20 - (ratingDiff - 10) * 3;
            chanceBetterOrEven = 30 + ratingDiff * 3;
        } else {
            chanceBetterOrEven = 80;
            chanceWorse = 0;
        }
        
        byte outcome;
        // At this point the outcome is judged from the stronger side's view.
        int baseRoll = GameState.randomRange(1, 80);
        if (baseRoll <= chanceBetterOrEven) {
            outcome = 3;
        } else if (baseRoll <= chanceBetterOrEven + chanceWorse) {
            outcome = 2;
        } else {
            outcome = 1;
        }

        // Flipping turns it into teamA's view. If teamB is stronger and the roll lands in the top
        // band, teamA's outcome becomes 1.
        if (better == 1) {
            outcome = (byte) (4 - outcome);
        }

        // teamAScore becomes the lower score and teamBScore the winning margin; neither belongs to
        // a particular team until the outcome places them.
        int teamAScore = 0;
        int teamBScore = 0;

        // Lower score by roll: up to 80 gives 0 goals, 81 to 160 gives 1, 161 to 170 gives 2, 171
        // and 172 give 3, and higher gives 4.
        int roll = GameState.randomRange(1, 173);
        if (roll <= 80) {
            teamAScore = 0;
        } else if (roll <= 160) {
            teamAScore = 1;
        } else if (roll <= 170) {
            teamAScore = 2;
        } else if (roll <= 172) {
            teamAScore = 3;
        } else {
            teamAScore = 4;
        }

        // teamBScore is at least 1, before and after the adjustments below, so a non-drawn outcome
        // always gets a higher score above teamAScore.
        roll = GameState.randomRange(1, 200);
        // Margin by roll: up to 80 gives 1, 81 to 160 gives 2, 161 to 180 gives 3, 181 to 190
        // gives 4, and higher draws 3 or 4 again.
        if (roll <= 80) {
            teamBScore = 1;
        } else if (roll <= 160) {
            teamBScore = 2;
        } else if (roll <= 180) {
            teamBScore = 3;
        } else if (roll <= 190) {
            teamBScore = 4;
        } else {
            teamBScore = GameState.randomRange(3, 4);
        }

        // Only the user's own simulated match reads teamPlan[435]. Value 0 may raise the margin
        // and the lower score, and value 1 may lower them. When both rolls hit, the margin change
        // is undone, so only the lower score moves. Example under value 0: rollB 50 and rollA 20
        // raise the margin, lower it again and raise the lower score by one.
        if (teamA == GameState.userSlot || teamB == GameState.userSlot) {
            if (isPlayerMatch) {
                int rollB = GameState.randomRange(1, 100);
                int rollA = GameState.randomRange(1, 100);

                int advCount = 0;
                if (GameState.teamPlan[435] == 0) {
                    if (rollB < 70) {
                        teamBScore++;
                        advCount++;
                    }
                    if (rollA < 30) {
                        teamAScore++;
                        advCount++;
                    }
                    if (advCount == 2) {
                        teamBScore--;
                    }
                } else if (GameState.teamPlan[435] == 1) {
                    if (rollB < 70) {
                        teamBScore--;
                        advCount++;
                    }
                    if (rollA < 30) {
                        teamAScore--;
                        advCount++;
                    }
                    if (advCount == 2) {
                        teamBScore++;
                    }
                }
            }
        }

        // The teamPlan 435 branch can take teamBScore below one and teamAScore below zero, so
        // they are floored at 1 and 0 here.
        if (teamBScore < 1) {
            teamBScore = 1;
        }
        if (teamAScore < 0) {
            teamAScore = 0;
        }

        // matchPoints is the higher score. It equals teamAScore on a level outcome and is margin
        // plus lower score otherwise. Example: lower score 1 and margin 2 give matchPoints 3, so
        // outcome 3 stores 3-1 for teamA and outcome 1 stores 1-3.
        int matchPoints = 0;
        if (outcome == 2) {
            matchPoints = teamAScore;
        } else {
            matchPoints = teamBScore + teamAScore;
        }

        // Extra time is given in three cases. The first is a level score when recordResult is
        // false. The second is a level score in matchType 2 at stageRound 12. The third is a
        // result in the later rounds of matchType 2 or 1, while roundActive, that mirrors the
        // earlier match of the tie.
        if (matchPoints == teamAScore && !recordResult) {
            extraTime = true;
        } else if (matchType == 2 && GameState.stageRound == 12) {
            if (matchPoints == teamAScore) {
                extraTime = true;
            }
        } else if ((matchType == 2 && GameState.stageRound > 5) || (matchType == 1 && GameState.stageRound > 2)) {
            if (GameState.roundActive) {
                // opponentPoints is teamA's goals in this match and userPoints is teamB's.
                // Matching each against the other side's byte 7 detects a mirrored pair: 2-1
                // followed by 1-2 leaves the aggregate level at 3-3.
                int opponentPoints = outcome >= 2 ? matchPoints : teamAScore;
                int userPoints = outcome >= 2 ? teamAScore : matchPoints;
                if (opponentPoints == GameState.statTable[teamB][7] && userPoints == GameState.statTable[teamA][7]) {
                    extraTime = true;
                }
            }
        }

        // Extra time adds one goal to the higher score. A level result is then awarded to the
        // stronger side: teamA wins when better is 0, teamB otherwise.
        if (extraTime) {
            matchPoints++;
            if (outcome == 2) {
                outcome = (byte) (better == 0 ? 3 : 1);
            } else if (matchPoints == teamAScore) {
                outcome = 2;
            }
        }

        // firstScore always ends up as the user's goals and secondScore as the opponent's. The
        // third argument to generateGoals is -1 when there was no extra time, 0 when the user held
        // the higher score and 1 otherwise.
        if ((teamA == GameState.userSlot || teamB == GameState.userSlot) && isPlayerMatch) {
            // Only the user's own simulated match reaches this branch; its goal list and calendar
            // entry are built here instead of through rollShots.
            int firstScore = matchPoints;
            int secondScore = teamAScore;
            if (teamA == GameState.userSlot && outcome == 1 || teamB == GameState.userSlot && outcome != 1) {
                firstScore = teamAScore;
                secondScore = matchPoints;
            }

            // calendarResults holds 32 bytes per month, 4 per day slot: team A id, team B id, A's
            // score, B's score.
            GameState.generateGoals(firstScore, secondScore, extraTime ? (firstScore == matchPoints ? 0 : 1) : -1);

            GameState.calendarResults[(GameState.currentMonth << 5) + (GameState.daySlot << 2)] = (byte) GameState.participantTeams[teamA];
            GameState.calendarResults[(GameState.currentMonth << 5) + (GameState.daySlot << 2) + 1] = (byte) GameState.participantTeams[teamB];

            // teamA takes the higher score on outcomes 3 and 2; on outcome 2 both values are
            // equal.
            byte aScore = (byte) (outcome >= 2 ? matchPoints : teamAScore);
            byte bScore = (byte) (outcome >= 2 ? teamAScore : matchPoints);

            GameState.calendarResults[(GameState.currentMonth << 5) + (GameState.daySlot << 2) + 2] = aScore;
            GameState.calendarResults[(GameState.currentMonth << 5) + (GameState.daySlot << 2) + 3] = bScore;
        } else if (matchType != -1 && matchType != 3) {
            // Other fixtures, apart from matchType -1 and 3, hand out scorer tallies per side.
            // Each side's goal count follows the same outcome rule as the stored score.
            short[] aRoster = GameState.getFirstEleven(GameState.participantTeams[teamA]);
            int aCount = outcome >= 2 ? matchPoints : teamAScore;
            rollShots(aCount, secondLeg, aRoster, matchType, playoffAdvance);

            aRoster = GameState.getFirstEleven(GameState.participantTeams[teamB]);
            int bCount = outcome >= 2 ? teamAScore : matchPoints;
            rollShots(bCount, secondLeg, aRoster, matchType, playoffAdvance);
        }

        // shotScore is teamB's goals in this match, kept for the tie decision after the tables
        // change.
        int shotScore = outcome == 3 ? teamAScore : matchPoints;
        // teamA's goal difference gains the margin on outcome 3 and loses it on outcome 1. On
        // outcome 2 the two scores are equal, so the change is zero.
        short teamShotStat = GameState.readShortBE(GameState.statTable[teamA], 5);

        if (outcome == 3) {
            teamShotStat += matchPoints - teamAScore;
        } else {
            teamShotStat += teamAScore - matchPoints;
        }

        // The compound assignment on a short narrows the sum back to 16 bits before it is stored
        // in bytes 5 and 6.
        GameState.writeShortBE(GameState.statTable[teamA], 5, teamShotStat);

        int scoredA = outcome == 3 ? matchPoints : teamAScore;
        // prevA is teamA's tally before this match's goals are added; the tie decision below
        // compares it with shotScore.
        byte prevA = GameState.statTable[teamA][7];
        GameState.statTable[teamA][7] = (byte) (prevA + scoredA);

        // teamB's difference moves by the same amount with the opposite sign, so the two rows stay
        // mirror images of each other.
        teamShotStat = GameState.readShortBE(GameState.statTable[teamB], 5);
        if (outcome == 3) {
            teamShotStat += teamAScore - matchPoints;
        } else {
            teamShotStat += matchPoints - teamAScore;
        }

        GameState.writeShortBE(GameState.statTable[teamB], 5, teamShotStat);

        int scoredB = outcome == 3 ? teamAScore : matchPoints;
        byte prevB = GameState.statTable[teamB][7];
        GameState.statTable[teamB][7] = (byte) (prevB + scoredB);

        // roundFixtures uses 4 bytes per match in the same order as calendarResults; roundPos
        // moves on to the next free slot.
        GameState.roundFixtures[GameState.roundPos << 2] = (byte) teamA;
        GameState.roundFixtures[(GameState.roundPos << 2) + 1] = (byte) teamB;
        GameState.roundFixtures[(GameState.roundPos << 2) + 2] = (byte) (outcome == 3 ? matchPoints : teamAScore);
        GameState.roundFixtures[(GameState.roundPos << 2) + 3] = (byte) (outcome == 3 ? teamAScore : matchPoints);
        // roundPos moves forward after the write, so the caller's next fixture lands in the next
        // 4-byte slot.
        GameState.roundPos++;

        // Ties are only decided here in the later rounds while roundActive. Example: teamA led 2-1
        // earlier (prevA 2, difference +1) and now loses 0-1. Its difference falls to 0, shotScore
        // is 1 and prevA 2 is above it, so the code is 3.
        if (GameState.roundActive && ((matchType == 2 && GameState.stageRound > 5) || matchType == 1 && GameState.stageRound > 2)) {
            resultCode = 1;

            if (GameState.readShortBE(GameState.statTable[teamA], 5) > 0 || GameState.readShortBE(GameState.statTable[teamA], 5) == 0 && prevA > shotScore) {
                resultCode = 3;
            }

            // resetPairStats runs only after a tie is settled, so bytes 5 to 7 keep accumulating
            // across the matches of an undecided tie.
            resetPairStats(teamA, teamB);
        }

        // A high nibble of 0 means no knockout decision was made; callers mask with 0xF to read
        // only the outcome.
        return (byte) (resultCode << 4 | outcome);
    }

    /**
     * Plays every fixture of the current stage. activeRound 0..2 are group matchdays, 3..6 are
     * knockout rounds; cup mode always takes the knockout path, which needs activeRound >= 3 to
     * index bracketRoundStarts.
     */
    protected static void simulateRound(boolean cupMode, boolean knockout) {
        // Fixtures are rewritten from the start of roundFixtures, and resolveRound advances
        // roundPos after each one.
        GameState.roundPos = 0;

        // An activeRound of 7 or more takes this branch but plays nothing.
        if (cupMode || GameState.activeRound >= 3) {
            if (GameState.activeRound < 7) {
                // The round has 2^(6 - activeRound) ties: 8, 4, 2, 1. Each tie is the pair at
                // offset + 2g and 2g + 1 in bracketSlots, with the odd entry playing as teamA.
                for (int g = 0; g < powerOfTwo(2, 6 - GameState.activeRound); g++) {
                    // isKnockout is passed false, so a user tie is deferred. isFinal is true here,
                    // so the odd entry, playing as teamA, gets the +4 rating bonus in every tie.
                    // matchType is 1 in cup mode and 2 otherwise.
                    byte result = resolveRound(
                        GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1) + 1],
                        GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1)],
                        false, true, true, true,
                        cupMode ? 1 : 2, true
                    );

                    // The winner is written to slot g of the next round's block, at
                    // bracketRoundStarts[activeRound - 2]. Code 3 advances the odd entry (teamA),
                    // anything else advances the even one.
                    if ((result & 0xF0) >> 4 == 3) {
                        // The bracket is only advanced while roundActive; otherwise the slots of
                        // the next round stay as they were.
                        if (!pendingUser && GameState.roundActive) {
                            GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 2] + g]
                                = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1) + 1];
                        }
                    } else if (!pendingUser && GameState.roundActive) {
                        GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 2] + g]
                            = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1)];
                    }

                    // A deferred user fixture returns code 0, so its winner is taken from
                    // tieOutcome instead.
                    if (pendingUser && GameState.roundActive) {
                        if (GameState.tieOutcome == 3) {
                            GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 2] + g]
                                = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1) + 1];
                        } else {
                            GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 2] + g]
                                = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1)];
                        }
                    }
                }
            }
            // Returning here keeps knockout stages out of the group code below.
            return;
        }

        // Matchday offsets fold 0..5 into 0,1,2,2,1,0. Both halves of a matchday use the same
        // pairing and secondLeg only swaps home and away.
        int pairOffset = (GameState.activeRound << 1) + (GameState.secondLeg ? 1 : 0);
        // Example: activeRound 1 in its second leg gives 3, which folds to 2.
        if (pairOffset >= 3) {
            pairOffset = 5 - pairOffset;
        }

        // Each group of four at participant indices 4g to 4g+3 plays two fixtures per call.
        // pairOffset 0 pairs 4g with 4g+1 and 4g+2 with 4g+3. pairOffset 1 pairs 4g with 4g+2 and
        // 4g+1 with 4g+3. pairOffset 2 pairs 4g with 4g+3 and 4g+1 with 4g+2.
        for (int g = 0; g < GameState.participantCount >> 2; g++) {
            int teamA = GameState.secondLeg ? (g << 2) + pairOffset + 1 : g << 2;
            int teamB = GameState.secondLeg ? g << 2 : (g << 2) + pairOffset + 1;
            
            // Only the outcome nibble is used. For a deferred user fixture it is ignored, because
            // pendingUser skips the table update.
            int result = resolveRound(teamA, teamB, false, false, true, true, 2, true) & 0xF;

            if (!pendingUser) {
                // The counters are byte 2 for a win, byte 3 for a draw and byte 4 for a loss, and
                // byte 1 holds points: 3 for a win, 1 for a draw. Example: result 3 increments
                // teamA's byte 2 and teamB's byte 4.
                GameState.statTable[teamA][5 - result]++;
                GameState.statTable[teamB][result + 1]++;
                if (result == 3) {
                    GameState.statTable[teamA][1] += 3;
                } else if (result == 2) {
                    GameState.statTable[teamA][1]++;
                    GameState.statTable[teamB][1]++;
                } else {
                    GameState.statTable[teamB][1] += 3;
                }
            }

            // Subtraction binds tighter than the shift, so (4 - pairOffset >> 1) means (4 -
            // pairOffset) >> 1. pairOffset 1 gives 1.
            teamA = GameState.secondLeg ? (g << 2) + 3 - (pairOffset >> 1) : (g << 2) + (4 - pairOffset >> 1);
            teamB = GameState.secondLeg ? (g << 2) + (4 - pairOffset >> 1) : (g << 2) + 3 - (pairOffset >> 1);
            
            result = resolveRound(teamA, teamB, false, false, true, true, 2, true) & 0xF;

            if (!pendingUser) {
                GameState.statTable[teamA][5 - result]++;
                GameState.statTable[teamB][result + 1]++;
                if (result == 3) {
                    GameState.statTable[teamA][1] += 3;
                } else if (result == 2) {
                    GameState.statTable[teamA][1]++;
                    GameState.statTable[teamB][1]++;
                } else {
                    GameState.statTable[teamB][1] += 3;
                }
            }
        }

        // sortStandings sets extraTime, so the group tables are turned into the bracket only once.
        if (GameState.activeRound == 2 && GameState.secondLeg && !GameState.extraTime) {
            sortStandings();
        }
    }

    /**
     * Ranks each 4-team group by points, then goal difference, both descending. It writes the top
     * two to bracketSlots[2g] and [2g+1], then crosses the groups.
     */
    public static void sortStandings() {
        // participantCount >> 2 is the number of groups of four; 32 participants give 8 groups.
        for (int g = 0; g < GameState.participantCount >> 2; g++) {
            byte[] points = new byte[4];
            short[] goalDiff = new short[4];

            // Points come from byte 1 and goal difference from bytes 5 and 6, the same fields
            // simulateRound and resolveRound update.
            for (int t = 0; t < 4; t++) {
                points[t] = GameState.statTable[(g << 2) + t][1];
                goalDiff[t] = GameState.readShortBE(GameState.statTable[(g << 2) + t], 5);
            }

            // order holds each team's position inside its group, so order[t] + 4g maps back to a
            // participant index.
            byte[] order = new byte[] { 0, 1, 2, 3 };

            // Each pair is compared and swapped, with points, order and goalDiff moved together so
            // the three arrays stay aligned.
            for (int i = 0; i < 4; i++) {
                for (int j = i + 1; j < 4; j++) {
                    boolean shouldSwap = points[i] < points[j] || (points[i] == points[j] && goalDiff[i] < goalDiff[j]);
                    if (shouldSwap) {
                        byte tmpP = points[i];
                        points[i] = points[j];
                        points[j] = tmpP;

                        byte tmpO = order[i];
                        order[i] = order[j];
                        order[j] = tmpO;

                        short tmpGD = goalDiff[i];
                        goalDiff[i] = goalDiff[j];
                        goalDiff[j] = tmpGD;
                    }
                }
            }

            // On a full tie with second place, the player's team takes second place
            if (g << 2 <= GameState.userSlot && GameState.userSlot <= (g << 2) + 3) {
                // Shifts bind tighter than comparisons, so the test asks whether userSlot lies
                // within 4g to 4g+3.
                if (order[3] + (g << 2) == GameState.userSlot) {
                    if (points[3] == points[1] && goalDiff[3] == goalDiff[1]) {
                        byte tmp = order[3];
                        order[3] = order[1];
                        order[1] = tmp;
                    }
                } else if (order[2] + (g << 2) == GameState.userSlot) {
                    if (points[2] == points[1] && goalDiff[2] == goalDiff[1]) {
                        byte tmp = order[2];
                        order[2] = order[1];
                        order[1] = tmp;
                    }
                }

                // inContinentalCup is true only when the user's team finished in the top two.
                if (order[0] + (g << 2) == GameState.userSlot || order[1] + (g << 2) == GameState.userSlot) {
                    GameState.inContinentalCup = true;
                } else {
                    GameState.inContinentalCup = false;
                }
            }

            // Group g's winner goes to slot 2g and its runner-up to slot 2g+1, stored as
            // participant indices.
            GameState.bracketSlots[g << 1] = (byte) (order[0] + (g << 2));
            GameState.bracketSlots[(g << 1) + 1] = (byte) (order[1] + (g << 2));
        }

        // Winners of groups 0 to 3 trade places with winners of groups 4 to 7. With 8 groups, the
        // pair at slots 0 and 1 then holds group 4's winner against group 0's runner-up, and slots
        // 8 and 9 hold group 0's winner against group 4's runner-up.
        for (int g = 0; g < 4; g++) {
            byte saved = GameState.bracketSlots[g << 1];
            GameState.bracketSlots[g << 1] = GameState.bracketSlots[(g << 1) + 8];
            GameState.bracketSlots[(g << 1) + 8] = saved;
        }

        // This flag is the guard simulateRound checks before calling the sort.
        GameState.extraTime = true;
    }

    /**
     * Builds the current stage's fixture list in roundFixtures without playing it. The pairings must
     * match simulateRound's exactly.
     */
    protected static void prepareSchedule() {
        // Only team indices are filled in; score bytes stay -1 until the stage is played.
        GameState.roundPos = 0;
        // 64 bytes hold 16 fixtures of 4 bytes: team A, team B and their two scores.
        for (int i = 0; i < 64; i++) {
            GameState.roundFixtures[i] = -1;
        }

        if (GameState.activeRound < 3) {
            int pairOffset = (GameState.activeRound << 1) + (GameState.secondLeg ? 1 : 0);
            if (pairOffset >= 3) {
                pairOffset = 5 - pairOffset;
            }

            // These pairings must stay identical to simulateRound's group pairings, or the preview
            // would not match the fixtures played.
            for (int g = 0; g < GameState.participantCount >> 2; g++) {
                int teamA = GameState.secondLeg ? (g << 2) + pairOffset + 1 : g << 2;
                int teamB = GameState.secondLeg ? g << 2 : (g << 2) + pairOffset + 1;
                
                GameState.roundFixtures[GameState.roundPos << 2] = (byte) teamA;
                GameState.roundFixtures[(GameState.roundPos << 2) + 1] = (byte) teamB;
                GameState.roundPos++;
                
                teamA = GameState.secondLeg ? (g << 2) + 3 - (pairOffset >> 1) : (g << 2) + (4 - pairOffset >> 1);
                teamB = GameState.secondLeg ? (g << 2) + (4 - pairOffset >> 1) : (g << 2) + 3 - (pairOffset >> 1);
                
                GameState.roundFixtures[GameState.roundPos << 2] = (byte) teamA;
                GameState.roundFixtures[(GameState.roundPos << 2) + 1] = (byte) teamB;
                GameState.roundPos++;
            }

            // Two fixtures per group are scanned, and the scan stops at the first fixture holding
            // the user. If the user is in none of them, opponentSlot and userAtHome keep their
            // earlier values.
            for (int g = 0; g < GameState.participantCount >> 1; g++) {
                if (GameState.roundFixtures[g << 2] == GameState.userSlot) {
                    GameState.opponentSlot = GameState.roundFixtures[(g << 2) + 1];
                    GameState.userAtHome = true;
                    break;
                } else {
                    if (GameState.roundFixtures[(g << 2) + 1] == GameState.userSlot) {
                        GameState.opponentSlot = GameState.roundFixtures[g << 2];
                        GameState.userAtHome = false;
                        break;
                    }
                }
            }
        } else if (GameState.activeRound < 7) {
            // The odd bracket entry is listed first, matching simulateRound, where it plays as
            // teamA.
            for (int g = 0; g < powerOfTwo(2, 6 - GameState.activeRound); g++) {
                GameState.roundFixtures[GameState.roundPos << 2] = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1) + 1];
                GameState.roundFixtures[(GameState.roundPos << 2) + 1] = GameState.bracketSlots[GameState.bracketRoundStarts[GameState.activeRound - 3] + (g << 1)];
                
                if (GameState.roundFixtures[GameState.roundPos << 2] == GameState.userSlot) {
                    GameState.opponentSlot = GameState.roundFixtures[(GameState.roundPos << 2) + 1];
                    // In knockout rounds the user's home side depends on roundActive and on which
                    // entry of the pair the user holds.
                    GameState.userAtHome = GameState.roundActive;
                } else if (GameState.roundFixtures[(GameState.roundPos << 2) + 1] == GameState.userSlot) {
                    GameState.opponentSlot = GameState.roundFixtures[GameState.roundPos << 2];
                    GameState.userAtHome = !GameState.roundActive;
                }

                GameState.roundPos++;
            }
        }

        // Runs after roundFixtures is fully built, so it sees every fixture of the stage.
        GameState.findUserMatch();
    }

    /**
     * Finds the user's opponent in knockout slot 3..6 and stores both teams' teamData values in
     * nationalCupPair or continentalCupPairs. roundFixtures is borrowed for the search and restored
     * afterwards.
     */
    public static void storeUserCupPair(int slot, boolean homeSide, short[] teamData) {
        // The backup is taken before the bounds check; the early return leaves roundFixtures
        // untouched.
        System.arraycopy(GameState.roundFixtures, 0, GameState.roundFixturesBackup, 0, 64);
        short opponent = 0;

        if (slot > 6 || slot < 0) {
            return;
        }

        GameState.roundPos = 0;
        // Pairs are read in even-then-odd order. For finding the opponent the order does not
        // matter.
        for (int g = 0; g < powerOfTwo(2, 6 - slot); g++) {
            GameState.roundFixtures[GameState.roundPos << 2] = GameState.bracketSlots[GameState.bracketRoundStarts[slot - 3] + (g << 1)];
            GameState.roundFixtures[(GameState.roundPos << 2) + 1] = GameState.bracketSlots[GameState.bracketRoundStarts[slot - 3] + (g << 1) + 1];
            
            if (GameState.roundFixtures[GameState.roundPos << 2] == GameState.userSlot) {
                opponent = (short) GameState.roundFixtures[(GameState.roundPos << 2) + 1];
                break;
            } else if (GameState.roundFixtures[(GameState.roundPos << 2) + 1] == GameState.userSlot) {
                opponent = (short) GameState.roundFixtures[GameState.roundPos << 2];
                break;
            }

            // roundPos is left at the index where the search stopped; only roundFixtures is
            // restored at the end.
            GameState.roundPos++;
        }

        // If the user sits in no pair of that round, opponent stays 0 and teamData[0] is stored as
        // the opponent. Both values are cut to bytes.
        if (homeSide) {
            GameState.nationalCupPair[0] = (byte) teamData[GameState.userSlot];
            GameState.nationalCupPair[1] = (byte) teamData[opponent];
        } else {
            GameState.continentalCupPairs[0] = (byte) teamData[GameState.userSlot];
            GameState.continentalCupPairs[1] = (byte) teamData[opponent];
        }

        System.arraycopy(GameState.roundFixturesBackup, 0, GameState.roundFixtures, 0, 64);
    }

    /**
     * Doubles 1 exp times, so the result is 2 to the power exp and base does not affect it. exp 3
     * gives 8, and exp 0 or below gives 1.
     */
    protected static int powerOfTwo(int base, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result <<= 1;
        }
        return result;
    }

    /**
     * Runs one startup step chosen by stateTimer. Steps with no case, and any step whose call
     * fails, fall to the default or to the catch.
     */
    protected static void runStartupStep() {
        try {
            // Steps 12 and 14 return at once without the default's garbage collection and 10 ms
            // pause; any other unlisted value gets that pause.
            switch (GameState.stateTimer) {
                case 1:
                    GameState.loadResources();
                    TeamMenu.profileFields[6] = GameState.resourceString(195);

                    // The whole resource is read into a fixed 3000-byte buffer, so every offset
                    // used below must fall inside it.
                    byte[] dataBuf = new byte[3000];
                    GameState.readResource("/d", dataBuf, 0, 3000);

                    // The count byte sits after a 63-byte header and the first two team record
                    // blocks. Example: record sizes 40 and 60 put the count at offset 163 and the
                    // data from offset 164.
                    GameState.loadStep = dataBuf[63 + GameState.TEAM_RECORD_SIZES[0] + GameState.TEAM_RECORD_SIZES[1]];
                    // Each formation entry takes 67 bytes, so a count of 3 copies 201 bytes.
                    GameState.formationData = new byte[GameState.loadStep * 67];
                    System.arraycopy(
                        dataBuf,
                        63 + GameState.TEAM_RECORD_SIZES[0] + GameState.TEAM_RECORD_SIZES[1] + 1,
                        GameState.formationData,
                        0,
                        GameState.formationData.length
                    );

                    GameState.needRedraw = true;
                    return;

                case 3:
                    // The splash sprite is loaded in its own step, apart from the other sprites
                    // loaded in step 7.
                    GameState.menuSprite = new Sprite();
                    GameState.menuSprite.id = 59;
                    GameState.menuSprite.load("/splash.bsprite");
                    return;

                case 7:
                    // While progressOffset is below 1, stateTimer steps back and loadSprite gets the
                    // pre-increment progressOffset; after that the step resets and the phase jumps to 8.
                    if (GameState.progressOffset < 1) {
                        GameState.stateTimer--;
                        GameState.loadSprite(GameState.progressOffset++);
                    } else {
                        GameState.progressOffset = 0;
                        GameState.stateTimer = 8;
                    }
                    return;

                case 10:
                    GameState.loadSounds();
                    return;

                case 12:
                    return;

                case 14:
                    return;

                case 18:
                    GameState.setScreenState(5);
                    GameState.cursor = 1;
                    return;

                default:
                    System.gc();
                    Thread.sleep(10L);
                    return;
            }
        } catch (Exception e) {
            // The exception is only printed, so a failing step does not stop later calls from
            // running the next steps.
            e.printStackTrace();
        }
    }

    /**
     * Moves a cursor through count entries with wrap-around. Up is checked first, so when both
     * keys are pressed the cursor moves up.
     */
    protected static int moveCursorWrap(int upKey, int downKey, int cursor, int count, boolean redraw) {
        if (GameState.isKeyPressedMask(upKey) || GameState.isKeyPressedMask(downKey)) {
            if (GameState.isKeyPressedMask(upKey)) {
                cursor--;
            } else {
                cursor++;
            }

            // Adding count before the modulo keeps the value non-negative. Example: count 5 and
            // cursor 0 moving up gives -1, then (-1 + 5) % 5 = 4. count must be above zero.
            cursor = (cursor + count) % count;
            // needRedraw is only set when a key moved the cursor, and never cleared here.
            GameState.needRedraw = redraw ? true : GameState.needRedraw;
        }
        return cursor;
    }

    /**
     * Tests key masks 64 and 4 for down and up movement and stops at 0 and max - 1 instead of
     * wrapping.
     */
    protected static int moveCursorClamp(int upKey, int downKey, int cursor, int max, boolean redraw) {
        if (GameState.isKeyPressedMask(64) && cursor > 0) {
            cursor--;
        } else if (GameState.isKeyPressedMask(4) && cursor < max - 1) {
            cursor++;
        }

        // Unlike moveCursorWrap, this sets needRedraw on every call when redraw is true, even if
        // no key was pressed.
        GameState.needRedraw = redraw ? true : GameState.needRedraw;
        return cursor;
    }

    /**
     * Fills knockoutTeams[16..47] with 32 picks, 4 per row over 8 rows. The first three picks in a row
     * come from cupSeedOrder, whose rows are 8 entries wide; the fourth comes from the base range.
     */
    public static void pickCupTeams() {
        short[] relPlayers = new short[32];
        // relPlayers receives the qualifiers for currentGroup.
        GameState.storeQualifiers(relPlayers, GameState.currentGroup);

        // Slots 16 to 47 are preset to 0 to 31 before the draw overwrites them one pick at a time.
        for (int i = 0; i < 32; i++) {
            GameState.knockoutTeams[i + 16] = (byte) i;
        }

        int pickedCount = 0;

        for (int row = 0; row < 8; row++) {
            int pickedCols = 0;

            // A row finishes only after four picks that are not already taken. If too few unused
            // candidates exist, the random draws keep repeating.
            while (pickedCols < 4) {
                int col = GameState.randomRange(0, 7);
                int playerId;

                if (pickedCols < 3) {
                    // col picks one of eight entries in row pickedCols of cupSeedOrder, so picks
                    // 0, 1 and 2 read offsets 0-7, 8-15 and 16-23.
                    byte sel = GameState.cupSeedOrder[col + (pickedCols << 3)];

                    // -1 picks a fixed id. sel within the squad size indexes groupTeams, a
                    // higher sel is offset from the base past the squad, and any other negative
                    // sel is added to the base directly.
                    if (sel == -1) {
                        // (currentGroup & 254) >> 1 drops the low bit. Example: currentGroup 7 gives index
                        // 3.
                        playerId = GameState.groupPairSize((GameState.currentGroup & 254) >> 1) + 23 - GameState.SIZES_G[0];
                    } else {
                        int minVal = 0;
                        int maxVal = 0 + GameState.SIZES_G[0] - 1;

                        if (sel >= minVal && sel <= maxVal) {
                            playerId = GameState.groupTeams[sel];
                        } else if (sel > maxVal) {
                            playerId = GameState.groupPairSize((GameState.currentGroup & 254) >> 1) + sel - GameState.SIZES_G[0];
                        } else {
                            playerId = GameState.groupPairSize((GameState.currentGroup & 254) >> 1) + sel;
                        }
                    }
                } else {
                    // The fourth pick of a row uses one of eight consecutive ids starting at the
                    // group-pair base plus 24 minus SIZES_G[0], one id above the fixed pick for
                    // sel -1.
                    playerId = col + (GameState.groupPairSize((GameState.currentGroup & 254) >> 1) + 24 - GameState.SIZES_G[0]);
                }

                boolean dup = false;

                // The duplicate scan covers every pick made so far across all rows, not just the
                // current one.
                for (int k = 0; k < pickedCount; k++) {
                    if (GameState.knockoutTeams[k + 16] == playerId) {
                        dup = true;
                        break;
                    }
                }

                if (!dup) {
                    // Ids are stored as bytes, so values above 127 read back negative.
                    GameState.knockoutTeams[pickedCount + 16] = (byte) playerId;
                    pickedCount++;
                    pickedCols++;
                }
            }
        }
    }

    /**
     * Draws the match screen. noAutoPause selects the final scorer list; otherwise it draws the
     * live ticker with scorer events, speed control and score.
     */
    public static void updateMatchScreen() {
        // Sets the soft-key labels before drawing; the right label is a single space.
        TeamMenu.leftLabel = GameState.resourceString(52);
        TeamMenu.rightLabel = " ";

        // The clip is reset to the full 176 by 206 area, because the drawing below spans the whole
        // screen.
        GameState.graphics.setClip(0, 0, 176, 206);

        // The left side shows the home team: the user when userAtHome is set, the opponent
        // otherwise.
        int leftId = GameState.userSlot;
        int rightId = GameState.opponentSlot;

        if (!GameState.userAtHome) {
            leftId = GameState.opponentSlot;
            rightId = GameState.userSlot;
        }

        // noAutoPause selects the full-time summary, which is reached once the live view sees
        // matchFinished.
        if (noAutoPause) {
            // Stage types 3, 2 and 4 show fixed titles. Any other type shows a round label with
            // activeRound + 1, so activeRound 0 reads as round 1.
            String phase = stageType == 3 ? GameState.resourceString(136)
                : stageType == 2 ? GameState.resourceString(296)
                : stageType == 4 ? GameState.resourceString(298)
                : GameState.resourceString(0) + GameState.spacer + (GameState.activeRound + 1);

            GameState.drawTitledText(GameState.graphics, phase, 3, 20, 0, 1, 0);

            GameState.drawTeamIcon(GameState.graphics, GameState.participantTeams[leftId], 30, 34);
            GameState.drawTeamIcon(GameState.graphics, GameState.participantTeams[rightId], 128, 34);
            GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[leftId]], 27, 35, 0, 4, 0);
            GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[rightId]], 145, 35, 0, 1, 0);

            // score[0] is the user's goals, so the pair is swapped when the user plays away so the
            // home team's goals come first.
            String score = userAtHome
                ? GameState.pairText(GameState.score[0], GameState.score[1])
                : GameState.pairText(GameState.score[1], GameState.score[0]);

            GameState.drawTitledText(GameState.graphics, score, 88, 35, 0, 2, 0);

            // One line per logged goal, 10 pixels apart from y 60, so the fourth goal is drawn at
            // y 90.
            for (int i = 0; i < GameState.goalCount; i++) {
                // "home" tags a goal by the user's team, whichever side of the pitch the user
                // played on.
                if (GameState.goalLog[i][2].equals("home")) {
                    GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[GameState.userSlot]], 10, 60 + i * 10, 0, 1, 0);
                } else {
                    GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[GameState.opponentSlot]], 10, 60 + i * 10, 0, 1, 0);
                }

                GameState.drawTitledText(GameState.graphics, GameState.goalLog[i][0], 40, 60 + i * 10, 0, 1, 0);
                GameState.drawTitledText(GameState.graphics, GameState.goalLog[i][1], 112, 60 + i * 10, 0, 4, 0);
            }

            // The summary closes after 40 frames once the result sound has stopped, or at once on
            // key mask 8448, and then hands off to the match resolution.
            if (goalTimer++ > 40 && !isMusicPlaying() || GameState.isKeyPressedMask(8448)) {
                // Scorer selections are cleared and the ticker is reset before the result is
                // recorded and resolved.
                goalTimer = 0;
                TeamMenu.slotCount = 0;

                for (int i = 0; i < 6; i++) {
                    TeamMenu.selectedSlots[i] = -1;
                }

                GameState.tickerOffset = -120;
                GameState.recordScorerGoals();
                TeamMenu.resolveMatch();
                return;
            }
        } else {
            // Play pauses at 45, 90, 15 and 30 minutes for matchHalf 1 to 4; the last two are the
            // extra-time periods.
            int[] speedTimes = new int[] { 45, 90, 15, 30 };
            boolean pause = false;

            // speedTimes is indexed by matchHalf - 1, so matchHalf must be 1..4.
            if (GameState.elapsedMin >= speedTimes[GameState.matchHalf - 1]) {
                pause = true;
            }

            // The arrow cycles through four frames, faster at higher speed. Example: speedLevel 3
            // divides pauseCounter by 5, so a count of 12 gives frame 2 and glyph 3 is drawn.
            int arrowFrame = (GameState.pauseCounter / (8 - GameState.speedLevel)) % 4;

            // The arrow stops on frame 0 while a goal banner shows, after the final whistle or
            // during a pause.
            if (goalScored || matchFinished || pause) {
                arrowFrame = 0;
            }

            GameState.fontSprite.drawGlyph(GameState.graphics, arrowFrame + 1, 6, 45, 0, 0, 0);

            drawTimer();
            drawClock();

            // The goal banner stays until goalTimer passes 40 or a key is pressed. The scorer is
            // then logged, and it is only drawn while goalScored is still set.
            if (goalScored) {
                if (goalTimer++ > 40 || GameState.hasPendingKey()) {
                    goalTimer = 0;
                    goalScored = false;

                    // Names are cut to 8 characters. The minute gets 90 added when matchHalf is 3
                    // or more.
                    if (scoringSide == 0) {
                        userScorers[userScorerCount][0] = squadNames[scoringSide][scorerIndex].length() > 8
                            ? squadNames[scoringSide][scorerIndex].substring(0, 8)
                            : squadNames[scoringSide][scorerIndex];

                        // The minute gets 90 added in matchHalf 3 and above. Example: elapsedMin
                        // 12 in matchHalf 3 is shown as 102'.
                        userScorers[userScorerCount][1] = elapsedMin + (GameState.matchHalf >= 3 ? 90 : 0) + "'";

                        goalLog[goalCount][2] = "home";
                        userScorerCount++;
                    } else {
                        opponentScorers[opponentScorerCount][0] = squadNames[scoringSide][scorerIndex].length() > 8
                            ? squadNames[scoringSide][scorerIndex].substring(0, 8)
                            : squadNames[scoringSide][scorerIndex];

                        opponentScorers[opponentScorerCount][1] = elapsedMin + (GameState.matchHalf >= 3 ? 90 : 0) + "'";

                        goalLog[goalCount][2] = "other";
                        opponentScorerCount++;
                    }

                    // goalLog keeps every goal for the summary screen, while userScorers and
                    // opponentScorers feed the live side lists.
                    goalLog[goalCount][0] = squadNames[scoringSide][scorerIndex].length() > 8
                        ? squadNames[scoringSide][scorerIndex].substring(0, 8)
                        : squadNames[scoringSide][scorerIndex];

                    goalLog[goalCount][1] = elapsedMin + (GameState.matchHalf >= 3 ? 90 : 0) + "'";
                    goalCount++;
                    // Resetting the ticker to -120 after a goal starts its idle countdown again.
                    GameState.tickerOffset = -120;
                }

                if (goalScored) {
                    String msg = GameState.resourceString(324);

                    msg = GameState.replaceAll(msg, "KEY_NAME", squadNames[scoringSide][scorerIndex]);

                    int limitW = 171;

                    GameState.drawWrapped(msg, 88, 160, 10, 2, goalTimer % 2 == 0 ? 0 : 1, -1, false, limitW, true);
                }
            } else if (matchFinished) {
                // The next call draws the summary instead of the live view.
                noAutoPause = true;
            } else {
                // Masks 64 and 4 step the speed between 0 and 3.
                GameState.speedLevel = moveCursorClamp(64, 4, GameState.speedLevel, 4, true);
                GameState.updateTimer();
                GameState.scoreDueGoals();

                String msg = "";

                // At zero the ticker either starts a message at an offset of 0 to 5, with
                // tickerSide picking the user or the opponent, or goes back to idle at -120.
                if (GameState.tickerOffset == 0) {
                    if (GameState.randomRange(0, 10) > 4) {
                        GameState.tickerOffset = GameState.randomRange(0, 5);
                        tickerSide = GameState.randomRange(0, 1);
                    } else {
                        GameState.tickerOffset = -120;
                    }
                } else if (GameState.tickerOffset > 120 || GameState.hasPendingKey()) {
                    // A message ends once the offset passes 120 or a key is pressed.
                    GameState.tickerOffset = -120;
                } else if (GameState.tickerOffset > 0 && !pause) {
                    // The step is 6, so tickerOffset % 2 keeps the parity of the starting roll and
                    // one message is picked per event, while (tickerOffset / 6) % 2 alternates the
                    // colour every frame.
                    msg = GameState.resourceString(317 + GameState.tickerOffset % 2);
                    String teamName = "" + GameMenu.readString(GameState.participantTeams[tickerSide == 0 ? GameState.userSlot : GameState.opponentSlot], 0);

                    msg = GameState.replaceAll(msg, "TEAM", teamName);

                    int limitW = 171;

                    GameState.drawWrapped(msg, 88, 160, 10, 2, (GameState.tickerOffset / 6) % 2 == 0 ? 0 : 1, -1, false, limitW, false);
                }

                // The offset grows by 6 every frame, so -120 gives 20 idle frames before the next
                // chance and a message lasts about 20 frames.
                GameState.tickerOffset += 6;
            }

            // The user's scorer list sits at the x and font of the home side, so both are swapped
            // when the user plays away.
            int homeX = 2;
            int awayX = 174;

            int font = 1;
            int altFont = 4;

            if (!GameState.userAtHome) {
                int tmp = homeX;
                homeX = awayX;
                awayX = tmp;
                tmp = font;
                font = altFont;
                altFont = tmp;
            }

            // Only the last two scorers per side are listed. With 5 scorers, fromIndex is 3 and
            // entries 3 and 4 are drawn.
            if (userScorerCount != 0) {
                int fromIndex;
                int count = userScorerCount;

                if (count >= 2) {
                    fromIndex = count - 2;
                } else {
                    fromIndex = 0;
                }

                // Scorer lists are hidden while a goal banner or ticker message is on screen,
                // unless play is paused.
                if (!goalScored && (GameState.tickerOffset <= 0 || pause)) {
                    for (int i = fromIndex; i < count; i++) {
                        // Rows start at y 159, then 179, because (i - fromIndex + 1) is 1 or 2.
                        GameState.drawTitledText(GameState.graphics, userScorers[i][0] + " " + userScorers[i][1], homeX, 139 + (i - fromIndex + 1) * 20, 0, font, 0);
                    }
                }
            }

            if (opponentScorerCount != 0) {
                int fromIndex;
                int count = opponentScorerCount;

                if (count >= 2) {
                    fromIndex = count - 2;
                } else {
                    fromIndex = 0;
                }

                if (!goalScored && (GameState.tickerOffset <= 0 || pause)) {
                    for (int i = fromIndex; i < count; i++) {
                        GameState.drawTitledText(GameState.graphics, opponentScorers[i][0] + " " + opponentScorers[i][1], awayX, 139 + (i - fromIndex + 1) * 20, 0, altFont, 0);
                    }
                }
            }

            String phase = stageType == 3 ? GameState.resourceString(136)
                : stageType == 2 ? GameState.resourceString(296)
                : stageType == 4 ? GameState.resourceString(298)
                : GameState.resourceString(0) + GameState.spacer + (GameState.activeRound + 1);

            GameState.drawTitledText(GameState.graphics, phase, 3, 22, 0, 1, 0);

            GameState.drawTeamIcon(GameState.graphics, GameState.participantTeams[leftId], 30, 35);
            GameState.drawTeamIcon(GameState.graphics, GameState.participantTeams[rightId], 134, 35);
            GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[leftId]], 27, 36, 0, 4, 0);
            GameState.drawTitledText(GameState.graphics, GameState.teamCodes[GameState.participantTeams[rightId]], 150, 36, 0, 1, 0);

            // The live score uses plain numbers with a colon, while the summary builds its text
            // through pairText.
            String fullScore = userAtHome
                ? GameState.score[0] + " : " + GameState.score[1]
                : GameState.score[1] + " : " + GameState.score[0];

            GameState.drawTitledText(GameState.graphics, fullScore, 88, 36, 0, 2, 0);

            String speedLabel = GameState.resourceString(228);

            GameState.drawTitledText(GameState.graphics, speedLabel, 88, 149, 0, 4, 0);
            // speedLevel 0 to 3 is shown as 1x to 4x.
            GameState.drawTitledText(GameState.graphics, (GameState.speedLevel + 1) + "x", 88 + 15, 149, 0, 2, 1);

            // The decrease arrow shows only above the slowest speed and the increase arrow only
            // below the fastest.
            if (GameState.speedLevel > 0) {
                GameState.fontSprite.draw(GameState.graphics, 1, 91, 149, 0);
            }

            if (GameState.speedLevel < 3) {
                GameState.fontSprite.draw(GameState.graphics, 2, 91 + 20, 149, 0);
            }
        }
    }

    /**
     * With save set, writes the packed state over record 1. Otherwise loads record 1, or creates
     * defaults and stores them when no record of the expected size exists. Any exception is
     * printed and swallowed.
     */
    public static void syncSave(boolean save) {
        try {
            RecordStore rs = null;
            // The true flag creates the store on first use.
            rs = RecordStore.openRecordStore(GameState.saveStoreName, true);
            // A fresh buffer is allocated on every call and dropped at the end, so packSaveData
            // only works while this method is running.
            GameState.saveBuffer = new byte[GameState.SAVE_SIZE];

            if (save) {
                packSaveData();
                // setRecord needs record 1 to exist already, which the default branch below
                // creates on first run.
                rs.setRecord(1, GameState.saveBuffer, 0, GameState.SAVE_SIZE);
            } else {
                // A record of the wrong size is discarded by deleting the whole store and
                // reopening it empty, so the default branch below runs.
                if (rs.getNumRecords() > 0 && rs.getRecordSize(1) != GameState.saveBuffer.length) {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore(GameState.saveStoreName);
                    rs = RecordStore.openRecordStore(GameState.saveStoreName, true);
                }

                // Reached with a record of exactly SAVE_SIZE bytes.
                if (rs.getNumRecords() > 0 && rs.getRecordSize(1) == GameState.saveBuffer.length) {
                    rs.getRecord(1, GameState.saveBuffer, 0);

                    // Byte 0 packs currentMonth above 3 bits of daySlot, so daySlot is 0..7 and
                    // currentMonth at most 15 to stay within a signed byte. Example: 2 and 5 give
                    // 21.
                    GameState.currentMonth = GameState.saveBuffer[0] >> 3;
                    // The low three bits hold daySlot; packSaveData's extra 1 for needsGc lands in
                    // these same bits.
                    GameState.daySlot = GameState.saveBuffer[0] & 7;

                    GameState.currentGroup = GameState.saveBuffer[1];
                    GameState.userSlot = GameState.saveBuffer[2];
                    GameState.restoreLeagueTable = GameState.saveBuffer[3];
                    // userTeamId round-trips through one byte, so only 0..255 survives.
                    GameState.userTeamId = (short) (GameState.saveBuffer[4] & 255);
                    GameState.dayPlayed = GameState.saveBuffer[5] == 1;

                    // The year is stored as an offset from 2009 in a signed byte, so years from
                    // 2009 to 2136 round-trip.
                    GameState.gameYear = GameState.saveBuffer[7] + 2009;
                    GameState.stageOffset = GameState.saveBuffer[9];

                    // Byte 10 bits: 8 is inFinalPair, 16 continentalCupRecordSaved, 32
                    // leagueRecordSaved, 64 nationalCupRecordSaved. inNationalCup has its own
                    // byte 6.
                    boolean isSet = (GameState.saveBuffer[10] & 8) != 0;

                    GameState.inFinalPair = isSet;
                    isSet = (GameState.saveBuffer[10] & 16) != 0;
                    GameState.continentalCupRecordSaved = isSet;
                    isSet = (GameState.saveBuffer[10] & 64) != 0;
                    GameState.nationalCupRecordSaved = isSet;

                    GameState.inNationalCup = GameState.saveBuffer[6] == 1;

                    isSet = (GameState.saveBuffer[10] & 32) != 0;
                    GameState.leagueRecordSaved = isSet;
                    GameState.inContinentalCup = GameState.saveBuffer[11] == 1;
                    GameState.roundShift = GameState.saveBuffer[12];

                    // groupTeams occupies bytes from 13 onward, one byte per team slot.
                    for (int i = 0; i < GameState.teamSlotCount; i++) {
                        GameState.groupTeams[i] = GameState.saveBuffer[i + 13];
                    }

                    // knockoutTeams, seededTeams and bracketSeeds each take 48 bytes at their own
                    // offsets.
                    for (int i = 0; i < 48; i++) {
                        GameState.knockoutTeams[i] = GameState.saveBuffer[GameState.OFS_KNOCKOUT_TEAMS + i];
                    }

                    for (int i = 0; i < 48; i++) {
                        GameState.seededTeams[i] = GameState.saveBuffer[GameState.OFS_SEEDED_TEAMS + i];
                    }

                    // finalPair and stageSizes are copied by their current lengths, so those
                    // arrays must already have the same sizes as when the save was written.
                    System.arraycopy(GameState.saveBuffer, GameState.OFS_FINAL_PAIR, GameState.finalPair, 0, GameState.finalPair.length);
                    System.arraycopy(GameState.saveBuffer, GameState.OFS_STAGE_SIZES, GameState.stageSizes, 0, GameState.stageSizes.length);

                    for (int i = 0; i < 6; i++) {
                        GameState.continentalCupPairs[i] = GameState.saveBuffer[GameState.OFS_CONTINENTAL_CUP_PAIRS + i];
                    }

                    for (int i = 0; i < 2; i++) {
                        GameState.nationalCupPair[i] = GameState.saveBuffer[GameState.OFS_NATIONAL_CUP_PAIR + i];
                    }

                    for (int i = 0; i < GameState.calendarResults.length; i++) {
                        GameState.calendarResults[i] = GameState.saveBuffer[GameState.OFS_CALENDAR_RESULTS + i];
                    }

                    // Each result counter takes 2 big-endian bytes, so counter i starts at
                    // OFS_RESULT_COUNTS + 2i.
                    for (int i = 0; i < 9; i++) {
                        int off = GameState.OFS_RESULT_COUNTS + (i << 1);
                        GameState.resultCounts[i] = GameState.readShortBE(GameState.saveBuffer, off);
                    }

                    GameState.managerRank = GameState.saveBuffer[GameState.OFS_MANAGER_RANK];

                    for (int i = 0; i < 8; i++) {
                        GameState.trophyCounts[i] = GameState.saveBuffer[GameState.OFS_TROPHY_COUNTS + i];
                    }

                    // Manager points use 2 bytes and the three money values use 4 bytes each, all
                    // big-endian.
                    GameState.managerPoints = GameState.readShortBE(GameState.saveBuffer, GameState.OFS_MANAGER_POINTS);
                    GameState.chosenTeamSlot = GameState.saveBuffer[GameState.OFS_CHOSEN_TEAM_SLOT];
                    GameState.leagueObjective = GameState.saveBuffer[GameState.OFS_LEAGUE_OBJECTIVE];
                    GameState.nationalCupObjective = GameState.saveBuffer[GameState.OFS_NATIONAL_CUP_OBJECTIVE];
                    GameState.continentalCupObjective = GameState.saveBuffer[GameState.OFS_CONTINENTAL_CUP_OBJECTIVE];
                    GameState.moneySpent = GameState.readIntBE(GameState.saveBuffer, GameState.OFS_MONEY_SPENT);
                    GameState.moneyEarned = GameState.readIntBE(GameState.saveBuffer, GameState.OFS_MONEY_EARNED);
                    GameState.moneyBalance = GameState.readIntBE(GameState.saveBuffer, GameState.OFS_MONEY_BALANCE);

                    for (int i = 0; i < 48; i++) {
                        GameState.bracketSeeds[i] = GameState.saveBuffer[GameState.OFS_BRACKET_SEEDS + i];
                    }

                    for (int i = 0; i < 3; i++) {
                        GameState.roundsReached[i] = GameState.saveBuffer[GameState.OFS_ROUNDS_REACHED + i];
                    }

                    for (int i = 0; i < 3; i++) {
                        GameState.lastStageRounds[i] = GameState.saveBuffer[GameState.OFS_LAST_STAGE_ROUNDS + i];
                    }

                    // Stored inverted: 0 means careerOver is true.
                    GameState.careerOver = GameState.saveBuffer[GameState.OFS_CAREER_OVER] == 0;
                    // Masking with 255 gives 0 to 255. A stored -1 comes back as 255, which the
                    // next check turns into -1 again.
                    GameState.championId = (short) (GameState.saveBuffer[GameState.OFS_CHAMPION_ID] & 255);

                    if (GameState.championId == 255) {
                        GameState.championId = -1;
                    }

                    for (int i = 0; i < GameState.competitionResults.length; i++) {
                        GameState.competitionResults[i] = GameState.saveBuffer[GameState.OFS_COMPETITION_RESULTS + i];
                    }

                    for (int i = 0; i < GameState.moneyHistory.length; i++) {
                        int off = GameState.OFS_MONEY_HISTORY + (i << 1);
                        GameState.moneyHistory[i] = GameState.readShortBE(GameState.saveBuffer, off);
                    }

                    GameState.leagueWon = GameState.saveBuffer[GameState.OFS_LEAGUE_WON] == 1;
                    TeamMenu.tutorialDone = GameState.saveBuffer[GameState.OFS_TUTORIAL_DONE] == 1;

                    for (int i = 0; i < 3; i++) {
                        GameState.stagePlayed[i] = GameState.saveBuffer[GameState.OFS_STAGE_PLAYED + i];
                    }

                    TeamMenu.focusIndex = GameState.saveBuffer[GameState.OFS_FOCUS_INDEX];
                } else {
                    // The default career begins in month 0, day slot 0, year 2009, with no money
                    // and no trophies.
                    TeamMenu.needsGc = true;

                    GameState.currentMonth = 0;
                    GameState.daySlot = 0;
                    GameState.gameYear = 2009;
                    GameState.dayPlayed = false;

                    GameState.continentalCupRecordSaved = false;
                    GameState.nationalCupRecordSaved = false;
                    // Both cup flags start true for a new career.
                    GameState.inNationalCup = true;
                    GameState.leagueRecordSaved = false;
                    GameState.inContinentalCup = true;

                    for (int i = 0; i < GameState.identityOrder.length; i++) {
                        GameState.groupTeams[i] = GameState.identityOrder[i];
                    }

                    // A fresh two-entry array replaces finalPair, so its length is 2 from here on.
                    GameState.finalPair = new byte[] { 0, 29 };
                    fillBytes(GameState.calendarResults, (byte) 0);
                    fillShorts(GameState.resultCounts, (short) 0);
                    fillBytes(GameState.trophyCounts, (byte) 0);

                    GameState.managerRank = 0;
                    GameState.managerPoints = 0;
                    GameState.leagueObjective = 0;
                    GameState.continentalCupObjective = 0;
                    GameState.nationalCupObjective = 0;
                    GameState.moneySpent = 0;
                    GameState.moneyEarned = 0;
                    GameState.moneyBalance = 0;

                    // -1 marks empty entries in the seed, round and result arrays.
                    fillBytes(GameState.bracketSeeds, (byte) -1);
                    fillBytes(GameState.roundsReached, (byte) -1);

                    // The second competition starts as if round 2 had been reached.
                    GameState.roundsReached[1] = 2;

                    fillBytes(GameState.lastStageRounds, (byte) -1);
                    fillBytes(GameState.competitionResults, (byte) -1);
                    fillShorts(GameState.moneyHistory, (short) -1);

                    GameState.careerOver = false;
                    GameState.championId = -1;
                    GameState.leagueWon = false;
                    TeamMenu.tutorialDone = true;
                    // A random round shift is picked once per new career and then kept in byte 12.
                    GameState.roundShift = GameState.randomRange(0, 16);

                    fillBytes(GameState.stagePlayed, (byte) 0);

                    TeamMenu.focusIndex = 0;
                    // The defaults are packed and added as the store's first record, which becomes
                    // record 1 for later saves and loads.
                    packSaveData();
                    rs.addRecord(GameState.saveBuffer, 0, GameState.SAVE_SIZE);
                }
            }

            // The buffer is released before the store is closed.
            GameState.saveBuffer = null;
            rs.closeRecordStore();
        } catch (Exception e) {
            // Failures are printed, and the current state stays as it was in memory.
            String msg = e.toString() + "CL";
            e.printStackTrace();
        }
    }

    /**
     * Sets every element of arr to val; an empty array is left unchanged.
     */
    public static void fillBytes(byte[] arr, byte val) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = val;
        }
    }

    /**
     * Saves, loads or builds the roster table of loadedTeams teams, 38 bytes each, in its own
     * record store. Exceptions are printed and otherwise ignored.
     */
    public static void syncTeamRecords(boolean save) {
        try {
            RecordStore rs = null;

            if (save) {
                rs = RecordStore.openRecordStore("rfm_db_team", true);
                // Each team takes 38 bytes: 18 two-byte player ids and one two-byte budget.
                rs.setRecord(1, GameState.rosterData, 0, GameState.loadedTeams * 38);
            } else {
                rs = RecordStore.openRecordStore("rfm_db_team", true);

                if (rs.getNumRecords() > 0) {
                    // On load, rosterData must be at least as large as the stored record.
                    rs.getRecord(1, GameState.rosterData, 0);
                } else {
                    // Player ids are numbered across all teams: team 0 gets 0 to 17 and team 1
                    // gets 18 to 35.
                    int idx = 0;

                    // Every writeShort below goes into rosterData, in order, until endWrite.
                    beginWrite(GameState.rosterData);

                    int i = 0;

                    while (i < GameState.loadedTeams) {
                        int j = 0;

                        for (j = 0; j < 18; j++) {
                            writeShort((short) (idx++));
                        }

                        for (; j < 18; j++) {
                            writeShort((short) -1);
                        }

                        // In currency 0 the raw budget is written. Other currencies scale it by
                        // exchangeRates[currency] * 10 / exchangeRates[0]. Exceptions here are
                        // ignored.
                        try {
                            // Currency 0 keeps the budget as read; other currencies are converted
                            // first.
                            if (GameState.currencyIndex == 0) {
                                writeShort(GameState.getTeamBudget(i));
                            } else {
                                // The integer division truncates before rounding. Example: budget
                                // 100 with rates 3 and 2 gives 100 * 3 * 10 / 2 = 1500, which is
                                // passed to divideByTenRounded.
                                writeShort((short) Menu.divideByTenRounded(GameState.getTeamBudget(i) * GameState.exchangeRates[GameState.currencyIndex] * 10 / GameState.exchangeRates[0]));
                            }
                        } catch (Exception e) {
                        }

                        i++;
                    }

                    // The buffer is completed before the record is added, so the new record holds
                    // every team.
                    GameState.endWrite();
                    rs.addRecord(GameState.rosterData, 0, GameState.loadedTeams * 38);
                }
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            String msg = e.toString() + "team";
            e.printStackTrace();
        }
    }

    /**
     * Packs the career state into saveBuffer. Every offset here has to match the one syncSave
     * reads, so changing a field's position means changing both places.
     */
    private static void packSaveData() {
        // The low bits hold daySlot, plus 1 when needsGc is false.
        GameState.saveBuffer[0] = (byte) ((GameState.currentMonth << 3) + GameState.daySlot + (TeamMenu.needsGc ? 0 : 1));
        GameState.saveBuffer[1] = (byte) GameState.currentGroup;
        GameState.saveBuffer[2] = (byte) GameState.userSlot;
        GameState.saveBuffer[3] = GameState.restoreLeagueTable;
        GameState.saveBuffer[4] = (byte) GameState.userTeamId;
        GameState.saveBuffer[5] = (byte) (GameState.dayPlayed ? 1 : 0);
        GameState.saveBuffer[6] = (byte) (GameState.inNationalCup ? 1 : 0);
        GameState.saveBuffer[7] = (byte) (GameState.gameYear - 2009);
        GameState.saveBuffer[9] = GameState.stageOffset;

        // Bit 8 is set first by plain assignment; the other bits are ORed on top of it.
        byte flags = 0;
        if (GameState.inFinalPair) {
            flags = 8;
        }
        if (GameState.continentalCupRecordSaved) {
            flags = (byte) (flags | 0x10);
        }
        if (GameState.nationalCupRecordSaved) {
            flags = (byte) (flags | 0x40);
        }
        if (GameState.leagueRecordSaved) {
            flags = (byte) (flags | 0x20);
        }

        // Byte 8 is not written here, and byte 10 holds only these four flags.
        GameState.saveBuffer[10] = flags;
        GameState.saveBuffer[11] = (byte) (GameState.inContinentalCup ? 1 : 0);
        GameState.saveBuffer[12] = (byte) GameState.roundShift;

        // One byte per team slot from byte 13, in the same range syncSave reads back.
        for (int i = 0; i < GameState.teamSlotCount; i++) {
            GameState.saveBuffer[i + 13] = GameState.groupTeams[i];
        }

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.OFS_KNOCKOUT_TEAMS + i] = GameState.knockoutTeams[i];
        }

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.OFS_SEEDED_TEAMS + i] = GameState.seededTeams[i];
        }

        System.arraycopy(GameState.finalPair, 0, GameState.saveBuffer, GameState.OFS_FINAL_PAIR, GameState.finalPair.length);
        System.arraycopy(GameState.stageSizes, 0, GameState.saveBuffer, GameState.OFS_STAGE_SIZES, GameState.stageSizes.length);

        for (int i = 0; i < 6; i++) {
            GameState.saveBuffer[GameState.OFS_CONTINENTAL_CUP_PAIRS + i] = GameState.continentalCupPairs[i];
        }

        for (int i = 0; i < 2; i++) {
            GameState.saveBuffer[GameState.OFS_NATIONAL_CUP_PAIR + i] = GameState.nationalCupPair[i];
        }

        for (int i = 0; i < GameState.calendarResults.length; i++) {
            GameState.saveBuffer[GameState.OFS_CALENDAR_RESULTS + i] = GameState.calendarResults[i];
        }

        // Counters are written for the array's full length at 2 bytes each, from
        // OFS_RESULT_COUNTS.
        for (int i = 0; i < GameState.resultCounts.length; i++) {
            int off = GameState.OFS_RESULT_COUNTS + (i << 1);
            GameState.writeShortBE(GameState.saveBuffer, off, GameState.resultCounts[i]);
        }

        GameState.saveBuffer[GameState.OFS_MANAGER_RANK] = GameState.managerRank;

        for (int i = 0; i < GameState.trophyCounts.length; i++) {
            GameState.saveBuffer[GameState.OFS_TROPHY_COUNTS + i] = GameState.trophyCounts[i];
        }

        // Manager points are written as a big-endian short and read back with readShortBE.
        GameState.writeShortBE(GameState.saveBuffer, GameState.OFS_MANAGER_POINTS, GameState.managerPoints);
        GameState.saveBuffer[GameState.OFS_CHOSEN_TEAM_SLOT] = (byte) GameState.chosenTeamSlot;
        GameState.saveBuffer[GameState.OFS_LEAGUE_OBJECTIVE] = (byte) GameState.leagueObjective;
        GameState.saveBuffer[GameState.OFS_NATIONAL_CUP_OBJECTIVE] = (byte) GameState.nationalCupObjective;
        GameState.saveBuffer[GameState.OFS_CONTINENTAL_CUP_OBJECTIVE] = (byte) GameState.continentalCupObjective;
        // Money values are written as big-endian 4-byte ints and read back with readIntBE.
        GameState.writeIntBE(GameState.saveBuffer, GameState.OFS_MONEY_SPENT, GameState.moneySpent);
        GameState.writeIntBE(GameState.saveBuffer, GameState.OFS_MONEY_EARNED, GameState.moneyEarned);
        GameState.saveBuffer[GameState.OFS_LAST_STAGE] = GameState.lastStage;

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.OFS_BRACKET_SEEDS + i] = GameState.bracketSeeds[i];
        }

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.OFS_ROUNDS_REACHED + i] = GameState.roundsReached[i];
        }

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.OFS_LAST_STAGE_ROUNDS + i] = GameState.lastStageRounds[i];
        }

        // Written inverted, 0 when careerOver is true, to match the load side.
        GameState.saveBuffer[GameState.OFS_CAREER_OVER] = (byte) (GameState.careerOver ? 0 : 1);
        // A championId of -1 becomes 255 here, which syncSave maps back to -1.
        GameState.saveBuffer[GameState.OFS_CHAMPION_ID] = (byte) GameState.championId;

        for (int i = 0; i < 4; i++) {
            GameState.saveBuffer[GameState.OFS_COMPETITION_RESULTS + i] = GameState.competitionResults[i];
        }

        for (int i = 0; i < GameState.moneyHistory.length; i++) {
            int off = GameState.OFS_MONEY_HISTORY + (i << 1);
            GameState.writeShortBE(GameState.saveBuffer, off, GameState.moneyHistory[i]);
        }

        GameState.saveBuffer[GameState.OFS_LEAGUE_WON] = (byte) (GameState.leagueWon ? 1 : 0);
        GameState.saveBuffer[GameState.OFS_TUTORIAL_DONE] = (byte) (TeamMenu.tutorialDone ? 1 : 0);
        GameState.writeIntBE(GameState.saveBuffer, GameState.OFS_MONEY_BALANCE, GameState.moneyBalance);

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.OFS_STAGE_PLAYED + i] = GameState.stagePlayed[i];
        }

        GameState.saveBuffer[GameState.OFS_FOCUS_INDEX] = (byte) TeamMenu.focusIndex;
        GameState.writeIntBE(GameState.saveBuffer, GameState.OFS_MONEY_EARNED, GameState.moneyEarned);
    }
}
