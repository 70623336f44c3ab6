import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in static fields, so saveState, loadState and resetState act on one shared
 * game at a time.
 */
public class GameCore extends Canvas implements Tables, Runnable {

    public static boolean needsRedraw2 = false;
    private static int[] difficultyTable = {0, 1,
            3};
    static int sleepDelay;
    static int[] labelValues = new int[2];
    public static byte[] entryData;
    private static int[] levelTable;
    private static int[] fileSizes;
    private static int[] baseSizes;
    private static int[] columnCounts;
    public static byte[] keyBytes;
    public static byte[][] imageBlobs;
    public static int[] bitOrder;
    protected static boolean canContinue;
    private static int[] cellTable;
    protected static SpriteSheet fontRenderer;
    protected static Image background;
    protected static int cameraY;
    public static int cursorX2, cursorDepth;
    protected static byte[] bitLayout;
    protected static short[] cardIds;
    protected static short curRoll;
    protected static int cardCount;
    public static byte[] prefixBytes;
    public static byte[] levelInfo;
    protected static int anchor;
    protected static byte[] keyBuffer;
    protected static byte[] boardState;
    private static int leadIndex;
    protected static int bonusCount;
    protected static boolean alternateMode;
    private static byte[] neighborTable;
    private static byte columnCount;
    public static byte rowStride;
    private static byte[] glyphRows;
    private static byte[] glyphIndex;
    private static byte[] glyphShift;
    public static byte[] keyMap;
    private static byte[] tileIndices;
    public static int playerAge;
    public static short focusedSlot;
    private static byte[] fieldMap;
    protected static int currentRow;
    private static int bufferLength;
    public static byte audioMode;
    public static byte[] commandBuffer;
    public static byte[] playerSlots;
    public static byte[] teamSlots;
    public static short[] channelVolumes;
    public static byte[] keyCodes;
    public static byte slotIndex;
    public static short volumeWord;
    public static int frameMode;
    public static int ackCount;
    public static int errorCount;
    public static int bonusPoints;
    public static int chunkSizeB;
    public static int chunkSizeC;
    public static byte armorType;
    public static byte[] cardSlots;
    public static boolean hasSound;
    public static short selectedIndex;
    public static short[] playerOrder;
    private static int offsetPlayerSlots;
    private static int offsetTeamSlots;
    private static int offsetKeyMap;
    private static int offsetTileIndices;
    private static int offsetCursorBuffer;
    private static int offsetExtraBytes;
    private static int bidScore;
    private static int offsetChannels;
    private static int offsetSlotIndex;
    private static int offsetKeyCodes;
    private static int offsetVolumeWord;
    private static int offsetPlayerAge;
    private static int offsetFrameMode;
    private static int offsetErrorCount;
    private static int offsetAckCount;
    private static int offsetBonusPoints;
    private static int offsetChunkSizeB;
    private static int offsetArmorType;
    private static int offsetCardSlots;
    private static int offsetPrefixBytes;
    private static int offsetLevelInfo;
    private static int offsetHasSound;
    private static int offsetSelectedIndex;
    private static int offsetChecksum;
    private static int offsetPlayerOrder;
    private static int offsetLocked;
    private static int offsetMenuActive;
    private static int markerOffsetA;
    private static int markerOffsetB;
    private static int markerOffsetC;
    public static int offsetFlag;
    private static byte[] defaultUnits;
    private static byte[] pairTable;
    public static byte[] dictBuffer;
    public static byte[] decodedBytes;
    public static byte[] moveLog;
    private static byte hintLevel;
    public static boolean extraMove;
    public static boolean allowUndo;
    public static boolean hasFourthSet;
    static int cursorIndex;
    public static boolean isLocked;
    public static boolean hasSound2;
    public static byte[] colorBuffer;
    private static boolean isAnimating;
    public static byte[] cursorBuffer;
    public static byte[] extraBytes;
    public static byte[] checksumBytes;
    public static int activeSide;
    public static int bonusRound;
    protected static byte[] frameData;
    public static boolean hasHints;
    public static boolean isHard;
    public static boolean isDraw;

