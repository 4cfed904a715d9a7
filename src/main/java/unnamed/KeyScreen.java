package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Base class for adding key handling to
 * screens used in {@link AppController}.
 */
public abstract class KeyScreen extends BaseScreen
        implements KeyListener, Callback {
    /** Time of the last lights reset in milliseconds. */
    private long lastLightTime;

    public ScheduleState controller2 = dataStore.dataStore;

    public final synchronized void onTick() {
        updateScreen();

        final long now = System.currentTimeMillis();
        // The lights are switched off and on again at most once every 55 seconds. Other calls only
        // set them to 100.
        if (now - lastLightTime > 55 * 1000L) {
            lastLightTime = now;
            DeviceControl.setLights(0, 0);
        }
        DeviceControl.setLights(0, 100);
    }

    public abstract void updateScreen();

    /**
     * While a route exists, switches to the next of the map, routing
     * and directions screens.
     */
    private void cycleState() {
        // Cycling only happens while a route request exists. The order is screen 2, then 21, then
        // 23, then back to 2. Other screens are left as they are.
        if (dataStore.routeRequest == null) {
            return;
        }
        final int nextScreen;

        switch (presenter.currentScreenId) {
        // state switches
        case 2:
            nextScreen = 21;
            break;
        case 21:
            nextScreen = 23;
            break;
        case 23:
            nextScreen = 2;
            break;
        default:
            return;
        }
        presenter.showScreen(nextScreen, false);
    }

    public boolean handleKey(int display, int gameAction) {
        // gameAction is ignored, and the first argument is used as the key code.
        return handleKey(display);
    }

    public final boolean handleKey(final int keyCode) {
        switch (keyCode) {

        case 42: // '*'
            presenter.showScreen(24, true);
            return true;

        case 35: // '#'
            if (dataStore.routeRequest != null) {
                navUpdater.setTask(null);
                cycleState();
                return true;
            }

        // Reached by '#' when there is no route, so the key is reported as not handled.
        default:
        }
        return false;
    }
}
