package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings (screen 4, the main menu's "Einstellungen" tile): a value changed on the settings
 * screen is applied, kept in the "settings" store at exit and read back after a restart; the
 * field read/write rules of the store versions 10 and 9; the track log recording GPS fixes under a
 * profile and uploading them to the stand-in (user_track_add).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the screen test ends the MIDlet, so it runs last
public class SettingsJobTest {

  private static AppHarness app;

  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.start();
    waitForApp();
    signIn();
  }

  static void waitForApp() throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (BaseScreen.presenter == null && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(1500);
  }

  /** The program's own activation request (its writer sends an empty activation code). */
  static void signIn() throws Exception {
    if (BaseScreen.settings.isCredentialsMissing()) {
      AppState.getInstance().display.syncStore("", "");
    }
    assertFalse(BaseScreen.settings.isCredentialsMissing());
  }

  private static void waitFor(int id) throws Exception {
    assertTrue("screen " + id + " not shown", AppHarness.waitForScreen(id, 3000));
    Thread.sleep(300);
  }

  @Test
  public void unitAndVehicleChangedOnSettingsScreenSurviveRestart() throws Exception {
    AppState state = AppState.getInstance();
    assertEquals(0, state.level);
    assertEquals(0, state.vehicleType);
    AppHarness.show(0, false);
    waitFor(0);
    app.press(-6);           // the first-run question (no start point): cancel
    Thread.sleep(500);
    // main menu tiles, three a row: Suche, Route, Karte / Umgebung, Favoriten, Einstellungen / ...
    app.press(-2, -4, -4);
    app.shot("settings-menu");
    app.press(-5);
    waitFor(4);
    app.shot("settings-form");
    app.press(-5);           // the distance unit choice opens
    app.shot("settings-open");
    app.press(-2, -5);       // miles/yards
    app.press(-2);           // the vehicle choice (labels take no focus)
    app.press(-5, -2, -5);   // pedestrian
    app.shot("settings-changed");
    app.press(-7);           // Speichern
    waitFor(0);
    assertEquals(1, state.level);
    assertEquals(1, state.vehicleType);
    assertEquals("pedestrian", state.getVehicleType());

    app.exit();
    assertEquals(0, app.runChild(Restarted.class));
  }

  /** The restart: the values come back from the store and go into what the program shows and sends. */
  public static final class Restarted {
    public static void main(String[] args) throws Exception {
      AppHarness again = AppHarness.start(new File(args[0]));
      waitForApp();
      AppState state = AppState.getInstance();
      int code = 0;
      if (state.level != 1) code = 2;
      else if (state.vehicleType != 1) code = 3;
      else {
        StringBuffer shown = new StringBuffer();
        GeoFormat.appendDistance(state.level, 1000, shown);
        if (shown.toString().indexOf("yd") < 0 && shown.toString().indexOf("mi") < 0) code = 4;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        ScoreRecord from = new ScoreRecord("", "", 575158228, 195334856, (short) -1);
        ScoreRecord to = new ScoreRecord("", "", 575258228, 195434856, (short) -1);
        RequestWriter writer = new RequestWriter(sent, "UTF-8", 1);
        writer.writeRouteRequest(new GpsSession(from, to));
        if (new String(sent.toByteArray(), "UTF-8").indexOf("route_vehicle=\"pedestrian\"") < 0) code = 5;
      }
      AppHarness.show(2, true);
      Thread.sleep(1500);
      again.shot("settings-restart-map");
      System.exit(code);
    }
  }

  @Test
  public void fieldsAreStoredByKeyAndReadBackInTheSameShape() throws Exception {
    AppState state = AppState.getInstance();
    int[] keys = AppState.fieldKeys;
    byte[][] saved = new byte[keys.length][];
    for (int i = 0; i < keys.length; i++) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      if (state.writeField(keys[i], new DataOutputStream(b))) saved[i] = b.toByteArray();
    }
    // version 10: empty texts are not stored, an unknown key stores nothing
    assertNull("empty title stored", saved[indexOf(keys, 17)]);
    assertFalse(state.writeField(15, new DataOutputStream(new ByteArrayOutputStream())));
    int level = state.level, vehicle = state.vehicleType, mask = state.mask;
    boolean warnings = state.optionA, muted = state.isFlagEnabled(), then = state.showLabels;
    state.level = 2;
    state.vehicleType = 2;
    state.mask = 0;
    state.optionA = !warnings;
    state.setFlagEnabled(!muted);
    state.showLabels = !then;
    for (int i = 0; i < keys.length; i++) {
      if (saved[i] != null) state.readField(keys[i], new DataInputStream(new ByteArrayInputStream(saved[i])));
    }
    assertEquals(level, state.level);
    assertEquals(vehicle, state.vehicleType);
    assertEquals(mask, state.mask);
    assertEquals(warnings, state.optionA);
    assertEquals(muted, state.isFlagEnabled());
    assertEquals(then, state.showLabels);

    // version 9: fields 0 to 8, four bytes that belong to no field, then 9 to 11
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    for (int key = 0; key <= 8; key++) {
      if (key == 2) out.writeUTF("");
      else assertTrue(state.writeField(key, out));
    }
    out.writeInt(-1);
    out.writeInt(AppController.DEFAULT_SCREEN);
    out.writeBoolean(!warnings);
    out.writeBoolean(muted);
    state.readState(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    assertEquals(level, state.level);
    assertEquals(vehicle, state.vehicleType);
    assertEquals(!warnings, state.optionA);

    // legacy keys 12 and 13 hold an int where 0 means true
    state.readField(12, new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 0})));
    assertTrue(state.optionA);
    state.readField(12, new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 1})));
    assertFalse(state.optionA);
    state.optionA = warnings;
  }

  private static int indexOf(int[] keys, int key) {
    for (int i = 0; i < keys.length; i++) if (keys[i] == key) return i;
    return -1;
  }

  @Test
  public void trackLogRecordsFixesUnderItsProfileAndUploadsThem() throws Exception {
    AppState state = AppState.getInstance();
    // without a tracking right from the server the chosen profile starts no logger
    state.menuItems.enqueue(new SyncTask(4, null, 13, "user"));
    long end = System.currentTimeMillis() + 8000;
    while (state.storedValue == null && System.currentTimeMillis() < end) Thread.sleep(100);
    assertTrue("no user rights read", state.storedValue != null);
    assertFalse(state.storedValue.hidden);
    state.setRouteMode(2);
    assertNull(TrackLogger.getInstance());

    // the logger itself under profile 5 (a flush every second run), fed by the GPS fix
    AudioEngine gps = AudioEngine.getInstance();
    gps.backend = new Refreshable() {
      public void onStart() {}
      public void onStop() {}
    };
    gps.setThreshold((short) 1);
    TrackLogger.setProfile(5);
    Thread.sleep(300);       // the timer's first run, before any fix
    TrackLogger logger = TrackLogger.getInstance();
    gps.setPosition(48, 12, 3000, 'N', 16, 22, 1000, 'E', (short) 10, (short) 90);
    logger.run();            // records the fix and posts the batch (user_track_add)
    File tracks = new File(app.home, "server-state/tracks.tsv");
    end = System.currentTimeMillis() + 8000;
    while (!tracks.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
    TrackLogger.setProfile(0);
    gps.backend = null;
    assertNull(TrackLogger.getInstance());
    assertTrue("no track uploaded", tracks.exists());
    String line = new String(Files.readAllBytes(tracks.toPath()), "UTF-8").trim();
    String[] f = line.split("\t");
    assertEquals(BaseScreen.settings.getUserName(), f[0]);
    assertEquals(gps.timestamp / 1000, Long.parseLong(f[1]));
    assertEquals(gps.latDecimal, Integer.parseInt(f[2]));
    assertEquals(gps.lonDecimal, Integer.parseInt(f[3]));
    assertEquals("90", f[4]);
  }
}