    /**
     * Every mode except 2 ends with computeInitialStats. Mode 2 calls it inside its branches,
     * before its arg > 3 tail.
     */
    private static void applyMode(int mode, int arg) {
        switch (mode) {
            case 1:

                alternateMode = false;
                if (audioMode == 0) {

                    copyUnits(cardIds, arg, false);
                } else {
                    syncSlot(false, 1);
                }
                findMatchIndex(bonusCount, cardIds);
                break;
            case 2:

                if (arg == 3) {
                    loadVector(cardIds, currentRow >> 1, false);
                    bonusCount = 16;
                    findMatchIndex(bonusCount, cardIds);
                    initBitOrder(bonusCount);
                    alternateMode = false;
                    clearAllStats();
                    cardCount = 3;
                    resetPlay();
                    syncSlot(true, 2);
                    computeInitialStats();
                } else {
                    computeInitialStats();
                    syncSlot(false, 2);
                }
                if (arg > 3) {
                    alternateMode = arg % 2 == 0;
                    findMatchIndex(bonusCount, cardIds);
                    // For example, arg 4 gives 3 cards, arg 5 gives 4 and arg 7 gives 5.
                    cardCount = (arg + 1 >> 1) + 1;
                    resetPlay();
                }
                break;
            case 3:

                bonusCount = 32;
                if (arg == 0) {
                    cardCount = 0;
                    isAnimating = false;
                    // Block 5 reads the 32 entries at playerSlots[16..47] that buildLookup fills.
                    loadVector(cardIds, 5, false);
                    clearAllStats();
                    alternateMode = false;
                } else {
                    syncSlot(false, 3);
                    cardCount = arg >> 1;
                    // Up to arg 5, alternateMode stays off and an odd arg starts the animation
                    // instead.
                    if (arg > 5) {
                        alternateMode = arg % 2 == 1;
                    } else {
                        alternateMode = false;
                        isAnimating = arg % 2 == 1;
                    }
                    if (arg > 5 && alternateMode == false) {
                        // 48 / 3 = 16 pairs, so this clears rows (0,1) through (30,31), covering
                        // all 32 entries.
                        for (int pair = 0; pair < 48 / 3; pair++) {
                            clearRowPair(pair << 1, (pair << 1) + 1);
                        }
                    }
                    // This is set after the clearing, so arg 12 (even, above 5) still has its rows
                    // cleared.
                    if (arg == 12) {
                        alternateMode = true;
                    }
                }
                findMatchIndex(bonusCount, cardIds);
                resetPlay();
                break;
            case 4:

                bonusCount = 2;
                // keyMap holds two unsigned bytes per arg. After resetState it is {0, 29}, so only
                // arg 0 is in range.
                cardIds[0] = (short) (keyMap[arg << 1] & 255);
                cardIds[1] = (short) (keyMap[(arg << 1) + 1] & 255);
                if (hasFourthSet) {
                    // anchor is the side holding focusedSlot, and the other side's slot is loaded.
                    // If focusedSlot matches neither, it is treated as side 1.
                    if (cardIds[0] == focusedSlot) {
                        anchor = 0;
                        activeSide = 1;
                        leadIndex = 0;
                    } else {
                        anchor = 1;
                        activeSide = 0;
                        leadIndex = 0;
                    }
                    loadSlot(1, cardIds[activeSide]);
                } else {
                    anchor = -1;
                }
                alternateMode = true;
                break;

        }
        if (mode != 2) {
            computeInitialStats();
        }
    }

