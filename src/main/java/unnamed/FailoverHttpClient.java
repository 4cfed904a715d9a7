package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

/**
 * Supports failover among multiple HTTP servers.
 */
public final class FailoverHttpClient extends Settings {
    private static final int BUFFER_INITIAL_SIZE = 2048;
    private static final int ERROR_503 = 503;

    /**
     * Hardcoded URLs deployed with this client.
     */
    private static final String[] STATIC_URLS = new String[2];

    public static String sharedValue;

    static {
	StringBuffer url = new StringBuffer(100);

	url.append("http://xml-");
	url.append("jn-1-examplecarrier");
	url.append("-eu.services.navprovider.example");
	url.append(":12211");
	STATIC_URLS[0] = url.toString();

	// Cuts the six characters of ":12211" so the second static URL is the same host on port 80.
	url.setLength(url.length() - 6);
	url.append(":80");
	STATIC_URLS[1] = url.toString();

	url.setLength(0);
	url.append("http://java-res-");
	url.append("eu");
	url.append(".services.navprovider.example/");
	url.append("jn-1-examplecarrier-");
	url.append("eu/");
	url.toString();

	url.setLength(0);
	url.append("http://conf-");
	UrlEncoder.encode("jn-1-examplecarrier", url);
	url.append("-eu.services.navprovider.example");
	url.toString();
    }

    /** Passed to the zoom settings parser. */
    public static final String DEFAULT_SETTINGS_KEY = null;

    /** Currently active request URL, or null if no address is left. */
    public String currentUrl;

    /** Currently active host URL. */
    public String activeHostUrl;

    /** Cached base URL, without trailing path. */
    public String baseUrl;

    /** Cached server id. */
    public String serverKey = "";

    /**
     * Cached settings.
     */
    public String settingsKey = "";

    /** Cached settings value. */
    public String settingsValue;

    /** Counts HTTP requests. */
    private int requestCount = 0;

    /** Taken from the current server; ends store synchronization after one round. */
    public boolean stopped = false;

    /** Set if some cached field changed and should be saved before exit. */
    public boolean dirty = false;

    /**
     * The order in which the servers are tried.
     */
    private RandomStringCycle[] servers;

    /** The primary server index. */
    private int primaryIndex;

    /** Current position when selecting a server. */
    private transient int currentIndex;

    /** Current position when selecting a host. */
    private transient Enumeration addressIterator;

    /** Reused stream for subsequently reading in query results. */
    private ByteArrayOutputStream buffer;

    /**
     * True if the single array stream is used.
     * @see #buffer
     */
    public boolean bufferInUse = false;

    /**
     * Shared client that is given the server list.
     */
    private static HttpClient urlStore;

    /**
     * Creates a new instance.
     */
    public FailoverHttpClient() {
	int f = 0;

	// Initialize values upon startup
	servers = new RandomStringCycle[] {
	    new RandomStringCycle(f, 2, new String[]{STATIC_URLS[0]}),
	    new RandomStringCycle(f, 2, new String[]{STATIC_URLS[1]}),
	};
	primaryIndex = 0;
	// The base URL is set directly rather than through resetAddresses, because urlStore is created
	// only on the next line.
	setBaseUrl(pickNextUrl());
	urlStore = HttpClient.create(STATIC_URLS[0].substring(7));
    }

    /**
     * Fetches new records from the server.
     * @exception InterruptedException Waiting for credentials.
     */
    public final synchronized int fetchRecords
	(Element result)
	throws IOException, RequestException, InterruptedException
    {
	// This calls the general implementation
	return postRange(result, 0, 19, 0, 19);
    }

    /**
     * Retrieves more records.
     */
    public final int fetchNext(Element result, int howMany)
	throws IOException, RequestException, InterruptedException
    {
	if (result == null || howMany <= 0 || result.getStartIndex() <= 0) {
	    throw new IllegalArgumentException();
	}
	int start = result.getEndIndex();
	// Nothing lies between the end and start index, so no request is sent.
	if (start == result.getStartIndex()) {
	    return 0;
	}

	// At least 20 records are requested, clamped below getStartIndex. With start 5, howMany 3 and
	// start index 10, end becomes 24 and is cut to 9.
	int end = start + Math.max(20, howMany) - 1;
	if (end >= result.getStartIndex()) {
	    end = result.getStartIndex() - 1;
	}
	return postRange(result, start, end, 0, 0);
    }

