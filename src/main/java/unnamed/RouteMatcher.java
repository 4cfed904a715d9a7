package unnamed;

/**
 * Matches a position to the route polyline of the route overview (record 100 of MapData) and
 * tells which route step it lies on and how far the end of that step still is. Coordinates are
 * in the fixed angle units of the fixes (2^32 per full turn); distances are in metres.
 */
public final class RouteMatcher {
    /** A fix farther than this from the polyline, in metres, matches nothing. */
    private static final int TOLERANCE = 60;
    /** Metres per fixed angle unit along a meridian. */
    private static final double METRES_PER_UNIT = 0.009330692;

    /** The route steps, in order. */
    public final Node[] nodes;
    /** True when the route has a polyline with a segment and a step after the start. */
    public final boolean onRoute;
    /** Distance from the matched position to the end of the matched step. */
    public int offset;

    private final int[] lats;
    private final int[] lons;
    /** Polyline distance from the first point to each point. */
    private final int[] along;
    /** Sum of the step lengths up to and including each step. */
    private final int[] stepEnds;
    private int nodeIndex;

    /**
     * lats and lons are the two rows of the route overview points: latitude first, longitude
     * second.
     */
    public RouteMatcher(GpsSession route, int[] lats, int[] lons) {
        Object[] points = route.getPoints();
        this.nodes = new Node[points == null ? 0 : points.length];
        for (int i = 0; i < this.nodes.length; i++) {
            this.nodes[i] = (Node) points[i];
        }
        this.lats = lats;
        this.lons = lons;
        this.along = new int[lats.length];
        for (int i = 1; i < lats.length; i++) {
            this.along[i] = this.along[i - 1]
                    + distance(lats[i - 1], lons[i - 1], lats[i], lons[i]);
        }
        this.stepEnds = new int[this.nodes.length];
        int sum = 0;
        for (int i = 0; i < this.nodes.length; i++) {
            sum += this.nodes[i].length;
            this.stepEnds[i] = sum;
        }
        this.onRoute = lats.length >= 2 && this.nodes.length >= 2;
        this.nodeIndex = this.nodes.length > 1 ? 1 : 0;
    }

    /**
     * Returns the index of the polyline segment nearest to the position, or -1 when none lies
     * within the tolerance. On a match, the step index and offset are updated.
     */
    public final int findNearestSegment(int lon, int lat) {
        int best = -1;
        double bestDistance = TOLERANCE;
        double bestFraction = 0;
        double cosine = Math.cos(GeoFormat.fixedToRadians(lat));
        for (int i = 0; i + 1 < this.lats.length; i++) {
            // flat projection around the position, in metres
            double ax = ((double) this.lons[i] - lon) * cosine * METRES_PER_UNIT;
            double ay = ((double) this.lats[i] - lat) * METRES_PER_UNIT;
            double bx = ((double) this.lons[i + 1] - lon) * cosine * METRES_PER_UNIT;
            double by = ((double) this.lats[i + 1] - lat) * METRES_PER_UNIT;
            double dx = bx - ax;
            double dy = by - ay;
            double lengthSquared = dx * dx + dy * dy;
            double t = 0;
            if (lengthSquared > 0) {
                t = -(ax * dx + ay * dy) / lengthSquared;
                if (t < 0) {
                    t = 0;
                } else if (t > 1) {
                    t = 1;
                }
            }
            double px = ax + t * dx;
            double py = ay + t * dy;
            double d = Math.sqrt(px * px + py * py);
            if (d <= bestDistance) {
                bestDistance = d;
                best = i;
                bestFraction = t;
            }
        }
        if (best == -1) {
            return -1;
        }
        int travelled = this.along[best]
                + (int) (bestFraction * (this.along[best + 1] - this.along[best]));
        int polylineLength = this.along[this.along.length - 1];
        int stepsLength = this.nodes.length == 0 ? 0 : this.stepEnds[this.nodes.length - 1];
        // the step lengths come from the server and may differ a little from the polyline
        if (polylineLength > 0 && stepsLength > 0) {
            travelled = (int) ((long) travelled * stepsLength / polylineLength);
        }
        int index = this.nodes.length > 1 ? 1 : 0;
        // steps of length 0 are passed over: RouteFollower divides by the step length
        while (index < this.nodes.length - 1
                && (this.stepEnds[index] < travelled || this.nodes[index].length == 0)) {
            index++;
        }
        this.nodeIndex = index;
        this.offset = this.nodes.length == 0 ? 0 : this.stepEnds[index] - travelled;
        if (this.offset < 0) {
            this.offset = 0;
        }
        return best;
    }

    /** The step of the last match. */
    public final Node getNode() {
        return this.nodes[this.nodeIndex];
    }

    /** The index of the step of the last match. */
    public final int getNodeIndex() {
        return this.nodeIndex;
    }

    /** Metres between two positions in fixed units. */
    static int distance(int lat1, int lon1, int lat2, int lon2) {
        double cosine = Math.cos(GeoFormat.fixedToRadians((lat1 >> 1) + (lat2 >> 1)));
        double dx = ((double) lon2 - lon1) * cosine * METRES_PER_UNIT;
        double dy = ((double) lat2 - lat1) * METRES_PER_UNIT;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
