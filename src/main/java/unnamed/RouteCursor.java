package unnamed;

import java.io.IOException;

/**
 * A RoutePosition that can also look at maneuvers and at the step ahead. For the route
 * simulation it describes the step from the current point to the next one: start point, frame,
 * length (speed) and heading.
 */
public final class RouteCursor extends RoutePosition {
    public int startX;
    public int startY;
    public MapGrid grid;
    /** Length of the step ahead. */
    public int speed;
    /** Heading of the step ahead, radians from north. */
    public double heading;

    private final RoutePosition ahead;

    RouteCursor(RouteData route) {
        super(route);
        this.ahead = new RoutePosition(route);
    }

    /** True on a point whose record is a maneuver. */
    public final boolean isAtRecord() {
        return this.record != null && this.record.id != -1;
    }

    /** True on the last route point. */
    public final boolean isAtEnd() throws IOException {
        return !this.hasMore();
    }

    /** True while another route point follows. */
    public final boolean hasMore() throws IOException {
        this.ahead.copyFrom(this);
        this.ahead.advance(false);
        return this.ahead.isValid();
    }

    /**
     * Sets record to the last maneuver at or before the current point.
     */
    public final void seekRecord() {
        int i = this.record != null ? this.route.records.indexOf(this.record)
                : this.route.records.size() - 1;
        while (i >= 0 && ((RouteRecord) this.route.records.elementAt(i)).id == -1) {
            i--;
        }
        this.record = i >= 0 ? (RouteRecord) this.route.records.elementAt(i) : null;
    }

    /**
     * Unlocked, the cursor moves on to the next point and describes the step after it.
     */
    public final void setLocked(boolean locked) throws IOException {
        if (!locked) {
            this.advance(false);
            this.loadStep();
        }
    }

    /**
     * Takes the current point as the start of the step ahead.
     */
    final void loadStep() throws IOException {
        this.startX = this.x;
        this.startY = this.y;
        this.grid = this.tile;
        this.ahead.copyFrom(this);
        this.ahead.advance(false);
        if (this.ahead.isValid()) {
            this.speed = this.ahead.segmentLength;
            this.heading = this.ahead.bearing;
        } else {
            this.speed = 0;
        }
    }
}
