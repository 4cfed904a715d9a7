package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map view (screen 2): tiles from the server stand-in around the stored position, the keys
 * that pan and zoom it, the pin, POI markers and their names, the option menu, and the tile cache.
 * One app for the class; the menu start (initMenu) loads the zoom levels and POI types first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobTest {

  /** Request lines of the stand-in ("GET /MMap?... -> 200 n"), read from standard output. */
  static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  static AppHarness app;
  static MapController core;
  static MapCanvas canvas;
  static TileMapView map;

  @BeforeClass
  public static void startAndOpenMenu() throws Exception {
    final PrintStream out = System.out;
    System.setOut(new PrintStream(new java.io.OutputStream() {
      private final ByteArrayOutputStream line = new ByteArrayOutputStream();

      public void write(int b) {
        out.write(b);
        if (b != '\n') {
          line.write(b);
        } else {
          requests.add(line.toString());
          line.reset();
        }
      }
    }, true));
    app = AppHarness.start();
    menuStart();
  }

  /**
   * What the start page does once the user is signed in (finishSetup): the menu start (zoom levels
   * and POI types from the server), then the main menu.
   */
  static void menuStart() throws Exception {
    until(() -> BaseScreen.presenter != null, 20000);
    AppState.getInstance().initMenu();
    AppHarness.show(0, false);
    core = AppState.getInstance().core;
    canvas = core.mapView;
    map = (TileMapView) canvas.session;
    until(() -> ScoreCurve.gameState != null && core.getSegments() != null, 20000);
  }

  interface Cond {
    boolean ok() throws Exception;
  }

  static void until(Cond c, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!c.ok()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(2);
    }
  }

  /** A key held down for ms milliseconds, as a finger does. */
  static void hold(int code, int ms) throws Exception {
    standin.Launcher.hold(code, ms);
  }

  /**
   * A key held down until the map shows it acted (the map's key thread reads a key only while it is
   * down, and repeats a moving key every few ms), then released.
   */
  static void press(int code, Cond acted) throws Exception {
    org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(code);
    try {
      until(acted, 3000);
    } finally {
      display.keyReleased(code);
    }
    Thread.sleep(100);
  }

  static int count(String part) {
    synchronized (requests) {
      int n = 0;
      for (String r : requests) {
        n += r.contains(part) ? 1 : 0;
      }
      return n;
    }
  }

  /** Opens the map from the screen on display and waits until every tile of the view has an image. */
  static void openMap() throws Exception {
    if (BaseScreen.presenter.currentScreenId != 2) {
      AppHarness.show(2, true);
    }
    until(() -> AppHarness.current() == canvas && canvas.isShown(), 5000);
    tilesLoaded();
  }

  /** Every tile of the view drawn from the server's image (not the blank stand-in) with its POIs. */
  static void tilesLoaded() throws Exception {
    until(() -> {
      synchronized (canvas.tiles) {
        for (int i = 0; i < canvas.tiles.size(); i++) {
          MapObject t = (MapObject) canvas.tiles.elementAt(i);
          if (t.icon == null || t.kind != map.zoom || t.children == null) {
            return false;
          }
          int[] rgb = new int[256];
          t.icon.getRGB(rgb, 0, 16, 0, 0, 16, 16);
          boolean blank = true;
          for (int k = 0; k < rgb.length; k++) {
            blank &= (rgb[k] & 0xffffff) == 0xffffff;
          }
          if (blank) {
            return false;
          }
        }
        return canvas.tiles.size() > 0;
      }
    }, 15000);
    canvas.repaint();
    Thread.sleep(300);
  }

  static int mapHeight() {
    return canvas.barBottomY;
  }

  /** lat, lon (MC2) of a place of the stand-in's data, by name. */
  static int[] place(String name) throws Exception {
    for (String line : Files.readAllLines(Paths.get("stubs/standin/server/data/places.csv"))) {
      String[] f = line.split(",");
      if (f.length > 5 && f[2].equals(name)) {
        return new int[] {(int) Math.round(Double.parseDouble(f[4]) * 4294967296.0 / 360),
          (int) Math.round(Double.parseDouble(f[5]) * 4294967296.0 / 360)};
      }
    }
    throw new AssertionError(name);
  }

  @Test
  public void a_mapOpensWithFetchedTilesAroundTheStoredPosition() throws Exception {
    openMap();
    app.shot("map-open");
    // Nothing stored yet: the map is centred on the app's default position (48.21 N 16.37 E).
    assertEquals(GeoFormat.clampX(575158228, ScoreCurve.countSlotsBelow(0), ScoreCurve.unitSize), map.getViewX(), 1);
    assertEquals(GeoFormat.clampY(195334856, ScoreCurve.countSlotsAbove(0), ScoreCurve.unitSize), map.getViewY(), 1);
    assertEquals(3, map.zoom);
    // The tiles together cover the map area (each is drawn with its bottom-left corner at rank, count).
    for (int x = 0; x < canvas.screenWidth; x += 8) {
      for (int y = 0; y < mapHeight(); y += 8) {
        boolean covered = false;
        for (int i = 0; i < canvas.tiles.size(); i++) {
          MapObject t = (MapObject) canvas.tiles.elementAt(i);
          covered |= x >= t.rank && x < t.rank + 256 && y >= t.count - 256 && y < t.count;
        }
        assertTrue(x + "," + y, covered);
      }
    }
    // (the stand-in logs a request after it sent the reply)
    until(() -> count("GET /MMap?") >= canvas.tiles.size(), 2000);
    assertTrue(count("GET /ZoomSettings?zoom_j2me=true -> 200") > 0 && count("GET /SPDesc?") > 0);
  }

  @Test
  public void b_poiMarkersSitOnTheirPlacesAndTheCursorNamesThem() throws Exception {
    openMap();
    MapObject tile = null;
    MapMarker poi = null;
    int px = 0;
    int py = 0;
    for (int i = 0; i < canvas.tiles.size() && poi == null; i++) {
      MapObject t = (MapObject) canvas.tiles.elementAt(i);
      for (int k = 0; t.children != null && k < t.children.length; k++) {
        px = t.rank + t.children[k].x;
        py = t.count - 256 + t.children[k].y;
        if (px > 30 && px < 146 && py > 30 && py < mapHeight() - 30) {
          tile = t;
          poi = t.children[k];
          break;
        }
      }
    }
    assertNotNull("a POI on screen", poi);
    // The pin on the marker: the map point under it is the place's own position (within 2 px).
    canvas.marker.cursorX = px;
    canvas.marker.cursorY = py;
    ScoreRecord at = map.getCursorPoint(true);
    int[] place = place(poi.name);
    assertEquals(place[0], at.getEnd(), 2 * 1024);
    assertEquals(place[1], at.getStart(), 2 * 1024);
    // Moving the pin onto it (left from 2 px to its right) picks it: its name is shown in the bar.
    canvas.marker.cursorX = px + 2;
    int onPoi = px;
    press(-3, () -> canvas.marker.cursorX <= onPoi);
    assertTrue(map.hasHit);
    assertSame(poi, map.hitShape);
    assertSame(tile, map.hitTile);
    app.shot("map-poi-name");
    canvas.marker.resetCursor();
  }

  @Test
  public void c_panAndZoomKeysMoveTheView() throws Exception {
    openMap();
    int x = map.getViewX();
    int y = map.getViewY();
    press(50, () -> map.getViewX() > x); // 2: north (map x points up)
    assertEquals(y, map.getViewY());
    tilesLoaded();
    app.shot("map-pan-north");
    press(56, () -> map.getViewX() < x); // 8: south
    press(54, () -> map.getViewY() > y); // 6: east
    press(52, () -> map.getViewY() < y); // 4: west
    // Arrows move the pin, not the map, while it is away from the edges.
    int viewX = map.getViewX();
    int viewY = map.getViewY();
    int pinX = canvas.marker.cursorX;
    press(-4, () -> canvas.marker.cursorX > pinX);
    assertEquals(viewX, map.getViewX());
    assertEquals(viewY, map.getViewY());
    // 3 centres the map on the pin, and the pin on the view.
    int toX = canvas.marker.getScreenX();
    int toY = canvas.marker.getScreenY();
    press(51, () -> map.getViewX() == toX && map.getViewY() == toY);
    assertEquals(canvas.screenWidth / 2, canvas.marker.cursorX);
    // 5 zooms in one level, with tiles of that level from the server; 0 zooms back out.
    int level = ScoreCurve.gameState.getZoomLevel(ScoreCurve.gameState.getLevelCount() - 2 - 1);
    press(53, () -> map.zoom == 2);
    tilesLoaded();
    assertTrue(count("zoom=" + level + "&") > 0);
    app.shot("map-zoom-in");
    press(48, () -> map.zoom == 3);
    // 9 shows and hides the status panel.
    boolean dimmed = canvas.hud.dimmed;
    press(57, () -> canvas.hud.dimmed != dimmed);
    press(57, () -> canvas.hud.dimmed == dimmed);
  }

  @Test
  public void d_optionMenuSetsDestinationAndStartAtThePin() throws Exception {
    AppState state = AppState.getInstance();
    openMap();
    press(-6, () -> canvas.popup.open);
    app.shot("map-options");
    // Down to "Als Ziel" (destination); while the menu is open a held key repeats every 300 ms.
    hold(-2, 200);
    ScoreRecord end = map.getCursorPoint(true);
    press(-5, () -> !canvas.popup.open);
    assertEquals(end.getEnd(), state.getEndPoint().getEnd());
    assertEquals(end.getStart(), state.getEndPoint().getStart());
    openMap();
    int pinX = canvas.marker.cursorX;
    press(-4, () -> canvas.marker.cursorX > pinX); // the pin a little to the right
    press(-6, () -> canvas.popup.open);
    hold(-2, 200); // the focus stays where it was: down once more to "Als Start"
    ScoreRecord start = map.getCursorPoint(true);
    press(-5, () -> !canvas.popup.open);
    assertEquals(start.getEnd(), state.getStartPoint().getEnd());
    assertEquals(start.getStart(), state.getStartPoint().getStart());
    // With both ends set the route planner (3) asks for the route (14); this run has no account, so
    // the request is refused with an alert (type 5: Back and Help); its Back leads back to the planner.
    until(() -> AppHarness.dialog() != null, 3000);
    app.press(-7);
    until(() -> BaseScreen.presenter.currentScreenId == 3, 3000);
    // Both are marked on the map (markers 0 start, 1 destination).
    openMap();
    int kinds = 0;
    for (int i = 0; i < map.markers.size(); i++) {
      kinds |= 1 << ((MapPoint) map.markers.elementAt(i)).kind;
    }
    assertEquals(3, kinds & 3);
  }

  @Test
  public void e_aSecondVisitReadsTilesFromTheCache() throws Exception {
    openMap();
    int fetched = count("GET /MMap?");
    for (int i = 0; i < canvas.tiles.size(); i++) {
      MapObject t = (MapObject) canvas.tiles.elementAt(i);
      assertNotNull(RecordStoreManager.getInstance().read(ScoreCurve.packKey(t.left, t.top, t.kind)));
    }
    press(-7, () -> BaseScreen.presenter.currentScreenId != 2); // back: the map drops its tiles from memory
    openMap();
    assertEquals(fetched, count("GET /MMap?"));
  }

  @Test
  public void f_tileLoaderErrorPaths() throws Exception {
    openMap();
    press(-7, () -> BaseScreen.presenter.currentScreenId != 2); // the map hidden: its loader leaves these alone
    TileLoader loader = (TileLoader) map.storageLoader;
    RecordStoreManager cache = RecordStoreManager.getInstance();
    // Stored bytes that are no image: the tile store is emptied and the route map URL switched.
    String url = MapLoader.baseUrl;
    MapObject broken = new MapObject(2000, 700, (byte) 3);
    long key = ScoreCurve.packKey(broken.left, broken.top, broken.kind);
    cache.write2(key, new byte[] {1, 2, 3, 4});
    assertTrue(loader.drawTiles(new MapObject[] {broken}));
    assertNull(broken.icon);
    assertNull(cache.read(key));
    assertFalse(url.equals(MapLoader.baseUrl));
    assertTrue(MapLoader.baseUrl.startsWith("/Map.dat?"));
    loader.switchUrl();
    // A tile the server does not have (404): no image, nothing stored.
    MapObject outside = new MapObject(ScoreCurve.countSlotsBelow(3), 0, (byte) 3);
    int missing = count("-> 404");
    assertTrue(loader.drawTiles(new MapObject[] {outside}));
    until(() -> count("-> 404") == missing + 1, 2000);
    assertNull(outside.icon);
    assertNull(cache.read(ScoreCurve.packKey(outside.left, outside.top, outside.kind)));
  }

  @Test
  public void g_withFileAccessTheTileCacheIsOnTheMemoryCard() throws Exception {
    int fetched = count("GET /MMap?");
    int tiles = app.runChild(CardRun.class);
    assertTrue("child run failed: " + tiles, tiles > 0 && tiles < 100);
    // Its second visit read every tile back from the card.
    until(() -> count("GET /MMap?") - fetched >= tiles, 2000);
    assertEquals(tiles, count("GET /MMap?") - fetched);
  }

  /**
   * The app on a phone that lets it read and write files (its own home under the class's one):
   * opens the map twice; exits with the number of tiles in view when all of them are files under
   * file:///C:/other/mapcache1/de/ after the first visit, else 100.
   */
  public static final class CardRun {
    public static void main(String[] args) throws Exception {
      org.microemu.app.util.MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.read", 1);
      org.microemu.app.util.MIDletSystemProperties.setPermission("javax.microedition.io.Connector.file.write", 1);
      File home = new File(args[0], "card");
      // The phone's own folder "other" on C:, which the cache is made under.
      new File(home, ".microemulator/filesystem/C:/other").mkdirs();
      app = AppHarness.start(home);
      menuStart();
      openMap();
      FileCacheStore card = FileCacheStore.getInstance();
      int n = canvas.tiles.size();
      boolean ok = card != null && !(RecordStorageFactory.getInstance().open(ScoreCurve.listener) instanceof RecordStoreManager);
      for (int i = 0; ok && i < n; i++) {
        MapObject t = (MapObject) canvas.tiles.elementAt(i);
        ok = card.read(ScoreCurve.packKey(t.left, t.top, t.kind)) != null;
      }
      String[] files = new File(home, ".microemulator/filesystem/C:/other/mapcache1/de").list();
      ok &= files != null && files.length >= n;
      press(-7, () -> BaseScreen.presenter.currentScreenId != 2);
      openMap();
      Runtime.getRuntime().halt(ok ? n : 100);
    }
  }
}
