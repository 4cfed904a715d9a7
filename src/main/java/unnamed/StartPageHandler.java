package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Turns start page links into application actions and call requests, and builds the start page
 * URLs.
 */
public final class StartPageHandler extends AppBase {

    /** Default backend url. */
    public static String BASE_URL = "http://services-1-eu.services.example/";

    /** Currently active application state. */
    private static AppState model = AppState.getInstance();

    /** Persistent settings. */
    private static RecordStoreManager settings = RecordStoreManager
            .getInstance();

    /**
     * This is where menu key value pairs are stored for all pages.
     */
    private static Hashtable paramCache = createParamCache();

    /** Start page url with the common parameters from {@link #buildCommonParams()}, as they are now. */
    private static StringBuffer startPageUrl() {
        return new StringBuffer("http://startpage").append(
            "/").append("show_info.php").append(buildCommonParams());
    }


    /** Action from the link parameters. */
    private String action = null;

    private AppController screen = BaseScreen.presenter;

    /** Last visited latitude. */
    private int lat = 0;

    /** Last visited longitude. */
    private int lon = 0;

    /** Zoom level set by the link. */
    private int zoom = 3;

    /** Favorites name. */
    private String name = "";

    /** favorites desc. */
    private String desc = "";

    /** Passed phone number. */
    private String phone;

    /** Passed keystream. */
    private String keystr;

    /** Text ids looked up by {@link #getString(int)}. */
    private static short[] COMMAND_IDS = { 339, 446, 331, 334, 330, 335,
            332, 338, 336, 333, 452, 453 };

    /**
     * Creates or recreates the value storage and content provider tunnel,
     * {@link #paramCache}. This can be used when user has changed base URL or
     * locale or whatever that's included in {@link #buildCommonParams()}.
     */
    private static Hashtable createParamCache() {
        paramCache = new Hashtable();
        allowedPrefixes = new String[] { "wf://", "callto://", "wtai://wp/mc;" };

        paramCache.put("mainPage", "http://startpage" + "/");

        paramCache.put("base_url", BASE_URL);
        // buildCommonParams reads settings and model. Those are declared above paramCache, so they
        // are initialized before this runs during class setup.
        paramCache.put("mainPageParams", buildCommonParams());
        paramCache.put("tunnel", model.display);

        return paramCache;
    }

    /**
     * Handle the back command.
     * @param c the command
     */
    public final void onCommand(final Command c) {
    	// Only the back command is handled. With missing credentials, back quits the application.
    	if (c == backCommand) {
            if (settings.isCredentialsMissing()) {
                screen.quit();
                return;
            }
            
            int currentState = screen.currentScreenId;
            // Screen 14 goes back to screen 0. Any other screen is shown again.
            if (currentState == 14) {
                // go to main menu
                screen.showScreen(0, false);
            } else {
                screen.showScreen(currentState, false); // try again
            }
        }
    }

    /**
     * Handles a link.
     * @param href the link
     * @return true if the link was handled as an application command
     */
    public final boolean handleUrl(String href) {
        // Links without one of the allowed prefixes are left to the caller.
        if (!matchesPrefix(href)) {
            return false;
        }
        // Check if type (call, sms, mail, wtai)
        int id = 0;
        if (href.startsWith(allowedPrefixes[1])) {
            id = 1;
        } else if (href.startsWith(allowedPrefixes[2])) {
            id = 2;
        }
        int start_len = 0;
        if (id > 0) {
            start_len = allowedPrefixes[id].length();
            String number = href.substring(start_len);
            String target = "tel:" + number;
            screen.openUrl(target);
            return false;
        }

        // Command?
        int uriLen = 5;
        String cmd = href.substring(uriLen, href.length());
        int end = cmd.indexOf('?');
        if (end < 0) {
            end = cmd.length();
        }
        String command = cmd.substring(0, end);
        String qry = null;
        if (end != cmd.length()) {
            qry = cmd.substring(end + 1, cmd.length());
        }

        return dispatchCommand(command, parseQuery(qry));
    }

