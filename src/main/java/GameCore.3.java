/*
 * Keeps a football match, its text drawing and its key input in static fields shared by every
 * method here, so the canvas instance only supplies the key events. Match code fires planned goals
 * from plannedGoals against a clock, either live (scoreDueGoals) or for a whole match at once
 * (scoreAllGoals), then credits scorers through recordScorerGoals. Text flows from
 * drawScrollingLabel or drawMultiLine through wrapText and countLines, whose results are cached by
 * string identity, down to drawStyledText, which turns characters into sprite glyphs via
 * glyphIndex and glyphAdvance. Key events set bits in keysDown through mapKeyToMask, and the is...
 * helpers test those masks. GameCore.graphics must be set before any helper that draws through it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * All members are static, so every screen that calls these helpers reads and changes the same
 * clip, cache, scroll and key fields.
 */
public class GameCore extends Canvas implements Tables, Runnable {
	/**
	 * Only mode 2 makes isActionPressed record a value in lastVolume.
	 */
	public static int mode = 1;
	static Graphics   graphics;
	private static boolean inPaint;
	private static int [] difficultyTable = { 0, 1, 3 };
	private static int lastKey;
	static byte [] rosterData;
	public static int counter;
	public static String [][] cachedText;
	public static final int [] layoutY = { 50, 50, 44, 38, 37, 31, 29 };
	private static int [] TEAM_RECORD_SIZES;
	public static SpriteSheet fontSprite;
	private static Image iconsImage;
	public static Image   bgImage;
	protected static int scrollOffset2;
	public static boolean needRedraw;
	public static boolean forceRedraw;
	public static int cursorX2;
	public static int cursorY;
	public static int gameYear;
	private static int marqueeX1;
	protected static int marqueeX2;
	private static int marqueeWidth1;
	private static int marqueeWidth2;
	/**
	 * Indexed by anchor for side 0 and by opponentSlot for side 1 in recordScorerGoals.
	 */
	protected static short [] participantTeams;
	protected static short [][] topScorers;
	protected static int anchor;
	/**
	 * Values 3 and 4 make scoreDueGoals add 5400 to the clock before comparing it with goal times.
	 */
	public static int matchHalf;
	/**
	 * countdown * 60 + minutes is the clock value that scoreDueGoals compares with planned goal
	 * times.
	 */
	private static int countdown;
	private static int minutes;
	public static int[] scores;
	/**
	 * Each row holds the scorer name cut to 8 characters, the minute label such as "45'" and
	 * "home" or "other"; rows are filled by scoreAllGoals.
	 */
	private static String[][] goalLog;
	public static int goalCount;
	private static boolean goalScored;
	private static int currentTeam;
	private static int scorerIndex;
	/**
	 * glyphIndex adds this to '0'..'9' offsets; letterGlyphBase does the same for both letter
	 * cases.
	 */
	private static int digitGlyphBase;
	private static int letterGlyphBase;
	/**
	 * One-entry cache for countLines, matched by reference and not by content.
	 */
	private static String lineCountSource;
	private static int lineCountValue;
	static int glyphCenterOffset;
	/**
	 * Set to 1 while a '`' has switched drawStyledText to palette 1; drawStyledText resets it to 0
	 * when it returns.
	 */
	private static int altColorActive;
	/**
	 * Per-font tables indexed by font number; drawStyledText and textWidth always pass font 0.
	 */
	private static byte [] glyphSpacing;
	static byte [] fontHeights;
	private static byte [] fontDescents;
	/**
	 * One-entry cache for wrapText, matched by reference, so a new String with equal content is
	 * wrapped again.
	 */
	private static String wrapSource;
	private static String wrapResult;
	public static String scrollText;
	public static int labelScroll;
	public static long scrollTime;
	/**
	 * While clipText is true, drawStyledText draws only glyphs lying wholly between clipLeft and
	 * clipRight, but still advances x for the rest.
	 */
	private static boolean clipText;
	private static int clipLeft;
	private static int clipRight;
	/**
	 * Top row of the visible window; drawMultiLine draws rows from here down to visibleLines - 1
	 * line spacings below.
	 */
	private static int scrollTop;
	private static String appVersion;
	/**
	 * Key bitmasks built by mapKeyToMask: keysDown holds keys currently down, keysPressed is what
	 * the is...Pressed and isActionSet checks read.
	 */
	public static int keysDown;
	private static int keysPressed;
	private static int keysPrevious;
	private static int keysReleasedPending;
	private static int keysToClear;
	public static boolean numericKeypad;
	public static int alertLevel;
	public static int stageRound;
	private static int lastVolume;
	/**
	 * Indexed as [side][entry]; each entry is {time, lineup index, scorer}, a time of -1 ends a
	 * side's list and entry [2] is filled in when the goal is scored.
	 */
	private static int[][][] plannedGoals;
	/**
	 * Per side, the next plannedGoals entry still to fire; scoreDueGoals and scoreAllGoals both
	 * advance it.
	 */
	private static byte [] nextGoal;
	public static int opponentSlot;
	public static byte [] [] lineups;
	public static byte [] [] squadOrder;
	public static int currencyIndex;
	public static boolean editing;

