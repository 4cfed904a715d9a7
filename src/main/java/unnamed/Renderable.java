package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Renderable {
    public int size = 0;

    public final boolean isSelectable() {
        return false;
    }

    /**
     * Paints this object.
     * 
     * @param g The graphics object.
     */
    public abstract void paint(int x, int y, int clipX, int clipY, Graphics g);
}
