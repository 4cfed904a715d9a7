package unnamed;

import java.util.Hashtable;

/**
 * The features of a map file by their 16-bit id; label groups refer to features through it.
 */
public final class SymbolTable {

    private final Hashtable features = new Hashtable();

    /**
     * Reads a 16-bit count, then that many entries of a 16-bit id and a feature declaration. Entries
     * from an earlier load are dropped; a repeated id keeps the last one.
     */
    public final void load(DataReader2 reader) {
        features.clear();
        int n = reader.readChar();
        for (int i = 0; i < n; i++) {
            char id = reader.readChar();
            features.put(new Integer(id), Feature.read(reader));
        }
    }

    /** Null when the id is unknown. */
    public final Feature lookup(char id) {
        return (Feature) features.get(new Integer(id));
    }
}
