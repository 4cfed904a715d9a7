/*
 * Runnable that fetches a 73x73 PNG map around one item's position through the shared
 * FailoverHttpClient. It puts the image into the owning NavigationScreen2's map view and repaints
 * that screen's form. On any exception the image is left as it was, but the view's text is still
 * cleared and the form still repainted.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapImageLoader
  implements Runnable
{
  private final int latitude;
  private final int longitude;
  private final NavigationScreen2 owner;

  /**
   * Reads the item's end as latitude and start as longitude once, at construction, so run uses the
   * values from that moment.
   */
  MapImageLoader(NavigationScreen2 owner, ListItem m)
  {
    this.owner = owner;
    this.latitude = m.getEnd();
    this.longitude = m.getStart();
  }

  public final void run()
  {
    // 73x73 tile spanning 20000 units around the item
    StringBuffer buf;
    (buf = new StringBuffer(90)).append("/Map.png?s=5000&cr=4");
    buf.append("&w=");
    buf.append(73);
    buf.append("&h=");
    buf.append(73);
    buf.append("&lla=");
    // Bounds are the position plus or minus 20000 in the item's own units; e.g. latitude 1000000
    // gives lla=980000 and ula=1020000.
    buf.append(this.latitude - 20000);
    buf.append("&ula=");
    buf.append(this.latitude + 20000);
    buf.append("&llo=");
    buf.append(this.longitude - 20000);
    buf.append("&ulo=");
    buf.append(this.longitude + 20000);

    String reqString = buf.toString();
    FailoverHttpClient device = BaseScreen.dataStore.display;

    try
    {
      byte[] pngData = device.fetchBytes(reqString);

      // Called from this worker thread, not from the UI code that started it.
      NavigationScreen2.getMapView(this.owner).setImage(Image.createImage(pngData, 0, pngData.length));
      NavigationScreen2.getMapView(this.owner).setText4((String)null);

      NavigationScreen2.getForm(this.owner).repaint();
    } catch (Exception e) {
      NavigationScreen2.getMapView(this.owner).setText4((String)null);
      NavigationScreen2.getForm(this.owner).repaint();
    }
  }
}
