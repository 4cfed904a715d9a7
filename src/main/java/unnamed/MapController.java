package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Every coordinate is clamped through GeoFormat.clampX/clampY against the current ScoreCurve limits
 * before it reaches moveTo or setViewport.
 */
public final class MapController {

    public final MapCanvas mapView;
    private final MapScreen mapCore;
    private final InputHandler keyHandler;
    public final StatusPanel mapCamera;
    private final MapResources config;
    private final ActionMenu renderer;

    // Position kept by setPosition until the next setPage(non-null) applies it or the view leaves
    // where setPosition put it (viewX/viewY)
    private int lastX;
    private int lastY;
    private int viewX;
    private int viewY;
    private boolean hasPendingPosition;

    public MapController(MapResources config) {
        this.config = config;

        Rect board = new Rect();
        Cursor markerPosition = new Cursor(board);

        mapCore = new TileMapView(markerPosition, board);
        renderer = new ActionMenu(mapCore, markerPosition);

        mapCamera = new StatusPanel(mapCore);
        keyHandler = new InputHandler(mapCore, renderer, mapCamera);

        Thread thread;
        (thread = new Thread(keyHandler, "MapKeyHandler")).start();
        // Raises the key handler thread to priority 10, the highest Java allows.
        thread.setPriority(10);

        mapView = new MapCanvas(markerPosition, renderer, keyHandler, mapCore, mapCamera);
        // Runs after the canvas exists because setup needs its barHeight.
        markerPosition.setup(mapView.barHeight);
    }

    /**
     * Zoom settings go into ScoreCurve before the view, core and renderer are configured.
     */
    public final void start4() {
        // On the first start nothing is stored yet; the map then waits for the server's settings
        // (TaskLoader type 3 -> setPage), as setPage(null) does.
        if (AppState.getInstance().zoomSettings != null) {
            ScoreCurve.setGameState(AppState.getInstance().zoomSettings);
        }

        mapView.setResources(config);
        // The option menu also offers start and destination at the pin and the info panel.
        keyHandler.showCommands();
        // The map's language (lang= of every map request, tile cache per language) is the one
        // AppState chose; start2 hands it to the TileLoader.
        ScoreCurve.setListener(AppState.getInstance().language);
        mapCore.start2(config);
        renderer.setupItems(config);

        mapCamera.bind();
    }