    /**
     * Stores the values of the given key=value pairs.
     * @param query the parsed query parameters
     */
    private void applyParams(CommandList query) {
        for (int i = 0; i < query.size; i++) {
            String keyval = (String) query.get(i);
            int eqAt = keyval.indexOf('=');
            // Entries without '=' or with an empty key are ignored.
            if (eqAt <= 0) {
                continue;
            }
            String param = keyval.substring(0, eqAt);
            String value = keyval.substring(eqAt + 1, keyval.length());

            if (value == null) {
                value = "";
            }

            if ("lat".equals(param)) {
                // Plain lat and lon are truncated to int. Malformed numbers throw
                // NumberFormatException out of handleUrl.
                lat = (int) Float.parseFloat(value);
                continue;
            }

            if ("lon".equals(param)) {
                lon = (int) Float.parseFloat(value);
                continue;
            }

            if ("wgs84lat".equals(param)) {
                // wgs84 values are scaled, then truncated. For example, 1.0 gives 11930465.
                lat = (int) (1.1930465E07F * Float.parseFloat(value));
            } else if ("wgs84lon".equals(param)) {
                lon = (int) (1.1930465E07F * Float.parseFloat(value));
            } else if ("action".equals(param)) {
                action = value;
            } else if ("name".equals(param)) {
                name = decodeUrlValue(value);
            } else if ("desc".equals(param)) {
                desc = decodeUrlValue(value);
            } else if ("zoom".equals(param)) {
                zoom = Integer.parseInt(value);
                // zoom is only capped from above, at 5.
                if (zoom > 5)
                    zoom = 5;
            } else if ("keystr".equals(param)) {
                keystr = value;
            } else if ("phone".equals(param)) {
                phone = value;
            } else if ("allow_email".equals(param)) {
                value.equals("true");
            } else if ("email".equals(param)) {
                decodeUrlValue(value);
            }
        }
    }

    private String decodeUrlValue(String value) {
        value = value.replace('+', ' '); //spaces
        // escOffset counts the chars removed so far, two per escape. It maps indexes in value to
        // indexes in sb. For example, "%41%42" decodes to "AB", and '+' becomes a space.
        int escOffset = 0, escAt = value.indexOf('%');
        if (escAt == -1) {
            return value.trim();
        }
        StringBuffer sb = new StringBuffer(value);
        // do %xx
        while (escAt + escOffset >= 0) {
            char cx = Character.toUpperCase(sb.charAt(escAt + 1));
            int x = cx >= 'A' && cx <= 'F' ? cx - 'A' + 10 : cx - '0';
            char cy = Character.toUpperCase(sb.charAt(escAt + 2));
            int y = cy >= 'A' && cy <= 'F' ? cy - 'A' + 10 : cy - '0';
            char code = (char) (16 * x + y);

            sb.delete(escAt, escAt + 3);
            sb.insert(escAt, code);

            escOffset += 2;
            escAt = value.indexOf('%', escAt + escOffset) - escOffset;
        }

        return sb.toString().trim();
    }

    /**
     * Reset param values to their defaults.
     */
    private void resetParams() {
        // Each link starts from these defaults, which match the field initializers, so values from
        // an earlier link never carry over.
        action = null;
        name = desc = "";
        lat = lon = 0;
        zoom = 3;
        keystr = null;
        phone = null;
    }

    /**
     * Returns true when the command was consumed here. Unknown commands and actions return false.
     */
    private boolean dispatchCommand(String cmd, CommandList query) {
        // default values
        resetParams();

        if (query != null) {
            applyParams(query);
        }

        if ("mapview".equals(cmd)) {
            showMap();
            return true;
        } else if ("route".equals(cmd)) {
            navigateRoute();
            return true;
        } else if ("favorite".equals(cmd)) {
            addFavorite();
            return true;
        } else if ("mainmenu".equals(cmd)) {
            screen.showScreen(0, false);
            return true;
        } else if ("startup".equals(cmd)) {
            // Trial licence
            if ("userterms_accept".equals(action) || "us_disclaimer_accept".equals(action)) {
                // Accepting the terms shows the trial menu but still falls through to return
                // false.
                showTrialMenu();
            } else if ("userterms_reject".equals(action) || "us_disclaimer_reject".equals(action)) {
                screen.quit();   // user rejected terms -> quit
                return true;
            } else if ("activated".equals(action) || "run_trial".equals(action)
                    || "reactivated".equals(action)) {
                finishSetup();
                return true;
            } else if ("upgrade".equals(action)) {
                model.setLocation(keystr, phone);
                model.state = 7;
                screen.showScreen(14, false);
                // Clearing the cache makes getSettings rebuild it on its next call.
                paramCache = null;
                return false;

            } else if ("shownews_complete".equals(action)) {    // latest news page shown
                finishSetup();
                return true;
            }  else if ("exit".equals(action)) {
            	// Do what back key does
            	onCommand(backCommand);
            	return true;
            }

        } else if ("upgrade_wayfinder_done".equals(cmd)) {
            finishSetup();
            return true;
        }
        return false;
    }

    /**
     * Initialises the main menu and shows it.
     */
    private void finishSetup() {
        model.initMenu();
        screen.showScreen(0, false);
    }

