/*
 * Keeps the shared static state and helpers for a game screen: staged resource loading, byte
 * packing, a small string cache, cursor stepping and a per-call match display. advanceLoading runs
 * one step per call, chosen by stateTimer, and fills the team names, roster and player buffers and
 * record sizes that later steps and updateMatchScreen read. Step 7 must run before step 8, since
 * step 8 sizes its record from loadedTeams and frameCount. lookupString slices resourceData by
 * blockOffsets and caches 12 strings. The match display advances a clock from tickStamp, closes
 * periods through startNextPeriod and draws the scores, scorers and ticker text.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method shown is static, so one set of loading, cache and match state is shared
 * by all callers.
 */
public class GameCore extends Canvas implements Tables, Runnable
{
	public static long tickCount = 0L;
	/**
	 * Picks the loading step in advanceLoading; a value with no case falls to the default, which
	 * only collects garbage and sleeps 10 ms.
	 */
	public static int stateTimer = 0;
	static Graphics graphics;
	private static int lastKey;
	
	private static byte[] writeBuffer;
	/**
	 * Holds 38 bytes per team, sized in loading step 7.
	 */
	static byte[] rosterData;
	/**
	 * Holds 10 bytes per player row, with 18 rows per team.
	 */
	static byte[] playerRecord;
	static int loadedTeams;
	/**
	 * Player row count, loadedTeams * 18.
	 */
	static int frameCount;
	private static int recordTotal;
	
	private static final int LEAGUE_COUNT = 2;
	static String[] labels = new String[LEAGUE_COUNT];
	static int[] leagueSizes = new int[LEAGUE_COUNT];
	static String[] names;
	protected static String[] teamNames;
	private static String[] teamLabels;
	/**
	 * Indexed [side][scorer]; the goal banner and scorer lists take names from it.
	 */
	public static String[][] cachedText;
	private static String[] PLAYER_FILES;
	private static String[] NAME_FILES;
	private static int[] TEAM_RECORD_SIZES;
	private static int[] NAME_FILE_SIZES;
	private static int[] SIZES_E;
	private static int[] DOMESTIC_TEAM_COUNTS;
	
	static byte[] teamRecords;
	static byte[] playerFileRecords;
	private static byte[] nameData;
	private static byte[] extraNameData;
	public static byte[][] formationSlots;
	private static boolean titleShown;
	
	/**
	 * String id spans resourceData from blockOffsets[id] up to blockOffsets[id + 1].
	 */
	private static int[] blockOffsets;
	
	private static byte[] resourceData;
	
	/**
	 * With resourceKeys and resourceNext this forms a 12-slot cache, replaced round robin.
	 */
	private static String[] resourceCache;
	private static short[] resourceKeys;
	private static int resourceNext;
	
	protected static SpriteSheet menuSprite;
	
	private static Image logoImage;
	public static SpriteSheet fontSprite;
	public static SpriteSheet iconSprite;
	private static Image iconsImage;
	protected static Image background;
	public static Image bgImage;
	private static Image carrierImage;
	static Graphics bufferGraphics;
	protected static int pauseCounter;
	protected static int scrollOffset2;
	public static boolean hidden;
	public static int pendingLevel;
	public static boolean needRedraw;
	public static int cursorX2;
	public static int cursorY;
	public static int gameYear;
	private static int marqueeX1;
	private static int marqueeWidth1;
	private static int marqueeWidth2;

	/**
	 * Maps a slot such as anchor or opponentSlot to a team index into names.
	 */
	protected static short[] participantTeams;
	protected static short[][] topScorers;
	protected static int cardCount;
	protected static int anchor;
	private static int leadIndex;
	protected static boolean roundActive;
	private static int firstLegOpponentGoals;
	private static int firstLegUserGoals;

	private static Random random;

