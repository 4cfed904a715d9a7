package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads the zero-terminated UTF-8 strings of a route file's string table one after another.
 */
public final class StringTable {
    private final byte[] table;
    /** Index of the first byte not yet read. */
    public int position;

    public StringTable(byte[] table) {
        this.table = table;
    }

    /**
     * The string starting at position; position moves past its terminating zero byte.
     */
    public final String next() {
        int start = this.position;
        int end = start;
        while (end < this.table.length && this.table[end] != 0) {
            end++;
        }
        this.position = end + 1;
        try {
            return new String(this.table, start, end - start, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(this.table, start, end - start);
        }
    }
}
