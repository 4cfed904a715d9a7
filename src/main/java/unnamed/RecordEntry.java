/*
 * A record descriptor holding type, key, name, label, size and offset, written to and read back
 * from a data stream and shown in lists through the ListItem getters. readFrom reads the fields in
 * exactly the order writeTo writes them, so the two must change together; kind and enabled are not
 * stored. Entries order by name, ignoring case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordEntry implements ListItem, Orderable {
    public byte type;
    public int key;
    public String name;
    public int offset;
    public int size;
    public int kind;
    public String label;
    public boolean enabled = true;

    public RecordEntry(int kind) {
        this.kind = kind;
    }

    /**
     * value is kept as label, which getSubtitle returns.
     */
    public RecordEntry(byte type, int key, String name, String value, int size, int offset, String[][] stats) {
        this.type = type;
        this.key = key;
        this.name = name;
        this.label = value;
        this.offset = offset;
        this.size = size;
    }

    /**
     * Reads a byte, an int, two UTF strings and two ints; a stream that ends early throws
     * EOFException.
     */
    public final void readFrom(DataInputStream input) throws IOException {
        this.type = input.readByte();
        this.key = input.readInt();
        this.name = input.readUTF();
        this.label = input.readUTF();
        this.size = input.readInt();
        this.offset = input.readInt();
    }

    /**
     * writeUTF throws NullPointerException, so name and label must be non-null here.
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.writeByte(this.type);
        output.writeInt(this.key);
        output.writeUTF(this.name);
        output.writeUTF(this.label);
        output.writeInt(this.size);
        output.writeInt(this.offset);
    }

    public final String getSubtitle() {
        return this.label;
    }

    /**
     * The end reported to lists is size and the start is offset.
     */
    public final int getEnd() {
        return this.size;
    }

    public final int getStart() {
        return this.offset;
    }

    public final String getTitle() {
        return this.name;
    }

    /**
     * Throws ClassCastException for anything other than a RecordEntry; the other name is
     * lowercased before the comparison.
     */
    public final int compareTo(Object other) {
        return TextBuffer.compareIgnoreCase(this.name, ((RecordEntry) other).name.toLowerCase());
    }
}
