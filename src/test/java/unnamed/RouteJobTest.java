package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Route planning: the route planner (screen 3) with start and destination, the route request on
 * the connecting screen (14, request type 3) answered by the server stand-in's router, the reply
 * applied to the GpsSession (steps, totals), the overview MapData with start and goal markers,
 * the route view and itinerary ('#' from the map: 21, 23), the route sent by e-mail (request 6) and the error paths.
 */
public class RouteJobTest {

  private static AppHarness app;
  private static AppState state;

  /** Signs in (AppHarness.startSignedIn); the menu start fetches the zoom settings the overview map needs. */
  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.startSignedIn();
    state = AppState.getInstance();
    AppHarness.show(0, false);
  }


  /**
   * Shows the route planner (screen 3), which asks for the route on the connecting screen once
   * start and destination are set; waits until that screen is left or alerts.
   */
  private static void planner() throws Exception {
    AppHarness.show(3, true);
    long end = System.currentTimeMillis() + 10000;
    Thread.sleep(300);
    while (BaseScreen.presenter.currentScreenId == 14 && AppHarness.dialog() == null
        && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    Thread.sleep(300);
  }

  /** A private field of the planner (its rows and totals). */
  private static Object field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void routeStephansplatzKarlsplatz() throws Exception {
    state.setStartPoint(AppHarness.place("Stephansplatz", 48.2085, 16.3732));
    state.setEndPoint(AppHarness.place("Karlsplatz", 48.2003, 16.3695));
    planner();
  }

  @Test
  public void routeIsCalculatedShownOnTheMapAndListed() throws Exception {
    routeStephansplatzKarlsplatz();
    assertEquals(3, BaseScreen.presenter.currentScreenId);
    GpsSession route = state.routeRequest;
    assertNotNull(route.points);
    assertTrue(route.sourceId.startsWith("R"));
    // the steps: a start step, turns with road names, the destination step; linked both ways
    Object[] steps = route.getPoints();
    assertTrue(steps.length >= 3);
    assertEquals(29, ((Node) steps[0]).kind);
    assertEquals(27, ((Node) steps[steps.length - 1]).kind);
    int sum = 0;
    for (int i = 1; i < steps.length; i++) {
      assertTrue(((Node) steps[i]).label.length() > 0);
      assertEquals(steps[i - 1], ((Node) steps[i]).prev);
      sum += ((Node) steps[i]).length;
    }
    // step distances add up to the total; the total time is H:MM:SS and counted down in flags
    assertTrue(Math.abs(sum - route.fixTime) <= steps.length);
    assertTrue(route.timeText.matches("\\d+:\\d\\d:\\d\\d"));
    String[] t = route.timeText.split(":");
    assertEquals(Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]),
        state.dataStore.flags);
    // the planner shows start, destination, the route's duration and distance
    MainScreen p = (MainScreen) BaseScreen.presenter.getCurrentScreen();
    assertEquals("Stephansplatz", ((MenuItem) field(p, "firstOption")).value.trim());
    assertEquals("Karlsplatz", ((MenuItem) field(p, "secondOption")).value.trim());
    assertEquals(route.timeText, ((WrappedText) field(p, "summaryTop")).text);
    assertEquals(route.distanceText, ((WrappedText) field(p, "summaryBottom")).text);
    assertTrue(route.speedText.endsWith("km/h"));
    app.shot("route-planner");

    // the overview map of the route: polyline, start and goal markers, the route follower armed
    long end = System.currentTimeMillis() + 10000;
    while ((state.mapData == null || state.mapData.owner != route) && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    MapData map = state.mapData;
    assertNotNull("no overview map", map);
    assertEquals(route, map.owner);
    assertTrue(map.pointCount() >= 2);
    assertTrue(map.spawnX != map.goalX || map.spawnY != map.goalY);
    AppHarness.show(2, true);
    Thread.sleep(1500);
    app.shot("route-map");
  }

  /**
   * The itinerary of the route, reached by '#' from the map through the route view: one row per
   * step, the text the server gave for it (turn and road name), the destination on top and the
   * start at the bottom, where the list selects the start's row; the step the route follower is
   * at is marked.
   */
  @Test
  public void itineraryListsTheTurns() throws Exception {
    routeStephansplatzKarlsplatz();
    Object[] steps = state.routeRequest.getPoints();
    // from the map '#' goes to the heading-up route view (21), then to the itinerary (23)
    AppHarness.show(2, true);
    Thread.sleep(500);
    app.press(35);
    assertTrue(AppHarness.waitForScreen(21, 3000));
    assertTrue(state.core.isNavigating());
    Thread.sleep(1000);
    app.shot("route-view");
    app.press(35);
    assertTrue(AppHarness.waitForScreen(23, 3000));
    long end = System.currentTimeMillis() + 3000;
    while (!(AppHarness.current() instanceof ChoiceList) && System.currentTimeMillis() < end) Thread.sleep(50);
    ChoiceList list = (ChoiceList) AppHarness.current();
    assertEquals(BaseScreen.controller.getText((short) 24), list.getTitle());
    assertEquals(steps.length, list.getCount());
    for (int i = 0; i < steps.length; i++) {
      Node step = (Node) steps[i];
      assertEquals(step.description, list.getItemText(steps.length - 1 - i));
      if (i > 0 && i < steps.length - 1) {
        assertTrue(step.description, step.description.endsWith(step.label));
      }
    }
    // the start's row is selected; the row of the step the route follower is at is the current one
    Thread.sleep(1500);
    assertEquals(steps.length - 1, list.getSelectedIndex());
    int current = steps.length - 1 - state.dataStore.y;
    assertEquals(state.dataStore.source.description, list.getItemText(current));
    assertEquals(Constants.STYLE_CURRENT, list.content.getItem(current).style);
    app.shot("route-itinerary");
  }

  /**
   * The planner's third row (down to the last row, fire) opens its overview (screen 28), whose rows
   * show the destination and the selected map; "Auswahl" returns to the planner.
   */
  @Test
  public void plannerOverviewShowsDestinationAndMap() throws Exception {
    routeStephansplatzKarlsplatz();
    app.press(-2, -2, -2, -2, -2, -2, -2, -2, -5);
    assertTrue(AppHarness.waitForScreen(28, 3000));
    OptionsScreen o = (OptionsScreen) BaseScreen.presenter.getCurrentScreen();
    assertTrue(o.descriptionItem.text, o.descriptionItem.text.startsWith("Karlsplatz"));
    assertEquals(state.selectedMap.label, o.mapItem.text);
    app.shot("route-overview");
    app.press(-7);
    assertTrue(AppHarness.waitForScreen(3, 3000));
    // the focus back on the planner's first row, where the other tests find it
    app.press(-1, -1, -1, -1, -1, -1, -1, -1);
  }

  @Test
  public void routeByEmailReachesTheOutbox() throws Exception {
    routeStephansplatzKarlsplatz();
    String id = state.routeRequest.sourceId;
    AppHarness.show(3, false);
    state.requestBase = "friend@example.org";
    state.extraText = "Bis gleich";
    state.loaded = false;
    state.requestType = 6;
    AppHarness.show(14, true);
    File outbox = new File(app.home, "server-state/outbox.txt");
    long end = System.currentTimeMillis() + 8000;
    while (!(outbox.exists() && new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8)
        .contains("route=" + id)) && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
    assertTrue(mail, mail.contains("to=friend@example.org") && mail.contains("route=" + id)
        && mail.contains("subject=Route from Navigator"));
  }

  @Test
  public void errorPaths() throws Exception {
    // unknown route id: the overview map is answered 404, which the map fetch turns into an error
    GpsSession ghost = new GpsSession(AppHarness.place("a", 48.2, 16.37), AppHarness.place("b", 48.21, 16.38));
    try {
      state.display.fetchInto(ghost, "/Map.dat?simplemap=2&r=R999999");
      fail("404 taken as a map");
    } catch (java.io.IOException expected) {
    }

    // a route end the server cannot resolve: its error code gives the connecting screen's alert
    LocatedItem bad = new MapEntry("Nowhere", "", "Xbad", 0, 0);
    state.setStartPoint(AppHarness.place("Stephansplatz", 48.2085, 16.3732));
    state.setEndPoint(bad);
    planner();
    assertNotNull(AppHarness.dialog());
    assertNull(state.routeRequest.points);
    // shown again, the planner does not ask again for the same ends
    GpsSession refused = state.routeRequest;
    planner();
    assertEquals(refused, state.routeRequest);
    assertEquals(3, BaseScreen.presenter.currentScreenId);

    // "Aktuelle Position" as start without a GPS fix: the planner says so and keeps the start
    app.press(-5);
    MainScreen p = (MainScreen) BaseScreen.presenter.getCurrentScreen();
    assertTrue((Boolean) field(p, "inEditMode"));
    ListItem start = state.getStartPoint();
    app.press(-5);
    Thread.sleep(300);
    assertTrue(AppHarness.current() instanceof Alert);
    assertEquals(BaseScreen.controller.getText((short) 146), ((Alert) AppHarness.current()).getString());
    assertEquals(start, state.getStartPoint());
  }
}