    /**
     * Handles an add favorite action.
     * It only adds a favorite if the action is "add".
     */
    private void addFavorite() {
        // Any action other than "add" does nothing.
        if ("add".equals(action)) {
            ScoreRecord fav = new ScoreRecord(name, desc, lat, lon,
                                                  (short) 0);
            model.currentItem = fav;
            screen.showScreen(6, false);
        }
    }

    /**
     * Handle a navigation request represented by supplied action string.
     */
    private void navigateRoute() {
        ScoreRecord dest = new ScoreRecord(name, "", lat, lon,
                                               (short) 0);
        // "dest" and "navto" both set the destination. Screen 3 is shown for any action, including
        // unknown ones.
        if ("dest".equals(action)) {
            model.setEndPoint(dest);
        } else if ("orig".equals(action)) {
            model.setStartPoint(dest);
        } else if ("navto".equals(action)) {
            model.setEndPoint(dest);
        }
        screen.showScreen(3, false);
    }

    /**
     * Shows the map at the passed position and zoom.
     */
    private void showMap() {
        MapController core = model.core;
        // The viewport is set before screen 2 is shown, and the zoom is applied afterwards.
        core.setViewport(lat, lon, 2, true);
        screen.showScreen(2, false);
        core.setTouchModeSmooth((byte) zoom);
    }

    /**
     * Splits a query string into its '&amp;' separated parts, replacing
     * encoded spaces in all but the last part.
     * @param query the query string, may be null
     * @return the parts, or null if the query has no parameters
     */
    private CommandList parseQuery(String query) {
        if (query == null) {
            return null;
        }

        String chopAt = "&", spaceEncoded = "%20";
        // A query with no '=' after its first char yields no parameters at all.
        boolean couldTokenize = query.indexOf('=') > 0;
        if (!couldTokenize) {
            return null;
        }

        CommandList commands = new CommandList();
        StringBuffer sb = new StringBuffer();
        int nextStart = query.indexOf(chopAt);
        int prevStart = 0;
        // Splits on '&' and turns "%20" into spaces in every part except the last. For example,
        // "name=a%20b&zoom=2" gives "name=a b" and "zoom=2".
        while (nextStart > 0) {
            if (prevStart > 0) {
                // chopAt is one char long, so this adds 0.
                prevStart += chopAt.length() - 1;
            }

            String next = query.substring(prevStart, nextStart);

            int spaceDelim = next.indexOf(spaceEncoded);

            sb.setLength(0);
            int partStart = 0;
            while (spaceDelim > 0) {
                int endIndex = next.indexOf(spaceEncoded, partStart);
                String part = next.substring(partStart, endIndex);
                partStart = endIndex + spaceEncoded.length();
                spaceDelim = next.indexOf(spaceEncoded, partStart);
                sb.append(part);
                sb.append(" ");
            }

            if (sb.length() > 0) {
                sb.append(next.substring(partStart, next.length()));
                next = sb.toString();
            }
            commands.add(next);

            prevStart = nextStart + 1; // skip the separator
            nextStart = query.indexOf(chopAt, prevStart);
        }

        // The last part, or the whole query if it has no '&', is added without "%20" replacement.
        commands.add(query.substring(prevStart + chopAt.length() - 1, query.length()));

        return commands;
    }

    public final void refresh() {
        getImageCache().refresh(true);
    }

    private void loadUrl(String url) {
        getImageCache().load(url, true, false);
    }

    /**
     * Show the start page info for a position.
     * @param lat latitude
     * @param lon longitude
     */
    public final void showLocation(final int lat, final int lon) {
        // The start page URL already ends with the '?' parameters, so extra parameters are joined
        // with '&'.
        StringBuffer sb = startPageUrl();
        sb.append("&");
        sb.append("lat");
        sb.append("=");
        sb.append(lat);
        sb.append("&");
        sb.append("lon");
        sb.append("=");
        sb.append(lon);
        getImageCache().loading = true;
        loadUrl(sb.toString());
    }

    /**
     * Show the start page info for a position marked by a server string.
     * @param lat latitude
     * @param lon longitude
     * @param name server string
     */
    public final void showServerString(final int lat, final int lon,
            final String name) {
        int defaultProtect = 0;
        StringBuffer sb = startPageUrl();
        sb.append("&");
        sb.append("srvstring").append("=");
        // Builds srvstring=C:lat:lon:0:name, with name appended as given.
        sb.append("C");
        sb.append(":");
        sb.append(lat);
        sb.append(":");
        sb.append(lon);
        sb.append(":");
        sb.append(defaultProtect);
        sb.append(":");
        sb.append(name);
        getImageCache().loading = true;
        loadUrl(sb.toString());
    }

