/*
 * Base for positioned items: subclasses size themselves against a panel in layout and draw
 * themselves in paint. Padding, colour and font are copied from an optional group; without one
 * they default to 0, white and null. reset clears the geometry and the dirty flag but keeps the
 * style values.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem2 {

  public boolean dirty;

  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;
  public int padding = 0;
  public int color = 0xFFFFFF;
  public Font font;

  public abstract void paint(final Graphics graphics);

  public abstract void layout(final ListPanel panel);

  /**
   * Copies the style values from the given group, if any.
   */
  public LayoutItem2(final Group group) {
    if (group != null) {
      padding = group.padding;
      color = group.color;
      font = group.font;
    }
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return  height;
  }

  public void reset() {
    dirty = false;
    x = 0;
    y = 0;
    width = 0;
    height = 0;
  }

}
