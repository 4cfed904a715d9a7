package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.pim.Contact;

/**
 * AppState: Central container for application state management. 
 * Stores user preferences, route input, map selection and 
 * various flags, and reads and writes them as numbered fields.
 */
public final class AppState {
	/**
	 * Single shared instance; it stays null until create() runs, so getInstance() returns null
	 * before that.
	 */
	private static AppState instance;

	public static final AppState getInstance()
	{
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 * This method is not synchronized.
	 */
	public static final AppState create(MapResources resource, FailoverHttpClient host, String lang1, String lang2)
	{
		if (instance == null) instance = new AppState(resource, host, lang1, lang2);

		return instance;
	}

	public final TaskQueue menuItems;

	public final FailoverHttpClient httpClient;

	/** The same server connection as httpClient, under the name its readers use. */
	public final FailoverHttpClient display;

	public final MapResources resources;
	public final MapController core;
	public boolean loaded = false;

	public MapData mapData;

	public int subMode = 0;

	public int flagsMask = 0xf;

	public int spareCount;
	public int spareIndex;
	public ListItem pendingPoint;
	/**
	 * Pick mode of the nearby search (screen 17): FIRE on the map stores the cursor point in
	 * pendingPoint and shows screen 17; the result list (27/12) puts the picked place in
	 * currentItem and shows 17; the place details return to 17.
	 */
	public boolean awaitingEnd;
	/** Display mode of the route planner (MainScreen): nonzero puts the focus on the destination row. */
	public int displayMode;

	private AppState(MapResources mapResources, FailoverHttpClient httpClient, String lang1, String lang2)
	{
		this.resources = mapResources;
		this.httpClient = httpClient;
		this.display = httpClient;

		core = new MapController(this.resources);

		String resLang = "DE_A1";
		// The built-in language must exist before anything else; lang1 then replaces it only if it
		// names a known language.
		if (!selectLanguage(resLang))
			throw new Error ("Compiled-for-default-language " + resLang + " not supported!");

		selectLanguage(lang1);
		RecordStoreManager recStore = RecordStoreManager.getInstance();
		// loadSettings fills fields through readField; when it reports nothing stored, the map
		// position and level get their initial values.
		if (!recStore.loadSettings(this)) {
			// no stored settings: use initial values
			core.setPosition(575158228, 195334856);
			level = 0;
		}

		// Selects resLang again after settings are loaded, by name or else by category, so
		// construction ends with that language whatever lang1 or stored field 4 chose.
		if (!selectLanguage(resLang) && !selectLanguageByName(resLang))
			throw new Error ("Compiled-for-language " + resLang + " not supported!");

		recStore.loadNavigation(this);
		// The zoom settings setPosition loaded above; MapController.start4 applies them again.
		zoomSettings = MapController.getCurrentPage();

		// Created last, so loading settings or navigation must not use menuItems.
		menuItems = new TaskQueue();
	}

	public final void initMenu()
	{
		// label0 is "/4)", so the first item reads "<text 367> (1/4)".
		String label0 = new StringBuffer().append("/").append(Integer.toString(4)).append(")").toString();
		String label1 = resources.getText((short) 367) + " (";

		menuItems.enqueue(new SyncTask(2, name, 14, label1+Integer.toString(1)+label0));
		menuItems.enqueue(new SyncTask(4, null, 13, label1+Integer.toString(2)+label0));
		menuItems.enqueue(new TaskLoader(3, 12, label1+Integer.toString(3)+label0));
		menuItems.enqueue(new TaskLoader(2, 11, label1+Integer.toString(4)+label0));
		menuItems.enqueue(new SyncTask(3, PendingList.getInstance(), 10, resources.getText((short) 306)));
	}

	public String title = "";
	public String subtitle = "";
	public String address = "";

	public final void setTitle(String v)
	{
		if (v == null) throw new IllegalArgumentException();
		title = v;
	}

	public final void setSubtitle(String v)
	{
		if (v == null) throw new IllegalArgumentException();
		subtitle = v;
	}

	public final void setAddress(String v)
	{
		if (v == null) throw new IllegalArgumentException();
		address = v;
	}

	private Pair routeOption;
	private String typeName;

	/**
	 * Resolved lazily from typeName, which field 21 restores; no match, or a null typeName, falls
	 * back to the first category, so categories must not be empty.
	 */
	public final Pair getRouteOption()
	{
		if (routeOption == null) {
			Pair[] categories = resources.categories;
			int i=0;
			while (i < categories.length && ! categories[i].label.equals(typeName)) i++;
			if (i == categories.length) i = 0;
			routeOption = categories[i];
		}
		return routeOption;
	}

	public final void setRouteOption(Pair v)
	{
		if (v == null) throw new IllegalArgumentException();
		routeOption = v;
	}

	public String destination = "";

	public final void setDestination(String v)
	{
		if (v == null) throw new IllegalArgumentException();
		destination = v;
	}

	public Waypoint2 selectedMap;

	public final void setSelectedMap(Waypoint2 v)
	{
		if (v == null) throw new IllegalArgumentException();
		selectedMap = v;
	}

	public Element currentRequest;

	/**
	 * Needs a selected map plus a title or a destination.
	 */
	public final synchronized boolean hasRouteInput()
	{
		if ((title.length() == 0 && destination.length() == 0) || selectedMap == null)
			return false;
		else
			return true;
	}

	public final synchronized TitledEntry buildTitleRequest()
	{
		if (hasRouteInput()) {
			String fullTitle = title;
			// Title "A" with subtitle "B" gives "A B"; an empty title with a non-empty subtitle
			// stays empty.
			if (title.length() != 0 && subtitle.length() != 0) fullTitle = fullTitle + " " + subtitle;
			TitledEntry request = new TitledEntry(fullTitle, destination, selectedMap);
			// currentRequest keeps the last built request; a null return leaves it unchanged.
			currentRequest = request;
			return request;
		}
		else {
			return null;
		}
	}

	public final synchronized boolean hasAddressInput()
	{
		if ((address.length() == 0 && destination.length() == 0) || selectedMap == null)
			return false;
		else
			return true;
	}

	public final synchronized TitledItem buildAddressRequest()
	{
		if (hasAddressInput()) {
			TitledItem tmp = new TitledItem(address, destination, selectedMap);
			currentRequest = tmp;
			return tmp;
		}
		else {
			return null;
		}
	}

	public final synchronized boolean hasRouteOption()
	{
		if (routeOption == null || selectedMap == null)
			return false;
		else
			return true;
	}

	public final synchronized Waypoint buildRouteRequest()
	{
		if (hasRouteOption()) {
			Waypoint tmp = new Waypoint(routeOption, destination, selectedMap);
			currentRequest = tmp;
			return tmp;
		}
		else {
			return null;
		}
	}

	public final synchronized NamedEntry buildLocationRequest()
	{
		if (hasLocation()) {
			NamedEntry tmp = new NamedEntry(location, currentItem);
			currentRequest = tmp;
			return tmp;
		}
		else {
			return null;
		}
	}

	/**
	 * location has no default and must be set before this is called.
	 */
	public final synchronized boolean hasLocation()
	{
		if (location.length() != 0 && currentItem != null)
			return true;
		else
			return false;
	}

	public LocatedItem locatedItem;


	// ROUTE PLANNER

	private ListItem startPoint;

	public final void setStartPoint(ListItem curr)
	{
		startPoint = curr;
		// Slot 0 holds the start viewport and slot 1 the end; a null point only clears the field.
		if (curr != null) core.setViewport(curr.getEnd(), curr.getStart(), 0, false);
	}

	public final ListItem getStartPoint()
	{
		if (startPoint == null) return null;
		return startPoint;
	}

	private ListItem endPoint;

	public final void setEndPoint(ListItem curr)
	{
		endPoint = curr;
		if (curr != null) core.setViewport(curr.getEnd(), curr.getStart(), 1, false);
	}

	public final ListItem getEndPoint()
	{
		if (endPoint == null) return null;
		return endPoint;
	}

	public GpsSession routeRequest;

	// request type run by the connection screen (3 route, 12 reroute), the screen to return to,
	// and the request mode (0 for a reroute, as the settings request sets it)
	public int requestType;
	public int returnMode;
	public int requestMode;

	/**
	 * Recipient of the request on screen 14: the e-mail address, or the phone number (":16235"
	 * added for a place message) that SmsMessenger sends to; the share, recommend and hotline
	 * screens set it.
	 */
	public String requestBase;
	/** Place sent by request 16 (SMS) or 17 (e-mail). */
	public ListItem selectedListItem;
	/**
	 * Search results: place sent by request 5 (map by e-mail or SMS) and asked about by request 9
	 * (POI info, a MapEntry); first index of the next block of request 2 ("more" on the result
	 * list).
	 */
	public LocatedItem selectedItem;
	public int requestOffset;
	/** Request 7 (activation) arguments; the activation request itself sends neither. */
	public String storeKey, storeValue;

	/** Tab of the search form (0 street, 1 name, 2 category) shown last. */
	public int settingsTab;
	/** Code of the hotline topic sent by the position report (requests 14/18). */
	public String lastError;
	/** Set when the hotline screen starts its request. */
	public boolean dialing;
	/** Active route guidance for the position report; its route code has no writer. */
	public Guidance activeRoute;

	public final synchronized GpsSession buildRoute()
	{
		// Start and end must both be set and unequal by equals(); an existing calculator is
		// paused, never created here.
		if (startPoint != null && endPoint != null && ! startPoint.equals(endPoint)) {
			routeRequest = new GpsSession(startPoint, endPoint);
			if (routeCalculator != null) routeCalculator.pauseRoute();
			return routeRequest;
		}
		else
			return null;
	}

	public final void clearRoute()
	{
		routeRequest = null;
	}

	public int routeFlags = 0;
	public int routeMode = 0;

	public StoredValue storedValue;

	public final void setRenderer(StoredValue curr)
	{
		storedValue = curr;
		// Reapplies routeMode so the sampling level follows the new renderer.
		if (storedValue != null) setRouteMode(routeMode);
	}

	public String locationName = "";
	public String locationAddress = "";

	public final void setLocation(String t1, String t2)
	{
		locationName = t1;
		locationAddress = t2;
	}

	// PREFERENCES

	public int level;

	public static final LocalizedName[] languages = {
		new LocalizedName("DE_A1", "german", "Deutsch"),
		new LocalizedName("EN_A1", "english", "English"),
	};
	public LocalizedName language;

	public final boolean selectLanguage(String lang)
	{
		if (lang == null) return false;

		// Matches name case-insensitively; an unknown or null lang returns false and keeps the
		// current language.
		int i=0;
		while (i < languages.length && ! languages[i].name.equalsIgnoreCase(lang)) i++;
		if (i == languages.length) return false;
		language = languages[i];
		return true;
	}

	private boolean selectLanguageByName(String lang)
	{
		if (lang == null) return false;

		int i=0;
		while (i < languages.length && ! languages[i].category.equalsIgnoreCase(lang)) i++;
		if (i == languages.length) return false;
		language = languages[i];
		return true;
	}

	public final void setRouteMode(int v)
	{
		routeMode = v;

		if (storedValue == null) return;

		if (storedValue.hidden) {
			// When hidden but not enabled, routeMode itself is overwritten with 5, not just the
			// sampling level.
			if (! storedValue.enabled) routeMode = 5;
			TrackLogger.setProfile(routeMode);
		}
		else
			TrackLogger.setProfile(0);
	}

	public int vehicleType;

	private String[] vehicleTypes = {
		"passengercar",
		"pedestrian",
		"taxi"
	};

	public final String getVehicleType()
	{
		// vehicleType comes unchecked from field 5 and must stay in 0..2.
		return vehicleTypes[vehicleType];
	}

	public int routeCostIndex = 2;

	private String[] routeCosts = {
		"route_costB",
		"route_costA",
		"route_costC"
	};

	public final String getRouteCost()
	{
		// routeCostIndex comes unchecked from field 6 and must stay in 0..2; the default 2 selects
		// "route_costC".
		return routeCosts[routeCostIndex];
	}

	public int costAState = 0, costBState = 0;

	public final boolean isCostA()
	{
		// A state of 0 means on; fields 7 and 8 store the raw int.
		return costAState == 0;
	}

	public final boolean isCostB()
	{
		return costBState == 0;
	}

	public String lastUrl;
	public String lastText;

	public ScheduleState dataStore;

	public final void initData()
	{
		dataStore = new ScheduleState();
		networkTask = new NetworkTask(dataStore);
	}

	private NetworkTask networkTask;

	// ROUTE CALCULATOR

	private RouteFollower routeCalculator;

	public final RouteFollower getRouteCalculator()
	{
		// Built once from dataStore and networkTask as they are at the first call, so initData
		// must run before.
		if (routeCalculator == null) {
			routeCalculator = new RouteFollower(dataStore, AudioEngine.getInstance(), networkTask);
		}
		return routeCalculator;
	}

	public boolean optionA = true, optionB = false;
	private static boolean flagEnabled = false;

	public Waypoint2[] mapList;

	public final void setMaps(Waypoint2[] v)
	{
		mapList = v;
		if (name == null) return;

		// Restores the map whose name field 2 saved into note; no match selects the first, so v
		// must be non-empty here.
		int i=0;
		while (i < mapList.length && ! note.equals(mapList[i].name)) i++;
		if (i == mapList.length) i=0;
		selectedMap = mapList[i];
	}

	public int mask = 0x3f;

	public boolean showLabels = true;
	public boolean showIcons = true;
	public String name = "";
	public String note = "";

	public RecordEntry favorite;
	public ListItem lastPoint;

	// keys handled by readField() and writeField()
	public static final int[] fieldKeys = {
		9, 10, 11, 14, 16, 0, 1, 2, 3, 4, 5, 6, 7, 8, 17, 18, 19, 20, 21
	};
	public Contact[] contacts;
	public final synchronized boolean isFlagEnabled()
	{
		return flagEnabled;
	}
	public final synchronized void setFlagEnabled(boolean v)
	{
		flagEnabled = v;
		// Also pushed to networkTask once initData has created it.
		if (networkTask != null) networkTask.enabled = v;
	}

	/**
	 * Each key reads exactly what writeField writes for it. Keys 12 and 13 are only read and hold
	 * an int where 0 means true. An unknown key reads nothing and leaves the stream where it was.
	 */
	public void readField(int key, DataInput src) throws IOException
	{
		switch (key) {
		case 0:
			int i1 = src.readInt();
			int i2 = src.readInt();
			core.setPosition(i1, i2);
			break;
		case 1: core.setTouchMode(src.readByte()); break;
		// Field 2 holds the selected map name; it lands in note and is applied by setMaps.
		case 2: note = src.readUTF(); break;
		case 3: level = src.readInt(); break;
		// An unknown stored language is ignored and the current one stays.
		case 4: selectLanguage(src.readUTF()); break;
		case 5: vehicleType = src.readInt(); break;
		case 6: routeCostIndex = src.readInt(); break;
		case 7: costAState = src.readInt(); break;
		case 8: costBState = src.readInt(); break;

		case 9:
			AppController.DEFAULT_SCREEN = src.readInt();
			break;
		case 10: optionA = src.readBoolean(); break;
		case 11:
			flagEnabled = src.readBoolean();
			break;

		case 12: optionA = src.readInt() == 0; break;
		case 13: flagEnabled = src.readInt() == 0; break;
		case 14:		showLabels = src.readBoolean();
				showIcons = src.readBoolean();
				break;
		case 16: mask = src.readInt(); break;
		case 17: title = src.readUTF(); break;
		case 18: subtitle = src.readUTF(); break;
		case 19: address = src.readUTF(); break;
		case 20: destination = src.readUTF(); break;
		case 21:
			typeName = src.readUTF();
			break;
		}
	}

	/**
	 * Returns false when nothing is stored for key: no selected map, no route option, an unknown
	 * key, or whatever writeNonEmpty reports.
	 */
	public boolean writeField(int key, DataOutput dest) throws IOException
	{
		switch (key) {
		case 0: {
			ScoreRecord curr = core.getCameraState();
			dest.writeInt(curr.width);
			dest.writeInt(curr.height);
			break;
		}
		case 1: dest.writeByte(core.getCurrentMode()); break;
		case 2: if (selectedMap == null) return false; dest.writeUTF(selectedMap.name); break;
		case 3: dest.writeInt(level); break;
		case 4: dest.writeUTF(language.name); break;
		case 5: dest.writeInt(vehicleType); break;
		case 6: dest.writeInt(routeCostIndex); break;
		case 7: dest.writeInt(costAState); break;
		case 8: dest.writeInt(costBState); break;
		case 9: dest.writeInt(AppController.DEFAULT_SCREEN); break;
		case 10: dest.writeBoolean(optionA); break;
		case 11:
			dest.writeBoolean(flagEnabled);
			break;
		case 14: dest.writeBoolean(showLabels); dest.writeBoolean(showIcons); break;
		case 16: dest.writeInt(mask); break;
		case 17: return UrlEncoder.writeNonEmpty(title, dest);
		case 18: return UrlEncoder.writeNonEmpty(subtitle, dest);
		case 19: return UrlEncoder.writeNonEmpty(address, dest);
		case 20: return UrlEncoder.writeNonEmpty(destination, dest);
		// Stores the label only; readField puts it in typeName and getRouteOption maps it back to
		// a category.
		case 21: if (routeOption == null) return false; dest.writeUTF(routeOption.label); return true;
		default: return false;
		}

		return true;
	}

	///
	/// Reads the fixed sequence of settings fields 0..11.
	///
	public final void readState(DataInputStream src) throws IOException
	{
		// Order follows the stream layout: fields 0 to 8, four skipped bytes, then 9 to 11. Fields
		// 2 and 4 are UTF strings, so offsets after them vary.
		readField(0, src);
		readField(1, src);
		readField(2, src);
		readField(3, src);
		readField(4, src);
		readField(5, src);
		readField(6, src);
		readField(7, src);
		readField(8, src);
		// These four bytes sit between fields 8 and 9 and go into no field.
		src.skipBytes(4);
		readField(9, src);
		readField(10, src);
		readField(11, src);
	}

	private StartPageHandler settings;

	public final StartPageHandler getSettings()
	{
		if (settings == null) {
			settings = new StartPageHandler();
		}
		return settings;
	}

	public static byte MODE_A = 1, MODE_B = 2;
	public static byte MODE_C = 3;

	public byte defaultMode = MODE_A;

	public Contact[] contactList;

	/**
	 * Contacts loading by TaskLoader 1: STATE_NONE before, STATE_LOADING while reading and after,
	 * STATE_FAILED when refused. The place wizard (PlaceSearchScreen) offers the phone book unless
	 * it was refused and starts the loading while it is STATE_NONE.
	 */
	public int state;
	public static final int STATE_NONE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 2;

	public String extraText = "";
	public String extra = "";
	public String caption;
	public int pendingCount;

	public boolean debug;

	public String location;
	public boolean finished;

	public ListItem target;

	/** Activation code from the JAD (WF-Activation); null when absent or empty. */
	public String activation;
	/** User id; cleared when an activation supplies the user name. */
	public String userId;
	/** True when the MIDlet is signed as Java Verified. */
	public boolean verified;
	/** When true, RecordStoreManager reports fixed account placeholders instead of the stored ones. */
	public boolean useFixedAccount;
	/** Route input texts kept in the "navigation" store. */
	public String fromText;
	public String toText;
	/** Map zoom settings in use at start. */
	public ZoomSettings zoomSettings;

	/** Bluetooth GPS: search devices before the next connect; btspp URL of the chosen device. */
	public boolean startRequested;
	public String pendingRequest;

	/** Item handed to the favourite editor (screen 6), which reads it to edit and save. */
	public ListItem currentItem;

	/**
	 * The favourite chosen in the list: shown by the details screen (5), sent by requests 4/15;
	 * the editor puts the saved replacement here.
	 */
	public RecordEntry selectedEntry;

	/** What a picked place is for, set by the route planner: 1 start, 2 destination. */
	public int pendingAction;

	/**
	 * POI categories and their per-category counts as the other version's category and result
	 * list screens (ListScreen, PagedListScreen, ResultListScreen) read them; nothing fills them in
	 * this version.
	 */
	public PoiCategories categories;
	public CategoryCounts categoryCounts;

	/** Menu layout kind the other version's NavigationAction keys its view mode on (0-6). */
	public int menuStyle;
}