    public static void initBitOrder(int count) {
        bitLayout = new byte[32];
        for (int slot = 0; slot < 32; slot++) {
            bitLayout[slot] = -1;
        }
        // This builds pairs (2p, 15 - 2p). The swap below turns (8,7), (10,5), (12,3), (14,1) into
        // (7,8), (5,10), (3,12), (1,14), so every pair sums to 15 with the smaller entry first.
        // Entries 16..31 stay -1.
        for (int pair = 0; pair < 8; pair++) {
            bitLayout[pair << 1] = (byte) (pair << 1);
            bitLayout[(pair << 1) + 1] = (byte) (16 - ((pair << 1) + 1));
        }
        // swap the two entries of each pair in the second half
        for (int pair = 0; pair < 4; pair++) {
            byte swap = bitLayout[(pair << 1) + 8];
            bitLayout[(pair << 1) + 8] = bitLayout[(pair << 1) + 8 + 1];
            bitLayout[(pair << 1) + 8 + 1] = swap;
        }
        byte[] snapshot = new byte[32];
        for (int slot = 0; slot < 16; slot++) {
            snapshot[slot] = bitLayout[slot];
        }
        // fieldMap[pair] picks which source pair lands here. It must be even and at most 14 to
        // keep pairs whole, because snapshot entries 16..31 are 0.
        for (int pair = 0; pair < 8; pair++) {
            bitLayout[pair << 1] = snapshot[fieldMap[pair]];
            bitLayout[(pair << 1) + 1] = snapshot[fieldMap[pair] + 1];
        }
    }

    /**
     * The first match wins. anchor stays -1 when focusedSlot is not among the first count ids.
     */
    public static void findMatchIndex(int count, short[] ids) {
        anchor = -1;
        for (int index = 0; index < count; index++) {
            if (ids[index] == focusedSlot) {
                anchor = index;
                return;
            }
        }
    }

    public static void selectBlock(int block, boolean skipHints, boolean layoutOnly) {
        // The size is cast to byte, so labelValues entries must stay at or below 127.
        bonusCount = columnCount = (byte) labelValues[block];
        rowStride = (byte) (columnCount - 1);
        // With layoutOnly, only the sizes are set, and audioMode and applyMode are left untouched.
        if (layoutOnly) {
            return;
        }
        if (hasHints && !skipHints) {
            // audioMode 1 makes applyMode(1) call syncSlot instead of copying cardIds from
            // commandBuffer.
            audioMode = 1;
        } else {
            audioMode = 0;
        }
        applyMode(1, block);
    }

    public static void buildNeighborTable(int block, boolean skipHints, boolean layoutOnly) {
        selectBlock(block, skipHints, layoutOnly);
        // There is one row per unit and rowStride = columnCount - 1 columns. Neighbours live below
        // bit 0x40, so rowStride must stay under 64.
        neighborTable = new byte[rowStride * (columnCount)];
        moveLog = new byte[columnCount];

        for (int cell = 0; cell < neighborTable.length; cell++) {
            byte col = (byte) (cell % rowStride);
            if (cell < rowStride) {
                neighborTable[cell] = (byte) (col + 1);
            } else {
                if (cell >= rowStride * rowStride) {
                    neighborTable[cell] = (byte) ((col >> 1) + 1 + ((col & 1) == 0 ? (rowStride >> 1) - 1 : 0));
                } else {
                    // Middle rows rotate. With rowStride 5, row 2 becomes 4, 0, 1, 5, 3: a column
                    // below row - 1 wraps by rowStride, and a value equal to the row itself
                    // becomes rowStride.
                    int row = cell / rowStride;
                    if (col < row - 1) {
                        neighborTable[cell] = (byte) (col + rowStride - row + 1);
                    } else {
                        neighborTable[cell] = (byte) (col - row + 1);
                    }
                    if (neighborTable[cell] == row) {
                        neighborTable[cell] = rowStride;
                    }
                }
            }
        }
        // The last entry is forced to 0, whatever the last-row formula gave.
        neighborTable[neighborTable.length - 1] = 0;
        // low 6 bits hold the neighbour, bit 0x40 marks the side that is flagged
        for (int row = 0; row < columnCount; row++) {
            // wrapCol is the column whose neighbour is rowStride, found while scanning downward.
            // It stays -1 until that column is reached, so every column above it satisfies col >
            // wrapCol.
            int wrapCol = -1;
            for (int col = rowStride - 1; col >= 0; col--) {
                byte neighbor;
                if ((neighbor = (byte) (neighborTable[row * rowStride + col] & 63)) == rowStride) {
                    wrapCol = col;
                }
                // Each meeting is listed in both rows and is handled once, from the lower-numbered
                // row. The 0x40 flag goes either on this entry or on the first entry in the
                // neighbour's row that still equals this row.
                if (neighbor >= row) {
                    boolean markHere = neighbor == rowStride && (row & 1) == 0
                            || (col > wrapCol || row == 0) && (col & 1) == 0
                            || col < wrapCol && row != 0 && (col & 1) != 0;
                    if (!markHere) {
                        for (int other = 0; other < rowStride; other++) {
                            if (neighborTable[neighbor * rowStride + other] == row) {
                                neighborTable[neighbor * rowStride + other] = (byte) (neighborTable[neighbor * rowStride + other] | 64);
                                break;
                            }
                        }
                    } else {
                        neighborTable[row * rowStride + col] = (byte) (neighbor | 64);
                    }
                }
            }
        }
    }

