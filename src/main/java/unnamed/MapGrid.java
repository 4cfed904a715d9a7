package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The coordinate system of one sub frame of a binary route (script command 0x8000). Points of
 * the frame are given in metres east (x) and north (y) of the frame's origin; the frames are
 * chained in route order through next.
 * <p>
 * The origin follows the command code as two ints in fixed angle units (2^32 per full turn):
 * latitude, then longitude.
 */
public final class MapGrid {
    /** Metres per fixed angle unit along a meridian. */
    private static final double METRES_PER_UNIT = 0.009330692;

    private final int originLat;
    private final int originLon;
    /** Metres per fixed unit of longitude at the origin. */
    private final double eastScale;
    /** Script position of the frame's first command after the origin. */
    public int offset;
    public MapGrid next;
    /** The route point before the frame, in the frame's coordinates. */
    public short entryX;
    public short entryY;
    /** Segment state at the start of the frame: speed, point flags and street name. */
    final int startSpeed;
    final int startFlags;
    final String startName;

    public MapGrid(DataInputStream reader, MapGrid previous, int speed, int flags, String name)
            throws IOException {
        this.originLat = reader.readInt();
        this.originLon = reader.readInt();
        this.eastScale = Math.cos(GeoFormat.fixedToRadians(this.originLat)) * METRES_PER_UNIT;
        this.startSpeed = speed;
        this.startFlags = flags;
        this.startName = name;
        if (previous != null) {
            previous.next = this;
        }
    }

    /** A raw x of the script in frame coordinates. */
    public final int toX(short raw) {
        return raw;
    }

    /** A raw y of the script in frame coordinates. */
    public final int toY(short raw) {
        return raw;
    }

    /** Longitude in fixed units of a frame x. */
    public final int toTileX(int x) {
        return this.originLon + (int) (x / this.eastScale);
    }

    /** Latitude in fixed units of a frame y. */
    public final int toTileY(int y) {
        return this.originLat + (int) (y / METRES_PER_UNIT);
    }

    /** Frame x of a longitude in radians. */
    public final int toLocalX(float longitude) {
        return (int) (((double) GeoFormat.radiansToFixed(longitude) - this.originLon) * this.eastScale);
    }

    /** Frame y of a latitude in radians. */
    public final int toLocalY(float latitude) {
        return (int) (((double) GeoFormat.radiansToFixed(latitude) - this.originLat) * METRES_PER_UNIT);
    }

    /**
     * Puts the position on the frame's entry point, with the segment state the frame starts with.
     */
    public final void initStart(RoutePosition position) {
        position.tile = this;
        position.x = this.entryX;
        position.y = this.entryY;
        position.scriptPosition = this.offset;
        position.pointSpeed = this.startSpeed;
        position.flags = this.startFlags;
        position.streetName = this.startName;
        position.record = null;
        position.valid = true;
    }

    /**
     * Puts the position on the frame's first route point.
     */
    public final void initEnd(RoutePosition position) throws IOException {
        this.initStart(position);
        position.advance(false);
    }
}
