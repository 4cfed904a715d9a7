package unnamed;

import java.util.Hashtable;

/**
 * The area of the vector map a data request is for, with the state of each of its data parts
 * (present, to retry, skipped) and the layer it is drawn on.
 */
public final class LabelRenderer {

    private static final Integer PRESENT = new Integer(1);
    private static final Integer RETRY = new Integer(2);
    private static final Integer SKIPPED = new Integer(3);

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    /** Layer the area's data is drawn on. */
    public int layer;

    // part index -> state
    private final Hashtable states = new Hashtable();

    public LabelRenderer(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** True once the data of that part has arrived. */
    public final boolean isPresent(int index) {
        return states.get(new Integer(index)) == PRESENT;
    }

    /** The data of that part has arrived. */
    public final void markPresent(int index) {
        states.put(new Integer(index), PRESENT);
    }

    /** The part was not sent and is to be requested again. */
    public final void markRetry(int index) {
        states.put(new Integer(index), RETRY);
    }

    /** The part was not sent and is not needed any more. */
    public final void markSkipped(int index) {
        states.put(new Integer(index), SKIPPED);
    }
}
