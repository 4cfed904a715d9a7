/*
 * Wraps a stream so a single-byte read polls available every 250 ms and gives up with IOException
 * after 140 empty sleeps, about 35 s; end of stream becomes EOFException rather than -1.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class TimeoutInputStream extends InputStream {

    private InputStream source = null;

    public TimeoutInputStream(InputStream is) {
        source = is;
    }

    public final int read() throws IOException, EOFException {
        int i = 0;
        int timeouts = 0;
        do {
            if (source.available() != 0)
                break;
            i++;
            // i reaches 141 only after 140 sleeps of 250 ms.
            if (i > 140)
                throw new IOException("Timeout WFInputStream.read()");
            try {
                Thread.sleep(250L);
            } catch (Exception exception) {
            }
        } while (true);
        if ((i = source.read()) == -1)
            throw new EOFException("EOF error: WFInputStream.read()");
        else
            return i;
    }

    public final int available() throws IOException {
        return source.available();
    }

}
