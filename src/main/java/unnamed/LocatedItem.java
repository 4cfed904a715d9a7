/*
 * Immutable named place with integer coordinates that subclasses give titles; getEnd yields
 * longitude and getStart latitude, and equality uses the name and both coordinates.
 */
package unnamed;

public abstract class LocatedItem
    implements ListItem {

  public final String name;
  public final String address;
  public final String id;
  public final int longitude;
  public final int latitude;

  public LocatedItem(String name, String address, String id, int longitude, int latitude) {
    this.name = name;
    this.address = address;
    this.id = id;
    this.longitude = longitude;
    this.latitude = latitude;
  }

  public abstract String getTitle2();

  public abstract String getSubtitle();

  public final int getEnd() {
    return longitude;
  }

  public final int getStart() {
    return latitude;
  }

  public final String getTitle() {
    return getTitle2();
  }

  public final boolean hasCoordinates() {
    // (0,0) counts as no coordinates, so a point exactly there reports false.
    if (latitude == 0 && longitude == 0)
      return false;
    return true;
  }

  /**
   * Items compare equal by name and position.
   */
  public final boolean equals(Object other) {
    // Two null names match; address and id are ignored, so items with different ids can be equal.
    return (other instanceof LocatedItem)
        && (name == null ? ((LocatedItem) other).name == null
            : name.equals(((LocatedItem) other).name))
        && ((LocatedItem) other).longitude == longitude
        && ((LocatedItem) other).latitude == latitude;
  }
}
