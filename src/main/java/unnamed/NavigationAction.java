package unnamed;

public abstract class NavigationAction extends BaseScreen {
    public float widthWeight = 4.5f;

    public float heightWeight = 4.5f;

    public MapController style = dataStore.core;

    /** View mode chosen by setViewMode. */
    public int viewMode;

    /**
     * The menu style overrides the requested mode. Styles 0, 1, 5 and 6 force 3, style 3 forces 0,
     * and only other styles use mode.
     */
    public final void setViewMode(int mode) {
        switch (dataStore.menuStyle) {
            case 0:
            case 1:
            case 5:
            case 6:
                this.viewMode = 3;
                break;
            case 3:
                this.viewMode = 0;
                break;

            default:
                this.viewMode = mode;
                break;
        }
    }

    // Actions.
    public final void showCurrentPosition() {
        final String txt = dataStore.locationName;
        final ScoreRecord loc = dataStore.core.getCameraState();
        // Empty text moves the map to the position; otherwise a pin marks it there.
        if (txt.equals("")) {
            dataStore.core.panTo(loc.getEnd(), loc.getStart());
        } else {
            dataStore.core.setViewport(loc.getEnd(), loc.getStart(), 2, true);
        }
    }

    public final void executeAction() {
        // 0 shows the position on the map. 1 and 2 make the map point the start or the
        // destination and then switch to screen 3. Any other value does nothing.
        switch (dataStore.pendingAction) {
            case 0: {
                showCurrentPosition();
            }
                break;
            case 1: {
                dataStore.setStartPoint(style.getCameraState());
                presenter.showScreen(3, false);
            }
                break;

            case 2: {
                dataStore.setEndPoint(style.getCameraState());
                presenter.showScreen(3, false);
            }
                break;
        }
    }
}
