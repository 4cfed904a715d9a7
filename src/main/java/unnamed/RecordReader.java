package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Reusable reader over a byte array that RecordBuffer refills for every record: setBuffer swaps
 * the array, setLimit sets how many bytes of it are valid, and reset rewinds to the mark (0
 * unless mark was called).
 */
public final class RecordReader extends ByteArrayInputStream {
    public RecordReader(byte[] data) {
        super(data);
    }

    public final void setBuffer(byte[] data) {
        buf = data;
        pos = 0;
        mark = 0;
        count = (data == null) ? 0 : data.length;
    }

    public final void setLimit(int limit) {
        count = limit;
    }
}
