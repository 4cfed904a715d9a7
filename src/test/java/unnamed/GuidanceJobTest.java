package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Guidance along a route of the server stand-in: the route simulator as AudioEngine's position
 * backend drives RouteFollower through the steps to the destination while the voice conductor
 * (NetworkTask) builds its prompts and creates their players; an off-track fix sequence leads to
 * the reroute request (type 12); the announcement distances (ScaleTable) and the grammar's choice
 * of sounds (de.syn through SoundPromptParser).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuidanceJobTest {

  private static AppHarness app;
  private static AppState state;

  /** Signs in (AppHarness.startSignedIn). */
  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.startSignedIn();
    state = AppState.getInstance();
    AppHarness.show(0, false);
  }


  /** Plans a route on the route planner and waits until the follower holds its overview. */
  private static GpsSession route(ScoreRecord from, ScoreRecord to) throws Exception {
    state.setStartPoint(from);
    state.setEndPoint(to);
    // the planner (screen 3) asks for the route once both ends are set
    AppHarness.show(3, true);
    long end = System.currentTimeMillis() + 15000;
    while ((state.mapData == null || state.mapData.owner != state.routeRequest
        || state.dataStore.owner != state.routeRequest) && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertEquals("route not armed", state.routeRequest, state.dataStore.owner);
    return state.routeRequest;
  }

  /** Players MicroEmulator has created so far (Manager.createPlayer registers each). */
  private static int players() throws Exception {
    Field f = MIDletBridge.class.getDeclaredField("players");
    f.setAccessible(true);
    return ((List) f.get(null)).size();
  }

  @Test
  public void a_simulatedDriveFollowsTheStepsToArrivalWithPrompts() throws Exception {
    GpsSession route = route(AppHarness.place("Stephansplatz", 48.2085, 16.3732), AppHarness.place("Karlsplatz", 48.2003, 16.3695));
    Object[] steps = route.getPoints();
    int playersBefore = players();
    RouteSimulator.fixInterval = 40;
    AudioEngine gps = AudioEngine.getInstance();
    gps.useSystemBackend = true;
    assertTrue(gps.startBackend());  // what the main menu's "Route starten" does
    AppHarness.show(2, true);
    app.press(35);                   // '#': the map's heading-up route view
    assertTrue(AppHarness.waitForScreen(21, 3000));
    ScheduleState s = state.dataStore;
    List<Node> seen = new ArrayList<>();
    int lastX = Integer.MAX_VALUE;
    boolean fell = false;
    long end = System.currentTimeMillis() + 60000;
    while (s.count != 4 && System.currentTimeMillis() < end) {
      synchronized (s) {
        if (s.count == 3 && s.x >= 0) {
          if (seen.isEmpty() || seen.get(seen.size() - 1) != s.source) {
            seen.add(s.source);
            if (seen.size() <= 3) app.shot("guidance-view-" + seen.size());
          } else if (s.x < lastX) {
            fell = true;
          }
          lastX = s.x;
        }
      }
      Thread.sleep(5);
    }
    // paused at the destination step: every step from the first turn on was the next turn once
    assertEquals("no arrival", 4, s.count);
    assertEquals(27, s.source.kind);
    assertTrue(fell);
    for (int i = 1; i < steps.length; i++) {
      if (((Node) steps[i]).length > 0) assertTrue("step " + i + " skipped", seen.contains(steps[i]));
    }
    List<Object> order = java.util.Arrays.asList(steps);
    for (int i = 1; i < seen.size(); i++) assertTrue(order.indexOf(seen.get(i - 1)) < order.indexOf(seen.get(i)));
    // the conductor made a player for at least one prompt per turn and for the destination
    // (here: 500, 200, 100 m and "jetzt" before the turn, 200 and 100 m before the destination,
    // "Sie haben Ihr Ziel erreicht"; the sounds are those d_ names)
    Thread.sleep(300);
    assertTrue(players() - playersBefore >= 2 * (steps.length - 1));
    app.shot("guidance-arrived");
  }

  @Test
  public void b_offTrackFixesRequestANewRouteFromThePosition() throws Exception {
    AudioEngine gps = AudioEngine.getInstance();
    gps.releaseBackend();
    GpsSession old = route(AppHarness.place("Stephansplatz", 48.2085, 16.3732), AppHarness.place("Karlsplatz", 48.2003, 16.3695));
    // a receiver of the test's own: the fixes below are all it gives
    gps.backend = new Refreshable() {
      public void onStart() {
      }
      public void onStop() {
      }
    };
    fix(gps, 48.2085, 16.3732);
    long end = System.currentTimeMillis() + 3000;
    while (state.dataStore.count != 3 && System.currentTimeMillis() < end) Thread.sleep(20);
    assertEquals(3, state.dataStore.count);
    // 1 km east of the route: off track from the first fix, a new route after the sixth
    for (int i = 0; i < 5; i++) fix(gps, 48.2085, 16.3870);
    assertTrue(state.dataStore.active);
    assertEquals(old, state.routeRequest);
    fix(gps, 48.2085, 16.3871);
    end = System.currentTimeMillis() + 15000;
    while (state.dataStore.owner == old && System.currentTimeMillis() < end) Thread.sleep(50);
    GpsSession next = state.routeRequest;
    assertTrue(next != old);
    assertEquals(old.sourceId, next.secondaryLabel);   // previous_route_id
    assertEquals("off_track", next.primaryLabel);       // reroute_reason
    assertEquals(BaseScreen.controller.getText((short) 147), next.startPoint.getTitle());
    assertEquals(old.endPoint, next.endPoint);
    assertTrue(next.sourceId != null && !next.sourceId.equals(old.sourceId));
    assertEquals(next, state.dataStore.owner);          // followed from the new overview
    assertEquals(12, state.requestType);
  }

  private static void fix(AudioEngine gps, double lat, double lon) throws InterruptedException {
    int latDeg = (int) lat;
    int lonDeg = (int) lon;
    double latMin = (lat - latDeg) * 60;
    double lonMin = (lon - lonDeg) * 60;
    gps.setThreshold((short) 12);
    gps.setPosition(latDeg, (int) latMin, (int) ((latMin - (int) latMin) * 10000), 'N', lonDeg, (int) lonMin,
        (int) ((lonMin - (int) lonMin) * 10000), 'E', (short) 20, (short) 90);
    Thread.sleep(150);
  }

  /** The announcement distances: the largest enabled entry of the unit table not above the distance. */
  @Test
  public void c_announcementDistances() {
    state.level = 0;
    state.mask = 0x3f;
    assertEquals(500, ScaleTable.findScale(750));
    assertEquals(2000, ScaleTable.findScale(9000));
    assertEquals(0, ScaleTable.findScale(99));
    state.mask = 0x3f & ~(1 << 2);             // 200 m switched off
    assertEquals(100, ScaleTable.findScale(450));
    state.mask = 0x3e;                         // no "now" entry
    assertEquals(-1, ScaleTable.findScale(50));
    state.level = 1;                           // yards
    state.mask = 0x3f;
    assertEquals(91, ScaleTable.findScale(100));
    state.level = 2;                           // feet and miles
    assertEquals(152, ScaleTable.findScale(160));
    state.level = 0;
    // lead before a distance: 100 m before ramps, else 10 m and two seconds; plus the prompt's length
    Node ramp = new Node(24, null, 300, 20, "A1", -1, -1, true, null, 0, 0, null);
    Node left = new Node(12, null, 300, 20, "Ring", -1, -1, true, null, 0, 0, null);
    int mps = GeoFormat.knotsToMps(40);
    assertEquals(100 + 3 * mps, ScaleTable.computeStep(ramp, 3, 40));
    assertEquals(10 + 2 * mps + 3 * mps, ScaleTable.computeStep(left, 3, 40));
  }

  /** The grammar: which sounds each prompt type names, and the player made for a prompt. */
  @Test
  public void d_grammarChoosesTheSounds() throws Exception {
    SoundPromptParser g = SoundPromptParser.load();
    Node left = new Node(12, null, 300, 20, "Ring", -1, -1, true, null, 0, 0, null);
    Node keepRight = new Node(18, null, 150, 10, "Opernring", -1, -1, true, null, 0, 0, null);
    Node ahead = new Node(14, null, 150, 10, "Kärntner Ring", -1, -1, true, null, 0, 0, null);
    Node goal = new Node(27, null, 80, 6, "Karlsplatz", -1, -1, true, null, 0, 0, null);
    TextList p = g.playPrompt(1, left, 200, keepRight, 100);
    assertArrayEquals(new String[] {"in_200_m", "links_abbiegen", "dann", "rechts_halten"}, p.names);
    assertArrayEquals(new String[] {"jetzt", "links_abbiegen"}, g.playPrompt(1, left, 0, null, 0).names);
    // no distance word for -1 (last step, not yet near) or a distance of another unit table
    assertArrayEquals(new String[] {"ziel_voraus"}, g.playPrompt(1, goal, -1, null, 0).names);
    assertArrayEquals(new String[] {"links_abbiegen"}, g.playPrompt(1, left, 91, null, 0).names);
    // a next step without a phrase drops the "dann" part; a turn without one drops the prompt
    assertArrayEquals(new String[] {"in_2_km", "links_abbiegen"}, g.playPrompt(1, left, 2000, ahead, 100).names);
    assertNull(g.playPrompt(1, ahead, 500, null, 0));
    assertArrayEquals(new String[] {"route_verlassen"}, g.playPrompt(2, null, 0, null, 0).names);
    assertArrayEquals(new String[] {"ziel_erreicht"}, g.playPrompt(3, null, 0, null, 0).names);
    assertArrayEquals(new String[] {"radarkontrolle"}, g.playPrompt(4, null, 0, null, 0).names);
    assertNull(g.playPrompt(0, left, 200, null, 0));
    // the prompt's sounds joined into one player (a placeholder each: MP3 has no decoder here)
    int before = players();
    MediaHandle cue = MediaHandle.open(p);
    assertNotNull(cue.lock);
    assertEquals(before + 1, players());
    cue.play();
    cue.execute();
    assertTrue(!cue.ready);
  }
}
