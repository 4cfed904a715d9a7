package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A place on a binary route (RouteData): a route point of the script, the frame it lies in, and
 * the state of the segment that starts there. Point commands are 12 bytes (24 with an extension):
 * code, flags byte, speed byte (km/h), x and y shorts, record index, name key.
 */
public class RoutePosition {
    final RouteData route;
    /** Script position after the current point. */
    int scriptPosition;
    /** Speed in km/h and flags of the segment starting here. */
    int pointSpeed;
    int flags;
    boolean valid;

    public MapGrid tile;
    public short x;
    public short y;
    /** The record of the current point, or null. */
    public RouteRecord record;
    public String streetName;
    /** Length and bearing (radians from north, clockwise) of the step made by the last advance. */
    public int segmentLength;
    public double bearing;
    /** Distance and time summed over counted steps. */
    public int totalDistance;
    public int totalTime;
    /** Time summed over counted steps, in tenths of seconds. */
    private int totalTenths;

    RoutePosition(RouteData route) {
        this.route = route;
    }

    public final void copyFrom(RoutePosition other) {
        this.scriptPosition = other.scriptPosition;
        this.pointSpeed = other.pointSpeed;
        this.flags = other.flags;
        this.valid = other.valid;
        this.tile = other.tile;
        this.x = other.x;
        this.y = other.y;
        this.record = other.record;
        this.streetName = other.streetName;
        this.segmentLength = other.segmentLength;
        this.bearing = other.bearing;
        this.totalDistance = other.totalDistance;
        this.totalTime = other.totalTime;
        this.totalTenths = other.totalTenths;
    }

    /**
     * Moves to the next route point, into the next frame where the script starts one. With count,
     * the step's length and time are added to the totals. Past the last point the position is no
     * longer valid.
     */
    public final void advance(boolean count) throws IOException {
        byte[] script = this.route.data;
        int p = this.scriptPosition;
        int fromX = this.x;
        int fromY = this.y;
        int stepSpeed = this.getSpeed();
        while (true) {
            if (p + 2 > script.length) {
                this.valid = false;
                return;
            }
            int code = readUnsigned(script, p);
            if (RouteData.isOrigin(code)) {
                MapGrid nextTile = this.tile.next;
                if (nextTile == null) {
                    throw new IOException();
                }
                // the previous point, seen from the new frame, starts the step
                nextTile.entryX = (short) nextTile.toLocalX(
                        (float) GeoFormat.fixedToRadians(this.tile.toTileX(fromX)));
                nextTile.entryY = (short) nextTile.toLocalY(
                        (float) GeoFormat.fixedToRadians(this.tile.toTileY(fromY)));
                fromX = nextTile.entryX;
                fromY = nextTile.entryY;
                this.tile = nextTile;
                p = nextTile.offset;
                continue;
            }
            if (p + 12 > script.length) {
                throw new IOException();
            }
            if (RouteData.isValidPoint(code)) {
                this.flags = script[p + 2] & 0xff;
                this.pointSpeed = script[p + 3] & 0xff;
                this.x = (short) this.tile.toX((short) readUnsigned(script, p + 4));
                this.y = (short) this.tile.toY((short) readUnsigned(script, p + 6));
                Vector records = this.route.records;
                int index = readUnsigned(script, p + 8);
                this.record = index < records.size() ? (RouteRecord) records.elementAt(index) : null;
                if ((code & 0x3ff) != 0) {
                    // an extended point names the street from here on
                    this.streetName = this.route.getString(readUnsigned(script, p + 10));
                    p += 24;
                } else {
                    p += 12;
                }
                break;
            }
            if (RouteData.hasFlag(code)) {
                // not a position: only the street name changes
                this.streetName = this.route.getString(readUnsigned(script, p + 10));
            }
            p += 12;
        }
        this.scriptPosition = p;
        this.valid = true;
        int dx = this.x - fromX;
        int dy = this.y - fromY;
        this.segmentLength = (int) Math.sqrt((double) (dx * dx + dy * dy));
        this.bearing = bearing(dx, dy);
        if (count) {
            this.totalDistance += this.segmentLength;
            this.totalTenths += this.segmentLength * 36 / stepSpeed;
            this.totalTime = this.totalTenths / 10;
        }
    }

    /** False once an advance went past the last route point. */
    public final boolean isValid() {
        return this.valid;
    }

    /** True when the segment starting here is one-way (flag bit 0). */
    public final boolean isDirectional() {
        return (this.flags & 0x1) != 0;
    }

    /** Speed of the segment starting here in km/h, at least 1. */
    public final int getSpeed() {
        return this.pointSpeed > 0 ? this.pointSpeed : 1;
    }

    static final int readUnsigned(byte[] script, int p) {
        return (script[p] & 0xff) << 8 | script[p + 1] & 0xff;
    }

    /**
     * Angle of a step from north (y) towards east (x), in radians from -pi to pi.
     */
    static final double bearing(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0.0;
        }
        if (dy == 0) {
            return dx > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        double angle = MathUtil.atan((double) dx / dy);
        if (dy < 0) {
            angle += dx >= 0 ? Math.PI : -Math.PI;
        }
        return angle;
    }
}
