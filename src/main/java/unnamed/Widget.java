/*
 * Abstract drawable element with a spacing starting at zero; subclasses must paint, and may
 * override onLayout and reset, which do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public int spacing;

    public final boolean isSelectable() {
        return false;
    }

    public void onLayout(int maxWidth, int maxHeight) {}

    public abstract void paint(int x, int y, int left, int w, Graphics gc);

    public void reset() {}

    public Widget() {
        spacing = 0;
    }
}
