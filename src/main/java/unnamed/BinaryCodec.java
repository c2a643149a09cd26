/*
 * Serializes numbers, strings, arrays and int matrices as little-endian bytes, and packs a 26-row
 * by 10-column board of cells valued 0 to 8 into nibbles. Each array or matrix starts with 4-byte
 * int counts, and each write method has a read method that expects the same layout. Strings carry
 * a 4-byte byte-count prefix, and string arrays place such strings one after another after an
 * element count. encodeBoard turns the board into one nibble per literal cell or per compressed
 * span, two nibbles per byte, and decodeBoard expands those nibbles back into exactly 260 cells.
 */
package unnamed;

public class BinaryCodec {
    // nibble codes of the board run-length encoding; values 0-8 are cell values
    private static final byte RUN_4 = 13;
    /**
     * Ten zero cells in a row, stored as one nibble.
     */
    private static final byte EMPTY_ROW = 10;
    /**
     * RUN_2 to RUN_6 stand for 2 to 6 consecutive zero cells, so a single zero is always written
     * as a literal 0.
     */
    private static final byte RUN_3 = 12;
    private static final byte RUN_2 = 11;
    private static final byte RUN_5 = 14;
    /**
     * Takes the next nibble as a column and expands to ten cells that are all 8 except a 0 at that
     * column.
     */
    private static final byte ROW_INDEX = 9;
    private static final byte RUN_6 = 15;
    public static byte readByte(byte[] buffer) {
        return buffer[0];
    }
    public static int readInt(byte[] buffer, int pos) {
        // Returns Integer.MIN_VALUE when fewer than four bytes remain after pos. Example: bytes 01
        // 02 00 00 give 0x0201 = 513.
        if (buffer.length < pos + 4) return Integer.MIN_VALUE;
        // little-endian
        int n = 0;
        n |= (buffer[pos+0] & 0xFF) << 0;
        n |= (buffer[pos+1] & 0xFF) << 8;
        n |= (buffer[pos+2] & 0xFF) << 16;
        n |= (buffer[pos+3] & 0xFF) << 24;
        return n;
    }
    public static int readLeadingInt(byte[] buffer) {
        return readInt(buffer, 0);
    }
    public static long readLong(byte[] buffer, int pos) {
        // When fewer than eight bytes remain, the result is Integer.MIN_VALUE widened to long,
        // which is -2147483648.
        if (buffer.length < pos + 8) return Integer.MIN_VALUE;
        // little-endian
        long n = 0;
        n |= (buffer[pos+0] & 0xFFL) << 0;
        n |= (buffer[pos+1] & 0xFFL) << 8;
        n |= (buffer[pos+2] & 0xFFL) << 16;
        n |= (buffer[pos+3] & 0xFFL) << 24;
        n |= (buffer[pos+4] & 0xFFL) << 32;
        n |= (buffer[pos+5] & 0xFFL) << 40;
        n |= (buffer[pos+6] & 0xFFL) << 48;
        n |= (buffer[pos+7] & 0xFFL) << 56;
        return n;
    }
    public static byte[] writeInt(int n) {
        // little-endian
        byte[] wb = new byte[4];
        // Example: 513 becomes the bytes 01 02 00 00, the lowest byte first.
        wb[0] = (byte)((n >>> 0) & 0xFF);
        wb[1] = (byte)((n >>> 8) & 0xFF);
        wb[2] = (byte)((n >>> 16) & 0xFF);
        wb[3] = (byte)((n >>> 24) & 0xFF);
        return wb;
    }
    public static byte[] writeLong(long n) {
        // little-endian
        byte[] wb = new byte[8];
        wb[0] = (byte)((n >>> 0) & 0xFF);
        wb[1] = (byte)((n >>> 8) & 0xFF);
        wb[2] = (byte)((n >>> 16) & 0xFF);
        wb[3] = (byte)((n >>> 24) & 0xFF);
        wb[4] = (byte)((n >>> 32) & 0xFF);
        wb[5] = (byte)((n >>> 40) & 0xFF);
        wb[6] = (byte)((n >>> 48) & 0xFF);
        wb[7] = (byte)((n >>> 56) & 0xFF);
        return wb;
    }
    public static long[] readLongArray(byte[] buffer) {
        // Layout: a count at offset 0, then 8 bytes per element. With a count of 2, the elements
        // are read at offsets 4 and 12.
        long[] rl = new long[readInt(buffer, 0)];
        final int POS_BASE = 4;
        int lonSizeOf = 8;
        for (int i = 0; i < rl.length; i++) {
            rl[i] = readLong(buffer, POS_BASE + (lonSizeOf * i));
        }
        return rl;
    }
    public static byte[] writeIntMatrix(int[][] n) {
        // The size is an 8-byte header plus 4 bytes per cell, so a 2 by 3 matrix takes 8 + 24 = 32
        // bytes. Every row must be as long as n[0], and n must not be empty.
        byte[] mb = new byte[
                8 + n[0].length * n.length * 4
        ];
        int index = 0;
        byte[] wb;
        wb = writeInt(n.length);
        System.arraycopy(wb, 0, mb, index, wb.length);
        index += wb.length;
        wb = writeInt(n[0].length);
        System.arraycopy(wb, 0, mb, index, wb.length);
        index += wb.length;
        // Cells are written column by column, so every row of column 0 comes before column 1.
        // readIntMatrix reads them in the same order.
        for (int j = 0; j < n[0].length; j++) {
            for (int k = 0; k < n.length; k++) {
                wb = writeInt(n[k][j]);
                System.arraycopy(wb, 0, mb, index, wb.length);
                index += wb.length;
            }
        }
        return mb;
    }
    public static byte[] writeString(String string) {
        // The prefix counts the bytes of the default-charset encoding, not the characters, so it
        // can differ from string.length().
        return Utils.concatBytes(writeInt(string.getBytes().length), string.getBytes());
    }
    public static byte[] writeShort(short value) {
        // little-endian
        byte[] wb = new byte[2];
        wb[0] = (byte)((value >>> 0) & 0xFF);
        wb[1] = (byte)((value >>> 8) & 0xFF);
        return wb;
    }
    public static int[] readIntArray(byte[] buffer) {
        int[] rl = new int[readInt(buffer, 0)];
        final int POS_BASE = 4;
        int lonSizeOf = 4;
        for (int i = 0; i < rl.length; i++) {
            rl[i] = readInt(buffer, POS_BASE + (lonSizeOf * i));
        }
        return rl;
    }

