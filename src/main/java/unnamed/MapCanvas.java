/*
 * Draws a fixed 176×220 full-screen map view in two modes and passes key input to an InputHandler.
 * In map mode, paint draws these layers in order: tile images, markers, the heading triangle, an
 * info panel, a scroll bar sprite, the bottom bar with its scale, and then one of the banner, the
 * option menu or the cursor pin. In navigation mode it draws a rotated route from an off-screen
 * buffer, then a side frame, a heading arrow and three stacked bars. While painting it reads state
 * shared with MapScreen (the tiles and markers Vectors, marker and cursor positions, zoom) and
 * with StatusPanel (mode, heading, info text). setResources must run before painting or entering
 * navigation, because both read images and text through texts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas {
    public MapResources texts;
    public final InputHandler controller;
    public final MapScreen session;
    public final Cursor marker;
    public final ActionMenu banner;
    public final OptionMenu popup;
    public final StatusPanel hud;
    /**
     * True in navigation mode. paint, drawInfoBar, drawHeading and drawRoute's buffer all depend
     * on it, and setNavigating keeps the buffer and scale position in step with it.
     */
    public boolean navigating;
    public final SpriteAnimator scrollBar;
    public final int screenWidth;
    public final int screenHeight;
    public final int barHeight;
    public final int barWidth;
    public final int barBottomY;
    public final Image scaleBar;
    public int copyrightY;
    /**
     * Side of the square that repaintMarker invalidates around the cursor: pin width plus 6, so a
     * centred pin keeps 3 px of margin on each side. markerHalf is half of it.
     */
    public int markerSize;
    public int markerHalf;
    /**
     * Mode whose image cachedIcon holds. It starts at Integer.MIN_VALUE so the first drawHeading
     * always loads an icon.
     */
    public int icon_id;
    public Image cachedIcon;
    /**
     * 361 rows of (x, y) offsets built by initTrig and indexed by whole degrees.
     */
    public short[][] trigTable;
    public Image infoImage;
    /**
     * Set by showNotify. The next paint then draws only the info bar over a white screen and
     * clears the flag.
     */
    public boolean needsRepaint;
    public int scaleY;
    public int scaleTextY;
    public final int scaleEndX;
    public final Font smallFont;
    public final Font labelFont;
    private final int barX;
    private final int barY;
    public Image blueBar;
    public final int originX;
    public final int barTopY;
    private final int barFullWidth;
    private final int barFullHeight;
    public int copyrightX;
    public int infoIconX;
    public int infoX;
    public int infoWidth;
    public int infoY;
    public int infoTextX;
    public Image pinImage;
    public Image altPinImage;
    private Image headingIcon;
    private Image routeBuffer;
    /**
     * Snapshot of markers taken during a route redraw. drawTrail pairs element i with trail entry
     * i.
     */
    private MapPoint[] trailMarkers;
    public static final int[] palette;
    /**
     * Screen points of the visible route polyline collected by drawRoute and stroked by
     * drawRouteLines. It is cleared and refilled on every redraw.
     */
    public IntPairList routePath;
    public IntPairList trail;
    public static final Font titleFont;
    /**
     * X scale for route projection, taken from ScoreCurve.lookupCurve at the current position; y
     * always uses 300. It is also used when shifting a reused buffer.
     */
    public int scaleFactor;
    /**
     * Buffer y where the current position lands after projection. setNavigating sets it 30 px
     * above the buffer bottom.
     */
    private int compassOffset;
    /**
     * zoomIndex the cached buffer was drawn for. The value -1 forces the next drawRoute to redraw.
     */
    private byte lastSegment;
    /**
     * Row of lineWidths and index into ScoreCurve.thresholds and rewards. drawRoute sets it to 0.
     */
    private byte zoomIndex;
    /**
     * Position the cached route buffer was drawn for. It is Integer.MIN_VALUE until the first
     * redraw.
     */
    private int lastTouchX;
    private int lastTouchY;
    private int lastHeading;
    /**
     * First route point the redraw loop visits. It moves forward past leading points that fell out
     * of range.
     */
    private int startIndex;
    /**
     * Road vertex index and segment number recorded when a leading vertex was skipped. drawRoute
     * resumes there once route points run out of view.
     */
    private int fallbackIndex;
    private int fallbackPoint;
    /**
     * Highest route point (lastVisibleIndex) and highest road vertex (lastRouteIndex) projected so
     * far. Later out-of-range points past these end that part of the loop.
     */
    private int lastVisibleIndex;
    private int lastRouteIndex;
    /**
     * True when routeBuffer holds a complete drawing that drawRoute may reuse.
     */
    private boolean routeCached;
    public int padding;
    private int routeImageY;
    /**
     * Stroke widths in px. Rows are chosen by zoomIndex and columns by the road class from
     * MapData.segmentCounts; column 5 is the route itself.
     */
    private int[][] lineWidths;
    public static int accentColor;
    public static int textColor;
    public static String copyright;
    /**
     * Volatile so other threads see the flag that drawRoute sets while it works.
     */
    public volatile boolean rendering;
    public boolean visible;
    public final Vector tiles;
    /**
     * Kind of the first tile in the last drawTiles snapshot. It is compared with
     * ScoreCurve.currentLevel to decide whether markers and the heading triangle are drawn.
     */
    private short layerId;
    public final Vector markers;
    public AppState navState;

    /**
     * Sets every layout value that needs no resources. Bar positions come from the bold label
     * font: barHeight is its height plus 4, and the bottom bar starts at barBottomY = 220 -
     * barHeight. The scale sits 5 px above that bar and its text 5 px higher again.
     */
    public MapCanvas(Cursor marker, ActionMenu banner, InputHandler controller, MapScreen session, StatusPanel hud) {
        this.navigating = false;
        this.icon_id = Integer.MIN_VALUE;
        this.navState = AppState.getInstance();
        this.lastSegment = (byte)-1;
        this.lastHeading = Integer.MIN_VALUE;
        this.lastTouchX = Integer.MIN_VALUE;
        this.lastTouchY = Integer.MIN_VALUE;
        this.startIndex = 0;
        this.fallbackIndex = 0;
        this.fallbackPoint = 0;
        this.lastVisibleIndex = 0;
        this.lastRouteIndex = 0;
        this.routeCached = false;
        this.routePath = null;
        this.trail = null;
        this.lineWidths = new int[][]{{12, 10, 9, 8, 7, 12}, {7, 6, 5, 4, 3, 7}, {5, 4, 3, 2, 2, 5}};
        this.blueBar = MapResources.loadImage("/BLUEBAR.png");
        // Full-screen mode gives the canvas the whole area that the fixed screenWidth and
        // screenHeight describe.
        super.setFullScreenMode(true);
        this.controller = controller;
        this.session = session;
        this.marker = marker;
        this.banner = banner;
        this.hud = hud;
        this.tiles = this.session.overlays;
        this.markers = this.session.markers;
        this.screenWidth = 176;
        this.screenHeight = 220;
        // MIDP font constants: 64 is the proportional face, style 0/1 is plain/bold, and size 8/0
        // is small/medium.
        this.smallFont = Font.getFont(64, 0, 8);
        Font.getFont(64, 0, 0);
        this.labelFont = Font.getFont(64, 1, 0);
        this.barHeight = this.labelFont.getHeight() + 4;
        this.barWidth = this.screenWidth;
        this.originX = 0;
        this.barBottomY = this.screenHeight - this.barHeight;
        this.barX = this.originX;
        this.barY = this.barBottomY;
        this.barFullWidth = this.barWidth;
        this.barFullHeight = this.barHeight;
        this.scaleY = this.barBottomY - 5;
        this.scaleTextY = this.scaleY - 5;
        this.scaleEndX = this.screenWidth - 5;
        // 40×5 scale image with a 1 px outline and solid 10 px blocks at 0–9 and 20–29, so it
        // reads as four alternating quarters. drawInfoBar converts this same 40 px into a
        // distance. A new mutable image starts white and draws in black.
        this.scaleBar = Image.createImage(40, 5);
        Graphics scaleGraphics;
        (scaleGraphics = this.scaleBar.getGraphics()).drawRect(0, 0, 39, 4);
        scaleGraphics.fillRect(0, 0, 10, 5);
        scaleGraphics.fillRect(20, 0, 10, 5);
        // popup and scrollBar must exist before session.setup, which receives the canvas and the
        // scroll bar.
        this.popup = new OptionMenu(this.controller, this.screenWidth, this.screenHeight);
        this.scrollBar = new SpriteAnimator(this);
        this.session.setup(this, this.scrollBar);
        this.barTopY = this.barBottomY;
        this.copyrightY = this.barTopY - this.smallFont.getHeight();
        this.visible = true;
        this.initTrig();
        accentColor = Constants.theme.getColor(16);
        // A style keeps its text colour in baseline (as WrappedText reads it).
        textColor = Constants.theme.baseline;
    }

    /**
     * Loads the pin images and sizes the info panel. infoWidth is the pixel run the map bitmap
     * font gives six zeros, plus twice padding (0 here). The panel is right-aligned at 176 -
     * infoWidth, with its icon just to the left. Must run before paint or setNavigating(true),
     * which read texts.
     */
    public final void setResources(MapResources resources) {
        this.texts = resources;
        this.pinImage = resources.getMapImage(8);
        this.markerSize = this.pinImage.getWidth() + 6;
        this.markerHalf = this.markerSize / 2;
        this.altPinImage = resources.getMapImage(14);
        Image infoIcon = resources.getMapItiImageAt(0);
        this.infoWidth = BitmapFont.getFont("/mapfont.bmf").layout("000000").maxRun;
        this.padding = 0;
        this.infoWidth += 2 * this.padding;
        this.infoX = this.screenWidth - this.infoWidth;
        this.infoIconX = this.infoX - infoIcon.getWidth();
        this.infoTextX = this.infoX + this.padding;
        this.infoY = 5;
        // StatusPanel lays its text out to the same width the panel is drawn at.
        this.hud.textWidth = this.infoWidth;
        this.scrollBar.setImage(resources);
        this.scrollBar.setPosition(0, this.barTopY);
        this.copyrightX = this.scrollBar.getWidth() + 2;
        this.controller.initCommands(this.popup, resources);
    }

    /**
     * Clears to white and clips to the screen first. When needsRepaint is set, only the info bar
     * is drawn and the flag is cleared, so the map and the presenter frame are left out of that
     * pass.
     */
    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.needsRepaint) {
            this.drawInfoBar(g);
            this.needsRepaint = false;
            return;
        } else {
            if (this.navigating) {
                this.drawNavigation(g);
            } else {
                this.drawMap(g);
            }
            // The presenter's frame is drawn last so it lies over the map or navigation view.
            BaseScreen.presenter.drawFrame(g, this.screenHeight);
        }
    }

    /**
     * The route buffer goes first and the bars last, so the bars cover the bottom of the rotated
     * route.
     */
    private void drawNavigation(Graphics g) {
        this.drawRoute(g);
        this.drawHeading(g);
        this.drawInfoPanel(g);
        this.drawInfoBar(g);
    }

    /**
     * drawTiles must come first because it sets the layerId read just below. Only one final
     * overlay is drawn: the banner while an action is pending, otherwise the open popup, otherwise
     * the cursor pin.
     */
    private void drawMap(Graphics g) {
        this.drawTiles(g);
        if (this.layerId < ScoreCurve.currentLevel) {
            this.drawMarkers(g);
        }

        this.drawHeading(g);
        this.drawInfoPanel(g);
        this.scrollBar.paint(g);
        this.drawInfoBar(g);
        if (this.controller.pendingAction) {
            this.banner.draw(0, 0, 0, this.screenWidth, g);
        } else if (this.popup.open) {
            this.popup.paint(g);
        } else {
            this.drawPin(g);
        }
    }

    /**
     * visible gates the mode icon, the info panel and the map-mode blue bar, so a repaint follows
     * each change.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        this.repaint();
    }

    /**
     * Copies tiles under the lock and draws outside it, so the lock is not held during drawing.
     * Each snapshot slot is nulled once drawn.
     */
    public final void drawTiles(Graphics g) {
        int count;
        MapObject[] snapshot;
        synchronized(this.tiles) {
            snapshot = new MapObject[count = this.tiles.size()];
            this.tiles.copyInto(snapshot);
        }

        if (count > 0) {
            // layerId changes only when at least one tile exists; with an empty list it keeps its
            // last value. When it equals ScoreCurve.currentLevel, a fixed colour is filled under
            // the tiles.
            this.layerId = (short)snapshot[0].kind;
            if (this.layerId == ScoreCurve.currentLevel) {
                g.setColor(8679679);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }
        }

        for(int index = 0; index < count; ++index) {
            if (snapshot[index].icon != null) {
                // Tiles are anchored bottom-left at (rank, count).
                g.drawImage(snapshot[index].icon, snapshot[index].rank, snapshot[index].count, Graphics.BOTTOM | Graphics.LEFT);
            }
            snapshot[index] = null;
        }

    }

    /**
     * Unlike drawTiles, this draws while holding the markers lock, with each icon centred on its
     * screen position.
     */
    public final void drawMarkers(Graphics g) {
        synchronized(this.markers) {
            for(int index = 0; index < this.markers.size(); ++index) {
                MapPoint mapMarker;
                // 0x7fff in either coordinate marks a marker with no screen position (see
                // MapScreen.updateMarkers). The lock is held for the whole draw.
                if ((mapMarker = (MapPoint)this.markers.elementAt(index)).screenX != 0x7fff && mapMarker.screenY != 0x7fff) {
                    g.drawImage(mapMarker.icon, mapMarker.screenX, mapMarker.screenY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draws the bottom bar or bars, the scale image with its distance text and, in map mode, the
     * name of a hit shape. One StringBuffer is reused and cleared before each piece of text.
     */
    public final void drawInfoBar(Graphics g) {
        StringBuffer buffer = new StringBuffer();
        int scaleOffset = 0;
        if (this.navigating) {
            // In navigation three bars stack up from the bottom: labels, then the title one bar
            // up, then the arrival time and speed two bars up. The scale moves 4 px left to clear
            // the side frame.
            int titleY = this.barBottomY - this.barHeight;
            int clockY = titleY - this.barHeight;
            scaleOffset = 4;
            g.setColor(accentColor);
            g.fillRect(0, this.barBottomY, this.screenWidth, this.barHeight);
            g.setColor(0);
            g.drawLine(0, this.barBottomY, this.screenWidth, this.barBottomY);
            g.setColor(textColor);
            g.setFont(this.labelFont);
            g.drawString(this.texts.getText((short)252), 2, this.barBottomY + 3, Graphics.TOP | Graphics.LEFT);
            g.drawString(this.texts.getText((short)120), this.screenWidth - 2, this.barBottomY + 3, Graphics.TOP | Graphics.RIGHT);
            g.setColor(accentColor);
            g.fillRect(0, titleY, this.screenWidth, this.barHeight);
            g.setColor(16777215);
            // The title box is a white rounded box inset 4 px per side; the ellipsized session
            // title starts 6 px in.
            g.fillRoundRect(4, titleY + 2, this.screenWidth - 8, this.barHeight - 3, 6, 6);
            g.setColor(0);
            g.drawLine(0, titleY, this.screenWidth, titleY);
            String title;
            if ((title = GeoFormat.ellipsize(this.session.title, this.screenWidth, this.labelFont)) != null) {
                g.drawString(title, 6, titleY + 3, Graphics.TOP | Graphics.LEFT);
            }

            g.setColor(accentColor);
            g.fillRect(0, clockY, this.screenWidth, this.barHeight);
            g.setColor(16777215);
            // Two white boxes, each 8 px narrower than half the screen, hold the arrival time and
            // the speed.
            g.fillRoundRect(4, clockY + 2, (this.screenWidth >> 1) - 8, this.barHeight - 4, 6, 6);
            g.fillRoundRect((this.screenWidth >> 1) + 4, clockY + 2, (this.screenWidth >> 1) - 8, this.barHeight - 4, 6, 6);
            g.setColor(0);
            g.drawLine(0, clockY, this.screenWidth, clockY);
            long time;
            // The remaining route time (dataStore.flags) is in seconds; it is turned into
            // milliseconds before being added to the clock, which gives the arrival time.
            GeoFormat.appendTime(time = this.navState.dataStore.flags * 1000 + System.currentTimeMillis(), buffer, false);
            // The arrival time is centred at a quarter of the width and the speed at three
            // quarters: 44 and 132 px on 176.
            g.drawString(buffer.toString(), this.screenWidth >> 2, clockY + 2, Graphics.TOP | Graphics.HCENTER);
            buffer.setLength(0);
            int remaining;
            // The first argument is the unit setting, as for the scale below (0 km/h, else mph).
            GeoFormat.appendSpeed(remaining = this.navState.level, AudioEngine.getInstance().speed, buffer);
            g.drawString(buffer.toString(), 3 * (this.screenWidth >> 2), clockY + 2, Graphics.TOP | Graphics.HCENTER);
            g.setFont(this.smallFont);
        } else {
            g.setFont(this.smallFont);
            g.setColor(0);
            g.drawString(copyright, this.copyrightX, this.copyrightY, Graphics.TOP | Graphics.LEFT);
            if (!this.popup.open) {
                g.setColor(accentColor);
                g.fillRect(this.originX, this.barBottomY, this.barWidth, this.barHeight);
                g.setColor(0);
                g.drawRect(this.originX, this.barBottomY, this.barWidth, this.barHeight);
                g.setColor(textColor);
                g.setFont(this.labelFont);
                // The left label is a fixed string; the right one is text 120, as in navigation.
                g.drawString("W\u00e4hlen", this.originX + 2, this.barBottomY + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString(this.texts.getText((short)120), this.screenWidth - 2, this.barBottomY + 3, Graphics.TOP | Graphics.RIGHT);
                g.setFont(this.smallFont);
            }
        }

        int scale;
        if (this.navigating) {
            // In navigation the scale comes straight from ScoreCurve.rewards at zoomIndex, which
            // drawRoute sets to 0.
            scale = ScoreCurve.rewards[this.zoomIndex];
        } else {
            // Longitude span of the 40 px bar, measured along the latitude of the view centre.
            int span = GeoFormat.pixelToFixedX(40, ScoreCurve.countSlotsAbove(this.session.zoom), ScoreCurve.unitSize);
            int extent = GeoFormat.pixelToFixedY(this.session.viewport.centerX(), ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
            scale = (int)GeoFormat.scaledDistance(0, extent, span, extent);
        }

        // The distance text is right-aligned at scaleEndX (5 px from the right edge) above the
        // scale image. Both shift left by scaleOffset in navigation.
        buffer.setLength(0);
        GeoFormat.appendDistance(this.navState.level, scale, buffer);
        g.drawImage(this.scaleBar, this.screenWidth - scaleOffset, this.scaleY, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0);
        g.drawString(buffer.toString(), this.scaleEndX - scaleOffset, this.scaleTextY, Graphics.BOTTOM | Graphics.RIGHT);
        // A hit shape's name goes in a bar of the same size stacked directly above the bottom bar,
        // ellipsized to the screen width.
        if (!this.navigating && ((TileMapView)this.session).hasHit) {
            MapMarker shape = ((TileMapView)this.session).hitShape;
            g.setColor(accentColor);
            g.fillRect(this.barX, this.barY - this.barFullHeight, this.barFullWidth, this.barFullHeight);
            g.setColor(0);
            g.drawRect(this.barX, this.barY - this.barFullHeight, this.barFullWidth, this.barFullHeight);
            g.setColor(textColor);
            g.setFont(this.labelFont);
            g.drawString(GeoFormat.ellipsize(shape.name, this.screenWidth, this.labelFont), this.barX + 2, this.barY - this.barFullHeight + 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void repaintScrollBar() {
        // Invalidates only the scroll bar's own rectangle.
        this.repaint(this.scrollBar.getX(), this.scrollBar.getY(), this.scrollBar.getWidth(), this.scrollBar.getHeight());
    }

    public final void drawPin(Graphics g) {
        // The pin is hidden while hud.dimmed is set; the alternate pin is shown while the map
        // reports a hit.
        if (!this.hud.dimmed) {
            if (((TileMapView)this.session).hasHit) {
                g.drawImage(this.altPinImage, this.marker.cursorX, this.marker.cursorY, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawImage(this.pinImage, this.marker.cursorX, this.marker.cursorY, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

    }

    public final void repaintMarker() {
        // Invalidates the markerSize square centred on the cursor, which covers the pin that
        // drawPin centres there.
        this.repaint(this.marker.cursorX - this.markerHalf, this.marker.cursorY - this.markerHalf, this.markerSize, this.markerSize);
    }

    /**
     * In navigation, draws a side frame between the blue bar and the two upper nav bars, made of 6
     * px corner triangles and 2 px strips, then the blue bar. In map mode the blue bar appears
     * only when bounded, visible and with a route request. The mode icon follows. A heading marker
     * is drawn only if the session is bounded: the heading icon in navigation, otherwise a
     * triangle at the marker's screen position.
     */
    public final void drawHeading(Graphics g) {
        if (this.navigating) {
            int top = this.blueBar.getHeight();
            int bottom = this.barBottomY - (this.barHeight << 1);
            g.setColor(accentColor);
            g.fillTriangle(0, top, 6, top, 0, top + 6);
            g.fillTriangle(this.screenWidth, top, this.screenWidth - 6, top, this.screenWidth, top + 6);
            g.fillTriangle(0, bottom, 6, bottom, 0, bottom - 6);
            g.fillTriangle(this.screenWidth, bottom, this.screenWidth - 6, bottom, this.screenWidth, bottom - 6);
            int frameHeight = bottom - top;
            g.fillRect(0, top, 2, frameHeight);
            g.fillRect(this.screenWidth - 2, top, 2, frameHeight);
            g.setColor(0);
            g.drawImage(this.blueBar, 0, 0, 0);
        } else if (this.session.isBounded() && this.navState.routeRequest != null && this.visible) {
            g.drawImage(this.blueBar, 0, 0, 0);
        }

        if (this.visible) {
            int mode = this.hud.mode;
            // The icon is reloaded only when hud.mode changes.
            if (this.icon_id != mode) {
                this.cachedIcon = this.texts.getMapImage(mode);
                this.icon_id = mode;
            }

            g.drawImage(this.cachedIcon, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (!this.session.isBounded()) {
            return;
        }

        // hud.level is the heading in whole degrees and indexes trigTable directly.
        int heading = this.hud.level;
        if (this.navigating) {
            int centerX = this.screenWidth >> 1;
            g.drawImage(this.headingIcon, centerX, this.routeImageY, Graphics.VCENTER | Graphics.HCENTER);
        } else if (this.layerId < ScoreCurve.currentLevel) {
            short markerX = this.session.markerScreenX;
            short markerY = this.session.markerScreenY;
            g.setColor(0);
            // The tip is at the heading and the back corners are 150 and 210 degrees round. For
            // heading 0 the tip is (0,-18) and the corners are (-6,12) and (6,12) from the marker,
            // a narrow triangle pointing up. A heading up to 359 plus 210 stays below 720, so one
            // wrap of 360 is enough.
            int leftAngle = heading + 210;
            int rightAngle = heading + 150;
            if (leftAngle >= 360) {
                leftAngle -= 360;
            }

            if (rightAngle >= 360) {
                rightAngle -= 360;
            }

            g.fillTriangle(this.trigTable[heading][0] + markerX, this.trigTable[heading][1] + markerY, this.trigTable[leftAngle][0] + markerX, this.trigTable[leftAngle][1] + markerY, this.trigTable[rightAngle][0] + markerX, this.trigTable[rightAngle][1] + markerY);
        }

        if (this.navigating) {
            double radians = Math.toRadians(heading);
            // The arrow is 8% of the shorter side: 0.08 × 176 = 14.08, truncated to 14 px. It is
            // placed in the top-left corner under the blue bar.
            int arrowSize = (int)((double)Math.min(this.screenHeight, this.screenWidth) * 0.08D);
            this.cachedIcon.getHeight();
            this.drawArrow(g, 2, this.blueBar.getHeight(), arrowSize, 2, radians);
        }

    }

    // Offsets of the heading triangle's corners for every whole degree
    public final void initTrig() {
        // Builds the first quarter and rotates it. across starts at -18 and along at 0, and both
        // rise by 1 every 5 degrees, so |along| + |across| stays 18 and the points trace a diamond
        // of radius 18. Angle 0 gives (0,-18), 30 gives (6,-12) and 89 gives (17,-1). Each quarter
        // is copied with (x, y) → (-y, x), giving 90 → (18,0), 180 → (0,18) and 270 → (-18,0). Row
        // 360 stays (0,0).
        this.trigTable = new short[361][2];
        short along = 0;
        short across = -18;
        int step = 0;

        for(int angle = 0; angle < 90; ++angle) {
            // The test is true at angles 5, 10, …, 85, which makes 17 increments in all.
            if (step++ == 5) {
                ++along;
                ++across;
                step = 1;
            }

            this.trigTable[angle][0] = along;
            this.trigTable[angle][1] = across;
            this.trigTable[angle + 90][0] = (short)(-across);
            this.trigTable[angle + 90][1] = along;
            this.trigTable[angle + 180][0] = (short)(-along);
            this.trigTable[angle + 180][1] = (short)(-across);
            this.trigTable[angle + 270][0] = across;
            this.trigTable[angle + 270][1] = (short)(-along);
        }
    }

    /**
     * After translating by offset, the arrow is centred at (x+size, y+size). The tip lies size
     * away along (-sin, -cos), the tail is opposite, and the side points are half size across.
     * Angle 0 points up: tip (cx, cy-size), tail (cx, cy+size), sides (cx∓size/2, cy). Angle π/2
     * points left. Called from drawHeading with x=2, size 14 and offset 2, the centre is (18,
     * blueBar height + 16).
     */
    public final void drawArrow(Graphics g, int x, int y, int size, int offset, double angle) {
        int sin = (int)(Math.sin(angle) * (double)size);
        int cos = (int)(Math.cos(angle) * (double)size);
        g.translate(offset, offset);
        int tipX = x + size - sin;
        int tipY = y + size - cos;
        int leftX = x + size - cos / 2;
        int leftY = y + size + sin / 2;
        int tailX = x + size + sin;
        int tailY = y + size + cos;
        int rightX = x + size + cos / 2;
        int rightY = y + size - sin / 2;
        g.setColor(16711680);
        // The front half is filled red and the back half white, then every edge is outlined in
        // black. The translation is undone at the end.
        g.fillTriangle(tipX, tipY, leftX, leftY, rightX, rightY);
        g.setColor(16777215);
        g.fillTriangle(leftX, leftY, tailX, tailY, rightX, rightY);
        g.setColor(0);
        g.drawLine(tipX, tipY, leftX, leftY);
        g.drawLine(tipX, tipY, rightX, rightY);
        g.setColor(0);
        g.drawLine(leftX, leftY, tailX, tailY);
        g.drawLine(tailX, tailY, rightX, rightY);
        g.drawLine(rightX, rightY, leftX, leftY);
        g.translate(-offset, -offset);
    }

    public final void drawInfoPanel(Graphics g) {
        // Draws only while hud.updated and visible are both set. Box height is layout.totalWidth +
        // 6, with totalWidth serving as the text block's height. If there is no mainImage, nothing
        // is drawn.
        if (this.hud.updated && this.visible) {
            this.infoImage = this.hud.mainImage;
            RunLayout layout;
            int boxHeight = (layout = this.hud.textLayout).totalWidth + 6;
            if (this.infoImage == null) {
                return;
            }
            g.drawImage(this.infoImage, this.infoIconX - 2, 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(16777215);
            g.fillRoundRect(this.infoX, 2, this.infoWidth - 2, boxHeight, 10, 10);
            g.setColor(0);
            g.setFont(titleFont);
            if (!this.hud.compact) {
                layout.drawRuns(this.infoTextX + 2, this.infoY, g);
                g.setFont(titleFont);
                // When the title font's baseline sits more than 1 px below its top, the tail is
                // top-anchored so its baseline lands at totalWidth - 3. Otherwise it is
                // baseline-anchored at totalWidth - 4.
                if (titleFont.getBaselinePosition() > 1) {
                    g.drawString(this.hud.textTail, this.infoTextX + layout.maxRun, layout.totalWidth - 3 - titleFont.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(this.hud.textTail, this.infoTextX + layout.maxRun, layout.totalWidth - 4, Graphics.BASELINE | Graphics.LEFT);
                }
            } else {
                // Compact mode draws no runs, only the tail with a "---" prefix.
                g.drawString((new StringBuffer()).append("---").append(this.hud.textTail).toString(), this.infoTextX + layout.maxRun, layout.totalWidth - 3 - titleFont.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
            }

            // Alert and link icons are right-aligned under the box. When both are shown, the link
            // icon moves left by the alert icon's width.
            int iconX = this.screenWidth;
            Image alertIcon;
            if (this.hud.alertShown && (alertIcon = this.hud.alertIcon) != null) {
                g.drawImage(this.hud.alertIcon, iconX, boxHeight + 0, Graphics.TOP | Graphics.RIGHT);
                iconX -= this.hud.alertIcon.getWidth();
            }

            Image linkIcon;
            if (this.hud.linkShown && (linkIcon = this.hud.linkIcon) != null) {
                g.drawImage(this.hud.linkIcon, iconX, boxHeight + 0, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Key codes -6, -7 and -11 are forwarded with game action 0. Every other key goes with its
        // getGameAction mapping.
        if (keyCode != -6 && keyCode != -7 && keyCode != -11) {
            this.controller.onKeyEvent(keyCode, this.getGameAction(keyCode));
        } else {
            this.controller.onKeyEvent(keyCode, 0);
        }
    }

    public final void keyReleased(int keyCode) {
        // Any release clears the controller's key state, whichever key it was.
        this.controller.clearKey();
    }

    public final void showNotify() {
        // navState is fetched again if lost, and a route buffer dropped by hideNotify is recreated
        // when navigating. needsRepaint makes the first paint draw only the info bar.
        if (this.navState == null) {
            this.navState = AppState.getInstance();
        }

        if (this.navigating && this.routeBuffer == null) {
            this.createRouteBuffer();
        }

        this.scrollBar.setVisible(true);
        this.visible = true;
        this.needsRepaint = true;
    }

    public final void hideNotify() {
        // Frees the route buffer and invalidates the cache, so the next drawRoute after showNotify
        // redraws from scratch. Also hides the scroll bar, sets session.markerSize to 1 and calls
        // session.onReset.
        this.session.markerSize = 1;
        this.scrollBar.setVisible(false);
        this.routeBuffer = null;
        this.routeCached = false;
        System.gc();
        this.session.onReset();
    }

    // Renders the rotated route into the off-screen buffer, reusing the old buffer while the position and heading barely change
    public final void drawRoute(Graphics g) {
        this.rendering = true;
        // Nothing is drawn while the session is not bounded.
        if (!this.session.isBounded()) {
            return;
        }

        this.zoomIndex = 0;
        int heading;
        // The heading is refreshed from hud.level only above speed 3 or on the first call. At
        // lower speeds the last heading is kept, so the view does not turn.
        if (AudioEngine.getInstance().speed > 3 || this.lastHeading == Integer.MIN_VALUE) {
            heading = this.hud.level;
        } else {
            heading = this.lastHeading;
        }

        // posX comes from session.touchY and posY from touchX. posX is compared with points[1] and
        // posY with points[0] below, which is the same pairing.
        int posX = this.session.touchY;
        int posY = this.session.touchX;
        // The buffer's bottom edge sits three bars above the canvas bottom, on top of the
        // navigation bars.
        int bufferY = this.getHeight() - this.barHeight * 3;
        // Distance in fixed units since the last redraw. The products are taken as long, so large
        // offsets do not overflow int.
        int moved = (int)Math.sqrt((double)((long)(posX - this.lastTouchX) * (posX - this.lastTouchX) + (long)(posY - this.lastTouchY) * (posY - this.lastTouchY)));
        boolean sameZoom = this.zoomIndex == this.lastSegment;
        boolean sameHeading = Math.abs(heading - this.lastHeading) < 4;
        // The buffer is reused only if all four tests hold. Movement must stay below threshold /
        // curve × bufferHeight / 3.
        boolean closeEnough = moved < ScoreCurve.thresholds[this.zoomIndex] / ScoreCurve.lookupCurve(posY, true) * this.routeBuffer.getHeight() / 3;
        if (sameZoom && sameHeading && closeEnough && this.routeCached) {
            // On reuse, the old drawing is moved down by the distance travelled, scaled as in the
            // projection (x by scaleFactor, y by 300, divided by twice the threshold).
            long shiftX = (posX - this.lastTouchX) * this.scaleFactor;
            long shiftY = (posY - this.lastTouchY) * 300;
            bufferY = (int)(bufferY + Math.sqrt((double)(shiftX * shiftX + shiftY * shiftY)) / (ScoreCurve.thresholds[this.zoomIndex] << 1));
        } else {
            // On a redraw, the view state is recorded first so the next call can compare against
            // it.
            this.routeCached = true;
            if (this.trail == null) {
                this.trail = new IntPairList(2, 50);
            }

            this.trail.clear();
            this.lastSegment = this.zoomIndex;
            this.lastTouchX = posX;
            this.lastTouchY = posY;
            this.lastHeading = heading;
            Graphics bufferGraphics;
            (bufferGraphics = this.routeBuffer.getGraphics()).setColor(15711391);
            bufferGraphics.fillRect(0, 0, this.routeBuffer.getWidth(), this.routeBuffer.getHeight());
            MapData routeData;
            // Without map data, the blank buffer is drawn and routeCached is cleared, so the next
            // call tries again.
            if ((routeData = this.navState.mapData) == null) {
                this.routeCached = false;
                g.drawImage(this.routeBuffer, 0, bufferY, Graphics.BOTTOM | Graphics.LEFT);
                this.rendering = false;
                return;
            }

            // The loop below walks one index space: 0..pointCount-1 are route points,
            // pointCount..pointsEnd-1 are road vertices, and pointsEnd..total-1 are markers.
            int[][] points = routeData.points;
            int pointCount = routeData.pointCount();
            int[][] vertices = routeData.vertices;
            int[] segmentStarts = routeData.segmentStarts;
            int[] segmentCounts = routeData.segmentCounts;
            int segment = 0;
            this.scaleFactor = ScoreCurve.lookupCurve(posY, true);
            int width = this.routeBuffer.getWidth();
            int height = this.routeBuffer.getHeight();
            // Points farther than 6 × thresholds[0] fixed units on either axis from the position
            // are candidates for skipping.
            int range = ScoreCurve.thresholds[0] * 6;
            int divisor = 27000000;
            double angle;
            // The angle is heading + π. cos and sin carry the factor divisor / (2 × threshold), so
            // one multiply and divide both rotates and scales. A point at the position itself (dx
            // = dy = 0) maps to (width/2, compassOffset).
            int cos = (int)(Math.cos(angle = Math.toRadians(heading) + Math.PI) * divisor / (ScoreCurve.thresholds[this.zoomIndex] << 1));
            int sin = (int)(Math.sin(angle) * divisor / (ScoreCurve.thresholds[this.zoomIndex] << 1));
            // lastInside means the previous projected point fell inside the buffer, and
            // pendingSkip means the previous point was skipped. lastDrawn false forces a
            // stepped-back point to be projected, crossed marks a sign flip, and connect says
            // whether a vertex joins the previous one.
            boolean lastInside = false;
            boolean pendingSkip = false;
            boolean lastDrawn = true;
            boolean crossed = false;
            boolean connect = true;
            int routePoints = 0;
            int segmentPoints = 0;
            int prevX = 0;
            int prevY = 0;
            int pointsEnd;
            // Markers are copied under the lock, so the loop and drawTrail work on a fixed array.
            synchronized(this.markers) {
                this.trailMarkers = new MapPoint[this.markers.size()];
                this.markers.copyInto(this.trailMarkers);
            }
            short total = (short)((pointsEnd = pointCount + vertices[0].length) + this.trailMarkers.length);
            // 127 never equals a computed sign of 0 or 1, so the first route point cannot count as
            // a crossing.
            int lastSignX = 127;
            int lastSignY = 127;
            if (this.routePath == null) {
                this.routePath = new IntPairList();
            }

            this.routePath.clear();
            bufferGraphics.setColor(16777215);

            for(int index = this.startIndex; index < total; ++index) {
                // A new road segment starts when segmentStarts[segment] matches the vertex offset.
                // connect goes false so no line joins it to the previous segment's last vertex.
                if (segmentStarts[segment] == index - pointCount) {
                    connect = false;
                    ++segment;
                }

                long baseX = -posX;
                long baseY = -posY;
                long dx;
                long dy;
                if (index < pointCount) {
                    dx = baseX + points[1][index];
                    dy = baseY + points[0][index];
                } else if (index < pointsEnd) {
                    dx = baseX + vertices[1][index - pointCount];
                    dy = baseY + vertices[0][index - pointCount];
                } else {
                    // Markers hold world pixels (x north, y east); the route view works in
                    // fixed coordinates, so they are turned back like MapScreen.getCursorPoint.
                    dx = baseX + GeoFormat.pixelToFixedX(this.trailMarkers[index - pointsEnd].y, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
                    dy = baseY + GeoFormat.pixelToFixedY(this.trailMarkers[index - pointsEnd].x, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
                }

                if (index < pointCount) {
                    int signX;
                    if (dx < 0L) {
                        signX = 0;
                    } else {
                        signX = 1;
                    }

                    int signY;
                    if (dy < 0L) {
                        signY = 0;
                    } else {
                        signY = 1;
                    }

                    // When both dx and dy change sign between consecutive route points, the line
                    // passes around the position. That point is then projected even out of range,
                    // so the nearby piece is drawn.
                    if (signX != lastSignX && signY != lastSignY && index != this.startIndex) {
                        crossed = true;
                    }

                    lastSignX = signX;
                    lastSignY = signY;
                }

                // A point is projected if it is in range, or the previous point was inside (so the
                // line can leave the edge), or it is a stepped-back point, or a crossing, or a
                // marker. Markers are never culled.
                if (Math.abs(dx) <= range && Math.abs(dy) <= range || lastInside || !lastDrawn || crossed || index >= pointsEnd) {
                    long scaledX = dx * this.scaleFactor;
                    long scaledY;
                    int rotatedX = (int)(((scaledY = dy * 300L) * sin - scaledX * cos) / divisor);
                    int rotatedY = (int)((scaledX * sin + scaledY * cos) / divisor);
                    int screenX = rotatedX + (width >> 1);
                    int screenY = rotatedY + this.compassOffset;
                    if (index < pointsEnd) {
                        boolean inside = screenX >= 0 && screenX <= width && screenY >= 0 && screenY <= height;
                        // Step-back example: index 5 is skipped and sets pendingSkip. Index 6 is
                        // in range, so index becomes 4 and the loop's ++ gives 5. Index 5 is now
                        // projected because lastDrawn is false, giving the line its outer start
                        // point, and then 6 is handled again.
                        if (pendingSkip && index < pointCount) {
                            lastDrawn = false;
                            pendingSkip = false;
                            index -= 2;
                            continue;
                        }

                        if (index < pointCount) {
                            this.routePath.add(screenX, screenY);
                            ++routePoints;
                            if (index > this.lastVisibleIndex) {
                                this.lastVisibleIndex = index;
                            }
                        } else {
                            ++segmentPoints;
                            if (connect) {
                                // Road lines go straight onto the buffer, with a width chosen by
                                // zoom row and segment class, and only between vertices of the
                                // same segment.
                                MapLoader.drawThickLine(bufferGraphics, screenX, screenY, prevX, prevY, this.lineWidths[this.zoomIndex][segmentCounts[segment]]);
                            }

                            connect = true;
                            if (index > this.lastRouteIndex) {
                                this.lastRouteIndex = index;
                            }
                        }

                        lastInside = inside;
                    } else {
                        // Every marker is added to trail in marker order. drawTrail relies on
                        // trail index i matching trailMarkers element i.
                        this.trail.add(screenX, screenY);
                    }

                    pendingSkip = false;
                    lastDrawn = true;
                    crossed = false;
                    prevX = screenX;
                    prevY = screenY;
                } else {
                    lastInside = false;
                    pendingSkip = true;
                    if (index < pointCount) {
                        // While nothing of the route has been projected, startIndex creeps forward
                        // so the next redraw skips points already passed. Once past
                        // lastVisibleIndex, the rest of the route counts as out of view. index
                        // then jumps to fallbackIndex, or to the last route point so the ++ lands
                        // on the first vertex, and the matching segment is restored.
                        if (routePoints == 0 && (index < this.lastVisibleIndex || this.lastVisibleIndex == 0)) {
                            this.startIndex = index;
                        } else if (index > this.lastVisibleIndex && this.lastVisibleIndex != 0) {
                            index = this.fallbackIndex != 0 ? this.fallbackIndex : pointCount - 1;
                            connect = false;
                            segment = this.fallbackPoint;
                        }
                    } else if (index < pointsEnd) {
                        // A leading skipped vertex before lastRouteIndex is recorded as the
                        // fallback. A skipped vertex past lastRouteIndex jumps index to pointsEnd
                        // - 1, so the loop continues with the markers.
                        if (segmentPoints == 0 && index < this.lastRouteIndex) {
                            this.fallbackIndex = index;
                            this.fallbackPoint = segment;
                        } else if (index > this.lastRouteIndex && this.lastRouteIndex != 0) {
                            index = pointsEnd - 1;
                        }
                    }

                    // Keeps lastVisibleIndex more than one ahead of startIndex.
                    if (this.startIndex == this.lastVisibleIndex - 1) {
                        ++this.lastVisibleIndex;
                    }
                }
            }

            // The route is stroked after the roads so it lies on top; markers come last.
            this.drawRouteLines(bufferGraphics, this.routePath);
            this.drawTrail(bufferGraphics, this.trail);
        }

        g.drawImage(this.routeBuffer, 0, bufferY, Graphics.BOTTOM | Graphics.LEFT);
        this.rendering = false;
    }

    private void drawTrail(Graphics g, IntPairList points) {
        // Walks from last to first, so earlier markers end up on top. It needs trail to hold
        // exactly one entry per trailMarkers element.
        for(int index = points.size - 1; index >= 0; --index) {
            g.drawImage(this.trailMarkers[index].icon, points.getX(index), points.getY(index), Graphics.VCENTER | Graphics.HCENTER);
        }

    }

    // Outline pass first, then the route colour on top
    private void drawRouteLines(Graphics g, IntPairList points) {
        // Pass 1 strokes black at the route width plus 2, and pass 0 strokes palette[5] (red) at
        // the route width. With zoomIndex 0 the width is 12, so a 14 px black line under a 12 px
        // red one leaves a 1 px outline on each side.
        g.setColor(0);
        for(int pass = 1; pass >= 0; --pass) {
            int lineWidth;
            if (pass == 0) {
                g.setColor(palette[5]);
                lineWidth = this.lineWidths[this.zoomIndex][5];
            } else {
                lineWidth = this.lineWidths[this.zoomIndex][5] + 2;
            }

            for(int index = points.size - 1; index > 0; --index) {
                MapLoader.drawThickLine(g, points.getX(index), points.getY(index), points.getX(index - 1), points.getY(index - 1), lineWidth);
            }
        }

    }

    public final void setNavigating(boolean navigating) {
        // Must run after setResources, which supplies texts for the heading icon.
        this.navigating = navigating;
        if (navigating) {
            this.rendering = false;
            if (this.routeBuffer == null) {
                this.createRouteBuffer();
            }
            if (this.headingIcon == null) {
                this.headingIcon = this.texts.getMapImage(10);
            }

            // In navigation the scale moves above the two upper bars; in map mode it returns to 5
            // px above the bottom bar. scaleTextY stays 5 px above it either way.
            this.scaleY = this.barBottomY - (this.barHeight << 1) - 5;
            // Both values sit 30 px above the bottom of the route area. The buffer's bottom is at
            // getHeight() - 3·barHeight and the position projects to bufferHeight - 30, so with a
            // 220 px canvas the heading icon drawn at routeImageY lands on the current position.
            this.routeImageY = this.screenHeight - this.barHeight * 3 - 30;
            this.compassOffset = this.routeBuffer.getHeight() - 30;
            // lastSegment -1 forces a full redraw, and the start and fallback indices restart.
            // lastVisibleIndex and lastRouteIndex are kept; resetRoute clears those too.
            this.lastSegment = (byte) -1;
            this.startIndex = 0;
            this.fallbackIndex = 0;
            this.fallbackPoint = 0;
        } else {
            // Leaving navigation drops the buffer, then the marker size, zoom and redraw calls put
            // the session back into map drawing.
            this.routeBuffer = null;
            this.scaleY = this.barBottomY - 5;
            System.gc();
            this.session.markerSize = 0;
            this.session.setZoom(this.session.zoom, true);
            this.session.onRedraw();
        }

        this.scaleTextY = this.scaleY - 5;
    }

    public final void createRouteBuffer() {
        // The buffer is 1.5 times the height between the blue bar and the two upper nav bars, and
        // as wide as the screen. For example, 166 px of room gives a 249 px buffer. Garbage
        // collection runs first to free memory for it.
        int visibleHeight = this.getHeight() - this.blueBar.getHeight() - 2 * this.barHeight;
        System.gc();
        this.routeBuffer = Image.createImage(this.screenWidth, (int)(visibleHeight * 1.5));
    }

    public final void resetRoute() {
        // Clears every cached-route index, including the highest ones, so the next drawRoute
        // redraws starting from the first route point.
        this.routeCached = false;
        this.fallbackIndex = 0;
        this.fallbackPoint = 0;
        this.startIndex = 0;
        this.lastVisibleIndex = 0;
        this.lastRouteIndex = 0;
    }

    static {
        // Only index 5, red, is read in this class, as the route stroke colour.
        palette = new int[]{16777215, 16777215, 16777215, 16777215, 16777215, 16711680};
        // Bold, large, proportional font used for the info panel text.
        titleFont = Font.getFont(64, 1, 16);
        copyright = "\u00a9Tele Atlas, AND";
    }
}