	/**
	 * Period number, raised by startNextPeriod; the clock expects 1 to 4 and the end check tests
	 * up to 6.
	 */
	public static int matchHalf;
	/**
	 * Grows each running call and is scaled to seconds of game time through matchDurationTicks.
	 */
	public static long tickStamp;
	private static long lastMillis;
	/**
	 * Holds the clock minute, while minutes holds the seconds within that minute.
	 */
	private static int countdown;
	private static int minutes;
	/**
	 * Length of the current period in minutes: 45 for periods 1 and 2, 15 after.
	 */
	private static int elapsedBase;
	private static int corners;
	private static int elapsedRest;
	/**
	 * Once true, the clock stops advancing for the rest of the period.
	 */
	private static boolean timerDone;
	public static boolean finished;
	public static int[] scores;
	public static boolean matchFinished;
	private static StringBuffer timerBuf;
	/**
	 * Speed from 0 to 3; each step doubles the time added per call.
	 */
	public static int speedLevel;
	/**
	 * Rows are [name, minute]; commentary holds the same for the other side, and goalLog adds a
	 * third column of "home" or "other".
	 */
	private static String[][] userScorers;
	private static String[][] commentary;
	private static String[][] goalLog;
	/**
	 * -120 means idle; it grows by 6 per call, at 0 a new message may start, and positive values
	 * up to 120 draw it.
	 */
	private static int tickerOffset;
	private static int tickerSide;
	public static int userScorerCount;
	public static int opponentScorerCount;
	public static int goalCount;
	private static boolean goalScored;
	/**
	 * Counts calls for the goal banner and the result screen delays.
	 */
	private static int fatigue;
	private static int currentTeam;
	private static int scorerIndex;
	protected static String spacer;
	private static int OFS_CALENDAR_RESULTS;
	public static int alertLevel;
	public static int gameType;
	public static int countB;
	private static int lastVolume;
	private static int matchDurationTicks;
	public static boolean isTutorial;
	public static int opponentSlot;
	/**
	 * Loading step 29 resets both rows to the order 0, 1, 2 and so on.
	 */
	public static byte[][] squadOrder;
	private static Image trainingIconImage;

