package unnamed;

/**
 * Receives the section data a BufferReader has read, or null when the section is empty or the
 * reader is shut down.
 */
public interface ReadCallback {

    void dataRead(DataReader2 data);
}
