package unnamed;

/**
 * An entry of a zoom level's ItemIndex: its key, the group (row) it belongs to, and a mask; a mask
 * of all ones puts it in every group.
 */
public final class Sample {

    public int key;
    public char group;
    public long mask;

    /** Reads a 32-bit key, a 16-bit group and a 32-bit mask. */
    public final void read(DataReader2 reader) {
        key = (int) reader.readUnsignedInt();
        group = reader.readChar();
        mask = reader.readUnsignedInt();
    }
}
