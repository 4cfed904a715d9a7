/*
 * Runs a background loop that takes tile requests from a PacketQueue and turns them into drawn map
 * tiles. A pending route, set through setBaseUrlFromDetail, is fetched as map data and handed to
 * the MapScreen. When online, the whole queue is drained into a batch; when offline, one tile is
 * taken at a time. Either path retries failed tiles five times and then backs off for minutes. The
 * loop also casts itself to TileLoader for searching, caching and overlay drawing, so the running
 * instance must be a TileLoader. Helpers build request query strings, download whole HTTP bodies
 * and draw thick lines.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public abstract class MapLoader implements Runnable {

	private static String[] detailUrls = {
		"/Map.png?s=5000&cr=4",
		"/Map.dat?s=5000&cr=4"
	};

	/**
	 * switchUrl toggles between these two entries; baseUrl is only ever taken from this array.
	 */
	private static String[] simpleUrls = {
		"/Map.png?simplemap=2",
		"/Map.dat?simplemap=2"
	};

	private static int toggleIndex = 0;
	private static int urlIndex = 0;
	public static String baseUrl = simpleUrls[urlIndex];

	/**
	 * Each pair is written as "low_high" into sm_speed_dist, giving "0_50,70_200".
	 */
	public static final int[][] zoomRanges = {{0, 50}, {70, 200}};
	public FailoverHttpClient fetcher;
	public AppState context;
	public RecordStoreManager account;
	public final MapScreen mapView;
	public final PacketQueue requestQueue;
	public HttpClient networkMonitor;
	public boolean online = true;
	/**
	 * Set by requestReset and consumed at the top of the next loop pass, which clears the queue.
	 */
	private boolean resetPending;
	
	public MapLoader(MapScreen _mapView) {
		mapView = _mapView;
		requestQueue = new PacketQueue();
	}
	
	/**
	 * This implementation only queues the tile and reports false, so TileMapView.onRedraw does not
	 * position the new tile until onEvent delivers its image.
	 */
	public boolean addTile(MapObject event) {
		requestQueue.offer(event);
		return false;
	}
	
	/**
	 * Returns null for a null route or when the fetch throws IOException. The loading indicator is
	 * started here, and the finally block always stops it.
	 */
	public final MapData fetchTile(GpsSession route) {
		if (route != null) {
			mapView.startLoading();
			Rect bounds = route.routeMode;
			StringBuffer sb = new StringBuffer(90);
			sb.append(baseUrl);
			sb.append("&lla=");
			sb.append(bounds.top);
			sb.append("&ula=");
			sb.append(bounds.left);
			sb.append("&llo=");
			sb.append(bounds.bottom);
			sb.append("&ulo=");
			sb.append(bounds.right);
			sb.append("&w=370&h=300&s=17971");
			sb.append("&r=");
			sb.append(route.sourceId);
			sb.append("&sl=10_0&sm_speed_dist=");
			for (int idx = 0; idx < zoomRanges.length; idx++) {
				sb.append(Integer.toString(zoomRanges[idx][0]));
				sb.append("_");
				sb.append(Integer.toString(zoomRanges[idx][1]));
				sb.append(",");
			}
			// drop the trailing comma
			sb.setLength(sb.length() - 1);
			// baseUrl already carries a '?', so true makes the common parameters start with '&'.
			appendParams(sb, true, true);
			try {
				MapData _x;
				return (_x = fetcher.fetchInto(route, sb.toString()));
			} catch (IOException e) {
			} finally {
				System.gc();
				mapView.stopLoading();
			}
		}
		return null;
	}
	
	public abstract void prepareTile(MapObject event);
	
	public abstract boolean drawTiles(MapObject[] events);
	
	/**
	 * Never returns: once the singletons are set up, the loop repeats until the thread dies.
	 */
	public void run() {
		context = AppState.getInstance();
		fetcher = context.display;
		account = RecordStoreManager.getInstance();
		networkMonitor = HttpClient.getInstance();
		if (networkMonitor == null) {
			online = false;
		} else {
			try {
				networkMonitor.initialize();
			} catch (Exception e) {
				online = false;
			}
		}
		MapObject[] pendingList = null;
		MapObject pendingSingle = null;
		MapObject retrySingle = null;
		int retryDelay = 1;
		int retryAttempts = 0;
		do {
			if (resetPending) {
				clearQueue();
				resetPending = false;
			}
			System.gc();
			try {
				// Connectivity is checked again on every pass. It decides between a batched drain
				// with a 600 ms pause and taking a single tile.
				online = networkMonitor != null && networkMonitor.isConnected();
				if (online) {
					pendingList = requestQueue.drain();
					try {
						Thread.sleep(600L);
					} catch (Exception ignoredException) {
					}
					pendingList = requestQueue.drain();
				} else {
					pendingSingle = requestQueue.poll();
				}
				GpsSession targetRoute;
				// A route left by setBaseUrlFromDetail is fetched here. The result is applied only
				// if the queue was not closed meanwhile; a null result or any throwable closes the
				// queue for that route instead.
				if ((targetRoute = requestQueue.takeCloseReason()) != null) {
					try {
						MapData result;
						if ((result = fetchTile(targetRoute)) != null && !requestQueue.isClosed()) {
							context.mapData = result;
							mapView.gotoRegion(result);
						} else
							requestQueue.closeIfOpen(targetRoute);
					} catch (Throwable throwable1) {
						requestQueue.closeIfOpen(targetRoute);
					}
				}
				// A markerSize of 1 disables tile drawing, matching the early return in
				// TileMapView.onEvent.
				if ((pendingList != null || pendingSingle != null)
						&& mapView.markerSize != 1) {
					// While navigating, no tiles are loaded; the view is only repainted every 200
					// ms.
					if (MapScreen.display.navigating) {
						mapView.repaintIfNeeded();
						Thread.sleep(200L);
					} else if (online) {
						if (retryAttempts < 5) {
							if (drawTiles(pendingList)) {
								retryAttempts = 0;
								retryDelay = 1;
								// walks back from the end and stops at the first tile not below the current level
								for (int i = pendingList.length - 1; i >= 0
										&& pendingList[i].kind < ScoreCurve.currentLevel; i--) {
									MapObject event = pendingList[i];
									mapView.startLoading();
									((TileLoader) this).fetchSearchTile(event);
									((TileLoader) this).memoryCache.put(
										ScoreCurve.packKey(event.left, event.top, event.kind),
										event.icon,
										event.children);
									if (event.icon != null)
										((TileLoader) this).drawOverlays(event.icon.getGraphics(), event);
									mapView.stopLoading();
								}
							} else
								retryAttempts++;
						} else {
							// back off for one, two or four minutes
							if (retryDelay > 4) retryDelay = 1;
							long retryInterval = 60000L;
							if (retryDelay > 1)
								retryInterval *= retryDelay;
							Thread.sleep(retryInterval);
							retryAttempts = 0;
							retryDelay = retryDelay * 2;
						}
					} else {
						// A different tile from the one that last failed starts with fresh retry
						// counters.
						if (pendingSingle != retrySingle) {
							retryAttempts = 0;
							retryDelay = 1;
						}
						if (retryAttempts < 5) {
							prepareTile(pendingSingle);
							if (pendingSingle.kind < ScoreCurve.currentLevel) {
								mapView.startLoading();
								((TileLoader) this).fetchSearchTile(pendingSingle);
								((TileLoader) this).memoryCache.put(
									ScoreCurve.packKey(pendingSingle.left, pendingSingle.top,
										pendingSingle.kind),
									pendingSingle.icon,
									pendingSingle.children);
								if (pendingSingle.icon != null)
									((TileLoader) this).drawOverlays(pendingSingle.icon.getGraphics(), pendingSingle);
								mapView.stopLoading();
							}
							// A non-null icon counts as success, and onEvent copies it into the
							// matching overlay tile; a null icon counts as a failed attempt.
							if (pendingSingle.icon != null) {
								retryAttempts = 0;
								retryDelay = 1;
								mapView.onEvent(pendingSingle);
							} else {
								retrySingle = pendingSingle;
								retryAttempts++;
							}
						} else {
							// The same doubling back-off as the online branch: 60, 120 and 240
							// seconds, then back to 60.
							if (retryDelay > 4) retryDelay = 1;
							long retryInterval = 60000L;
							if (retryDelay > 1)
								retryInterval *= retryDelay;
							Thread.sleep(retryInterval);
							retryAttempts = 0;
							retryDelay = retryDelay * 2;
						}
					}
				}
			} catch (OutOfMemoryError e) {
				mapView.onReset();
				mapView.onRedraw();
			} catch (Throwable throwable) {

			}
			Thread.yield();
		} while (true);
	}
	
	public final void switchUrl() {
		toggleIndex = toggleIndex == 0 ? 1 : 0;
		urlIndex = toggleIndex;
		baseUrl = simpleUrls[urlIndex];
	}
	
	// Reads the whole response body; null on a non-200 reply, a stalled
	// transfer or any error
	public final byte[] download(StringBuffer sb) {
		HttpConnection connection = null;
		InputStream inputStream = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] readBuf = new byte[1024];
		try {
			connection = (HttpConnection) Connector
					.open(sb.toString());
			inputStream = connection.openInputStream();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			// A length of -1 means the size is unknown, so reads then block until end of stream.
			// With a known length, each empty poll counts as a stall and waits 500 ms; 21 stalls
			// in a row, about ten seconds, give null.
			int expectedLength = (int) connection.getLength();
			int stallCount = 0;
			do {
				int available;
				if ((available = inputStream.available()) == 0) {
					if (expectedLength < 0) {
						int bytesRead = inputStream.read(readBuf, 0, 1024);
						if (bytesRead < 0)
							break;
						buffer.write(readBuf, 0, bytesRead);
						continue;
					}
					stallCount++;
					if (buffer.size() == expectedLength)
						break;
					if (stallCount > 20) {
						return null;
					}
					try {
						Thread.sleep(500L);
					} catch (InterruptedException exception) {
					}
					continue;
				}
				// Reads are capped at the 1024-byte buffer, and any data received resets the stall
				// count.
				if (available > 1024)
					available = 1024;
				int bytesRead = inputStream.read(readBuf, 0, available);
				stallCount = 0;
				buffer.write(readBuf, 0, bytesRead);
			} while (true);
		} catch (Throwable e) {
			// Nulling the buffer makes the method return null after a one-second pause.
			buffer = null;
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ignoredException) {
			}
		} finally {
			// Runs on the early null returns too, so the stream and connection are closed on every
			// path.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ignoredException) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ignoredException) {
			}
		}
		if (buffer == null)
			return null;
		return buffer.toByteArray();
	}
	
	public void clearQueue() {
		requestQueue.clear();
	}
	
	/**
	 * Stores the route that run() later picks up through takeCloseReason.
	 */
	public final void setBaseUrlFromDetail(GpsSession _r) {
		requestQueue.setCloseReason(_r);
	}
	
	/**
	 * Appends "lang", "uin", an optional "tok" and "q", with the user name and password
	 * URL-encoded. "q" is the current time in milliseconds, so each request URL differs. The flag
	 * only chooses '&' or '?' as the first separator.
	 */
	public final void appendParams(StringBuffer sb,
																	boolean useTimestamp, boolean includePassword) {
		if (useTimestamp)
			sb.append('&');
		else
			sb.append('?');
		sb.append("lang=");
		sb.append(ScoreCurve.listener.category);
		sb.append("&uin=");
		UrlEncoder.encode(account.getUserName(), sb);
		if (includePassword) {
			sb.append("&tok=");
			UrlEncoder.encode(account.getUserPassword(), sb);
		}
		sb.append("&q=");
		sb.append(System.currentTimeMillis());
	}
	
	public final void appendParams(StringBuffer sb, boolean useTimestamp) {
		appendParams(sb, useTimestamp, true);
	}

	/**
	 * Query values of a POI-marker (/SPMap) request: the same as a tile request, without the
	 * token.
	 */
	public final void appendSearchParams(StringBuffer sb, boolean useTimestamp) {
		appendParams(sb, useTimestamp, false);
	}
	
	// Bresenham walk that stamps a square of the line's width at every step
	public static final void drawThickLine(Graphics graphics, int x1, int y1, int x2,
																				 int y2, int lineWidth) {
		if (lineWidth == 1) {
			graphics.drawLine(x1, y1, x2, y2);
			return;
		}
		// Widths below 1 draw nothing, and a zero-length line is skipped just below.
		if (lineWidth <= 1)
			return;
		int dotSize = 0, steep = 0, flipX = 0, flipY = 0;
		int dy = y1 - y2;
		int dx;
		if ((dx = x1 - x2) == 0 && dy == 0)
			return;
		// The endpoints are reordered so that dx and dy are non-negative, and swapped so dx is the
		// major axis. The flags record each change so that points can be mapped back.
		if (dx < 0) {
			flipX = 1;
			dx = -dx;
			int _t;
			_t = x1;
			x1 = x2;
			x2 = _t;
		}
		if (dy < 0) {
			flipY = 1;
			dy = -dy;
			int _t;
			_t = y1;
			y1 = y2;
			y2 = _t;
		}
		if (dy > dx) {
			int _t;
			_t = dy;
			dy = dx;
			dx = _t;
			steep = 1;
		}
		// Shrinks the square by the cosine of the line's angle. Width 4 with dx 4 and dy 3 gives
		// 16 / 5.0 = 3.2, so the square is 3 pixels with halfWidth 1.
		dotSize = (int) (lineWidth * dx / Math.sqrt(dx * dx + dy * dy));
		int halfWidth = dotSize / 2;
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int dy2 = dy * 2;
		int dyMinusDx2 = 2 * (dy - dx);
		int minorStep = 0;
		int err = dy * 2 - dx;
		for (int lcv = 0; lcv < dx; lcv++) {
			if (err <= 0)
				err += dy2;
			else {
				err += dyMinusDx2;
				minorStep++;
			}
			int fwd = lcv;
			int sly = minorStep;
			if (steep != 0) {
				int _t;
				_t = fwd;
				fwd = sly;
				sly = _t;
			}
			// Undoes the reordering, so offsets always run from the caller's first endpoint toward
			// the second.
			if (flipX == 0)
				fwd = x1 - fwd;
			else
				fwd = x2 + fwd;
			if (flipY == 0)
				sly = y1 - sly;
			else
				sly = y2 + sly;
			// Only squares starting beyond the clip's width or height are skipped; other
			// out-of-view squares are left to the Graphics clip.
			if (fwd - halfWidth > clipWidth
					|| sly - halfWidth > clipHeight)
				continue;
			graphics.fillRect(fwd - halfWidth, sly - halfWidth,
					dotSize, dotSize);
		}
	}

	public final void requestReset() {
		resetPending = true;
	}
}
