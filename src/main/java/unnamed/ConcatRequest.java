/*
 * Fetches several named items from a remote concat service in one HTTP POST and splits the reply
 * into byte arrays. fetchConcat builds a form body of the shape
 * x=prefix__suffix__N__name1__…__nameN and posts it. On a 200 response it reads an item count,
 * then for each item a length followed by that many raw bytes. readLength parses each
 * "__"-terminated decimal through the shared scratch buffer, and readData pulls the bytes. Any
 * IOException is swallowed and yields null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ConcatRequest
{
    /**
     * Holds the digits of the number being parsed; shared by every call and cleared at the start
     * of each readLength.
     */
    private static TextBuffer scratch;
    
    static {
        ConcatRequest.scratch = new TextBuffer(6);
    }
    
    /**
     * Returns null for a null or empty names array, a non-200 response or any I/O failure.
     * Otherwise it returns one array per announced item, with null where the item's length was
     * zero. Thread.sleep is the only source of InterruptedException, and that exception is not
     * caught.
     */
    public static final byte[][] fetchConcat(final String prefix, final String suffix, final String[] names) throws InterruptedException {
        if (names == null) {
            return null;
        }
        if (names.length == 0) {
            return null;
        }
        final StringBuffer buffer = new StringBuffer();
        buffer.append("x=");
        // With no prefix, the suffix is dropped and two empty fields keep the layout, e.g. names
        // {"a","b"} give x=______2__a__b.
        if (prefix != null && prefix.length() != 0) {
            buffer.append(prefix);
            buffer.append("__");
            buffer.append(suffix);
            buffer.append("__");
        }
        else {
            buffer.append("__");
            buffer.append("__");
        }
        buffer.append(names.length);
        for (int i = 0; i < names.length; ++i) {
            buffer.append("__");
            buffer.append(names[i]);
        }
        // Kept outside the try so the finally block can close whatever was opened before a
        // failure.
        HttpConnection connection = null;
        InputStream input = null;
        OutputStream outputStream = null;
        try {
            if ((connection = (HttpConnection)Connector.open("http://services-1-eu.services.example/java/concat.php")) != null) {
                final byte[] bytes = buffer.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.1");
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "application/octet-stream");
                outputStream = connection.openOutputStream();
                outputStream.write(bytes);
                Thread.sleep(0L);
                // Any other status leaves input null, so the method falls through to return null.
                if (connection.getResponseCode() == 200) {
                    input = connection.openDataInputStream();
                }
            }
            if (input != null) {
                Thread.sleep(0L);
                final int count = readLength(input);
                if (count < 0) {
                    throw new IOException();
                }
                final Vector entries = new Vector();
                for (int j = 0; j < count; ++j) {
                    Thread.sleep(0L);
                    final int length;
                    // A length of zero consumes no data bytes.
                    if ((length = readLength(input)) < 0) {
                        throw new IOException();
                    }
                    if (length != 0) {
                        entries.addElement(readData(input, length));
                    }
                    else {
                        entries.addElement(null);
                    }
                }
                // Each loop pass adds exactly one element, so the result has exactly count entries
                // in reply order.
                final byte[][] result = new byte[entries.size()][];
                entries.copyInto(result);
                return result;
            }
        }
        catch (IOException e) {}
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {}
            }
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {}
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException e) {}
            }
        }
        return null;
    }
    
    // Reads a decimal number terminated by a double underscore.
    private static int readLength(final InputStream input) throws IOException {
        // Must be cleared here, or digits from the previous number would be prefixed to this one.
        ConcatRequest.scratch.reset();
        char c = readChar(input);
        while (true) {
            if (c == '_') {
                final char next;
                if ((next = readChar(input)) == '_') {
                    // For the input 12__ the buffer holds "12" when the second underscore arrives,
                    // and parsing stops there.
                    return ConcatRequest.scratch.parseDecimal();
                }
                ConcatRequest.scratch.append(c);
                ConcatRequest.scratch.append(next);
            }
            ConcatRequest.scratch.append(c);
            c = readChar(input);
        }
    }

    /**
     * Turns end of stream into an IOException, so a reply cut off mid-number ends the whole fetch.
     */
    private static char readChar(final InputStream input) throws IOException {
        final int value = input.read();
        if (value < 0) {
            throw new IOException();
        }
        return (char)value;
    }

    private static byte[] readData(final InputStream input, final int length) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Caps the buffer at 4096 bytes. A length of 10000 is read in passes of at most 4096, 4096
        // and 1808, with shorter reads simply looping again.
        final byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            final int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                throw new IOException();
            }
            output.write(chunk, 0, read);
            remaining -= read;
        }
        return output.toByteArray();
    }
}
