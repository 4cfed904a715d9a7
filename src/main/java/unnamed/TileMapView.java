/*
 * Keeps a Vector of tile MapObjects covering the visible area at the current zoom. onMove
 * recomputes the viewport and the range of tile indices. onRedraw drops tiles outside that range
 * or at another zoom, creates the missing tiles and queues them on the TileLoader. The loader
 * later calls onEvent to attach each image. findHit tests screen points against the markers in the
 * tiles. Changes to the overlays Vector are made while holding its lock, because the loader thread
 * calls in too.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TileMapView extends MapScreen {

	private int minX, maxX, minY, maxY;
	public MapMarker hitShape;
	public MapObject hitTile;
	public boolean hasHit;
	
	public TileMapView(Cursor _cursor, Rect _r) {
		super(_cursor, _r, new Vector(10));
	}
	
	public final void start2(MapResources _mapRs) {
		// The loader is created before the superclass start runs.
		storageLoader = new TileLoader(this, ScoreCurve.listener);
		super.start2(_mapRs);
	}
	
	public final void onMove(int _centerX, int _centerY) {
		recalcScale(_centerX);
		viewport.set(_centerX + pixelX, _centerX - pixelX, _centerY + pixelY, _centerY - pixelY, zoom);
		// These bounds are the inclusive tile index range that onRedraw keeps and fills.
		maxX = ScoreCurve.relativeLevel(zoom, viewport.left, true);
		minX = ScoreCurve.relativeLevel(zoom, viewport.top, true);
		maxY = ScoreCurve.relativeLevel(zoom, viewport.right, false);
		minY = ScoreCurve.relativeLevel(zoom, viewport.bottom, false);
	}
	
	public final void onEvent(MapObject event) {
		if (markerSize == 1) return;
		synchronized (overlays) {
			int p0 = overlays.size();
			for (int p1 = 0; p1 < p0; p1++) {
				MapObject me;
				// The image goes to the first overlay at the same column and row, whatever its
				// zoom.
				if ((me = (MapObject) overlays.elementAt(p1)).left == event.left && me.top == event.top) {
					me.icon = event.icon;
					positionTile(me);
					break;
				}
			}
		}
		display.repaint();
	}
	
	public final void positionTile(MapObject ev) {
		int x = 0;
		int y = 0;
		// The slot counts for zoom 0 and the current zoom are divided as integers before scaling
		// the tile index. The x value feeds count and y feeds rank, which findHit uses as the
		// tile's screen position.
		x = ev.left * ScoreCurve.unitSize * (ScoreCurve.countSlotsBelow(0) / ScoreCurve.countSlotsBelow(zoom));
		y = ev.top * ScoreCurve.unitSize * (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(zoom));
		ev.rank = scaleX(y, viewport.bottom, zoom, ScoreCurve.lookupCurve(viewport.centerX(), MapScreen.display.navigating));
		ev.count = scaleY(x, viewport.top, zoom, screenWidth);
	}
	
	public final void onRedraw() {
		// Nothing is rebuilt until level data exists.
		if (ScoreCurve.gameState == null || ScoreCurve.gameState.getLevelCount() == 0) return;
		synchronized (overlays) {
			int fromX = minX;
			int toX = maxX;
			int fromY = minY;
			int toY = maxY;
			Enumeration e = overlays.elements();
			MapObject tile = null;
			// drop tiles outside the visible range or of another zoom level
			for (int i = 0; i < overlays.size(); i++) {
				tile = (MapObject) overlays.elementAt(i);
				if (tile.left < minX || tile.left > maxX ||
					tile.top < minY || tile.top > maxY || tile.kind != zoom) {
					overlays.removeElement(tile);
					// Steps back because removal shifts later tiles down by one.
					i--;
				}
			}
			for (int x = fromX; x <= toX; x++) {
				for (int y = fromY; y <= toY; y++) {
					boolean found = false;
					e = overlays.elements();
					while (e.hasMoreElements()) {
						tile = (MapObject) e.nextElement();
						if (tile.left == x && tile.top == y && tile.kind == zoom) {
							positionTile(tile);
							found = true;
						}
					}
					// A missing tile is added even when the loader does not position it;
					// positioning then waits for onEvent.
					if (!found) {
						MapObject te = new MapObject(x, y, zoom);
						if (storageLoader.addTile(te))
							positionTile(te);
						overlays.addElement(te);
					}
				}
			}
			overlays.trimToSize();
		}
		updateMarkers();
	}
	
	public final void onReset() {
		synchronized (overlays) {
			overlays.removeAllElements();
		}
		// Also clears the loader's queue; MapLoader calls this on out-of-memory and then onRedraw
		// to rebuild.
		storageLoader.clearQueue();
		System.gc();
	}
	
	/**
	 * A marker is hit when it lies within 10 pixels of the point on each axis. Its position is the
	 * tile's rank and count, less unitSize vertically, plus the marker offset. Markers are checked
	 * from last to first, and the first hit ends the search.
	 */
	public final void findHit(int _screenX, int _screenY) {
		hasHit = false;
		hitShape = null;
		hitTile = null;
		MapObject _tempEvent;
		for (Enumeration e = overlays.elements(); e.hasMoreElements();) {
			_tempEvent = (MapObject) e.nextElement();
			if (_tempEvent.children != null)
				for (int i = _tempEvent.children.length - 1; i >= 0; i--)
					if (_tempEvent.children[i] != null) {
						MapMarker se = _tempEvent.children[i];
						if (_tempEvent.rank + se.x > _screenX - 10 && _tempEvent.rank + se.x < _screenX + 10 &&
							_tempEvent.count - ScoreCurve.unitSize + se.y > _screenY - 10 && _tempEvent.count - ScoreCurve.unitSize + se.y < _screenY + 10) {
							hitShape = se;
							hitTile = _tempEvent;
							hasHit = true;
							return;
						}
					}
		}
	}
}
