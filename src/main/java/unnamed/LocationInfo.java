/*
 * Stores a numbered place with its name, city and region, and builds a display name that adds the
 * region only when it is present and differs from the city.
 */
package unnamed;

public final class LocationInfo {
    public final int code;
    public final String name;
    private final String city;
    private final String region;

    public LocationInfo(int code, String name, String city, String region) {
        this.code = code;
        this.name = name;
        this.city = city;
        this.region = region;
    }

    // 获取显示名称
    public final String getDisplayName() {
        // city must be non-null here. A null region makes equals false and falls through to
        // returning the city alone.
        if (this.city.equals(this.region)) {
            return this.city;
        }
        // 若城市与行政区不同，则拼接 "城市, 行政区"
        if (this.region != null) {
            return new StringBuffer().append(this.city).append(", ").append(this.region).toString();
        }
        return this.city;
    }
}
