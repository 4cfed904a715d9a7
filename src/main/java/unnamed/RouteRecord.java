package unnamed;

/**
 * One maneuver of a binary route (RouteData): its turn code, the street it leads onto, and its
 * place along the route. Guidance links the records through next and fills in length,
 * startDistance and startTime.
 */
public final class RouteRecord {
    /** Turn code (27 destination, 29 start). */
    public final int id;
    public final String street;
    /** Point group of the command that made the record. */
    public final int type;
    /** Exit number, for roundabouts. */
    public final int turn;
    public final boolean ferry;
    public final int direction;
    /** Index of the record in RouteData.records. */
    public final int index;

    public RouteRecord next;
    /** Distance from this maneuver to the next one. */
    public int length;
    /** Distance from this maneuver to the route end. */
    public int startDistance;
    /** Time from this maneuver to the route end. */
    public int startTime;

    public RouteRecord(int id, String street, int type, int turn, boolean ferry, int y, int x,
            int direction, int placeKey, int index) {
        this.id = id;
        this.street = street;
        this.type = type;
        this.turn = turn;
        this.ferry = ferry;
        this.direction = direction;
        this.index = index;
    }

    /**
     * True for records of a point group other than 0; their maneuver is reported ahead of the
     * point itself.
     */
    public final boolean isAnnounced() {
        return this.type != 0;
    }

    /**
     * The code the voice grammar compares for a turn code: the turn code itself.
     */
    public static final int byCode(int code) {
        return code;
    }
}