	// loads resources step by step, one step per call
	private static void advanceLoading() 
{
	
	// An exception in a step is printed and swallowed, so fields that step would set may stay
	// unset.
	try {
		switch (stateTimer) 
		{

			// Steps 3, 6, 15 and 28 do nothing and also skip the default sleep.
			case 3:
			case 6:
				break;
			case 15:
				break;
			case 28:
				break;
			case 1:
				// Step 1 drops only the level 0 resources; sprites and roster buffers survive.
				releaseResources(0);
				break;
			case 5:
				// The null check loads the sheet once; it reloads only after releaseResources(1)
				// clears it.
				if (fontSprite == null) 
				{
					fontSprite = new SpriteSheet();
					fontSprite.frameCount = 52;
					fontSprite.load("/fm");
				}
				
				break;
			case 7:
				loadedTeams = 0;
				frameCount = 0;
				// The header is the 39 bytes at offset 24 of /d.
				byte[] header = new byte[39];
				// If /d holds under 3000 bytes, the rest of the buffer stays zero.
				byte[] gameBuffer = new byte[3000];
				readResource("/d", gameBuffer, 0, gameBuffer.length);
				
				System.arraycopy(gameBuffer, 24, header, 0, header.length);
				
				int cursor = 0;
				// Each label takes 5 header bytes: 4 skipped, then one signed count. The counts
				// sit at header[4] and header[9], which are bytes 28 and 33 of /d. The byte cast
				// keeps the sign, so a count over 127 lowers loadedTeams.
				for (int j = 0; j < LEAGUE_COUNT; ++j) 
				{
					cursor += 3;
					++cursor;
					leagueSizes[j] = (byte) header[cursor++];
					loadedTeams += leagueSizes[j];
					labels[j] = lookupString(j + 88);
				}

				// Example: counts 20 and 20 with SIZES_E[0] 30 give loadedTeams 42, frameCount
				// 756, rosterData 1596 bytes and playerRecord 7560 bytes.
				loadedTeams += 32 - SIZES_E[0];
				frameCount = loadedTeams * 18;
				rosterData = new byte[loadedTeams * 38];
				playerRecord = new byte[frameCount * 10];
				// Keeps the player row count for later use.
				recordTotal = frameCount;
				
				// Each pass loads one group, then collects garbage and waits 100 ms before the
				// next; kind always equals j.
				for (int j = 0; j <= 2; ++j) 
				{
					int unusedSlot = 0;
					int kind = j;
					if (j == 0) 
					{
						teamRecords = new byte[TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1]];
						byte[] levelPage = new byte[3000];
						// /d is read again from its start; team records begin at byte 63.
						readResource("/d", levelPage, 0, levelPage.length);
						System.arraycopy(levelPage, 63, teamRecords, 0, TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1]);
					} else if (kind == 1) 
					{
						// rowsA + rowsB equals totalRows, so the two chunks fill playerFileRecords
						// back to back. With DOMESTIC_TEAM_COUNTS[0] 2 and SIZES_E[0] 30 each
						// chunk is 360 bytes, and the second starts at byte 360.
						int totalRows = 18 * (DOMESTIC_TEAM_COUNTS[0] + 32 - SIZES_E[0]);
						int rowsA = 18 * DOMESTIC_TEAM_COUNTS[0];
						int rowsB = 18 * (32 - SIZES_E[0]);
						playerFileRecords = new byte[totalRows * 10];
						readResource(PLAYER_FILES[0], playerFileRecords, 0, rowsA * 10);
						readResource(PLAYER_FILES[1], playerFileRecords, rowsA * 10, rowsB * 10);
					} else if (kind == 2) 
					{
						// Name buffers take their sizes from NAME_FILE_SIZES; a shorter file
						// leaves trailing zeros.
						nameData = new byte[NAME_FILE_SIZES[0]];
						readResource(NAME_FILES[0], nameData, 0, NAME_FILE_SIZES[0]);
						extraNameData = new byte[NAME_FILE_SIZES[1]];
						readResource(NAME_FILES[1], extraNameData, 0, NAME_FILE_SIZES[1]);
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

				// One three-character name per team, built from bytes with the platform default
				// encoding.
				names = new String[loadedTeams];

				for (int k = 0; k < loadedTeams; ++k) 
				{
					// Each entry is 10 bytes with a 3-character name at offset 3, so teamRecords
					// must hold at least loadedTeams * 10 - 4 bytes.
					names[k] = new String(teamRecords, 0 + k * 10 + 3, 3);
				}
				break;
			case 8:
				// Record sizes come from loadedTeams and frameCount, so this step relies on step 7
				// having run.
				MenuScreen.primaryCount = MenuScreen.headerSize + loadedTeams * 38;
				// Layout is header, then 38 bytes per team, then 511 bytes, then 10 bytes per
				// player row. With 42 teams and 756 rows, recordSize is headerSize + 1596 + 511 +
				// 7560.
				MenuScreen.secondaryCount = MenuScreen.primaryCount + 511;
				MenuScreen.recordSize = MenuScreen.secondaryCount + frameCount * 10;
				MenuScreen.dataBytes = new byte[MenuScreen.recordSize];
				MenuScreen.accessRecordStore(false);
				MenuScreen.syncSettings(false);
				break;
			
			case 9:
				if (iconSprite == null) 
				{
					iconSprite = new SpriteSheet();
					iconSprite.frameCount = 58;
					iconSprite.load("/fk");
				}
				break;
			case 11:
				// Image.createImage throws on a missing path; the outer catch prints it and the
				// step ends.
				iconsImage = Image.createImage("/f8");
				break;
			case 13:
				trainingIconImage = Image.createImage("/c7");
				break;
			case 17:
			case 21:
				break;
			case 23:
				bgImage = Image.createImage("/mb");
				break;
			case 25:
				carrierImage = Image.createImage("/c6");
				break;
			case 27:
				if (titleShown) 
					return;
				break;
			
			case 29:
				// squadOrder and both of its rows must already exist, or this step throws and is
				// caught.
				for (int j = 0; j < 2; ++j) 
					for (int k = 0; k < squadOrder[j].length; ++k) 
						squadOrder[j][k] = (byte) k;
					break;
						
			case 31:
				
				hidden = false;
				
				// A shown title leads to screen state 8 and clears titleShown; otherwise state 2
				// follows.
				if (titleShown) 
				{
					setScreenState(8);
					lastVolume = 2;
					titleShown = false;
					System.gc();
					break;
				}

				setScreenState(2);
				if (MenuScreen.menuState == 32) 
				{
					lastVolume = 2;
				}
				break;
			default:
				// Steps without work just yield memory and time.
				System.gc();
				Thread.sleep(10L);
		}
	} catch (Exception ex) 
	{
		ex.printStackTrace();
	}

}

	/**
	 * Level 0 drops screen images and the raw team, player and name buffers. Level 1 also drops
	 * sprites, icons, rosterData, playerRecord and names, which the loading steps must load again.
	 * Any other level acts like 0.
	 */
	protected static void releaseResources(int level) 
{
	try 
	{
		trainingIconImage = null;
		bgImage = null;
		background = null;
		background = null;
		bufferGraphics = null;

		teamRecords = null;
		playerFileRecords = null;
		nameData = null;
		

		if (level == 1) 
		{
			iconsImage = null;
			fontSprite = null;
			iconSprite = null;
			carrierImage = null;

			rosterData = null;
			playerRecord = null;
			names = null;
		}

		System.gc();
		Thread.sleep(10L);
	} catch (Exception ex) 
	{
		ex.printStackTrace();
	}

}

