import javax.microedition.rms.RecordStore;

public final class Match extends GameState {

    /**
     * cells is a flat grid with 10 columns per row. Example: row 2, col 3 is index 23.
     */
    public static byte getCell(int row, int col) {
        return cells[row * 10 + col];
    }

    public static void setCell(int row, int col, int value) {
        cells[row * 10 + col] = (byte) value;
    }

    /**
     * Argument order is row, value, col. With accumulate the value is added, otherwise it replaces
     * the cell; either way the result wraps to a byte.
     */
    public static void addToCell(int row, int value, int col, boolean accumulate) {
        if (accumulate) {
            int idx = row * 10 + col;
            cells[idx] = (byte) (cells[idx] + value);
        } else {
            cells[row * 10 + col] = (byte) value;
        }
    }

    /**
     * Spreads count shots over 11 roster positions, then adds each tally to the cell at row
     * teamData[i], column baseIdx + 7. With 10 columns per row, baseIdx must not exceed 2.
     */
    private static void rollShots(int count, boolean save, short[] teamData, int baseIdx, boolean flag) {
        byte[] shots = new byte[11];
        byte[] assigned = new byte[3];

        // specialRoll is drawn even when count is 0, so the random sequence advances on every
        // call.
        int specialRoll = GameState.rand(0, 20);

        if (count != 0) {
            for (int i = 0; i < 3; i++) {
                int r = GameState.rand(0, 2);
                if (r == 2) {
                    assigned[i] = -1;
                }
            }

            // pickCount is capped at 4 after the increment, so later picks keep overwriting
            // pickedPlayers[4].
            if (specialRoll < 2 && flag) {
                int r = GameState.rand(0, 10);
                if (r > 10 && assigned[r - 11] != -1 || r <= 10) {
                    GameState.pickedPlayers[GameState.pickCount] = teamData[r];
                    if (GameState.pickCount < 5) {
                        GameState.pickCount++;
                    }
                    if (GameState.pickCount > 4) {
                        GameState.pickCount = 4;
                    }
                }
            }

            // A roll that hits a blocked position runs "continue" without counting, so exactly
            // count shots are placed.
            int s = 0;
            while (s < count) {
                int r = GameState.rand(0, 100);
                // Rolls 0-30 go to position 10 and 31-50 to position 9. Rolls 51-85 go to
                // positions 5..8 by r % 4 (example: 57 gives 6). Rolls above 85 use r % 11
                // (example: 90 gives 2).
                if (r <= 30) {
                    shots[10]++;
                } else if (r <= 50) {
                    shots[9]++;
                } else if (r <= 85) {
                    shots[r % 4 + 5]++;
                } else {
                    int idx = r % 11;
                    if (idx - 11 >= 0 && assigned[idx - 11] == -1) {
                        continue;
                    }
                    shots[idx]++;
                }
                s++;
            }

            for (int i = 0; i < 11; i++) {
                if (i < 11 || assigned[i - 11] != -1) {
                    // When save is false the shots are still rolled but nothing is written to
                    // cells.
                    if (save) {
                        addToCell(teamData[i], shots[i], baseIdx + 7, true);
                    }
                }
            }
        }
    }

