package unnamed;

/**
 * A zone of a binary route (script command 0x8007): it opens at a record index and distance and
 * stays open until a later command closes it at another record index and distance. RouteTracker
 * uses the zone flags while the next maneuver lies inside the zone.
 */
public final class Symbol {
    public final int fromIndex;
    public final int fromOffset;
    /** Closing record index; open to the route end until closed. */
    public int toIndex = Integer.MAX_VALUE;
    public int toOffset;
    public final int nameKey;
    public final String name;
    public final int index;
    /** Inside the zone the speed-camera prompt is due. */
    public boolean finishes;
    /** Inside the zone the route state is marked muted. */
    public boolean mutes;

    public Symbol(int recordIndex, int base, int nameKey, String name, int index) {
        this.fromIndex = recordIndex;
        this.fromOffset = base;
        this.nameKey = nameKey;
        this.name = name;
        this.index = index;
    }
}
