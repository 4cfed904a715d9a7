package unnamed;

/**
 * A route type offered for route requests; RouteSettings stores its id (setting 27).
 */
public final class RouteType {
    public final int id;

    public RouteType(int id) {
        this.id = id;
    }
}
