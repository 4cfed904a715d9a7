package unnamed;

/**
 * The route mode chosen in RouteSettings (selectedMode).
 */
public final class RouteMode {
}
