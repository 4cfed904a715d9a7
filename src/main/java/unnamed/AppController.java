package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import wmmg.MIDletBoot;

/**
 * Owns the screens and the navigation between them. Screens are addressed by number; each is
 * built on first use and kept. Creating the controller wires the static references every screen
 * uses (BaseScreen.presenter, controller, settings, dataStore and the shared commands) and starts
 * the focus poller, so it must run after AppState and RecordStoreManager exist. It is also the
 * host of the map view (MapView) until the map gets a screen of its own.
 */
public final class AppController implements Layer, MapView {

	/**
	 * Screen shown when loading is done; stored as settings field 9.
	 */
	public static int DEFAULT_SCREEN = 0;

	/** Number of screen ids. */
	private static final int SCREEN_COUNT = 32;

	public final MIDlet midlet;

	/**
	 * Id of the screen on display, -1 before the first one. mode holds the same value.
	 */
	public int currentScreenId = -1;
	public int mode = -1;

	/**
	 * Notice drawn over the map by drawFrame; null when there is none.
	 */
	public Tooltip overlay;

	private final Object[] screens = new Object[SCREEN_COUNT];
	private Object currentScreen;

	/** Map view id, and the screen the map view returns to on close. */
	private static final int MAP_SCREEN = 2;
	private int mapReturnId = 0;

	public AppController(MIDlet midlet) {
		this.midlet = midlet;
		AppState appState = AppState.getInstance();
		// initCommands reads controller and presenter, so both are set first.
		BaseScreen.presenter = this;
		BaseScreen.controller = appState.resources;
		BaseScreen.settings = RecordStoreManager.getInstance();
		BaseScreen.dataStore = appState;
		BaseScreen.initCommands();
		Constants.appController = new StatusPoller();
		Constants.appController.start();
	}

	/**
	 * Screen for an id, built on first use; null when the id has no screen in this build.
	 * Table of ids (from the callers; screens of later issues are added here as they come in):
	 * <pre>
	 *  0 main menu                 13 connecting (mode version)    22 map (menu command)
	 *  1 settings                  14 connecting (request type)    23 directions view
	 *  2 map view: MapCanvas       15 favourite item               24 '*' shortcut
	 *  3 route planner             17 find-place wizard            25 send/share a place
	 *  4 exit confirmation         19 profile                      26 history
	 *  5 saved-place details       20 GPS device choice            27 first search results
	 *  6 save/edit favourite       21 routing view                 28 settings row 3
	 *  8 route tile / back         9 itinerary, 10 map chooser, 11 category chooser,
	 * 12 result list, 30 search item, 31 category with new items
	 * </pre>
	 */
	private Object createScreen(int id) {
		switch (id) {
		case MAP_SCREEN:
			MapController core = AppState.getInstance().core;
			core.setLayerSource(this);
			return core.mapView;
		case 20:
			return new DeviceListScreen();
		default:
			return null;
		}
	}

	private Object getScreen(int id) {
		if (id < 0 || id >= SCREEN_COUNT) return null;
		if (screens[id] == null) screens[id] = createScreen(id);
		return screens[id];
	}

	/**
	 * Shows screen id. With push the screen is told the current id (setMode), which it returns to
	 * when left; without push it keeps the return id it has. Returns false, showing nothing, when
	 * the id has no screen.
	 */
	private synchronized boolean display(int id, boolean push) {
		Object next = getScreen(id);
		if (next == null) return false;
		Displayable displayable;
		if (next instanceof BaseScreen) {
			BaseScreen screen = (BaseScreen) next;
			if (push) screen.setMode(currentScreenId);
			displayable = screen.getDisplayable();
		} else {
			displayable = (Displayable) next;
			if (id == MAP_SCREEN && push) mapReturnId = currentScreenId;
		}
		// The map follows the GPS only while it is shown.
		if (id == MAP_SCREEN) {
			BaseScreen.navUpdater.setTask(AppState.getInstance().core.mapCamera);
		} else if (currentScreenId == MAP_SCREEN) {
			BaseScreen.navUpdater.setTask(null);
		}
		if (currentScreen instanceof BaseScreen && currentScreen != next) {
			((BaseScreen) currentScreen).onHide();
		}
		currentScreen = next;
		currentScreenId = id;
		mode = id;
		Constants.currentScreen = (next instanceof FocusListener) ? (FocusListener) next : null;
		if (next instanceof BaseScreen) ((BaseScreen) next).onShow();
		Display.getDisplay(midlet).setCurrent(displayable);
		return true;
	}

