package unnamed;

/**
 * A route request built from the route input of the route settings: start and end as typed
 * addresses, whether the current location is the start, whether the start came from a saved
 * option, and the route type.
 */
public final class Display2 {
    public final String startAddress;
    public final String endAddress;
    public final boolean useCurrentLocation;
    public final boolean useProfile;
    public final RouteType routeType;

    public Display2(String startAddress, String endAddress, boolean useCurrentLocation,
            boolean useProfile, RouteType routeType) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.useCurrentLocation = useCurrentLocation;
        this.useProfile = useProfile;
        this.routeType = routeType;
    }
}
