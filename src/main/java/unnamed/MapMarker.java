/*
 * A named map point that, on each draw, looks for the first SpriteEntry whose resId equals its
 * icon index and centres that image on (x, y); if no entry matches, nothing is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarker {
  public String name;
  private int iconIndex;
  public int x;
  public int y;

  public MapMarker(int i, String n, String code, int px, int py) {
    name = n;
    iconIndex = i;
    x = px;
    y = py;
  }

  public final void draw(Graphics g) {
    AppState app = AppState.getInstance();
    Image icon = null;
    SpriteEntry[] entries = app.core.getSegments();

    for (int i = 0; i < entries.length; i++) {
      if (entries[i].resId == iconIndex) {
        icon = entries[i].getImage(false);
        break;
      }
    }

    if (icon != null) {
      // The icon is centred on (x, y).
      g.drawImage(icon, x, y, Graphics.VCENTER | Graphics.HCENTER);
    }
  }
}
