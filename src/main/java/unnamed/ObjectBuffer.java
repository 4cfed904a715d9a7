/*
 * Fixed-capacity, append-only array of objects with synchronized size, append and range copy.
 */
package unnamed;

public final class ObjectBuffer {
    private Object items[];
    private int lastIndex = -1;

    public ObjectBuffer(int capacity) {
        if (capacity < 0)
            throw new IllegalArgumentException();
            items = new Object[capacity];
    }

    public final int capacity() {
        return items.length;
    }

    public final synchronized int size() {
        return lastIndex + 1;
    }

    public final synchronized Object[] copyRange(int from, int to) {
        // Both ends are inclusive and must lie within filled slots: from 2 to 4 returns a new
        // three-element array.
        if (from < 0 || to < 0 || from > to || to > lastIndex)
            throw new IllegalArgumentException();
        Object removed[] = new Object[1 + to - from];
        System.arraycopy(items, from, removed, 0, removed.length);
        return removed;
    }

    public final synchronized void add(Object obj) {
        // Adding past capacity throws ArrayIndexOutOfBoundsException before lastIndex changes.
        items[lastIndex + 1] = obj;
        lastIndex++;
    }
}
