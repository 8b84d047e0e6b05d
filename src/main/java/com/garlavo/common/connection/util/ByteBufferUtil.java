/*
 * Reads and writes big-endian chars, ints, longs and two-byte-per-char strings in a plain byte
 * array. Each write takes a position and returns the position just past the value. Each read comes
 * in two forms: one takes a fixed position, and one takes a one-element int array as a cursor and
 * moves it past the value, so consecutive reads can share one cursor. No bounds are checked, so an
 * index past the end throws ArrayIndexOutOfBoundsException.
 */
package com.garlavo.common.connection.util;

public final class ByteBufferUtil {
    public static final int SIZE_CHAR = 2;
    public static final int SIZE_INT = 4;
    public static final int SIZE_LONG = 8;

    private ByteBufferUtil() {
    }

    public static char readChar(byte data[], int pos) {
        // Masking each byte with 0xFF stops sign extension; for example, bytes 0x12 and 0x34 give
        // the char 0x1234.
        return (char) (((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF));
    }

    public static char readChar(byte data[], int[] pos) {
        return readChar(data, increase(pos, SIZE_CHAR));
    }

    public static int writeChar(byte[] data, int pos, int val) {
        data[pos] = (byte) (val >> 8);
        data[pos + 1] = (byte) (val);
        return pos + SIZE_CHAR;
    }

    public static int readInt(byte data[], int pos) {
        int i = (data[pos] & 0xFF) << 24;
        i |= (data[pos + 1] & 0xFF) << 16;
        i |= (data[pos + 2] & 0xFF) << 8;
        i |= (data[pos + 3] & 0xFF);

        return i;
    }

    public static int readInt(byte data[], int[] pos) {
        return readInt(data, increase(pos, SIZE_INT));
    }

    public static int writeInt(byte[] data, int pos, int val) {
        data[pos] = (byte) (val >> 24);
        data[pos + 1] = (byte) (val >> 16);
        data[pos + 2] = (byte) (val >> 8);
        data[pos + 3] = (byte) val;
        return pos + SIZE_INT;
    }

    public static long readLong(byte data[], int pos) {
        // The shifted bytes form an int that is negative when the top bit is set; widening it to
        // long copies that sign, and the 0xFFFFFFFFL mask below clears it before the high half
        // moves up 32 bits.
        long val = (data[pos] & 0xFF) << 24;
        val |= (data[pos + 1] & 0xFF) << 16;
        val |= (data[pos + 2] & 0xFF) << 8;
        val |= (data[pos + 3] & 0xFF);
        val = val & 0xFFFFFFFFL;
        val = val << 32;

        long n = (data[pos + 4] & 0xFF) << 24;
        n |= (data[pos + 5] & 0xFF) << 16;
        n |= (data[pos + 6] & 0xFF) << 8;
        n |= (data[pos + 7] & 0xFF);

        // The low half needs the same mask, or a negative int's sign bits would overwrite the high
        // half when OR-ed in.
        return val | (n & 0xFFFFFFFFL);
    }

    public static long readLong(byte data[], int[] pos) {
        return readLong(data, increase(pos, SIZE_LONG));
    }

    public static int writeLong(byte[] data, int pos, final long val) {
        data[pos] = (byte) (val >> 56);
        data[pos + 1] = (byte) (val >> 48);
        data[pos + 2] = (byte) (val >> 40);
        data[pos + 3] = (byte) (val >> 32);
        data[pos + 4] = (byte) (val >> 24);
        data[pos + 5] = (byte) (val >> 16);
        data[pos + 6] = (byte) (val >> 8);
        data[pos + 7] = (byte) val;
        return pos + SIZE_LONG;
    }

    public static String readString(byte data[], int pos, int size) {
        if (size <= 0) return null;

        // Each char takes two bytes, so an odd size drops the last byte: a size of 5 reads two
        // chars.
        int len = size / SIZE_CHAR;
        char[] buf = new char[len];
        for (int i = 0; i < len; i++) {
            final int p = pos + i * SIZE_CHAR;
            buf[i] = (char) ((data[p] & 0xFF) << 8 | (data[p + 1] & 0xFF));
        }
        return new String(buf);
    }

    public static String readString(byte data[], int[] pos, int size) {
        String str = readString(data, pos[0], size);
        // The cursor advances by twice the decoded length, not by size, so a size of 5 moves it by
        // 4, and a null result (size zero or below) leaves it in place.
        pos[0] += bytesLength(str);
        return str;
    }

    public static int writeString(byte[] data, int pos, String val) {
        // A null string writes nothing and returns pos unchanged; no length is stored, so a reader
        // must get the byte count elsewhere, for example from bytesLength.
        if (val != null) {
            final int length = val.length();
            for (int i = 0; i < length; i++) {
                char ch = val.charAt(i);
                int p = pos + i * SIZE_CHAR;
                data[p] = (byte) (ch >> 8);
                data[p + 1] = (byte) ch;
            }
            pos += SIZE_CHAR * length;
        }

        return pos;
    }

    public static int bytesLength(String str) {
        return str != null ? str.length() * SIZE_CHAR : 0;
    }

    /**
     * Returns the cursor's current value and then moves it forward by size, so the int[] readers
     * read at the old position.
     */
    private static int increase(int[] data, int size) {
        int pos = data[0];
        data[0] += size;
        return pos;
    }
}
