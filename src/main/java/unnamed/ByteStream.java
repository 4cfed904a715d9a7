package unnamed;

import java.io.ByteArrayInputStream;

/**
 * In-memory input stream over a route script that tells its position and can move by a number
 * of bytes.
 */
public final class ByteStream extends ByteArrayInputStream {
    public ByteStream(byte[] data) {
        super(data);
    }

    /** The index of the next byte to be read. */
    public final int position() {
        return this.pos;
    }

    /** Moves the position forward, or back for a negative count. */
    public final void moveBy(int count) {
        this.pos += count;
    }
}
