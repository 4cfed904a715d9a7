package unnamed;

/**
 * The POI category list model of the other version's list screens (ListScreen, PagedListScreen,
 * ResultListScreen): per category the number of new items and of all items found (-1 while
 * unknown), the category size the list shows (sizeLimit), and the category chosen in the list
 * with its priority and code.
 */
public final class CategoryCounts {
    /** Items found per category; one slot per category. */
    public int[] entries;
    /** New items found per category. */
    public int[] newEntries;
    public int sizeLimit;
    public int selected;
    public int priority;
    public int code;

    public CategoryCounts(int count) {
        entries = new int[count];
        newEntries = new int[count];
        for (int i = 0; i < count; i++) {
            entries[i] = -1;
            newEntries[i] = -1;
        }
    }

    public final boolean hasNew(int index) {
        return index < newEntries.length && newEntries[index] >= 0;
    }

    public final int getNewCount(int index) {
        return hasNew(index) ? newEntries[index] : 0;
    }

    public final boolean hasCount(int index) {
        return index < entries.length && entries[index] >= 0;
    }

    public final int getCount(int index) {
        return hasCount(index) ? entries[index] : 0;
    }
}
