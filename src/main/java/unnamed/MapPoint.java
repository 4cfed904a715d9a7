package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A point placed on the map by the program (start, goal, pin), in world pixels with x north and
 * y east; kind is its label (0 start, 1 goal) and screenX/screenY its canvas position, 0x7fff
 * while it is off screen.
 */
public final class MapPoint {
    public int x;
    public int y;
    public int kind;
    public Image icon;
    public short screenX;
    public short screenY;

    public MapPoint(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.screenX = (short)0x7fff;
        this.screenY = (short)0x7fff;
    }
}
