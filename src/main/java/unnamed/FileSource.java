package unnamed;

/**
 * Source of map file data that reads asynchronously: it fills the buffer from the given file
 * offset and then calls the listener's onRead.
 */
public interface FileSource {

    /**
     * Reads length bytes starting at the absolute file offset into buffer, then reports to
     * listener.
     */
    void skipAndRead(byte[] buffer, int length, ReadListener listener, int offset);
}
