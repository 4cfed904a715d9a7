package unnamed;

/**
 * A growable list of objects kept in one array. The number of elements is readable both as
 * {@link #size} and as {@link #count}; the two always hold the same value.
 */
public class ObjectList {
    /** Elements; slots from size on are null. */
    private Object[] elements;

    /** Number of elements in this list. */
    public int size;

    /** Number of elements in this list; always equal to size. */
    public int count;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int initialCapacity) {
        elements = new Object[initialCapacity > 0 ? initialCapacity : 1];
    }

    /** Makes room for one more element. */
    private void grow() {
        if (size >= elements.length) {
            Object[] bigger = new Object[elements.length * 2 + 1];
            System.arraycopy(elements, 0, bigger, 0, size);
            elements = bigger;
        }
    }

    /** Adds o at the end. */
    public final void add(Object o) {
        grow();
        elements[size] = o;
        count = ++size;
    }

    /** Adds o at the end. */
    public final void append(Object o) {
        add(o);
    }

    /** Inserts o at index, moving the later elements back by one. */
    public final void insert(int index, Object o) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        grow();
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = o;
        count = ++size;
    }

    /** Replaces the element at index and returns the old one. */
    public final Object set(int index, Object o) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        Object old = elements[index];
        elements[index] = o;
        return old;
    }

    public final Object get(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return elements[index];
    }

    public final Object getItem(int index) {
        return get(index);
    }

    public final Object elementAt(int index) {
        return get(index);
    }

    /** Index of the first element equal to o, or -1. */
    public final int indexOf(Object o) {
        for (int i = 0; i < size; i++) {
            if (o == null ? elements[i] == null : o.equals(elements[i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    /** Removes the element at index and returns it. */
    public final Object remove(int index) {
        Object old = get(index);
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        elements[--size] = null;
        count = size;
        return old;
    }

    /** Removes the first element equal to o; returns whether one was found. */
    public final boolean remove(Object o) {
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = count = 0;
    }

    /** Copies the elements into the start of array, which must hold at least size elements. */
    public final void copyInto(Object[] array) {
        System.arraycopy(elements, 0, array, 0, size);
    }

    /** Copies the elements into array (see copyInto) and returns it. */
    public final Object[] toArray(Object[] array) {
        copyInto(array);
        return array;
    }
}