	private static void scoreDueGoals() {
		// Example: countdown 2 and minutes 30 give 150; with matchHalf 3 the compared value
		// becomes 5550.
		int now = GameCore.countdown * 60 + GameCore.minutes;
		if (GameCore.matchHalf == 3 || GameCore.matchHalf == 4) {
			now += 5400;
		}
		// Each side's entries must be in time order and end with a -1 time; at most one entry per
		// side fires per call, since nextGoal moves by one.
		for (int k = 0; k < 2; k++) {
			// The comparison is strict, so an entry whose time equals now waits for a later call.
			if (GameCore.plannedGoals[k][GameCore.nextGoal[k]][0] != -1 && GameCore.plannedGoals[k][GameCore.nextGoal[k]][0] < now) {
				GameCore.scores[k]++;
				// The scorer is looked up through the side's lineup and written back into entry
				// [2], where recordScorerGoals later reads it and stops at the first -1.
				GameCore.plannedGoals[k][GameCore.nextGoal[k]][2] = GameCore.lineups[k][GameCore.plannedGoals[k][GameCore.nextGoal[k]][1]];
				GameCore.goalScored = true;
				GameCore.currentTeam = k;
				GameCore.scorerIndex = GameCore.plannedGoals[k][GameCore.nextGoal[k]][2];
				GameCore.nextGoal[k]++;
			}
		}
	}

	/**
	 * Times must rise strictly and lie below 7200, because the loop tests only the entry at
	 * nextGoal for an exact match with the current step, and one step fires at most one entry per
	 * side.
	 */
	public static void scoreAllGoals() {
		int row = 0;
		// Replays each side's entries from the current nextGoal position, raising scores and
		// advancing nextGoal as the live path does.
		for (int minute = 0; minute < 7200; ++minute) {
			for (int side = 0; side < 2; ++side) {
				if (GameCore.plannedGoals[side][GameCore.nextGoal[side]][0] != -1 && GameCore.plannedGoals[side][GameCore.nextGoal[side]][0] == minute) {
					GameCore.scores[side]++;
					GameCore.plannedGoals[side][GameCore.nextGoal[side]][2] = GameCore.lineups[side][GameCore.plannedGoals[side][GameCore.nextGoal[side]][1]];
					GameCore.currentTeam = side;
					GameCore.scorerIndex = GameCore.plannedGoals[side][GameCore.nextGoal[side]][2];
					if (GameCore.currentTeam == 0) {
						GameCore.goalLog[row][2] = "home";
					} else {
						GameCore.goalLog[row][2] = "other";
					}
					// Scorer names longer than 8 characters are cut to their first 8 so the log
					// row stays short.
					GameCore.goalLog[row][0] = ((GameCore.cachedText[GameCore.currentTeam][GameCore.scorerIndex].length() > 8) ? GameCore.cachedText[GameCore.currentTeam][GameCore.scorerIndex].substring(0, 8) : GameCore.cachedText[GameCore.currentTeam][GameCore.scorerIndex]);
					// The step is divided by 60 for the label, so step 2730 gives "45'".
					GameCore.goalLog[row][1] = new StringBuffer().append(minute / 60).append("'").toString();
					++row;
					++GameCore.nextGoal[side];
				}
			}
		}
		// goalCount tells readers of goalLog how many rows this pass filled, starting from row 0.
		GameCore.goalCount = row;
	}

	/**
	 * Walks each side's entries that have a time and a scorer, maps the scorer through squadOrder
	 * to a kit value, finds that player's roster slot in the side's team and calls updateCell on
	 * column 1 for it.
	 */
	private static void recordScorerGoals() {
		for (int side = 0; side < 2; ++side) {
			for (int k = 0; k < GameCore.plannedGoals[side].length && GameCore.plannedGoals[side][k][0] != -1 && GameCore.plannedGoals[side][k][2] != -1; ++k) {
				byte kit = GameCore.squadOrder[side][GameCore.plannedGoals[side][k][2]];
				// Side 0 plays as the anchor team, side 1 as opponentSlot.
				int team = (side == 0) ? GameCore.anchor : GameCore.opponentSlot;
				int slot = GameCore.getRosterPlayer(GameCore.participantTeams[team], kit);
				if (GameCore.alertLevel < 4 && (GameCore.alertLevel != 2 || GameCore.stageRound > 2)) {
					// Cell value is alertLevel + 6, so levels 1 to 3 give 7 to 9; level 2 counts
					// only once stageRound exceeds 2.
					updateCell(slot, 1, GameCore.alertLevel - 1 + 7, true);
				}
			}
		}
	}

