package unnamed;

/**
 * One step of a route reply: the turn at its end, the road it leads onto, the distance and time
 * driven to reach it, and the landmarks along it. GpsSession links the steps through prev and
 * next.
 */
public final class Node {
    /** Turn type of the step (27 destination, 29 start). */
    public final int kind;
    /** Road name of the step. */
    public final String label;
    /** Text the server gives for the step. */
    public final String description;
    /** Distance driven to reach the turn. */
    public final int length;
    /** Time driven to reach the turn. */
    public final int extent;
    /** Exit count at the turn, -1 if none. */
    public final int limit;
    /** The step's traffic side: true for right-hand traffic. */
    public final boolean flagged;
    /** Landmarks along the step, or null. */
    public final TextSegment[] segments;

    public Node prev;
    public Node next;

    /**
     * A step without distance, time, crossing type, exit count or position (turn type 29).
     */
    public Node(int turn, String description, String street, boolean rightSide, Rect bounds,
            TextSegment[] landmarks) {
        this(turn, description, 0, 0, street, -1, -1, rightSide, bounds, 0, 0, landmarks);
    }

    public Node(int turn, String description, int distance, int time, String street,
            int crossing, int exits, boolean rightSide, Rect bounds, int x, int y,
            TextSegment[] landmarks) {
        this.kind = turn;
        this.description = description;
        this.length = distance;
        this.extent = time;
        this.label = street;
        this.limit = exits;
        this.flagged = rightSide;
        this.segments = landmarks;
    }

    /**
     * The code the voice grammar compares for a turn type: the turn type itself.
     */
    public static final int getStatus(int kind) {
        return kind;
    }

    /**
     * Appends the step's text, or its road name when the server sent no text.
     */
    public final void appendLabel(StringBuffer buffer) {
        if (this.description != null) {
            buffer.append(this.description);
        } else if (this.label != null) {
            buffer.append(this.label);
        }
    }
}
