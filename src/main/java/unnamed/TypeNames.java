package unnamed;

/**
 * Names of map data types as they appear in resource keys ("DX-type-name-file"). The map files
 * carry no names for their types, so a type is named by its number.
 */
public final class TypeNames {

    private TypeNames() {
    }

    /** The type number in decimal, e.g. 12 gives "12". */
    public static String nameOf(int type) {
        return Integer.toString(type);
    }
}
