/*
 * Draws a group with a small black marker square at its top-left and lays its children out
 * indented 7 pixels to the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarkerItem extends Group {
    public MarkerItem(Group gr) {
        super(gr);
    }

    public final void layout(ListPanel r) {
        this.x = r.offsetX;
        this.y = r.offsetY;
        // The indent is applied to both offsetX and selected while children are laid out, and both
        // are restored afterwards so siblings are unaffected.
        int s = r.selected;
        r.offsetX += 7;
        r.selected = r.offsetX;
        super.layout(r);
        this.width = getWidth();
        this.height = getHeight();
        r.offsetX = this.x;
        r.selected = s;
        r.measureItem(this);
        // The next item starts below everything measured so far.
        r.offsetY = r.height;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(this.x, this.y, 4, 4);
        super.paint(g);
    }
}
