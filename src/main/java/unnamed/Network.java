package unnamed;

import java.util.Vector;

/**
 * A named list of routes. The user's own list is the NaviSession, which is also the default.
 */
public class Network
{
    public final Vector routes;
    public final String name;
    /**
     * True for a list that comes with the application, false for the user's own.
     */
    public final boolean predefined;

    public Network(Vector routes, String name, boolean predefined)
    {
        this.routes = routes;
        this.name = name;
        this.predefined = predefined;
    }

    /**
     * The list used when no other is chosen: the NaviSession.
     */
    public static final Network getDefault()
    {
        return NaviSession.getInstance();
    }
}