    /**
     * Fetches a full page of records following a specified rank.
     */
    public final int fetchFromOffset(Element result, int offset)
	throws IOException, RequestException, InterruptedException
    {
	if (result == null || offset <= 0
	    || result.getStartIndex() > 1 && result.currentValue == null) {
	    throw new IllegalArgumentException();
	}
	int start = result.getAltEndIndex();
	if (start == result.getAltStartIndex()) {
	    return 0;
	}

	// Same window rule as fetchNext on the alternate range, with offset as the minimum count.
	int end = start + Math.max(20, offset) - 1;
	if (end >= result.getAltStartIndex()) {
	    end = result.getAltStartIndex() - 1;
	}
	return postRange(result, 0, 0, start, end);
    }

    /**
     * Used for fetching records.
     */
    private int postRange
	(Element result, int fa, int fb, int ba, int bb)
	throws IOException, RequestException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    // Each pass is one attempt; handleResult returning true means try again, possibly on
	    // another URL, so the previous attempt's streams are closed first.
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(true);

		// Make sure that we're actually able to update the element.
		if (!result.updateGeneration(fetch.readLimit)) {
		    // Returned when the element rejects this request id; nothing has been written yet.
		    return 131072;
		}

		fetch.createWriter().writeSearchRequest(result, fa, fb, ba, bb);

		if (fetch.connect()) {
		    fetch.createReader().parseSearchReply(result);
		}

