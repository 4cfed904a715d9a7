/*
 * Decodes a feature holding one or several fixed-width integers from a bit reader, or copies its
 * first value from the previous feature of the same kind.
 */
package unnamed;

public final class ValueArrayNode extends Feature {
    private int bitWidth;
    private int[] values;

    public ValueArrayNode(int priority, int bitCount, int width) {
        this.bitCount = bitCount;
        bitWidth = width;
    }

    public final boolean decode(int index, DataReader2 reader, CacheEntry cache, Feature previous) {
        // A leading 1 bit copies element 0 of previous into this node's existing first slot, so
        // values must already exist and previous must be a ValueArrayNode. A 0 bit is followed by
        // an array flag, then either a 5-bit count (0..31) of values or a single value, each
        // bitWidth bits wide. The method always returns true.
        boolean hasValue = reader.readBits(1) != 0;

        if (hasValue) {
            if (previous != null) {
                setValue(((ValueArrayNode) previous).getValue(0));
            }
        } else {
            boolean isArray = reader.readBits(1) != 0;
            if (isArray) {
                int count = reader.readBits(5);
                values = new int[count];
                for (int i = 0; i < count; i++) {
                    values[i] = reader.readBits(bitWidth);
                }
            } else {
                int singleValue = reader.readBits(bitWidth);
                values = new int[1];
                values[0] = singleValue;
            }
        }
        return true;
    }

    public final void setValue(int value) {
        values[0] = value;
    }

    public final int getValue(int index) {
        // A single stored value answers every index.
        if (values.length == 1) {
            index = 0;
        }
        return values[index];
    }
}