	public final void showScreen(int id, boolean push) {
		display(id, push);
	}

	/**
	 * Shows screen id as the next step; false when it cannot be shown.
	 */
	public final boolean showScreen(int id) {
		return display(id, true);
	}

	/**
	 * The data of list kind listMode (1 favourites, 8 top regions, 4 user rights) changed after a
	 * sync: the screen on display is repainted so it shows the new data.
	 */
	public final void setMode(int listMode) {
		Displayable shown = Display.getDisplay(midlet).getCurrent();
		if (shown instanceof Canvas) ((Canvas) shown).repaint();
	}

	/** Same as showScreen(id, push). */
	public final void setState(int id, boolean push) {
		display(id, push);
	}

	/**
	 * The screen object on display (a BaseScreen or a Displayable), null before the first.
	 */
	public final Object getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Shows an alert until the user dismisses it, then the screen that was on display.
	 */
	public final void showMessage(String title, String text) {
		Alert alert = new Alert(title, text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display display = Display.getDisplay(midlet);
		Displayable current = display.getCurrent();
		if (current == null || current instanceof Alert) display.setCurrent(alert);
		else display.setCurrent(alert, current);
	}

	/**
	 * Alert of the given kind (4: error); shown like showMessage.
	 */
	public final void showAlert(String title, String text, int type) {
		showMessage(title, text);
	}

	/**
	 * Notice that a place was received by SMS from sender, shown over the map for 10 seconds.
	 */
	public final void notifyMessage(String sender) {
		MessageQueue.getInstance().enqueue(new Tooltip(sender, 50, 10));
	}

	/** Same as showMessage(title, text). */
	public final void showDialog(String title, String text) {
		showMessage(title, text);
	}

	/**
	 * Loading the phone contacts was refused: screen 22 is shown, as when the contact screen
	 * cannot be shown.
	 */
	public final void onLoadFailed() {
		showScreen(22);
	}

	/**
	 * Draws the overlay notice, if any, with its bottom edge above height.
	 */
	public final void drawFrame(Graphics g, int height) {
		Tooltip current = overlay;
		if (current != null) current.paint(g, height);
	}

	/** Same as drawFrame(g, height). */
	public final void draw(Graphics g, int height) {
		drawFrame(g, height);
	}

	/** Same as showMessage(title, text). */
	public final void showAlert(String title, String text) {
		showMessage(title, text);
	}

	/**
	 * Sets or clears (null) the overlay notice and repaints a canvas on display.
	 */
	public final void setOverlay(Tooltip tooltip) {
		overlay = tooltip;
		Displayable current = Display.getDisplay(midlet).getCurrent();
		if (current instanceof Canvas) ((Canvas) current).repaint();
	}

	/**
	 * MapView: leaves the map for the screen it was entered from.
	 */
	public final void close() {
		display(mapReturnId, false);
	}

	/**
	 * MapView: shows screen id.
	 */
	public final void updateView(boolean push, int id) {
		display(id, push);
	}

	/**
	 * MapView: no key of the map is taken by the host.
	 */
	public final boolean consumesKey(int keyCode) {
		return false;
	}

	/**
	 * Hands a URL (tel:, http:, ...) to the platform; one it cannot open is ignored.
	 */
	public final void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			// not supported by the platform
		}
	}

	/**
	 * Saves the state and ends the application.
	 */
	public final void quit() {
		((MIDletBoot) midlet).exit();
	}
}