    /**
     * Settles one fixture between team indices teamA and teamB. The return byte packs a result
     * code in the high nibble and the outcome in the low nibble: 3 means teamA won, 2 a draw and 1
     * teamB won.
     */
    protected static byte resolveRound(int teamA, int teamB, boolean isKnockout, boolean isFinal, boolean recordResult,
            boolean secondLeg, int matchType, boolean playoffAdvance) {
        boolean extraTime = false;
        boolean isPlayerMatch = false;
        int resultCode = 0;

        // For a non-knockout fixture involving the user, the result is deferred. pendingUser tells
        // callers to skip standings updates, and the 3 or 1 only says which side the user is on.
        if (teamA == GameState.playerTeam || teamB == GameState.playerTeam) {
            if (!isKnockout) {
                GameState.pendingUser = true;
                return (byte) (teamA == GameState.playerTeam ? 3 : 1);
            }

            GameState.pendingUser = false;

            // roundIndex must be 1..3 so that both rankTable indices stay at 0 or above.
            // pairScores[0] is the user's score and pairScores[1] the opponent's.
            if (GameState.userControl) {
                GameState.homeRank = GameState.rankTable[GameState.roundIndex - 1];
                GameState.awayRank = GameState.rankTable[3 - GameState.roundIndex];
                GameState.pairScores[0] = GameState.homeRank;
                GameState.pairScores[1] = GameState.awayRank;
            }

            GameState.matchIndex = GameState.nextMatch;
            isPlayerMatch = true;

            if (GameState.userControl) {
                GameState.matchLog[GameState.matchIndex << 2] = (byte) teamA;
                // Each season takes 32 bytes of resultLog. Example: seasonIdx 1, roundSlot 2 gives
                // offset 32 + 8 = 40.
                int logIdx = (GameState.seasonIdx << 5) + (GameState.roundSlot << 2);
                GameState.resultLog[logIdx] = (byte) GameState.teamIds[teamA];
                GameState.matchLog[(GameState.matchIndex << 2) + 1] = (byte) teamB;
                GameState.resultLog[logIdx + 1] = (byte) GameState.teamIds[teamB];
                
                // Bytes 5-6 of a team's stats hold a short with the high byte first (goal
                // difference); byte 7 accumulates goals and wraps as a byte.
                int statScore = GameState.readShort(GameState.teamStats[teamA], 5);

                if (teamA == GameState.playerTeam) {
                    GameState.resultLog[logIdx + 2] = GameState.matchLog[(GameState.matchIndex << 2) + 2] = (byte) GameState.pairScores[0];
                    GameState.resultLog[logIdx + 3] = GameState.matchLog[(GameState.matchIndex << 2) + 3] = (byte) GameState.pairScores[1];
                    statScore += GameState.pairScores[0] - GameState.pairScores[1];
                } else {
                    GameState.resultLog[logIdx + 3] = GameState.matchLog[(GameState.matchIndex << 2) + 3] = (byte) GameState.pairScores[0];
                    GameState.resultLog[logIdx + 2] = GameState.matchLog[(GameState.matchIndex << 2) + 2] = (byte) GameState.pairScores[1];
                    statScore += GameState.pairScores[1] - GameState.pairScores[0];
                }

                GameState.teamStats[teamA][5] = (byte) (statScore >> 8 & 0xFF);
                GameState.teamStats[teamA][6] = (byte) statScore;
                // prevStat is teamA's goal total before this match; the outcome code below
                // compares it with this match's goals.
                byte prevStat = GameState.teamStats[teamA][7];
                GameState.teamStats[teamA][7] += (byte) (teamA == GameState.playerTeam ? GameState.pairScores[0] : GameState.pairScores[1]);

                int statScoreB = GameState.readShort(GameState.teamStats[teamB], 5);
                if (teamA == GameState.playerTeam) {
                    statScoreB += GameState.pairScores[1] - GameState.pairScores[0];
                } else {
                    statScoreB += GameState.pairScores[0] - GameState.pairScores[1];
                }

                GameState.teamStats[teamB][5] = (byte) (statScoreB >> 8 & 0xFF);
                GameState.teamStats[teamB][6] = (byte) statScoreB;
                GameState.teamStats[teamB][7] += (byte) (teamA == GameState.playerTeam ? GameState.pairScores[1] : GameState.pairScores[0]);

                if (GameState.pairScores[0] > GameState.pairScores[1]) {
                    GameState.rankOrder = 3;
                } else if (GameState.pairScores[0] == GameState.pairScores[1]) {
                    GameState.rankOrder = 2;
                } else {
                    GameState.rankOrder = 1;
                }

                GameState.outcomeCode = 0;

                // Outcome code 3 when teamA's stored difference is positive, or zero with the
                // earlier goal total above this match's goals; otherwise 1.
                if (GameState.trackStats) {
                    if (GameState.readShort(GameState.teamStats[teamA], 5) <= 0
                            && (GameState.readShort(GameState.teamStats[teamA], 5) != 0
                            || prevStat <= (teamA == GameState.playerTeam ? GameState.pairScores[0] : GameState.pairScores[1]))) {
                        GameState.outcomeCode = 1;
                    } else {
                        GameState.outcomeCode = 3;
                    }
                }

                // rankOrder is from the user's side; 4 - rankOrder turns it into teamA's view when
                // the user is teamB.
                return (byte) (GameState.outcomeCode << 4 | (teamA == GameState.playerTeam ? (int) GameState.rankOrder : 4 - GameState.rankOrder));
            }
        }

        GameState.pendingUser = false;

        // While resolving other fixtures, the slot at nextMatch is skipped so the user's match
        // keeps its place in matchLog.
        if (GameState.playerTeam != -1 && GameState.nextMatch == GameState.matchIndex && !isPlayerMatch) {
            GameState.matchIndex++;
        }

        int[] ratingOrder = new int[2];
        ratingOrder[0] = GameState.teamStats[teamA][0];
        
        // In a final, teamA's rating gets 4 extra points before the comparison.
        if (isFinal) {
            ratingOrder[0] += 4;
        }

        ratingOrder[1] = GameState.teamStats[teamB][0];

        // better is 0 when teamA is rated at least as high, so teamA is treated as the favourite
        // when ratings are equal.
        int better = ratingOrder[0] >= ratingOrder[1] ? 0 : 1;
        int ratingDiff = ratingOrder[better] - ratingOrder[1 - better];
        
        // With rolls up to 80, the favourite wins when roll <= chanceBetterOrEven, and the next
        // chanceWorse values give a draw. Example: diff 5 gives 45 and 20. Diff 12 gives 66 and
        // 14, which fills all 80. Diff above 16 gives 80 and 0.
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
        int baseRoll = GameState.rand(1, 80);
        if (baseRoll <= chanceBetterOrEven) {
            outcome = 3;
        } else if (baseRoll <= chanceBetterOrEven + chanceWorse) {
            outcome = 2;
        } else {
            outcome = 1;
        }

        // Outcomes were rolled for the favourite; when teamB is the favourite they are mirrored so
        // that 3 still means teamA won.
        if (better == 1) {
            outcome = (byte) (4 - outcome);
        }

        int teamAScore = 0;
        int teamBScore = 0;

        // Weights out of 173: 80 rolls give 0, 80 give 1, 10 give 2, 2 give 3 and 1 gives 4.
        int roll = GameState.rand(1, 173);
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

        // teamBScore is always at least 1 before any adjustment, so a non-drawn outcome normally
        // gets a higher score above teamAScore.
        roll = GameState.rand(1, 200);
        if (roll <= 80) {
            teamBScore = 1;
        } else if (roll <= 160) {
            teamBScore = 2;
        } else if (roll <= 180) {
            teamBScore = 3;
        } else if (roll <= 190) {
            teamBScore = 4;
        } else {
            teamBScore = GameState.rand(3, 4);
        }

        // Only the user's fixture gets these score nudges. When both rolls hit, they net out to a
        // change on teamAScore alone.
        if (teamA == GameState.playerTeam || teamB == GameState.playerTeam) {
            if (isPlayerMatch) {
                int rr1 = GameState.rand(1, 100);
                int rr2 = GameState.rand(1, 100);

                int advCount = 0;
                if (GameState.eventFlags[435] == 0) {
                    if (rr1 < 70) {
                        teamBScore++;
                        advCount++;
                    }
                    if (rr2 < 30) {
                        teamAScore++;
                        advCount++;
                    }
                    if (advCount == 2) {
                        teamBScore--;
                    }
                } else if (GameState.eventFlags[435] == 1) {
                    if (rr1 < 70) {
                        teamBScore--;
                        advCount++;
                    }
                    if (rr2 < 30) {
                        teamAScore--;
                        advCount++;
                    }
                    if (advCount == 2) {
                        teamBScore++;
                    }
                }
            }
        }

        // The eventFlags 435 branch can take a score below zero, so both scores are floored at 0
        // here.
        if (teamBScore < 0) {
            teamBScore = 0;
        }
        if (teamAScore < 0) {
            teamAScore = 0;
        }

        // From here teamAScore holds the lower score and matchPoints the higher. On a draw they
        // are equal, otherwise matchPoints = teamBScore + teamAScore. Example: 1 and 2 give a 3-1
        // result.
        int matchPoints = 0;
        if (outcome == 2) {
            matchPoints = teamAScore;
        } else {
            matchPoints = teamBScore + teamAScore;
        }

        if (matchPoints == teamAScore && !recordResult) {
            extraTime = true;
        } else if (matchType == 2 && GameState.roundNumber == 12) {
            if (matchPoints == teamAScore) {
                extraTime = true;
            }
        } else if ((matchType == 2 && GameState.roundNumber > 5) || (matchType == 1 && GameState.roundNumber > 2)) {
            if (GameState.trackStats) {
                int opponentPoints = outcome >= 2 ? matchPoints : teamAScore;
                int userPoints = outcome >= 2 ? teamAScore : matchPoints;
                if (opponentPoints == GameState.teamStats[teamB][7] && userPoints == GameState.teamStats[teamA][7]) {
                    extraTime = true;
                }
            }
        }

        // Extra time adds one goal to the higher score. A drawn outcome then becomes a win for the
        // higher-rated side.
        if (extraTime) {
            matchPoints++;
            if (outcome == 2) {
                outcome = (byte) (better == 0 ? 3 : 1);
            } else if (matchPoints == teamAScore) {
                outcome = 2;
            }
        }

        // firstScore always ends up as the user's goals and secondScore as the opponent's. The
        // third argument to recordPair is -1 when there was no extra time, 0 when the user held
        // the higher score and 1 otherwise.
        if ((teamA == GameState.playerTeam || teamB == GameState.playerTeam) && isPlayerMatch) {
            int firstScore = matchPoints;
            int secondScore = teamAScore;
            if (teamA == GameState.playerTeam && outcome == 1 || teamB == GameState.playerTeam && outcome != 1) {
                firstScore = teamAScore;
                secondScore = matchPoints;
            }

            // resultLog holds 32 bytes per season, 4 per round slot: team A id, team B id, A's
            // score, B's score.
            GameState.recordPair(firstScore, secondScore, extraTime ? (firstScore == matchPoints ? 0 : 1) : -1);

            GameState.resultLog[(GameState.seasonIdx << 5) + (GameState.roundSlot << 2)] = (byte) GameState.teamIds[teamA];
            GameState.resultLog[(GameState.seasonIdx << 5) + (GameState.roundSlot << 2) + 1] = (byte) GameState.teamIds[teamB];

            // Under outcome 3 or 2, teamA gets matchPoints; under outcome 1 it gets teamAScore.
            // The ">= 2" test here and the "== 3" tests below agree because both scores are equal
            // on a draw.
            byte aScore = (byte) (outcome >= 2 ? matchPoints : teamAScore);
            byte bScore = (byte) (outcome >= 2 ? teamAScore : matchPoints);

            GameState.resultLog[(GameState.seasonIdx << 5) + (GameState.roundSlot << 2) + 2] = aScore;
            GameState.resultLog[(GameState.seasonIdx << 5) + (GameState.roundSlot << 2) + 3] = bScore;
        } else if (matchType != -1 && matchType != 3) {
            short[] aRoster = GameState.getRoster(GameState.teamIds[teamA]);
            int aCount = outcome >= 2 ? matchPoints : teamAScore;
            rollShots(aCount, secondLeg, aRoster, matchType, playoffAdvance);

            aRoster = GameState.getRoster(GameState.teamIds[teamB]);
            int bCount = outcome >= 2 ? teamAScore : matchPoints;
            rollShots(bCount, secondLeg, aRoster, matchType, playoffAdvance);
        }

        // shotScore is teamB's goals in this match. The result-code test further down compares it
        // with teamA's byte 7 total from before this match.
        int shotScore = outcome == 3 ? teamAScore : matchPoints;
        short teamShotStat = GameState.readShort(GameState.teamStats[teamA], 5);

        if (outcome == 3) {
            teamShotStat += matchPoints - teamAScore;
        } else {
            teamShotStat += teamAScore - matchPoints;
        }

        GameState.writeShort(GameState.teamStats[teamA], 5, (short) teamShotStat);

        int scoredA = outcome == 3 ? matchPoints : teamAScore;
        byte prevA = GameState.teamStats[teamA][7];
        GameState.teamStats[teamA][7] = (byte) (prevA + scoredA);

        teamShotStat = GameState.readShort(GameState.teamStats[teamB], 5);
        if (outcome == 3) {
            teamShotStat += teamAScore - matchPoints;
        } else {
            teamShotStat += matchPoints - teamAScore;
        }

        GameState.writeShort(GameState.teamStats[teamB], 5, (short) teamShotStat);

        int scoredB = outcome == 3 ? teamAScore : matchPoints;
        byte prevB = GameState.teamStats[teamB][7];
        GameState.teamStats[teamB][7] = (byte) (prevB + scoredB);

        // matchLog uses 4 bytes per match in the same order as resultLog; matchIndex moves on to
        // the next free slot.
        GameState.matchLog[GameState.matchIndex << 2] = (byte) teamA;
        GameState.matchLog[(GameState.matchIndex << 2) + 1] = (byte) teamB;
        GameState.matchLog[(GameState.matchIndex << 2) + 2] = (byte) (outcome == 3 ? matchPoints : teamAScore);
        GameState.matchLog[(GameState.matchIndex << 2) + 3] = (byte) (outcome == 3 ? teamAScore : matchPoints);
        GameState.matchIndex++;

        if (GameState.trackStats && ((matchType == 2 && GameState.roundNumber > 5) || matchType == 1 && GameState.roundNumber > 2)) {
            resultCode = 1;

            // Code 3 means teamA goes through: its stored goal difference is positive, or it is
            // zero and teamA's earlier goal total beats teamB's goals in this match.
            if (GameState.readShort(GameState.teamStats[teamA], 5) > 0 || GameState.readShort(GameState.teamStats[teamA], 5) == 0 && prevA > shotScore) {
                resultCode = 3;
            }

            applyResult(teamA, teamB);
        }

        // The result code stays 0 unless stats are tracked in a late round (past round 5 for type
        // 2, past round 2 for type 1).
        return (byte) (resultCode << 4 | outcome);
    }