	/**
	 * The icon sheet is laid out as columns of 15 cells, each 13 by 8, and the clip shows just one
	 * cell. Index 255 is treated as -1, so after the increment it uses cell 0. Example: index 16
	 * becomes 17, column 1 and row 2, so the sheet is drawn at x - 13, y - 16.
	 */
	static void drawTeamIcon(final Graphics graphics, int index, final int x, final int y) {
		graphics.setClip(x, y, 13, 8);
		if (index == 255) {
			index = -1;
		}
		++index;
		graphics.drawImage(GameCore.iconsImage, x - index / 15 * 13, y - ((index % 15) << 3), 0);
	}

	static void drawScrollArrows(final int x, final int y, final int distance, final int orientation, final int arrowMask) {
		// orientation of 1 draws left/right arrows distance from x, otherwise up/down arrows
		// distance from y; arrowMask bit 2 draws the left or upper one, bit 1 the other.
		if (orientation == 1) {
			if ((arrowMask & 2) != 0) {
				GameCore.fontSprite.paintFrame(GameCore.graphics, 1, x - distance, y, 0);
			}
			if ((arrowMask & 0x1) != 0) {
				// When x is 64 the right arrow moves one pixel further out.
				GameCore.fontSprite.paintFrame(GameCore.graphics, 2, x + distance + ((x == 64) ? 1 : 0), y, 0);
			}
		} else {
			if ((arrowMask & 0x2) != 0) {
				GameCore.fontSprite.paintFrame(GameCore.graphics, 3, x, y - distance, 0);
			}
			if ((arrowMask & 0x1) != 0) {
				GameCore.fontSprite.paintFrame(GameCore.graphics, 4, x, y + distance, 0);
			}
		}
	}

	/**
	 * Paints frames 1 and 2 of the font sprite at fixed spots (4, 54) and (122, 54).
	 */
	static void drawSideArrows(final int n, final int n2, final int n3, final int n4) {
		GameCore.fontSprite.paintFrame(GameCore.graphics, 1, 4, 54, 0);
		GameCore.fontSprite.paintFrame(GameCore.graphics, 2, 122, 54, 0);
	}

