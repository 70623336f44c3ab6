/*
 * Simulates a competition of groups of four followed by a knockout bracket, keeping all its tables
 * in static fields shared by the methods. prepareSchedule lists a round's pairings in fixtures,
 * finds the player's opponent and reserves the player's slot through findUserMatch. simulateRound
 * then replays the same pairings through simulateMatch, which rolls each result from the strength
 * gap, updates goal difference and goals in teams, and writes the score into fixtures. The
 * player's match is deferred through pendingUser unless it is asked for; when it is played on the
 * random path it gets timed goal events and a resultHistory entry instead of squad statistics.
 * After the last group round rankGroups seeds the bracket, and each knockout stage moves winners
 * up one level of it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// DEP: javax.microedition.lcdui.Canvas
// DEP: javax.microedition.lcdui.Graphics
// DEP: javax.microedition.lcdui.Image
public class GameCore extends Canvas implements Tables, Runnable {
	static Graphics graphics;

	public static boolean useFixedScore = false;

	/**
	 * Chooses the fixed result from 1 to 3: the player scores fixedScores[index - 1] and the
	 * opponent fixedScores[3 - index], so 3 gives 3–0, 2 gives 1–1 and 1 gives 0–3.
	 */
	public static int fixedResultIndex = 3;

	private static int[] fixedScores = { 0, 1, 3 };

	private static int fixedGoalsFor;

	private static int fixedGoalsAgainst;

	private static int[] lookupTable;

	private static int[] offsetTable;

	protected static Image image;

	protected static int state;

	public static int round;

	// per team: [0] strength, [1] points, [2..4] wins/draws/losses, [5..6] goal difference, [7] goals scored
	protected static byte[][] teams;

	/**
	 * Knockout ladder of team indexes: 16 entries from offset 0, then 8, 4 and 2 entries and a
	 * single winner at offsets 16, 24, 28 and 30. Each tie reads a pair from one level and writes
	 * its winner into the next.
	 */
	protected static byte[] bracket;

	/**
	 * Indexed by stage - 3 to read a level and by stage - 2 to write the next one, so stage 3
	 * reads 0..15 into 16..23 and stage 6 reads 28..29 into 30.
	 */
	protected static final byte[] bracketOffsets = { 0, 16, 24, 28, 30 };

	protected static short[] teamIds;

	public static int selection;

	protected static int stage;

	protected static int playerTeam;

	// four bytes per match: home, away, home goals, away goals
	protected static byte[] fixtures;

	/**
	 * Four bytes per match slot (home id, away id, home goals, away goals); each round owns a
	 * 32-byte block at round << 5, and matchSlot << 2 picks one of its eight entries.
	 */
	protected static byte[] resultHistory;

	protected static int fixtureCount;

	/**
	 * Index of the player's match in fixtures as found by findUserMatch, or -1; the random path
	 * steps over this slot so the player's result can be written there.
	 */
	private static int playerFixture;

	private static byte fixedOutcome;

	protected static int teamCount;

	protected static boolean decideWinner;

	/**
	 * Player's goals at [0] and opponent's at [1]; the fixed path maps them to home and away by
	 * which side the player is on.
	 */
	public static int[] matchScore;

	private static int tickCount;

	public static int matchday;

	public static boolean playerQualified;

	static int matchSlot;

	/**
	 * Set by simulateMatch when it skipped the player's match, so callers leave the table and the
	 * bracket untouched for that pairing.
	 */
	private static boolean pendingUser;

	public static int highlightCount;

	public static short[] highlightIds;

	/**
	 * Tie-break from the player's fixed-score match, 3 when the home side goes through and 0 or 1
	 * otherwise; simulateRound uses it to settle the player's tie.
	 */
	public static int tieBreakResult;

	// [side][goal][0] time in seconds, [1] scorer slot, [2] extra value
	private static int[][][] goalEvents = new int[2][12][3];

	private static byte[] eventCounters = new byte[2];

	/**
	 * Marks the return leg: home and away swap, and the group pairing index moves to the odd
	 * value.
	 */
	private static boolean reverseFixtures;

	/**
	 * Set by rankGroups so the final group round seeds the bracket only once.
	 */
	public static boolean groupsRanked;

	public static boolean playerAtHome;

	public static int opponentTeam;

	public static byte[] userTeamPlan;

	// Returns the outcome in the low nibble (3 home win, 2 draw, 1 away win) and the tie-break result in the high nibble.
	protected static byte simulateMatch(int home, int away, boolean playPlayerMatch, boolean homeAdvantage,
					boolean allowDraw, boolean recordStats, int competition, boolean recordHighlights) {
		// Becomes 1 once the player's match is really played here, which later sends it to goal
		// events and resultHistory instead of squad statistics.
		int playerPlayed = 0;
		if (home == playerTeam || away == playerTeam) {
			if (!playPlayerMatch) {
				pendingUser = true;
				// The player's match is not played here. It reports a win for the player's side
				// and records nothing, and callers check pendingUser.
				return (byte) (home == playerTeam ? 3 : 1);
			}
			pendingUser = false;
			if (useFixedScore) {
				fixedGoalsFor = fixedScores[fixedResultIndex - 1];
				fixedGoalsAgainst = fixedScores[3 - fixedResultIndex];
				matchScore[0] = fixedGoalsFor;
				matchScore[1] = fixedGoalsAgainst;
			}

			// The player's result goes into the slot findUserMatch reserved, not the next free
			// one.
			fixtureCount = playerFixture;
			playerPlayed = 1;
			if (useFixedScore) {
				fixtures[fixtureCount << 2] = (byte) home;
				resultHistory[(round << 5) + (matchSlot << 2)] = (byte) teamIds[home];
				fixtures[(fixtureCount << 2) + 1] = (byte) away;
				resultHistory[(round << 5) + (matchSlot << 2) + 1] = (byte) teamIds[away];
				// Goal difference is a big-endian short in bytes 5 and 6; this path writes the two
				// bytes by hand, the random path uses writeShort.
				short homeDiff = readShort(teams[home], 5);
				int newHomeDiff;
				if (home == playerTeam) {
					resultHistory[(round << 5) + (matchSlot << 2) + 2] = fixtures[(fixtureCount << 2) + 2] = (byte) matchScore[0];
					resultHistory[(round << 5) + (matchSlot << 2) + 3] = fixtures[(fixtureCount << 2) + 3] = (byte) matchScore[1];
					newHomeDiff = homeDiff + (matchScore[0] - matchScore[1]);
				} else {
					resultHistory[(round << 5) + (matchSlot << 2) + 3] = fixtures[(fixtureCount << 2) + 3] = (byte) matchScore[0];
					resultHistory[(round << 5) + (matchSlot << 2) + 2] = fixtures[(fixtureCount << 2) + 2] = (byte) matchScore[1];
					newHomeDiff = homeDiff + (matchScore[1] - matchScore[0]);
				}

				teams[home][5] = (byte) (newHomeDiff >> 8 & 0xff);
				teams[home][6] = (byte) newHomeDiff;
				// The home side's goals before this match feed the tie-break below.
				byte previousGoals = teams[home][7];
				teams[home][7] += (byte) (home == playerTeam ? matchScore[0] : matchScore[1]);
				short awayDiff = readShort(teams[away], 5);
				int newAwayDiff;
				if (home == playerTeam) {
					newAwayDiff = awayDiff + (matchScore[1] - matchScore[0]);
				} else {
					newAwayDiff = awayDiff + (matchScore[0] - matchScore[1]);
				}

				teams[away][5] = (byte) (newAwayDiff >> 8 & 0xff);
				teams[away][6] = (byte) newAwayDiff;
				teams[away][7] += (byte) (home == playerTeam ? matchScore[1] : matchScore[0]);
				// fixedOutcome is from the player's view because matchScore[0] holds the player's
				// goals; the return flips it with 4 - outcome when the player is away.
				if (matchScore[0] > matchScore[1]) {
					fixedOutcome = 3;
				} else if (matchScore[0] == matchScore[1]) {
					fixedOutcome = 2;
				} else {
					fixedOutcome = 1;
				}

				tieBreakResult = 0;
				if (decideWinner) {
					tieBreakResult = readShort(teams[home], 5) <= 0 && (readShort(teams[home], 5) != 0 || previousGoals
									<= (home == playerTeam ? matchScore[0] : matchScore[1])) ? 1 : 3;
				}

				return (byte) (tieBreakResult << 4 | (home == playerTeam ? (int) fixedOutcome : 4 - fixedOutcome));
			}
		}

		pendingUser = false;
		// A deferred player match left fixtureCount equal to its reserved slot, so this bump keeps
		// the slot free. Trace: player reserved slot 1, match 0 fills slot 0, the player's call
		// returns early, the next call sees 1 == 1 and writes into slot 2.
		if (playerTeam != -1 && playerFixture == fixtureCount && playerPlayed == 0) {
			fixtureCount++;
		}

		// Home advantage adds 4 to the home strength before the gap is measured; the outcome is
		// rolled for the stronger side and turned back to the home view afterwards.
		int[] strength = new int[2];
		strength[0] = teams[home][0];
		if (homeAdvantage) {
			strength[0] += 4;
		}
		strength[1] = teams[away][0];
		int stronger = strength[0] >= strength[1] ? 0 : 1;
		int gap = strength[stronger] - strength[1 - stronger];
		int drawChance = 20;
		int winChance;
		// Gap 0 gives win 30, draw 20 and loss 30. Gap 5 gives win 45 and draw 20, so rolls up to
		// 45 win and 46–65 draw. From gap 10 on, win plus draw reaches 80 (gap 14: 72 + 8), so the
		// weaker side can no longer win.
		if (gap <= 10) {
			winChance = 30 + gap * 3;
		} else if (gap <= 16) {
			drawChance = 20 - (gap - 10) * 3;
			winChance = 30 + gap * 3;
		} else {
			winChance = 80;
			drawChance = 0;
		}

		int roll = randomRange(1, 80);
		byte outcome;
		if (roll <= winChance) {
			outcome = 3;
		} else if (roll <= winChance + drawChance) {
			outcome = 2;
		} else {
			outcome = 1;
		}

		// Flipping with 4 - outcome turns a stronger-away result into the home view, where 3 is a
		// home win and 1 an away win.
		if (stronger == 1) {
			outcome = (byte) (4 - outcome);
		}

		// goals of the losing side
		int baseRoll = randomRange(1, 173);
		int baseGoals;
		// Thresholds 80, 160, 170 and 172 split the roll into 0, 1, 2 and 3 goals, and anything
		// higher gives 4, so low scores dominate.
		if (baseRoll <= 80) {
			baseGoals = 0;
		} else if (baseRoll <= 160) {
			baseGoals = 1;
		} else if (baseRoll <= 170) {
			baseGoals = 2;
		} else if (baseRoll <= 172) {
			baseGoals = 3;
		} else {
			baseGoals = 4;
		}

		// winning margin
		int marginRoll = randomRange(1, 200);
		int margin;
		// Margin is 1 up to 80, 2 up to 160, 3 up to 180, 4 up to 190, and above that a second
		// roll between 3 and 4.
		if (marginRoll <= 80) {
			margin = 1;
		} else if (marginRoll <= 160) {
			margin = 2;
		} else if (marginRoll <= 180) {
			margin = 3;
		} else if (marginRoll <= 190) {
			margin = 4;
		} else {
			margin = randomRange(3, 4);
		}

		// Only the player's played match is adjusted, by plan byte 435: value 0 raises the margin
		// (roll below 70) and the base goals (roll below 30), value 1 lowers them. When both rolls
		// hit, the margin change is undone, so with plan 0 both sides simply score one more.
		if ((home == playerTeam || away == playerTeam) && playerPlayed != 0) {
			int marginBonusRoll = randomRange(1, 100);
			int baseBonusRoll = randomRange(1, 100);
			int bonuses = 0;
			if (userTeamPlan[435] == 0) {
				if (marginBonusRoll < 70) {
					margin++;
					bonuses++;
				}

				if (baseBonusRoll < 30) {
					baseGoals++;
					bonuses++;
				}

				if (bonuses == 2) {
					margin--;
				}
			} else if (userTeamPlan[435] == 1) {
				if (marginBonusRoll < 70) {
					margin--;
					bonuses++;
				}

				if (baseBonusRoll < 30) {
					baseGoals--;
					bonuses++;
				}

				if (bonuses == 2) {
					margin++;
				}
			}
		}

		// The lowering path can take margin below one or base goals below zero.
		if (margin < 1) {
			margin = 1;
		}

		if (baseGoals < 0) {
			baseGoals = 0;
		}

		int winnerGoals;
		// In a draw both sides score baseGoals; otherwise the winner gets margin goals more.
		if (outcome == 2) {
			winnerGoals = baseGoals;
		} else {
			winnerGoals = margin + baseGoals;
		}

		// One goal goes to the winner when a draw is not allowed, when competition 2 reaches
		// matchday 12 level, or in a deciding leg whose score would exactly mirror the stored
		// goals of both teams. A draw then becomes a win for the stronger side.
		int extraGoal = 0;
		int tieBreak = 0;
		if (winnerGoals == baseGoals && !allowDraw) {
			extraGoal = 1;
		} else if (competition == 2 && matchday == 12) {
			if (winnerGoals == baseGoals) {
				extraGoal = 1;
			}
		} else if ((competition == 2 && matchday > 5 || competition == 1 && matchday > 2) && decideWinner
						&& (outcome >= 2 ? winnerGoals : baseGoals) == teams[away][7]
						&& (outcome >= 2 ? baseGoals : winnerGoals) == teams[home][7]) {
			extraGoal = 1;
		}

		if (extraGoal != 0) {
			winnerGoals++;
			if (outcome == 2) {
				outcome = (byte) (stronger == 0 ? 3 : 1);
			} else if (winnerGoals == baseGoals) {
				outcome = 2;
			}
		}

		// Squad statistics go to every match except the player's played one, and competitions -1
		// and 3 record none.
		if (home != playerTeam && away != playerTeam || playerPlayed == 0) {
			if (competition != -1 && competition != 3) {
				short[] homeSquad = getFirstEleven(teamIds[home]);
				distributeStats(outcome >= 2 ? winnerGoals : baseGoals, recordStats, homeSquad, competition, recordHighlights);
				short[] awaySquad = getFirstEleven(teamIds[away]);
				distributeStats(outcome >= 2 ? baseGoals : winnerGoals, recordStats, awaySquad, competition, recordHighlights);
			}
		} else {
			// Worked: the player at home losing 1–3 has outcome 1, so playerGoals takes baseGoals
			// 1 and opponentGoals takes winnerGoals 3.
			int playerGoals = winnerGoals;
			int opponentGoals = baseGoals;
			if (home == playerTeam && outcome == 1 || away == playerTeam && outcome != 1) {
				playerGoals = baseGoals;
				opponentGoals = winnerGoals;
			}

			// side whose last goal is the deciding one in extra time
			int lateGoalSide = extraGoal != 0 ? playerGoals == winnerGoals ? 0 : 1 : -1;
			// Every slot is reset to -1 so goals beyond this match's count read as empty.
			for (int slot = 0; slot < 12; slot++) {
				goalEvents[1][slot][2] = -1;
				goalEvents[0][slot][2] = -1;
				goalEvents[1][slot][1] = -1;
				goalEvents[0][slot][1] = -1;
				goalEvents[1][slot][0] = -1;
				goalEvents[0][slot][0] = -1;
			}

			eventCounters[1] = 0;
			eventCounters[0] = 0;
			for (int side = 0; side < 2; side++) {
				for (int goal = 0; goal < (side == 0 ? playerGoals : opponentGoals); goal++) {
					// The deciding goal falls after ninety minutes, seconds 5460–6240 or
					// 6360–7140, that is minutes 91–104 or 106–119.
					if (side == lateGoalSide && goal == (side == 0 ? playerGoals : opponentGoals) - 1) {
						goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(5460, 6240) : randomRange(6360, 7140);
					} else {
						// Other goals fall in minutes 2–44 or 46–89, seconds 120–2640 or
						// 2760–5340.
						goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
						if (side == 1) {
							// no two goals in the same minute
							for (int other = 0; other < playerGoals; other++) {
								while (goalEvents[1][goal][0] / 60 == goalEvents[0][other][0] / 60) {
									goalEvents[1][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
								}
							}
						}

						// The new time is rerolled while it shares a minute with the earlier goal
						// being compared, then swapped with it if earlier, which moves later times
						// towards the end of the side's list.
						for (int earlier = 0; earlier < goal; earlier++) {
							while (goalEvents[side][earlier][0] / 60 == goalEvents[side][goal][0] / 60) {
								goalEvents[side][goal][0] = randomRange(0, 1) == 0 ? randomRange(120, 2640) : randomRange(2760, 5340);
							}

							if (goalEvents[side][earlier][0] > goalEvents[side][goal][0]) {
								int time = goalEvents[side][earlier][0];
								goalEvents[side][earlier][0] = goalEvents[side][goal][0];
								goalEvents[side][goal][0] = time;
							}
						}
					}

					// Scorer slots favour the front: up to 30 gives slot 10, up to 50 slot 9, up
					// to 85 slots 5–8 by roll % 4 (62 gives 7), and above that slots 1–4 (90 gives
					// 3).
					int scorerRoll = randomRange(0, 100);
					if (scorerRoll <= 30) {
						goalEvents[side][goal][1] = 10;
					} else if (scorerRoll <= 50) {
						goalEvents[side][goal][1] = 9;
					} else if (scorerRoll <= 85) {
						goalEvents[side][goal][1] = scorerRoll % 4 + 5;
					} else {
						goalEvents[side][goal][1] = scorerRoll % 4 + 1;
					}
				}
			}

			// The player's match is stored from the home side's view with this match's goals.
			resultHistory[(round << 5) + (matchSlot << 2)] = (byte) teamIds[home];
			resultHistory[(round << 5) + (matchSlot << 2) + 1] = (byte) teamIds[away];
			byte homeGoals = (byte) (outcome >= 2 ? winnerGoals : baseGoals);
			byte awayGoals = (byte) (outcome >= 2 ? baseGoals : winnerGoals);
			resultHistory[(round << 5) + (matchSlot << 2) + 2] = homeGoals;
			resultHistory[(round << 5) + (matchSlot << 2) + 3] = awayGoals;
		}

		// Totals are read from the home view: outcome 3 means the home side scored winnerGoals,
		// otherwise baseGoals; in a draw both are equal, so either reading holds.
		int homeConceded = outcome == 3 ? baseGoals : winnerGoals;
		short homeDiff = readShort(teams[home], 5);
		int newHomeDiff;
		if (outcome == 3) {
			newHomeDiff = homeDiff + (winnerGoals - baseGoals);
		} else {
			newHomeDiff = homeDiff + (baseGoals - winnerGoals);
		}

		writeShort(teams[home], 5, (short) newHomeDiff);
		int homeScored = outcome == 3 ? winnerGoals : baseGoals;
		byte previousHomeGoals = teams[home][7];
		teams[home][7] = (byte) (previousHomeGoals + homeScored);
		short awayDiff = readShort(teams[away], 5);
		int newAwayDiff;
		if (outcome == 3) {
			newAwayDiff = awayDiff + (baseGoals - winnerGoals);
		} else {
			newAwayDiff = awayDiff + (winnerGoals - baseGoals);
		}

		writeShort(teams[away], 5, (short) newAwayDiff);
		int awayScored = outcome == 3 ? baseGoals : winnerGoals;
		teams[away][7] = (byte) (teams[away][7] + awayScored);
		// The result goes into the next free slot, which the earlier skip keeps off the player's
		// reserved one.
		fixtures[fixtureCount << 2] = (byte) home;
		fixtures[(fixtureCount << 2) + 1] = (byte) away;
		fixtures[(fixtureCount << 2) + 2] = (byte) (outcome == 3 ? winnerGoals : baseGoals);
		fixtures[(fixtureCount << 2) + 3] = (byte) (outcome == 3 ? baseGoals : winnerGoals);
		fixtureCount++;
		// Home goes through (3) when its goal difference after this match is above zero, or when
		// it is zero and its goals before this match exceed what it conceded now; otherwise 1.
		// Example: difference 0, 2 earlier goals, 1 conceded gives 3.
		if (decideWinner && (competition == 2 && matchday > 5 || competition == 1 && matchday > 2)) {
			tieBreak = readShort(teams[home], 5) <= 0 && (readShort(teams[home], 5) != 0 || previousHomeGoals <= homeConceded) ? 1 : 3;
			resetPairStats(home, away);
		}

		// High nibble carries the tie-break and low nibble the outcome; callers mask with 0xf or
		// 0xf0.
		return (byte) (tieBreak << 4 | outcome);
	}

	/**
	 * Spreads a side's goals over its eleven lineup slots with the same weights as the player's
	 * scorer roll and passes each slot's count to addPlayerStat; with zero goals nothing is
	 * recorded.
	 */
	private static void distributeStats(int goals, boolean recordStats, short[] squad, int competition,
					boolean recordHighlights) {
		byte[] goalsPerSlot = new byte[11];
		byte[] benchFlags = new byte[3];
		int highlightRoll = randomRange(0, 20);
		if (goals != 0) {
			for (int k = 0; k < 3; k++) {
				if (randomRange(0, 2) == 2) {
					benchFlags[k] = -1;
				}
			}

			// With a highlight roll below 2 and recordHighlights set, one random starter's id goes
			// into highlightIds, and highlightCount is held at 4 at most.
			int pick;
			if (highlightRoll < 2 && recordHighlights
							&& ((pick = randomRange(0, 10)) > 10 && benchFlags[pick - 11] != -1 || pick <= 10)) {
				highlightIds[highlightCount] = squad[pick];
				if (highlightCount < 5) {
					highlightCount++;
				}

				if (highlightCount > 4) {
					highlightCount = 4;
				}
			}

			int scored = 0;
			while (scored < goals) {
				int roll = randomRange(0, 100);
				if (roll <= 30) {
					goalsPerSlot[10]++;
				} else if (roll <= 50) {
					goalsPerSlot[9]++;
				} else if (roll <= 85) {
					// Rolls above 85 pick any slot 0–10 by roll % 11, for instance 90 gives slot
					// 2; this is the only way slot 0 scores.
					goalsPerSlot[roll % 4 + 5]++;
				} else {
					if (roll % 11 - 11 >= 0 && benchFlags[roll % 11 - 11] == -1) {
						continue;
					}
					goalsPerSlot[roll % 11]++;
				}
				scored++;
			}

			// When recordStats is set, each of the eleven slots gets its count, zero included.
			for (int slot = 0; slot < 11; slot++) {
				if ((slot < 11 || benchFlags[slot - 11] != -1) && recordStats) {
					addPlayerStat(squad[slot], goalsPerSlot[slot], competition + 7, true);
				}
			}
		}
	}

	/**
	 * fixtureCount restarts at 0 so results fill fixtures in the same order prepareSchedule listed
	 * them, which keeps playerFixture pointing at the player's pairing.
	 */
	protected static void simulateRound(boolean cupCompetition, boolean option) {
		fixtureCount = 0;
		if (!cupCompetition && stage < 3) {
			int pairing;
			// Stage and leg give 0 to 5, folded to 0, 1, 2, 2, 1, 0. Within a group the six rounds
			// become 0v1 2v3, 2v0 3v1, 0v3 1v2, 3v0 2v1, 0v2 1v3 and 1v0 3v2, so every pair meets
			// once at each ground.
			if ((pairing = (stage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
				pairing = 5 - pairing;
			}

			for (int group = 0; group < teamCount >> 2; group++) {
				int home = reverseFixtures ? (group << 2) + pairing + 1 : group << 2;
				int away = reverseFixtures ? group << 2 : (group << 2) + pairing + 1;
				// Result 3 adds a win to home byte 2 and a loss to away byte 4, 1 does the
				// reverse, and 2 adds a draw to byte 3 of both; a deferred player match changes
				// nothing.
				int result = simulateMatch(home, away, false, false, true, true, 2, true) & 0xf;
				if (!pendingUser) {
					teams[home][5 - result]++;
					teams[away][result + 1]++;
					if (result == 3) {
						teams[home][1] += 3;
					} else if (result == 2) {
						teams[home][1]++;
						teams[away][1]++;
					} else {
						teams[away][1] += 3;
					}
				}

				int secondHome = reverseFixtures ? (group << 2) + 3 - (pairing >> 1) : (group << 2) + (4 - pairing >> 1);
				int secondAway = reverseFixtures ? (group << 2) + (4 - pairing >> 1) : (group << 2) + 3 - (pairing >> 1);
				int secondResult = simulateMatch(secondHome, secondAway, false, false, true, true, 2, true) & 0xf;
				if (!pendingUser) {
					teams[secondHome][5 - secondResult]++;
					teams[secondAway][secondResult + 1]++;
					if (secondResult == 3) {
						teams[secondHome][1] += 3;
					} else if (secondResult == 2) {
						teams[secondHome][1]++;
						teams[secondAway][1]++;
					} else {
						teams[secondAway][1] += 3;
					}
				}
			}

			// The return leg of stage 2 is the last group round, so the groups are ranked there
			// and the bracket seeded.
			if (stage == 2 && reverseFixtures && !groupsRanked) {
				rankGroups();
				return;
			}
		} else if (stage < 7) {
			// Stage 3 plays 8 ties from entries 0..15 into 16..23, and stage 6 plays one from
			// 28..29 into 30. The odd entry hosts, and a high nibble of 3 promotes it, otherwise
			// the even entry; winners are written only when decideWinner is set.
			for (int i = 0; i < pow(2, 6 - stage); i++) {
				if ((simulateMatch(bracket[bracketOffsets[stage - 3] + (i << 1) + 1], bracket[bracketOffsets[stage - 3] + (i << 1)],
								false, true, true, true, cupCompetition ? 1 : 2, true) & 0xf0) >> 4 == 3) {
					if (!pendingUser && decideWinner) {
						bracket[bracketOffsets[stage - 2] + i] = bracket[bracketOffsets[stage - 3] + (i << 1) + 1];
					}
				} else if (!pendingUser && decideWinner) {
					bracket[bracketOffsets[stage - 2] + i] = bracket[bracketOffsets[stage - 3] + (i << 1)];
				}

				// For the deferred player tie, the tieBreakResult left by the player's fixed-score
				// match picks who advances.
				if (pendingUser && decideWinner) {
					if (tieBreakResult == 3) {
						bracket[bracketOffsets[stage - 2] + i] = bracket[bracketOffsets[stage - 3] + (i << 1) + 1];
					} else {
						bracket[bracketOffsets[stage - 2] + i] = bracket[bracketOffsets[stage - 3] + (i << 1)];
					}
				}
			}
		}
	}

	// Sorts every group by points and goal difference and puts the top two of each group into the bracket.
	public static void rankGroups() {
		for (int group = 0; group < teamCount >> 2; group++) {
			byte[] points = new byte[4];
			short[] goalDiffs = new short[4];
			for (int k = 0; k < 4; k++) {
				points[k] = teams[(group << 2) + k][1];
				goalDiffs[k] = readShort(teams[(group << 2) + k], 5);
			}

			byte[] order = { 0, 1, 2, 3 };
			// Exchange sort, descending by points and then goal difference; teams equal on both
			// are not swapped against each other.
			for (int first = 0; first < 4; first++) {
				for (int second = first + 1; second < 4; second++) {
					if (points[first] < points[second] || points[first] == points[second] && goalDiffs[first] < goalDiffs[second]) {
						byte swapPoints = points[first];
						points[first] = points[second];
						points[second] = (byte) swapPoints;
						byte swapOrder = order[first];
						order[first] = order[second];
						order[second] = (byte) swapOrder;
						short swapDiff = goalDiffs[first];
						goalDiffs[first] = goalDiffs[second];
						goalDiffs[second] = (short) swapDiff;
					}
				}
			}

			if (group << 2 <= playerTeam && playerTeam <= (group << 2) + 3) {
				// on a full tie the player's team takes second place
				if (order[3] + (group << 2) == playerTeam) {
					if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
						byte swapOrder = order[3];
						order[3] = order[1];
						order[1] = (byte) swapOrder;
					}
				} else if (order[2] + (group << 2) == playerTeam && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
					byte swapOrder = order[2];
					order[2] = order[1];
					order[1] = (byte) swapOrder;
				}

				// playerQualified records whether the player's team ended in the top two.
				if (order[0] + (group << 2) != playerTeam && order[1] + (group << 2) != playerTeam) {
					playerQualified = false;
				} else {
					playerQualified = true;
				}
			}

			// Group g puts its winner at bracket 2g and its runner-up at 2g + 1.
			bracket[group << 1] = (byte) (order[0] + (group << 2));
			bracket[(group << 1) + 1] = (byte) (order[1] + (group << 2));
		}

		// Swapping the winners of groups 0–3 with those of 4–7 pairs each winner with another
		// group's runner-up; tie 0 becomes group 4's winner against group 0's runner-up, who hosts
		// as the odd entry.
		for (int i = 0; i < 4; i++) {
			byte winner = bracket[i << 1];
			bracket[i << 1] = bracket[(i << 1) + 8];
			bracket[(i << 1) + 8] = winner;
		}

		groupsRanked = true;
	}

	/**
	 * Scans the 16 four-byte entries of fixtures, comparing the low six bits of each side with the
	 * player's team, and keeps the first match index; with no match the player is marked as not
	 * qualified.
	 */
	private static void findUserMatch() {
		playerFixture = -1;
		for (int i = 0; i < 64; i += 4) {
			if (playerTeam != -1 && ((fixtures[i] & 0x3f) == playerTeam || (fixtures[i + 1] & 0x3f) == playerTeam)) {
				playerFixture = i >> 2;
				break;
			}
		}

		if (playerFixture == -1) {
			playerQualified = false;
		}
	}

	/**
	 * Lists this round's pairings in the order simulateRound plays them, sets opponentTeam and
	 * playerAtHome, and ends with findUserMatch, whose playerFixture simulateRound relies on.
	 */
	private static void prepareSchedule() {
		fixtureCount = 0;
		// All 64 bytes are set to -1 so unused slots name no team.
		for (int i = 0; i < 64; i++) {
			fixtures[i] = -1;
		}

		if (stage < 3) {
			int pairing;
			if ((pairing = (stage << 1) + (reverseFixtures ? 1 : 0)) >= 3) {
				pairing = 5 - pairing;
			}

			for (int group = 0; group < teamCount >> 2; group++) {
				int home = reverseFixtures ? (group << 2) + pairing + 1 : group << 2;
				int away = reverseFixtures ? group << 2 : (group << 2) + pairing + 1;
				fixtures[fixtureCount << 2] = (byte) home;
				fixtures[(fixtureCount << 2) + 1] = (byte) away;
				fixtureCount++;
				int secondHome = reverseFixtures ? (group << 2) + 3 - (pairing >> 1) : (group << 2) + (4 - pairing >> 1);
				int secondAway = reverseFixtures ? (group << 2) + (4 - pairing >> 1) : (group << 2) + 3 - (pairing >> 1);
				fixtures[fixtureCount << 2] = (byte) secondHome;
				fixtures[(fixtureCount << 2) + 1] = (byte) secondAway;
				fixtureCount++;
			}

			// Group rounds hold teamCount >> 1 matches, two per group, and the scan stops at the
			// player's.
			for (int match = 0; match < teamCount >> 1; match++) {
				if (fixtures[match << 2] == playerTeam) {
					opponentTeam = fixtures[(match << 2) + 1];
					playerAtHome = true;
					break;
				}

				if (fixtures[(match << 2) + 1] == playerTeam) {
					opponentTeam = fixtures[match << 2];
					playerAtHome = false;
					break;
				}
			}
		} else if (stage < 7) {
			for (int i = 0; i < pow(2, 6 - stage); i++) {
				// The odd bracket entry is at home, as in simulateRound.
				fixtures[fixtureCount << 2] = bracket[bracketOffsets[stage - 3] + (i << 1) + 1];
				fixtures[(fixtureCount << 2) + 1] = bracket[bracketOffsets[stage - 3] + (i << 1)];
				if (fixtures[fixtureCount << 2] == playerTeam) {
					opponentTeam = fixtures[(fixtureCount << 2) + 1];
					// In a knockout the odd entry counts as home only in the deciding leg, so
					// playerAtHome follows decideWinner.
					playerAtHome = decideWinner;
				} else if (fixtures[(fixtureCount << 2) + 1] == playerTeam) {
					opponentTeam = fixtures[fixtureCount << 2];
					playerAtHome = !decideWinner;
				}

				fixtureCount++;
			}
		}

		findUserMatch();
	}
}
