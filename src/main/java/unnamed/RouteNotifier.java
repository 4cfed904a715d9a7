package unnamed;

/**
 * Told by RouteFollower each time it has updated the shared route status.
 */
public interface RouteNotifier {
    void update();
}