		if (!fetch.handleResult()) {
		    return fetch.resultFlags;
		}
	    }
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Posts session data.
     */
    public final int postData(GpsSession session)
	throws IOException, RequestException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(true);

		if (!session.advanceSequence(fetch.readLimit)) {
		    return 131072;
		}

		fetch.createWriter().writeRouteRequest(session);

		if (fetch.connect()) {
		    fetch.createReader().parseRouteReply(session);
		}

		if (!fetch.handleResult()) {
		    return fetch.resultFlags;
		}
	    }
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Posts a request and reads the reply.
     */
    public final int postRequest
	(int type, int flags, String text, String imei, String imsi)
	throws IOException, RequestException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(true);

		fetch.createWriter().writeLocalMap
		    (type, flags, text, imei, imsi);

		if (fetch.connect()) {
		    fetch.createReader().parseEmailReply();
		}

		if (!fetch.handleResult()) {
		    return fetch.resultFlags;
		}
	    }
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Posts a message through the server.
     */
    public final void postMessage(StubHttpConnection message)
	throws IOException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(false);

		fetch.createWriter()
		    .writeTunnelRequest(message.url, message.getOutputBytes());

		if (fetch.connect()) {
		    // The response code is copied before the body is read so the message keeps it even if
		    // reading fails.
		    message.responseCode = fetch.responseCode;
		    fetch.createReader().parseTunnelReply(message);
		}

		// A RequestException from any attempt is swallowed, so this method returns normally.
		if (!fetch.handleResult()) {
		    return;
		}
	    }
	} catch (RequestException ex) {
	    // Server-side errors are ignored.
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Posts current dynamic form data.
     */
    public final int postFormData(GpsSession session, String setting, String chosen)
	throws IOException, RequestException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(true);

		fetch.createWriter().writeRouteMessage(session, setting, chosen);

		if (fetch.connect()) {
		    fetch.createReader().parseEmailReply();
		}

		if (!fetch.handleResult()) {
		    return fetch.resultFlags;
		}
	    }
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Synchronizes the store with the server.
     */
    public final int syncStore(String aiv, String stv)
	throws IOException, RequestException, RecordStoreException,
	    InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(false);

		fetch.createWriter().writeActivateRequest();

		if (fetch.connect()) {
		    fetch.createReader().parseActivateReply();
		}

		// Repeats while handleResult asks for another attempt, but ends after a single round when
		// the chosen server is offline.
		if (!fetch.handleResult() || stopped) {
		    return fetch.resultFlags;
		}
	    }
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Makes a new query.
     */
    public final int postQuery(MapEntry entry)
	throws IOException, RequestException, InterruptedException
    {
	HttpFetch fetch = null;

	try {
	    while (true) {
		if (fetch != null) {
		    fetch.closeStreams();
		}
		fetch = newAttempt(true);

		fetch.createWriter().writePoiInfoRequest(entry);

		if (fetch.connect()) {
		    fetch.createReader().parsePoiInfoReply(entry);
		}

		if (!fetch.handleResult()) {
		    break;
		}
	    }

	    // The tile payload is fetched only for result flags 0 or 524288; the loop always leaves
	    // fetch non-null here.
	    if (fetch.resultFlags == 0 ||
		fetch.resultFlags == 524288) {
		int tile = entry.index;
		if (tile != -1) {
		    try {
			// The grid entry is used as the whole URL, hence the empty prefix; a failed download
			// leaves a null payload instead of failing the query.
			entry.setPayload
			    (readResponse(openConnection("", entry.grid[tile][1])));
		    }
		    catch (IOException ex) {
			entry.setPayload(null);
		    }
		}
	    }

	    return fetch.resultFlags;
	} finally {
	    if (fetch != null) {
		fetch.closeStreams();
	    }
	}
    }

    /**
     * Utility method to make a simple GET request to specified url.
     */
    public final byte[] fetchBytes(String path) throws IOException {
	return readResponse(openConnection(activeHostUrl, path));
    }

    /**
     * Loads an image file, such as a POI type icon, from the specified path on the host; the same
     * GET as fetchBytes.
     */
    public final byte[] loadImage(String path) throws IOException {
	return fetchBytes(path);
    }

    /**
     * Gets map data from the specified path on the host.
     */
    public final MapData fetchInto(GpsSession session, String path)
	throws IOException
    {
	MapData map = new MapData(session);
	HttpConnection http = openConnection(baseUrl, path);

	http.setRequestProperty("Accept-Encoding", "gzip");

	DataInputStream in = null;
	try {
	    int code = http.getResponseCode();
	    if (code != 200) {
		throw new IOException();
	    }

	    // Decompresses only when the server reports gzip encoding; the request header merely
	    // allows it.
	    if ("gzip".equals(http.getEncoding())) {
		in = new DataInputStream(new GzipInputStream(http.openInputStream()));
	    } else {
		in = http.openDataInputStream();
	    }
	    map.load(in);
	} finally {
	    if (in != null) {
		in.close();
	    }
	    http.close();
	}
	return map;
    }

    /**
     * Gets ZoomSettings from the server.
     */
    public final ZoomSettings fetchZoomSettings() throws IOException {
	HttpConnection http = null;
	InputStream in = null;

	try {
	    http = openConnection(activeHostUrl, "/ZoomSettings?zoom_j2me=true");
	    http.setRequestProperty("Accept-Encoding", "gzip");
	    if (http.getResponseCode() != 200) {
		throw new IOException();
	    }
	    final String ct = http.getType();
	    // Only a text/xml reply is parsed; the gzip wrapper goes on after the stream is opened.
	    if (ct == null || !ct.startsWith("text/xml")) {
		throw new IOException();
	    }
	    in = http.openInputStream();
	    if ("gzip".equals(http.getEncoding())) {
		in = new GzipInputStream(in);
	    }
	    ZoomSettings settings = new ZoomSettings();
	    settings.parse(in, DEFAULT_SETTINGS_KEY);
	    return settings;
	} finally {
	    if (in != null) {
		in.close();
	    }
	    if (http != null)  {
		http.close();
	    }
	}
    }

    /**
     * Returns an array ready to be used when writing response.
     */
    private synchronized ByteArrayOutputStream acquireBuffer(int length) {
	// Only one shared stream exists; a caller arriving while it is out gets a throwaway stream.
	if (buffer == null) {
	    bufferInUse = true;
	    buffer = new ByteArrayOutputStream(length);
	} else if (!bufferInUse) {
	    bufferInUse = true;
	    buffer.reset();
	} else {
	    // The single buffer is in use, return a new one.
	    return new ByteArrayOutputStream(length);
	}
	return buffer;
    }

    /**
     * Signals that the stream is not used anymore.
     */
    private synchronized void releaseBuffer(ByteArrayOutputStream stream) {
	// Whichever stream is released while the flag is set becomes the shared one; a later release
	// keeps only the larger of the two.
	if (bufferInUse) {
	    this.buffer = stream;
	    bufferInUse = false;
	} else {
	    // The single buffer was released, keep largest
	    if (buffer.size() < stream.size()) {
		try {
		    buffer.close();
		} catch (IOException e) {
		}
		buffer = stream;
	    }
	}
    }

    /**
     * Reads from current stream and closes it.
     */
    private byte[] readResponse(HttpConnection http) throws IOException {
	DataInputStream in = null;
	try {
	    int code = http.getResponseCode();
	    if (code == HttpConnection.HTTP_NOT_FOUND) {
		// A 404 surfaces as ConnectionNotFoundException, a subclass of IOException, so callers can
		// tell a missing resource from other failures.
		throw new ConnectionNotFoundException();
	    }
	    if (code != HttpConnection.HTTP_OK) {
		throw new IOException("Error: HTTP response "+code);
	    }
	    // getLength returns -1 when no length is sent, which also takes the read-to-end path.
	    int num = (int) http.getLength();
	    int length = num;
	    in = http.openDataInputStream();

	    if ("gzip".equals(http.getEncoding())) {
		in = new DataInputStream
		    (new GzipInputStream(in));
		// With gzip the declared length is the compressed size, so the body is read to end of
		// stream instead.
		num = -1;
	    }

	    byte[] data;
	    if (num != -1) {
		data = readExactly(in, num);
	    } else {
		ByteArrayOutputStream bt;
		int test;
		if (length > 0) {
		    // The buffer starts at twice the declared length, capped at 4096: 1500 gives 3000,
		    // 10000 gives 4096.
		    bt = acquireBuffer(Math.min(length, BUFFER_INITIAL_SIZE) << 1);
		} else {
		    bt = acquireBuffer(BUFFER_INITIAL_SIZE);
		}
		while ((test = in.read()) != -1) {
		    bt.write(test);
		}
		data = bt.toByteArray();
		releaseBuffer(bt);
	    }
	    return data;
	} catch (IllegalArgumentException e) {
	    // An IllegalArgumentException while reading yields null instead of an exception.
	    return null;
	} finally {
	    if (in != null) {
		in.close();
	    }
	    http.close();
	}
    }

    /**
     * Reads exactly the given number of bytes, growing the buffer
     * only as data actually arrives.
     */
    private static byte[] readExactly(DataInputStream in, int length)
	throws IOException
    {
	if (length < 0) {
	    throw new IOException();
	}
	// The initial capacity is capped at 2048 so a large declared length allocates nothing up
	// front.
	ByteArrayOutputStream out =
	    new ByteArrayOutputStream(Math.min(length, BUFFER_INITIAL_SIZE));
	byte[] chunk = new byte[BUFFER_INITIAL_SIZE];
	int remaining = length;
	// At most 2048 bytes per read; a stream that ends early throws EOFException, and length 0
	// returns an empty array.
	while (remaining > 0) {
	    int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
	    if (n == -1) {
		throw new EOFException();
	    }
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }

    /**
     * Opens a direct HTTP connection.
     */
    private HttpConnection openConnection(String first, String second)
	throws IOException
    {
	// first may be empty when second is already a full URL.
	StringBuffer url = new StringBuffer(first.length() + second.length());
	url.append(first).append(second);
	HttpConnection connection = (HttpConnection) Connector.open(url.toString());
	prepareConnection(connection);
	return connection;
    }

    /**
     * Returns a new instance of HttpFetch with basic fields
     * set to match the current status of this instance.
     */
    public final synchronized HttpFetch newAttempt(boolean wait)
	throws IOException, InterruptedException
    {
	String url = currentUrl;
	if (url == null) {
	    throw new ConnectionNotFoundException
		("There is no other url to try");
	}

	if (wait) {
	    final RecordStoreManager mgr = RecordStoreManager.getInstance();
	    if (mgr.isCredentialsMissing()) {
		// Only attempts created with wait true are refused while credentials are missing;
		// postMessage and syncStore pass false.
		throw new InterruptedException("Wait until activated and try again");
	    }
	}

	HttpFetch fetch = new HttpFetch(this, url);

	// Setup the connection so that the callee doesn't have to bother.
	try {
	    HttpConnection http = (HttpConnection) Connector.open(url);
	    fetch.connection = http;
	    http.setRequestMethod(HttpConnection.POST);
	    http.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");
	    http.setRequestProperty("Accept-Encoding", "gzip");
	    prepareConnection(http);
	    fetch.outputStream = http.openOutputStream();
	    // Each attempt gets a fresh, strictly increasing request id starting at 1, checked by
	    // updateGeneration and advanceSequence.
	    fetch.readLimit = nextRequestId();
	}
	catch (IOException ex) {
	    // On failure the partly built fetch releases whatever was opened before the exception
	    // propagates.
	    fetch.closeStreams();
	    throw ex;
	}
	return fetch;
    }

    /**
     * Assigns some more fields to the new connection.
     */
    private void prepareConnection(HttpConnection http) throws IOException {
	setUserAgent(http);
    }

    /**
     * Adds the User-Agent header field to the connection.
     */
    private void setUserAgent(HttpConnection http) throws IOException {
	StringBuffer buffer = new StringBuffer(50);
	buffer.append("jn-1-examplecarrier");
	buffer.append("/");
	buffer.append("6.5.6 (Sony-Ericsson/Z610i");
	if (RecordStoreManager.getInstance() != null) {
	    buffer.append("; uin=");
	    buffer.append(RecordStoreManager.getInstance().getUserName());
	}
	buffer.append(")");
	http.setRequestProperty("User-Agent", buffer.toString());
    }

    /**
     * Retrieves next request id value.
     */
    private synchronized int nextRequestId() {
	return ++requestCount;
    }

    /** Combines the flags with the low 16 bits of the code. */
    public static final int mergeFlags(int old, int code) {
	// Bits above 16 in code are dropped: old 0x20000 with code 0x101F4 gives 0x201F4.
	return old | (code & 0xffff);
    }

    /** Formats a code as " (high:low)", high in hex. */
    public static final String describeCode(int code) {
	StringBuffer b = new StringBuffer(20);
	// The high half is shifted arithmetically and the low half read as signed, so 0x20194 gives "
	// (2:404)" and 0xFFFF gives " (0:-1)".
	b.append(" (").append(Integer.toHexString(code >> 16));
	b.append(":").append((short) (code & 0xffff)).append(")");
	return b.toString();
    }

    /**
     * Moves to the next base URL if the specified URL is in use.
     * @param status the HTTP reply code.
     * @return false if all addresses have been tried, else true.
     */
    public final synchronized boolean advanceOnStatus
	(String url, int status)
    {
	// Compared by reference on purpose: setBaseUrl builds a new String on every switch, so a
	// request still holding an earlier URL never advances again, even when the text is equal.
	if (currentUrl != url) {
	    // Some other request beat this to it.
	    return true;
	}

	String newBase;
	// Status 403, 404, 410, 500 or 503 moves to the next address of the same server; any other
	// status skips the rest of this server's addresses.
	if (isRetryableStatus(status)) {
	    newBase = advanceServer();
	} else {
	    newBase = pickNextUrl();
	}
	setBaseUrl(newBase);

	// False means every server is used up; currentUrl is then null and the next newAttempt throws
	// ConnectionNotFoundException.
	return (newBase != null);
    }

    /**
     * Marks the specified URL as primary server if
     * it is currently in use.
     */
    public final synchronized void markPreferred(String url) {
	// Same reference comparison as advanceOnStatus, so only a request made against the current URL
	// can promote its server.
	if (currentUrl == url) {
	    preferCurrent();
	}
    }

    /**
     * Sets parts of the cached urls used in the new connection.
     */
    public final synchronized void setBaseUrl(String newBase) {
	if (newBase != null) {
	    // stopped follows the server the new URL came from; syncStore ends after one round while
	    // it is true.
	    stopped = servers[currentIndex].isOffline();
	    baseUrl = newBase;
	    activeHostUrl = baseUrl;
	    currentUrl = new StringBuffer().append(baseUrl).append("/xmlfile").toString();
	} else {
	    // Only currentUrl is cleared; baseUrl and activeHostUrl keep the last host for the plain
	    // GET helpers.
	    currentUrl = null;
	}
    }

    /**
     * Returns false for the listed error statuses, true otherwise.
     */
    private static boolean isRetryableStatus(int code) {
	switch (code) {
	case HttpConnection.HTTP_FORBIDDEN:
	case HttpConnection.HTTP_NOT_FOUND:
	case HttpConnection.HTTP_GONE:
	case HttpConnection.HTTP_INTERNAL_ERROR:
	case ERROR_503:
	    return false;
	default: return true;
	}
    }

    /**
     * Sets some settings values used when creating new request headers.
     */
    public final synchronized void setSettings(String key, String value) {
	// An equal key keeps the old value and leaves dirty untouched.
	if (key.equals(settingsKey)) {
	    return;
	}
	settingsValue = value;
	settingsKey = key;
	dirty = true;
    }

    /**
     * Changes the current list of servers.
     */
    public final synchronized void setServers(String key, RandomStringCycle[] list) {
	// An unchanged key leaves the list, primary server and address position untouched.
	if (key.equals(serverKey)) {
	    return;
	}
	servers = list;
	serverKey = key;
	// The skip runs before resetAddresses so the first round already avoids the skipped address;
	// the primary returns to index 0.
	skipUnusable();
	primaryIndex = 0;
	dirty = true;
	resetAddresses();
    }

    /**
     * Returns next address to attempt.
     * @return null if there are no more addresses.
     */
    private String pickNextUrl() {
	if (addressIterator != null && addressIterator.hasMoreElements()) {
	    return (String) addressIterator.nextElement();
	}

	return advanceServer();
    }

    /**
     * Advances to next server.
     * @return null if there are no more servers.
     */
    private String advanceServer() {
	// A null iterator means a fresh round, which always starts at the primary server. After that
	// the order is 0, 1, 2 and so on with the primary skipped, so with primary 2 of four servers
	// the order is 2, 0, 1, 3.
	if (addressIterator == null) {
	    // Starting from scratch
	    currentIndex = primaryIndex;
	} else {
	    if (primaryIndex == currentIndex) {
		currentIndex = 0;
	    } else {
		currentIndex += 1;
	    }
	    if (currentIndex == primaryIndex) {
		currentIndex += 1;
	    }
	}

	if (currentIndex < servers.length) {
	    RandomStringCycle server = servers[currentIndex];
	    // A server that is neither usable nor offline is skipped by recursing; an offline server
	    // is still tried, and its offline flag is handed to the record store manager.
	    if (server.isUsable() || server.isOffline()) {
		addressIterator = server.elements();
		if (RecordStoreManager.getInstance() != null) {
		    RecordStoreManager.getInstance().setOfflineMode
			(server.isOffline());
		}
		return pickNextUrl();
	    }
	    else {
		if (addressIterator == null) {
		    addressIterator = new Vector().elements();
		}
		return advanceServer();
	    }
	}
	// currentIndex stays past the end, so later calls keep returning null until resetAddresses
	// clears the iterator.
	return null;
    }

    /**
     * Marks the currently active server as primary if it is usable.
     */
    private void preferCurrent() {
	// Only a usable server becomes primary; the change sets dirty so save persists it.
	if (primaryIndex != currentIndex) {
	    if (servers[currentIndex].isUsable()) {
		primaryIndex = currentIndex;
		dirty = true;
	    }
	}
    }

    /**
     * Resets the iterator that can be used to select
     * URLs.
     */
    public final void resetAddresses() {
	addressIterator = null;
	setBaseUrl(pickNextUrl());
	// urlStore is static and created in the constructor, so this needs an instance to exist first.
	urlStore.setHosts(servers);
    }

    /**
     * Advances the addresses of the first server that skips its first one.
     * Call after new servers are set.
     */
    public final void skipUnusable() {
	for (int i = 0; i < servers.length; i++) {
	    RandomStringCycle server = servers[i];
	    // Only the first server that skips its first address is advanced, once; later ones are
	    // left alone.
	    if (server.skipsFirst()) {
		server.elements().nextElement();
		break;
	    }
	}
    }

    /**
     * Reads current server preferences from a stream.
     */
    public final synchronized void load(DataInputStream in) throws IOException {
	// The layout must match save: primary index, server key plus count and servers when the key is
	// not empty, then settings key plus value when not empty.
	primaryIndex = in.readInt();

	String key = in.readUTF();
	// An empty key means no list was stored, and the current servers are kept.
	if (key.length() != 0) {
	    int num = in.readInt();
	    RandomStringCycle[] array = new RandomStringCycle[num];
	    for (int index = 0; index < num; index++) {
		RandomStringCycle rsc = new RandomStringCycle();
		rsc.readFrom(in);
		array[index] = rsc;
	    }
	    servers = array;
	    serverKey = key;
	    skipUnusable();
	}

	key = in.readUTF();
	if (key.length() != 0) {
	    this.settingsValue = in.readUTF();
	    this.settingsKey = key;
	}

	// Loaded state matches storage, so dirty is cleared before addresses restart from the primary.
	dirty = false;
	resetAddresses();
    }

    /**
     * Writes the server preferences to a stream.
     * This clears the dirty flag.
     */
    public final synchronized void save(DataOutputStream out) throws IOException {
	out.writeInt(primaryIndex);

	out.writeUTF(serverKey);
	// An empty server key writes no list, which load reads as keeping the current servers.
	if (serverKey.length() != 0) {
	    out.writeInt(servers.length);
	    for (int index = 0; index < servers.length; index++) {
		servers[index].writeTo(out);
	    }
	}

	out.writeUTF(settingsKey);
	if (settingsKey.length() != 0) {
	    out.writeUTF(settingsValue);
	}

	dirty = false;
    }
}
