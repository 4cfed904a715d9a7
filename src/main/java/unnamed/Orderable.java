package unnamed;

/**
 * Sorter places an item before another when compareTo returns a negative number.
 */
public interface Orderable {
    // Return single non-zero number on unequal, 0 on equal
    // Use the proper +/- to order the items properly
    public int compareTo(Object otherUnknown);
}