	/**
	 * Draws value out of max as a filled part of width; max must not be zero. With width 100,
	 * value 30 and max 60 the fill is 50 pixels wide, or 48 in the plain style, which starts 1
	 * pixel inside its border.
	 */
	protected static void drawProgressBar(int x, int y, int width, int value, int max) 
	{
		graphics.setClip(0, 0, 128, 148);
		MenuScreen.enabledH = false;

		if (titleShown) 
		{
			graphics.setColor(1515606);
			graphics.fillRect(x, y + 2, width, 1 + (titleShown ? 1 : 0));
			graphics.setColor(16742144);
			// Only values above max are clamped; a negative value still draws a negative width.
			if (value > max) 
				value = max;
			graphics.fillRect(x, y + 2, value * width / max, 1 + (titleShown ? 1 : 0));
			graphics.setColor(13421772);
			graphics.drawRect(x - 2, y, width + 3, 4 + (titleShown ? 1 : 0));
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

			graphics.fillRect(x + 1, y + 1, value * width / max - 2, 2);
		}

	}

	public static String lookupString(int id) 
	{
		// A linear search of the 12 keys finds a cached string.
		for (int i = 0; i < 12; ++i) 
		{
			if (resourceKeys[i] == id) 
				return resourceCache[i];
		}

		// The slot advances and wraps, so from 11 it goes to 0.
		resourceNext = ++resourceNext % 12;
		// The key is stored before the read, so a failed read still marks this slot with the new
		// id.
		resourceKeys[resourceNext] = (short) id;

		try 
	{
			// The length comes from the next offset, so blockOffsets[id + 1] must exist.
			resourceCache[resourceNext] = readUtf8(resourceData, blockOffsets[id], blockOffsets[id + 1] - blockOffsets[id]);
		} catch (Exception ex) 
		{
		}

		return resourceCache[resourceNext];
	}

	/**
	 * Big-endian: 0x1234 is stored as 0x12, then 0x34.
	 */
	public static void writeShort(byte[] buf, int pos, short value) 
	{
		buf[pos] = (byte) (value >> 8);
		buf[pos + 1] = (byte) value;
	}
	
	/**
	 * Big-endian four bytes, highest byte first.
	 */
	private static void writeInt(byte[] buf, int pos, int value) 
	{
		buf[pos] = (byte) (value >>> 24);
		buf[pos + 1] = (byte) (value >> 16);
		buf[pos + 2] = (byte) (value >> 8);
		buf[pos + 3] = (byte) value;
	}

	private static int readInt(byte[] buf, int pos) 
	{
		// Masking with 0xFF stops sign extension, so byte 0xFF adds 255 and not -1.
		return (buf[pos] & 0xFF) << 24 | (buf[pos + 1] & 0xFF) << 16 | (buf[pos + 2] & 0xFF) << 8 | buf[pos + 3] & 0xFF;
	}
	
	public static short readShort(byte[] buf, int pos) 
	{
		// The short cast restores the sign: bytes 0xFF, 0xFE read as -2.
		return (short) ((buf[pos] & 0xFF) << 8 | buf[pos + 1] & 0xFF);
	}

	private static int readIntLittle(byte[] buf, int pos) 
	{
		// Little-endian: the byte at pos is lowest, so 01 00 00 00 reads as 1.
		return (buf[pos + 3] & 0xFF) << 24 | (buf[pos + 2] & 0xFF) << 16 | (buf[pos + 1] & 0xFF) << 8 | buf[pos] & 0xFF;
	}

	/**
	 * Returns a value with both ends included, swapping them first if they are reversed. With 0
	 * and 10 the modulus is 11, giving 0 to 10.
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
	
	protected static int powerOfTwo(int base, int exponent) 
	{
		// Shifts 1 left exponent times: exponent 3 gives 8, and 0 or a negative exponent gives 1.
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
		// Adding size first maps indexes down to -size: index -1 with size 5 gives 4. A size of
		// zero divides by zero.
		return (index + size) % size;
	}
	
	/**
	 * count must be positive. Stepping below 0 wraps to count - 1. needRedraw is set only when a
	 * key moved and wrap is true.
	 */
	protected static int stepWrappedCursor(int negKey, int posKey, int cursor, int count, boolean wrap) 
	{
		if (isActionPressed(negKey) || isActionPressed(posKey)) 
		{
			// If both keys are down, negKey wins and the cursor steps down.
			cursor = isActionPressed(negKey) ? --cursor : ++cursor;
			// Example: cursor 0, count 5, negKey pressed gives -1, which wraps to 4.
			cursor = (cursor + count) % count;
			needRedraw = wrap ? true : needRedraw;
		}

		return cursor;
	}
	
