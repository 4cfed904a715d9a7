package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.List;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GpsDevice;

/**
 * The Bluetooth GPS: the receiver found, picked and read through the emulated stack into the fix
 * and the GPS status screen; the NMEA rules of NmeaParser (fed through a test connection); the
 * reconnect after 5 s without data and after the receiver is switched off. The parser tests run
 * first, before the app is started in this JVM (both share AudioEngine).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsJobTest {

  private static final AudioEngine engine = AudioEngine.getInstance();
  private static AppHarness app;

  // ---- NMEA rules, sentences fed to NmeaParser through the test connection ----

  /** Connector of the parser tests; it is never started. */
  static final class Link extends ThreadedConnector {
    Link() {
      super(engine);
    }
    public boolean prepare() {
      return false;
    }
    public void onFinish() {
    }
    public void onConnected() {
    }
  }

  /** "nmeatest:" connections: the input is the text of the next feed, the output is dropped. */
  static final class Feed extends ConnectorAdapter implements StreamConnection {
    static byte[] text;
    public Connection open(String name, int mode, boolean timeouts) {
      return this;
    }
    public InputStream openInputStream() {
      return new ByteArrayInputStream(text);
    }
    public DataInputStream openDataInputStream() {
      return new DataInputStream(openInputStream());
    }
    public OutputStream openOutputStream() {
      return new ByteArrayOutputStream();
    }
    public DataOutputStream openDataOutputStream() {
      return new DataOutputStream(openOutputStream());
    }
    public void close() {
    }
  }

  /** Runs one NmeaParser over the given text; it ends at the end of the text. */
  private static void feed(String nmea) throws Exception {
    ImplFactory.registerGCF("nmeatest", new Feed());
    Feed.text = nmea.getBytes("US-ASCII");
    Link link = new Link();
    engine.backend = link;
    engine.enabled = true;
    engine.state = 0;
    new NmeaParser("nmeatest:", engine, link).start3();
    long end = System.currentTimeMillis() + 5000;
    while (engine.state != 3 && System.currentTimeMillis() < end) Thread.sleep(20);
    assertEquals(3, engine.state);
  }

  private static String s(String body) {
    return GpsDevice.sentence(body);
  }

  private static double lat() {
    return engine.latDecimal / 1.1930465E7;
  }

  private static double lon() {
    return engine.lonDecimal / 1.1930465E7;
  }

  @Test
  public void a_rmcGsaGsvGiveFixAndSatellites() throws Exception {
    feed(s("GPGSA,A,3,04,09,,,,,,,,,,,1.8,1.0,1.5")
        + s("GPGSV,2,1,05,04,67,112,45,09,41,058,42,12,25,290,38,17,74,205,47")
        + s("GPGSV,2,2,05,31,08,020,")
        // another talker, three fraction digits (padded to four), south and west
        + s("GNRMC,120000.00,A,3351.123,S,07040.5,W,022.4,084.4,171226,,,A"));
    assertEquals(3, engine.mode);
    assertEquals(18, engine.threshold);  // PDOP 1.8: the point is dropped
    assertTrue(engine.isAudible());
    assertEquals(-(33 + 51.123 / 60), lat(), 1e-5);
    assertEquals(-(70 + 40.5 / 60), lon(), 1e-5);
    assertEquals(22, engine.speed);      // knots, integer part
    assertEquals(84, engine.course);
    assertTrue(engine.describe(), engine.describe().startsWith("33\u00b051'7\"S, 70\u00b040'30\"W"));
    // five in view (the checksum after the last group is no satellite), two used in the fix
    ButtonState sat4 = engine.channels[3];
    assertTrue(sat4.pressed && sat4.released);
    assertEquals(67, sat4.value);
    assertEquals(112, sat4.previousValue);
    assertEquals(45, sat4.extra);
    assertTrue(engine.channels[11].pressed && !engine.channels[11].released);
    assertTrue(engine.channels[30].pressed);
    assertEquals(0, engine.channels[30].extra);  // no SNR: not tracked
    int inView = 0;
    engine.resetChannelScan();
    while (engine.nextActiveChannel()) inView++;
    assertEquals(5, inView);
  }

  @Test
  public void b_invalidAndUnknownSentencesLeaveTheFix() throws Exception {
    feed(s("GPGSA,A,3,04,,,,,,,,,,,,2.0,1.0,1.5")
        + s("GPRMC,120000.00,A,4812.7020,N,01622.6680,E,27.0,155.6,171226,,,A"));
    double lat = lat();
    assertEquals(48 + 12.702 / 60, lat, 1e-5);
    // status V (no fix) and other sentence types are skipped; PDOP 0 switches the fix off
    feed(s("GPRMC,120001.00,V,4700.0000,N,01500.0000,E,0.0,0.0,171226,,,N")
        + s("GPGGA,120001.00,4700.0000,N,01500.0000,E,1,05,1.0,100.0,M,45.0,M,,")
        + s("GPTXT,01,01,02,ANTENNA OK"));
    assertEquals(lat, lat(), 1e-9);
    assertEquals(27, engine.speed);
    feed(s("GPGSA,A,1,,,,,,,,,,,,,0.0,0.0,0.0")
        + s("GPRMC,120002.00,A,4700.0000,N,01500.0000,E,0.0,0.0,171226,,,A"));
    assertEquals(1, engine.mode);
    assertFalse(engine.isAudible());
    assertEquals(lat, lat(), 1e-9);
    // a receiver cut off within a sentence still ends the parser
    feed("$GPRMC,1234");
  }

  @Test
  public void c_satellitesDropOutWithTheFirstSetWithoutThem() throws Exception {
    feed(s("GPGSV,1,1,02,04,67,112,45,09,41,058,42"));
    assertTrue(engine.channels[3].pressed);
    // only the last message of a set ages the slots
    feed(s("GPGSV,2,1,01,09,41,058,42"));
    assertTrue(engine.channels[3].pressed);
    feed(s("GPGSV,1,1,01,09,41,058,42"));
    assertFalse(engine.channels[3].pressed);
    assertTrue(engine.channels[8].pressed);
  }

  // ---- the job, through the program and the emulated receiver ----

  private static synchronized AppHarness app() throws Exception {
    if (app == null) {
      engine.backend = null;
      engine.enabled = false;
      engine.state = 0;
      System.setProperty("wmmg.gps.track", new File("stubs/standin/gps-track.csv").getAbsolutePath());
      System.setProperty("bluecove.emulator.properties", new File("stubs/standin/gps-emu.properties").getAbsolutePath());
      app = AppHarness.start();
      long end = System.currentTimeMillis() + 20000;
      while (BaseScreen.presenter == null && System.currentTimeMillis() < end) Thread.sleep(100);
      Thread.sleep(1500);
    }
    return app;
  }

  private static boolean waitFor(java.util.concurrent.Callable<Boolean> c, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!c.call()) {
      if (System.currentTimeMillis() > end) return false;
      Thread.sleep(100);
    }
    return true;
  }

  @Test
  public void d_receiverFoundPickedAndReadOnTheStatusScreen() throws Exception {
    AppHarness app = app();
    AppHarness.show(19, true);   // the main menu's GPS status command
    assertTrue(AppHarness.waitForScreen(19, 3000));
    assertTrue(waitFor(() -> AppHarness.current() instanceof LabelItem2 && AppHarness.current().isShown(), 3000));
    Thread.sleep(300);
    app.shot("gps-prompt");
    app.press(-7);                               // Start: no device chosen yet -> device search
    assertTrue(AppHarness.waitForScreen(20, 3000));
    assertTrue(waitFor(() -> AppHarness.current() instanceof List, 3000));
    final List list = (List) AppHarness.current();
    assertTrue(waitFor(() -> list.size() > 0, 15000));
    assertEquals("BT-GPS 747", list.getString(0));
    app.shot("gps-devices");
    app.press(-5);                               // pick it
    assertTrue(AppHarness.waitForScreen(19, 3000));
    assertEquals("btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false",
        AppState.getInstance().pendingRequest);
    assertTrue(waitFor(() -> engine.state == 2 && engine.isAudible(), 10000));
    Thread.sleep(1500);
    assertTrue(GpsDevice.initBytes >= 32);
    // the first stretch of the track: Stubenring southwards at 27 knots
    assertEquals(48.21, lat(), 0.01);
    assertEquals(16.379, lon(), 0.005);
    assertEquals(27, engine.speed);
    assertEquals(155, engine.course);
    assertEquals(3, engine.mode);
    int inView = 0, used = 0;
    engine.resetChannelScan();
    while (engine.nextActiveChannel()) {
      inView++;
      if (engine.isChannelPlaying()) used++;
    }
    assertEquals(7, inView);
    assertEquals(6, used);
    app.shot("gps-status");
    // Save: the fix goes to the favourite editor as a place titled with the time
    app.press(-7);
    assertTrue(AppHarness.waitForScreen(6, 3000));
    ScoreRecord place = (ScoreRecord) AppState.getInstance().currentItem;
    assertTrue(place.getTitle(), place.getTitle().matches(".+ \\d\\d:\\d\\d"));
    assertTrue(place.getSubtitle(), place.getSubtitle().matches("48\u00b012'\\d+\"N, 16\u00b02\\d'\\d+\"E"));
    assertEquals(48.21, place.getEnd() / 1.1930465E7, 0.01);
    // the route planner's "Aktuelle Position" makes the fix the start, named in its row
    AppHarness.show(3, true);
    assertTrue(AppHarness.waitForScreen(3, 3000));
    Thread.sleep(300);
    app.press(-5);                               // the start row: its choices
    Thread.sleep(300);
    app.press(-5);                               // "Aktuelle Position"
    Thread.sleep(300);
    String here = BaseScreen.controller.getText((short) 147);
    assertEquals(here, AppState.getInstance().getStartPoint().getTitle());
    java.lang.reflect.Field row = MainScreen.class.getDeclaredField("firstOption");
    row.setAccessible(true);
    assertEquals(here, ((MenuItem) row.get(BaseScreen.presenter.getCurrentScreen())).value.trim());
  }

  @Test
  public void e_silentReceiverIsDroppedAfterFiveSecondsAndReconnected() throws Exception {
    if (engine.state != 2) d_receiverFoundPickedAndReadOnTheStatusScreen();
    int accepted = GpsDevice.accepted;
    GpsDevice.silent = true;
    try {
      long quiet = System.currentTimeMillis();
      assertTrue(waitFor(() -> engine.state == 3, 20000));
      assertTrue(System.currentTimeMillis() - quiet >= 5000);
      // the connector opens the link again after its short back-off
      assertTrue(waitFor(() -> GpsDevice.accepted > accepted, 5000));
    } finally {
      GpsDevice.silent = false;
    }
    assertTrue(waitFor(() -> engine.state == 2, 5000));
  }

  @Test
  public void f_receiverSwitchedOffIsSeenAtOnceAndReconnected() throws Exception {
    if (engine.state != 2) d_receiverFoundPickedAndReadOnTheStatusScreen();
    int accepted = GpsDevice.accepted;
    long off = System.currentTimeMillis();
    GpsDevice.dropLinks();
    assertTrue(waitFor(() -> engine.state == 3, 20000));
    assertTrue(System.currentTimeMillis() - off < 4000);  // not the 5 s timeout
    assertTrue(waitFor(() -> GpsDevice.accepted > accepted && engine.state == 2, 5000));
  }

  @Test
  public void g_cancelledSearchLeavesGpsOffAndStartUsesTheChosenReceiver() throws Exception {
    if (engine.state != 2) d_receiverFoundPickedAndReadOnTheStatusScreen();
    AppHarness.show(19, false);
    AppHarness.show(20, true);    // search again, then go back without a pick
    assertTrue(waitFor(() -> AppHarness.current() instanceof List, 3000));
    final List list = (List) AppHarness.current();
    assertTrue(waitFor(() -> list.size() > 0, 15000));
    app.press(-6);
    assertTrue(AppHarness.waitForScreen(19, 3000));
    assertFalse(engine.isReady());
    assertTrue(waitFor(() -> AppHarness.current() instanceof LabelItem2 && AppHarness.current().isShown(), 3000));
    assertFalse(AppHarness.current() instanceof ResultScreen.ResultChart);
    app.press(-7);                                // Start: the receiver picked before
    assertTrue(waitFor(() -> engine.state == 2 && AppHarness.current() instanceof ResultScreen.ResultChart, 10000));
    assertEquals(19, BaseScreen.presenter.currentScreenId);  // no device search this time
  }
}