	protected static void drawBorder(final int x, final int y, final int w, final int h) {
		// The clip is first reset to the full 128 by 148 area, since earlier drawing may have left
		// a narrower one.
		GameCore.graphics.setClip(0, 0, 128, 148);
		GameCore.graphics.setColor(11262043);
		// drawRect covers width + 1 pixels, so w - 1 and h - 1 make the outline exactly w by h.
		GameCore.graphics.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Draws text in upper case as sprite glyphs. Flag 4 right-aligns and flag 2 centres on x, flag
	 * 8 lifts the text by a line height and flag 16 by half the ascent. '`' switches palette, '|'
	 * draws a bullet, '~' only resets the clip, and null text draws nothing and returns 0.
	 */
	protected static int drawStyledText(final Graphics graphics, final String text, int x,
			int y, final int n3, final int alignment, final int paletteId) {
		if (text == null) {
			return 0;
		}
		final int length = text.length();
		char font = '\0';
		int n6 = 0;
		int n7 = 0;
		int flags = alignment;
		int initialY = y;
		final int initialX = x;
		final Graphics graphics2 = graphics;
		final String upper = text.toUpperCase();
		// font stays 0, so sprite sheet 0 and the font tables' first entries are the only ones
		// used.
		final SpriteSheet spriteSheet = SpriteSheet.sprites[font];
		graphics2.setClip(0, 0, 128, 148);
		spriteSheet.setPalette(paletteId);
		final byte lineHeight = GameCore.fontHeights[font];
		final int ascent = GameCore.fontHeights[font] - GameCore.fontDescents[font];
		final int originX = x;
		if ((flags & 0x6) != 0x0) {
			final int textWidth = textWidth(upper, font);
			if ((flags & 0x4) != 0x0) {
				x -= textWidth;
			} else if ((flags & 0x2) != 0x0) {
				x -= textWidth >> 1;
			}
		}
		if ((flags & 0x8) != 0x0) {
			y -= lineHeight;
		} else if ((flags & 0x10) != 0x0) {
			y -= ascent >> 1;
		}
		int i = 0;
		while (i < length) {
			final char ch;
			// '`' toggles between the highlight palette and the given one
			if ((ch = upper.charAt(i)) == '`') {
				if (GameCore.altColorActive == 0) {
					spriteSheet.setPalette(1);
					GameCore.altColorActive = 1;
				} else {
					spriteSheet.setPalette(paletteId);
					GameCore.altColorActive = 0;
				}
			} else {
				if (ch == '~' || ch == '|') {
					graphics2.setClip(0, 0, 128, 148);
					// '|' draws a small bullet
					if (ch == '|') {
						// The bullet is tested against the clip from x - 3 across 6 pixels.
						if (!GameCore.clipText || (x - 3 > GameCore.clipLeft && x - 3 + 6 < GameCore.clipRight)) {
							final int edgeColor = 16740608;
							final int fillColor = 16753664;
							final int bulletY = y + 2;
							final int bulletX = x;
							GameCore.graphics.setColor(fillColor);
							GameCore.graphics.fillRect(bulletX, bulletY, 3, 3);
							GameCore.graphics.setColor(edgeColor);
							GameCore.graphics.drawLine(bulletX - 1, bulletY, bulletX - 1, bulletY + 2);
							GameCore.graphics.drawLine(bulletX + 3, bulletY, bulletX + 3, bulletY + 2);
							GameCore.graphics.drawLine(bulletX, bulletY - 1, bulletX + 2, bulletY - 1);
							GameCore.graphics.drawLine(bulletX, bulletY + 3, bulletX + 2, bulletY + 3);
						}
						// A bullet advances 6 pixels; '~' advances nothing.
						x += 6;
					}
				} else {
					int glyph = glyphIndex(ch);
					if (ch == '$') {
						// '$' is moved by currencyIndex - 2 glyphs, so currencyIndex 2 keeps the
						// '$' glyph itself.
						glyph = glyph - 2 + GameCore.currencyIndex;
					}
					if (glyph == -1) {
						// Characters with no glyph count as a 4 pixel gap plus spacing, the same
						// width textWidth gives them.
						x += 4 + GameCore.glyphSpacing[font];
					} else if (glyph >= 0) {
						int advance = glyphAdvance(spriteSheet, glyph) + GameCore.glyphSpacing[font];
						if (ch == '=') {
							advance += 2;
						}
						if (!GameCore.clipText || (x > GameCore.clipLeft && x + advance < GameCore.clipRight)) {
							// Example of the last-glyph offset: advance 6 gives -(6 - 8) >> 1 = 1,
							// advance 10 gives -1, and advance 3 gives (4 - 3 + 1) >> 1 = 1.
							if (MenuScreen.centerLastGlyph && i == length - 1) {
								if (advance > 4) {
									GameCore.glyphCenterOffset = -(advance - 4 - 4) >> 1;
								} else {
									GameCore.glyphCenterOffset = (4 - advance + 1 >> 1);
								}
								x += GameCore.glyphCenterOffset;
							}
							spriteSheet.paintModule(graphics2, glyph, x, y, 0, 0, 0);
						}
						x += advance;
					}
				}
			}
			++i;
		}
		GameCore.altColorActive = 0;
		graphics2.setClip(0, 0, 128, 148);
		// Measured from the x passed in, before any alignment shift, so only left-aligned text
		// returns its full advance.
		return x - originX;
	}

	/**
	 * Counts '^' breaks plus one, so an empty string counts as one line; the answer for the last
	 * string passed in is reused without counting again.
	 */
	public static int countLines(final String text) {
		if (GameCore.lineCountSource == text && GameCore.lineCountSource != null) {
			return GameCore.lineCountValue;
		}
		int count = 1;
		int index = -1;
		// '^' marks a line break
		while ((index = text.indexOf(94, index + 1)) >= 0) {
			++count;
		}
		GameCore.lineCountValue = count;
		GameCore.lineCountSource = text;
		return count;
	}

	private static int glyphIndex(final char c) {
		int index = -1;
		if (c >= 'A' && c <= 'Z') {
			index = c - 65 + GameCore.letterGlyphBase;
		} else if (c >= 'a' && c <= 'z') {
			index = c - 97 + GameCore.letterGlyphBase;
		} else if (c >= '0' && c <= '9') {
			index = c - 48 + GameCore.digitGlyphBase;
		} else if (c > ' ') {
			index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa".indexOf(c);
			if (index == -1) {
				index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa".indexOf(c - 32);
			}
			if (index == -1 && (c == '\u0451' || c == '\u0401')) {
				index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa".indexOf('\u00cb');
			}
			if (index == -1 && c != '\u00fe') {
				index = -1;
			}
		}
		return index;
	}

	/**
	 * Adds each glyph's advance plus spacing, skipping '`'; characters with no glyph count as 4
	 * pixels.
	 */
	protected static int textWidth(final String text, final int font) {
		int width = 0;
		final int length = text.length();
		final SpriteSheet spriteSheet = SpriteSheet.sprites[0];
		for (int i = 0; i < length; ++i) {
			final char ch;
			if ((ch = text.charAt(i)) != '`') {
				int glyphIndex;
				if ((glyphIndex = glyphIndex(ch)) == -1) {
					width += 4 + GameCore.glyphSpacing[font];
				} else {
					width += glyphAdvance(spriteSheet, glyphIndex) + GameCore.glyphSpacing[font];
				}
			}
		}
		// Spacing follows every glyph but the last; an empty string gives -glyphSpacing[font].
		width -= GameCore.glyphSpacing[font];
		return width;
	}

	private static int glyphAdvance(final SpriteSheet spriteSheet, final int glyph) {
		// moduleData holds four values per module and the third is used as the advance, so glyph 5
		// reads moduleData[22].
		return spriteSheet.moduleData[(glyph << 2) + 2];
	}

	/**
	 * Returns text with '^' at each break so every line fits between left and right; if the widest
	 * existing line already fits, text comes back unchanged. The result is cached against the
	 * source reference.
	 */
	static String wrapText(String text, final int left, final int right, final boolean joinLines) {
		if (GameCore.wrapSource == text) {
			return GameCore.wrapResult;
		}
		GameCore.wrapSource = text;
		if (left + maxLineWidth(text) > right) {
			final boolean join = joinLines;
			final int maxWidth = right - left;
			String source = text;
			int start = 0;
			int end = 1;
			text = "";
			for (int i = 0; i < source.length(); ++i) {
				if (!join) {
					break;
				}
				// With joinLines set, a lone '^' inside the text becomes a space, or is dropped
				// when a space already sits beside it; '^^' and a '^' at either end stay as breaks.
				if (i == 0 || i == source.length() - 1 || source.charAt(i - 1) == '^' || source.charAt(i) != '^' || source.charAt(i + 1) == '^') {
					continue;
				}
				final String before = source.substring(0, i);
				final String after = source.substring(i + 1, source.length());
				String separator = "";
				// When neither neighbour is a space, a space replaces the '^' and i moves past it;
				// otherwise the '^' is just removed.
				if (source.charAt(i - 1) != ' ' && source.charAt(i + 1) != ' ') {
					separator = " ";
					++i;
				}
				source = new StringBuffer().append(before).append(separator).append(after).toString();
			}
			do {
				int textWidth;
				// Greedy fill: extend while narrower than right - left and no '^' is reached, then
				// back up to the last space so words are not split.
				if ((textWidth = textWidth(source.substring(start, end), 0)) < maxWidth && source.charAt(end) != '^') {
					++end;
				} else {
					if (source.charAt(end) != '^') {
						if (source.charAt(end) == ' ') {
							--end;
						}
						// If the chunk has no space at all, this loop stops at once and the word
						// is broken at end.
						while (end >= 0 && source.charAt(end) != ' ' && source.substring(start, end).indexOf(32) != -1) {
							--end;
						}
					}
					text = new StringBuffer().append(text).append(source.substring(start, end)).append("^").toString();
					// start skips the character at end, which is the space or '^' the line broke
					// on.
					start = end + 1;
					end = start + 1;
				}
			}
			while (end < source.length());
			// Whatever is left after the last break becomes the final line and is cached with the
			// result.
			GameCore.wrapResult = (text = new StringBuffer().append(text).append(source.substring(start, source.length())).toString());
			return text;
		}
		return GameCore.wrapResult = text;
	}

	/**
	 * In menuState 40 the text is used as given and paged by key masks 16 and 1; in other states
	 * it is wrapped and paged on a timer. The method returns early, drawing nothing, when no page
	 * changed and no redraw is pending.
	 */
	public static void drawScrollingLabel(final String text, final int left, final int right, int y,
			final int n3, final int visibleLines, final int n5) {
		GameCore.scrollTop = y;
		String wrapped;
		int lineCount;
		if ((lineCount = countLines(wrapped = ((MenuScreen.menuState == 40) ? text : wrapText(text, left, right, false)))) > visibleLines) {
			// Compared by reference and then by content, so a rebuilt but equal string keeps its
			// scroll position and timer.
			if (text == GameCore.scrollText || (GameCore.scrollText != null && text.compareTo(GameCore.scrollText) == 0)) {
				if (MenuScreen.menuState == 40) {
					if (isActionPressed(16)) {
						GameCore.labelScroll += visibleLines;
						GameCore.needRedraw = true;
					} else if (isActionPressed(1)) {
						GameCore.labelScroll -= visibleLines;
						GameCore.needRedraw = true;
					} else if (!GameCore.needRedraw && !GameCore.forceRedraw) {
						return;
					}
				} else {
					final long currentTimeMillis;
					// Auto paging waits one second per visible line plus one. Example:
					// visibleLines = 3, 7 lines, scroll at 6: min(3, 1) + 1 = 2 seconds.
					if ((currentTimeMillis = System.currentTimeMillis()) >= GameCore.scrollTime + 1000 * (Math.min(visibleLines, lineCount - GameCore.labelScroll) + 1)) {
						GameCore.scrollTime = currentTimeMillis;
						GameCore.labelScroll += visibleLines;
						MenuScreen.cursorMoved = true;
					} else if (!GameCore.needRedraw && !GameCore.forceRedraw) {
						return;
					}
				}
				// Paging past the last line, or above the first, wraps back to the top.
				if (GameCore.labelScroll >= lineCount || GameCore.labelScroll < 0) {
					GameCore.labelScroll = 0;
				}
			} else {
				GameCore.scrollTime = System.currentTimeMillis();
				GameCore.labelScroll = 0;
				GameCore.scrollText = text;
			}
			// Lines are 12 pixels apart; this keeps the current page at the original y, and
			// drawMultiLine shows only rows from GameCore.scrollTop on.
			y -= GameCore.labelScroll * 12;
		} else {
			GameCore.labelScroll = 0;
		}
		if (MenuScreen.menuState != 4194307 && MenuScreen.menuState != 40) {
			// Clears the box in the colour already set on graphics; adding labelScroll * 12 back
			// puts it at the unshifted y - 4 whatever the page.
			GameCore.graphics.fillRect(left - 1, y + GameCore.labelScroll * 12 - 4, right - left + 2, visibleLines * 12 + 1 - 2);
		}
		if (GameCore.needRedraw && MenuScreen.menuState == 40) {
			MenuScreen.drawBackdrop(true, false, false);
		}
		// The original text is passed on, and drawMultiLine wraps it again through the same cache;
		// menuState 40 centres it on (left + right) / 2.
		drawMultiLine(text, (MenuScreen.menuState == 40) ? (left + right >> 1) : left, y, 12, (MenuScreen.menuState == 40) ? 2 : 1, 0, visibleLines, false, right, false);
	}

	/**
	 * Returns the width of the widest '^'-separated segment, or of the whole string when it has no
	 * '^'.
	 */
	static int maxLineWidth(final String text) {
		int i = 0;
		int start = 0;
		int maxWidth = 0;
		if (text.indexOf(94) == -1) {
			return textWidth(text, 0);
		}
		while (i < text.length()) {
			if (text.charAt(i) == '^' || i == text.length() - 1) {
				final int end = (text.charAt(i) == '^') ? i : i + 1;
				String line = "";
				if (start < end) {
					line = text.substring(start, end);
				}
				final int lineWidth = textWidth(line, 0);
				if (maxWidth < lineWidth) {
					maxWidth = lineWidth;
				}
				start = i + 1;
			}
			++i;
		}
		return maxWidth;
	}

	/**
	 * Draws one ticker frame clipped to the box, then moves the ticker 3 pixels left. When the
	 * text has fully left the box it restarts at left + width - 10. Example: left 10, width 100
	 * and a 50 pixel label restart at x 100 once x + 50 drops below 10.
	 */
	protected static void layoutLabel(final String text, final int left, final int y, final int width, final int n4,
			final int paletteId, final boolean b, final int ticker) {
		// Two tickers keep separate positions, chosen by ticker.
		int x = (ticker == 1) ? GameCore.marqueeX1 : GameCore.marqueeX2;
		final int n8 = 0;
		GameCore.clipLeft = left + 1;
		GameCore.clipRight = left + width - 2;
		GameCore.clipText = true;
		// Alignment 1 sets none of the shift bits, so the label starts exactly at x.
		final int labelWidth = drawStyledText(GameCore.graphics, text, x, y, 0, 1, paletteId);
		// n8 is 0, so clipping is switched off again for later text.
		GameCore.clipText = (n8 != 0);
		x -= 3;
		if (x + labelWidth < left) {
			x = left + width - 10;
		}
		if (ticker == 1) {
			GameCore.marqueeX1 = x;
			GameCore.marqueeWidth1 = labelWidth;
		} else {
			GameCore.marqueeX2 = x;
			GameCore.marqueeWidth2 = labelWidth;
		}
	}

	/**
	 * Wraps the text unless menuState is 40, then draws it line by line at lineSpacing apart. A
	 * visibleLines of -1 draws every on-screen line, otherwise only the window starting at
	 * scrollTop. Returns the number of lines, including those not drawn.
	 */
	protected static int drawMultiLine(final String text, final int x, final int y, final int lineSpacing,
			final int alignment, final int paletteId, final int visibleLines,
			final boolean wordPerLine, final int right, final boolean joinLines) {
		int left = x;
		if ((alignment & 0x6) != 0x0) {
			int width = 118;
			if ((alignment & 0x2) != 0x0) {
				// Centring uses twice the distance to right, so the wrap box is mirrored about x.
				// Example: x 64 and right 120 give width 112 and left 8.
				width = right - x << 1;
			}
			if ((alignment & 0x4) != 0x0) {
				left -= width;
			} else if ((alignment & 0x2) != 0x0) {
				left -= width >> 1;
			}
		}
		// right of -1 means the default right edge 123, with the start kept at 5 or more.
		if (left < 5 && right == -1) {
			left = 5;
		}
		final String wrapped = (MenuScreen.menuState == 40) ? text : wrapText(text, left, (right == -1) ? 123 : right, joinLines);
		final int length = wrapped.length();
		int i = 0;
		int lineCount = 0;
		int lineY = y;
		while (i < length) {
			int lineEnd;
			// With wordPerLine set, each word gets its own line instead of each '^' segment.
			if ((lineEnd = wrapped.indexOf(wordPerLine ? 32 : 94, i)) == -1) {
				lineEnd = length;
			}
			// Only rows whose y lies between 1 and 147 are drawn, but lineY and lineCount still
			// advance for the rest.
			if (lineY > 0 && lineY < 148) {
				if (visibleLines == -1) {
					drawStyledText(GameCore.graphics, wrapped.substring(i, lineEnd), x, lineY, 0, alignment, paletteId);
				} else if (lineY >= GameCore.scrollTop && lineY <= GameCore.scrollTop + lineSpacing * (visibleLines - 1)) {
					String line = wrapped.substring(i, lineEnd);
					// In menuState 40, a line of long text whose second character is '-' loses
					// that character and gets the MIDlet-Version property appended after a space.
					if (MenuScreen.menuState == 40 && wrapped.length() > 200 && line != null && line.length() > 1 && line.charAt(1) == '-') {
						if (GameCore.appVersion == null) {
							GameCore.appVersion = ((MIDlet) GloftRM10.instance).getAppProperty("MIDlet-Version");
						}
						line = new StringBuffer().append(line.substring(0, 1)).append(line.substring(2, line.length())).append(" ").append(GameCore.appVersion).toString();
					}
					drawStyledText(GameCore.graphics, line, x, lineY, 0, alignment, paletteId);
				}
			}
			lineY += lineSpacing;
			i = lineEnd + 1;
			++lineCount;
		}
		return lineCount;
	}

	/**
	 * Replaces every space with replacement; replacement must contain no space, because the loop
	 * searches the rebuilt string from its start each time.
	 */
	public static String replaceSpacesWith(final String text, final char c, final String replacement) {
		final StringBuffer buffer = new StringBuffer(text);
		int space = 0;
		String result = text;
		while ((space = result.indexOf(32)) != -1) {
			buffer.deleteCharAt(space);
			buffer.insert(space, replacement);
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Deletes every match first, recording where each one was, then inserts replacement at those
	 * spots; with no match the original text is returned. target must be non-empty.
	 */
	public static String replaceAll(final String text, final String target, final String replacement) {
		final StringBuffer buffer = new StringBuffer(text);
		final int length = target.length();
		// One slot per match plus the closing -1, so the input may hold at most 14 occurrences of
		// target.
		final int[] positions = new int[15];
		int count = 0;
		int i = 0;
		// Each position is taken in the buffer after the earlier matches were already deleted.
		while ((positions[count] = buffer.toString().indexOf(target)) != -1) {
			for (i = 0; i < length; ++i) {
				buffer.deleteCharAt(positions[count]);
			}
			++count;
		}
		int j = 0;
		while (positions[j] != -1) {
			// Positions were recorded with earlier matches already deleted, so each later one
			// shifts by replacement.length() times the replacements already inserted. Example:
			// "a-b-c" with "-" records 1 and 2; "+=" goes in at 1, then at 2 + 2 = 4, giving
			// "a+=b+=c".
			buffer.insert(positions[j++], replacement).toString();
			if (positions[j] != -1) {
				positions[j] += replacement.length() * j;
			}
		}
		if (positions[0] != -1) {
			return buffer.toString();
		}
		return text;
	}

	/**
	 * Clears all five key masks at once so no stale press or release carries over.
	 */
	private static void resetKeyState() {
		GameCore.keysDown = 0;
		GameCore.keysPressed = 0;
		GameCore.keysPrevious = 0;
		GameCore.keysReleasedPending = 0;
		GameCore.keysToClear = 0;
	}

	static boolean isKeyHeld(final int mask) {
		return (GameCore.keysDown & mask) != 0x0;
	}

	static boolean hasPendingKey() {
		return GameCore.keysPressed != 0;
	}

	/**
	 * In mode 2, a pressed key that matches mask also sets lastVolume to 5, 4 or 3 according to
	 * which bits are down and whether the menu flags allow it. 0x2100 covers the 256 and 8192 bits
	 * and 0x1000 the 4096 bit. The result is always the same as isActionSet(mask).
	 */
	static boolean isActionPressed(final int mask) {
		if (GameCore.mode == 2) {
			final int pressed = GameCore.keysPressed;
			if ((pressed & mask) != 0x0) {
				if ((pressed & 0x2100) != 0x0 && !MenuScreen.dialogOpen && !MenuScreen.enabledM && !MenuScreen.confirmOpen && !MenuScreen.dirty && !GameCore.editing && MenuScreen.dateSeparator != null) {
					final int volume = 5;
					GameCore.lastVolume = volume;
				} else if ((pressed & 0x3C055) != 0x0) {
					final int volume = 4;
					GameCore.lastVolume = volume;
				} else if ((pressed & 0x1000) != 0x0 && !MenuScreen.dialogOpen && !MenuScreen.enabledM && !MenuScreen.confirmOpen && !MenuScreen.dirty && !GameCore.editing && MenuScreen.caption != null) {
					final int volume = 3;
					GameCore.lastVolume = volume;
				}
			}
		}
		return (GameCore.keysPressed & mask) != 0x0;
	}

	static boolean isActionSet(final int mask) {
		return (GameCore.keysPressed & mask) != 0x0;
	}

	protected void keyPressed(final int keyCode) {
		final int mask;
		// Setting a key's bit also cancels any clear still waiting for it.
		GameCore.keysDown |= (mask = mapKeyToMask(keyCode));
		GameCore.keysToClear &= ~mask;
		// Key codes -6 and -7 are released straight away, so they never stay held.
		if (keyCode == -7 || keyCode == -6) {
			keyReleased(keyCode);
		}
	}

	protected void keyReleased(final int keyCode) {
		final int mask;
		// Keys outside keysPrevious stay in keysDown and are only noted in keysReleasedPending.
		if (((mask = mapKeyToMask(keyCode)) & GameCore.keysPrevious) == 0x0) {
			GameCore.keysReleasedPending |= mask;
			return;
		}
		GameCore.keysDown &= ~mask;
	}

	public static boolean isAnyKeyHeld() {
		return GameCore.keysDown != 0;
	}

	/**
	 * Maps a key code to one input bit, with unknown codes giving 0. Several codes share a bit:
	 * '2' and -1 both give 1, '4' and -2 give 64, '6' and -5 give 4, '8' and -6 give 16, and '5'
	 * and -20 give 256.
	 */
	private static int mapKeyToMask(final int keyCode) {
		switch (keyCode) {
		case 48: {
			return 1024;
		}
		case 49: {
			// numericKeypad moves digits 1 to 9 onto bits 0x40000 and up; 0, * and # keep their
			// bits.
			if (GameCore.numericKeypad) {
				return 262144;
			}
			return 128;
		}
		case 50: {
			if (GameCore.numericKeypad) {
				return 524288;
			}
			return 1;
		}
		case 51: {
			if (GameCore.numericKeypad) {
				return 1048576;
			}
			return 2;
		}
		case 52: {
			if (GameCore.numericKeypad) {
				return 2097152;
			}
			return 64;
		}
		case 53: {
			if (GameCore.numericKeypad) {
				return 4194304;
			}
			return 256;
		}
		case 54: {
			if (GameCore.numericKeypad) {
				return 8388608;
			}
			return 4;
		}
		case 55: {
			if (GameCore.numericKeypad) {
				return 16777216;
			}
			return 32;
		}
		case 56: {
			if (GameCore.numericKeypad) {
				return 33554432;
			}
			return 16;
		}
		case 57: {
			if (GameCore.numericKeypad) {
				return 67108864;
			}
			return 8;
		}
		case 35: {
			return 512;
		}
		case 42: {
			return 2048;
		}
		case -1: {
			return 1;
		}
		case -2: {
			return 64;
		}
		case -5: {
			return 4;
		}
		case -6: {
			return 16;
		}
		case -20: {
			return 256;
		}
		case -21: {
			return 4096;
		}
		case -22: {
			return 8192;
		}
		default: {
			return 0;
		}
		}
	}
}
