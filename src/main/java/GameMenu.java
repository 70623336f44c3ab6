/**
 * Static helpers over the shared game state inherited from GameState: cup-progress codes in
 * competitionResults, player value and team rating from per-quarter player cells, a top-ten list
 * over participant rosters, the month calendar page, and name lookups from byte tables. Rosters
 * take 38 bytes per team, one two-byte player id per slot. Ids of -1 or with the top bit set are
 * skipped wherever rosters are scanned. computeMarketValue builds on computeRating and
 * getPlayerAge. drawCalendarPage calls enterStage for each visible cell and then reads the stage
 * fields, and uses readString for the status line.
 */
public final class GameMenu extends GameState {

	public static void updateCupProgress(int tieResult) {
		if (stageType == 2) {
			if (stageRound <= 2 || roundActive) {
				if (tieResult == 1) {
					// tieResult 1 ends the national cup run. When roundActive is false, stageRound
					// is at most 2 here, so the flag is cleared and no result is written.
					inNationalCup = false;
					if (roundActive) {
						if (stageRound <= 2) {
							// A run ended in the first two rounds is stored as -1, and higher
							// rounds get the paired code below.
							competitionResults[stageType - 1] = -1;
							return;
						}

						// Shift binds looser than minus, so this is ((stageRound - 3) >> 1) + 3:
						// columns 3 and 4 give 3, and 5 and 6 give 4. -1 clears the slot.
						competitionResults[stageType - 1] = (byte) ((stageRound - 2 - 1 >> 1) + 3);
						return;
					}
				} else if (stageRound > 2) {
					// The outer guard lets stageRound above 2 through only when roundActive is
					// set, so this code always gets the extra one. Example: stageRound 5 gives 4,
					// then 5.
					competitionResults[stageType - 1] = (byte) ((stageRound - 2 - 1 >> 1) + 3);
					if (roundActive) {
						competitionResults[stageType - 1] = (byte) (competitionResults[stageType - 1] + 1);
						return;
					}
				} else if (stageRound == 2) {
					// Reaching round 2 without ending the run stores code 3 directly.
					competitionResults[stageType - 1] = 3;
					return;
				}
			}
		} else if (stageType == 3 && (roundActive || secondLeg)) {
			// Only a stageRound above 5 clears inContinentalCup and stores a code without the
			// extra one. Example: stageRound 8 gives ((2 >> 1) + 3) = 4.
			if (tieResult == 1) {
				if (stageRound > 5) {
					inContinentalCup = false;
					competitionResults[stageType - 1] = (byte) ((stageRound - 5 - 1 >> 1) + 3);
					return;
				}

				if (!inContinentalCup) {
					// A run already ended by an earlier call stores -1 for a round at or below 5.
					competitionResults[stageType - 1] = -1;
					return;
				}
			} else if (stageRound > 5) {
				// The same pairing offset by 5: stageRound 6 and 7 give 3, and 8 and 9 give 4.
				// Edit mode adds one.
				competitionResults[stageType - 1] = (byte) ((stageRound - 5 - 1 >> 1) + 3);
				if (roundActive) {
					competitionResults[stageType - 1] = (byte) (competitionResults[stageType - 1] + 1);
					return;
				}
			} else if (stageRound == 5) {
				competitionResults[stageType - 1] = 3;
				return;
			}
		}

	}

	public static int getPlayerTeam(int player) {
		// Byte 6 of the player's 10-byte playerRecord entry, read as 0..255.
		return playerRecord[player * 10 + 6] & 255;
	}

