package unnamed;

import java.util.Vector;

/**
 * First-in, first-out queue of the /TMap client: requests waiting to be sent, and received items
 * waiting to be used. Callers may lock the queue itself to read count and isEmpty together.
 */
public final class RequestQueue {
    /** Number of queued objects. */
    public int count;
    private final Vector items = new Vector();

    public final synchronized void add(Object item) {
        items.addElement(item);
        count = items.size();
    }

    /** Removes and returns the oldest object, or null when the queue is empty. */
    public final synchronized Object poll() {
        if (items.isEmpty()) {
            return null;
        }
        Object item = items.elementAt(0);
        items.removeElementAt(0);
        count = items.size();
        return item;
    }

    public final synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public final synchronized void clear() {
        items.removeAllElements();
        count = 0;
    }
}