    /**
     * Builds the common start page parameters (user, server, language,
     * client type and version).
     */
    public static final String buildCommonParams() {
        StringBuffer uri = new StringBuffer(100);

        uri.append("?");
        uri.append("u");
        uri.append("=");
        // Only the user name and the fixed c and v values are URL encoded.
        UrlEncoder.encode(settings.getUserName(), uri);

        uri.append("&");
        uri.append("s");
        uri.append("=");
        String base = model.display.baseUrl;
        uri.append(base.substring("http://".length(), base.indexOf('.')));

        uri.append("&");
        uri.append("l");
        uri.append("=");
        uri.append(model.language.name);

        uri.append("&");
        uri.append("c");
        uri.append("=");
        UrlEncoder.encode("examplecarrier", uri);

        uri.append("&");
        uri.append("v");
        uri.append("=");
        UrlEncoder.encode("6.5.6", uri);

        return uri.toString();
    }

    /**
     * Open an external URL or URI.
     * @param filteredUrl target URL as passed to HTML link
     */
    public final void openUrlExternal(final String filteredUrl) {
        // The result of platformRequest is discarded. A link the platform cannot open is ignored.
        try {
            ((MIDlet) screen.midlet).platformRequest(filteredUrl);
        } catch (ConnectionNotFoundException e) {
            // open not supported, ignore
        }

    }

    /**
     * Returns the key value pairs shared by all pages.
     * @return the cached values, recreated if they were cleared.
     */
    public final Hashtable getSettings() {
        if (paramCache == null) {
            // Rebuilt lazily after being cleared, so changed settings show up in the new values.
            createParamCache(); // user could have changed language
        }
        return paramCache;
    }

    /**
     * @return the display of the application.
     */
    public final Display getDisplay() {
        return Display.getDisplay(screen.midlet);
    }
    
    public final void showTrialMenu() {
    	showStartupPage("show_trial_menu_page");
    }
    
    public final void showReactivation() {
    	showStartupPage("reactivation_page");
    }

	/** Shows the start-up page of the given key (as showNews does for latest_news_page). */
	public final void openPage(String key) {
		showStartupPage(key);
	}

	private void showStartupPage(String key) {	
		StringBuffer uri = new StringBuffer("http://startpage").append("/").append("startup/");
		uri.append(key).append('.').append(model.language.name).append(".php");
		uri.append(buildCommonParams());
		getImageCache().loading = false;
		loadUrl(uri.toString());
	}
    
    public final void showCongratulations() {
    	getImageCache().clear();
    	showStartupPage("congratulations_page");
    }
    
    public final void showBlank() {
    	getImageCache().ready = false;
        loadUrl(null);      
    }
    
    public final void showNews() {
    	showStartupPage("latest_news_page");
    }
    
    public final void showAccountExpired() {
    	getImageCache().ready = false;
    	showStartupPage("account_expired_page");
    }
    
	public final Image loadImage(String filename) {
    	InputStream in = MapResources.openResource(filename);
		if (in == null)
			return null;
		Image i = null;
		try {
			// Returns null if the image cannot be created. The stream is closed in every case.
			i = Image.createImage(in);
		} catch (IOException ioe) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return i;
    }
    
    /**
     * Shows a link the browser does not load itself (https or delayed) as an error.
     * @param url the link
     */
    public final void showError(String url) {
        screen.showMessage("Error", url);
    }

    /**
     * Applies the stored settings at start: shows the latest news page, whose
     * shownews_complete link finishes setup.
     */
    public final void apply() {
        showNews();
    }

    /**
     * Drops the cached common parameters, so {@link #getSettings()} rebuilds
     * them with the changed credentials.
     */
    public final void clearCache() {
        paramCache = null;
    }

    /**
     * The stored credentials were rejected: the cached parameters are
     * rebuilt like in {@link #clearCache()}.
     */
    public final void invalidate() {
        clearCache();
    }

    /**
     * Shows the start page info for a position picked on the map.
     * @param lat latitude
     * @param lon longitude
     * @param shapeX x value of the picked map item, not used by the info page
     */
    public final void setTarget(int lat, int lon, int shapeX) {
        showLocation(lat, lon);
    }

    public final String getString(int id) {
    	MapResources res = model.resources;
    	// ids past the end of COMMAND_IDS give "". A negative id throws.
    	if (id < COMMAND_IDS.length) {
			return res.getText(COMMAND_IDS[id]);
		} else {
			return "";
		}
    }
}
