package unnamed;

/**
 * Told by a FileSource when a requested read has filled its buffer.
 */
public interface ReadListener {

    /**
     * @param location the file offset the read started at
     */
    void onRead(int location);
}
