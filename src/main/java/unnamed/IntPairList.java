package unnamed;

/**
 * A growable list of int pairs, kept in two parallel arrays.
 */
public final class IntPairList {
    /** First values of the pairs. */
    private int[] xs;

    /** Second values of the pairs. */
    private int[] ys;

    /** Factor used for automatic grow. In percent. Extra capasity increase is based on this. */
    private int growth;

    /** Number of actual elements in this list. */
    public int size = 0;

    public IntPairList() {
        this(25, 50);
    }

    public IntPairList(int initialSize, int growth) {
        xs = new int[initialSize];
        ys = new int[initialSize];
        this.growth = growth;
    }

    public final void add(int x, int y) {
        if (size >= xs.length) {
            grow();
        }
        xs[size] = x;
        ys[size] = y;
        size++;
    }

    public final int getX(int index) {
        if (index >= 0 && index < size) {
            return xs[index];
        }
        throw new IndexOutOfBoundsException();
    }

    public final int getY(int index) {
        if (index >= 0 && index < size) {
            return ys[index];
        }
        throw new IndexOutOfBoundsException();
    }

    public final void clear() {
        // Capacity is kept, and old values become unreachable through the getters.
        size = 0;
    }

    /**
     * Grow the content array to allow adding more elements.
     */
    private void grow() {
        int currentSize = xs.length;
        // Grows by growth percent. With the defaults, 25 becomes 37. If the increase rounds to 0,
        // as for length 1 at 50 percent, one slot is added so the list always grows.
        int newSize = currentSize + currentSize * growth / 100;
        if (newSize == currentSize) {
            ++newSize;
        }

        // Copy the used part of the old arrays into the larger ones.
        int[] xstmp = new int[newSize];
        int[] ystmp = new int[newSize];
        // Only the first size entries are in use, so only those are copied.
        System.arraycopy(xs, 0, xstmp, 0, size);
        System.arraycopy(ys, 0, ystmp, 0, size);
        xs = xstmp;
        ys = ystmp;
    }
}