    public static void loadRow(int round, boolean toggle) {
        // bonusRound shifts which column a given round reads, and rounds wrap after rowStride
        // columns.
        int column = (round + bonusRound) % rowStride;
        for (int row = 0; row < columnCount; row++) {
            moveLog[row] = neighborTable[column + row * rowStride];
            // An entry whose neighbour is lower than the row repeats a pair already listed in that
            // neighbour's row. Setting it to -1 leaves each pair once per round.
            if ((moveLog[row] & 63) < row) {
                moveLog[row] = -1;
            } else if (toggle) {
                if ((moveLog[row] & 64) == 0) {
                    moveLog[row] = (byte) (moveLog[row] | 64);
                } else {
                    moveLog[row] = (byte) (moveLog[row] & 63);
                }
            }
        }
    }

    /**
     * Blocks share commandBuffer in pairs: an even block starts at offset 0 and the odd block
     * right after it. For example, labelValues[2] = 20 puts block 3 at offsets 20 onward. Storing
     * keeps the low 8 bits, and loading yields 0..255.
     */
    public static void copyUnits(short[] units, int block, boolean store) {
        short start = 0;
        if ((block & 1) != 0) {
            start = (short) (0 + labelValues[block - 1]);
        }
        for (int index = 0; index < labelValues[block]; index++) {
            if (store) {
                commandBuffer[index + start] = (byte) units[index];
            } else {
                units[index] = (short) (commandBuffer[index + start] & 255);
            }
        }
    }

    /**
     * Block 5 reads 32 entries from playerSlots[16..47], and any other block reads
     * playerSlots[0..15]. units must hold that many.
     */
    public static void loadVector(short[] units, int block,
                                  boolean store) {
        for (int index = 0; index < (block == 5 ? 32 : 16); index++) {
            units[index] = (short) (playerSlots[index + 16 * (block == 5 ? 1 : 0)] & 255);
        }
    }

