package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public final class RandomStringCycle implements Enumeration {
    private int mode;
    private int count;
    private String[] items;
    private transient int position;
    private transient int index;

    public RandomStringCycle(int mode, int count, String[] items) {
        this.mode = mode;
        this.count = count;
        this.items = items;
    }

    public RandomStringCycle() {
    }

    /**
     * Mode 2, a config group: FailoverHttpClient.skipUnusable advances its addresses once.
     */
    public final boolean skipsFirst() {
        if (mode == 2) {
            return true;
        }
        return false;
    }

    /**
     * Mode 0, a server group: tried for requests, and may become the primary server.
     */
    public final boolean isUsable() {
        if (mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Mode 1, a backup group: tried for requests, but using it puts the client in offline mode
     * (new server authentication), and it never becomes primary.
     */
    public final boolean isOffline() {
        if (mode == 1) {
            return true;
        }
        return false;
    }

    /**
     * Resets the shared position and returns this. Starting a new enumeration therefore restarts
     * any earlier one.
     */
    public final Enumeration elements() {
        position = 0;
        return this;
    }

    public final boolean hasMoreElements() {
        if (position < count) {
            return true;
        }
        return false;
    }

    /**
     * The first call picks a start index from the clock plus a fixed offset, modulo items.length.
     * Later calls step forward and wrap. count may exceed items.length, in which case items
     * repeat. An empty items array makes the modulo throw ArithmeticException.
     */
    public final Object nextElement() {
        if (++position == 1) {
            index = (int) ((System.currentTimeMillis() + 7907L) % (long) items.length);
        } else {
            ++index;
            index %= items.length;
        }

        return items[index];
    }

    /**
     * Reads in exactly the order writeTo writes: mode, count, item count, then each item as UTF.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        mode = stream.readInt();
        count = stream.readInt();
        items = new String[stream.readInt()];

        for (int i = 0; i < items.length; ++i) {
            items[i] = stream.readUTF();
        }

    }

    public final void writeTo(DataOutputStream stream) throws IOException {
        stream.writeInt(mode);
        stream.writeInt(count);
        stream.writeInt(items.length);

        for (int i = 0; i < items.length; ++i) {
            stream.writeUTF(items[i]);
        }

    }
}
