package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tiles are looked up in a ten-entry memory cache, then in per-language record storage or built-in
 * resources, then the network.
 */
public final class TileLoader extends MapLoader {
	private final RecordStorage cache;
	public final ImageCache memoryCache;
	private String title;
	public SpriteEntry[] places;
	private String[] names;
	private String[] descriptions;

	public TileLoader(MapScreen mapview, LocalizedName lang) {
		super(mapview);
		cache = RecordStorageFactory.getInstance().open(lang);
		memoryCache = new ImageCache(10);
	}
	
	public final boolean addTile(MapObject object) {
		if (fillFromMemory(object)) {
			return true;
		}
		return super.addTile(object);
	}

	public final void run() {
		super.run();
	}

	/**
	 * Tries to retrieve the requested tile from the image cache.
	 * 
	 * @param object
	 *            the object representing the desired image
	 * @return true if the image is in the cache, false otherwise.
	 */
	private boolean fillFromMemory(MapObject object) {
		// The same packed key names the tile in the memory cache, record storage and the request
		// queue.
		long key = ScoreCurve.packKey(object.left, object.top, object.kind);
		object.icon = memoryCache.get(key);
		if (object.icon != null) {
			// Also fill the object's markers from the cache.
			object.children = memoryCache.lastResults;
		}
		return object.icon != null;
	}

	/**
	 * Cached tiles are decoded at once and the rest are fetched in one batch; returns false only
	 * when that fetch fails.
	 */
	public final boolean drawTiles(MapObject[] objects) {

		// Array of tiles which are ready to be fetched from the network.
		MapObject[] requestTiles = new MapObject[objects.length];

		// Number of tiles in the requestTiles array.
		int tileCount = 0;

		// Read bytes from RMS or built-in resources,
		// fill in any missing tiles from the network.
		for (int i = 0; i < objects.length; ++i) {
			MapObject tile = objects[i];

			long key = ScoreCurve.packKey(tile.left, tile.top, tile.kind);

			// Compute tile bounds.
			computeBounds(tile);

			// readCachedTile reads the bounds set just above to choose a built-in tile.
			byte[] p;
			if ((p = readCachedTile(tile, key)) != null) {
				decodeTile(p, tile, key, true);
			} else {
				// requestTiles has one slot per input tile, so tileCount cannot overrun it.
				requestTiles[tileCount++] = tile;
			}
		}

		// False if fetching the missing tiles from the network failed
		boolean completed = true;

		if (tileCount > 0) {
			completed = fetchTiles(requestTiles, tileCount);
		}

		return completed;
	}

	/**
	 * Displays an empty tile while waiting for the image to download.
	 */
	private void createBlankTile(int size, long key, MapObject object) {
		Image image = Image.createImage(size, ScoreCurve.unitSize);

		// Fill the image with white.
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());

