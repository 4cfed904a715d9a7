/*
 * Element that requires a non-null Pair key, rejecting null with IllegalArgumentException.
 */
package unnamed;

public final class Waypoint extends Element
{
  public Pair key;

  public Waypoint(Pair k, String label, Waypoint2 parent)
  {
    super(label, parent);

    if (k == null) {
      throw new IllegalArgumentException();
    }
    this.key = k;
  }
}
