package unnamed;

/**
 * A point a route of RouteSettings starts or ends at, with its position in fixed angle units
 * (x and latitude name the same value, as do y and longitude).
 */
public interface RouteInfo {
    int getX();
    int getY();
    int getLatitude();
    int getLongitude();
}
