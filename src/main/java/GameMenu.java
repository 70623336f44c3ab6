public final class GameMenu extends GameState {

	public static void applyMove(int direction) {
		if (pageId == 2) {
			if (pageCursor <= 2 || inEditMode) {
				if (direction == 1) {
					pending = false;
					if (inEditMode) {
						if (cursorCol <= 2) {
							slotValues[pageId - 1] = -1;
							return;
						}

						// Shift binds looser than minus, so this is ((cursorCol - 3) >> 1) + 3:
						// columns 3 and 4 give 3, and 5 and 6 give 4. -1 clears the slot.
						slotValues[pageId - 1] = (byte) ((cursorCol - 2 - 1 >> 1) + 3);
						return;
					}
				} else if (pageCursor > 2) {
					slotValues[pageId - 1] = (byte) ((cursorCol - 2 - 1 >> 1) + 3);
					if (inEditMode) {
						slotValues[pageId - 1] = (byte) (slotValues[pageId - 1] + 1);
						return;
					}
				} else if (pageCursor == 2) {
					slotValues[pageId - 1] = 3;
					return;
				}
			}
		} else if (pageId == 3 && (inEditMode || hasPendingEdit)) {
			if (direction == 1) {
				if (cursorCol > 5) {
					isLocked = false;
					slotValues[pageId - 1] = (byte) ((pageCursor - 5 - 1 >> 1) + 3);
					return;
				}

				if (!isLocked) {
					slotValues[pageId - 1] = -1;
					return;
				}
			} else if (pageCursor > 5) {
				// The same pairing offset by 5: pageCursor 6 and 7 give 3, and 8 and 9 give 4.
				// Edit mode adds one.
				slotValues[pageId - 1] = (byte) ((pageCursor - 5 - 1 >> 1) + 3);
				if (inEditMode) {
					slotValues[pageId - 1] = (byte) (slotValues[pageId - 1] + 1);
					return;
				}
			} else if (pageCursor == 5) {
				slotValues[pageId - 1] = 3;
				return;
			}
		}

	}

	public static int getRank(int player) {
		return playerData[player * 10 + 6] & 255;
	}

	public static int computeScore(int player) {
		int rank;
		// A rank of 254 scores nothing. A rank of 255 goes on with a fixed rating of 71, which is
		// a factor of 1.
		if ((rank = getRank(player)) == 254) {
			return 0;
		} else {
			int sum = 0;

			for (int quarter = 0; quarter <= 3; ++quarter) {
				int cell;
				int band;
				if ((cell = Match.getCell(player, quarter) & 127) >= 99) {
					band = 7;
				} else if (cell < 57) {
					band = 0;
				} else {
					// Cells 57 to 98 fall into bands 1 to 6, seven points wide. For example 70
					// gives (70 - 57) / 7 + 1 = 2, adding 3 * 3 = 9 to sum.
					band = (cell - 57) / 7 + 1;
				}

				int step = (byte) band + 1;
				sum += step * step;
			}

			byte rating = rank >= 254 ? (byte) 71 : computeRating(rank, false);
			int age;
			// Ages 30 to 34 count double above 29, so 32 becomes 35. Ages of 35 or more become 39,
			// so 40 - age stays at least 1.
			if ((age = computeYear(player)) > 29 && age < 35) {
				age = 29 + (age - 29 << 1);
			} else if (age >= 35) {
				age = 39;
			}

			// Example: sum 36, rating 80 and age 25 give 36 * (10 * 15 * 4000) / 1500 = 14400,
			// before scaling by scale[level] against scale[0].
			int value = sum * ((rating <= 70 ? 1 : rating - 70) * (40 - age) * 4000) / 1500;
			return Menu.roundScore(value * scale[level] * 10 / scale[0]) / 5;
		}
	}

	protected static void buildTopTen(boolean withExtra, int column) {
		drawText(32, playerIds);
		short[][] best = new short[10][3];
		// Each row has 16 slots. With withExtra the two extra indices reach slots 16 and 17 of the
		// selected row, which no other row contributes.
		int total = (rowCount << 4) + (withExtra ? 2 : 0);
		short[] entry = new short[3];

		for (int index = 0; index < total; ++index) {
			int owner = 0;
			if (withExtra && index >> 4 >= selectedRow) {
				// rows after the selected one move up; the selected row's slots come last
				if (index >> 4 >= selectedRow && index < (rowCount << 4) - 16) {
					entry[1] = (short) getSlotValue(playerIds[index + 16 >> 4], index & 15);
					owner = index + 16 >> 4;
				} else if (index >= (rowCount << 4) - 16 && selectedRow != -1) {
					entry[1] = (short) getSlotValue(playerIds[selectedRow], index - (rowCount << 4) + 16);
					owner = selectedRow;
				}
			} else {
				entry[1] = (short) getSlotValue(playerIds[index >> 4], index & 15);
				owner = index >> 4;
			}

			// -1 and any id with the top bit set are skipped. The rest index 10-byte records in
			// playerData, with column picking a byte from offset 7 on.
			if (entry[1] != -1 && (entry[1] & 0x8000) == 0) {
				int offset = entry[1] * 10 + (column + 7);
				entry[0] = (short) playerData[offset];
				entry[2] = (short) owner;

				// find the insertion point in the descending list
				int position = 9;
				for (int k = 9; k >= 0; --k) {
					// Only a strictly smaller stored score stops the scan, so a new entry lands
					// above earlier entries with an equal score. Position 10 means it is below all
					// ten and is dropped.
					if (entry[0] < best[k][0]) {
						position = k + 1;
						break;
					}

					position = 0;
				}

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
		// descending list do not add to topTenCount.
		topTenCount = 0;
		topTen = best;

		for (int index = 0; index < topTen.length; ++index) {
			if (topTen[index][0] > 0) {
				++topTenCount;
			}

			if (topTenCount == 10) {
				break;
			}
		}

	}

	public static void drawEntryList(int cursor, boolean redraw, int page) {
		if (isActive) {
			TeamMenu.drawScreenChrome(true, false, true);
			leftValue = 0;
			rightValue = 0;
			statusText = "";
			// There are two cells per row and four visible rows. The offset moves by only one row
			// per call, so a cursor that jumps further stays out of view for that call.
			if (cursor < 2 * scrollOffset) {
				--scrollOffset;
			} else if (cursor >= 2 * (scrollOffset + 4)) {
				++scrollOffset;
			}

			listTop = 49 - scrollOffset * 25;

			for (int cell = 0; cell < 8; ++cell) {
				// Visible cells run from 2 * scrollOffset up to, but not including, 2 *
				// (scrollOffset + 4).
				if (cell < 4 + scrollOffset << 1 && cell >= scrollOffset << 1) {
					setupCell(cell, true, page, 0, -1);
					if (menuMode != 0) {
						if (page >= roundNumber && (page != roundNumber || cursorSlot <= cell)) {
							leftValue = -1;
							if (menuMode != 2 && menuMode != 3) {
								if (selectedRow != -1 && pickIndex != -1) {
									leftValue = playerIds[selectedRow];
									rightValue = playerIds[pickIndex];
									if (menuMode == 4) {
										if (hasSavedGame) {
											// The saved pair is read from the even index at or
											// below saveIndex, two bytes per pair.
											leftValue = (short) (saveBytes[saveIndex >> 1 << 1] & 255);
											rightValue = (short) (saveBytes[(saveIndex >> 1 << 1) + 1] & 255);
										} else {
											leftValue = -1;
										}
									}
								}
							} else if (menuMode == 3 && isLocked) {
								if (counts[2] < 5) {
									if (cursorCol <= 5) {
										// reversed is set only here, so other modes draw with
										// whatever value it last held.
										reversed = (cursorCol & 1) == 0;
										if (cursorCol < 3) {
											leftValue = (short) (pairBytes[cursorCol << 1] & 255);
											rightValue = (short) (pairBytes[(cursorCol << 1) + 1] & 255);
										} else {
											// Columns 3 to 5 mirror columns 2 to 0. For example,
											// column 4 reads the pair at bytes 2 and 3.
											leftValue = (short) (pairBytes[5 - cursorCol << 1] & 255);
											rightValue = (short) (pairBytes[(5 - cursorCol << 1) + 1] & 255);
										}
									}
								} else if (counts[2] >= 5 && counts[2] <= 12) {
									if ((counts[2] & 1) == 0) {
										if (dirFlags[2] == 1) {
											if (cursorCol == counts[2] + 1) {
												rightValue = (short) (pairBytes[1] & 255);
												leftValue = (short) (pairBytes[0] & 255);
											}
										} else if (cursorCol == counts[2] + 1) {
											rightValue = (short) (pairBytes[0] & 255);
											leftValue = (short) (pairBytes[1] & 255);
										} else if (cursorCol == counts[2]) {
											leftValue = (short) (pairBytes[0] & 255);
											rightValue = (short) (pairBytes[1] & 255);
										}
									} else if (dirFlags[2] == 1) {
										if (cursorCol == counts[2] + 2) {
											rightValue = (short) (pairBytes[0] & 255);
											leftValue = (short) (pairBytes[1] & 255);
										} else if (cursorCol == counts[2] + 1) {
											leftValue = (short) (pairBytes[0] & 255);
											rightValue = (short) (pairBytes[1] & 255);
										}
									} else if (cursorCol == counts[2]) {
										leftValue = (short) (pairBytes[1] & 255);
										rightValue = (short) (pairBytes[0] & 255);
									}
								}
							} else if (menuMode == 2 && pending) {
								if (counts[1] >= 2 && counts[1] <= 10) {
									if ((counts[1] & 1) == 0) {
										if (dirFlags[1] == 1) {
											if (cursorCol == counts[1] + 2) {
												rightValue = (short) (pairBytes2[0] & 255);
												leftValue = (short) (pairBytes2[1] & 255);
											} else if (cursorCol == counts[1] + 1) {
												leftValue = (short) (pairBytes2[0] & 255);
												rightValue = (short) (pairBytes2[1] & 255);
											}
										} else if (cursorCol == counts[1]) {
											rightValue = (short) (pairBytes2[0] & 255);
											leftValue = (short) (pairBytes2[1] & 255);
										}
									} else if (dirFlags[1] == 1) {
										if (cursorCol == counts[1] + 1) {
											rightValue = (short) (pairBytes2[0] & 255);
											leftValue = (short) (pairBytes2[1] & 255);
										}
									} else if (cursorCol == counts[1] + 1) {
										rightValue = (short) (pairBytes2[0] & 255);
										leftValue = (short) (pairBytes2[1] & 255);
									} else if (cursorCol == counts[1]) {
										leftValue = (short) (pairBytes2[0] & 255);
										rightValue = (short) (pairBytes2[1] & 255);
									}
								} else if (counts[1] == -1) {
									if (cursorCol == 4) {
										rightValue = (short) (pairBytes2[0] & 255);
										leftValue = (short) (pairBytes2[1] & 255);
									} else if (cursorCol == 3) {
										leftValue = (short) (pairBytes2[0] & 255);
										rightValue = (short) (pairBytes2[1] & 255);
									}
								}
							}

							if (leftValue != -1) {
								graphics.setColor(11653735);
								try {
									short home = leftValue;
									short away = rightValue;
									drawNumber(graphics, reversed ? (int) home : (int) away, 40 + (cell % 2 << 6) + 5, listTop + (cell >> 1) * 25 + 3);
									drawNumber(graphics, reversed ? (int) away : (int) home, 40 + (cell % 2 << 6) + 45, listTop + (cell >> 1) * 25 + 3);
									drawString(graphics, "-", 40 + (cell % 2 << 6) + 30, listTop + (cell >> 1) * 25 + 5, 0, 1, 1);
									drawString(graphics, reversed ? labels[home] : labels[away], 40 + (cell % 2 << 6) + 3, listTop + (cell >> 1) * 25 + 15, 0, 1, 2);
									drawString(graphics, reversed ? labels[away] : labels[home], 40 + (cell % 2 << 6) + 62, listTop + (cell >> 1) * 25 + 15, 0, 4, 2);
									if (cursor == cell) {
										statusText = readString(reversed ? home : away, 0) + " " + getText(299) + " " + readString(reversed ? away : home, 0);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (entries[(page << 5) + cell * 4] != -2 || hasSavedGame && menuMode == 4) {
							leftValue = (short) (entries[(page << 5) + cell * 4] & 255);
							rightValue = (short) (entries[(page << 5) + cell * 4 + 1] & 255);
							graphics.setColor(11653735);
							graphics.setColor(11653735);
							graphics.fillRect(40 + (cell % 2 << 6), listTop + (cell >> 1) * 25, 63, 24);
							drawNumber(graphics, leftValue, 40 + (cell % 2 << 6) + 5, listTop + (cell >> 1) * 25 + 3);
							drawNumber(graphics, rightValue, 40 + (cell % 2 << 6) + 45, listTop + (cell >> 1) * 25 + 3);
							drawString(graphics, String.valueOf(entries[(page << 5) + cell * 4 + 2]), 40 + (cell % 2 << 6) + 22, listTop + (cell >> 1) * 25 + 5, 0, 1, 1);
							drawString(graphics, " : ", 40 + (cell % 2 << 6) + 33, listTop + (cell >> 1) * 25 + 5, 0, 2, 1);
							drawString(graphics, String.valueOf(entries[(page << 5) + cell * 4 + 3]), 40 + (cell % 2 << 6) + 44, listTop + (cell >> 1) * 25 + 5, 0, 4, 1);
							drawString(graphics, labels[leftValue], 40 + (cell % 2 << 6) + 3, listTop + (cell >> 1) * 25 + 15, 0, 1, 2);
							drawString(graphics, labels[rightValue], 40 + (cell % 2 << 6) + 62, listTop + (cell >> 1) * 25 + 15, 0, 4, 2);
							if (cursor == cell) {
								statusText = readString(leftValue, 0) + " " + getText(299) + " " + readString(rightValue, 0);
							}
						}
					}

					if (cursor == cell) {
						footerText = getText(modeLabels[menuMode]);
					}
				}
			}

			graphics.setClip(0, 0, 176, 206);
			Menu.drawBackground(graphics);
			drawString(graphics, getText(headers[page]), 23, 37, 0, 2, 0);
			drawString(graphics, getText(310), 70, 37, 0, 2, (cursor & 1) == 0 ? 1 : 0);
			drawString(graphics, getText(311), 137, 37, 0, 2, (cursor & 1) != 0 ? 1 : 0);

			for (int row = 0; row < 4; ++row) {
				drawString(graphics, "" + (row + 1 + scrollOffset), 19, 59 + row * 25, 0, 1, cursor >> 1 == row + scrollOffset ? 1 : 0);
			}

			drawString(graphics, footerText, 5, 168, 0, 1, 1);
		}

		// Text under 25 characters goes in the box. Longer text is drawn over a filled area with a
		// width of 120.
		if (statusText.length() < 25) {
			drawStringBox(statusText, 5, 180, 12, 1, 1, 0, -1);
		} else {
			graphics.setColor(TeamMenu.palette[20]);
			graphics.fillRect(4, 178, 120, 12);
			drawString(statusText, 5, 180, 120, 8, 0, false, 2);
		}

		if (page == 0) {
			drawArrow(108, 95, 63, 1, 1);
		} else if (page == 11) {
			drawArrow(63, 95, 62, 1, 2);
		} else {
			drawArrow(85, 95, 85, 1, 3);
		}

		// The frame is red for three of every nine ticks (remainders 6 to 8) and orange otherwise.
		graphics.setColor(blinkCounter % 9 > 5 ? 16711680 : 16750848);
		graphics.drawRect(40 + (cursor % 2 << 6), listTop + cursor / 2 * 25, 62, 23);
	}

	public static String readString(int id, int kind) {
		int offset;
		byte[] table;
		// Kinds 0 and 2 both read teamRecords, with strides of 10 and 5. Other kinds read
		// playerRecords with stride 10.
		if (kind == 0 || kind == 2) {
			if (kind == 0) {
				offset = 0 + id * 10;
			} else {
				offset = id * 5;
			}

			table = teamRecords;
		} else {
			offset = id * 10;
			table = playerRecords;
		}

		// Each record starts with an unsigned 2-byte offset into the name pool, followed by a
		// length byte.
		int start = readShort(table, offset) & 0xffff;
		byte length = table[offset + 2];

		try {
			// Ids at or above the first team count (times 18 for kinds other than 0) take names
			// from nameBytesA, and lower ids from nameBytesB. Any decoding error gives an empty
			// string.
			if (id >= teamSizes[0] * (kind == 0 ? 1 : 18)) {
				return new String(nameBytesA, start, length, "UTF-8");
			} else {
				return new String(nameBytesB, start, length, "UTF-8");
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static int getDelay(int id) {
		if (id == specialId && TeamMenu.screenMode != 36) {
			return timingC - timingB + timingA;
		} else {
			// Example: strength 7000 gives 70000, which is capped to 60000.
			int delay = (getStrength(id) & 0xffff) * 10;
			if (delay > 60000) {
				delay = 60000;
			}

			return delay;
		}
	}

	public static void loadNameSlot(int slot, int teamId) {
		playerNames[slot] = readString(teamId, 0);
		// && binds tighter, so this runs for slot 0 on screen mode 36, or whenever selectedTeam is
		// below zero.
		if (slot == 0 && TeamMenu.screenMode == 36 || selectedTeam < 0) {
			selectedTeam = teamRecords[8 + teamId * 10];
			saveSlots[401] = (byte) selectedTeam;
			saveSlots[435] = ratings[teamId];
		}

		setBank(slot == 0 ? selectedTeam : (int) teamRecords[8 + teamId * 10]);

		// Roster records are 38 bytes, which is nineteen shorts; only the first 18 are read here.
		for (int index = 0; index < 18; ++index) {
			short playerId = readShort(rosterData, teamId * 38 + (index << 1));
			teamNames[slot][index] = readString(playerId, 1);
		}

	}

	public static byte computeRating(int team, boolean startersOnly) {
		if (team >= 254) {
			return 0;
		} else {
			byte[] top = new byte[8];
			short total = 0;

			for (int quarter = 0; quarter <= 3; ++quarter) {
				for (int k = 0; k < 8; ++k) {
					top[k] = 0;
				}

				for (int slot = 0; slot < (startersOnly ? 11 : 18); ++slot) {
					short playerId;
					if ((playerId = readShort(rosterData, team * 38 + (slot << 1))) != -1 && (playerId & 0x8000) == 0) {
						int pos = 7;
						int insertAt = 7;
						// position bit the player must have to play this slot without penalty
						int mask;
						if (slot == 0) {
							mask = 1;
						} else if (slot < teamSize + 1) {
							if (teamSize == 3) {
								mask = 2;
							} else if (slot == 1) {
								mask = 4;
							} else if (slot == teamSize) {
								mask = 8;
							} else {
								mask = 2;
							}
						} else if (slot < teamSize + extraCount + 1) {
							mask = 1 << 6 + Tables.formationTable[formationIndex][slot - teamSize - 1];
						} else if (slot < teamSize + extraCount + benchCount + 1) {
							mask = 8192;
						} else {
							mask = 0;
						}

						int value = Match.getCell(playerId, quarter) & 127;
						if ((readShort(playerRecords, playerId * 10 + 4) & mask) == 0) {
							value -= 8;
						}

						// keep the eight best values in descending order
						for (; pos >= 0; --pos) {
							// top starts at zero and a tie goes after the equal value, so a value
							// of zero or below is never kept. Empty places count as zero and the
							// result is never negative.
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

				for (int k = 0; k < 8; ++k) {
					total += top[k];
				}
			}

			// The four quarters each keep eight values, so total sums 32 values and the shift by 5
			// gives their mean, rounded down.
			return (byte) (total >> 5);
		}
	}

	public static int getSlotValue(int team, int slot) {
		return readShort(rosterData, team * 38 + (slot << 1));
	}

	private static int getFlag(int player) {
		return playerRecords[player * 10 + 3] & 255;
	}

	public static int computeYear(int player) {
		int year = seasonYear;
		// After round 5 the previous season year is used.
		if (roundNumber > 5) {
			--year;
		}

		// Outside that year the result wraps into 16 to 35 when non-negative. A raw value of 45
		// becomes 16 + 29 % 20 = 25.
		return year == 2009 ? year - 1960 - getFlag(player) : 16 + (year - 1960 - getFlag(player) - 16) % 20;
	}

	public static String formatAmount(int amount) {
		String text;
		if (amount >= 1000) {
			// Adding 50 rounds to the nearest hundred, so 1250 shows as 1.3. 2960 shows as 3,
			// because a zero tenth is dropped.
			amount += 50;
			int tenths;
			String whole;
			if ((tenths = amount % 1000 / 100) != 0) {
				whole = amount / 1000 + "." + tenths;
			} else {
				whole = String.valueOf(amount / 1000);
			}

			text = whole + getText(137);
		} else {
			text = amount + getText(79);
		}

		return getText(80) + text;
	}

	public static String joinPath(String first, String second, String third) {
		return first + "/" + second + "/" + third;
	}
}