		image = renderTile(image, object);
		object.icon = image;
		memoryCache.put(key, image, object.children);
		mapView.onEvent(object);
	}

	/**
	 * Requests images from the map server.
	 * 
	 * @param objects
	 *            the array to read the tile descriptions from
	 * @param count
	 *            the number of tiles to fetch
	 */
	private boolean fetchTiles(MapObject[] objects, int count) {
		// Remember the zoom level during the download, in case it changes
		final byte oldZoom = mapView.zoom;

		// The first pass builds every URL and shows blank tiles; the second sends the requests one
		// by one, checking the zoom before each.
		String urls[] = new String[count];

		try {
			for (int i = 0; i < count; ++i) {
				MapObject object = objects[i];
				mapView.startLoading();
				final short size = ScoreCurve.unitSize;
				long key = ScoreCurve.packKey(object.left, object.top,
						object.kind);

				// Blank placeholders appear only when markerSize is 0, the same condition under
				// which decoded tiles are shown.
				if (mapView.markerSize == 0) {
					createBlankTile(size, key, object);
				}

				// Build the request URI.
				StringBuffer uri = new StringBuffer(90);
				uri.append("/MMap?");
				uri.append("x=");
				// After computeBounds, width holds the top pixel and x the left pixel, so x=
				// carries the top and y= the left.
				uri.append(object.width);
				uri.append("&y=");
				uri.append(object.x);
				uri.append("&zoom=");
				// Levels count in reverse: with 5 levels, kind 0 asks for getZoomLevel(4) and kind
				// 4 for getZoomLevel(0).
				uri.append(ScoreCurve.gameState.getZoomLevel(ScoreCurve.gameState.getLevelCount()
						- object.kind - 1));
				appendParams(uri, true, false);
				urls[i] = uri.toString();
			}

			networkMonitor.setUrls(urls);

			// Let other threads run before connecting
			Thread.yield();
			for (int i = 0; i < count; ++i) {
				MapObject object = objects[i];
				long key = ScoreCurve.packKey(object.left, object.top,
						object.kind);

				// If the zoom level has changed, discard received tiles
				if (mapView.zoom != oldZoom) {
					// A stale tile is still marked done, so it leaves the queue.
					networkMonitor.abort();

					// Mark the discarded tile as done
					requestQueue.markDone(key);
				} else {
					networkMonitor.send();

					// Responses other than 200 with a known length leave the tile unmarked in the
					// queue.
					if (networkMonitor.getStatusCode() == 200
							&& networkMonitor.getContentLength() != -1) {
						byte[] p = null;

						// A null body clears the memory cache and stops the rest of the batch, but
						// the method still returns true.
						if ((p = networkMonitor.getBody()) == null) {
							memoryCache.clear();
							networkMonitor.abort();
							break;
						}
						decodeTile(p, object, key, false);
						cache.write2(key, p);
						requestQueue.markDone(key);
					}
				}
			}
			Thread.yield();
		} catch (Throwable e) {
			memoryCache.clear();
			try {
				if (e instanceof ConnectionNotFoundException) {
					Thread.sleep(5000);
				} else {
					Thread.sleep(1000);
				}
			} catch (Exception e2) {
			}
			try {
				networkMonitor.abort();
			} catch (Exception e2) {
			}
			return false;
		} finally {
			mapView.stopLoading();
		}

		return true;
	}

	/**
	 * Creates an Image from the supplied data buffer.
	 * 
	 * @param p the bytes to decode
	 * @param object the object representing this image
	 * @param key the key of the object
	 * @param fromRMS <code>true</code> if the object is restored from cache
	 */
	private void decodeTile(byte[] p, MapObject object, long key, boolean fromRMS) {
		// The cache head is dropped and memory collected before decoding, to leave room for the
		// new image.
		Image image;
		try {
			memoryCache.invalidateHead();
			System.gc();
			image = renderTile(Image.createImage(p, 0, p.length),
					object);
		} catch (OutOfMemoryError e) {
			// On running out of memory the view is reset and redrawn after 1 s; the tile stays
			// unmarked.
			mapView.onReset();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e2) {
			}
			mapView.onRedraw();
			return;
		} catch (Exception e) {
			// Undecodable stored bytes clear the whole record storage.
			if (fromRMS) {
				// Data is corrupt
				cache.clear();
			}

			// Undecodable data switches to another server URL.
			if (e instanceof IllegalArgumentException) {
				switchUrl();
				return;
			}

			return;
		}
		if (mapView.markerSize == 0) {
			object.icon = image;
			// Lower levels are cached under the tile key with their markers; built-in tiles are
			// cached under their 0-3 flags with no markers.
			if (object.kind < ScoreCurve.currentLevel) {
				memoryCache.update(key, image, object.children);
				mapView.onEvent(object);
			} else {
				if (image != null) {
					memoryCache.update(object.flags, image, null);
					mapView.onEvent(object);
				}
			}
		}
		requestQueue.markDone(key);
	}

	/**
	 * Memory is tried first, then storage or built-ins, then the network; downloaded bytes are
	 * stored before decoding.
	 */
	public final void prepareTile(MapObject object) {
		computeBounds(object);
		long key = ScoreCurve.packKey(object.left, object.top, object.kind);

		Image image = null;
		if ((image = memoryCache.get(key)) != null) {
			object.icon = image;
			requestQueue.markDone(key);
			return;
		}

		boolean fromRMS = false;
		// First try to get the data from RMS
		byte[] bytes = null;
		if ((bytes = readCachedTile(object, key)) != null) {
			fromRMS = true;
		} else {
			// A failed download returns without marking the tile done.
			if ((bytes = downloadTile(object)) == null) {
				return;
			}
			cache.write2(key, bytes);
		}
		decodeTile(bytes, object, key, fromRMS);
	}

	/**
	 * Returns cached bytes corresponding to <code>object</code>, if any. Tiles
	 * at the current level are retrieved from the built-in resources.
	 */
	private byte[] readCachedTile(MapObject object, long key) {
		byte[] bytes = null;
		// Tiles at the current level must be retrieved from built-in resources.
		if (object.kind == ScoreCurve.currentLevel) {
			// Bit 0 is set when the top pixel is not negative and bit 1 when the left pixel is not
			// negative; top -256 and left 512 give 2.
			object.flags = (short) (object.width < 0 ? 0 : 1);
			object.flags |= (short) (object.x < 0 ? 0 : 2);
			bytes = context.resources.loadOverviewTile(object.flags);
		} else {
			bytes = cache.read(key);
		}
		return bytes;
	}

	private byte[] downloadTile(MapObject object) {
		mapView.startLoading();

		StringBuffer uri = new StringBuffer(90);
		uri.append(fetcher.activeHostUrl);
		uri.append("/MMap?");
		uri.append("x=");
		uri.append(object.width);
		uri.append("&y=");
		uri.append(object.x);
		uri.append("&zoom=");
		uri.append(ScoreCurve.gameState.getZoomLevel(ScoreCurve.gameState.getLevelCount()
				- object.kind - 1));
		appendParams(uri, true, false);
		byte[] bytes = null;

		bytes = download(uri);

		mapView.stopLoading();
		return bytes;
	}

	public final void fetchSearchTile(MapObject object) {
		StringBuffer uri = new StringBuffer(90);

		// Online requests go through networkMonitor without the host prefix; offline ones are
		// given the active host.
		if(!online) {
			uri.append(fetcher.activeHostUrl);
		}
		
		uri.append("/SPMap?");
		uri.append("x=");
		uri.append(object.width);
		uri.append("&y=");
		uri.append(object.x);
		uri.append("&zoom=");
		uri.append(ScoreCurve.gameState.getZoomLevel(ScoreCurve.gameState.getLevelCount()
				- object.kind - 1));
		appendSearchParams(uri, true);

		byte[] bytes = null;
		if(online) {
			try {
				networkMonitor.addUrl(uri.toString());
				networkMonitor.send();
				if(networkMonitor.getStatusCode() == 200 && networkMonitor.getContentLength() != -1) {
					bytes = networkMonitor.getBody();
				}
			} catch (Throwable e) {
				bytes = null;
			}
		}
		else {
			bytes = download(uri);
		}
		// Any failure leaves bytes null, so the tile's markers stay as they were.
		parseTileInfo(bytes, object);
	}
	
	public final SpriteEntry[] fetchPlaces() {
		StringBuffer uri = new StringBuffer(90);
		uri.append(fetcher.activeHostUrl);
		uri.append("/SPDesc");
		appendParams(uri, false, false);

		byte[] bytes = null;
		
		bytes = download(uri);
		
		return parsePlaces(bytes);
	}
	
	/**
	 * Layout: "PXXX", 4-byte big-endian total length, NUL-ended title, 1-byte column count, 4-byte
	 * row count, then rows of id, name and description, each text NUL-ended.
	 */
	private SpriteEntry[] parsePlaces(byte[] bytes) {
		SpriteEntry[] items = null;
		int pos = 0;
		String header = new String(bytes, pos, "PXXX".length());
		pos += "PXXX".length();

		if ("PXXX".compareTo(header) != 0) {
			throw new IllegalArgumentException();
		}

		// Big-endian: bytes 00 00 01 2C give 300, which must equal the array length.
		int expected = ~0xFFFFFF & bytes[pos++] << 24 | 0xFF0000
				& bytes[pos++] << 16 | 0xFF00 & bytes[pos++] << 8 | 0xFF
				& bytes[pos++];

		if (bytes.length != expected) {
			throw new IllegalArgumentException();
		}

		int nullIndex = indexOfNul(bytes, pos);
		title = new String(bytes, pos, nullIndex - pos);
		pos = nullIndex + 1;
		
		// The parsed title is published through FailoverHttpClient.sharedValue.
		FailoverHttpClient.sharedValue = title;
		int colCount = 0xFF & bytes[pos++];
		int rowCount = ~0xFFFFFF & bytes[pos++] << 24 | 0xFF0000
				& bytes[pos++] << 16 | 0xFF00 & bytes[pos++] << 8 | 0xFF
				& bytes[pos++];

		// Each row takes at least one id byte and two NUL terminators.
		if (rowCount < 0 || rowCount > (bytes.length - pos) / 3) {
			throw new IllegalArgumentException();
		}

		names = new String[rowCount];
		descriptions = new String[rowCount];
		items = new SpriteEntry[rowCount];

		// Rows fill from the last index down, so the first row read lands at the end.
		for (int i = rowCount - 1; i >= 0; --i) {
			int id = 0;
			// A column count of 2 means two-byte ids; any other value means one byte.
			if (colCount == 2) {
				id = 0xFF00 & bytes[pos++] << 8;
			}

			id |= (0xFF & bytes[pos++]);

			int nameEnd = indexOfNul(bytes, pos);
			String name = new String(bytes, pos, nameEnd - pos);
			pos = nameEnd + 1;

			int descEnd = indexOfNul(bytes, pos);
			String description = new String(bytes, pos, descEnd - pos);
			pos = descEnd + 1;

			names[i] = name;
			descriptions[i] = description;
			items[i] = new SpriteEntry(id, name, description);
		}
		return items;
	}

	public final void parseTileInfo(byte[] bytes, MapObject object) {
		// Do nothing if there is nothing to parse.
		if (bytes == null) {
			return;
		}

		// Used to traverse the byte array.
		int pos = 0;

		// The total number of bytes, as stated in the data.
		int total = 0;

		// The number of bytes received.
		int expected = bytes.length;

		// The leading 1 is shifted out after four 8-bit shifts, so total is the plain big-endian
		// value: 00 00 00 40 gives 64.
		total += 1;
		total <<= 8;
		total += 0xFF & bytes[pos++];
		total <<= 8;
		total += 0xFF & bytes[pos++];
		total <<= 8;
		total += 0xFF & bytes[pos++];
		total <<= 8;
		total += 0xFF & bytes[pos++];

		if (total != expected) {
			throw new IllegalArgumentException();
		}

		byte settings = bytes[pos++];

		// Bit 7 selects two-byte icon ids and bit 6 two-byte coordinates.
		boolean useIcon16 = ((settings & 0xFF & 0x80) >> 7) == 1;

		boolean useByte16 = (((settings & 0xFF & 0x7F) & 0x40) >> 6) == 1;

		boolean more = true;

		CommandList poiList = new CommandList();

		// more never changes; only a group count of 0 ends the loop.
		for (; more;) {
			// Number of POI entries in this group.
			int number = 0xFF & bytes[pos++];

			// If number is 0, there are no more groups.
			if (number == 0) {
				break;
			}

			for (int i = number; i > 0; --i) {
				int icon = 0;

				if (useIcon16) {
					icon |= 0xFF00 & (bytes[pos++] << 8);
					icon |= (0xFF & bytes[pos++]);
				} else {
					icon |= 0xFF & bytes[pos++];
				}

				int coordinateX = 0;
				int coordinateY = 0;
				if (useByte16) {
					coordinateX |= 0xFF00 & (bytes[pos++] << 8);
					coordinateX |= (0xFF & bytes[pos++]);
					coordinateY |= 0xFF00 & (bytes[pos++] << 8);
					coordinateY |= (0xFF & bytes[pos++]);
				} else {
					coordinateX |= 0xFF & bytes[pos++];
					coordinateY |= (0xFF & bytes[pos++]);
				}

				int nullIndex = indexOfNul(bytes, pos);
				String name = null;
				String comment = null;

				try {
					name = new String(bytes, pos, nullIndex - pos,
							"UTF-8");
					pos += nullIndex - pos + 1;

					nullIndex = indexOfNul(bytes, pos);
					comment = new String(bytes, pos, nullIndex - pos,
							"UTF-8");
					pos += nullIndex - pos + 1;
				} catch (UnsupportedEncodingException e) {
					name = "Unknown";
					comment = "";
				}

				poiList.add(new MapMarker(icon, name, comment, coordinateX,
						coordinateY));
			}
		}

		// The parsed markers replace the tile's previous markers.
		object.children = new MapMarker[poiList.size];
		poiList.toArray(object.children);

		return;
	}

	/**
	 * Finds the next NUL character in the specified byte array,
	 * starting at the given position.
	 * 
	 * @param bytes
	 *            the byte array to search for NUL
	 * @param pos
	 *            the position to start searching at.
	 * @return the index of the first NUL character
	 *         greater than or equal to <code>pos</code>.
	 */
	public final int indexOfNul(byte[] bytes, int pos) {
		while (bytes[pos++] != 0x00) {
		}
		return pos - 1;
	}

	public final void drawOverlays(Graphics g, MapObject object) {
		if (object.children != null) {
			// Drawn last to first, so children[0] ends up on top.
			for (int i = object.children.length - 1; i >= 0; --i) {
				object.children[i].draw(g);
			}
		}
	}

	/**
	 * The fields hold left, right, top and bottom: with unitSize 256, left 2 and top 3 give x 512,
	 * y 768, width 768, height 1024.
	 */
	private void computeBounds(MapObject object) {
		// Compute tile bounds.
		int x = object.left * ScoreCurve.unitSize;
		int y = object.top * (ScoreCurve.unitSize);
		int right = x + ScoreCurve.unitSize;
		int bottom = y + ScoreCurve.unitSize;

		object.x = x;
		object.y = right;
		object.width = y;
		object.height = bottom;
	}

	/**
	 * Draws on a fresh image the same size as the tile; built-in tiles get no route or markers.
	 */
	private Image renderTile(Image tileImage, MapObject object) {
		int width = tileImage.getWidth();
		int height = tileImage.getHeight();

		Image image = Image.createImage(width, height);

		// Initialize graphics context.
		Graphics graphics = image.getGraphics();

		// Copy the tile image.
		graphics.drawImage(tileImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Draw the route, if any, and the markers.
		if (object.kind != ScoreCurve.currentLevel) {
			if (context.mapData != null) {
				drawRoute(graphics, object, image.getWidth());
			}
			drawOverlays(graphics, object);
		}
		return image;
	}

	private void drawRoute(Graphics graphics, MapObject object, int canvasWidth) {
		graphics.setColor(0xFF0000);
		MapData route = context.mapData;
		int[][] points = route.points;
		int pointCount = route.pointCount();

		// Previous X and Y coordinates
		int px1 = route.spawnX;
		int py1 = route.spawnY;

		// All flag bits set means the first segment from the spawn point is drawn only if the
		// first point lies inside the tile.
		int flags1 = 0x7FFFFFFF;
		// Screen position of the previous point
		short x = Short.MAX_VALUE;
		short y = Short.MAX_VALUE;

		for (int i = 0; i < pointCount; ++i) {
			int px2 = points[0][i], py2 = points[1][i];

			px2 = GeoFormat.toTileX(px2, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize);

			py2 = GeoFormat.toTileY(py2, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize);

			// Compute region flags
			int flags2 = MapData.computeRegion(px2, py2, object);

			// Draw the segment unless both ends lie outside on the same side.
			if ((flags1 & flags2) == 0) {
				if (flags1 != 0) {

					x = MapScreen.scaleX(py1, object.width
							* (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(object.kind)),
							object.kind, canvasWidth);
					y = (short) (MapScreen.scaleY(px1, object.x
							* (ScoreCurve.countSlotsBelow(0) / ScoreCurve.countSlotsBelow(object.kind)),
							object.kind, canvasWidth) + MapScreen.display.barHeight);
				}

				short x2 = MapScreen.scaleX(py2, object.width
						* (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(object.kind)),
						object.kind, canvasWidth);
				short y2 = (short) (MapScreen.scaleY(px2, object.x
						* (ScoreCurve.countSlotsBelow(0) / ScoreCurve.countSlotsBelow(object.kind)),
						object.kind, canvasWidth) + MapScreen.display.barHeight);
				drawThickLine(graphics, x, y, x2, y2, 3);
				x = x2;
				y = y2;
			}
			flags1 = flags2;
			px1 = px2;
			py1 = py2;
		}
		graphics.setColor(0x000000);
	}

	public final void clearQueue() {
		memoryCache.clear();
		super.clearQueue();
	}

	public final void trimMemory() {
		memoryCache.clear();
		System.gc();
	}
}