    public static byte[] writeStringArray(String[] strings) {
        int lenBytes = 0;
        // Each string needs 4 bytes for its prefix plus its encoded bytes, and the array needs 4
        // more bytes for its count.
        for (String str : strings) lenBytes += 4 + str.getBytes().length;
        byte[] sa = new byte[4 + lenBytes];
        int index = 0;
        byte[] wb;
        wb = writeInt(strings.length);
        System.arraycopy(wb, 0, sa, index, wb.length);
        index += wb.length;
        for (int i = 0; i < strings.length; i++) {
            wb = writeString(strings[i]);
            System.arraycopy(wb, 0, sa, index, wb.length);
            index += wb.length;
        }
        return sa;
    }
    public static byte[] writeByte(byte value) {
        byte[] wb = new byte[1];
        wb[0] = value;
        return wb;
    }
    public static int[][] readIntMatrix(byte[] buffer) {
        int rows = readInt(buffer, 0);
        int cols = readInt(buffer, 4);
        int[][] mtx = new int[rows][cols];
        int index = 8;
        // Reads the cells in the column-major order that writeIntMatrix writes them in, after the
        // rows and columns counts at offsets 0 and 4.
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                mtx[j][i] = readInt(buffer, index);
                index += 4;
            }
        }
        return mtx;
    }
    public static String[] readStringArray(byte[] buffer) {
        String[] strings = new String[readInt(buffer, 0)];
        buffer = Utils.skipBytes(buffer, 4);
        for (int i = 0; i < strings.length; i++) {
            strings[i] = readString(buffer);
            // Moves past the entry's 4-byte prefix plus the decoded string's length once it is
            // encoded again.
            buffer = Utils.skipBytes(buffer, 4 + strings[i].getBytes().length);
        }
        return strings;
    }
    public static String readString(byte[] buffer) {
        int len = readLeadingInt(buffer);
        buffer = Utils.skipBytes(buffer, 4);
        // Decodes exactly len bytes after the prefix, using the default charset, and ignores any
        // bytes that follow.
        return new String(buffer, 0, len);
    }
    public static short readShort(byte[] buffer) {
        // little-endian
        short n = 0;
        // The low byte comes first, as writeShort writes it.
        n |= (short)(buffer[0] & 0xFF) << 0;
        n |= (short)(buffer[1] & 0xFF) << 8;
        return n;
    }
    public static byte[] writeIntArray(int[] integers) {
        byte[] ba = new byte[4 + integers.length * 4];
        int index = 0;
        byte[] wb;
        wb = writeInt(integers.length);
        System.arraycopy(wb, 0, ba, index, wb.length);
        index += wb.length;
        for (int i = 0; i < integers.length; i++) {
            wb = writeInt(integers[i]);
            System.arraycopy(wb, 0, ba, index, wb.length);
            index += wb.length;
        }
        return ba;
    }
    public static byte[] writeLongArray(long[] longs) {
        byte[] laa = new byte[4 + longs.length * 8];
        int index = 0;
        byte[] wb;
        wb = writeInt(longs.length);
        System.arraycopy(wb, 0, laa, index, wb.length);
        index += wb.length;
        for (int i = 0; i < longs.length; i++) {
            wb = writeLong(longs[i]);
            System.arraycopy(wb, 0, laa, index, wb.length);
            index += wb.length;
        }
        return laa;
    }
    public static byte[][] decodeBoard(byte[] buffer) {
        // split bytes into nibbles
        byte[] nibbles = new byte[buffer.length << 1];
        for (int i = 0; i < buffer.length; i++) {
            nibbles[(i<<1)+0] = (byte) ((buffer[i] >>> 4) & 0xF);
            nibbles[(i<<1)+1] = (byte) ((buffer[i] & 0xF));
        }
        byte[] temp = new byte[260];
        int index = 0;
        // The loop stops once 260 cells are filled, so a padding nibble at the end is never read.
        // The input must describe exactly 260 cells, as encodeBoard produces. Example: the nibbles
        // 10, 3 give ten zeros and then a cell of 3.
        for (int i = 0; i < temp.length; index++) {
            switch (nibbles[index]) {
                case RUN_6:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case RUN_5:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case RUN_4:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case RUN_3:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case RUN_2:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case EMPTY_ROW:
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    temp[i++] = 0;
                    break;
                case ROW_INDEX: {
                    // full row of 8s with a single gap at the following nibble's column
                    byte xPos = nibbles[++index];
                    for (int j = 0; j < 10; j++) {
                        temp[i++] = j == xPos ? (byte) 0 : (byte) 8;
                    }
                    break;
                }
                // Nibbles 0 to 8 are cell values copied as they are.
                default:
                    temp[i++] = nibbles[index];
            }
        }
        // The cells fill the board row-major, ten per row, mirroring the way encodeBoard flattens
        // it.
        byte[][] bMtx = new byte[26][10];
        int k = 0;
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 10; j++) {
                bMtx[i][j] = temp[k++];
            }
        }
        return bMtx;
    }
    public static byte[] encodeBoard(byte[][] board) {
        // Values outside 0 to 8 would be read back as codes, so such cells make this throw. The
        // check runs only while Utils.loggingEnabled is set.
        if (Utils.loggingEnabled) {
            for (int i = 0; i < 26; i++) {
                for (int j = 0; j < 10; j++) {
                    if (board[i][j] > 8 || board[i][j] < 0) {
                        Utils.log(StringDecoder.decode(""));
                        throw new RuntimeException(StringDecoder.decode(""));
                    }
                }
            }
        }
        byte[] raw = new byte[260];
        int a = 0;
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 10; j++) {
                raw[a++] = board[i][j];
            }
        }
        byte[] temp = new byte[260];
        int index = 0;
        int i = 0;
        while (i < raw.length) {
            // The ten-cell checks look at the window that starts at i. Zero runs move i by 2 to 6,
            // so this window need not begin at a board row.
            if (i + 10 <= raw.length) {
                if (raw[i] == (byte) 0) {
                    boolean empty = true;
                    for (int j = 1; j < 10; j++) {
                        if (raw[i + j] != (byte) 0) {
                            empty = false;
                            break;
                        }
                    }
                    if (empty) {
                        temp[index] = EMPTY_ROW;
                        i += 10;
                        index++;
                        continue;
                    }
                }
                // A window with exactly one zero and nine 8s always has an 8 in its first or
                // second cell, so this guard skips the scan without missing any such window.
                if (raw[i] == (byte) 8 || raw[i + 1] == (byte) 8) {
                    // Each zero adds 1 and each value other than 0 or 8 adds 10, so the total is 1
                    // only when there is exactly one zero among 8s. Example: 8,8,0,8,8,8,8,8,8,8
                    // is written as 9 and then 2.
                    int corrOneRes = 0;
                    int zeroAt = -1;
                    for (int j = 0; j < 10; j++) {
                        if (raw[i + j] == (byte) 0) {
                            corrOneRes++;
                            zeroAt = j;
                        } else if (raw[i + j] != (byte) 8) {
                            corrOneRes += 10;
                        }
                    }
                    if (corrOneRes == 1) {
                        temp[index++] = ROW_INDEX;
                        temp[index] = (byte) zeroAt;
                        i += 10;
                        index++;
                        continue;
                    }
                }
            }
            // Picks the longest run of 6 down to 2 zeros that fits before the end. Example:
            // 0,0,0,5 gives RUN_3 and then a literal 5.
            if (i + 1 < raw.length && raw[i] == (byte) 0 && raw[i + 1] == (byte) 0) {
                if (i + 5 < raw.length && raw[i + 2] == (byte) 0 && raw[i + 3] == (byte) 0 && raw[i + 4] == (byte) 0 && raw[i+5] == (byte) 0) {
                    temp[index] = RUN_6;
                    i += 6;
                } else if (i + 4 < raw.length && raw[i + 2] == (byte) 0 && raw[i + 3] == (byte) 0 && raw[i + 4] == (byte) 0) {
                    temp[index] = RUN_5;
                    i += 5;
                } else if (i + 3 < raw.length && raw[i + 2] == (byte) 0 && raw[i + 3] == (byte) 0) {
                    temp[index] = RUN_4;
                    i += 4;
                } else if (i + 2 < raw.length && raw[i + 2] == (byte) 0) {
                    temp[index] = RUN_3;
                    i += 3;
                } else {
                    temp[index] = RUN_2;
                    i += 2;
                }
            }else
                temp[index] = raw[i++];
            index++;
        }
        // pack two nibbles per byte
        if ((index & 1) == 1) index++;
        byte[] packedBuffer = new byte[index >> 1];
        for (i = 0; i < index; i += 2) {
            // Both nibbles are 0 to 15, so the high nibble shifted by 4 plus the low nibble fits
            // in one byte.
            packedBuffer[i>>1] = (byte)((temp[i] << 4) + temp[i+1]);
        }
        return packedBuffer;
    }
}