	public static int computeMarketValue(int player) {
		int rank;
		// Team 254 scores nothing. Team 255 goes on with a fixed rating of 71, which is
		// a factor of 1.
		if ((rank = getPlayerTeam(player)) == 254) {
			return 0;
		} else {
			int sum = 0;

			// Each of the four quarter cells, masked to 0..127, maps to a band: below 57 gives 0,
			// 99 and above give 7, and otherwise each 7 points add one. Example: cell 80 gives 23
			// / 7 + 1 = 4, a step of 5, adding 25.
			for (int quarter = 0; quarter <= 3; ++quarter) {
				int cell;
				int band;
				if ((cell = Match.getCell(player, quarter) & 127) >= 99) {
					band = 7;
				} else if (cell < 57) {
					band = 0;
				} else {
					band = (cell - 57) / 7 + 1;
				}

				int step = (byte) band + 1;
				// Squaring the steps keeps sum between 4 and 256 and weights high bands heavily.
				sum += step * step;
			}

			byte rating = rank >= 254 ? (byte) 71 : computeRating(rank, false);
			int age;
			// Ages 30 to 34 count double past 29, so 30 acts as 31 and 34 as 39. From 35 on the
			// age is 39, which leaves (40 - age) at least 1.
			if ((age = getPlayerAge(player)) > 29 && age < 35) {
				age = 29 + (age - 29 << 1);
			} else if (age >= 35) {
				age = 39;
			}

			// Example: sum 36, rating 80 and age 25 give 36 * (10 * 15 * 4000) / 1500 = 14400,
			// before scaling by exchangeRates[currencyIndex] against exchangeRates[0].
			int value = sum * ((rating <= 70 ? 1 : rating - 70) * (40 - age) * 4000) / 1500;
			return Menu.divideByTenRounded(value * exchangeRates[currencyIndex] * 10 / exchangeRates[0]) / 5;
		}
	}

	protected static void buildTopTen(boolean withExtra, int column) {
		// Each participant owns 16 positions in the flat index, team index >> 4 and roster slot
		// index & 15.
		findUserSlot(32, participantTeams);
		short[][] best = new short[10][3];
		// withExtra adds two positions so the selected team contributes 18 roster slots instead of
		// 16.
		int total = (participantCount << 4) + (withExtra ? 2 : 0);
		short[] entry = new short[3];

		for (int index = 0; index < total; ++index) {
			int owner = 0;
			// In this mode every row at or after userSlot reads the following team. The last 18
			// positions read slots 0 to 17 of participantTeams[userSlot].
			if (withExtra && index >> 4 >= userSlot) {
				// rows after the selected one move up; the selected row's slots come last
				if (index >> 4 >= userSlot && index < (participantCount << 4) - 16) {
					entry[1] = (short) getRosterPlayer(participantTeams[index + 16 >> 4], index & 15);
					owner = index + 16 >> 4;
				} else if (index >= (participantCount << 4) - 16 && userSlot != -1) {
					entry[1] = (short) getRosterPlayer(participantTeams[userSlot], index - (participantCount << 4) + 16);
					owner = userSlot;
				}
			} else {
				entry[1] = (short) getRosterPlayer(participantTeams[index >> 4], index & 15);
				owner = index >> 4;
			}

			// -1 and any id with the top bit set are skipped. The rest index 10-byte records in
			// playerRecord, with column picking a byte from offset 7 on.
			if (entry[1] != -1 && (entry[1] & 0x8000) == 0) {
				// Each player record is 10 bytes, so column 0 reads byte 7.
				int offset = entry[1] * 10 + (column + 7);
				entry[0] = (short) playerRecord[offset];
				entry[2] = (short) owner;

				// find the insertion point in the descending list
				int position = 9;
				// Scanning up from the bottom, position ends one below the first larger score, or
				// at 0 if none is larger. Ties go above earlier equal entries. Example: scores 9,
				// 7, 5, 0… and entry 6 stop at k 1, giving position 2.
				for (int k = 9; k >= 0; --k) {
					if (entry[0] < best[k][0]) {
						position = k + 1;
						break;
					}

					position = 0;
				}

				// Position 10 means the score is below all ten kept entries. Otherwise entries
				// from position down move one place and the last is dropped.
				if (position != 10) {
					for (int k = 9; k > position; --k) {
						best[k][0] = best[k - 1][0];
						best[k][1] = best[k - 1][1];
						best[k][2] = best[k - 1][2];
					}

					best[position][0] = entry[0];
					best[position][1] = entry[1];
					best[position][2] = entry[2];
				}
			}
		}

		// Only strictly positive scores are counted, so zero or negative places at the end of the
		// descending list do not add to topScorerCount.
		topScorerCount = 0;
		// best starts as zeros, so a score of zero can enter the list but a negative one cannot.
		topScorers = best;

		for (int index = 0; index < topScorers.length; ++index) {
			if (topScorers[index][0] > 0) {
				++topScorerCount;
			}

			if (topScorerCount == 10) {
				break;
			}
		}

	}

