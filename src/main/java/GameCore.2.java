/*
 * A single Canvas drives the game through paint: each repaint turns raw key bits into press edges
 * and hold levels, then runs the branch for the current mode (logo and loading, sound prompt,
 * loading bar, title, menu), then advances stateTimer and starts any requested sound. Loading is
 * spread over frames by loadStep, which picks its work from stateTimer. The rest of the class
 * keeps the league in shared byte tables. buildRosterData and buildPlayerRecords fill rosterData
 * and playerRecord. Name, rating, value and money queries read those tables together with
 * teamRecords, playerFileRecords and the formation state that loadFormation last set.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCore extends Canvas implements Tables, Runnable {
   /**
    * Only shutdown writes this flag, and it sets it to false.
    */
   private static boolean initialized = true;
   public static long tickCount = 0L;
   /**
    * Selects the paint branch. Change it through setScreenState so that stateTimer restarts at 0.
    */
   public static int mode = 1;
   /**
    * Rises by one at the end of each paint. The mode branches and loadStep choose their work from
    * it.
    */
   public static int stateTimer = 0;
   static Graphics graphics;
   /**
    * Makes paint return at once if a paint call is already running.
    */
   private static boolean inPaint;
   public static boolean paused = false;
   public static boolean needsRedraw2 = false;
   private static int lastKey;
   /**
    * Target of writeByte and writeShort. writePos is the next index to write, and neither call
    * checks the bounds.
    */
   private static byte[] writeBuffer;
   static int writePos;
   /**
    * One 38-byte entry per team slot: 18 big-endian card ids, then a 16-bit money value at offset
    * 36.
    */
   static byte[] rosterData;
   /**
    * One 10-byte row per card: four round ranks at 0-3 and the owning slot at offset 6.
    */
   static byte[] playerRecord;
   static byte[] bitBuffer = new byte[8];
   static int loadedTeams;
   static int frameCount;
   private static int recordTotal;
   static String[] labels = new String[2];
   static int[] leagueSizes = new int[2];
   public static int counter;
   static String[] names;
   public static int[] squadSizes;
   private static String[] teamLabels;
   public static String[][] cachedText;
   public static int formationCount;
   public static byte[] formationRecords;
   /**
    * Indexed by team entry in loadNameSlot and copied into saveBuffer[435].
    */
   public static final byte[] DEFAULT_TACTICS = { 0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 2, 2, 1, 2, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 0 };
   private static int[] TEAM_RECORD_SIZES;
   private static int[] DOMESTIC_TEAM_COUNTS;
   static byte[] teamRecords;
   static byte[] playerFileRecords;
   private static byte[] nameData;
   private static byte[] extraNameData;
   public static int currentFormation;
   public static int defenderCount;
   public static int midfielderCount;
   public static int forwardCount;
   public static byte[][] formationSlots;
   protected static boolean saveFound;
   protected static boolean optionsFound;
   /**
    * Counts font sheets loaded in step 7. The loading bar adds it to stateTimer.
    */
   private static int progressOffset;
   private static boolean titleShown;
   private static int[] blockOffsets;
   private static byte[] resourceData;
   private static short[] resourceKeys;
   protected static SpriteSheet menuSprite;
   private static Image logoImage;
   public static SpriteSheet fontSprite;
   protected static Image cachedImage;
   protected static int pauseCounter;
   protected static int menuCursor;
   public static int userFormation;
   public static int pendingLevel;
   public static boolean needRedraw;
   public static int cursorX2;
   public static int gameYear;
   protected static int marqueeX2;
   protected static short[] participantTeams;
   protected static short[][] topScorers;
   private static int firstLegOpponentGoals;
   /**
    * Filled in load step 7 as four thirds of a font sheet's first metric. fontDescents holds the
    * difference between that height and the metric.
    */
   static byte[] fontHeights;
   private static byte[] fontDescents;
   /**
    * Raw key bits that are down now. keysToClear and keysReleasedPending delay the removal of a
    * key by one extra frame.
    */
   public static int keysDown;
   private static int keysPressed;
   private static int heldFrames;
   private static int fireHeldFrames;
   static int keyRepeatLevel;
   static int selection;
   private static int keysPrevious;
   private static int keysReleasedPending;
   private static int keysToClear;
   public static short userTeamId;
   public static int bonusPoints;
   public static int chunkSizeB;
   public static int chunkSizeC;
   private static int OFS_CALENDAR_RESULTS;
   private static int soundCount;
   private static byte[][] soundData;
   private static Player player;
   private static int currentSound;
   static boolean soundOn;
   /**
    * Pending sound request. Each paint reads it once and resets it to -1, so a request plays at
    * most once.
    */
   private static int lastVolume;
   public static int excludedCount;
   public static short[] excludedPlayers;
   public static int currencyIndex;
   private static int[] exchangeRates;
   public static byte[] saveBuffer;


   /**
    * Stops music and ignores any failure there, so the flag is still cleared and the menu is still
    * told to exit.
    */
   protected static void shutdown() {
      try {
         stopMusic();
      } catch (Exception ex) {
         ;
      }

      initialized = false;
      MenuScreen.notifyExit(true);
   }

   private static void setScreenState(int mode) {
      GameCore.mode = mode;
      stateTimer = 0;
   }

   /**
    * Fills the whole 128x148 play area. The colour is reset afterwards, so later drawing starts
    * from that colour rather than from the fill colour.
    */
   protected static final void clearScreen(int color) {
      graphics.setClip(0, 0, 128, 148);
      graphics.setColor(color);
      graphics.fillRect(0, 0, 128, 148);
      graphics.setColor(16711680);
   }

   /**
    * Per-frame entry point. It updates key edges, runs the mode branch, increments stateTimer and
    * then serves the sound request, in that order. The one-pixel row below the play area is drawn
    * even when the frame throws.
    */
   protected void paint(Graphics graphics) {
      try {
         if(inPaint) {
            return;
         }

         inPaint = true;
         GameCore.graphics = graphics;
         // Keys recorded in keysToClear on the previous frame are removed from keysDown before the
         // new edges are computed.
         keysDown &= ~keysToClear;
         keysToClear = keysReleasedPending;
         keysReleasedPending = 0;
         // keysPressed gets only the keys that are down now but were not down on the previous
         // frame, so a held key fires once. keysPrevious keeps this frame's keys for the next
         // comparison.
         keysPressed = ~keysPrevious & keysDown;
         keysPrevious = keysDown;
         ++heldFrames;
         // heldFrames counts consecutive frames with any of these keys held: more than 15 frames
         // gives keyRepeatLevel 1 and more than 30 gives keyRepeatLevel 2. Releasing resets both
         // to zero.
         if(isKeyHeld(10649668)) {
            if(heldFrames > 30) {
               keyRepeatLevel = 2;
            } else if(heldFrames > 15) {
               keyRepeatLevel = 1;
            } else {
               keyRepeatLevel = 0;
            }
         } else {
            heldFrames = 0;
            keyRepeatLevel = 0;
         }

         // Only in the two listed menu states: holding key bit 256 for more than 5 frames moves
         // the menu cursor to 0 once, until longPressed is cleared. In any other state the counter
         // stays at 0.
         ++fireHeldFrames;
         if(MenuScreen.menuState == 513 || MenuScreen.menuState == 257) {
            if(isKeyHeld(256)) {
               if(fireHeldFrames > 5 && !MenuScreen.longPressed) {
                  MenuScreen.cursor = 0;
                  MenuScreen.longPressed = true;
               }
            } else {
               fireHeldFrames = 0;
            }
         } else {
            fireHeldFrames = 0;
         }

         switch(mode) {
         case 1:
            // First logo frame: draws the logo, plus string 6 if it exists. A missing image is
            // ignored, but stateTimer == 1 draws logoImage again and would then fail into the
            // outer catch.
            if(stateTimer == 0) {
               needRedraw = false;
               clearScreen(16777215);

               try {
                  if(logoImage == null) {
                     logoImage = Image.createImage("/l1");
                  }

                  // Anchor 17 is HCENTER|TOP, so the logo is centred horizontally and vertically
                  // in the 148-pixel area.
                  graphics.drawImage(logoImage, 64, (148 - logoImage.getHeight()) / 2, 17);
                  graphics.setColor(16777215);
                  if(lookupString(6) != null) {
                     graphics.drawString(lookupString(6), 64, 109, 33);
                  }
               } catch (Exception ex) {
                  ;
               }
            } else if(stateTimer == 1) {
               // Runs load steps 1 and 7 directly, then sets stateTimer to 9 before advancing.
               // Step 7 lowers stateTimer itself, so the explicit assignments keep the sequence
               // fixed.
               long start = System.currentTimeMillis();
               loadStep();
               stateTimer = 7;
               loadStep();
               stateTimer = 9;
               advanceLoading();
               clearScreen(16777215);
               graphics.drawImage(logoImage, 64, (148 - logoImage.getHeight()) / 2, 17);
               // keep the splash on screen for at least 2.5 seconds
               long remaining;
               if((remaining = 2500L - (System.currentTimeMillis() - start)) > 0L) {
                  Thread.sleep(remaining);
               }

               setScreenState(9);
            } else {
               clearScreen(0);
               drawStyledText(graphics, lookupString(6), 64, 111, 0, 10, 0);
               // The bar position continues from the frame counter, and progressOffset adds the font
               // steps that are still pending. The bar is 48 steps long.
               drawProgressBar(42, 111, 44, stateTimer + progressOffset, 48);
               loadStep();
            }
            break;
         case 2:
            // The menu runs its own frame, and pauseCounter counts menu frames.
            MenuScreen.runFrame();
            ++pauseCounter;
            break;
         case 3:
         case 4:
         case 6:
         case 7:
         default:
            break;
         case 5:
            // The load work for this mode comes from advanceLoading. If the title has been shown,
            // the bar continues from position 18 on a 48-step scale. Otherwise a framed box is
            // drawn with a 30-step bar.
            advanceLoading();
            if(stateTimer != 0) {
               graphics.setClip(0, 0, 128, 148);
               if(titleShown) {
                  clearScreen(0);
                  drawStyledText(graphics, lookupString(6), 64, 111, 0, 10, 0);
                  drawProgressBar(42, 111, 44, stateTimer + 18, 48);
               } else {
                  clearScreen(0);
                  graphics.setColor(16777215);
                  graphics.fillRect(30, 74, 68, 32);
                  drawBorder(29, 73, 70, 34);
                  drawBorder(28, 72, 72, 36);
                  graphics.setColor(16777215);
                  drawStyledText(graphics, lookupString(6), 64, 82, 0, 18, 0);
                  if(stateTimer != 0) {
                     drawProgressBar(34, 96, 60, stateTimer, 30);
                  }
               }
            }
            break;
         case 8:
            menuSprite.draw(graphics, 0, 0, 0, 0);
            drawStyledText(graphics, "© 2009 ACME GAMES", 64, 148 + fontDescents[0], 0, 10, 0);
            graphics.setClip(0, 0, 128, 148);
            int index = 0;
            // The prompt is drawn on 5 frames out of each 10, so it blinks.
            if(stateTimer % 10 < 5) {
               drawStyledText(graphics, lookupString(7), 64, 131, 0, 2, 0);
            }

            // Any key leaves the title for the menu. The splash frame is released and garbage
            // collected, and the key state is cleared so the press does not reach the menu.
            if(hasPendingKey()) {
               setScreenState(2);
               MenuScreen.onEvent(32);
               menuSprite.frames[0] = null;
               System.gc();
               resetKeyState();
            }
            break;
         case 9:
            if(needRedraw) {
               clearScreen(0);
            }

            MenuScreen.drawEntry(lookupString(8), 1, 2);
            // Fire on the sound prompt fixes soundOn from the menu's sound setting and restarts
            // mode 1 past the logo frame. logoImage is dropped here because it is not drawn again.
            if(isActionPressed(256)) {
               soundOn = MenuScreen.soundSetting == 0;
               setScreenState(1);
               stateTimer = 1;
               logoImage = null;
               clearScreen(0);
            }

            MenuScreen.updateRedraw();
         }

         if(mode == 3) {
            clearScreen(0);
         }

         ++stateTimer;
         // The request is taken out before it is checked, so a failed or rejected request is not
         // retried on later frames.
         int request = lastVolume;
         lastVolume = -1;
         if(soundOn && request >= 0) {
            try {
               // A new player starts if nothing has been played yet, if no music is playing, or if
               // the request is allowed. Request 4 is allowed only when it repeats the current
               // sound, and while sound 2 is current, requests 3 and 5 are refused. Example: with
               // 2 playing, request 3 is dropped. A request outside 0..soundCount-1 is always
               // dropped.
               if(request >= 0 && request < soundCount && (currentSound < 0 || (request != 4 || currentSound == request) && (currentSound != 2 || request != 3 && request != 5) || !isMusicPlaying())) {
                  stopMusic();
                  ByteArrayInputStream stream = new ByteArrayInputStream(soundData[request]);
                  // Sounds 3 and 4 are created as WAV players; every other index is created as
                  // MIDI.
                  if(request != 4 && request != 3) {
                     player = Manager.createPlayer(stream, "audio/midi");
                  } else {
                     player = Manager.createPlayer(stream, "audio/x-wav");
                  }

                  player.start();
                  currentSound = request;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         inPaint = false;
      } catch (Exception ex) {
         ex.printStackTrace();
         inPaint = false;
      }

      // Clips to and blacks out the single row at y=148, just below the 148-pixel area that
      // clearScreen covers.
      graphics.setClip(0, 148, 128, 1);
      graphics.setColor(0);
      graphics.fillRect(0, 148, 128, 1);
   }

   // Decodes the game's packed 1-, 2- and 3-byte character encoding.
   private static String readUtf8(byte[] data, int offset, int length) {
      StringBuffer buffer = new StringBuffer();
      int pos = 0;

      // A byte under 128 is one character, a byte under 224 starts a two-byte character (5+6
      // bits), and anything else starts a three-byte one. In the three-byte form, the first byte
      // gives the low six bits, the second byte the next six and the third byte the top four. A
      // sequence cut short at the end of the array throws, and readString turns that into an empty
      // string.
      while(pos < length) {
         if((data[pos + offset] & 255) < 128) {
            buffer.append((char)data[pos + offset]);
            ++pos;
         } else if((data[pos + offset] & 255) < 224) {
            buffer.append((char)((data[pos + offset] & 31) << 6 | data[pos + offset + 1] & 63));
            pos += 2;
         } else {
            buffer.append((char)(data[pos + offset] & 63 | (data[pos + offset + 1] & 63) << 6 | (data[pos + offset + 2] & 15) << 12));
            pos += 3;
         }
      }

      return new String(buffer);
   }

   /**
    * Gives team entry e the consecutive card ids 18e to 18e+17, then its money value taken from
    * teamRecords. rosterData must hold 38 bytes per loaded team.
    */
   public static void buildRosterData() {
      short next = 0;
      int pos = 0;
      setBuffer(rosterData);

      // Each entry is 19 big-endian shorts (38 bytes): 18 card ids, then the value that
      // readLastShort and writeLastShort read at offset 36.
      for(int entry = 0; entry < loadedTeams; ++entry) {
         int col;
         for(col = 0; col < 18; ++col) {
            short value = next;
            ++next;
            writeShort(value);
         }

         for(; col < 18; ++col) {
            writeShort((short)-1);
         }

         try {
            if(currencyIndex == 0) {
               writeShort(getTeamBudget(entry));
            } else {
               // When the level is not 0, the stored value is rescaled by
               // exchangeRates[currencyIndex] / exchangeRates[0], in tenths, before rounding.
               writeShort((short)roundTenths(getTeamBudget(entry) * exchangeRates[currencyIndex] * 10 / exchangeRates[0]));
            }
         } catch (Exception ex) {
            // If computing the value throws, the cursor skips the two money bytes, so the next
            // entry still starts on its 38-byte boundary.
            writePos += 2;
         }
      }

      endWrite();
   }

   /**
    * Builds one playerRecord row for each of the first frameCount rows of playerFileRecords. The
    * owner byte written here assumes the card ids that buildRosterData hands out.
    */
   public static void buildPlayerRecords() {
      int pos = 0;
      setBuffer(playerRecord);

      for(int row = 0; row < frameCount; ++row) {
         // playerFileRecords rows are 10 bytes long. Bytes 6-9 are copied, so pos advances exactly
         // 10 per row.
         pos += 6;
         writeByte(playerFileRecords[pos++]);
         writeByte(playerFileRecords[pos++]);
         writeByte(playerFileRecords[pos++]);
         writeByte(playerFileRecords[pos++]);
         writeByte((byte)(randomRange(0, 4) << 4));
         writeByte((byte)-1);
         // Each playerRecord row is 10 bytes: four round ranks, a random byte shifted into the high
         // nibble, -1, the owning slot, and three zero bytes. The owner starts as row / 18 because
         // slots hold 18 cards each.
         writeByte((byte)(row / 18));

         for(int k = 0; k < 3; ++k) {
            writeByte((byte)0);
         }
      }

      endWrite();
   }

   /**
    * writeByte and writeShort write into whatever buffer was set here. setBuffer must come first,
    * and endWrite drops the reference.
    */
   static void setBuffer(byte[] buffer) {
      writeBuffer = buffer;
      writePos = 0;
   }

   static void endWrite() {
      writeBuffer = null;
      writePos = 0;
   }

   private static void writeByte(byte value) {
      writeBuffer[writePos++] = value;
   }

   /**
    * Big-endian: 0x1234 is written as 0x12 and then 0x34, matching the readShort calls used on
    * these tables.
    */
   static void writeShort(short value) {
      writeBuffer[writePos++] = (byte)(value >> 8);
      writeBuffer[writePos++] = (byte)value;
   }

   private static String readString(int index, int kind) {
      int offset;
      byte[] table;
      // Kind 0 uses 10-byte records in teamRecords, kind 2 uses 5-byte records, and every other
      // kind uses 10-byte records in playerFileRecords. Each record starts with a 16-bit text
      // offset and a length byte.
      if(kind != 0 && kind != 2) {
         offset = index * 10;
         table = playerFileRecords;
      } else {
         if(kind == 0) {
            offset = 0 + index * 10;
         } else {
            offset = index * 5;
         }

         table = teamRecords;
      }

      // The text offset is read unsigned, but the length is a signed byte. A stored length above
      // 127 is negative, so the decode loop does not run and the name is empty.
      int start = readShort(table, offset) & 0xffff;
      byte length = table[offset + 2];

      try {
         // Indices at or above DOMESTIC_TEAM_COUNTS[0] (times 18 for every kind except 0) read
         // from the second text body. Any decoding failure yields an empty string.
         if(index >= DOMESTIC_TEAM_COUNTS[0] * (kind == 0?1:18)) {
            return readUtf8(extraNameData, start, length);
         } else {
            return readUtf8(nameData, start, length);
         }
      } catch (Exception ex) {
         return "";
      }
   }

   /**
    * Only team slots other than the user's are reset. The user's money is computed from the chunk
    * sizes in getTeamMoney instead.
    */
   public static void resetTeamBudget(int slot, int other) {
      if(slot != userTeamId) {
         writeLastShort(slot, (short)32000);
      }

   }

   /**
    * For the user's team outside menu state 36, money is chunkSizeC - chunkSizeB + bonusPoints.
    * Any other team returns ten times its unsigned stored value, capped at 60000. Example: 4500
    * gives 45000, and the reset value 32000 gives 60000.
    */
   public static int getTeamMoney(int slot) {
      if(slot == userTeamId && MenuScreen.menuState != 36) {
         return chunkSizeC - chunkSizeB + bonusPoints;
      } else {
         int score;
         if((score = (readLastShort(slot) & 0xffff) * 10) > 60000) {
            score = 60000;
         }

         return score;
      }
   }

   private static short getTeamBudget(int entry) {
      // Team records are 10 bytes long, and the budget is the short at bytes 6-7.
      return readShort(teamRecords, 0 + entry * 10 + 6);
   }

   /**
    * Fills label row `row` and its 18 cached player names from team entry `entry`. The call also
    * loads a formation into the shared formation fields, so whichever row loads last decides the
    * formation that computeRating uses.
    */
   public static void loadNameSlot(int row, int entry) {
      teamLabels[row] = readString(entry, 0);
      // userFormation is taken from the entry when row 0 loads in menu state 36, or when it is still
      // unset (negative). It is mirrored into saveBuffer at 401 and 435.
      if(row == 0 && MenuScreen.menuState == 36 || userFormation < 0) {
         userFormation = teamRecords[8 + entry * 10];
         saveBuffer[401] = (byte)userFormation;
         saveBuffer[435] = DEFAULT_TACTICS[entry];
      }

      // Row 0 uses the user's chosen formation, and other rows use the team's own formation byte
      // at offset 8.
      loadFormation(row == 0?userFormation:teamRecords[8 + entry * 10]);

      for(int col = 0; col < 18; ++col) {
         short cardId = readShort(rosterData, entry * 38 + (col << 1));
         cachedText[row][col] = readString(cardId, 1);
      }

   }

   /**
    * Sets the global formation counts and copies the first two bytes of each of the ten 6-byte
    * slot records from offset 5 into formationSlots[1..10]. Index 0 is left unchanged.
    */
   public static void loadFormation(int entry) {
      currentFormation = entry;
      int digits;
      // Bytes 1 and 2 of a 67-byte entry are ASCII digits. For example, '4' and '4' give
      // defenderCount 4, midfielderCount 4 and forwardCount 2, which always total 10.
      int total = (digits = formationRecords[entry * 67 + 1] - 48) + formationRecords[entry * 67 + 2] - 48;
      defenderCount = digits;
      midfielderCount = total - digits;
      forwardCount = 10 - total;
      int base = entry * 67 + 5;

      for(int step = 1; step < 11; ++step) {
         int offset = (step - 1) * 6;
         formationSlots[step][0] = formationRecords[base + offset];
         formationSlots[step][1] = formationRecords[base + offset + 1];
      }

      byte[] label = new byte[7];

      for(int k = 0; k < label.length; ++k) {
         if((k & 1) == 1) {
            label[k] = 45;
         } else {
            label[k] = formationRecords[67 * currentFormation + 1 + k / 2];
         }
      }

      new String(label);
   }

   /**
    * Rates a team slot. Slots of 254 and above rate 0. For each of the four rounds it keeps the
    * eight best adjusted ranks among active cards (id not -1 and high bit clear). It checks the
    * first 11 columns when reduced is set and all 18 otherwise, then averages all 32 kept values
    * with a shift by 5. Example: all kept values at 80 give a total of 2560 and a rating of 80.
    */
   public static byte computeRating(int slot, boolean reduced) {
      if(slot >= 254) {
         return 0;
      } else {
         byte[] bits = new byte[8];
         short total = 0;

         for(int round = 0; round <= 3; ++round) {
            for(int k = 0; k < 8; ++k) {
               bits[k] = 0;
            }

            for(int col = 0; col < (reduced?11:18); ++col) {
               short cardId;
               if((cardId = readShort(rosterData, slot * 38 + (col << 1))) != -1 && (cardId & 0x8000) == 0) {
                  int scan = 7;
                  int insertAt = 7;
                  int mask;
                  // The role mask depends on the column's place in the current formation. With a
                  // back line other than three, the first and last defender columns use their own
                  // bits (4 and 8), and the inner ones use 2.
                  if(col == 0) {
                     mask = 1;
                  } else if(col < defenderCount + 1) {
                     if(defenderCount == 3) {
                        mask = 2;
                     } else if(col == 1) {
                        mask = 4;
                     } else if(col == defenderCount) {
                        mask = 8;
                     } else {
                        mask = 2;
                     }
                  } else if(col < defenderCount + midfielderCount + 1) {
                     mask = 1 << 6 + Tables.tableData[currentFormation][col - defenderCount - 1];
                  } else if(col < defenderCount + midfielderCount + forwardCount + 1) {
                     mask = 8192;
                  } else {
                     // Columns past defenderCount + midfielderCount + forwardCount get mask 0, so
                     // their cards always take the -8 penalty.
                     mask = 0;
                  }

                  int rank = getCell(cardId, round) & 127;
                  int roleBit = mask;
                  int adjusted = rank;
                  // The role bits are the short at offset 4 of the card's playerFileRecords row. A
                  // card that lacks the bit for its column loses 8 from its rank.
                  if((readShort(playerFileRecords, cardId * 10 + 4) & roleBit) == 0) {
                     adjusted = rank - 8;
                  }

                  int key = adjusted;

                  // keep the eight best values in descending order
                  for(; scan >= 0; --scan) {
                     if(key > bits[scan]) {
                        insertAt = 0;
                     } else {
                        insertAt = scan + 1;
                        break;
                     }
                  }

                  if(insertAt != 8) {
                     for(int shift = 7; shift > insertAt; --shift) {
                        bits[shift] = bits[shift - 1];
                     }

                     bits[insertAt] = (byte)key;
                  }
               }
            }

            for(int k = 0; k < 8; ++k) {
               total = (short)(total + bits[k]);
            }
         }

         // At most 32 values of up to 127 each, so the short total cannot overflow before the
         // division by 32.
         return (byte)(total >> 5);
      }
   }

   private static byte getCell(int cardId, int round) {
      return playerRecord[cardId * 10 + round];
   }

   private static void setCell(int cardId, int round, int value) {
      playerRecord[cardId * 10 + round] = (byte)value;
   }

   /**
    * With add set, the byte wraps on overflow: 120 plus 10 stores -126.
    */
   public static void updateCell(int row, int amount, int cell, boolean add) {
      int base = row * 10;
      if(add) {
         playerRecord[base + cell] += amount;
      } else {
         playerRecord[base + cell] = (byte)amount;
      }

   }

   private static short[] getFirstEleven(int slot) {
      short[] collected = new short[11];

      // Collects the first 11 active, non-excluded cards in column order. Any exception returns
      // the cards gathered so far.
      try {
         int count = 0;
         for(int col = 0; col < 18; ++col) {
            short cardId;
            if((cardId = readShort(rosterData, slot * 38 + (col << 1))) != -1 && (cardId & 0x8000) == 0) {
               int found;
               // Cards listed in the first excludedCount entries of excludedPlayers are skipped.
               // Unused slots in the returned 11-element array stay 0.
               for(found = 0; found < excludedCount && cardId != excludedPlayers[found]; ++found)
                  ;

               if(found >= excludedCount) {
                  collected[count] = cardId;
                  if(++count == 11) {
                     return collected;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ;
      }

      return collected;
   }

   public static short readLastShort(int slot) {
      return readShort(rosterData, slot * 38 + 38 - 2);
   }

   public static void writeLastShort(int slot, short value) {
      writeShort(rosterData, slot * 38 + 38 - 2, value);
   }

   /**
    * Puts cardA in place of the first cardB in slotB, and cardB in place of the first cardA in
    * slotA. If a card is not found, that side is not written, but both owner bytes are still
    * changed.
    */
   public static boolean swapPlayers(int slotA, int cardA, int slotB, int cardB, int delta) {
      int col;
      int pos;
      for(col = 0; col < 18; ++col) {
         pos = slotB * 38 + (col << 1);
         short cardId;
         if((cardId = readShort(rosterData, pos)) == cardB) {
            writeShort(rosterData, pos, (short)cardA);
            break;
         }
      }

      for(col = 0; col < 18; ++col) {
         pos = slotA * 38 + (col << 1);
         short cardId;
         if((cardId = readShort(rosterData, pos)) == cardA) {
            writeShort(rosterData, pos, (short)cardB);
            break;
         }
      }

      // Offset 6 of a playerRecord row is the owning slot, so both cards change owner after the
      // swap.
      playerRecord[cardA * 10 + 6] = (byte)slotB;
      playerRecord[cardB * 10 + 6] = (byte)slotA;
      // A negative delta adds its size to bonusPoints, and a positive one adds to chunkSizeB.
      // Through getTeamMoney, the first raises the user's money and the second lowers it. Example:
      // delta -500 raises bonusPoints by 500.
      if(delta < 0) {
         bonusPoints -= delta;
      } else {
         chunkSizeB += delta;
      }

      // clamp on overflow
      bonusPoints = bonusPoints < 0?Integer.MAX_VALUE:bonusPoints;
      chunkSizeB = chunkSizeB < 0?Integer.MAX_VALUE:chunkSizeB;
      // Reloads label row 0 from the user's team so the cached names show the swap. This also
      // resets the shared formation fields.
      loadNameSlot(0, userTeamId);
      return true;
   }

   public static int getRosterPlayer(int slot, int col) {
      return readShort(rosterData, slot * 38 + (col << 1));
   }

   public static String teamName(int index) {
      return readString(index, 0);
   }

   public static String playerName(int index) {
      return readString(index, 1);
   }

   private static int getPlayerBirthOffset(int entry) {
      return playerFileRecords[entry * 10 + 3] & 255;
   }

   /**
    * When cursorX2 is above 5, the year counts as one less. Outside the year tested in the code,
    * the raw age wraps into a twenty-year band starting at 16. Example: a raw age of 40 gives 16 +
    * 24 % 20 = 20. A raw age under 16 goes below 16, because Java's remainder keeps the sign.
    */
   public static int computeAge(int entry) {
      int year = gameYear;
      if(cursorX2 > 5) {
         --year;
      }

      return year == 2009?year - 1960 - getPlayerBirthOffset(entry):16 + (year - 1960 - getPlayerBirthOffset(entry) - 16) % 20;
   }

   public static int getPlayerTeam(int entry) {
      return playerRecord[entry * 10 + 6] & 255;
   }

   /**
    * Unowned cards (owner 254) are worth 0. Each round's rank maps to a weight: under 57 gives 0,
    * 57-98 gives one step per 7 points, and 99 or more gives 7. The squares of weight+1 are
    * summed. Example: ranks of 64 give weight 2, so each round adds 9 and the sum is 36.
    */
   public static int computeValue(int entry) {
      int owner;
      if((owner = getPlayerTeam(entry)) == 254) {
         return 0;
      } else {
         int sum = 0;

         for(int round = 0; round <= 3; ++round) {
            int rank = getCell(entry, round) & 127;
            byte weight;
            if(rank >= 99) {
               weight = 7;
            } else if(rank < 57) {
               weight = 0;
            } else {
               weight = (byte)((rank - 57) / 7 + 1);
            }

            int w = weight + 1;
            sum += w * w;
         }

         // The team rating only counts above 70. With rating 80 and age 25, base = 36 * (10 * 15 *
         // 4000) / 1500 = 14400 before the currency conversion and the division by 5.
         byte rate = (byte)(owner >= 254?71:computeRating(owner, false));
         int age = computeAge(entry);
         // Ages 30-34 count double past 29 (34 becomes 39), and 35 or more is held at 39, so 40 -
         // age stays positive.
         if(age > 29 && age < 35) {
            age = 29 + (age - 29 << 1);
         } else if(age >= 35) {
            age = 39;
         }

         int base = sum * ((rate <= 70?1:rate - 70) * (40 - age) * 4000) / 1500;
         int scaled = roundTenths(base * exchangeRates[currencyIndex] * 10 / exchangeRates[0]);
         return scaled / 5;
      }
   }

   public static String joinPath(String first, String second, String third) {
      return (new StringBuffer()).append(first).append("/").append(second).append("/").append(third).toString();
   }

   public static String formatPair(int first, int second) {
      return (new StringBuffer()).append(first).append(" : ").append(second).toString();
   }

   /**
    * Amounts of 1000 or more are rounded to the nearest hundred and shown in thousands with one
    * decimal, or none when it is zero. Example: 1234 becomes 1284, giving "1.2", and 2970 becomes
    * 3020, giving "3". Smaller amounts are shown whole. Strings 79, 80 and 137 supply the prefix
    * and the suffixes.
    */
   public static String formatAmount(int amount) {
      String text;
      if(amount >= 1000) {
         amount += 50;
         int tenth;
         String whole;
         if((tenth = amount % 1000 / 100) != 0) {
            whole = (new StringBuffer()).append(amount / 1000).append(".").append(tenth).toString();
         } else {
            whole = String.valueOf(amount / 1000);
         }

         text = (new StringBuffer()).append(whole).append(lookupString(137)).toString();
      } else {
         text = (new StringBuffer()).append(amount).append(lookupString(79)).toString();
      }

      return (new StringBuffer()).append(lookupString(80)).append(text).toString();
   }

   /**
    * Runs the loading work for the current stateTimer value. Counter values without a case only
    * collect garbage and sleep 10 ms, so the bar still moves. An exception is printed, and loading
    * continues on the next frame.
    */
   private static void loadStep() {
      try {
         switch(stateTimer) {
         case 1:
            // chunk table of the "/o" resource: header, per-chunk sizes, then chunk data
            DataInputStream stream;
            // The first short, times 4, is a header length to skip. Then come the chunk count and
            // a table whose last 4-byte entry holds the total size. Each chunk is then prefixed by
            // its 2-byte size, which is why resourceData is the total minus two bytes per chunk.
            int offset = (stream = new DataInputStream("/o".getClass().getResourceAsStream("/o"))).readUnsignedShort() << 2;
            stream.skipBytes(offset);
            int readUnsignedShort = stream.readUnsignedShort();
            stream.skipBytes(readUnsignedShort - 1 << 2);
            int readInt = stream.readInt();
            resourceData = new byte[readInt - readUnsignedShort * 2];
            blockOffsets = new int[readUnsignedShort + 1];
            blockOffsets[0] = 0;

            for(int chunk = 0; chunk < readUnsignedShort; ++chunk) {
               short readShort = stream.readShort();
               // The end of the last chunk is taken from the stored total rather than from its own
               // size.
               if(chunk == readUnsignedShort - 1) {
                  blockOffsets[chunk + 1] = readInt - readUnsignedShort * 2;
               } else {
                  blockOffsets[chunk + 1] = blockOffsets[chunk] + readShort;
               }

               stream.readFully(resourceData, blockOffsets[chunk], readShort);
            }

            stream.close();
            fillShorts(resourceKeys, (short)-1);
            MenuScreen.defaultDateParts[6] = lookupString(195);
            byte[] data = new byte[3000];
            // The "/d" resource is read into a fixed 3000-byte buffer. The formation count is read
            // as a signed byte from that buffer.
            readResource("/d", data, 0, 3000);
            // The entry count byte sits after a header whose length depends on TEAM_RECORD_SIZES,
            // and the 67-byte entries follow it.
            formationRecords = new byte[(formationCount = data[63 + TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1]]) * 67];
            System.arraycopy(data, 63 + TEAM_RECORD_SIZES[0] + TEAM_RECORD_SIZES[1] + 1, formationRecords, 0, formationRecords.length);
            needRedraw = true;
            break;
         case 3:
            (menuSprite = new SpriteSheet()).spriteId = 59;
            menuSprite.load("/splash.bsprite");
            break;
         case 7:
            if(progressOffset < 1) {
               // Lowering the counter makes the end-of-paint increment repeat this step until
               // progressOffset reaches 1. The counter then jumps to 8.
               --stateTimer;
               int index = progressOffset++;
               if(SpriteSheet.instances == null) {
                  SpriteSheet.instances = new SpriteSheet[1];
               }

               SpriteSheet.instances[index] = new SpriteSheet();
               SpriteSheet.instances[index].spriteId = index;
               SpriteSheet.instances[index].load("/f6");
               if(index >= 0) {
                  // Example: a first metric of 9 gives a height of 12 and a descent of 3.
                  fontHeights[index - 1 + 1] = (byte)((SpriteSheet.instances[index].metrics[0] << 2) / 3);
                  fontDescents[index - 1 + 1] = (byte)(fontHeights[index - 1 + 1] - SpriteSheet.instances[index].metrics[0]);
               }
               break;
            } else {
               progressOffset = 0;
               stateTimer = 8;
               break;
            }
         case 10:
            loadSounds();
            break;
         case 12:
            return;
         case 14:
            // Opens the save store over the 128x148 area and records whether saved game data and
            // saved options exist.
            SaveStore.open(GloftRM10.originX, GloftRM10.originY, 128, 148);
            saveFound = SaveStore.hasSaveData();
            optionsFound = SaveStore.hasOptionsData();
            break;
         case 18:
            // The last loading step hands over to mode 5 with menuCursor at 1.
            setScreenState(5);
            menuCursor = 1;
            break;
         default:
            System.gc();
            Thread.sleep(10L);
            break;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
