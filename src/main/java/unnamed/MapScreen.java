/*
 * Abstract map view that keeps the viewport, zoom level, cursor and a list of map markers;
 * subclasses supply the reaction to moves, resets, redraws and events. setup stores the canvas in
 * a static field shared by all instances, along with the icon animator, and start2 then starts the
 * icon and storage loader threads. Map coordinates become screen positions through ScoreCurve slot
 * counts: map y drives screen x, and map x drives a screen y measured from the bottom. Every
 * method that reads or changes markers locks the vector itself.
 */
package unnamed;

import java.util.Vector;

public abstract class MapScreen
{
    public static MapCanvas display;
    public final Cursor cursor;
    private SpriteAnimator iconLoader;
    public MapLoader storageLoader;
    public MapResources mapData;
    public final Rect viewport;
    public byte zoom;
    public final Vector overlays;
    public short markerSize;
    public short markerLimit;
    public final int screenWidth;
    public final int screenHeight;
    /**
     * Cursor in map units. Integer.MAX_VALUE means unset until setCursor runs; see isBounded.
     */
    public int cursorX;
    public int cursorY;
    public int touchX;
    public int touchY;
    public short markerScreenX;
    public short markerScreenY;
    public Vector markers;
    public String title;
    public int pixelX;
    public int pixelY;
    public int centerX;

    public MapScreen(Cursor cursor, Rect viewport, Vector overlays)
    {
        cursorX = Integer.MAX_VALUE;
        cursorY = Integer.MAX_VALUE;
        this.cursor = cursor;
        this.viewport = viewport;
        zoom = 3;
        this.overlays = overlays;
        markers = new Vector();
        markerSize = 1;
        // The screen size is fixed at 220 by 176 and is not read from the canvas.
        screenHeight = 176;
        screenWidth = 220;
    }

    public void start2(MapResources mapData)
    {
        this.mapData = mapData;
        Thread t;
        (t = new Thread(iconLoader, "MapIcon")).start();
        // Priority 1 is Thread.MIN_PRIORITY, applied after start, so the icon loader runs below
        // the storage thread's default priority.
        t.setPriority(1);
        new Thread(storageLoader, "MapStorage").start();
    }

    public final void setup(MapCanvas display, SpriteAnimator iconLoader)
    {
        MapScreen.display = display;
        // Minus binds before the shift, so this is (screenWidth - barHeight) / 2; with a 20 px bar
        // it gives 100.
        centerX = screenWidth - MapScreen.display.barHeight >> 1;
        this.iconLoader = iconLoader;
    }

    public final void repaintIfNeeded()
    {
        // Skips the repaint only while the canvas is both rendering and navigating.
        if (!display.rendering || !display.navigating)
        {
            display.repaint();
        }
    }

    public final void toggleMode()
    {
        display.setVisible(!display.visible);
    }

