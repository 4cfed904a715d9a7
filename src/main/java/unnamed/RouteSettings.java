/*
 * Keeps the navigator's route-planning state and user preferences in one instance, made by create
 * and fetched by getInstance. Addresses, a chosen option and the categories form a Display2
 * request. Start and end points become a pending Guidance in commitRoute, which activateRoute
 * promotes to the active route handed to the tracker and map controller. Construction picks the
 * language from the allowed table, and preferences move through streams one numeric field id at a
 * time via readField and writeField.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;

import wmmg.MIDletBoot;

public final class RouteSettings {
	/**
	 * Null until create runs; getInstance returns it as is.
	 */
	private static RouteSettings instance;
	/**
	 * Makes sendHeaders post only once unless forced.
	 */
	private boolean headerSent = false;
	private String customText;
	private boolean customTextSet = false;
	public final TaskQueue messages;
	public boolean optionEnabled = false;
	public Network profile;
	public RouteType routeType;
	public Display2 routeRequest;
	public String startAddress;
	public String endAddress;
	public boolean useCurrentLocation;
	private String pendingProfileName;
	public Pair selectedOption;
	public RouteMode selectedMode;
	public RouteInfo startPoint;
	public RouteInfo endPoint;
	public Guidance activeRoute;
	/**
	 * Written under this object's lock in commitRoute and activateRoute but read and cleared
	 * elsewhere without it; volatile makes each write visible to other threads.
	 */
	public volatile Guidance pendingRoute;
	/**
	 * Set by setStartPoint and setEndPoint: false when the new point equals the old one, true when
	 * it differs.
	 */
	public boolean changed = false;
	public int resultCount = 0;
	public int pointIndex = 0;
	public final MapResources textResources;
	public Layer eventSink;
	public final Settings store;
	/**
	 * Overwritten by field 0 in readField. writeField for field 0 writes the camera's end and
	 * start instead, so a round trip loads those values here.
	 */
	public int checksumA = 575158228;
	public int checksumB = 195334856;
	public double averageSpeed = 35.0;
	public int preference = 2;
	public MapController uiController;
	public short selectedIndex = -1;
	public int status = 0;
	public int maxPoints = 15;
	public RouteInfo viaPoint;
	public String tripName = "";
	public String tripLabel = "";
	public RouteName routeOptions;
	public String mapData;
	public int maxDistance;
	public String recordTitle;
	public String recordSubtitle;
	public String recordUrl;
	public String recordInfo;
	public boolean recordFlag = false;
	public int languageIndex = -1;
	public String tripId;
	public String serviceId;
	public boolean tollFree;
	public int roadType = 0;
	public int vehicleIndex;
	private static final Language[] languageTable = new Language[] {new Language(Language.GERMAN, "DE_A1"), new Language(Language.ENGLISH, "EN_A1")};
	public final Language[] allowedLanguages;
	public Language language;
	private String[] vehicleTypes;
	public int costIndex = 2;
	private String[] costProfiles;
	public int ferryMode = 0;
	public int motorwayMode = 0;
	public RouteState engine;
	public SoundConductor navigator;
	public RouteTracker routeCalculator;
	public boolean showWarnings;
	public boolean autoRoute;
	private static boolean muted;
	public int optionMask;
	public boolean showSpeedLimit;
	public boolean showTraffic;
	public RouteType[] routeTypes;
	public String title;
	private int routeTypeId;
	public RouteInfo waypoint;
	public int maxRoutes;
	public boolean reroute;
	public int routeLevel;
	/** Route mode the route task picks from its list (2, 20 or 22; see RouteTask.setRouteMode). */
	public int routeMode;
	public int zoom;
	public int scale;
	/**
	 * Field ids in a fixed order for readField and writeField; an id with no case there, such as
	 * 26, reads and writes nothing.
	 */
	public static final int[] menuOrder = new int[] {9, 10, 11, 14, 16, 29, 30, 31, 0, 1, 27, 3, 4, 5, 6, 7, 8, 19, 20, 21, 23, 24, 26};
	public Contact[] contacts;
	/**
	 * Assigned 1, 2 and 3 in the static block at the end of the class, before any instance exists.
	 */
	public static byte ROUTE_TYPE_FASTEST;
	public static byte ROUTE_TYPE_SHORTEST;
	public static byte ROUTE_TYPE_ECO;
	public byte routeTypeCode;
	public Contact[] selectedContacts;
	private StartPageHandler cache;
	public PoiCategories categories;
	public MIDletBoot midlet;
	public Timer2 platform;
	
	 public static final RouteSettings getInstance() {
	 		return instance;
	 		}
	 	
	 
	/**
	 * Only the first call uses its arguments; later calls return the existing instance unchanged.
	 */
	public static final RouteSettings create(MapResources textResources, Settings store, MIDletBoot midlet, Timer2 platform) {
		if (instance == null) {
			instance = new RouteSettings(textResources, store, midlet, platform);
			}
			
	 	return instance;
		}
		
	
	/**
	 * The allowed languages and the map controller must exist before initLanguage runs, because
	 * setLanguage passes the chosen language to the controller.
	 */
	private RouteSettings(MapResources textResources, Settings store, MIDletBoot midlet, Timer2 platform) {
		this.showWarnings = true;
		this.autoRoute = false;
		this.optionMask = 63;
		this.showSpeedLimit = true;
		this.showTraffic = true;
		this.title = "";
		this.routeTypeId = -1;
		this.maxRoutes = 2;
		this.reroute = true;
		this.routeLevel = 1;
		this.zoom = 6;
		this.scale = 1;
		this.routeTypeCode = RouteSettings.ROUTE_TYPE_FASTEST;
		this.vehicleTypes = new String[] {"passengercar", "pedestrian", "taxi"};
		this.costProfiles = new String[] {"route_costB", "route_costA", "route_costC"};
		this.textResources = textResources;
		this.store = store;
		this.midlet = midlet;
		this.platform = platform;
		this.allowedLanguages = this.buildAllowedLanguages();
		this.uiController = new MapController(this.textResources);
		this.routeTypeId = 63;
		// This version's settings are loaded and saved through AppState (RecordStoreManager
		// loadSettings/loadNavigation); nothing stores a RouteSettings, so there is nothing to load.
		this.initLanguage(midlet);
		// languageIndex is still -1 here, so it is derived from the code prefix: EN gives 1, US
		// gives 2, and anything else gives 0. The only enabled code, DE_A1, gives 0.
		if (this.languageIndex == -1) {
			if (this.language.code.startsWith("EN")) {
				this.languageIndex = 1;
				} else if (this.language.code.startsWith("US")) {
				this.languageIndex = 2;
				} else {
				this.languageIndex = 0;
				}
			}
		
		if (this.routeTypeId == -1) {
			this.routeTypeId = this.language.imageIndex;
			}
		
		this.messages = new TaskQueue();
		}
	
	/**
	 * Throws Error when no language is allowed and keeps a language already set. Otherwise it
	 * matches the platform language name against the codes, ignoring case (de_a1 selects DE_A1),
	 * and falls back to the first allowed language when nothing matches.
	 */
	private void initLanguage(MIDletBoot boot) {
		if (this.allowedLanguages.length == 0) {
			throw new Error("No allowed languages");
			} else if (this.language != null) {
			} else if (this.selectLanguageByName(boot.getLanguageName())) {
			} else {
			this.setLanguage(this.allowedLanguages[0]);
			}
}
	
	/**
	 * Posts, in order: message 2 with the title, message 4, then message 11 with a non-empty
	 * custom text or else the summary, and finally message 8 with the categories. All carry byte
	 * 10 and caption text 367. The custom-text step is skipped once setCustomText has run.
	 */
	public final void sendHeaders(boolean force) {
		if (!force && this.headerSent) {
			} else {
			this.headerSent = true;
			String caption = this.textResources.getText((short)367);
			this.messages.enqueue(new Message((short)2, this.title, (byte)10, caption));
			this.messages.enqueue(new Message((short)4, null, (byte)10, caption));
			if (!this.customTextSet) {
				if (this.customText != null && this.customText.length() != 0) {
					this.messages.enqueue(new Message((short)11, this.customText, (byte)10, caption));
					} else {
					this.sendSummary();
					}
				}
			
			this.messages.enqueue(new Message((short)8, this.categories, (byte)10, caption));
			}
	}
	
	public final void ensureConfigured() {
	 // A missing or empty title, or a null routeOptions, customText or categories, forces the
	 // headers to be posted again.
	 if (this.title == null || ""
	 						.equals(this.title) || this.routeOptions == null || this.customText == null || this.categories == null) {
	 		this.sendHeaders(true);
	 		}
	 	
	 	}
	
	public final void setCustomText(String text) {
		this.customText = text;
		this.customTextSet = true;
		}
	
	public final void clearCustomText() {
		// Leaves customTextSet unchanged, so a later sendHeaders that still checks the custom text
		// sends the summary instead.
		this.customText = "";
		}
	
	public final void sendSummary() {
		this.messages.enqueue(new Message((short)3, NaviSession
				.getInstance(), (byte)10, this.textResources.getText((short)306)));
		}
	
	public final Network getProfile() {
		return this.profile == null ? Network
				.getDefault() : this.profile;
		}
	
	/**
	 * A name loaded as field 21 is resolved lazily against the category labels of the text
	 * resources and then cleared. An unknown name picks the first category, and an empty category
	 * array throws ArrayIndexOutOfBoundsException. Without a pending name, the previous selection
	 * is returned.
	 */
	public final Pair resolveOption() {
		int index;
		if (this.pendingProfileName != null) {
			for (index = 0; index < (this.textResources.categories).length && !(this.textResources.categories)[index].label
					.equals(this.pendingProfileName); ++index) {
				}
			
			if (index == (this.textResources.categories).length) {
				index = 0;
				}
			
			this.selectedOption = (this.textResources.categories)[index];
			this.pendingProfileName = null;
			}
		
		return this.selectedOption;
		}
	
	public final void setRouteType(RouteType type) {
		if (type == null) {
			throw new IllegalArgumentException();
			} else {
			this.routeType = type;
			}
		}
	
	private boolean hasRouteInput() {
		// No request is possible without categories; after that, any non-empty address or the
		// current-location flag is enough.
		if (this.categories == null) {
			return false;
			} else if (this.startAddress != null && this.startAddress
					.length() != 0) {
			return true;
			} else if (this.endAddress != null && this.endAddress
					.length() != 0) {
			return true;
			} else {
			return this.useCurrentLocation;
			}
		}
	
	public final synchronized Display2 buildRequest() {
		if (this.hasRouteInput()) {
			String start = this.startAddress;
			boolean useProfile = false;
			// A chosen option's label replaces the typed start address and marks the request as
			// using a profile.
			if (this.selectedOption != null) {
				start = this.selectedOption.label;
				useProfile = true;
				}
			
			Display2 req = new Display2(start, this.endAddress, this.useCurrentLocation, useProfile, this.routeType);
			this.routeRequest = req;
			return req;
			} else {
			return null;
			}
		}
	
	public final void setStartPoint(RouteInfo point) {
		// Begins as changed and clears the flag only for a point equal to the current one. A
		// different point moves viewport slot 0 to it. Null clears the point and leaves changed
		// true. Both point setters reset pointIndex to 0.
		this.changed = true;
		if (point != null) {
			if (point.equals(this.startPoint)) {
				this.changed = false;
				} else {
				this.uiController.setViewport(point.getX(), point.getY(), 0, false);
				}
			}
		
		this.startPoint = point;
		this.pointIndex = 0;
		}
	
	public final void setEndPoint(RouteInfo point) {
		// Unlike setStartPoint, null leaves changed as it was; a different point moves viewport
		// slot 1.
		if (point != null) {
			if (point.equals(this.endPoint)) {
				this.changed = false;
				} else {
				this.changed = true;
				this.uiController.setViewport(point.getX(), point.getY(), 1, false);
				}
			}
		
		this.endPoint = point;
		this.pointIndex = 0;
		}
	
	public final synchronized Guidance commitRoute() {
		// A new object on each call, so only the latest commit can later be activated; any
		// calculation still running is aborted.
		this.pendingRoute = new Guidance(this.startPoint, this.endPoint);
		if (this.routeCalculator != null) {
			this.routeCalculator.abort();
			}
		
		return this.pendingRoute;
		}
	
	public final boolean isRouteChanged() {
		// Points are compared by reference, so a route built from equal but distinct point objects
		// counts as changed.
		if (this.pendingRoute != null && this.pendingRoute.start == this.startPoint && this.pendingRoute.end == this.endPoint) {
			return false;
			} else if (this.activeRoute != null && this.activeRoute.start == this.startPoint && this.activeRoute.end == this.endPoint) {
			return false;
			} else {
			return true;
			}
		}
	
	public final void clearRoute() {
		// Resuming GPS, aborting the calculation and clearing map points 0 and 1 happen only while
		// a route is active; the fields below are cleared in every case.
		if (this.activeRoute != null) {
			GpsReceiver gps;
			if ((gps = GpsReceiver
					.getInstance()).suspended) {
				gps.resume();
				}
			
			if (this.routeCalculator != null) {
				this.routeCalculator.abort();
				}
			
			this.uiController.clearPoint(0);
			this.uiController.clearPoint(1);
			this.uiController.setRoute((Guidance)null);
			}
		
		this.activeRoute = null;
		this.pendingRoute = null;
		this.startPoint = null;
		this.endPoint = null;
		}
	
	public final void activateRoute(Guidance route) {
		synchronized (this) {
			// A route that is no longer the pending one, such as the first of two commitRoute
			// calls, is dropped. The rest runs outside the lock and needs routeCalculator to have
			// been created by initEngine.
			if (route != this.pendingRoute) {
				return;
				}
			this.activeRoute = route;
			this.pendingRoute = null;
			}
		this.routeCalculator.startGuidance(this.activeRoute);
		this.uiController.setRoute(this.activeRoute);
		this.syncPoints();
		}
	
	public final void syncPoints() {
		if (this.activeRoute != null) {
			this.startPoint = this.activeRoute.start;
			this.endPoint = this.activeRoute.end;
			}
		
	}
	
	public final void setRouteOptions(RouteName options) {
		this.routeOptions = options;
		// Only options marked dirty reapply the stored road type to the track logger.
		if (this.routeOptions != null && this.routeOptions.dirty) {
			this.setRoadType(this.roadType);
			}
		
	}
	
	public final void setRecordInfo(String title, String subtitle, String url, String info, boolean flag) {
		this.recordTitle = title;
		this.recordSubtitle = subtitle;
		this.recordUrl = url;
		this.recordInfo = info;
		this.recordFlag = flag;
		}
	
	/**
	 * Case-insensitive linear search over the allowed codes; a null or unknown name changes
	 * nothing and returns false.
	 */
	private boolean selectLanguageByName(String name) {
		if (name == null) {
			return false;
			} else {
			int index;
			for (index = 0; index < this.allowedLanguages.length && !this.allowedLanguages[index].code
					.equalsIgnoreCase(name); ++index) {
				}
			
			if (index == this.allowedLanguages.length) {
				return false;
				} else {
				this.setLanguage(this.allowedLanguages[index]);
				return true;
				}
			}
		}
	
	private void setLanguage(Language lang) {
		this.language = lang;
		this.uiController.setLanguage(lang);
		}
	
	private Language[] buildAllowedLanguages() {
		// Filters the static table into a Vector and copies it into an array sized to the enabled
		// count, which is one.
		Vector allowed = new Vector(languageTable.length);
		
		for (int i = 0; i < languageTable.length; ++i) {
			Language candidate = languageTable[i];
			// only the DE_A1 entry is enabled
			boolean enabled = false;
			if ("DE_A1".equalsIgnoreCase(candidate.code)) {
				enabled = true;
				}
			if (enabled) {
				allowed.addElement(candidate);
				}
			}
		
		Language[] result;
		int count = 0;
		Enumeration elements = allowed.elements();
		
		for (result = new Language[allowed
				.size()]; elements.hasMoreElements(); result[count++] = (Language)elements.nextElement()) {
			}
		
		return result;
		}
	
	/**
	 * With no options, nothing reaches the track logger. Dirty options pass the road type, forced
	 * to 5 when the options are disabled; clean options pass 0. For example, roadType 2 with
	 * dirty, disabled options stores and sends 5.
	 */
	public final void setRoadType(int type) {
		this.roadType = type;
		if (this.routeOptions == null) {
			return;
			} else if (this.routeOptions.dirty) {
			if (!this.routeOptions.enabled) {
				this.roadType = 5;
				}
			
			TrackLogger.setProfile(this.roadType);
			} else {
			TrackLogger.setProfile(0);
			}
		
	}
	
	public final String getVehicleType() {
		// No range check: vehicleIndex must be 0 to 2, and the default 0 gives passengercar.
		return this.vehicleTypes[this.vehicleIndex];
		}
	
	public final String getCostProfile() {
		// costIndex defaults to 2, giving route_costC; values outside 0 to 2 throw.
		return this.costProfiles[this.costIndex];
		}
	
	public final boolean isFerryAllowed() {
		// Mode 0 means allowed; any other stored value disallows.
		return this.ferryMode == 0;
		}
	
	public final boolean isMotorwayAllowed() {
		return this.motorwayMode == 0;
		}
	
	public final synchronized void initEngine() {
		// The navigator is built on the new engine first because startFollower takes it;
		// GpsReceiver must already have an instance.
		RouteState newEngine = new RouteState();
		this.engine = newEngine;
		this.navigator = SoundConductor
				.create(newEngine, GpsReceiver
						.getInstance(), this);
		this.routeCalculator = newEngine.startFollower(GpsReceiver
				.getInstance(), this.navigator, this);
		}
	
	public final void setRouteTypes(RouteType[] types) {
		this.routeTypes = types;
		// Picks the type whose id equals routeTypeId and falls back to the first, so types must
		// hold at least one entry. For example, routeTypeId 63 with no type of id 63 chooses the
		// first type. Nothing is chosen while title is null.
		if (this.title != null) {
			int index;
			for (index = 0; index < this.routeTypes.length && this.routeTypeId != (
					this.routeTypes[index]).id; ++index) {
				}
			
			if (index == this.routeTypes.length) {
				index = 0;
				}
			
			this.routeType = this.routeTypes[index];
			}
		
	}
	
	/**
	 * muted is static and shared by all instances, while the lock is this instance's.
	 */
	public final synchronized boolean isMuted() {
		return muted;
		}
	
	public final synchronized void setMuted(boolean muted) {
		RouteSettings.muted = muted;
		// Pushed to the navigator only if initEngine has already created one.
		if (this.navigator != null) {
			this.navigator.muted = muted;
			}
		
	}
	
	public final void setRouteLevel(int level) {
		// zoom and scale follow the route level; readField for field 30 updates only scale.
		this.routeLevel = level;
		this.zoom = level;
		this.scale = level;
		}
	
	/**
	 * Reads one field id in the layout that writeField writes. Ids 12 and 13 read an int where 0
	 * means true and have no writer; ids without a case consume nothing. Field 4 leaves the
	 * language unchanged when the name is not allowed.
	 */
	public final void readField(int field, DataInput input) throws IOException {
		switch (field) {
			case 0 :
				this.checksumA = input.readInt();
				this.checksumB = input.readInt();
				break;
			case 1 :
				this.averageSpeed = input.readDouble();
				break;
			case 3 :
				this.languageIndex = input.readInt();
				break;
			case 4 :
				this.selectLanguageByName(input.readUTF());
				break;
			case 5 :
				this.vehicleIndex = input.readInt();
				break;
			case 6 :
				this.costIndex = input.readInt();
				break;
			case 7 :
				this.ferryMode = input.readInt();
				break;
			case 8 :
				this.motorwayMode = input.readInt();
				break;
			case 9 :
				this.maxRoutes = input.readInt();
				break;
			case 10 :
				this.showWarnings = input.readBoolean();
				break;
			case 11 :
				muted = input.readBoolean();
				break;
			case 12 :
				this.showWarnings = input.readInt() == 0;
				break;
			case 13 :
				muted = input.readInt() == 0;
				break;
			case 14 :
				this.showSpeedLimit = input.readBoolean();
				this.showTraffic = input.readBoolean();
				break;
			case 16 :
				this.optionMask = input.readInt();
				break;
			case 19 :
				this.startAddress = input.readUTF();
				break;
			case 20 :
				this.endAddress = input.readUTF();
				break;
			case 21 :
				this.pendingProfileName = input.readUTF();
				break;
			case 23 :
				this.customText = input.readUTF();
				break;
			case 24 :
				this.useCurrentLocation = input.readBoolean();
				break;
			case 27 :
				this.routeTypeId = input.readInt();
				break;
			case 29 :
				this.reroute = input.readBoolean();
				break;
			case 30 :
				this.routeLevel = input.readInt();
				this.scale = this.routeLevel;
				break;
			case 31 :
				this.preference = input.readInt();
			}
		
	}
	
	public final void writeField(int field, DataOutput output) throws IOException {
		// Fields 21, 23 and 27 write nothing when their value is null, so a reader must not expect
		// them in that case.
		switch (field) {
			case 0 :
				output.writeInt(this.uiController.getCameraState().getEnd());
				output.writeInt(this.uiController.getCameraState().getStart());
				break;
			case 1 :
				output.writeDouble(this.averageSpeed);
				break;
			case 3 :
				output.writeInt(this.languageIndex);
				break;
			case 4 :
				output.writeUTF(this.language.code);
				break;
			case 5 :
				output.writeInt(this.vehicleIndex);
				break;
			case 6 :
				output.writeInt(this.costIndex);
				break;
			case 7 :
				output.writeInt(this.ferryMode);
				break;
			case 8 :
				output.writeInt(this.motorwayMode);
				break;
			case 9 :
				output.writeInt(this.maxRoutes);
				break;
			case 10 :
				output.writeBoolean(this.showWarnings);
				break;
			case 11 :
				output.writeBoolean(muted);
				break;
			case 14 :
				output.writeBoolean(this.showSpeedLimit);
				output.writeBoolean(this.showTraffic);
				break;
			case 16 :
				output.writeInt(this.optionMask);
				break;
			case 19 :
				UrlEncoder
						.writeNonEmpty(this.startAddress, output);
				break;
			case 20 :
				UrlEncoder
						.writeNonEmpty(this.endAddress, output);
				break;
			case 21 :
				if (this.selectedOption != null) {
					output.writeUTF(this.selectedOption.label);
					}
				break;
			case 23 :
				if (this.customText != null) {
					output.writeUTF(this.customText);
					}
				break;
			case 24 :
				output.writeBoolean(this.useCurrentLocation);
				break;
			case 27 :
				if (this.routeType != null) {
					output.writeInt(this.routeType.id);
					}
				break;
			case 29 :
				output.writeBoolean(this.reroute);
				break;
			case 30 :
				output.writeInt(this.routeLevel);
				break;
			case 31 :
				output.writeInt(this.preference);
			}
		
	}
	
	/**
	 * The stream must hold these fields in exactly this order, because nothing marks where one
	 * ends and the next begins.
	 */
	public final void readSettings(DataInputStream in) throws IOException {
		this.readField(0, in);
		this.readField(1, in);
		this.readField(27, in);
		this.readField(3, in);
		this.readField(4, in);
		this.readField(5, in);
		this.readField(6, in);
		this.readField(7, in);
		this.readField(8, in);
		// Skips one four-byte value between fields 8 and 9 without storing it.
		in.skipBytes(4);
		this.readField(9, in);
		this.readField(10, in);
		this.readField(11, in);
		}
	
	public final StartPageHandler getCache() {
		// Created on first use and reused afterwards.
		if (this.cache == null) {
			this.cache = new StartPageHandler();
			}
		
		return this.cache;
		}
	
	public final MIDletBoot getMidlet() {
		// Returns the boot object that the stored midlet reports, not necessarily the midlet field
		// itself.
		return this.midlet.getBoot();
		}
	
	static {
		ROUTE_TYPE_FASTEST = 1;
		ROUTE_TYPE_SHORTEST = 2;
		ROUTE_TYPE_ECO = 3;
		}
	}