    /**
     * A non-null setting is applied, the tile cache is trimmed, and the map is redrawn only while
     * visible; then any pending position is applied. null loads stored settings instead, leaves
     * ScoreCurve alone if there are none, and never applies the pending position.
     */
    public final void setPage(ZoomSettings settings) {
        if (settings != null) {
            ScoreCurve.setGameState(settings);
            if (mapCore.storageLoader != null) {
                ((TileLoader)mapCore.storageLoader).trimMemory();
                if (mapView.isShown()) {
                    mapCore.onRedraw();
                }
            }

            if (isPending()) {
                // Clamped against the limits of the settings just applied, and stored back
                // clamped.
                lastX = GeoFormat.clampX(lastX, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
                lastY = GeoFormat.clampY(lastY, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
                mapCore.moveTo(lastX, lastY, false);
                hasPendingPosition = false;
            }
        }
        else {
            settings = RecordStoreManager.getInstance().loadMapSettings();
            if (settings != null) {
                ScoreCurve.setGameState(settings);
            }
        }
    }

    public final void redraw() {
        mapCore.storageLoader.clearQueue();
    }

    public static final ZoomSettings getCurrentPage() {
        return ScoreCurve.gameState;
    }

    public final void panTo(int x, int y) {
        x = GeoFormat.clampX(x, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
        y = GeoFormat.clampY(y, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
        mapCore.setZoom((byte)0, false);
        // Drops a pending position so a later setPage does not jump back to it.
        hasPendingPosition = false;
        mapCore.moveTo(x, y, true);
    }

    public final void setPosition(int x, int y) {
        // Load stored map settings when none were given yet
        setPage(null);
        // Remembered so the next setPage can apply it again
        lastX = x;
        lastY = y;
        hasPendingPosition = true;
        x = GeoFormat.clampX(x, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
        y = GeoFormat.clampY(y, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
        mapCore.moveTo(x, y, false);
        viewX = mapCore.getViewX();
        viewY = mapCore.getViewY();
    }

    /**
     * A pending position is dropped once the view has left it (keys, a map link): the view the
     * user moved to is the one to report and keep.
     */
    private boolean isPending() {
        if (mapCore.getViewX() != viewX || mapCore.getViewY() != viewY) {
            hasPendingPosition = false;
        }
        return hasPendingPosition;
    }

    public final void setTouchMode(byte mode) {
        mapCore.setZoom(mode, false);
    }

    public final void setTouchModeSmooth(byte mode) {
        mapCore.setZoom(mode, true);
    }

    public final byte getCurrentMode() {
        return mapCore.zoom;
    }

    public final ScoreRecord getCameraState() {
        // While a position is pending, reports it as a Route labelled with text 186 and course -1,
        // instead of asking the core.
        if (isPending()) {
            return new ScoreRecord(config.getText((short)186), config.getText((short)186), lastX, lastY, (short)-1);
        }
        return mapCore.getCursorPoint(false);
    }

    public final void applyDefaultRoute() {
        GpsSession request = AppState.getInstance().routeRequest;
        mapCore.enqueueSession(request);
    }

    /**
     * Removes the markers with a label, as setViewport places them (0 start, 1 end).
     */
    public final void clearPoint(int label) {
        mapCore.removeMarkers(label);
    }

    public final void setViewport(int x, int y, int itemZoomLevel, boolean notifyMovement) {
        x = GeoFormat.clampX(x, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);
        y = GeoFormat.clampY(y, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);
        mapCore.addMarker(x, y, itemZoomLevel);
        // Only with notifyMovement are the camera hidden, the core moved and touch mode reset to
        // 0.
        if (notifyMovement) {
            mapCamera.hide();
            mapCore.moveTo(x, y, false);
            mapCore.setZoom((byte)0, false);
        }
        this.mapView.repaint();
    }

    public final void setZoomLevel(int level) {
        mapCore.setZoom((byte)level, true);
    }

    public final void cancelAnimation() {
        mapCamera.show();
    }

    public final void setLayerSource(MapView view) {
        renderer.view = view;
        keyHandler.mapView = view;
    }

    /**
     * These accessors cast tileLayer to TileLoader, throwing ClassCastException for any other
     * layer type.
     */
    public final SpriteEntry[] getVisibleRoutes() {
        return ((TileLoader)mapCore.storageLoader).fetchPlaces();
    }

    public final SpriteEntry[] getSegments() {
        return ((TileLoader)mapCore.storageLoader).places;
    }

    public final void setSegments(SpriteEntry[] segments) {
        ((TileLoader)mapCore.storageLoader).places = segments;
    }

    /** Holds taken by getRefreshId and not yet released. */
    private int refreshHolds;

    /**
     * The other version's route on the map: this map draws only the overview of the route request
     * (applyDefaultRoute), so a route given here is only repainted, and null drops the drawn route.
     */
    public final void setRoute(Guidance route) {
        if (route == null) {
            mapCore.display.resetRoute();
        }
        this.mapView.repaint();
    }

    /** The map language (lang= of map requests, tile cache per language) from a Language. */
    public final void setLanguage(Language lang) {
        ScoreCurve.setListener(new LocalizedName(lang.code, lang.languageName, lang.languageKey));
    }

    /**
     * A simulated drive takes a hold: while any hold is taken the map follows the position.
     * Returns the hold's id for releaseRefresh.
     */
    public final int getRefreshId() {
        mapCamera.show();
        return ++refreshHolds;
    }

    public final void releaseRefresh(int id) {
        if (refreshHolds > 0 && --refreshHolds == 0) {
            mapCamera.hide();
        }
    }

    /**
     * The other version's soft-key menu over its map canvas (GameScreen offers it keys first);
     * this map's menu is MapCanvas.popup, so it stays null here.
     */
    public CommandMenu activeMenu;

    /** The heading-up route view is shown. */
    public final boolean isNavigating() {
        return mapView.navigating;
    }

    public final void keyPressed(int keyCode) {
        mapView.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        mapView.keyReleased(keyCode);
    }

    /**
     * A GPS position (the other version's HUD, MapHud): the cursor goes there with the heading,
     * and while the status panel follows the position the map is moved to it, as
     * StatusPanel.onTick does for AudioEngine's fix.
     */
    public final void showPosition(int lat, int lon, int heading, int speed) {
        mapCore.setCursor(lat, lon);
        mapCamera.level = heading;
        if (mapCamera.dimmed) {
            if (mapCamera.active && mapCore.zoom != 3) {
                mapCore.setZoom((byte) 3, true);
            }
            mapCore.moveTo(mapCore.cursorX, mapCore.cursorY, true);
        }
    }

    /**
     * A render pass of the other version's updater thread (MapUpdater passes null): the map
     * canvas draws itself, so only what changed is repainted.
     */
    public final void paint(Graphics g) {
        mapCore.repaintIfNeeded();
    }

    public final void refreshView() {
        mapCore.onReset();
    }
}