    public final ScoreRecord getCursorPoint(boolean useCursor)
    {
        int screenX;
        int screenY;

        if (useCursor)
        {
            screenX = cursor.getScreenX();
            screenY = cursor.getScreenY();
        }
        else
        {
            screenX = getViewX();
            screenY = getViewY();
        }

        // x points north, so it goes back through the inverse Mercator; y is linear.
        int cursorX = GeoFormat.pixelToFixedY(screenX, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
        int cursorY = GeoFormat.pixelToFixedX(screenY, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
        ScoreRecord point = new ScoreRecord(mapData.getText((short) 186), mapData.getText((short) 186), cursorX, cursorY, (short) -1);
        return point;
    }

    public final int getViewX()
    {
        return viewport.centerX();
    }

    public final int getViewY()
    {
        return viewport.centerY();
    }

    public final void moveToCursor()
    {
        moveTo(cursor.getScreenX(), cursor.getScreenY(), true);
        cursor.resetCursor();
    }

    public final void moveBy(int dx, int dy, boolean animate)
    {
        // Below the top zoom level, the cursor cell is hit-tested. The cast means this path needs
        // the instance to be a TileMapView.
        if (zoom < ScoreCurve.currentLevel)
        {
            ((TileMapView)this).findHit(cursor.cursorX, cursor.cursorY);
        }

        // If the cursor can still move inside the view, only the marker is repainted; otherwise
        // the view pans. Screen dy shifts map x and dx shifts map y, each scaled by the slot
        // ratio, and the multiplication runs first so truncation happens once. Example: if
        // countSlotsBelow(0) is eight times countSlotsBelow(zoom), dy 3 moves x by 24.
        if (animate && cursor.moveBy(dx, dy))
        {
            display.repaintMarker();
        }
        else
        {
            moveTo(viewport.centerX() + dy * ScoreCurve.countSlotsBelow(0) / ScoreCurve.countSlotsBelow(zoom), viewport.centerY() + dx * ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(zoom), true);
        }
    }

    public final void moveTo(int x, int y, boolean animate)
    {
        // onMove always runs, but redraw and repaint follow only when animate is set.
        onMove(x, y);

        if (animate)
        {
            onRedraw();
            display.repaint();
        }
    }

    public final void setZoom(byte zoom, boolean animate)
    {
        this.zoom = zoom;

        // The zoom is stored either way. The loader queue, cursor, scale and centre are refreshed
        // only for an animated change made while not navigating.
        if (animate && !display.navigating)
        {
            storageLoader.clearQueue();
            cursor.resetCursor();
            recalcScale(viewport.centerX());
            moveTo(viewport.centerX(), viewport.centerY(), true);

            if (this.zoom < ScoreCurve.currentLevel)
            {
                ((TileMapView)this).findHit(cursor.cursorX, cursor.cursorY);
            }
        }
    }

    public final void changeZoom(boolean zoomIn)
    {
        byte newZoom = zoom;

        // Zooming in lowers the index toward 0, and zooming out raises it up to
        // ScoreCurve.currentLevel; at either limit nothing happens.
        if (zoomIn && zoom > 0)
        {
            --newZoom;
        }
        else if (!zoomIn && zoom < ScoreCurve.currentLevel)
        {
            ++newZoom;
        }

        if (newZoom != zoom)
        {
            // Moves to the cursor position before the new zoom is applied.
            onMove(cursor.getScreenX(), cursor.getScreenY());
            setZoom(newZoom, true);
        }
    }

    public final void startLoading()
    {
        iconLoader.setPlaying(true);
    }

    public final void stopLoading()
    {
        iconLoader.setPlaying(false);
    }

    public static final short scaleX(int x, int baseX, int zoom, int screenWidth)
    {
        // The offset from baseX is rescaled from zoom-0 slots to this zoom, then cut to short, so
        // values outside the short range wrap.
        return (short)((x - baseX) * ScoreCurve.countSlotsAbove(zoom) / ScoreCurve.countSlotsAbove(0));
    }

    public static final short scaleY(int y, int baseY, int zoom, int screenWidth)
    {
        int mbar = 0;
        // Screen y counts up from the bottom: the scaled offset is subtracted from screenWidth
        // minus the bar. Example: screenWidth 220, bar 20 and a scaled offset of 50 give 150.
        short height = (short)(screenWidth - display.barHeight - (y - baseY) * ScoreCurve.countSlotsBelow(zoom) / ScoreCurve.countSlotsBelow(0));
        return (short)height;
    }

    public final void recalcScale(int centerX)
    {
        // The slot ratio is divided first, in integers, and then multiplied. Example: 256 and 64
        // slots give 4, so a centerX of 100 yields pixelX 400, and pixelY is 88 times the same
        // kind of ratio.
        pixelX = this.centerX * (ScoreCurve.countSlotsBelow(0) / ScoreCurve.countSlotsBelow(zoom));
        pixelY = (screenHeight >> 1) * (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(zoom));
    }

    public final boolean addMarker(int x, int y, int label)
    {
        synchronized (markers)
        {
            // A marker already at exactly (x, y) blocks the add and returns false, whatever its
            // label.
            int existingIdx = findMarker(x, y);

            if (existingIdx >= 0)
            {
                return false;
            }
            else
            {
                MapPoint newMarker;
                (newMarker = new MapPoint(x, y, label)).icon = mapData.getMapImage(label);
                // Map y becomes screen x against viewport.bottom, and map x becomes screen y
                // against viewport.top, the same mapping updateMarkers uses.
                newMarker.screenX = scaleX(newMarker.y, viewport.bottom, zoom, markerLimit);
                newMarker.screenY = scaleY(newMarker.x, viewport.top, zoom, screenWidth);

                switch (label)
                {
                    // Labels 0, 1 and 9 first drop every marker whose kind equals the label, then
                    // fall through to the add, so the new marker replaces the old ones.
                    case 0:
                    case 1:
                    case 9:
                        removeMarkers(label);

                    default:
                        markers.addElement(newMarker);
                        return true;
                }
            }
        }
    }

    private int findMarker(int x, int y)
    {
        synchronized (markers)
        {
            // Scans from the end and returns the last index with matching x and y, or -1; the
            // outer loop body runs once.
            int i = markers.size();

            while (true)
            {
                MapPoint marker;

                do
                {
                    if (--i < 0)
                    {
                        return -1;
                    }
                }
                while (!((marker = (MapPoint) markers.elementAt(i)).x == x && marker.y == y));

                return i;
            }
        }
    }

    public final void removeMarkers(int label)
    {
        synchronized (markers)
        {
            // Walks backwards so that removeElementAt does not shift unvisited entries past the
            // index.
            for (int i = markers.size(); --i >= 0; )
            {
                if (((MapPoint)markers.elementAt(i)).kind == label)
                {
                    markers.removeElementAt(i);
                }
            }
        }
    }

    public final void updateMarkers()
    {
        synchronized (markers)
        {
            for (int i = markers.size(); --i >= 0;)
            {
                MapPoint marker;

                // Markers outside the viewport bounds get 0x7fff in both screen fields as an
                // off-screen value; all others are rescaled.
                if (((marker = (MapPoint)markers.elementAt(i)).x < viewport.top || marker.x >= viewport.left || marker.y < viewport.bottom || marker.y >= viewport.right))
                {
                    marker.screenX = (short)0x7fff;
                    marker.screenY = (short)0x7fff;
                }
                else
                {
                    marker.screenX = scaleX(marker.y, viewport.bottom, zoom, markerLimit);
                    marker.screenY = scaleY(marker.x, viewport.top, zoom, screenWidth);
                }
            }

            // The cursor's screen position is refreshed under the same lock.
            updateScreenPositions();
        }
    }

    public abstract void onEvent(MapObject object);

    public abstract void onMove(int x, int y);

    public abstract void onReset();

    public abstract void onRedraw();

    public final void enqueueSession(GpsSession session)
    {
        storageLoader.setBaseUrlFromDetail(session);
    }

    public final void gotoRegion(MapData regionData)
    {
        // Clears the route and the subclass state and shows the canvas before placing the start
        // and goal markers.
        display.resetRoute();
        onReset();
        display.setVisible(true);
        int startX = regionData.spawnX;
        int startY = regionData.spawnY;
        int destY = regionData.goalX;
        int destX = regionData.goalY;
        // The start marker uses label 0 and the goal uses label 1, so each replaces any earlier
        // one; the goal marker lands at (goalX, goalY).
        addMarker(startX, startY, 0);
        addMarker(destY, destX, 1);

        // At the top zoom level the view drops back to level 3. The moveTo below passes false, so
        // no redraw happens here.
        if (zoom == ScoreCurve.currentLevel)
        {
            zoom = 3;
        }

        moveTo(startX, startY, false);
    }

    public final boolean isBounded()
    {
        return cursorX != Integer.MAX_VALUE && cursorY != Integer.MAX_VALUE;
    }

    public final void setCursor(int x, int y)
    {
        touchX = x;
        touchY = y;
        // touchX and touchY keep the raw input, while cursorX and cursorY hold the converted
        // values that isBounded and updateScreenPositions use.
        cursorX = GeoFormat.toTileX(x, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
        cursorY = GeoFormat.toTileY(y, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
        updateScreenPositions();
    }

    public final void updateScreenPositions()
    {
        if (isBounded())
        {
            // Same axis swap as the markers: cursorY feeds screen x and cursorX feeds screen y.
            markerScreenX = (short)scaleX(cursorY, viewport.bottom, zoom, markerLimit);
            markerScreenY = (short)scaleY(cursorX, viewport.top, zoom, screenWidth);
        }
    }
}