	/**
	 * Moves one step on action 64 or 4 and keeps cursor within 0 to max - 1. needRedraw is set
	 * whenever wrap is true, even with no key pressed.
	 */
	protected static int stepClampedCursor(int unusedX, int unusedY, int cursor, int max, boolean wrap) 
	{
		// Action 64 is checked first; at cursor 0 it fails, so a held action 4 can still raise the
		// cursor.
		if (isActionPressed(64) && cursor > 0) 
		{
			--cursor;
		} 
		
		else if (isActionPressed(4) && cursor < max - 1) 
		{
			++cursor;
	}

		needRedraw = wrap ? true : needRedraw;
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
			// getClass() on the path gives String's class; a leading slash makes the path
			// absolute.
			stream = path.getClass().getResourceAsStream(path);
			int read = 0;
			// Stops once length bytes are in, or when read returns 0 or -1.
			for (int count; read < length && (count = stream.read(buf, offset + read, length - read)) > 0; read += count);
			stream.close();
			return read;
		} catch (Exception ex) 
		{
			return -1;
		}
	}

	
	/**
	 * Moves to the next period and restarts its clock from zero; updateMatchScreen later adds 45
	 * in period 2 and 15 in period 4 to the shown minute.
	 */
	protected static void startNextPeriod() 
{
		++matchHalf;
		tickStamp = 0L;
		countdown = 0;
		minutes = 0;
		timerDone = false;
		corners = 0;
		elapsedRest = 0;
		elapsedBase = matchHalf <= 2 ? 45 : 15;
	}
	
	/**
	 * Each call draws one frame. Once finished is set it shows the result and goal list until a
	 * delay or key. Otherwise it advances the clock, handles the goal banner and ticker, and draws
	 * scorers and the speed control.
	 */
	public static void updateMatchScreen() 
{
			MenuScreen.countB = lookupString(52);
			MenuScreen.caption = " ";

			graphics.setClip(0, 0, 128, 148);
			
			int leftTeam = anchor;
			int rightTeam = opponentSlot;
			
			// Outside tutorial mode the sides swap, so opponentSlot is drawn on the left.
			if (!isTutorial) 
			{
				leftTeam = opponentSlot;
				rightTeam = anchor;
			}

			if (finished) 
			{
				// The heading depends on alertLevel 3, 2 or 4; any other value shows string 0,
				// spacer and cardCount + 1.
				drawStyledText(graphics, 
				alertLevel == 3 ? lookupString(136) 
				: alertLevel == 2 ? lookupString(296) 
				: alertLevel == 4 ? lookupString(298) 
				: new StringBuffer().append(lookupString(0)).append(spacer).append(cardCount + 1).toString(),
				3, 20, 0, 1, 0);

				drawTeamIcon(graphics, participantTeams[leftTeam], 30, 34);
				drawTeamIcon(graphics, participantTeams[rightTeam], 83, 34);
				drawStyledText(graphics, names[participantTeams[leftTeam]], 27, 35, 0, 4, 0);
				drawStyledText(graphics, names[participantTeams[rightTeam]], 100, 35, 0, 1, 0);
				
				// The score order follows the left and right teams chosen above.
				drawStyledText(graphics, isTutorial ? formatPair(scores[0], scores[1]) : formatPair(scores[1], scores[0]), 64, 35, 0, 2, 0);

			for (int row = 0; row < goalCount; ++row) 
			{
				// "home" rows show the anchor team's name; all others show opponentSlot's.
				if (goalLog[row][2].equals("home")) 
					drawStyledText(graphics, names[participantTeams[anchor]], 10, 60 + row * 10, 0, 1, 0);
				else 
					drawStyledText(graphics, names[participantTeams[opponentSlot]], 10, 60 + row * 10, 0, 1, 0);

				drawStyledText(graphics, goalLog[row][0], 40, 60 + row * 10, 0, 1, 0);
				drawStyledText(graphics, goalLog[row][1], 112, 60 + row * 10, 0, 4, 0);
			}

				// fatigue counts frames. The result stays up about 40 frames and moves on once
				// isMusicPlaying() is false, or at once on action 8448.
				if ((fatigue++ > 40 && !isMusicPlaying()) || isActionPressed(8448)) 
			{
					fatigue = 0;
					MenuScreen.countN = 0;
					
					// Clears the six highlighted slots to -1 before the turn is resolved.
					for (int slot = 0; slot < 6; ++slot) 
					{
						MenuScreen.highlighted[slot] = -1;
					}

					tickerOffset = -120;
					recordScorerGoals();
					MenuScreen.resolveTurn();
				}

			} 
			
			else 
			{
				// countdown still carries the offset added at the end of the previous call, so
				// period 2 ends at 90 and period 4 at 30.
				int[] periodEnds = new int[] { 45, 90, 15, 30 };
				int periodOver = 0;
				// This is indexed by matchHalf - 1, so this branch expects matchHalf from 1 to
				// 4.
				if (countdown >= periodEnds[matchHalf - 1])
					periodOver = 1;

				// speedLevel stays in 0..3, so the divisor runs from 8 down to 5 and the animation
				// speeds up with the game speed.
				int frame = pauseCounter / (8 - speedLevel) % 4;
				if (goalScored || matchFinished || periodOver != 0) 
					frame = 0;

				fontSprite.drawFrame(graphics, frame + 1, 5, 41, 0, 0, 0);
				
				int clockCounter = matchHalf;
				int shownMinutes = countdown;
				int shownSeconds = minutes;
				bufferGraphics.setClip(0, 0, 29, 24);
				bufferGraphics.setColor(0);
				bufferGraphics.fillRect(0, 0, 29, 12);
				bufferGraphics.setColor(16777215);
				bufferGraphics.drawRect(0, 0, 28, 11);

				// In periods 3 and 4 the shown minute stops at 15 or 30 and the seconds at 0.
				if (matchHalf > 2 && shownMinutes >= elapsedBase + (matchHalf == 3 ? 0 : 15)) 
				{
					shownMinutes = elapsedBase + (matchHalf == 3 ? 0 : 15);
					shownSeconds = 0;
				}

				// Once the shown minute reaches 45 in period 1, or 90 after, a second box reading
				// 00:00 is drawn under the clock and the top one shows 45:00 or 90:00.
				if (shownMinutes >= (clockCounter == 1 ? 45 : 90)) 
				{
					bufferGraphics.setColor(291267);
					bufferGraphics.fillRect(0, 12, 29, 12);
					bufferGraphics.setColor(0);
					bufferGraphics.drawRect(0, 12, 28, 11);
					timerBuf.delete(0, timerBuf.length());
					timerBuf.append(new StringBuffer().append('0').append(String.valueOf(0)).append(':').toString());
					timerBuf.append('0');
					timerBuf.append(0);
					drawStyledText(bufferGraphics, timerBuf.toString(), 14, 18, 0, 18, 0);
				}

				timerBuf.delete(0, timerBuf.length());
				if (shownMinutes >= (clockCounter == 1 ? 45 : 90)) 
				{
					timerBuf.append(new StringBuffer().append(String.valueOf(clockCounter == 1 ? 45 : 90)).append(':').append(String.valueOf(0)).append(String.valueOf(0)).toString());
				} 
				
				else 
				{
					// Zero-pads both fields: 7 minutes 5 seconds reads "07:05".
					if (shownMinutes < 10) {
						timerBuf.append('0');
					}

					timerBuf.append(shownMinutes);
					timerBuf.append(':');
					
					if (shownSeconds < 10)
					{
						timerBuf.append('0');
					}

					timerBuf.append(shownSeconds);
				}

				drawStyledText(bufferGraphics, timerBuf.toString(), 14, 6, 0, 18, 0);
				graphics.setClip(98, 15, 29, 12);
				graphics.drawImage(background, 98, 15, 0);

				String text;
				if (goalScored) 
				{
					// The banner lasts about 40 calls or until a key is pending. The scorer, cut
					// to 8 characters, is then added with the minute to the side's list and to
					// goalLog. Each array needs a row per goal.
					if (fatigue++ > 40 || hasPendingKey()) 
					{
						fatigue = 0;
						goalScored = false;
						
						if (currentTeam == 0) 
						{
							userScorers[userScorerCount][0] = cachedText[currentTeam][scorerIndex].length() > 8 ? cachedText[currentTeam][scorerIndex].substring(0, 8) : cachedText[currentTeam][scorerIndex];
							// From period 3 on, 90 is added: a goal at clock 10 in period 3 reads
							// "100'".
							userScorers[userScorerCount][1] = new StringBuffer().append(countdown + (matchHalf >= 3 ? 90 : 0)).append("'").toString();
							goalLog[goalCount][2] = "home";
							++userScorerCount;
						} 
						
						else 
						{
							commentary[opponentScorerCount][0] = cachedText[currentTeam][scorerIndex].length() > 8 ? cachedText[currentTeam][scorerIndex].substring(0, 8) : cachedText[currentTeam][scorerIndex];
							commentary[opponentScorerCount][1] = new StringBuffer().append(countdown + (matchHalf >= 3 ? 90 : 0)).append("'").toString();
							goalLog[goalCount][2] = "other";
							++opponentScorerCount;
						}

						goalLog[goalCount][0] = cachedText[currentTeam][scorerIndex].length() > 8 ? cachedText[currentTeam][scorerIndex].substring(0, 8) : cachedText[currentTeam][scorerIndex];
						goalLog[goalCount][1] = new StringBuffer().append(countdown + (matchHalf >= 3 ? 90 : 0)).append("'").toString();
						++goalCount;
						
						tickerOffset = -120;
					}

					if (goalScored) 
					{
						text = lookupString(324);
						text = replaceAll(text, "KEY_NAME", cachedText[currentTeam][scorerIndex]);
						
						// The colour follows fatigue parity, so the banner flashes every call.
						drawMultiLine(text, 64, 75, 10, 2, fatigue % 2 == 0 ? 0 : 1, -1, false, 123, true);

					}

				} 
				
				else if (matchFinished) 
				{
					// Setting finished makes the next call draw the result screen.
					finished = true;
				} 
				
				else 
				{
					// Speed changes only while play runs; passing true sets needRedraw on every
					// such call.
					speedLevel = stepClampedCursor(64, 4, speedLevel, 4, true);
					
					if (!timerDone) 
					{
						long currentTimeMillis = System.currentTimeMillis();
						// Adds 2700 << speedLevel per call: 2700, 5400, 10800 or 21600. Seconds
						// are tickStamp * 5400 / matchDurationTicks, so with matchDurationTicks
						// 1458000 each call at speed 0 adds 10 seconds.
						tickStamp += 90L * 30L * (1 << speedLevel);
						lastMillis = currentTimeMillis;
						minutes = (int) (tickStamp * 5400L / matchDurationTicks);
						countdown = minutes / 60;
						minutes %= 60;
					}

					// A period ends once the minute passes elapsedBase, which startNextPeriod sets
					// to 45 for the first two periods and 15 after. The clock is then pinned at
					// that minute.
					if (countdown >= elapsedBase + 1) 
					{
						timerDone = true;
						countdown = elapsedBase;
						minutes = 0;
						tickerOffset = 0;
						int matchEnds = 0;
						if (matchHalf == 2) 
						{
							// After period 2, period 3 follows only when this yields 0. That
							// depends on gameType, countB, roundActive, level scores and first-leg
							// goals. Example: gameType 4, roundActive true and level scores give
							// 0. Periods 1 and 3 always continue, and periods 4 to 6 always end
							// the match.
							matchEnds = gameType != 1 && gameType != 5 && (gameType != 3 || countB >= 5) && (scores[1] == scores[0] || gameType != 4 && (gameType != 3 || 12 != countB)) && roundActive && (!roundActive || scores[1] == firstLegOpponentGoals && scores[0] == firstLegUserGoals || gameType == 4 || gameType == 3 && 12 == countB) ? 0 : 1;
						} 
					else if (matchHalf == 4) 
					{
							matchEnds = 1;
						} 
					else if (matchHalf == 5) {
							matchEnds = 1;
						} 
					else if (matchHalf == 6) 
					{
							matchEnds = 1;
						}

						if (matchEnds == 0) 
						{
							startNextPeriod();
							MenuScreen.onEvent(8388608);
						} 
						
						else 
						{
							matchFinished = true;
							fatigue = 0;
							// lastVolume becomes 1 when scores[0] is higher and 0 otherwise.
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

					// The offset makes period 2 read from 45 up and period 4 from 15 up.
					if (matchHalf == 2) {
						countdown += 45;
					} else if (matchHalf == 4) {
						countdown += 15;
					}

					scoreDueGoals();
					// At 0 there is a 6 in 11 chance to pick a message offset and side; otherwise
					// the ticker idles. From -120 it climbs 6 per call, back to 0 after 20 calls.
					if (tickerOffset == 0) 
					{
						if (randomRange(0, 10) > 4) 
						{
							tickerOffset = randomRange(0, 5);
							tickerSide = randomRange(0, 1);
						} 
						
						else 
						{
							tickerOffset = -120;
						}
					} 
					
					else if (tickerOffset > 120 || hasPendingKey()) 
					{
						tickerOffset = -120;
					} 
					
					else if (tickerOffset > 0 && periodOver == 0) 
					{
						// Strings 317 and 318 alternate by offset parity, with TEAM replaced by
						// the chosen side's name. Since the offset grows by 6, the colour flips
						// each call.
						String message = replaceAll(lookupString(317 + tickerOffset % 2), "TEAM", new StringBuffer().append("").append(readString(participantTeams[tickerSide == 0 ? anchor : opponentSlot], 0)).toString());
						drawMultiLine(message, 64, 75, 10, 2, tickerOffset / 6 % 2 == 0 ? 0 : 1, -1, false, 123, false);
					}

					
					tickerOffset += 6;
				}

				int row;
				int first;
				String line;
				int team1Side;
				int team2Side;
				int team1Align;
				int team2Align;
				
				// In tutorial mode the user's list sits at the left edge; otherwise the two sides
				// swap places and alignments.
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

				if (userScorerCount != 0) 
				{
					if (userScorerCount < 1) 
					{
						first = 0;
					} 
					
					else 
					{
						// first is the last row, so only the latest scorer is drawn, at y 128.
						first = userScorerCount - 1;
					}

					// Scorer lines are hidden while a banner or ticker message shows, unless the
					// period is over.
					if (!goalScored && (tickerOffset <= 0 || periodOver != 0)) 
					{
						row = first;
						
						while (true) {
						if (row >= userScorerCount) 
							break;

						line = new StringBuffer().append(userScorers[row][0]).append(" ").append(userScorers[row][1]).toString();
						drawStyledText(graphics, line, team1Side, 116 + (row - first + 1) * 12, 0, team1Align, 0);

							++row;
						}
					}
				}

				if (opponentScorerCount != 0) 
				{
					if (opponentScorerCount < 1) 
					{
						first = 0;
					} 
					
					else 
					{
						first = opponentScorerCount - 1;
					}

					if (!goalScored && (tickerOffset <= 0 || periodOver != 0)) 
					{
						row = first;
						
						while (true) 
						{
						if (row >= opponentScorerCount) 
							break;

						line = new StringBuffer().append(commentary[row][0]).append(" ").append(commentary[row][1]).toString();
						drawStyledText(graphics, line, team2Side, 116 + (row - first + 1) * 12, 0, team2Align, 0);

							++row;
					}

					}
				}

				// This is the same heading and score as the result screen, drawn a few pixels
				// higher.
				text = alertLevel == 3 ? lookupString(136) : alertLevel == 2 ? lookupString(296) : alertLevel == 4 ? lookupString(298) : new StringBuffer().append(lookupString(0)).append(spacer).append(cardCount + 1).toString();
				drawStyledText(graphics, text, 3, 19, 0, 1, 0);
				drawTeamIcon(graphics, participantTeams[leftTeam], 30, 29);
				drawTeamIcon(graphics, participantTeams[rightTeam], 83, 29);
				drawStyledText(graphics, names[participantTeams[leftTeam]], 27, 30, 0, 4, 0);
				drawStyledText(graphics, names[participantTeams[rightTeam]], 100, 30, 0, 1, 0);
				drawStyledText(graphics, isTutorial ? formatPair(scores[0], scores[1]) : formatPair(scores[1], scores[0]), 64, 30, 0, 2, 0);
				String speedText = lookupString(228);
				drawStyledText(graphics, speedText, 64, 117, 0, 4, 0);
				speedText = new StringBuffer().append(speedLevel + 1).append("x").toString();
				drawStyledText(graphics, speedText, 79, 117, 0, 2, 1);
				// The arrows appear only when speed can still go down (above 0) or up (below 3).
				if (speedLevel > 0) 
					fontSprite.drawIcon(graphics, 1, 69, 118, 0);
				
				
				if (speedLevel < 3) 
					fontSprite.drawIcon(graphics, 2, 87, 118, 0);

		}
	}
	
}
