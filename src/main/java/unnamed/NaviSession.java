/*
 * Keeps a shared session whose route list stays sorted, mirroring each add and remove in the
 * RecordStoreManager favorites. A sync round starts with applyUpdate, which accepts only a larger
 * request id, marks the session dirty and reports the current routes by type. addRoute and
 * removeRouteByKey then apply changes only for that id, commitRoutes removes type-0 routes and
 * calls clearFavorites, and clearDirty ends the dirty state for the matching id.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds this session's routes as RecordEntry objects kept in compareTo order. Incoming changes
 * are tagged with a request id, and only the current id is honoured.
 */
public final class NaviSession extends Network
{

    static 
    {
        instance = null;
    }

    public NaviSession(int i)
    {
        // The route Vector starts with capacity i and grows by 10.
        super(new Vector(i, 10), "MAP GUIDE", false);
        dirty = false;
        refreshTimer = RouteSettings.getInstance();
        routeCache = RecordStoreManager.getInstance();
    }

    public static final NaviSession getInstance()
    {
        if(instance == null)
        {
            RecordStoreManager activationState = RecordStoreManager.getInstance();
            // The first call builds the session through createSession and then sorts it.
            instance = activationState.createSession();
            instance.notifyListeners();
        }
        return instance;
    }

    public static final NaviSession create(int i)
    {
        NaviSession naviSession = null;
        naviSession = new NaviSession(i);
        return naviSession;
    }

    public final synchronized void notifyListeners()
    {
        // Sorts the routes of the shared instance.
        SortUtil.sortVector(instance.routes);
    }

    public final synchronized void clearDirty(int i)
    {
        if(activeRequestId == i)
            dirty = false;
    }

    public final synchronized void addRoute(int i, int v, String s, String s1, int l, int i1, String as[][])
    {
        // Routes tagged with any id other than the current one are ignored.
        if(i == activeRequestId)
            insertSorted(new RecordEntry((byte)1, v, s, s1, l, i1, as));
    }

    public final synchronized RecordEntry addNewRoute(String s, String s1, int i, int j, String as[][])
    {
        RecordEntry navigation;
        navigation = new RecordEntry((byte)0, 0, s, s1, i, j, as);
        insertSorted(navigation);
        refreshTimer.clearCustomText();
        return navigation;
    }

    public final synchronized void insertSorted(RecordEntry navigation)
    {
        // When addFavorite returns -1 the route is not listed; otherwise the result becomes its
        // kind.
        int i = routeCache.addFavorite(navigation);
        if(i == -1)
            return;
        navigation.kind = i;
        // find the position after the last element that does not sort after the new one
        int v=routes.size() - 1;
        // For keys 1, 3, 3, 5 and a new 3, the scan stops at index 2, so the new route goes in at
        // 3, after the equal ones.
        for(; v >= 0 && navigation.compareTo(routes.elementAt(v)) < 0; v--);
        v++;
        routes.insertElementAt(navigation, v);
    }

    public final synchronized boolean removeRoute(RecordEntry navigation)
    {
        int i = routes.indexOf(navigation);
        if(i != -1)
        {
            removeRouteAt(navigation, i);
            refreshTimer.clearCustomText();
            return true;
        } else
        {
            return false;
        }
    }

    public final void removeRouteAt(RecordEntry navigation, int i)
    {
        routes.removeElementAt(i);
        // The store's answer replaces the route's type.
        navigation.type = routeCache.updateFavorite(navigation);
    }

    public final synchronized boolean removeRouteByKey(int i, int v)
    {
        RecordEntry route;
        if(i == activeRequestId)
        {
            // Scans from the end and removes only the last route with that key.
            for(int k = routes.size() - 1; k >= 0; k--)
                if(((RecordEntry)(route = (RecordEntry)routes.elementAt(k))).key == v)
                {
                    removeRouteAtSecondary(route, k);
                    return true;
                }

        }
        return false;
    }

    public final void removeRouteAtSecondary(RecordEntry route, int i)
    {
        routes.removeElementAt(i);
        route.type = routeCache.removeFavorite(route);
    }

    public final synchronized boolean applyUpdate(int i, ObjectList objectCache, ObjectList objectCache1, ObjectList objectCache2)
    {
        // Only a newer id starts a round; type-0 routes go into objectCache1 as objects and type-1
        // routes into objectCache2 as key strings.
        if(i > activeRequestId)
        {
            activeRequestId = i;
            dirty = true;
            for(int k = 0; k < routes.size(); k++)
                if(((RecordEntry)routes.elementAt(k)).type == 0)
                    objectCache1.add(routes.elementAt(k));
                else
                if(((RecordEntry)routes.elementAt(k)).type == 1)
                    objectCache2.add(String.valueOf(((RecordEntry)routes.elementAt(k)).key));

            return routeCache.collectFavoriteIds(objectCache);
        } else
        {
            return false;
        }
    }

    public final synchronized boolean commitRoutes(int i)
    {
        if(i == activeRequestId)
        {
            // Walking backwards keeps removals from shifting routes not yet visited.
            for(int j = routes.size() - 1; j >= 0; j--)
            {
                RecordEntry route = (RecordEntry)routes.elementAt(j);
                if(route.type == 0)
                    removeRouteAt(route, j);
            }

            return routeCache.clearFavorites();
        } else
        {
            return false;
        }
    }

    public final void appendRoute(RecordEntry navigation)
    {
        // Appends without sorting or updating the store; notifyListeners sorts afterwards.
        routes.addElement(navigation);
    }

    private RouteSettings refreshTimer;
    private RecordStoreManager routeCache;
    public boolean dirty;
    private static NaviSession instance;
    /**
     * Starts at 0, so the first applyUpdate must carry a positive id.
     */
    private int activeRequestId;
}
