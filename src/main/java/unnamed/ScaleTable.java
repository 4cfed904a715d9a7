/*
 * Picks a map scale distance. One of three tables is chosen by the app level, and entries whose
 * bit in the app mask is clear are disabled. findScale returns the largest enabled entry not above
 * a given value. computeStep derives a step size from a node kind, a count and a level.
 */
package unnamed;

public final class ScaleTable {

  public Sound settings;
  public int scale;
  public int zoom;

  public static final int[] scalesA = {
      0, 100, 200, 500, 1000, 2000};
  public static final int[] scalesB = {
      0, 91,  182, 402, 803,  1609};
  public static final int[] scalesC = {
      0, 61,  152, 402, 803,  1609};

  /**
   * Rebuilt from the current app state on every findScale call.
   */
  private static int[] activeScales = new int[scalesA.length];

  private static void updateActiveScales() {
    final int[] usedLengths;
    final int scaleType = AppState.getInstance().level;
    if (scaleType == 0) {
      usedLengths = scalesA;
    } else if (scaleType == 1) {
      usedLengths = scalesB;
    } else {
      usedLengths = scalesC;
    }

    // each bit of the mask enables one scale entry
    final int scaleMask = AppState.getInstance().mask;
    for (int i = 0; i < usedLengths.length; i++) {
      if ((scaleMask >> i & 0x1) == 1) {
        activeScales[i] = usedLengths[i];
      } else {
        activeScales[i] = -1;
      }
    }
  }

  /**
   * Example: table A with mask 0b10110 enables 100, 200 and 1000, so a value of 600 returns 200. A
   * value below every enabled entry, such as 50, returns -1.
   */
  public static final int findScale(final int value) {
    final int[] pos;
    updateActiveScales();
    if ((pos = activeScales) == null) {
          return -1;
    } else {
      for (int i = pos.length - 1; i >= 0; i--) {
        if (value >= pos[i] && pos[i] != -1) {
            return pos[i];
        }
      }
      return -1;
    }
  }

  /**
   * Kinds 0, 24 and 25 start from a fixed 100, and other kinds start from 10 plus twice the
   * converted level. For example, a converted level of 5 with count 3 gives 20 + 15 = 35.
   */
  public static final int computeStep(final Node node, final int count, final int level) {
    final int base = GeoFormat.knotsToMps(level);
    int dx;
    switch (node.kind) {
      case 0:
      case 24:
      case 25:
        dx = 100;
        break;
      default:
        dx = 10 + 2 * base;
        break;
    }
    return dx + (count * base);
  }

}
