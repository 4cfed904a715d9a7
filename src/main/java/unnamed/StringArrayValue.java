package unnamed;

public final class StringArrayValue extends Feature {
    private String[] values;

    public StringArrayValue(int defaultValue, int valType) {
        valueType = valType;
    }

    /**
     * An index past the end falls back to the first string. readValue must have run first.
     */
    public final String getValue(int unlock) {
        if (unlock >= values.length) {
            return values.length == 0 ? null : values[0];
        }
        return values[unlock];
    }


    public final boolean readValue(int unlock, DataReader2 reader,
            CacheEntry cacheEntry, Feature source) {
        // Encoding: one flag bit. If it is set, a 5-bit count (0..31) follows, then that many
        // strings; if not, one string follows. Strings start on a byte boundary.
        final boolean explicitValues = reader.readBits(1) != 0;

        if (explicitValues) {
            final int size = reader.readBits(5);
            values = new String[size];
            reader.align();
            for (int i = 0; i < size; ++i) {
                values[i] = reader.readString();
            }
        } else {
            reader.align();
            values = new String[1];
            values[0] = reader.readString();
        }
        return true;
    }
}
