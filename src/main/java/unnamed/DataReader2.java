package unnamed;

/**
 * A byte buffer read and written as a big-endian bit stream, for the vector map files and the
 * /TMap packets. Byte, short, char and int reads are 8, 16 and 32 bit reads, so they also work off
 * a byte boundary; align() moves to the next one. A string is one length byte followed by one byte
 * per character; a text ends with a zero byte.
 */
public final class DataReader2 {

    /** The buffer; a writer grows it as needed. */
    public byte[] data;

    /** Number of bytes holding data: the whole array for a reader, the bytes written for a writer. */
    public int count;

    // read position in bits
    private int readPos;

    // write position in bits
    private int writePos;

    /**
     * An empty buffer of the given size, to be filled from outside (data) or by the write methods.
     */
    public DataReader2(int size) {
        data = new byte[size];
        count = 0;
    }

    /**
     * Reads the given bytes; the array is used, not copied.
     */
    public DataReader2(byte[] bytes) {
        data = bytes;
        count = bytes.length;
    }

    /** Size of the buffer in bytes. */
    public final int length() {
        return data.length;
    }

    /** Size of the buffer in bytes, as length(). */
    public final int size() {
        return length();
    }

    /** Moves the read position back to the start. */
    public final void reset() {
        readPos = 0;
    }

    /** Whole bytes left to read. */
    public final int remaining() {
        return ((data.length << 3) - readPos) >> 3;
    }

    /** Moves the read position to the next byte boundary, if it is not on one. */
    public final void align() {
        readPos = (readPos + 7) & ~7;
    }

    /**
     * Reads n bits, 0 to 32, most significant first. Reading past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int readBits(int n) {
        int value = 0;
        while (n > 0) {
            int bitInByte = readPos & 7;
            int take = 8 - bitInByte;
            if (take > n) {
                take = n;
            }
            int b = (data[readPos >> 3] & 0xFF) >> (8 - bitInByte - take);
            value = (value << take) | (b & ((1 << take) - 1));
            readPos += take;
            n -= take;
        }
        return value;
    }

    public final byte readByte() {
        return (byte) readBits(8);
    }

    public final short readShort() {
        return (short) readBits(16);
    }

    public final char readChar() {
        return (char) readBits(16);
    }

    public final long readUnsignedInt() {
        return readBits(32) & 0xFFFFFFFFL;
    }

    /** A 4-byte length; as readUnsignedInt. */
    public final long readLength() {
        return readUnsignedInt();
    }

    public final byte[] readBytes(int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) readBits(8);
        }
        return bytes;
    }

    /** Skips n bytes. */
    public final void skip(int n) {
        readPos += n << 3;
    }

    /** Skips n bytes, as skip. */
    public final void skipBytes(int n) {
        skip(n);
    }

    /** One length byte, then that many characters of one byte each. */
    public final String readString() {
        int n = readBits(8);
        StringBuffer sb = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) readBits(8));
        }
        return sb.toString();
    }

    /** Characters of one byte each up to a zero byte, which is read but not returned. */
    public final String readText() {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = readBits(8)) != 0) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    /** Appends the low n bits of value, 0 to 32, most significant first. */
    public final void writeAt(int value, int n) {
        while (n > 0) {
            int byteIndex = writePos >> 3;
            if (byteIndex >= data.length) {
                byte[] bigger = new byte[data.length * 2 + 8];
                System.arraycopy(data, 0, bigger, 0, data.length);
                data = bigger;
            }
            int bitInByte = writePos & 7;
            int take = 8 - bitInByte;
            if (take > n) {
                take = n;
            }
            int bits = (value >>> (n - take)) & ((1 << take) - 1);
            data[byteIndex] |= (byte) (bits << (8 - bitInByte - take));
            writePos += take;
            n -= take;
        }
        count = (writePos + 7) >> 3;
    }

    /** Writes a string as readString reads it; characters above 255 keep their low byte. */
    public final void writeString(String s) {
        int n = s.length();
        writeAt(n, 8);
        for (int i = 0; i < n; i++) {
            writeAt(s.charAt(i), 8);
        }
    }
}
