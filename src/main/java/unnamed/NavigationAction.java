package unnamed;

public abstract class NavigationAction extends BaseScreen3 {
    public float widthWeight = 4.5f;

    public float heightWeight = 4.5f;

    public Cache style = context.cache;

    /**
     * The menu style overrides the requested mode. Styles 0, 1, 5 and 6 force 3, style 3 forces 0,
     * and only other styles use mode.
     */
    public final void setViewMode(int mode) {
        switch (context.menuStyle) {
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
        final String txt = context.cache.textSource.getText();
        final StoredRecord loc = context.cache.getCurrentRecord();
        // Empty text shows the position on the map without a label.
        if (txt.equals("")) {
            context.getMapView().show(loc.major, loc.minor);
        } else {
            context.getMapView().show(loc.major, loc.minor, txt);
        }
    }

    public final void executeAction() {
        // 0 shows the position on the map. 1 and 2 open details or the map and then switch to
        // screen 3. Any other value does nothing.
        switch (context.pendingAction) {
            case 0: {
                showCurrentPosition();
            }
                break;
            case 1: {
                context.showDetails(style.getCurrentRecord());
                navigator.showScreen(3, false);
            }
                break;

            case 2: {
                context.showOnMap(style.getCurrentRecord());
                navigator.showScreen(3, false);
            }
                break;
        }
    }
}
