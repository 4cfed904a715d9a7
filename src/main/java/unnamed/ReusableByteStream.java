/*
 * A ByteArrayOutputStream whose backing array can be read directly or swapped out; swapping resets
 * the count to zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ReusableByteStream extends ByteArrayOutputStream {
    public ReusableByteStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return buf;
    }

    public final void setBuffer(byte[] _buf) {
        buf = _buf;
        super.reset();
    }
}