	public static void drawCalendarPage(int cursor, boolean redraw, int page) {
		// Only a pending redraw rebuilds the grid, labels and statusText. The status line, arrows
		// and blinking cursor frame below are drawn on every call.
		if (needRedraw) {
			TeamMenu.drawScreenChrome(true, false, true);
			cellHomeTeam = 0;
			cellAwayTeam = 0;
			statusText = "";
			// Moving the cursor above or below the four visible rows scrolls calendarFirstRow by
			// one row.
			if (cursor < 2 * calendarFirstRow) {
				--calendarFirstRow;
			} else if (cursor >= 2 * (calendarFirstRow + 4)) {
				++calendarFirstRow;
			}

			// Row r is drawn at calendarTop + r * 25, so the first visible row lands at y 49.
			calendarTop = 49 - calendarFirstRow * 25;

			for (int cell = 0; cell < 8; ++cell) {
				// Visible cells run from 2 * calendarFirstRow up to, but not including, 2 *
				// (calendarFirstRow + 4).
				if (cell < 4 + calendarFirstRow << 1 && cell >= calendarFirstRow << 1) {
					// stageType and the other stage fields read below belong to this cell once
					// this call returns.
					enterStage(cell, true, page, 0, -1);
					if (stageType != 0) {
						// Cells in a later month, or at or after daySlot in the current month,
						// show the coming pairing. Earlier cells show stored results.
						if (page >= currentMonth && (page != currentMonth || daySlot <= cell)) {
							cellHomeTeam = -1;
							// Only league-type stages read the user and opponent from
							// participantTeams. cellHomeTeam left at -1 means the cell is not
							// drawn.
							if (stageType != 2 && stageType != 3) {
								if (userSlot != -1 && opponentSlot != -1) {
									cellHomeTeam = participantTeams[userSlot];
									cellAwayTeam = participantTeams[opponentSlot];
									if (stageType == 4) {
										if (inFinalPair) {
											// The saved pair is read from the even index at or
											// below currentGroup, two bytes per pair.
											cellHomeTeam = (short) (finalPair[currentGroup >> 1 << 1] & 255);
											cellAwayTeam = (short) (finalPair[(currentGroup >> 1 << 1) + 1] & 255);
										} else {
											cellHomeTeam = -1;
										}
									}
								}
							} else if (stageType == 3 && inContinentalCup) {
								if (lastStageRounds[2] < 5) {
									// Rounds 0 to 2 take pairs 0 to 2 of continentalCupPairs, and
									// rounds 3 to 5 mirror them. Example: stageRound 4 reads index
									// (5 - 4) << 1 = 2, the pair of round 1, with sides set by
									// parity.
									if (stageRound <= 5) {
										// enterStage above sets userAtHome for every cell; here it
										// is set again from the parity of the round.
										userAtHome = (stageRound & 1) == 0;
										if (stageRound < 3) {
											cellHomeTeam = (short) (continentalCupPairs[stageRound << 1] & 255);
											cellAwayTeam = (short) (continentalCupPairs[(stageRound << 1) + 1] & 255);
										} else {
											cellHomeTeam = (short) (continentalCupPairs[5 - stageRound << 1] & 255);
											cellAwayTeam = (short) (continentalCupPairs[(5 - stageRound << 1) + 1] & 255);
										}
									}
								} else if (lastStageRounds[2] >= 5 && lastStageRounds[2] <= 12) {
									// From round 5 on, only the round at lastStageRounds[2] or the
									// next one or two are shown. The order of the two bytes
									// depends on the round's parity and on stagePlayed[2].
									if ((lastStageRounds[2] & 1) == 0) {
										if (stagePlayed[2] == 1) {
											if (stageRound == lastStageRounds[2] + 1) {
												cellAwayTeam = (short) (continentalCupPairs[1] & 255);
												cellHomeTeam = (short) (continentalCupPairs[0] & 255);
											}
										} else if (stageRound == lastStageRounds[2] + 1) {
											cellAwayTeam = (short) (continentalCupPairs[0] & 255);
											cellHomeTeam = (short) (continentalCupPairs[1] & 255);
										} else if (stageRound == lastStageRounds[2]) {
											cellHomeTeam = (short) (continentalCupPairs[0] & 255);
											cellAwayTeam = (short) (continentalCupPairs[1] & 255);
										}
									} else if (stagePlayed[2] == 1) {
										if (stageRound == lastStageRounds[2] + 2) {
											cellAwayTeam = (short) (continentalCupPairs[0] & 255);
											cellHomeTeam = (short) (continentalCupPairs[1] & 255);
										} else if (stageRound == lastStageRounds[2] + 1) {
											cellHomeTeam = (short) (continentalCupPairs[0] & 255);
											cellAwayTeam = (short) (continentalCupPairs[1] & 255);
										}
									} else if (stageRound == lastStageRounds[2]) {
										cellHomeTeam = (short) (continentalCupPairs[1] & 255);
										cellAwayTeam = (short) (continentalCupPairs[0] & 255);
									}
								}
							} else if (stageType == 2 && inNationalCup) {
								if (lastStageRounds[1] >= 2 && lastStageRounds[1] <= 10) {
									// The same scheme as the continental cup, using
									// nationalCupPair, lastStageRounds[1] and stagePlayed[1].
									if ((lastStageRounds[1] & 1) == 0) {
										if (stagePlayed[1] == 1) {
											if (stageRound == lastStageRounds[1] + 2) {
												cellAwayTeam = (short) (nationalCupPair[0] & 255);
												cellHomeTeam = (short) (nationalCupPair[1] & 255);
											} else if (stageRound == lastStageRounds[1] + 1) {
												cellHomeTeam = (short) (nationalCupPair[0] & 255);
												cellAwayTeam = (short) (nationalCupPair[1] & 255);
											}
										} else if (stageRound == lastStageRounds[1]) {
											cellAwayTeam = (short) (nationalCupPair[0] & 255);
											cellHomeTeam = (short) (nationalCupPair[1] & 255);
										}
									} else if (stagePlayed[1] == 1) {
										if (stageRound == lastStageRounds[1] + 1) {
											cellAwayTeam = (short) (nationalCupPair[0] & 255);
											cellHomeTeam = (short) (nationalCupPair[1] & 255);
										}
									} else if (stageRound == lastStageRounds[1] + 1) {
										cellAwayTeam = (short) (nationalCupPair[0] & 255);
										cellHomeTeam = (short) (nationalCupPair[1] & 255);
									} else if (stageRound == lastStageRounds[1]) {
										cellHomeTeam = (short) (nationalCupPair[0] & 255);
										cellAwayTeam = (short) (nationalCupPair[1] & 255);
									}
								} else if (lastStageRounds[1] == -1) {
									// lastStageRounds[1] of -1 shows rounds 3 and 4 from
									// nationalCupPair, with sides swapped for round 4.
									if (stageRound == 4) {
										cellAwayTeam = (short) (nationalCupPair[0] & 255);
										cellHomeTeam = (short) (nationalCupPair[1] & 255);
									} else if (stageRound == 3) {
										cellHomeTeam = (short) (nationalCupPair[0] & 255);
										cellAwayTeam = (short) (nationalCupPair[1] & 255);
									}
								}
							}

							if (cellHomeTeam != -1) {
								graphics.setColor(11653735);
								try {
									short home = cellHomeTeam;
									short away = cellAwayTeam;
									// Each cell is a 63 by 24 box at x 40 + (cell % 2) * 64.
									// userAtHome picks which stored team goes on the left.
									drawTeamIcon(graphics, userAtHome ? (int) home : (int) away, 40 + (cell % 2 << 6) + 5, calendarTop + (cell >> 1) * 25 + 3);
									drawTeamIcon(graphics, userAtHome ? (int) away : (int) home, 40 + (cell % 2 << 6) + 45, calendarTop + (cell >> 1) * 25 + 3);
									drawTitledText(graphics, "-", 40 + (cell % 2 << 6) + 30, calendarTop + (cell >> 1) * 25 + 5, 0, 1, 1);
									drawTitledText(graphics, userAtHome ? teamCodes[home] : teamCodes[away], 40 + (cell % 2 << 6) + 3, calendarTop + (cell >> 1) * 25 + 15, 0, 1, 2);
									drawTitledText(graphics, userAtHome ? teamCodes[away] : teamCodes[home], 40 + (cell % 2 << 6) + 62, calendarTop + (cell >> 1) * 25 + 15, 0, 4, 2);
									if (cursor == cell) {
										statusText = readString(userAtHome ? home : away, 0) + " " + resourceString(299) + " " + readString(userAtHome ? away : home, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (calendarResults[(page << 5) + cell * 4] != -2 || inFinalPair && stageType == 4) {
							// Results take 32 bytes per month and 4 per cell: home, away, home
							// goals and away goals. A home byte of -2 marks no result. Example:
							// page 3, cell 5 reads bytes 116 to 119.
							cellHomeTeam = (short) (calendarResults[(page << 5) + cell * 4] & 255);
							cellAwayTeam = (short) (calendarResults[(page << 5) + cell * 4 + 1] & 255);
							graphics.setColor(11653735);
							graphics.setColor(11653735);
							graphics.fillRect(40 + (cell % 2 << 6), calendarTop + (cell >> 1) * 25, 63, 24);
							drawTeamIcon(graphics, cellHomeTeam, 40 + (cell % 2 << 6) + 5, calendarTop + (cell >> 1) * 25 + 3);
							drawTeamIcon(graphics, cellAwayTeam, 40 + (cell % 2 << 6) + 45, calendarTop + (cell >> 1) * 25 + 3);
							drawTitledText(graphics, String.valueOf(calendarResults[(page << 5) + cell * 4 + 2]), 40 + (cell % 2 << 6) + 22, calendarTop + (cell >> 1) * 25 + 5, 0, 1, 1);
							drawTitledText(graphics, " : ", 40 + (cell % 2 << 6) + 33, calendarTop + (cell >> 1) * 25 + 5, 0, 2, 1);
							drawTitledText(graphics, String.valueOf(calendarResults[(page << 5) + cell * 4 + 3]), 40 + (cell % 2 << 6) + 44, calendarTop + (cell >> 1) * 25 + 5, 0, 4, 1);
							drawTitledText(graphics, teamCodes[cellHomeTeam], 40 + (cell % 2 << 6) + 3, calendarTop + (cell >> 1) * 25 + 15, 0, 1, 2);
							drawTitledText(graphics, teamCodes[cellAwayTeam], 40 + (cell % 2 << 6) + 62, calendarTop + (cell >> 1) * 25 + 15, 0, 4, 2);
							if (cursor == cell) {
								statusText = readString(cellHomeTeam, 0) + " " + resourceString(299) + " " + readString(cellAwayTeam, 0);
							}
						}
					}

					// detailText takes the name of the stage type at the cursor cell, even for an
					// empty cell.
					if (cursor == cell) {
						detailText = resourceString(stageTypeTexts[stageType]);
					}
				}
			}

			graphics.setClip(0, 0, 176, 206);
			Menu.drawBackground(graphics);
			drawTitledText(graphics, resourceString(monthTexts[page]), 23, 37, 0, 2, 0);
			// The two column headers are highlighted by the cursor's column parity.
			drawTitledText(graphics, resourceString(310), 70, 37, 0, 2, (cursor & 1) == 0 ? 1 : 0);
			drawTitledText(graphics, resourceString(311), 137, 37, 0, 2, (cursor & 1) != 0 ? 1 : 0);

			for (int row = 0; row < 4; ++row) {
				// Row labels count from 1 and shift with calendarFirstRow.
				drawTitledText(graphics, "" + (row + 1 + calendarFirstRow), 19, 59 + row * 25, 0, 1, cursor >> 1 == row + calendarFirstRow ? 1 : 0);
			}

			drawTitledText(graphics, detailText, 5, 168, 0, 1, 1);
		}

		// Texts of 25 characters or more scroll in a 120-pixel strip, which is first cleared to
		// palette[20] so old frames do not show through.
		if (statusText.length() < 25) {
			drawWrappedDefault(statusText, 5, 180, 12, 1, 1, 0, -1);
		} else {
			graphics.setColor(TeamMenu.palette[20]);
			graphics.fillRect(4, 178, 120, 12);
			drawMarquee(statusText, 5, 180, 120, 8, 0, false, 2);
		}

		// Pages 0 and 11 get different arrow calls from the pages between them.
		if (page == 0) {
			drawScrollArrows(108, 95, 63, 1, 1);
		} else if (page == 11) {
			drawScrollArrows(63, 95, 62, 1, 2);
		} else {
			drawScrollArrows(85, 95, 85, 1, 3);
		}

		// The frame blinks: stateTimer % 9 values 6 to 8 select the first color, and 0 to 5 the
		// second.
		graphics.setColor(stateTimer % 9 > 5 ? 16711680 : 16750848);
		graphics.drawRect(40 + (cursor % 2 << 6), calendarTop + cursor / 2 * 25, 62, 23);
	}

	public static String readString(int id, int kind) {
		int offset;
		byte[] table;
		// Kinds 0 and 2 both read teamRecords, with strides of 10 and 5. Other kinds read
		// playerFileRecords with stride 10.
		if (kind == 0 || kind == 2) {
			if (kind == 0) {
				offset = 0 + id * 10;
			} else {
				offset = id * 5;
			}

			table = teamRecords;
		} else {
			offset = id * 10;
			table = playerFileRecords;
		}

		// Each record starts with a 16-bit start offset, read as 0..65535, followed by a length
		// byte.
		int start = readShortBE(table, offset) & 0xffff;
		// A length byte above 127 reads as negative, and the String constructor then throws, so
		// the catch below returns "".
		byte length = table[offset + 2];

		try {
			// Ids at or above DOMESTIC_TEAM_COUNTS[0], the 44 teams of the first name file (times
			// 18 for kinds other than 0), take names from extraNameData, and lower ids from
			// nameData. Any decoding error gives an empty string.
			if (id >= DOMESTIC_TEAM_COUNTS[0] * (kind == 0 ? 1 : 18)) {
				return new String(extraNameData, start, length, "UTF-8");
			} else {
				return new String(nameData, start, length, "UTF-8");
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static int getTeamMoney(int teamId) {
		// The user's team uses live balance figures, except on screen mode 36, which reads the
		// stored value like any other team.
		if (teamId == userTeamId && TeamMenu.screenMode != 36) {
			return moneyBalance - moneySpent + moneyEarned;
		} else {
			// The stored short counts tens, capped at 60000. Example: 7000 gives 70000, returned
			// as 60000.
			int money = (readLastShort(teamId) & 0xffff) * 10;
			if (money > 60000) {
				money = 60000;
			}

			return money;
		}
	}

	public static void loadNameSlot(int slot, int teamId) {
		teamLabels[slot] = readString(teamId, 0);
		// && binds tighter, so this runs for slot 0 on screen mode 36, or whenever userFormation is
		// below zero.
		if (slot == 0 && TeamMenu.screenMode == 36 || userFormation < 0) {
			// Byte 8 of the 10-byte team record holds the team's formation. The choice is also
			// copied into teamPlan at 401, along with the team's default tactics at 435.
			userFormation = teamRecords[8 + teamId * 10];
			teamPlan[401] = (byte) userFormation;
			teamPlan[435] = DEFAULT_TACTICS[teamId];
		}

		// Slot 0 uses userFormation, which may have been set above. Other slots use the team's
		// stored formation.
		loadFormation(slot == 0 ? userFormation : (int) teamRecords[8 + teamId * 10]);

		// Only the first 18 of the team's 19 roster shorts are read, and each becomes a player
		// name (kind 1).
		for (int index = 0; index < 18; ++index) {
			short playerId = readShortBE(rosterData, teamId * 38 + (index << 1));
			squadNames[slot][index] = readString(playerId, 1);
		}

	}

	public static byte computeRating(int team, boolean startersOnly) {
		// Ids 254 and 255 have no roster and rate 0.
		if (team >= 254) {
			return 0;
		} else {
			byte[] top = new byte[8];
			short total = 0;

			for (int quarter = 0; quarter <= 3; ++quarter) {
				for (int k = 0; k < 8; ++k) {
					top[k] = 0;
				}

				// startersOnly limits the scan to the first 11 slots. Otherwise all 18 are read,
				// and bench slots beyond the starting formation get mask 0.
				for (int slot = 0; slot < (startersOnly ? 11 : 18); ++slot) {
					short playerId;
					if ((playerId = readShortBE(rosterData, team * 38 + (slot << 1))) != -1 && (playerId & 0x8000) == 0) {
						int pos = 7;
						int insertAt = 7;
						// position bit the player must have to play this slot without penalty
						int mask;
						// The mask depends on where the slot falls in the formation, which counts
						// as 1 keeper, then defenderCount, midfielderCount and forwardCount slots.
						// Midfield bits come from formationTable and are shifted up from bit 6.
						if (slot == 0) {
							mask = 1;
						} else if (slot < defenderCount + 1) {
							if (defenderCount == 3) {
								mask = 2;
							} else if (slot == 1) {
								mask = 4;
							} else if (slot == defenderCount) {
								mask = 8;
							} else {
								mask = 2;
							}
						} else if (slot < defenderCount + midfielderCount + 1) {
							mask = 1 << 6 + Tables.formationTable[currentFormation][slot - defenderCount - 1];
						} else if (slot < defenderCount + midfielderCount + forwardCount + 1) {
							mask = 8192;
						} else {
							mask = 0;
						}

						int value = Match.getCell(playerId, quarter) & 127;
						// A player whose position bits lack the mask loses 8. Bench slots always
						// lose 8, since nothing matches mask 0.
						if ((readShortBE(playerFileRecords, playerId * 10 + 4) & mask) == 0) {
							value -= 8;
						}

						// keep the eight best values in descending order
						for (; pos >= 0; --pos) {
							// top is reset to zeros each quarter, so values of 0 or below never
							// enter it.
							if (value <= top[pos]) {
								insertAt = pos + 1;
								break;
							}

							insertAt = 0;
						}

						if (insertAt != 8) {
							for (int k = 7; k > insertAt; --k) {
								top[k] = top[k - 1];
							}

							top[insertAt] = (byte) value;
						}
					}
				}

				// Four quarters of eight values give 32 values in total.
				for (int k = 0; k < 8; ++k) {
					total += top[k];
				}
			}

			// Shifting by 5 divides by 32, the average of the kept values. Example: all 32 equal
			// to 80 gives 2560 >> 5 = 80.
			return (byte) (total >> 5);
		}
	}

	public static int getRosterPlayer(int team, int slot) {
		// The short is widened with its sign, so an empty slot stays -1 for callers.
		return readShortBE(rosterData, team * 38 + (slot << 1));
	}

	private static int getPlayerBirthOffset(int player) {
		return playerFileRecords[player * 10 + 3] & 255;
	}

	public static int getPlayerAge(int player) {
		int year = gameYear;
		// After month 5 the previous season year is used.
		if (currentMonth > 5) {
			--year;
		}

		// Only for year 2009 is the plain age returned. For other years, ages of 16 or more wrap
		// into 16 to 35 (raw 45 gives 16 + 29 % 20 = 25). Java's remainder keeps the sign, so
		// younger ages are unchanged.
		return year == 2009 ? year - 1960 - getPlayerBirthOffset(player) : 16 + (year - 1960 - getPlayerBirthOffset(player) - 16) % 20;
	}

	public static String formatAmount(int amount) {
		String text;
		if (amount >= 1000) {
			// Adding 50 rounds to the nearest tenth of a thousand. Example: 12345 becomes 12395,
			// giving "12.3". 1960 becomes 2010, giving "2" with no decimal.
			amount += 50;
			int tenths;
			String whole;
			if ((tenths = amount % 1000 / 100) != 0) {
				whole = amount / 1000 + "." + tenths;
			} else {
				whole = String.valueOf(amount / 1000);
			}

			text = whole + resourceString(137);
		} else {
			text = amount + resourceString(79);
		}

		return resourceString(80) + text;
	}

	public static String joinPath(String first, String second, String third) {
		// No separator check: "a/", "b", "c" gives "a//b/c".
		return first + "/" + second + "/" + third;
	}
}