    /**
     * Returns 0 for indices inside the even block of the current pair (currentRow & 254) and 1
     * past it, matching the copyUnits layout.
     */
    public static int classifyIndex(int index) {
        if (index < labelValues[currentRow & 254]) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * For example, pairs = 2 sums labelValues[0..3].
     */
    public static int sumSizes(int pairs) {
        int count = pairs << 1, total = 0;
        for (int index = 0; index < count; index++) {
            total += labelValues[index];
        }
        return total;
    }

    private static int pairSize(int pair) {
        return labelValues[pair << 1]
                + labelValues[(pair << 1) + 1];
    }

    /**
     * Bytes 0..12 form a fixed header, commandBuffer follows at 13, and the remaining regions sit
     * at the offset fields. loadState reads the same positions, so both methods must change
     * together.
     */
    public static void saveState() {
        // The low three bits carry cursorIndex, plus 1 when MenuScreen.enabledJ is false. A sum
        // above 7 carries into cursorX2, which must fit the signed top five bits (-16..15).
        frameData[0] = (byte) ((cursorX2 << (3)) + cursorIndex + ((MenuScreen.enabledJ) ? 0 : 1));
        frameData[1] = (byte) currentRow;
        frameData[2] = (byte) anchor;
        frameData[3] = (byte) audioMode;
        frameData[4] = (byte) (focusedSlot);
        frameData[5] = (byte) ((hasSound2) ? 1 : 0);
        frameData[6] = (byte) ((allowUndo) ? 1 : 0);
        // This is stored as an offset from 2009 in a signed byte, so cursorDepth round-trips only
        // within 1881..2136.
        frameData[7] = (byte) (cursorDepth - 2009);
        frameData[9] = (byte) hintLevel;
        // Bits 8, 16, 32 and 64 hold hasFourthSet, isHard, hasHints and isDraw. loadState uses the
        // same masks.
        byte flags = 0;
        if (hasFourthSet) {
            flags |= 8;
        }
        if (isHard) {
            flags |= 16;
        }
        if (isDraw) {
            flags |= 64;
        }
        if (hasHints) {
            flags |= 32;
        }
        frameData[10] = flags;
        frameData[11] = (byte) ((extraMove) ? 1 : 0);
        frameData[12] = (byte) (bonusRound);
        for (int i = 0; i < bufferLength; i++) {
            frameData[i + (12 + 1)] = commandBuffer[i];
        }
        for (int i = 0; i < 16 * 3; i++) {
            frameData[offsetPlayerSlots + i] = playerSlots[i];
        }
        for (int i = 0; i < 16 * 3; i++) {
            frameData[offsetTeamSlots + i] = teamSlots[i];
        }
        System.arraycopy(keyMap, 0, frameData, offsetKeyMap, keyMap.length);
        System.arraycopy(tileIndices, 0, frameData, offsetTileIndices, tileIndices.length);
        for (int i = 0; i < 6; i++) {
            frameData[offsetCursorBuffer + i] = cursorBuffer[i];
        }
        for (int i = 0; i < 2; i++) {
            frameData[offsetExtraBytes + i] = extraBytes[i];
        }
        for (int i = 0; i < boardState.length; i++) {
            frameData[bidScore + i] = boardState[i];
        }
        for (int i = 0; i < channelVolumes.length; i++) {
            writeShort(frameData, offsetChannels + (i << 1), channelVolumes[i]);
        }
        frameData[offsetSlotIndex] = (byte) slotIndex;
        for (int i = 0; i < keyCodes.length; i++) {
            frameData[offsetKeyCodes + i] = keyCodes[i];
        }
        writeShort(frameData, offsetVolumeWord, volumeWord);
        frameData[offsetPlayerAge] = (byte) playerAge;
        frameData[offsetFrameMode] = (byte) frameMode;
        frameData[offsetErrorCount] = (byte) errorCount;
        frameData[offsetAckCount] = (byte) ackCount;
        writeInt(frameData, offsetBonusPoints, bonusPoints);
        writeInt(frameData, offsetChunkSizeB, chunkSizeB);
        frameData[offsetArmorType] = (byte) armorType;
        for (int i = 0; i < 16 * 3; i++) {
            frameData[offsetCardSlots + i] = cardSlots[i];
        }
        for (int i = 0; i < 3; i++) {
            frameData[offsetPrefixBytes + i] = prefixBytes[i];
        }
        for (int i = 0; i < 3; i++) {
            frameData[offsetLevelInfo + i] = levelInfo[i];
        }
        // Stored inverted: 0 means sound on. canContinue at offsetFlag is stored the same way.
        frameData[offsetHasSound] = (byte) ((hasSound) ? 0 : 1);
        // -1 is stored as 255, which loadState maps back to -1, so only indices 0..254 round-trip.
        frameData[offsetSelectedIndex] = (byte) selectedIndex;
        for (int i = 0; i < 4; i++) {
            frameData[offsetChecksum + i] = checksumBytes[i];
        }
        for (int i = 0; i < playerOrder.length; i++) {
            writeShort(frameData, offsetPlayerOrder + (i << 1), playerOrder[i]);
        }
        frameData[offsetLocked] = (byte) ((isLocked) ? 1 : 0);
        frameData[offsetMenuActive] = (byte) ((MenuScreen.active) ? 1 : 0);
        writeInt(frameData, markerOffsetA, chunkSizeC);
        for (int i = 0; i < 3; i++) {
            frameData[markerOffsetB + i] = colorBuffer[i];
        }
        frameData[markerOffsetC] = (byte) MenuScreen.levelM;
        frameData[offsetFlag] = (byte) ((canContinue) ? 0 : 1);
        writeInt(frameData, offsetChunkSizeB, chunkSizeB);
    }

    /**
     * Single bytes come back signed unless masked. focusedSlot is masked to 0..255, while
     * playerAge, frameMode, errorCount and ackCount saved above 127 return negative.
     */
    public static void loadState() {
        cursorX2 = (frameData[0] >> (3));
        cursorIndex = frameData[0] & 7;
        currentRow = frameData[1];
        anchor = (frameData[2]);
        audioMode = frameData[3];
        focusedSlot = (short) (frameData[4] & 255);
        hasSound2 = (frameData[5] == 1);
        cursorDepth = (frameData[7] + 2009);
        hintLevel = (frameData[9]);
        byte flags = frameData[10];
        hasFourthSet = ((flags & 8) != 0);
        isHard = ((flags & 16) != 0);
        isDraw = ((flags & 64) != 0);
        allowUndo = (frameData[6] == 1);
        hasHints = ((flags & 32) != 0);
        extraMove = (frameData[11] == 1);
        bonusRound = (int) (frameData[12]);
        for (int i = 0; i < bufferLength; i++) {
            commandBuffer[i] = frameData[i + (12 + 1)];
        }
        for (int i = 0; i < 48; i++) {
            playerSlots[i] = frameData[offsetPlayerSlots + i];
        }
        for (int i = 0; i < 48; i++) {
            teamSlots[i] = frameData[offsetTeamSlots + i];
        }
        System.arraycopy(frameData, offsetKeyMap, keyMap, 0, keyMap.length);
        System.arraycopy(frameData, offsetTileIndices, tileIndices, 0, tileIndices.length);
        for (int i = 0; i < 6; i++) {
            cursorBuffer[i] = frameData[offsetCursorBuffer + i];
        }
        for (int i = 0; i < 2; i++) {
            extraBytes[i] = frameData[offsetExtraBytes + i];
        }
        for (int i = 0; i < boardState.length; i++) {
            boardState[i] = frameData[bidScore + i];
        }
        // Exactly 9 volumes and 8 key codes are read, so those arrays need at least those lengths.
        for (int i = 0; i < 9; i++) {
            channelVolumes[i] = readShort(frameData, offsetChannels + (i << 1));
        }
        slotIndex = (frameData[offsetSlotIndex]);
        for (int i = 0; i < 8; i++) {
            keyCodes[i] = frameData[offsetKeyCodes + i];
        }
        volumeWord = readShort(frameData, offsetVolumeWord);
        playerAge = (int) (frameData[offsetPlayerAge]);
        frameMode = (int) (frameData[offsetFrameMode]);
        errorCount = (int) (frameData[offsetErrorCount]);
        ackCount = (int) (frameData[offsetAckCount]);
        bonusPoints = (int) (readInt(frameData, offsetBonusPoints));
        chunkSizeB = readInt(frameData, offsetChunkSizeB);
        chunkSizeC = (readInt(frameData, markerOffsetA));
        armorType = frameData[offsetArmorType];
        for (int i = 0; i < 16 * 3; i++) {
            cardSlots[i] = frameData[offsetCardSlots + i];
        }
        for (int i = 0; i < 3; i++) {
            prefixBytes[i] = frameData[offsetPrefixBytes + i];
        }
        for (int i = 0; i < 3; i++) {
            levelInfo[i] = frameData[offsetLevelInfo + i];
        }
        hasSound = (frameData[offsetHasSound] == 0);
        if ((selectedIndex = (short) ((frameData[offsetSelectedIndex]) & 255)) == 255) {
            selectedIndex = -1;
        }
        for (int i = 0; i < checksumBytes.length; i++) {
            checksumBytes[i] = frameData[offsetChecksum + i];
        }
        for (int i = 0; i < playerOrder.length; i++) {
            playerOrder[i] = readShort(frameData, offsetPlayerOrder + (i << 1));
        }
        isLocked = (frameData[offsetLocked] == 1);
        MenuScreen.active = (frameData[offsetMenuActive] == 1);
        for (int i = 0; i < 3; i++) {
            colorBuffer[i] = frameData[markerOffsetB + i];
        }
        MenuScreen.levelM = (int) (frameData[markerOffsetC]);
        canContinue = (frameData[offsetFlag] == 0);
    }

    public static void resetState() {
        MenuScreen.enabledJ = true;
        cursorX2 = 0;
        cursorIndex = 0;
        cursorDepth = 2009;
        hasSound2 = false;
        isHard = false;
        isDraw = false;
        allowUndo = true;
        hasHints = false;
        extraMove = true;
        for (int i = 0; i < defaultUnits.length; i++) {
            commandBuffer[i] = defaultUnits[i];
        }
        keyMap = new byte[]{0, 29};
        fillBytes(boardState, (byte) 0);
        fillShorts(channelVolumes, (short) 0);
        fillBytes(keyCodes, (byte) 0);
        slotIndex = 0;
        volumeWord = 0;
        frameMode = 0;
        errorCount = 0;
        ackCount = 0;
        bonusPoints = 0;
        chunkSizeB = 0;
        chunkSizeC = 0;
        fillBytes(cardSlots, (byte) -1);
        fillBytes(prefixBytes, (byte) -1);
        prefixBytes[1] = 2;
        fillBytes(levelInfo, (byte) -1);
        fillBytes(checksumBytes, (byte) -1);
        fillShorts(playerOrder, (short) -1);
        hasSound = false;
        selectedIndex = -1;
        isLocked = false;
        MenuScreen.active = true;
        // Picks the starting column rotation used by loadRow.
        bonusRound = randomRange(0, 16);
        fillBytes(colorBuffer, (byte) 0);
        MenuScreen.levelM = 0;
    }

    public static void buildLookup() {
        short[] units = new short[32];
        int row = currentRow;
        // Takes 14 units from the even block and 2 from the odd block of the current pair. The
        // blocks must hold at least that many.
        copyUnits(units, row >> 1 << 1, false);
        for (int slot = 0; slot < 14; slot++) {
            playerSlots[slot] = (byte) units[slot];
        }
        copyUnits(units, (row >> 1 << 1) + 1, false);
        playerSlots[14] = (byte) units[0];
        playerSlots[15] = (byte) units[1];
        for (int slot = 0; slot < 32; slot++) {
            playerSlots[slot + 16] = (byte) slot;
        }
        byte filled = 0;
        // fill 8 groups of 4 distinct entries after the first 16 slots
        for (int group = 0; group < 8; group++) {
            int picked = 0;
            // Retries until it draws a value not already among the entries filled so far, across
            // all groups, so pairTable and the fourth-pick formula must offer at least 32 distinct
            // values in total or this loop never ends.
            while (picked < 4) {
                int pick = randomRange(0, 7);
                int value;
                if (picked < 3) {
                    byte entry;
                    // pairTable keeps 8 candidates per pick position. -1 maps past the pair's
                    // units, entries 0..columnCounts[0] - 1 read commandBuffer, larger entries
                    // shift by pairSize - columnCounts[0], and other negatives add pairSize.
                    if ((entry = pairTable[pick + (picked << 3)]) == -1) {
                        // (currentRow & 254) >> 1 is the pair index. For example, currentRow 5
                        // gives pair 2, whose size is labelValues[4] + labelValues[5].
                        value = pairSize((currentRow & 254) >> 1) + 23 - columnCounts[0];
                    } else {
                        int lastUnit = columnCounts[0] - 1;
                        if (entry >= 0 && entry <= lastUnit) {
                            value = commandBuffer[entry];
                        } else if (entry > lastUnit) {
                            value = pairSize((currentRow & 254) >> 1) + entry - columnCounts[0];
                        } else {
                            value = pairSize((currentRow & 254) >> 1) + entry;
                        }
                    }
                } else {
                    // For example, with pairSize 40 and columnCounts[0] 30, pick 0 gives 34, one
                    // above the 33 produced for a -1 entry.
                    value = pick + (pairSize((currentRow & 254) >> 1) + 24 - columnCounts[0]);
                }
                boolean duplicate = false;
                for (int seen = 0; seen < filled; seen++) {
                    if (playerSlots[seen + 16] == value) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    playerSlots[filled + 16] = (byte) value;
                    filled++;
                    picked++;
                }
            }
        }
    }

    /**
     * dictBuffer holds 72 slots of 64 bytes (4608) and is allocated on first use. Page bases are
     * 13, 61, 0 and 24, and other pages use side alone. The slot must stay below 72, so page 2
     * allows side 0..10. keyBuffer needs at least 64 bytes.
     */
    public static void copyPageSlot(int page, boolean save, int side) {

        if (dictBuffer == null) {
            dictBuffer = new byte[4608];
        }
        int slot = 0;
        switch (page) {
            case 1:
                slot = side + 13;
                break;
            case 2:
                slot = side + 61;
                break;
            case 3:
                slot = side;
                break;
            case 4:
                slot = side + 24;
                break;
        }
        if (save) {
            for (int offset = 0; offset < 64; offset++) {
                dictBuffer[(slot << 6) + offset] = keyBuffer[offset];
            }
        } else {
            for (int offset = 0; offset < 64; offset++) {
                keyBuffer[offset] = dictBuffer[(slot << 6) + offset];
            }
        }
    }

    /**
     * Expands the row's 8 packed bytes into 16 decodedBytes entries as kind/value pairs. hintLevel
     * is also saved in frameData[9].
     */
    public static void decodeRow(int row, int block) {
        hintLevel = glyphShift[row];
        byte[] packed = new byte[8];
        System.arraycopy(glyphRows, row << 3, packed, 0, 8);
        // each packed byte holds a 2-bit kind and a 6-bit value
        for (int cell = 0; cell < 8; cell++) {
            // Masking after the shift drops the sign extension of negative bytes.
            byte kind = (byte) (packed[cell] >> 6 & 3);
            decodedBytes[cell << 1] = kind;
            byte value = (byte) (packed[cell] & 63);
            decodedBytes[(cell << 1) + 1] = value;
            // With more than 20 units, kind-1 values shift by hintLevel capped at 2 * (units -
            // 20). For 24 units the cap is 8: hintLevel 3 adds 3, and hintLevel 10 adds 8.
            if (labelValues[block] > 20 && kind == 1) {
                if (hintLevel <= (labelValues[block] - 20) << 1) {
                    decodedBytes[(cell << 1) + 1] += hintLevel;
                } else {
                    decodedBytes[(cell << 1) + 1] += (labelValues[block] - 20) << 1;
                }
            }
            if (labelValues[block] > 20
                    && kind == 0
                    && value >= 2
                    && hintLevel <= (labelValues[block] - 20) << 1) {
                // This changes hintLevel for the rest of the row. Requiring value >= 2 keeps the
                // glyphIndex index at 0 or above.
                hintLevel = (byte) (value - 1);
                decodedBytes[(cell << 1) + 1] = glyphIndex[hintLevel - 1];
                decodedBytes[cell << 1] = 1;
            }
            // This tests the raw value and the original kind, so a cell converted above is not
            // cleared. The threshold 2 * (units - 1), for example 42 for 22 units, applies before
            // the shift.
            if (kind == 1 && value >= (labelValues[block] - 1) << 1) {
                decodedBytes[cell << 1] = 0;
                decodedBytes[(cell << 1) + 1] = 0;
            }
        }
    }

}
