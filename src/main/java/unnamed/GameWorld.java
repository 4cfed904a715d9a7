package unnamed;

/**
 * The vector map world: the area in view and the data traffic for it. The /TMap batcher
 * (HttpClient) asks it which requests are still worth sending and reports what it sent and
 * received.
 */
public final class GameWorld {

    /** Visible area of the world: left, top, right, bottom. */
    public static final int[] viewBounds = new int[4];

    /** Request batches sent. */
    public static int batchesSent;

    /** Data items received. */
    public static int itemsReceived;

    /** Set when data arrived that is not drawn yet. */
    public static boolean changed;

    /** True when the request's area overlaps the visible area. */
    public static boolean isVisible(LabelRenderer area) {
        return area.x < viewBounds[2] && area.x + area.width > viewBounds[0]
                && area.y < viewBounds[3] && area.y + area.height > viewBounds[1];
    }

    /**
     * Whether a request for an area out of view is still sent: only mode 0 requests, which the
     * world needs whatever is in view; the other modes wait until their area is shown.
     */
    public static boolean canRequest(int layer, int index, int mode) {
        return mode == 0;
    }

    public static void onRequestsSent() {
        batchesSent++;
    }

    public static void onResponseProcessed() {
        itemsReceived++;
        changed = true;
    }
}
