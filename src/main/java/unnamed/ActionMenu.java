package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Banner that FIRE on the map opens at the top of the view: it offers the point under the pin as
 * start (text 134) or destination (text 133). Left and right switch between the two, FIRE takes
 * the shown one and goes to screen 3 as the option menu does, a soft key closes it. While it is
 * open InputHandler passes every key here and the canvas draws it in place of the pin. It also
 * holds two actions of the option menu on the point under the pin (favourite, place info).
 */
public final class ActionMenu {
    private final MapScreen map;
    private final Cursor cursor;
    public MapView view;
    private final Font font;
    private String[] labels;
    private Image pinImage;
    private int selected;

    public ActionMenu(MapScreen map, Cursor cursor) {
        this.map = map;
        this.cursor = cursor;
        // Same bold font as the labels of the canvas bar
        this.font = Font.getFont(64, 1, 0);
    }

    public final void setupItems(MapResources resources) {
        this.labels = new String[]{resources.getText((short)134), resources.getText((short)133)};
        // Image 14 is the pin the canvas shows on a hit, so the banner's pin looks picked.
        this.pinImage = resources.getMapImage(14);
    }

    /**
     * Draws the banner from left to right at y, with the choice centred between arrows, and the
     * pin at the cursor. x is unused, the banner always spans left..right.
     */
    public final void draw(int x, int y, int left, int right, Graphics g) {
        int height = this.font.getHeight() + 4;
        g.setColor(MapCanvas.accentColor);
        g.fillRect(left, y, right - left, height);
        g.setColor(0);
        g.drawRect(left, y, right - left, height);
        g.setColor(MapCanvas.textColor);
        g.setFont(this.font);
        g.drawString("<", left + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(">", right - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString(this.labels[this.selected], (left + right) >> 1, y + 2, Graphics.TOP | Graphics.HCENTER);
        if (this.pinImage != null) {
            g.drawImage(this.pinImage, this.cursor.cursorX, this.cursor.cursorY, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Returns true when the banner is done, so InputHandler stops passing keys to it.
     */
    public final boolean handleKeyEvent(int keyCode, int keyType) {
        switch (keyCode) {
            case -6:
            case -7:
            case -11:
                this.map.repaintIfNeeded();
                return true;
        }

        switch (keyType) {
            case 2:
            case 5:
                // Game actions LEFT and RIGHT; two choices, so either one switches.
                this.selected = 1 - this.selected;
                this.map.repaintIfNeeded();
                return false;
            case 8:
                AppState state = AppState.getInstance();
                if (this.selected == 0) {
                    state.setStartPoint(this.map.getCursorPoint(true));
                } else {
                    state.setEndPoint(this.map.getCursorPoint(true));
                }
                this.view.updateView(false, 3);
                return true;
            default:
                return false;
        }
    }

    /**
     * Option "Als Favorit" (text 119): the point under the pin goes to the favourite editor
     * (screen 6), as the same command does on the place screens.
     */
    public final void startTracking() {
        AppState.getInstance().currentItem = this.map.getCursorPoint(true);
        this.view.updateView(true, 6);
    }

    /**
     * Option "Ortsinfo" (text 377) with no POI under the pin: the start page shows what is at the
     * point under the pin, as the same command does on the place screens.
     */
    public final void moveMapToCurrent() {
        ScoreRecord point = this.map.getCursorPoint(true);
        AppState.getInstance().getSettings().showLocation(point.getEnd(), point.getStart());
    }
}
