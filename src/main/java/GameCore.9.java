import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore extends Canvas implements Tables, Runnable
{
	public static long tickCount = 0L;
	public static int blinkCounter = 0;
	static Graphics graphics;
	private static int lastKey;
	
	private static byte[] mainData;
	static byte[] byteBuffer;
	static byte[] cellData;
	static int entryCount;
	static int frameCount;
	private static int animFrame;
	
	private static final int SCROLL_WIDTH = 2;
	static String[] labels = new String[SCROLL_WIDTH];
	static int[] labelValues = new int[SCROLL_WIDTH];
	static String[] names;
	protected static String[] teamNames;
	private static String[] labelTable;
	public static String[][] cachedText;
	private static String[] chunkNames1;
	private static String[] chunkNames2;
	private static int[] levelTable;
	private static int[] fileSizes;
	private static int[] baseSizes;
	private static int[] extraSizes;
	
	static byte[] backupData;
	static byte[] attrTable;
	private static byte[] bodyDataA;
	private static byte[] bodyDataB;
	public static byte[][] imageBlobs;
	private static boolean loadComplete;
	
	private static int[] cellTable;
	
	private static byte[] packBuffer;
	
	private static String[] labels2;
	private static short[] fillBuffer;
	private static int startTime;
	
	protected static SpriteSheet fontRenderer;
	
	private static Image buttonImage;
	public static SpriteSheet fmSprite;
	public static SpriteSheet fkSprite;
	private static Image backgroundImage;
	protected static Image background;
	public static Image bgImage;
	private static Image arrowImage;
	static Graphics clockGraphics;
	protected static int animTick;
	protected static int scrollOffset2;
	public static boolean hidden;
	public static int pendingLevel;
	public static boolean clearPending;
	public static int cursorX2;
	public static int cursorY;
	public static int cursorDepth;
	private static int offsetA;
	private static int offsetB;
	private static int bottomTextWidth;

	protected static short[] cardIds;
	protected static short[][] slotTable;
	protected static int cardCount;
	protected static int anchor;
	private static int leadIndex;
	protected static boolean alternateMode;
	private static int pendingAction;
	private static int savedFirst;

	private static Random random;

	public static int currentWeek;
	public static long startMillis;
	private static long lastMillis;
	private static int countdown;
	private static int minutes;
	private static int redCards;
	private static int corners;
	private static int pendingPenalty;
	private static boolean isKickoff;
	public static boolean finished;
	public static int[] scores;
	public static boolean isMatchOver;
	private static StringBuffer clockText;
	public static int eventIndex;
	private static String[][] eventTexts;
	private static String[][] commentary;
	private static String[][] departureRows;
	private static int actionTimer;
	private static int actionTarget;
	public static int goalsHome;
	public static int goalsAway;
	public static int departureCount;
	private static boolean awaitingName;
	private static int fatigue;
	private static int currentTeam;
	private static int currentIndex;
	protected static String playerTitle;
	private static int bidScore;
	public static int alertLevel;
	public static int gameType;
	public static int countB;
	private static int lastVolume;
	private static int clockDivisor;
	public static boolean isTutorial;
	public static int activeSide;
	public static byte[][] awayKits;
	private static Image c7Image;

	// loads resources step by step, one step per call
	private static void advanceLoading() 
{
	
	try {
		// Only the listed counter values do work. Any other value falls to the default, which
		// collects garbage and sleeps 10 ms.
		switch (blinkCounter) 
		{

			case 3:
			case 6:
				break;
			case 15:
				break;
			case 28:
				break;
			case 1:
				releaseResources(0);
				break;
			case 5:
				// Sprites are built only when null. Step 1 releases with level 0, which keeps
				// them.
				if (fmSprite == null) 
				{
					fmSprite = new SpriteSheet();
					fmSprite.frameCount = 52;
					fmSprite.load("/fm");
				}
				
				break;
			case 7:
				entryCount = 0;
				frameCount = 0;
				byte[] header = new byte[39];
				byte[] gameBuffer = new byte[3000];
				readResource("/d", gameBuffer, 0, gameBuffer.length);
				
				System.arraycopy(gameBuffer, 24, header, 0, header.length);
				
				int cursor = 0;
				// Each label takes 5 header bytes: 4 skipped, then one signed count. The counts
				// sit at header[4] and header[9], which are bytes 28 and 33 of /d. The byte cast
				// keeps the sign, so a count over 127 lowers entryCount.
				for (int j = 0; j < SCROLL_WIDTH; ++j) 
				{
					cursor += 3;
					++cursor;
					labelValues[j] = (byte) header[cursor++];
					entryCount += labelValues[j];
					labels[j] = lookupString(j + 88);
				}

				// Example: counts 20 and 20 with baseSizes[0] 30 give entryCount 42, frameCount
				// 756, byteBuffer 1596 bytes and cellData 7560 bytes.
				entryCount += 32 - baseSizes[0];
				frameCount = entryCount * 18;
				byteBuffer = new byte[entryCount * 38];
				cellData = new byte[frameCount * 10];
				animFrame = frameCount;
				
				for (int j = 0; j <= 2; ++j) 
				{
					int unusedSlot = 0;
					int kind = j;
					if (j == 0) 
					{
						backupData = new byte[levelTable[0] + levelTable[1]];
						byte[] levelPage = new byte[3000];
						readResource("/d", levelPage, 0, levelPage.length);
						System.arraycopy(levelPage, 63, backupData, 0, levelTable[0] + levelTable[1]);
					} else if (kind == 1) 
					{
						// rowsA + rowsB equals totalRows, so the two chunks fill attrTable back to
						// back. With extraSizes[0] 2 and baseSizes[0] 30 each chunk is 360 bytes,
						// and the second starts at byte 360.
						int totalRows = 18 * (extraSizes[0] + 32 - baseSizes[0]);
						int rowsA = 18 * extraSizes[0];
						int rowsB = 18 * (32 - baseSizes[0]);
						attrTable = new byte[totalRows * 10];
						readResource(chunkNames1[0], attrTable, 0, rowsA * 10);
						readResource(chunkNames1[1], attrTable, rowsA * 10, rowsB * 10);
					} else if (kind == 2) 
					{
						bodyDataA = new byte[fileSizes[0]];
						readResource(chunkNames2[0], bodyDataA, 0, fileSizes[0]);
						bodyDataB = new byte[fileSizes[1]];
						readResource(chunkNames2[1], bodyDataB, 0, fileSizes[1]);
					}

					try 
					{
						System.gc();
						Thread.sleep(100L);
					} catch (Exception ex) 
					{
						ex.printStackTrace();
					}
				}

				names = new String[entryCount];

				for (int k = 0; k < entryCount; ++k) 
				{
					// Each entry is 10 bytes with a 3-character name at offset 3, so backupData
					// must hold at least entryCount * 10 - 4 bytes.
					names[k] = new String(backupData, 0 + k * 10 + 3, 3);
				}
				break;
			case 8:
				// Record sizes come from entryCount and frameCount, so this step relies on step 7
				// having run.
				MenuScreen.primaryCount = MenuScreen.headerSize + entryCount * 38;
				MenuScreen.secondaryCount = MenuScreen.primaryCount + 511;
				MenuScreen.recordSize = MenuScreen.secondaryCount + frameCount * 10;
				MenuScreen.dataBytes = new byte[MenuScreen.recordSize];
				MenuScreen.accessRecordStore(false);
				MenuScreen.syncSettings(false);
				break;
			
			case 9:
				if (fkSprite == null) 
				{
					fkSprite = new SpriteSheet();
					fkSprite.frameCount = 58;
					fkSprite.load("/fk");
				}
				break;
			case 11:
				backgroundImage = Image.createImage("/f8");
				break;
			case 13:
				c7Image = Image.createImage("/c7");
				break;
			case 17:
			case 21:
				break;
			case 23:
				bgImage = Image.createImage("/mb");
				break;
			case 25:
				arrowImage = Image.createImage("/c6");
				break;
			case 27:
				if (loadComplete) 
					return;
				break;
			
			case 29:
				for (int j = 0; j < 2; ++j) 
					for (int k = 0; k < awayKits[j].length; ++k) 
						awayKits[j][k] = (byte) k;
					// This break ends the case, not the loops. Both rows are filled in full, each
					// entry set to its own index.
					break;
						
			case 31:
				
				hidden = false;
				
				if (loadComplete) 
				{
					setScreen(8);
					lastVolume = 2;
					loadComplete = false;
					System.gc();
					break;
				}

				setScreen(2);
				if (MenuScreen.menuState == 32) 
				{
					lastVolume = 2;
				}
				break;
			default:
				System.gc();
				Thread.sleep(10L);
		}
	} catch (Exception ex) 
	{
		ex.printStackTrace();
	}

}

	protected static void releaseResources(int level) 
{
	try 
	{
		c7Image = null;
		bgImage = null;
		background = null;
		background = null;
		clockGraphics = null;

		backupData = null;
		attrTable = null;
		bodyDataA = null;
		

		// Level 1 also drops the sprites, the remaining images and the per-entry tables. Any other
		// level releases only the data above.
		if (level == 1) 
		{
			backgroundImage = null;
			fmSprite = null;
			fkSprite = null;
			arrowImage = null;

			byteBuffer = null;
			cellData = null;
			names = null;
		}

		System.gc();
		Thread.sleep(10L);
	} catch (Exception ex) 
	{
		ex.printStackTrace();
	}

}

	protected static void drawProgressBar(int x, int y, int width, int value, int max) 
	{
		graphics.setClip(0, 0, 128, 148);
		MenuScreen.enabledH = false;

		if (loadComplete) 
		{
			graphics.setColor(1515606);
			graphics.fillRect(x, y + 2, width, 1 + (loadComplete ? 1 : 0));
			graphics.setColor(16742144);
			// max must be non-zero. Values above max are clamped. For example, width 100, value 30
			// and max 60 fill 50 pixels.
			if (value > max) 
				value = max;
			graphics.fillRect(x, y + 2, value * width / max, 1 + (loadComplete ? 1 : 0));
			graphics.setColor(13421772);
			graphics.drawRect(x - 2, y, width + 3, 4 + (loadComplete ? 1 : 0));
		} 
		
		else 
		{
			graphics.setColor(16777215);
			graphics.fillRect(x, y, width, 4);
			graphics.setColor(0);
			graphics.drawRect(x, y, width - 1, 3);
			graphics.setColor(16742144);
			if (value > max)
				value = max;

			// The fill is 2 pixels narrower than the scaled value. At value 0 its width is -2,
			// which draws nothing.
			graphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
		}

	}

	public static String lookupString(int id) 
	{
		// A 12-slot cache keyed by string id. On a miss, the slot after the last one written is
		// replaced, round-robin.
		for (int i = 0; i < 12; ++i) 
		{
			if (fillBuffer[i] == id) 
				return labels2[i];
		}

		startTime = ++startTime % 12;
		fillBuffer[startTime] = (short) id;

		try 
	{
			// The length comes from the next offset, so cellTable[id + 1] must exist.
			labels2[startTime] = readUtf8(packBuffer, cellTable[id], cellTable[id + 1] - cellTable[id]);
		} catch (Exception ex) 
		{
		}

		return labels2[startTime];
	}

	public static void writeShort(byte[] buf, int pos, short value) 
	{
		buf[pos] = (byte) (value >> 8);
		buf[pos + 1] = (byte) value;
	}
	
	private static void writeInt(byte[] buf, int pos, int value) 
	{
		buf[pos] = (byte) (value >>> 24);
		buf[pos + 1] = (byte) (value >> 16);
		buf[pos + 2] = (byte) (value >> 8);
		buf[pos + 3] = (byte) value;
	}

	private static int readInt(byte[] buf, int pos) 
	{
		return (buf[pos] & 0xFF) << 24 | (buf[pos + 1] & 0xFF) << 16 | (buf[pos + 2] & 0xFF) << 8 | buf[pos + 3] & 0xFF;
	}
	
	public static short readShort(byte[] buf, int pos) 
	{
		// Big-endian. The short cast sign-extends, so FF FE reads as -2.
		return (short) ((buf[pos] & 0xFF) << 8 | buf[pos + 1] & 0xFF);
	}

	private static int readIntLittle(byte[] buf, int pos) 
	{
		// Little-endian: bytes 01 00 00 00 read as 1.
		return (buf[pos + 3] & 0xFF) << 24 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 1] & 0xFF) << 8 | buf[pos] & 0xFF;
	}

	/**
	 * Both ends are inclusive and a reversed range is swapped, so randomRange(5, 2) returns 2 to
	 * 5.
	 */
	public static int randomRange(int min, int max) 
	{
		if (max == min) 
		{
			return min;
		} 
		
		else 
		{
			if (max < min) 
			{
				int swap = min;
				min = max;
				max = swap;
			}

			return Math.abs(random.nextInt()) % (max - min + 1) + min;
		}
	}
	
	/**
	 * Returns 2 to the power exponent. An exponent of 0 or below gives 1, and 3 gives 8.
	 */
	protected static int powerOfTwo(int base, int exponent) 
	{
		int result = 1;
		int bit = 0;
		while (bit < exponent) 
		{
			result <<= 1;
			++bit;
		}
		return result;
	}

	protected static int wrapIndex(int index, int size) 
	{
		// Handles index down to -size: index -1 with size 5 gives 4.
		return (index + size) % size;
	}
	
	/**
	 * count must be positive. Stepping below 0 wraps to count - 1. clearPending is set only when a
	 * key moved and wrap is true.
	 */
	protected static int stepWrappedCursor(int negKey, int posKey, int cursor, int count, boolean wrap) 
	{
		if (isActionPressed(negKey) || isActionPressed(posKey)) 
		{
			cursor = isActionPressed(negKey) ? --cursor : ++cursor;
			cursor = (cursor + count) % count;
			clearPending = wrap ? true : clearPending;
		}

		return cursor;
	}
	
	/**
	 * Moves one step on action 64 or 4 and keeps cursor within 0 to max - 1. clearPending is set
	 * whenever wrap is true, even with no key pressed.
	 */
	protected static int stepClampedCursor(int unusedX, int unusedY, int cursor, int max, boolean wrap) 
	{
		if (isActionPressed(64) && cursor > 0) 
		{
			--cursor;
		} 
		
		else if (isActionPressed(4) && cursor < max - 1) 
		{
			++cursor;
	}

		clearPending = wrap ? true : clearPending;
		return cursor;
	}

	public static void fillShorts(short[] values, short value) 
	{
		for (int i = 0; i < values.length; ++i) 
		{
			values[i] = value;
		}
	}

	public static void fillBytes(byte[] values, byte value) 
	{
		for (int i = 0; i < values.length; ++i) 
		{
			values[i] = value;
		}

	}

	/**
	 * This reads until length bytes have arrived or the stream ends. It returns the count read,
	 * or -1 on any exception, including a missing resource.
	 */
	private static int readResource(String path, byte[] buf, int offset, int length) 
{
		InputStream stream = null;
		try 
	{
			stream = path.getClass().getResourceAsStream(path);
			int read = 0;
			for (int count; read < length && (count = stream.read(buf, offset + read, length - read)) > 0; read += count);
			stream.close();
			return read;
		} catch (Exception ex) 
		{
			return -1;
		}
	}

	
	protected static void resetRound() 
{
		++currentWeek;
		startMillis = 0L;
		countdown = 0;
		minutes = 0;
		isKickoff = false;
		corners = 0;
		pendingPenalty = 0;
		// Period length in minutes: 45 for the first two periods, 15 for later ones.
		redCards = currentWeek <= 2 ? 45 : 15;
	}
	
	public static void paintFrame() 
{
			MenuScreen.countB = lookupString(52);
			MenuScreen.caption = " ";

			graphics.setClip(0, 0, 128, 148);
			
			int leftTeam = anchor;
			int rightTeam = activeSide;
			
			if (!isTutorial) 
			{
				leftTeam = activeSide;
				rightTeam = anchor;
			}

			if (finished) 
			{
				drawStyledText(graphics, 
				alertLevel == 3 ? lookupString(136) 
				: alertLevel == 2 ? lookupString(296) 
				: alertLevel == 4 ? lookupString(298) 
				: new StringBuffer().append(lookupString(0)).append(playerTitle).append(cardCount + 1).toString(),
				3, 20, 0, 1, 0);

				drawFrameIcon(graphics, cardIds[leftTeam], 30, 34);
				drawFrameIcon(graphics, cardIds[rightTeam], 83, 34);
				drawStyledText(graphics, names[cardIds[leftTeam]], 27, 35, 0, 4, 0);
				drawStyledText(graphics, names[cardIds[rightTeam]], 100, 35, 0, 1, 0);
				
				// In tutorial mode scores[0] is shown on the left. Otherwise the pair is swapped
				// to match the swapped teams.
				drawStyledText(graphics, isTutorial ? formatPair(scores[0], scores[1]) : formatPair(scores[1], scores[0]), 64, 35, 0, 2, 0);

			for (int row = 0; row < departureCount; ++row) 
			{
				// Rows marked "home" use anchor's team name; all others use activeSide's.
				if (departureRows[row][2].equals("home")) 
					drawStyledText(graphics, names[cardIds[anchor]], 10, 60 + row * 10, 0, 1, 0);
				else 
					drawStyledText(graphics, names[cardIds[activeSide]], 10, 60 + row * 10, 0, 1, 0);

				drawStyledText(graphics, departureRows[row][0], 40, 60 + row * 10, 0, 1, 0);
				drawStyledText(graphics, departureRows[row][1], 112, 60 + row * 10, 0, 4, 0);
			}

				// fatigue counts frames. The result stays up about 40 frames and moves on once
				// isPlaying() is false, or at once on action 8448.
				if ((fatigue++ > 40 && !isPlaying()) || isActionPressed(8448)) 
			{
					fatigue = 0;
					MenuScreen.countN = 0;
					
					for (int slot = 0; slot < 6; ++slot) 
					{
						MenuScreen.highlighted[slot] = -1;
					}

					actionTimer = -120;
					drawRouteIcons();
					MenuScreen.resolveTurn();
				}

			} 
			
			else 
			{
				int[] periodEnds = new int[] { 45, 90, 15, 30 };
				int periodOver = 0;
				// This is indexed by currentWeek - 1, so this branch expects currentWeek from 1 to
				// 4.
				if (countdown >= periodEnds[currentWeek - 1])
					periodOver = 1;

				// eventIndex stays in 0..3, so the divisor runs from 8 down to 5 and the animation
				// speeds up with the game speed.
				int frame = animTick / (8 - eventIndex) % 4;
				if (awaitingName || isMatchOver || periodOver != 0) 
					frame = 0;

				fmSprite.drawFrame(graphics, frame + 1, 5, 41, 0, 0, 0);
				
				int clockCounter = currentWeek;
				int shownMinutes = countdown;
				int shownSeconds = minutes;
				clockGraphics.setClip(0, 0, 29, 24);
				clockGraphics.setColor(0);
				clockGraphics.fillRect(0, 0, 29, 12);
				clockGraphics.setColor(16777215);
				clockGraphics.drawRect(0, 0, 28, 11);

				// From period 3 on, the shown minute is capped at the period end: 15 in period 3
				// and 30 in period 4.
				if (currentWeek > 2 && shownMinutes >= redCards + (currentWeek == 3 ? 0 : 15)) 
				{
					shownMinutes = redCards + (currentWeek == 3 ? 0 : 15);
					shownSeconds = 0;
				}

				if (shownMinutes >= (clockCounter == 1 ? 45 : 90)) 
				{
					clockGraphics.setColor(291267);
					clockGraphics.fillRect(0, 12, 29, 12);
					clockGraphics.setColor(0);
					clockGraphics.drawRect(0, 12, 28, 11);
					clockText.delete(0, clockText.length());
					clockText.append(new StringBuffer().append('0').append(String.valueOf(0)).append(':').toString());
					clockText.append('0');
					clockText.append(0);
					drawStyledText(clockGraphics, clockText.toString(), 14, 18, 0, 18, 0);
				}

				clockText.delete(0, clockText.length());
				if (shownMinutes >= (clockCounter == 1 ? 45 : 90)) 
				{
					clockText.append(new StringBuffer().append(String.valueOf(clockCounter == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
				} 
				
				else 
				{
					if (shownMinutes < 10) {
						clockText.append('0');
					}

					clockText.append(shownMinutes);
					clockText.append(':');
					
					if (shownSeconds < 10)
					{
						clockText.append('0');
					}

					clockText.append(shownSeconds);
				}

				drawStyledText(clockGraphics, clockText.toString(), 14, 6, 0, 18, 0);
				graphics.setClip(98, 15, 29, 12);
				graphics.drawImage(background, 98, 15, 0);

				String text;
				if (awaitingName) 
				{
					if (fatigue++ > 40 || hasActionState()) 
					{
						fatigue = 0;
						awaitingName = false;
						
						if (currentTeam == 0) 
						{
							eventTexts[goalsHome][0] = cachedText[currentTeam][currentIndex].length() > 8 ? cachedText[currentTeam][currentIndex].substring(0, 8) : cachedText[currentTeam][currentIndex];
							// Periods 3 and up count on from 90, so minute 5 of period 3 reads
							// 95'.
							eventTexts[goalsHome][1] = new StringBuffer().append(countdown + (currentWeek >= 3 ? 90 : 0)).append("'").toString();
							departureRows[departureCount][2] = "home";
							++goalsHome;
						} 
						
						else 
						{
							commentary[goalsAway][0] = cachedText[currentTeam][currentIndex].length() > 8 ? cachedText[currentTeam][currentIndex].substring(0, 8) : cachedText[currentTeam][currentIndex];
							commentary[goalsAway][1] = new StringBuffer().append(countdown + (currentWeek >= 3 ? 90 : 0)).append("'").toString();
							departureRows[departureCount][2] = "other";
							++goalsAway;
						}

						departureRows[departureCount][0] = cachedText[currentTeam][currentIndex].length() > 8 ? cachedText[currentTeam][currentIndex].substring(0, 8) : cachedText[currentTeam][currentIndex];
						departureRows[departureCount][1] = new StringBuffer().append(countdown + (currentWeek >= 3 ? 90 : 0)).append("'").toString();
						++departureCount;
						
						actionTimer = -120;
					}

					if (awaitingName) 
					{
						text = lookupString(324);
						text = replaceAll(text, "KEY_NAME", cachedText[currentTeam][currentIndex]);
						
						drawMultiLine(text, 64, 75, 10, 2, fatigue % 2 == 0 ? 0 : 1, -1, false, 123, true);

					}

				} 
				
				else if (isMatchOver) 
				{
					finished = true;
				} 
				
				else 
				{
					eventIndex = stepClampedCursor(64, 4, eventIndex, 4, true);
					
					if (!isKickoff) 
					{
						long currentTimeMillis = System.currentTimeMillis();
						// Game time grows by a fixed step per frame, doubled for each speed step:
						// 2700 at 1x, 5400 at 2x, up to 21600 at 4x. Wall-clock time is not part
						// of the sum.
						startMillis += 90L * 30L * (1 << eventIndex);
						lastMillis = currentTimeMillis;
						// This yields total seconds, which the next two lines split: 5430 becomes
						// countdown 90 and minutes 30.
						minutes = (int) (startMillis * 5400L / clockDivisor);
						countdown = minutes / 60;
						minutes %= 60;
					}

					// A period ends once the minute passes redCards, which resetRound sets to 45
					// for the first two periods and 15 after. The clock is then pinned at that
					// minute.
					if (countdown >= redCards + 1) 
					{
						isKickoff = true;
						countdown = redCards;
						minutes = 0;
						actionTimer = 0;
						int matchEnds = 0;
						if (currentWeek == 2) 
						{
							matchEnds = gameType != 1 && gameType != 5 && (gameType != 3 || countB >= 5) && (scores[1] == scores[0] || gameType != 4 && (gameType != 3 || 12 != countB)) && alternateMode && (!alternateMode || scores[1] == pendingAction && scores[0] == savedFirst || gameType == 4 || gameType == 3 && 12 == countB) ? 0 : 1;
						} 
					else if (currentWeek == 4) 
					{
							matchEnds = 1;
						} 
					else if (currentWeek == 5) {
							matchEnds = 1;
						} 
					else if (currentWeek == 6) 
					{
							matchEnds = 1;
						}

						if (matchEnds == 0) 
						{
							resetRound();
							MenuScreen.onEvent(8388608);
						} 
						
						else 
						{
							isMatchOver = true;
							fatigue = 0;
							// A draw sets lastVolume to 0; it is 1 only when scores[0] is higher.
							if (scores[0] > scores[1]) 
							{
								lastVolume = 1;
							} 
							
							else if (scores[0] <= scores[1]) 
							{
								lastVolume = 0;
							}

							fatigue = 0;
						}
					}

					// The shift comes after the end check, so the check always sees the
					// period-relative minute. The second half then reads on from 45, and period 4
					// from 15.
					if (currentWeek == 2) {
						countdown += 45;
					} else if (currentWeek == 4) {
						countdown += 15;
					}

					advanceDueVehicles();
					if (actionTimer == 0) 
					{
						// randomRange is inclusive, so 6 of the 11 possible values start a
						// message.
						if (randomRange(0, 10) > 4) 
						{
							actionTimer = randomRange(0, 5);
							actionTarget = randomRange(0, 1);
						} 
						
						else 
						{
							// -120 holds off new messages: at +6 per frame the timer is back to 0
							// after 20 frames.
							actionTimer = -120;
						}
					} 
					
					else if (actionTimer > 120 || hasActionState()) 
					{
						actionTimer = -120;
					} 
					
					else if (actionTimer > 0 && periodOver == 0) 
					{
						// The timer only ever grows by 6, so its parity, and with it the message
						// chosen, stays fixed while one message runs.
						String message = replaceAll(lookupString(317 + actionTimer % 2), "TEAM", new StringBuffer().append("").append(readString(cardIds[actionTarget == 0 ? anchor : activeSide], 0)).toString());
						drawMultiLine(message, 64, 75, 10, 2, actionTimer / 6 % 2 == 0 ? 0 : 1, -1, false, 123, false);
					}

					
					actionTimer += 6;
				}

				int row;
				int first;
				String line;
				int team1Side;
				int team2Side;
				int team1Align;
				int team2Align;
				
				if (isTutorial) 
				{
					team1Side = 2;
					team2Side = 126;
					team1Align = 1;
					team2Align = 4;
				} 
				
				else 
				{
					team1Side = 126;
					team2Side = 2;
					team1Align = 4;
					team2Align = 1;
				}

				if (goalsHome != 0) 
				{
					if (goalsHome < 1) 
					{
						first = 0;
					} 
					
					else 
					{
						// Only the latest entry is drawn, always at y 128 (116 + 1 * 12).
						first = goalsHome - 1;
					}

					if (!awaitingName && (actionTimer <= 0 || periodOver != 0)) 
					{
						row = first;
						
						while (true) {
						if (row >= goalsHome) 
							break;

						line = new StringBuffer().append(eventTexts[row][0]).append(" ").append(eventTexts[row][1]).toString();
						drawStyledText(graphics, line, team1Side, 116 + (row - first + 1) * 12, 0, team1Align, 0);

							++row;
						}
					}
				}

				if (goalsAway != 0) 
				{
					if (goalsAway < 1) 
					{
						first = 0;
					} 
					
					else 
					{
						first = goalsAway - 1;
					}

					if (!awaitingName && (actionTimer <= 0 || periodOver != 0)) 
					{
						row = first;
						
						while (true) 
						{
						if (row >= goalsAway) 
							break;

						line = new StringBuffer().append(commentary[row][0]).append(" ").append(commentary[row][1]).toString();
						drawStyledText(graphics, line, team2Side, 116 + (row - first + 1) * 12, 0, team2Align, 0);

							++row;
					}

					}
				}

				text = alertLevel == 3 ? lookupString(136) : alertLevel == 2 ? lookupString(296) : alertLevel == 4 ? lookupString(298) : new StringBuffer().append(lookupString(0)).append(playerTitle).append(cardCount + 1).toString();
				drawStyledText(graphics, text, 3, 19, 0, 1, 0);
				drawFrameIcon(graphics, cardIds[leftTeam], 30, 29);
				drawFrameIcon(graphics, cardIds[rightTeam], 83, 29);
				drawStyledText(graphics, names[cardIds[leftTeam]], 27, 30, 0, 4, 0);
				drawStyledText(graphics, names[cardIds[rightTeam]], 100, 30, 0, 1, 0);
				drawStyledText(graphics, isTutorial ? formatPair(scores[0], scores[1]) : formatPair(scores[1], scores[0]), 64, 30, 0, 2, 0);
				String speedText = lookupString(228);
				drawStyledText(graphics, speedText, 64, 117, 0, 4, 0);
				speedText = new StringBuffer().append(eventIndex + 1).append("x").toString();
				drawStyledText(graphics, speedText, 79, 117, 0, 2, 1);
				// The arrows appear only where the speed can still change: left above 1x, right
				// below 4x.
				if (eventIndex > 0) 
					fmSprite.drawIcon(graphics, 1, 69, 118, 0);
				
				
				if (eventIndex < 3) 
					fmSprite.drawIcon(graphics, 2, 87, 118, 0);

		}
	}
	
}
