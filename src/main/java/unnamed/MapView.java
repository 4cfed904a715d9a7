package unnamed;

/**
 * The screen host of the map view, set through MapController.setLayerSource. The map's key
 * thread asks it to leave the map, to show another screen, and whether it takes a key itself.
 */
public interface MapView {

    /**
     * Leaves the map view.
     */
    public void close();

    /**
     * Shows the screen with the given id; push keeps the map to return to.
     */
    public void updateView(boolean push, int screenId);

    /**
     * Returns true when the host handles the key, so the map ignores it.
     */
    public boolean consumesKey(int keyCode);
}
