package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * Base of the route planner (MainScreen, through BaseScreen4): the app and route state the planner
 * shows, and the steps its rows and commands share: asking for the route once start and
 * destination are set, taking the GPS position as start, pausing and resuming the guidance, a new
 * route, going back and leaving the application.
 */
public abstract class BaseMenuController extends BaseScreen {
    /** The app that shows the screens. */
    public final AppController app = presenter;
    public final AppState appState = dataStore;
    /** Guidance state of the route being followed (RouteFollower: count 3 following, 4 paused). */
    public final ScheduleState navState = dataStore.dataStore;
    public final StringBuffer textBuffer = new StringBuffer(32);
    /** The route of the shown start and destination once its reply is applied, else null. */
    public GpsSession summaryInfo;
    /** Night colours for the list: this version has no night mode, so it stays false. */
    public boolean available;
    /** A route is being followed or paused. */
    public boolean active;
    /** Host of the screens; the planner registers itself there while it shows a route. */
    public final AppController navHost = presenter;

    /** Builds the screen or returns null when another screen is shown instead. */
    public abstract Displayable buildScreen();

    public abstract void setFirstValue(String value);

    public abstract void setSecondValue(String value);

    public Displayable getDisplayable() {
        return buildScreen();
    }

    /** Called when the screen is left; true lets it go. */
    public boolean handleBack() {
        return true;
    }

    /** Returns to the screen the planner was opened from. */
    public void goBack() {
        if (handleBack()) presenter.showScreen(mode, false);
    }

    public void setMode(int mode) {
        // Coming back from the connecting screen keeps the screen the planner was opened from.
        if (mode != 14 && mode != 13) this.mode = mode;
    }

    /** Shows screen id as the next step. */
    public final void handleCommand(int id) {
        presenter.showScreen(id, true);
    }

    /** Ends the application. */
    public final void exit() {
        presenter.quit();
    }

    /** A new route: start, destination and the shown totals are cleared. */
    public void resetState() {
        appState.setStartPoint(null);
        appState.setEndPoint(null);
        summaryInfo = null;
    }

    /** A new route from the current position to the destination of the followed one. */
    public void resetToStart() {
        appState.getRouteCalculator().requestReroute();
    }

    public final void pauseNavigation() {
        appState.getRouteCalculator().pauseRoute();
    }

    public final void resumeNavigation() {
        appState.getRouteCalculator().resumeRoute();
    }

    /** Reads the route state: the applied route of the shown ends, and whether one is followed. */
    public final void refreshStatus() {
        GpsSession route = appState.routeRequest;
        summaryInfo = (route != null && route.points != null && route.startPoint == appState.getStartPoint()
                && route.endPoint == appState.getEndPoint()) ? route : null;
        active = navState.count == 3 || navState.count == 4;
    }

    private static String name(ListItem point) {
        return point == null ? controller.getText((short) 61) : point.getTitle();
    }

    /** Shows the names of start and destination in the two rows. */
    public final void showCurrentRoute() {
        setFirstValue(name(appState.getStartPoint()));
        setSecondValue(name(appState.getEndPoint()));
    }

    /**
     * Once start and destination are both set and no route was asked for them, the route is asked
     * for on the connecting screen (request type 3) and false returned, as that screen is shown
     * instead. Ends that make no route (the same place twice) are left as they are.
     */
    public final boolean tickRoute() {
        ListItem start = appState.getStartPoint();
        ListItem end = appState.getEndPoint();
        GpsSession route = appState.routeRequest;
        if (start == null || end == null
                || (route != null && route.startPoint == start && route.endPoint == end)) {
            return true;
        }
        if (appState.buildRoute() == null) return true;
        appState.requestType = 3;
        presenter.showScreen(14, true);
        return false;
    }

    /**
     * Takes the current GPS position as start (text 147, as a reroute names it) and shows it in its
     * row; without a fix the user is told so and false returned.
     */
    public final boolean checkRouteReady() {
        AudioEngine gps = AudioEngine.getInstance();
        if (!gps.isAudible()) {
            presenter.showAlert(controller.getText((short) 145), controller.getText((short) 146));
            return false;
        }
        String here = controller.getText((short) 147);
        appState.setStartPoint(new ScoreRecord(here, here, gps.latDecimal, gps.lonDecimal, gps.course));
        showCurrentRoute();
        return true;
    }

    /** text wrapped to width in font, the lines joined by '\n'. */
    public static String wrapText(String text, int width, Font font) {
        String[] lines = TextUtils.wrapText(text, font, width, width);
        StringBuffer buf = new StringBuffer(text.length() + lines.length);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) buf.append('\n');
            buf.append(lines[i]);
        }
        return buf.toString();
    }
}
