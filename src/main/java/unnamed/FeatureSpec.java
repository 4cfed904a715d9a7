package unnamed;

import java.util.Vector;

/**
 * One label of a map tile's label group: its type and the features (from the map's SymbolTable)
 * it is built from.
 */
public final class FeatureSpec {

    public final int type;
    /** Features of this label, in file order. */
    public Vector features;

    public FeatureSpec(int type) {
        this.type = type;
    }
}
