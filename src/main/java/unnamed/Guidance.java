package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A route of RouteSettings between two points: the request (start, end, reroute reason) and,
 * once loaded, the binary route (RouteData) with its maneuvers linked and the distance and time
 * left from each of them to the route end.
 */
public final class Guidance {
    public final RouteInfo start;
    public final RouteInfo end;
    /** The destination kept across reroutes. */
    public RouteInfo destination;
    /** Why the route was asked for again ("off_track", "user_request"), or null. */
    public String reason;
    /** The route's id. */
    public String code;
    /** True once the route data is loaded. */
    public volatile boolean ready;
    /** The zones of the route (Symbol). */
    public Vector symbols;

    private RouteData data;
    private int length;
    private int duration;

    public Guidance(RouteInfo start, RouteInfo end) {
        this.start = start;
        this.end = end;
        this.destination = end;
    }

    /**
     * Marks the route as asked for again from the current position.
     */
    public final void prepareReroute(String reason, RouteInfo destination) {
        this.reason = reason;
        this.destination = destination;
    }

    /** A rerouted route continues the trip of the route before it. */
    public final boolean isResumed() {
        return this.reason != null;
    }

    /**
     * Reads the binary route, links its maneuvers and sums the route's length and duration.
     */
    public final void load(InputStream stream) throws IOException {
        RouteData route = RouteData.load(stream);
        this.data = route;
        this.symbols = route.symbols;
        RouteCursor cursor = new RouteCursor(route);
        route.head.initEnd(cursor);
        Vector maneuvers = new Vector();
        RouteRecord previous = null;
        while (cursor.isValid()) {
            if (cursor.isAtRecord() && cursor.record != previous) {
                RouteRecord record = cursor.record;
                // distance and time from the route start for now
                record.startDistance = cursor.totalDistance;
                record.startTime = cursor.totalTime;
                if (previous != null) {
                    previous.next = record;
                    previous.length = record.startDistance - previous.startDistance;
                }
                maneuvers.addElement(record);
                previous = record;
            }
            cursor.advance(true);
        }
        this.length = cursor.totalDistance;
        this.duration = cursor.totalTime;
        // the route state counts down: each maneuver keeps the distance and time left from it
        for (int i = 0; i < maneuvers.size(); i++) {
            RouteRecord record = (RouteRecord) maneuvers.elementAt(i);
            record.startDistance = this.length - record.startDistance;
            record.startTime = this.duration - record.startTime;
        }
        this.ready = true;
    }

    /** The maneuver the route starts with. */
    public final RouteRecord getFirstRecord() {
        return (RouteRecord) this.data.records.elementAt(0);
    }

    /** Length of the whole route. */
    public final int getLength() {
        return this.length;
    }

    /** Driving time of the whole route in seconds. */
    public final int getDuration() {
        return this.duration;
    }

    /** A position on the first route point. */
    public final RoutePosition newPosition() throws IOException {
        RoutePosition position = new RoutePosition(this.data);
        this.data.head.initEnd(position);
        return position;
    }

    /** A cursor on the first route point. */
    public final RouteCursor newCursor() throws IOException {
        RouteCursor cursor = new RouteCursor(this.data);
        this.data.head.initEnd(cursor);
        return cursor;
    }

    /** A cursor on the first route point that describes the first step. */
    public final RouteCursor getCursor() throws IOException {
        RouteCursor cursor = this.newCursor();
        cursor.loadStep();
        return cursor;
    }
}
