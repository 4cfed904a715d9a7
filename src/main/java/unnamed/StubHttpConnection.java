/*
 * HttpConnection that performs no network I/O. Response data is supplied with setInputBytes and
 * the public responseCode and responseMessage fields. Anything written to the output stream is
 * collected in memory for getOutputBytes. Request settings are ignored, and most URL and header
 * metadata methods return null or 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public final class StubHttpConnection implements HttpConnection {
    public String url;
    private InputStream inputStream;
    private ByteArrayOutputStream outputBuffer;
    public int responseCode;
    public String responseMessage;
    private Hashtable headers;
    private String encoding;

    public StubHttpConnection() {
        // -1 means no code has been assigned; getResponseCode throws until the field is set.
        responseCode = -1;
        headers = new Hashtable(1);
    }

    public StubHttpConnection(String url) {
        this();
        this.url = url;
    }

    public final String getURL() {
        return url;
    }

    public final String getProtocol() {
        return null;
    }

    public final String getHost() {
        return null;
    }

    public final String getFile() {
        return null;
    }

    public final String getRef() {
        return null;
    }

    public final String getQuery() {
        return null;
    }

    public final int getPort() {
        return 0;
    }

    public final String getRequestMethod() {
        return null;
    }

    public final void setRequestMethod(String method) throws IOException {
    }

    public final String getRequestProperty(String key) {
        return null;
    }

    public final void setRequestProperty(String key, String value) throws IOException {
    }

    public final int getResponseCode() throws IOException {
        if (responseCode == -1) {
            throw new IOException("Response code unavailable");
        }
        return responseCode;
    }

    public final String getResponseMessage() {
        return responseMessage;
    }

    public final long getExpiration() throws IOException {
        return 0L;
    }

    public final long getDate() throws IOException {
        return 0L;
    }

    public final long getLastModified() throws IOException {
        return 0L;
    }

    public final String getHeaderField(String key) {
        return (String) headers.get(key);
    }

    /**
     * Returns the default, named offset, when the key is missing or its value is not an integer,
     * such as "abc".
     */
    public final int getHeaderFieldInt(String key, int offset) {
        if (headers.containsKey(key)) {
            try {
                return Integer.parseInt((String) headers.get(key));
            } catch (NumberFormatException e) {
                return offset;
            }
        }
        return offset;
    }

    public final long getHeaderFieldDate(String key, long defaultValue) throws IOException {
        return 0L;
    }

    public final String getHeaderField(int index) throws IOException {
        return null;
    }

    public final String getHeaderFieldKey(int index) throws IOException {
        return null;
    }

    public final String getType() {
        return null;
    }

    public final String getEncoding() {
        return encoding;
    }

    /**
     * -1 reports the length as unknown, as HttpConnection allows.
     */
    public final long getLength() {
        return -1L;
    }

    /**
     * Null until setInputBytes is called. Each call returns the same stream, so reads continue
     * from the previous position.
     */
    public final InputStream openInputStream() {
        return inputStream;
    }

    public final DataInputStream openDataInputStream() {
        if (inputStream != null) {
            return new DataInputStream(inputStream);
        }
        return null;
    }

    /**
     * Closing a ByteArrayOutputStream has no effect, so getOutputBytes still returns the written
     * bytes after close.
     */
    public final void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
        if (outputBuffer != null) {
            outputBuffer.close();
        }
    }

    /**
     * Created on the first call with 128 bytes of initial capacity and reused afterwards, so all
     * writes collect in one buffer.
     */
    public final OutputStream openOutputStream() {
        if (outputBuffer == null) {
            outputBuffer = new ByteArrayOutputStream(128);
        }
        return outputBuffer;
    }

    /**
     * Wraps the current buffer, so writes reach getOutputBytes only when openOutputStream has
     * created that buffer first.
     */
    public final DataOutputStream openDataOutputStream() {
        return new DataOutputStream(outputBuffer);
    }

    /**
     * Returns a copy of everything written, or null if no output stream was opened.
     */
    public final byte[] getOutputBytes() {
        if (outputBuffer != null) {
            return outputBuffer.toByteArray();
        }
        return null;
    }

    /**
     * Replaces any earlier input; reading starts at the first byte.
     */
    public final void setInputBytes(byte[] data) {
        inputStream = new ByteArrayInputStream(data);
    }
}