    /**
     * Plays every fixture of the current stage. groupIndex 0..2 are group matchdays, 3..6 are
     * knockout rounds; cup mode always takes the knockout path, which needs groupIndex >= 3 to
     * index groupOffsets.
     */
    protected static void simulateRound(boolean cupMode, boolean knockout) {
        GameState.matchIndex = 0;

        if (cupMode || GameState.groupIndex >= 3) {
            if (GameState.groupIndex < 7) {
                // The round has 2^(6 - groupIndex) ties: 8, 4, 2, 1. Each tie is the pair at
                // offset + 2g and 2g + 1 in groupOrder, with the odd entry playing as teamA.
                for (int g = 0; g < powerOfTwo(2, 6 - GameState.groupIndex); g++) {
                    byte result = resolveRound(
                        GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1) + 1],
                        GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1)],
                        false, true, true, true,
                        cupMode ? 1 : 2, true
                    );

                    // The winner is written to slot g of the next round's block, at
                    // groupOffsets[groupIndex - 2]. Code 3 advances the odd entry (teamA),
                    // anything else advances the even one.
                    if ((result & 0xF0) >> 4 == 3) {
                        if (!GameState.pendingUser && GameState.trackStats) {
                            GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 2] + g]
                                = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1) + 1];
                        }
                    } else if (!GameState.pendingUser && GameState.trackStats) {
                        GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 2] + g]
                            = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1)];
                    }

                    // A deferred user fixture returns code 0, so its winner is taken from
                    // outcomeCode instead.
                    if (GameState.pendingUser && GameState.trackStats) {
                        if (GameState.outcomeCode == 3) {
                            GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 2] + g]
                                = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1) + 1];
                        } else {
                            GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 2] + g]
                                = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1)];
                        }
                    }
                }
            }
            return;
        }

        // Matchday offsets fold 0..5 into 0,1,2,2,1,0. Both halves of a matchday use the same
        // pairing and homeFirst only swaps home and away.
        int pairOffset = (GameState.groupIndex << 1) + (GameState.homeFirst ? 1 : 0);
        if (pairOffset >= 3) {
            pairOffset = 5 - pairOffset;
        }

        // Groups are 4 consecutive team indices. Offsets 0, 1 and 2 give 0v1 and 3v2, 0v2 and 3v1,
        // and 0v3 and 2v1. "4 - pairOffset >> 1" is parsed as (4 - pairOffset) >> 1.
        for (int g = 0; g < GameState.teamCount >> 2; g++) {
            int teamA = GameState.homeFirst ? (g << 2) + pairOffset + 1 : g << 2;
            int teamB = GameState.homeFirst ? g << 2 : (g << 2) + pairOffset + 1;
            
            int result = resolveRound(teamA, teamB, false, false, true, true, 2, true) & 0xF;

            // Stats 2, 3 and 4 count wins, draws and losses (5 - result and result + 1 map 3 to
            // win/loss and 2 to draw); stat 1 is points, 3 for a win and 1 each for a draw.
            if (!GameState.pendingUser) {
                GameState.teamStats[teamA][5 - result]++;
                GameState.teamStats[teamB][result + 1]++;
                if (result == 3) {
                    GameState.teamStats[teamA][1] += 3;
                } else if (result == 2) {
                    GameState.teamStats[teamA][1]++;
                    GameState.teamStats[teamB][1]++;
                } else {
                    GameState.teamStats[teamB][1] += 3;
                }
            }

            teamA = GameState.homeFirst ? (g << 2) + 3 - (pairOffset >> 1) : (g << 2) + (4 - pairOffset >> 1);
            teamB = GameState.homeFirst ? (g << 2) + (4 - pairOffset >> 1) : (g << 2) + 3 - (pairOffset >> 1);
            
            result = resolveRound(teamA, teamB, false, false, true, true, 2, true) & 0xF;

            if (!GameState.pendingUser) {
                GameState.teamStats[teamA][5 - result]++;
                GameState.teamStats[teamB][result + 1]++;
                if (result == 3) {
                    GameState.teamStats[teamA][1] += 3;
                } else if (result == 2) {
                    GameState.teamStats[teamA][1]++;
                    GameState.teamStats[teamB][1]++;
                } else {
                    GameState.teamStats[teamB][1] += 3;
                }
            }
        }

        // Standings are sorted once, after the last group matchday, which is the second half of
        // matchday 2.
        if (GameState.groupIndex == 2 && GameState.homeFirst && !GameState.sorted) {
            sortStandings();
        }
    }

    /**
     * Ranks each 4-team group by points, then goal difference, both descending. It writes the top
     * two to groupOrder[2g] and [2g+1], then crosses the groups.
     */
    public static void sortStandings() {
        for (int g = 0; g < GameState.teamCount >> 2; g++) {
            byte[] points = new byte[4];
            short[] goalDiff = new short[4];

            for (int t = 0; t < 4; t++) {
                points[t] = GameState.teamStats[(g << 2) + t][1];
                goalDiff[t] = GameState.readShort(GameState.teamStats[(g << 2) + t], 5);
            }

            byte[] order = new byte[] { 0, 1, 2, 3 };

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
            if (g << 2 <= GameState.playerTeam && GameState.playerTeam <= (g << 2) + 3) {
                // Only a tie with second place on both points and goal difference triggers the
                // swap; third place is checked only when the user's team is not fourth.
                if (order[3] + (g << 2) == GameState.playerTeam) {
                    if (points[3] == points[1] && goalDiff[3] == goalDiff[1]) {
                        byte tmp = order[3];
                        order[3] = order[1];
                        order[1] = tmp;
                    }
                } else if (order[2] + (g << 2) == GameState.playerTeam) {
                    if (points[2] == points[1] && goalDiff[2] == goalDiff[1]) {
                        byte tmp = order[2];
                        order[2] = order[1];
                        order[1] = tmp;
                    }
                }

                // userInGroup is true only when the user's team finished in the top two.
                if (order[0] + (g << 2) == GameState.playerTeam || order[1] + (g << 2) == GameState.playerTeam) {
                    GameState.userInGroup = true;
                } else {
                    GameState.userInGroup = false;
                }
            }

            GameState.groupOrder[g << 1] = (byte) (order[0] + (g << 2));
            GameState.groupOrder[(g << 1) + 1] = (byte) (order[1] + (g << 2));
        }

        // Swaps the winners of groups 0-3 with those of groups 4-7, so each winner faces a
        // runner-up from another group. Example: group 0's winner moves to slot 8, next to group
        // 4's runner-up at slot 9.
        for (int g = 0; g < 4; g++) {
            byte saved = GameState.groupOrder[g << 1];
            GameState.groupOrder[g << 1] = GameState.groupOrder[(g << 1) + 8];
            GameState.groupOrder[(g << 1) + 8] = saved;
        }

        GameState.sorted = true;
    }

    /**
     * Builds the current stage's fixture list in matchLog without playing it. The pairings must
     * match simulateRound's exactly.
     */
    protected static void prepareSchedule() {
        GameState.matchIndex = 0;
        // 64 bytes hold 16 matches of 4 bytes each; -1 marks an unused entry.
        for (int i = 0; i < 64; i++) {
            GameState.matchLog[i] = -1;
        }

        if (GameState.groupIndex < 3) {
            int pairOffset = (GameState.groupIndex << 1) + (GameState.homeFirst ? 1 : 0);
            if (pairOffset >= 3) {
                pairOffset = 5 - pairOffset;
            }

            for (int g = 0; g < GameState.teamCount >> 2; g++) {
                int teamA = GameState.homeFirst ? (g << 2) + pairOffset + 1 : g << 2;
                int teamB = GameState.homeFirst ? g << 2 : (g << 2) + pairOffset + 1;
                
                GameState.matchLog[GameState.matchIndex << 2] = (byte) teamA;
                GameState.matchLog[(GameState.matchIndex << 2) + 1] = (byte) teamB;
                GameState.matchIndex++;
                
                teamA = GameState.homeFirst ? (g << 2) + 3 - (pairOffset >> 1) : (g << 2) + (4 - pairOffset >> 1);
                teamB = GameState.homeFirst ? (g << 2) + (4 - pairOffset >> 1) : (g << 2) + 3 - (pairOffset >> 1);
                
                GameState.matchLog[GameState.matchIndex << 2] = (byte) teamA;
                GameState.matchLog[(GameState.matchIndex << 2) + 1] = (byte) teamB;
                GameState.matchIndex++;
            }

            // The search checks both sides of each match and stops at the first one involving the
            // user.
            for (int g = 0; g < GameState.teamCount >> 1; g++) {
                if (GameState.matchLog[g << 2] == GameState.playerTeam) {
                    GameState.opponent = GameState.matchLog[(g << 2) + 1];
                    GameState.homeSide = !GameState.homeFirst;
                    break;
                } else {
                    if (GameState.matchLog[(g << 2) + 1] == GameState.playerTeam) {
                        GameState.opponent = GameState.matchLog[g << 2];
                        GameState.homeSide = !GameState.homeFirst;
                        break;
                    }
                }
            }
        } else if (GameState.groupIndex < 7) {
            for (int g = 0; g < powerOfTwo(2, 6 - GameState.groupIndex); g++) {
                GameState.matchLog[GameState.matchIndex << 2] = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1) + 1];
                GameState.matchLog[(GameState.matchIndex << 2) + 1] = GameState.groupOrder[GameState.groupOffsets[GameState.groupIndex - 3] + (g << 1)];
                
                if (GameState.matchLog[GameState.matchIndex << 2] == GameState.playerTeam) {
                    GameState.opponent = GameState.matchLog[(GameState.matchIndex << 2) + 1];
                    // In knockout rounds the user's home side depends on trackStats and on which
                    // entry of the pair the user holds.
                    GameState.homeSide = GameState.trackStats;
                } else if (GameState.matchLog[(GameState.matchIndex << 2) + 1] == GameState.playerTeam) {
                    GameState.opponent = GameState.matchLog[GameState.matchIndex << 2];
                    GameState.homeSide = !GameState.trackStats;
                }

                GameState.matchIndex++;
            }
        }

        GameState.finishSchedule();
    }

    /**
     * Finds the user's opponent in knockout slot 3..6 and stores both teams' teamData values in
     * lineupB or lineupA. matchLog is borrowed for the search and restored afterwards.
     */
    public static void recordResult(int slot, boolean homeSide, short[] teamData) {
        System.arraycopy(GameState.matchLog, 0, GameState.savedLog, 0, 64);
        short opponent = 0;

        if (slot > 6 || slot < 0) {
            return;
        }

        GameState.matchIndex = 0;
        // Unlike simulateRound and prepareSchedule, the even entry is written first here. If the
        // user is not found, opponent stays 0.
        for (int g = 0; g < powerOfTwo(2, 6 - slot); g++) {
            GameState.matchLog[GameState.matchIndex << 2] = GameState.groupOrder[GameState.groupOffsets[slot - 3] + (g << 1)];
            GameState.matchLog[(GameState.matchIndex << 2) + 1] = GameState.groupOrder[GameState.groupOffsets[slot - 3] + (g << 1) + 1];
            
            if (GameState.matchLog[GameState.matchIndex << 2] == GameState.playerTeam) {
                opponent = (short) GameState.matchLog[(GameState.matchIndex << 2) + 1];
                break;
            } else if (GameState.matchLog[(GameState.matchIndex << 2) + 1] == GameState.playerTeam) {
                opponent = (short) GameState.matchLog[GameState.matchIndex << 2];
                break;
            }

            GameState.matchIndex++;
        }

        if (homeSide) {
            GameState.lineupB[0] = (byte) teamData[GameState.playerTeam];
            GameState.lineupB[1] = (byte) teamData[opponent];
        } else {
            GameState.lineupA[0] = (byte) teamData[GameState.playerTeam];
            GameState.lineupA[1] = (byte) teamData[opponent];
        }

        System.arraycopy(GameState.savedLog, 0, GameState.matchLog, 0, 64);
    }

    /**
     * Returns 2^exp; base is not used and any exp of 0 or less gives 1. Example: exp 3 gives 8.
     */
    protected static int powerOfTwo(int base, int exp) {
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result <<= 1;
        }
        return result;
    }

    protected static void runState() {
        try {
            switch (GameState.loadPhase) {
                case 1:
                    GameState.loadResources();
                    TeamMenu.profileFields[6] = GameState.getText(195);

                    byte[] dataBuf = new byte[3000];
                    GameState.readResource("/d", dataBuf, 0, 3000);

                    // The byte after both offsets gives the record count, and each record is 67
                    // bytes. Example: 10 records need 670 bytes, which must fit in the 3000-byte
                    // read.
                    GameState.dataCount = dataBuf[63 + GameState.dataOffsets[0] + GameState.dataOffsets[1]];
                    GameState.gameData = new byte[GameState.dataCount * 67];
                    System.arraycopy(
                        dataBuf,
                        63 + GameState.dataOffsets[0] + GameState.dataOffsets[1] + 1,
                        GameState.gameData,
                        0,
                        GameState.gameData.length
                    );

                    GameState.needsRedraw = true;
                    return;

                case 3:
                    GameState.splashLoader = new SpriteLoader();
                    GameState.splashLoader.frameCount = 59;
                    GameState.splashLoader.load("/splash.bsprite");
                    return;

                case 7:
                    // While loadStep is below 1, loadPhase steps back and setState gets the
                    // pre-increment loadStep; after that the step resets and the phase jumps to 8.
                    if (GameState.loadStep < 1) {
                        GameState.loadPhase--;
                        GameState.setState(GameState.loadStep++);
                    } else {
                        GameState.loadStep = 0;
                        GameState.loadPhase = 8;
                    }
                    return;

                case 10:
                    GameState.advanceFrame();
                    return;

                case 12:
                    return;

                case 14:
                    return;

                case 18:
                    GameState.enterState(5);
                    GameState.nextState = 1;
                    return;

                default:
                    // Idle phases yield for 10 ms. Any exception, including an interrupted sleep,
                    // is printed and swallowed.
                    System.gc();
                    Thread.sleep(10L);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Up wins if both keys are down. Wrapping needs count > 0. Example: count 5 takes cursor -1 to
     * 4 and 5 to 0.
     */
    protected static int moveCursorWrap(int upKey, int downKey, int cursor, int count, boolean redraw) {
        if (GameState.keyPressed(upKey) || GameState.keyPressed(downKey)) {
            if (GameState.keyPressed(upKey)) {
                cursor--;
            } else {
                cursor++;
            }

            cursor = (cursor + count) % count;
            // The redraw flag is only ever raised here, never cleared.
            GameState.needsRedraw = redraw ? true : GameState.needsRedraw;
        }
        return cursor;
    }

    /**
     * The upKey and downKey arguments are not read; key codes 64 and 4 are tested directly. The
     * cursor stays in 0..max-1, and redraw is requested on every call, even with no key pressed.
     */
    protected static int moveCursorClamp(int upKey, int downKey, int cursor, int max, boolean redraw) {
        if (GameState.keyPressed(64) && cursor > 0) {
            cursor--;
        } else if (GameState.keyPressed(4) && cursor < max - 1) {
            cursor++;
        }

        GameState.needsRedraw = redraw ? true : GameState.needsRedraw;
        return cursor;
    }

    /**
     * Fills playerIds[16..47] with 32 picks, 4 per row over 8 rows. The first three picks in a row
     * come from squadTable, whose rows are 8 entries wide; the fourth comes from the base range.
     */
    public static void pickSquad() {
        short[] relPlayers = new short[32];
        GameState.seedPlayers(relPlayers, GameState.seedByte);

        for (int i = 0; i < 32; i++) {
            GameState.playerIds[i + 16] = (byte) i;
        }

        int pickedCount = 0;

        for (int row = 0; row < 8; row++) {
            int pickedCols = 0;

            while (pickedCols < 4) {
                int col = GameState.rand(0, 7);
                int playerId;

                if (pickedCols < 3) {
                    byte sel = GameState.squadTable[col + (pickedCols << 3)];

                    // -1 picks a fixed id. sel within the squad size indexes playerRatings, a
                    // higher sel is offset from the base past the squad, and any other negative
                    // sel is added to the base directly.
                    if (sel == -1) {
                        // (seedByte & 254) >> 1 drops the low bit. Example: seedByte 7 gives index
                        // 3.
                        playerId = GameState.getBase((GameState.seedByte & 254) >> 1) + 23 - GameState.squadSizes[0];
                    } else {
                        int minVal = 0;
                        int maxVal = 0 + GameState.squadSizes[0] - 1;

                        if (sel >= minVal && sel <= maxVal) {
                            playerId = GameState.playerRatings[sel];
                        } else if (sel > maxVal) {
                            playerId = GameState.getBase((GameState.seedByte & 254) >> 1) + sel - GameState.squadSizes[0];
                        } else {
                            playerId = GameState.getBase((GameState.seedByte & 254) >> 1) + sel;
                        }
                    }
                } else {
                    playerId = col + (GameState.getBase((GameState.seedByte & 254) >> 1) + 24 - GameState.squadSizes[0]);
                }

                // Only the picks made so far are checked. A duplicate is redrawn, so each row
                // needs enough distinct candidates for the loop to finish.
                boolean dup = false;

                for (int k = 0; k < pickedCount; k++) {
                    if (GameState.playerIds[k + 16] == playerId) {
                        dup = true;
                        break;
                    }
                }

                if (!dup) {
                    GameState.playerIds[pickedCount + 16] = (byte) playerId;
                    pickedCount++;
                    pickedCols++;
                }
            }
        }
    }

    /**
     * Draws the match screen. showingSummary selects the final scorer list; otherwise it draws the
     * live ticker with scorer events, speed control and score.
     */
    public static void paintMenu() {
        TeamMenu.leftLabel = GameState.getText(52);
        TeamMenu.rightLabel = " ";

        GameState.graphics.setClip(0, 0, 176, 206);

        int leftId = GameState.playerTeam;
        int rightId = GameState.opponent;

        // Left and right follow home and away, not user and opponent.
        if (!GameState.homeSide) {
            leftId = GameState.opponent;
            rightId = GameState.playerTeam;
        }

        if (showingSummary) {
            String phase = stageType == 3 ? GameState.getText(136)
                : stageType == 2 ? GameState.getText(296)
                : stageType == 4 ? GameState.getText(298)
                : GameState.getText(0) + GameState.stageLabel + (GameState.groupIndex + 1);

            GameState.drawText(GameState.graphics, phase, 3, 20, 0, 1, 0);

            GameState.drawTeamLogo(GameState.graphics, GameState.teamIds[leftId], 30, 34);
            GameState.drawTeamLogo(GameState.graphics, GameState.teamIds[rightId], 128, 34);
            GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[leftId]], 27, 35, 0, 4, 0);
            GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[rightId]], 145, 35, 0, 1, 0);

            String score = homeSide
                ? GameState.formatScore(GameState.pairScores[0], GameState.pairScores[1])
                : GameState.formatScore(GameState.pairScores[1], GameState.pairScores[0]);

            GameState.drawText(GameState.graphics, score, 88, 35, 0, 2, 0);

            for (int i = 0; i < GameState.entryCount; i++) {
                if (GameState.entryInfo[i][2].equals("home")) {
                    GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[GameState.playerTeam]], 10, 60 + i * 10, 0, 1, 0);
                } else {
                    GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[GameState.opponent]], 10, 60 + i * 10, 0, 1, 0);
                }

                GameState.drawText(GameState.graphics, GameState.entryInfo[i][0], 40, 60 + i * 10, 0, 1, 0);
                GameState.drawText(GameState.graphics, GameState.entryInfo[i][1], 112, 60 + i * 10, 0, 4, 0);
            }

            // The summary closes after 40 frames unless time is up, or at once on key mask 8448,
            // and then hands off to the match resolution.
            if (animCounter++ > 40 && !isTimeUp() || GameState.keyPressed(8448)) {
                animCounter = 0;
                TeamMenu.slotCount = 0;

                for (int i = 0; i < 6; i++) {
                    TeamMenu.selectedSlots[i] = -1;
                }

                GameState.countdown = -120;
                GameState.resetMatch();
                TeamMenu.resolveMatch();
                return;
            }
        } else {
            int[] speedTimes = new int[] { 45, 90, 15, 30 };
            boolean pause = false;

            // speedTimes is indexed by matchSpeed - 1, so matchSpeed must be 1..4.
            if (GameState.timer >= speedTimes[GameState.matchSpeed - 1]) {
                pause = true;
            }

            // speedLevel 0..3 makes the divisor 8..5, so the arrow animates faster at higher
            // speeds.
            int arrowFrame = (GameState.frameTick / (8 - GameState.speedLevel)) % 4;

            if (showingNameEntry || inputDone || pause) {
                arrowFrame = 0;
            }

            GameState.arrowSprite.draw(GameState.graphics, arrowFrame + 1, 6, 45, 0, 0, 0);

            updateCrowd();
            updateScoreboard();

            if (showingNameEntry) {
                if (animCounter++ > 40 || GameState.isInputHeld()) {
                    animCounter = 0;
                    showingNameEntry = false;

                    // Names are cut to 8 characters. The minute gets 90 added when matchSpeed is 3
                    // or more.
                    if (nameRow == 0) {
                        homeEntries[homeCount][0] = nameTable[nameRow][nameCol].length() > 8
                            ? nameTable[nameRow][nameCol].substring(0, 8)
                            : nameTable[nameRow][nameCol];

                        homeEntries[homeCount][1] = timer + (GameState.matchSpeed >= 3 ? 90 : 0) + "'";

                        // The summary tells sides apart only by comparing this tag with "home".
                        entryInfo[entryCount][2] = "home";
                        homeCount++;
                    } else {
                        awayEntries[awayCount][0] = nameTable[nameRow][nameCol].length() > 8
                            ? nameTable[nameRow][nameCol].substring(0, 8)
                            : nameTable[nameRow][nameCol];

                        awayEntries[awayCount][1] = timer + (GameState.matchSpeed >= 3 ? 90 : 0) + "'";

                        entryInfo[entryCount][2] = "other";
                        awayCount++;
                    }

                    entryInfo[entryCount][0] = nameTable[nameRow][nameCol].length() > 8
                        ? nameTable[nameRow][nameCol].substring(0, 8)
                        : nameTable[nameRow][nameCol];

                    entryInfo[entryCount][1] = timer + (GameState.matchSpeed >= 3 ? 90 : 0) + "'";
                    entryCount++;
                    GameState.countdown = -120;
                }

                if (showingNameEntry) {
                    String msg = GameState.getText(324);

                    msg = GameState.fillPlaceholder(msg, "KEY_NAME", nameTable[nameRow][nameCol]);

                    int limitW = 171;

                    GameState.drawMenuText(msg, 88, 160, 10, 2, animCounter % 2 == 0 ? 0 : 1, -1, false, limitW, true);
                }
            } else if (inputDone) {
                showingSummary = true;
            } else {
                GameState.speedLevel = moveCursorClamp(64, 4, GameState.speedLevel, 4, true);
                GameState.updateTicker();
                GameState.updateMarquee();

                String msg = "";

                // Countdown rises by 6 per frame. Starting at -120 gives 20 quiet frames before it
                // reaches 0 and a new event is rolled.
                if (GameState.countdown == 0) {
                    if (GameState.rand(0, 10) > 4) {
                        GameState.countdown = GameState.rand(0, 5);
                        pickSide = GameState.rand(0, 1);
                    } else {
                        GameState.countdown = -120;
                    }
                } else if (GameState.countdown > 120 || GameState.isInputHeld()) {
                    // A held key or a message past 120 ends the event and restarts the quiet
                    // period.
                    GameState.countdown = -120;
                } else if (GameState.countdown > 0 && !pause) {
                    // The step is 6, so countdown % 2 keeps the parity of the starting roll and
                    // one message is picked per event, while (countdown / 6) % 2 alternates the
                    // colour every frame.
                    msg = GameState.getText(317 + GameState.countdown % 2);
                    String teamName = "" + GameEntry.readString(GameState.teamIds[pickSide == 0 ? GameState.playerTeam : GameState.opponent], 0);

                    msg = GameState.fillPlaceholder(msg, "TEAM", teamName);

                    int limitW = 171;

                    GameState.drawMenuText(msg, 88, 160, 10, 2, (GameState.countdown / 6) % 2 == 0 ? 0 : 1, -1, false, limitW, false);
                }

                GameState.countdown += 6;
            }

            int homeX = 2;
            int awayX = 174;

            int font = 1;
            int altFont = 4;

            if (!GameState.homeSide) {
                int tmp = homeX;
                homeX = awayX;
                awayX = tmp;
                tmp = font;
                font = altFont;
                altFont = tmp;
            }

            if (homeCount != 0) {
                int fromIndex;
                int n = homeCount;

                // Only the last two entries per side are listed, at y 159 and 179; they are hidden
                // while a message is showing.
                if (n >= 2) {
                    fromIndex = n - 2;
                } else {
                    fromIndex = 0;
                }

                if (!showingNameEntry && (GameState.countdown <= 0 || pause)) {
                    for (int i = fromIndex; i < n; i++) {
                        GameState.drawText(GameState.graphics, homeEntries[i][0] + " " + homeEntries[i][1], homeX, 139 + (i - fromIndex + 1) * 20, 0, font, 0);
                    }
                }
            }

            if (awayCount != 0) {
                int fromIndex;
                int n = awayCount;

                if (n >= 2) {
                    fromIndex = n - 2;
                } else {
                    fromIndex = 0;
                }

                if (!showingNameEntry && (GameState.countdown <= 0 || pause)) {
                    for (int i = fromIndex; i < n; i++) {
                        GameState.drawText(GameState.graphics, awayEntries[i][0] + " " + awayEntries[i][1], awayX, 139 + (i - fromIndex + 1) * 20, 0, altFont, 0);
                    }
                }
            }

            String phase = stageType == 3 ? GameState.getText(136)
                : stageType == 2 ? GameState.getText(296)
                : stageType == 4 ? GameState.getText(298)
                : GameState.getText(0) + GameState.stageLabel + (GameState.groupIndex + 1);

            GameState.drawText(GameState.graphics, phase, 3, 22, 0, 1, 0);

            GameState.drawTeamLogo(GameState.graphics, GameState.teamIds[leftId], 30, 35);
            GameState.drawTeamLogo(GameState.graphics, GameState.teamIds[rightId], 134, 35);
            GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[leftId]], 27, 36, 0, 4, 0);
            GameState.drawText(GameState.graphics, GameState.teamBadges[GameState.teamIds[rightId]], 150, 36, 0, 1, 0);

            String fullScore = homeSide
                ? GameState.pairScores[0] + " : " + GameState.pairScores[1]
                : GameState.pairScores[1] + " : " + GameState.pairScores[0];

            GameState.drawText(GameState.graphics, fullScore, 88, 36, 0, 2, 0);

            String speedLabel = GameState.getText(228);

            GameState.drawText(GameState.graphics, speedLabel, 88, 149, 0, 4, 0);
            GameState.drawText(GameState.graphics, (GameState.speedLevel + 1) + "x", 88 + 15, 149, 0, 2, 1);

            if (GameState.speedLevel > 0) {
                GameState.arrowSprite.draw(GameState.graphics, 1, 91, 149, 0);
            }

            if (GameState.speedLevel < 3) {
                GameState.arrowSprite.draw(GameState.graphics, 2, 91 + 20, 149, 0);
            }
        }
    }

    /**
     * Loads or stores the single save record. saveBuffer is allocated per call and released at the
     * end; its layout must match packSaveData byte for byte.
     */
    public static void syncSave(boolean save) {
        try {
            RecordStore rs = null;
            rs = RecordStore.openRecordStore(GameState.storeName, true);
            GameState.saveBuffer = new byte[GameState.saveSize];

            if (save) {
                packSaveData();
                rs.setRecord(1, GameState.saveBuffer, 0, GameState.saveSize);
            } else {
                // A record of the wrong size is discarded with the whole store, so the next check
                // fails and a fresh game is written.
                if (rs.getNumRecords() > 0 && rs.getRecordSize(1) != GameState.saveBuffer.length) {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore(GameState.storeName);
                    rs = RecordStore.openRecordStore(GameState.storeName, true);
                }

                if (rs.getNumRecords() > 0 && rs.getRecordSize(1) == GameState.saveBuffer.length) {
                    rs.getRecord(1, GameState.saveBuffer, 0);

                    // Byte 0 packs seasonIdx above 3 bits of roundSlot, so roundSlot is 0..7 and
                    // seasonIdx at most 15 to stay within a signed byte. Example: 2 and 5 give 21.
                    GameState.seasonIdx = GameState.saveBuffer[0] >> 3;
                    GameState.roundSlot = GameState.saveBuffer[0] & 7;

                    GameState.seedByte = GameState.saveBuffer[1];
                    GameState.playerTeam = GameState.saveBuffer[2];
                    GameState.coachRank = GameState.saveBuffer[3];
                    // budget round-trips through one byte, so only 0..255 survives.
                    GameState.budget = (short) (GameState.saveBuffer[4] & 255);
                    GameState.firstSeason = GameState.saveBuffer[5] == 1;

                    // The season is kept as an offset from 2009, which must fit in a signed byte.
                    GameState.season = GameState.saveBuffer[7] + 2009;
                    GameState.saveVersion = GameState.saveBuffer[9];

                    // Byte 10 bits: 8 is flagA, 16 flagB, 32 flagE, 64 flagC. flagD has its own
                    // byte 6.
                    boolean b = (GameState.saveBuffer[10] & 8) != 0;

                    GameState.flagA = b;
                    b = (GameState.saveBuffer[10] & 16) != 0;
                    GameState.flagB = b;
                    b = (GameState.saveBuffer[10] & 64) != 0;
                    GameState.flagC = b;

                    GameState.flagD = GameState.saveBuffer[6] == 1;

                    b = (GameState.saveBuffer[10] & 32) != 0;
                    GameState.flagE = b;
                    GameState.userInGroup = GameState.saveBuffer[11] == 1;
                    GameState.coachPoints = GameState.saveBuffer[12];

                    for (int i = 0; i < GameState.ratingCount; i++) {
                        GameState.playerRatings[i] = GameState.saveBuffer[i + 13];
                    }

                    for (int i = 0; i < 48; i++) {
                        GameState.playerIds[i] = GameState.saveBuffer[GameState.offPlayerIds + i];
                    }

                    for (int i = 0; i < 48; i++) {
                        GameState.playerStats[i] = GameState.saveBuffer[GameState.offPlayerStats + i];
                    }

                    System.arraycopy(GameState.saveBuffer, GameState.offTeamRecordsA, GameState.teamRecordsA, 0, GameState.teamRecordsA.length);
                    System.arraycopy(GameState.saveBuffer, GameState.offTeamRecordsB, GameState.teamRecordsB, 0, GameState.teamRecordsB.length);

                    for (int i = 0; i < 6; i++) {
                        GameState.lineupA[i] = GameState.saveBuffer[GameState.offLineupA + i];
                    }

                    for (int i = 0; i < 2; i++) {
                        GameState.lineupB[i] = GameState.saveBuffer[GameState.offLineupB + i];
                    }

                    for (int i = 0; i < GameState.resultLog.length; i++) {
                        GameState.resultLog[i] = GameState.saveBuffer[GameState.offResultLog + i];
                    }

                    for (int i = 0; i < 9; i++) {
                        int off = GameState.offTeamRatings + (i << 1);
                        GameState.teamRatings[i] = GameState.readShort(GameState.saveBuffer, off);
                    }

                    GameState.scoutLevel = GameState.saveBuffer[GameState.offScoutLevel];

                    for (int i = 0; i < 8; i++) {
                        GameState.scoutHistory[i] = GameState.saveBuffer[GameState.offScoutHistory + i];
                    }

                    GameState.budgetTotal = GameState.readShort(GameState.saveBuffer, GameState.offBudgetTotal);
                    GameState.ticketsSold = GameState.saveBuffer[GameState.offTicketsSold];
                    GameState.fanCount = GameState.saveBuffer[GameState.offFanCount];
                    GameState.sponsorCount = GameState.saveBuffer[GameState.offSponsorCount];
                    GameState.facilityLevel = GameState.saveBuffer[GameState.offFacilityLevel];
                    GameState.bonusA = GameState.readInt(GameState.saveBuffer, GameState.offBonusA);
                    GameState.bonusB = GameState.readInt(GameState.saveBuffer, GameState.offBonusB);
                    GameState.bonusC = GameState.readInt(GameState.saveBuffer, GameState.offBonusC);

                    for (int i = 0; i < 48; i++) {
                        GameState.playerSkills[i] = GameState.saveBuffer[GameState.offPlayerSkills + i];
                    }

                    for (int i = 0; i < 3; i++) {
                        GameState.coachLevels[i] = GameState.saveBuffer[GameState.offCoachLevels + i];
                    }

                    for (int i = 0; i < 3; i++) {
                        GameState.staffLevels[i] = GameState.saveBuffer[GameState.offStaffLevels + i];
                    }

                    // Stored inverted: 0 means noPlayoffs is true.
                    GameState.noPlayoffs = GameState.saveBuffer[GameState.offNoPlayoffs] == 0;
                    GameState.lastOpponent = (short) (GameState.saveBuffer[GameState.offLastOpponent] & 255);

                    // -1 is saved as byte 0xFF, which reads back as 255 after masking.
                    if (GameState.lastOpponent == 255) {
                        GameState.lastOpponent = -1;
                    }

                    for (int i = 0; i < GameState.tacticIds.length; i++) {
                        GameState.tacticIds[i] = GameState.saveBuffer[GameState.offTacticIds + i];
                    }

                    GameState.tutorialSeen = GameState.saveBuffer[GameState.offTutorialSeen] == 1;
                    TeamMenu.tutorialDone = GameState.saveBuffer[GameState.offTutorialDone] == 1;

                    for (int i = 0; i < 3; i++) {
                        GameState.coachIds[i] = GameState.saveBuffer[GameState.offCoachIds + i];
                    }

                    TeamMenu.focusIndex = GameState.saveBuffer[GameState.offFocusIndex];
                } else {
                    // needsGc is set before packing, so the new record's byte 0 gets no +1.
                    TeamMenu.needsGc = true;

                    GameState.seasonIdx = 0;
                    GameState.roundSlot = 0;
                    GameState.season = 2009;
                    GameState.firstSeason = false;

                    GameState.flagB = false;
                    GameState.flagC = false;
                    GameState.flagD = true;
                    GameState.flagE = false;
                    GameState.userInGroup = true;

                    for (int i = 0; i < GameState.defaultRatings.length; i++) {
                        GameState.playerRatings[i] = GameState.defaultRatings[i];
                    }

                    GameState.teamRecordsA = new byte[] { 0, 29 };
                    fillBytes(GameState.resultLog, (byte) 0);
                    fillShorts(GameState.teamRatings, (short) 0);
                    fillBytes(GameState.scoutHistory, (byte) 0);

                    GameState.scoutLevel = 0;
                    GameState.budgetTotal = 0;
                    GameState.fanCount = 0;
                    GameState.facilityLevel = 0;
                    GameState.sponsorCount = 0;
                    GameState.bonusA = 0;
                    GameState.bonusB = 0;
                    GameState.bonusC = 0;

                    fillBytes(GameState.playerSkills, (byte) -1);
                    fillBytes(GameState.coachLevels, (byte) -1);

                    GameState.coachLevels[1] = 2;

                    fillBytes(GameState.staffLevels, (byte) -1);
                    fillBytes(GameState.tacticIds, (byte) -1);
                    fillShorts(GameState.rosterSlots, (short) -1);

                    GameState.noPlayoffs = false;
                    GameState.lastOpponent = -1;
                    GameState.tutorialSeen = false;
                    TeamMenu.tutorialDone = true;
                    GameState.coachPoints = GameState.rand(0, 16);

                    fillBytes(GameState.coachIds, (byte) 0);

                    TeamMenu.focusIndex = 0;
                    // A fresh store has no record 1 yet, so it is added here; saving later uses
                    // setRecord(1, ...), which relies on it.
                    packSaveData();
                    rs.addRecord(GameState.saveBuffer, 0, GameState.saveSize);
                }
            }

            GameState.saveBuffer = null;
            rs.closeRecordStore();
        } catch (Exception e) {
            String msg = e.toString() + "CL";
            e.printStackTrace();
        }
    }

    public static void fillBytes(byte[] arr, byte val) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = val;
        }
    }

    /**
     * Loads or creates the team table, 38 bytes per team: 18 roster shorts plus one rating short.
     */
    public static void syncTeamRecords(boolean save) {
        try {
            RecordStore rs = null;

            if (save) {
                rs = RecordStore.openRecordStore("rfm_db_team", true);
                rs.setRecord(1, GameState.teamBuffer, 0, GameState.dbTeamCount * 38);
            } else {
                rs = RecordStore.openRecordStore("rfm_db_team", true);

                if (rs.getNumRecords() > 0) {
                    rs.getRecord(1, GameState.teamBuffer, 0);
                } else {
                    int idx = 0;

                    clearTeamBuffer(GameState.teamBuffer);

                    int i = 0;

                    while (i < GameState.dbTeamCount) {
                        int j = 0;

                        // Team i gets consecutive roster ids 18i..18i+17.
                        for (j = 0; j < 18; j++) {
                            writeTeamSlot((short) (idx++));
                        }

                        for (; j < 18; j++) {
                            writeTeamSlot((short) -1);
                        }

                        // In rankMode 0 the raw rating is written. Other modes scale it by
                        // rankBase[mode] * 10 / rankBase[0]. Exceptions here are ignored.
                        try {
                            if (GameState.rankMode == 0) {
                                writeTeamSlot(GameState.teamRating(i));
                            } else {
                                writeTeamSlot((short) Menu.scale(GameState.teamRating(i) * GameState.rankBase[GameState.rankMode] * 10 / GameState.rankBase[0]));
                            }
                        } catch (Exception e) {
                        }

                        i++;
                    }

                    // Rosters are rebuilt from the freshly filled buffer before it is stored.
                    GameState.rebuildRosters();
                    rs.addRecord(GameState.teamBuffer, 0, GameState.dbTeamCount * 38);
                }
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            String msg = e.toString() + "team";
            e.printStackTrace();
        }
    }

    /**
     * Writes all state into saveBuffer at the fixed offsets that syncSave reads back; values wider
     * than a byte are truncated.
     */
    private static void packSaveData() {
        // The low bits hold roundSlot, plus 1 when needsGc is false.
        GameState.saveBuffer[0] = (byte) ((GameState.seasonIdx << 3) + GameState.roundSlot + (TeamMenu.needsGc ? 0 : 1));
        GameState.saveBuffer[1] = (byte) GameState.seedByte;
        GameState.saveBuffer[2] = (byte) GameState.playerTeam;
        GameState.saveBuffer[3] = GameState.coachRank;
        GameState.saveBuffer[4] = (byte) GameState.budget;
        GameState.saveBuffer[5] = (byte) (GameState.firstSeason ? 1 : 0);
        GameState.saveBuffer[6] = (byte) (GameState.flagD ? 1 : 0);
        GameState.saveBuffer[7] = (byte) (GameState.season - 2009);
        GameState.saveBuffer[9] = GameState.saveVersion;

        byte flags = 0;
        if (GameState.flagA) {
            flags = 8;
        }
        if (GameState.flagB) {
            flags = (byte) (flags | 0x10);
        }
        if (GameState.flagC) {
            flags = (byte) (flags | 0x40);
        }
        if (GameState.flagE) {
            flags = (byte) (flags | 0x20);
        }

        GameState.saveBuffer[10] = flags;
        GameState.saveBuffer[11] = (byte) (GameState.userInGroup ? 1 : 0);
        GameState.saveBuffer[12] = (byte) GameState.coachPoints;

        for (int i = 0; i < GameState.ratingCount; i++) {
            GameState.saveBuffer[i + 13] = GameState.playerRatings[i];
        }

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.offPlayerIds + i] = GameState.playerIds[i];
        }

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.offPlayerStats + i] = GameState.playerStats[i];
        }

        System.arraycopy(GameState.teamRecordsA, 0, GameState.saveBuffer, GameState.offTeamRecordsA, GameState.teamRecordsA.length);
        System.arraycopy(GameState.teamRecordsB, 0, GameState.saveBuffer, GameState.offTeamRecordsB, GameState.teamRecordsB.length);

        for (int i = 0; i < 6; i++) {
            GameState.saveBuffer[GameState.offLineupA + i] = GameState.lineupA[i];
        }

        for (int i = 0; i < 2; i++) {
            GameState.saveBuffer[GameState.offLineupB + i] = GameState.lineupB[i];
        }

        for (int i = 0; i < GameState.resultLog.length; i++) {
            GameState.saveBuffer[GameState.offResultLog + i] = GameState.resultLog[i];
        }

        for (int i = 0; i < GameState.teamRatings.length; i++) {
            int off = GameState.offTeamRatings + (i << 1);
            GameState.writeShort(GameState.saveBuffer, off, GameState.teamRatings[i]);
        }

        GameState.saveBuffer[GameState.offScoutLevel] = GameState.scoutLevel;

        for (int i = 0; i < GameState.scoutHistory.length; i++) {
            GameState.saveBuffer[GameState.offScoutHistory + i] = GameState.scoutHistory[i];
        }

        GameState.writeShort(GameState.saveBuffer, GameState.offBudgetTotal, GameState.budgetTotal);
        GameState.saveBuffer[GameState.offTicketsSold] = (byte) GameState.ticketsSold;
        GameState.saveBuffer[GameState.offFanCount] = (byte) GameState.fanCount;
        GameState.saveBuffer[GameState.offSponsorCount] = (byte) GameState.sponsorCount;
        GameState.saveBuffer[GameState.offFacilityLevel] = (byte) GameState.facilityLevel;
        GameState.writeInt(GameState.saveBuffer, GameState.offBonusA, GameState.bonusA);
        GameState.writeInt(GameState.saveBuffer, GameState.offBonusB, GameState.bonusB);
        GameState.saveBuffer[GameState.offChecksum] = GameState.checksum;

        for (int i = 0; i < 48; i++) {
            GameState.saveBuffer[GameState.offPlayerSkills + i] = GameState.playerSkills[i];
        }

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.offCoachLevels + i] = GameState.coachLevels[i];
        }

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.offStaffLevels + i] = GameState.staffLevels[i];
        }

        GameState.saveBuffer[GameState.offNoPlayoffs] = (byte) (GameState.noPlayoffs ? 0 : 1);
        GameState.saveBuffer[GameState.offLastOpponent] = (byte) GameState.lastOpponent;

        for (int i = 0; i < 4; i++) {
            GameState.saveBuffer[GameState.offTacticIds + i] = GameState.tacticIds[i];
        }

        for (int i = 0; i < GameState.rosterSlots.length; i++) {
            int off = GameState.offRosterSlots + (i << 1);
            GameState.writeShort(GameState.saveBuffer, off, GameState.rosterSlots[i]);
        }

        GameState.saveBuffer[GameState.offTutorialSeen] = (byte) (GameState.tutorialSeen ? 1 : 0);
        GameState.saveBuffer[GameState.offTutorialDone] = (byte) (TeamMenu.tutorialDone ? 1 : 0);
        GameState.writeInt(GameState.saveBuffer, GameState.offBonusC, GameState.bonusC);

        for (int i = 0; i < 3; i++) {
            GameState.saveBuffer[GameState.offCoachIds + i] = GameState.coachIds[i];
        }

        GameState.saveBuffer[GameState.offFocusIndex] = (byte) TeamMenu.focusIndex;
        GameState.writeInt(GameState.saveBuffer, GameState.offBonusB, GameState.bonusB);
    }
}
