package unnamed;

/**
 * Every coordinate is clamped through CoordinateUtil against the current MapConstants limits
 * before it reaches moveTo or setViewport.
 */
public final class MapController {

    public final MapCanvas mapView;
    private final RouteSession mapCore;
    private final Controller keyHandler;
    public final HudState mapCamera;
    private final Resources config;
    private final Banner renderer;

    // Position kept by setPosition until the next setPage(non-null) applies it
    private int lastX;
    private int lastY;
    private boolean hasPendingPosition;

    public MapController(Resources config) {
        this.config = config;

        Board board = new Board();
        MarkerPosition markerPosition = new MarkerPosition(board);

        mapCore = new BoardRouteSession(markerPosition, board);
        renderer = new Banner(mapCore, markerPosition);

        mapCamera = new HudState(mapCore);
        keyHandler = new Controller(mapCore, renderer, mapCamera);

        Thread thread;
        (thread = new Thread(keyHandler, "MapKeyHandler")).start();
        // Raises the key handler thread to priority 10, the highest Java allows.
        thread.setPriority(10);

        mapView = new MapCanvas(markerPosition, renderer, keyHandler, mapCore, mapCamera);
        // Runs after the canvas exists because setup needs its barHeight.
        markerPosition.setup(mapView.barHeight);
    }

    /**
     * Zoom settings go into MapConstants before the view, core and renderer are configured.
     */
    public final void start4() {
        MapConstants.setGameState(AppContext.getInstance().zoomSettings);

        mapView.setResources(config);
        mapCore.start2(config);
        renderer.setupItems(config);

        mapCamera.bind();
    }

    /**
     * A non-null setting is applied, the tile cache is trimmed, and the map is redrawn only while
     * visible; then any pending position is applied. null loads stored settings instead, leaves
     * MapConstants alone if there are none, and never applies the pending position.
     */
    public final void setPage(ZoomSettings settings) {
        if (settings != null) {
            MapConstants.setGameState(settings);
            if (mapCore.tileLayer != null) {
                ((TileLoader)mapCore.tileLayer).trimMemory();
                if (mapView.isShown()) {
                    mapCore.onRedraw();
                }
            }

            if (hasPendingPosition) {
                // Clamped against the limits of the settings just applied, and stored back
                // clamped.
                lastX = CoordinateUtil.clampX(lastX, MapConstants.countSlotsBelow(0), MapConstants.unitSize);
                lastY = CoordinateUtil.clampY(lastY, MapConstants.countSlotsAbove(0), MapConstants.unitSize);
                mapCore.moveTo(lastX, lastY, false);
                hasPendingPosition = false;
            }
        }
        else {
            settings = Account.getInstance().loadMapSettings();
            if (settings != null) {
                MapConstants.setGameState(settings);
            }
        }
    }

    public final void redraw() {
        mapCore.tileLayer.clearTiles();
    }

    public static final ZoomSettings getCurrentPage() {
        return MapConstants.gameState;
    }

    public final void panTo(int x, int y) {
        x = CoordinateUtil.clampX(x, MapConstants.countSlotsBelow(0), MapConstants.unitSize);
        y = CoordinateUtil.clampY(y, MapConstants.countSlotsAbove(0), MapConstants.unitSize);
        mapCore.setTouchMode((byte)0, false);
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
        x = CoordinateUtil.clampX(x, MapConstants.countSlotsBelow(0), MapConstants.unitSize);
        y = CoordinateUtil.clampY(y, MapConstants.countSlotsAbove(0), MapConstants.unitSize);
        mapCore.moveTo(x, y, false);
    }

    public final void setTouchMode(byte mode) {
        mapCore.setTouchMode(mode, false);
    }

    public final void setTouchModeSmooth(byte mode) {
        mapCore.setTouchMode(mode, true);
    }

    public final byte getCurrentMode() {
        return mapCore.touchMode;
    }

    public final Route getCameraState() {
        // While a position is pending, reports it as a Route labelled with text 186 and course -1,
        // instead of asking the core.
        if (hasPendingPosition) {
            return new Route(config.getText((short)186), config.getText((short)186), lastX, lastY, (short)-1);
        }
        return mapCore.getRoute(false);
    }

    public final void applyDefaultRoute() {
        TileRequest request = AppContext.getInstance().routeRequest;
        mapCore.setRequest(request);
    }

    public final void setViewport(int x, int y, int itemZoomLevel, boolean notifyMovement) {
        x = CoordinateUtil.clampX(x, MapConstants.countSlotsBelow(0), MapConstants.unitSize);
        y = CoordinateUtil.clampY(y, MapConstants.countSlotsAbove(0), MapConstants.unitSize);
        mapCore.setViewport(x, y, itemZoomLevel);
        // Only with notifyMovement are the camera hidden, the core moved and touch mode reset to
        // 0.
        if (notifyMovement) {
            mapCamera.hide();
            mapCore.moveTo(x, y, false);
            mapCore.setTouchMode((byte)0, false);
        }
        this.mapView.repaint();
    }

    public final void setZoomLevel(int level) {
        mapCore.setMode(level);
    }

    public final void cancelAnimation() {
        mapCamera.show();
    }

    public final void setLayerSource(MapView view) {
        renderer.view = view;
        keyHandler.gameView = view;
    }

    /**
     * These accessors cast tileLayer to TileLoader, throwing ClassCastException for any other
     * layer type.
     */
    public final SpriteEntry[] getVisibleRoutes() {
        return ((TileLoader)mapCore.tileLayer).fetchPlaces();
    }

    public final SpriteEntry[] getSegments() {
        return ((TileLoader)mapCore.tileLayer).places;
    }

    public final void setSegments(SpriteEntry[] segments) {
        ((TileLoader)mapCore.tileLayer).places = segments;
    }

    public final void refreshView() {
        mapCore.onReset();
    }
}
