package unnamed;

/**
 * The pin the user moves over the map. cursorX/cursorY are its canvas position (176 x 220, the
 * map area ends at the bottom bar); getScreenX/getScreenY give the map point under it, read from
 * the viewport that MapScreen keeps (x points north, y east).
 */
public final class Cursor {
    /**
     * Canvas width, fixed like the rest of the map view.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 220;
    /**
     * The pin stays this far from the edges of the map area; beyond it the map moves instead.
     */
    private static final int MARGIN = 10;

    private final Rect viewport;
    public int cursorX;
    public int cursorY;
    // Height of the map area above the bar, set by setup
    private int mapHeight;

    public Cursor(Rect viewport) {
        this.viewport = viewport;
        this.mapHeight = HEIGHT;
        resetCursor();
    }

    /**
     * Needs the bar height of the canvas, so it runs once the canvas exists.
     */
    public final void setup(int barHeight) {
        mapHeight = HEIGHT - barHeight;
        resetCursor();
    }

    /**
     * Puts the pin back on the centre of the view.
     */
    public final void resetCursor() {
        cursorX = WIDTH >> 1;
        cursorY = mapHeight - (mapHeight >> 1);
    }

    /**
     * dx is to the right and dy upwards, as in MapScreen.moveBy. Returns false, leaving the pin
     * where it is, when the step would take it into the margin; the caller then moves the map.
     */
    public final boolean moveBy(int dx, int dy) {
        int x = cursorX + dx;
        int y = cursorY - dy;
        if (x < MARGIN || x > WIDTH - MARGIN || y < MARGIN || y > mapHeight - MARGIN) {
            return false;
        }
        cursorX = x;
        cursorY = y;
        return true;
    }

    /**
     * Map x (north) under the pin. The viewport spans top..left in x over the map area height,
     * with larger x higher up, the inverse of MapScreen.scaleY.
     */
    public final int getScreenX() {
        int span = viewport.left - viewport.top;
        return viewport.top + (int)((long)(mapHeight - cursorY) * span / mapHeight);
    }

    /**
     * Map y (east) under the pin. The viewport spans bottom..right in y over the canvas width,
     * the inverse of MapScreen.scaleX.
     */
    public final int getScreenY() {
        int span = viewport.right - viewport.bottom;
        return viewport.bottom + (int)((long)cursorX * span / WIDTH);
    }
}
