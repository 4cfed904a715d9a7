package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unpacks a gzip-encoded HTTP body. The work is done by the gzip reader of the jzlib library;
 * this class only gives it the name the protocol code uses.
 */
public final class GzipInputStream extends com.jcraft.jzlib.GZIPInputStream {

    public GzipInputStream(InputStream in) throws IOException {
        super(in);
    }
}
