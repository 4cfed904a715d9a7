package unnamed;

/**
 * A feature (attribute) of map objects as declared in a map file: the kind of value it holds and
 * how many bits a value takes. Subclasses also hold the decoded values.
 */
public class Feature {

    /** Kind of value held. */
    public int valueType;

    /** Bits per value in the object data. */
    public int bitCount;

    /**
     * Reads a declaration: one byte value type, one byte bit count.
     */
    public static Feature read(DataReader2 reader) {
        Feature feature = new Feature();
        feature.valueType = reader.readBits(8);
        feature.bitCount = reader.readBits(8);
        return feature;
    }
}
