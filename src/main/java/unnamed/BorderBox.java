/*
 * Paints a filled rectangle with a border that is size pixels thick: the outer outline first, then
 * nested outlines moving inward one pixel at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderBox extends Renderable {
    private final int fillColor;
    private final int borderColor;

    public BorderBox(final int fillColor, final int borderColor,
            final int size) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.size = size;
    }

    public final void paint(final int x, final int y, final int w,
            final int h, final Graphics graphics) {
        graphics.setColor(this.fillColor);
        // The fill is one pixel wider and taller because drawRect covers w+1 by h+1 pixels, so
        // fill and outline share the same outer edge.
        graphics.fillRect(x, y, w + 1, h + 1);
        graphics.setColor(this.borderColor);
        graphics.drawRect(x, y, w, h);
        if (this.size > 1) {
            for (int inset = this.size - 1; inset > 0; inset--) {
                graphics.drawRect(x + inset, y + inset, w - 2 * inset, h - 2
                        * inset);
            }
        }
    }
}
