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

	/** The screen, and its id, that opened the dialog on display; handleResult answers it. */
	private Object dialogOwner;
	private int dialogOwnerId;

	/** Map view id, and the screen the map view returns to on close. */
	private static final int MAP_SCREEN = 2;
	/** Help pages (HelpScreen), shown by showHelp; a free id. */
	private static final int HELP_SCREEN = 7;
	/** The map's heading-up route view (MapCanvas.setNavigating), between 2 and 23 in the '#' cycle. */
	private static final int ROUTE_VIEW = 21;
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
	 * Table of ids (from the callers):
	 * <pre>
	 *  0 main menu                 13 connecting (mode version)    22 recommend the app
	 *  1 favourites list           14 connecting (request type)    23 itinerary (= 9)
	 *  2 map view: MapCanvas       15 favourite item               24 '*' service hotline
	 *  3 route planner             17 find-place wizard            25 send/share a place
	 *  4 settings                  19 GPS status                   26 Verlauf: received places
	 *  5 saved-place details       20 GPS device choice            27 first search results
	 *  6 save/edit favourite       21 map's route view (= 2)       28 planner's overview
	 *  7 help pages (showHelp)
	 *  8 route tile / back         9 itinerary, 10 map chooser, 11 category chooser,
	 * 12 result list, 30 search item, 31 category with new items
	 * </pre>
	 */
	private Object createScreen(int id) {
		switch (id) {
		case 0:
			return new MainMenuScreen();
		case MAP_SCREEN:
			MapController core = AppState.getInstance().core;
			core.setLayerSource(this);
			return core.mapView;
		case 1:
			return new EntryListScreen();
		case 3:
			return new MainScreen();
		case 9:
			return new BrowseScreen();
		case 23:
			return getScreen(9);
		case ROUTE_VIEW:
			return getScreen(MAP_SCREEN);
		case 4:
			return new SettingsForm();
		case 5:
			return new NavigationScreen();
		case 6:
			return new RouteEditScreen();
		case 19:
			return new ResultScreen();
		case 20:
			return new DeviceListScreen();
		case HELP_SCREEN:
			return new HelpScreen();
		case 25:
			return new PlaceSearchScreen();
		case 22:
			return new ShareScreen();
		case 13:
		case 14:
			return new ConnectingScreen();
		case 8:
			return new SettingsScreen();
		case 10:
			return new RegionScreen();
		case 11:
			return new CategoryScreen();
		case 15:
			return new ItemForm();
		case 17:
			return new NavigationScreen2();
		case 27:
			return new PageListScreen();
		case 24:
			return new HotlineScreen();
		case 26: {
			// Verlauf: the places received by SMS (MessageReceiver).
			MenuScreen list = new MenuScreen();
			list.setMessages(RecordStoreManager.getInstance().loadUserMessages());
			return list;
		}
		case 28:
			return new OptionsScreen();
		case 12:
			// One result list: "more" (14, request 2) comes back to 12 on the list that asked.
			return getScreen(27);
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
	 * when left; without push it keeps the return id it has (the connecting screen takes that of
	 * the screen it replaces). Returns false, showing nothing, when
	 * the id has no screen.
	 */
	private synchronized boolean display(int id, boolean push) {
		Object next = getScreen(id);
		if (next == null) return false;
		// The name line shows only what an item of the screen shown publishes from now on.
		BaseScreen.navigator.hidden = true;
		if (next instanceof BaseScreen) {
			// Showing the screen on display again (TaskLoader after the contacts) is no new step.
			if (push && id != currentScreenId) ((BaseScreen) next).setMode(currentScreenId);
			// The connecting screen shown without push takes the place of the screen on display
			// (ShareScreen, a redirect to 13): the request returns where that screen returns.
			else if (!push && next instanceof ConnectingScreen && currentScreen instanceof BaseScreen
					&& currentScreen != next) ((BaseScreen) next).setMode(((BaseScreen) currentScreen).mode);
		} else {
			if (id == MAP_SCREEN && push) mapReturnId = currentScreenId;
		}
		// The map follows the GPS only while it is shown.
		if (id == MAP_SCREEN || id == ROUTE_VIEW) {
			MapController core = AppState.getInstance().core;
			BaseScreen.navUpdater.setTask(core.mapCamera);
			// Entering the map sets its mode again: the plain map lets the tile loader show tiles
			// (hideNotify stopped it) and loads those around the position.
			core.mapView.setNavigating(id == ROUTE_VIEW);
		} else if (currentScreenId == MAP_SCREEN || currentScreenId == ROUTE_VIEW) {
			BaseScreen.navUpdater.setTask(null);
		}
		if (currentScreen instanceof BaseScreen && currentScreen != next) {
			((BaseScreen) currentScreen).onHide();
		}
		currentScreen = next;
		if (id != currentScreenId) previousScreenId = currentScreenId;
		currentScreenId = id;
		mode = id;
		// onShow comes first: screens clear there what getDisplayable then builds anew
		// (EntryListScreen, NavigationScreen, RouteEditScreen, BrowseScreen).
		if (next instanceof BaseScreen) ((BaseScreen) next).onShow();
		// Asked only now, so a dialog the screen opens instead (it then returns null) has the
		// screen as its owner.
		Displayable displayable = (next instanceof BaseScreen)
				? ((BaseScreen) next).getDisplayable() : (Displayable) next;
		// The form shown takes the repaints of its items, also when it is shown again: the
		// displayable already on display is only repainted (the emulator's setCurrent would send
		// it a hideNotify after its showNotify, and the form would stop repainting).
		Constants.currentScreen = (displayable instanceof FocusListener) ? (FocusListener) displayable
				: (next instanceof FocusListener) ? (FocusListener) next : null;
		// setCurrent takes effect later (the emulator queues it): getCurrent still names the
		// displayable a just-queued switch leaves, so it counts only when it was the last one set.
		Display screen = Display.getDisplay(midlet);
		if (displayable != null && displayable == screen.getCurrent() && displayable == lastSet) {
			if (displayable instanceof Canvas) ((Canvas) displayable).repaint();
		} else if (displayable != null) {
			screen.setCurrent(displayable);
			lastSet = displayable;
		}
		return true;
	}

	/** The displayable display() last handed to setCurrent. */
	private Displayable lastSet;

	/** Id of the screen shown before the current one; back() returns to it. */
	public int previousScreenId = -1;

	/**
	 * Shows again the screen that was on display before the current one, without push.
	 */
	public final void back() {
		display(previousScreenId, false);
	}

	/**
	 * Shows the "please wait" notice (text 69) over the screen until clear() is called.
	 */
	public final void showWait() {
		setOverlay(new Tooltip(BaseScreen.controller.getText((short) 69), 50));
	}

	/** Takes the notice of showWait (or any overlay notice) away. */
	public final void clear() {
		setOverlay(null);
	}

	/**
	 * Shows the help on topic (HelpScreen.loadHelp) as the next step; its Back returns to the
	 * screen on display now.
	 */
	public final void showHelp(int topic) {
		((HelpScreen) getScreen(HELP_SCREEN)).loadHelp(topic);
		display(HELP_SCREEN, true);
	}

	public final void showScreen(int id, boolean push) {
		display(id, push);
	}

	/**
	 * Shows screen id again when it is the one on display, so it is built anew from new data
	 * (TaskLoader after the contacts: the place wizard 25, else the recommend screen 22); false
	 * when another screen is on display.
	 */
	public final boolean showScreen(int id) {
		if (id != currentScreenId) return false;
		return display(id, true);
	}

	/**
	 * The data of list kind listMode (1 favourites, 8 top regions, 4 user rights) changed after a
	 * sync: the screen on display is repainted so it shows the new data. The kinds are the ids of
	 * the screens that show them (1 favourites list, 8 search form with the region, 4 settings);
	 * that screen, when on display, is built again from the new data.
	 */
	public final void setMode(int listMode) {
		if (listMode == currentScreenId) {
			display(listMode, false);
			return;
		}
		Displayable shown = Display.getDisplay(midlet).getCurrent();
		if (shown instanceof Canvas) ((Canvas) shown).repaint();
	}

	/** The route planner while it shows a route (MainScreen registers itself), else null. */
	public ScreenHost routeHost;

	public final void setScreen(ScreenHost host) {
		routeHost = host;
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
	 * Shows a dialog over the screen on display (ConnectScreen; type 3 asks OK/Cancel, 4 has only
	 * Back, others Back and Help). The answer comes back through handleResult.
	 */
	public final void showMessage(String title, String text, int type) {
		dialogOwner = currentScreen;
		dialogOwnerId = currentScreenId;
		Display.getDisplay(midlet).setCurrent(new ConnectScreen(title, text, type).getDisplayable());
	}

	/**
	 * Answer of the dialog (0 OK, 1 Cancel, 2 Back, 3 Help). The screen that opened it gets it
	 * through accepts; when that returns true the screen is shown again, otherwise the screen has
	 * shown what follows itself.
	 */
	public final void handleResult(int answer) {
		if (dialogOwner instanceof BaseScreen && !((BaseScreen) dialogOwner).accepts(answer)) return;
		display(dialogOwnerId, false);
	}

	/** Same as showMessage(title, text, type). */
	public final void showAlert(String title, String text, int type) {
		showMessage(title, text, type);
	}

	/**
	 * Notice that a place was received by SMS from sender, shown over the map for 10 seconds.
	 */
	public final void notifyMessage(String sender) {
		MessageQueue.getInstance().enqueue(new Tooltip(sender, 50, 10));
		if (currentScreenId != 26) screens[26] = null; // Verlauf lists it when next shown
	}

	/** Same as showMessage(title, text). */
	public final void showDialog(String title, String text) {
		showMessage(title, text);
	}

	/**
	 * Loading the phone contacts was refused: the contact screen on display (the place wizard 25,
	 * else the recommend screen 22) is built again without the phone book.
	 */
	public final void onLoadFailed() {
		if (!showScreen(25)) showScreen(22);
	}

	/**
	 * Draws the overlay notice, if any, with its bottom edge above height; without one the name
	 * line (BaseScreen.navigator: the focused item's name, BaseScreen.showMessage) takes its place.
	 */
	public final void drawFrame(Graphics g, int height) {
		Tooltip current = overlay;
		if (current != null) current.paint(g, height);
		else BaseScreen.navigator.paint(0, height, 0, Display.getDisplay(midlet).getCurrent().getWidth(), g);
	}

	/** Same as drawFrame(g, height). */
	public final void paint(Graphics g, int height) {
		drawFrame(g, height);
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
	 * MapView: the keys of the route screens (KeyScreen): '#' goes on to the next of map, route
	 * view and itinerary while a route exists, '*' to the shortcut screen.
	 */
	public final boolean consumesKey(int keyCode) {
		return ((KeyScreen) getScreen(23)).handleKey(keyCode);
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
