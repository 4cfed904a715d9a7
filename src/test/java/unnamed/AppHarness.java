package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

import standin.Launcher;
import standin.server.NavServer;

/**
 * Starts the MIDlet the way start.sh does, in this JVM: a fresh home (record stores, memory card),
 * the navigation server stand-in, the sms:// stand-in, BlueCove's emulated stack, MicroEmulator
 * headless with wmmg.MobileMapGuide. One start per JVM (Surefire forks a JVM per test class); a
 * restart runs in a child JVM on the same home (runChild).
 */
public final class AppHarness {

  /** Folder of the run: user.home of the emulator, the server's state and screenshots. */
  public final File home;

  private static boolean serverStarted;

  private AppHarness(File home) {
    this.home = home;
  }

  /** A fresh home under target/harness. */
  public static AppHarness start() throws Exception {
    File home = new File("target/harness/" + System.nanoTime()).getAbsoluteFile();
    return start(home);
  }

  /** Starts on a given home (kept from an earlier run for a restart). */
  public static AppHarness start(File home) throws Exception {
    new File(home, ".microemulator/filesystem/C:").mkdirs();
    File jad = new File(home, "app.jad");
    FileWriter w = new FileWriter(jad);
    w.write("MIDlet-Name: MobileMapGuide\nMIDlet-Vendor: wmmg\nMIDlet-Version: 1.0.0\n"
        + "MIDlet-1: MobileMapGuide, , wmmg.MobileMapGuide\nMicroEdition-Profile: MIDP-2.0\n"
        + "MicroEdition-Configuration: CLDC-1.1\nWF-Language: DE_A1\nMIDlet-For-Java-Verified: 1\n");
    w.close();
    System.setProperty("user.home", home.getPath());
    System.setProperty("java.awt.headless", "true");
    System.setProperty("com.sonyericsson.imei", "350000000000001");
    System.setProperty("wmmg.contacts", new File(home, "contacts.txt").getPath());
    if (!serverStarted) {
      File state = new File(home, "server-state");
      state.mkdirs();
      try {
        NavServer.main(new String[] {"--data", "stubs/standin/server/data", "--state", state.getPath(),
            "--port", "12211", "--port", "80", "--ip", System.getProperty("wmmg.test.ip", "127.0.0.1")});
      } catch (java.net.BindException e) {
        // a restart in a child JVM uses the server of the run that started it
      }
      serverStarted = true;
    }
    Launcher.startBluetooth();
    org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
        "--impl", "standin.SmsStandIn", "--impl", "org.microemu.cldc.file.FileSystem",
        "--propertiesjad", jad.getPath(), "wmmg.MobileMapGuide"});
    return new AppHarness(home);
  }

  /**
   * Starts the program and signs in as it does behind its activation check: request 7 on the
   * connecting screen (ServerCommTask -> FailoverHttpClient.syncStore, whose activate_request
   * carries an empty activation code; the stand-in answers with a fresh uin/token, stored by the
   * program's parser). Then the start page's "activated" link runs the menu start; returns once its
   * top-region sync has selected the region and the map's zoom settings have arrived.
   */
  public static AppHarness startSignedIn() throws Exception {
    AppHarness app = start();
    await("start", () -> BaseScreen.presenter != null, 20000);
    Thread.sleep(2000);
    final AppState state = AppState.getInstance();
    state.requestType = 7;
    show(14, true);
    await("sign-in", () -> !RecordStoreManager.getInstance().isCredentialsMissing(), 8000);
    state.getSettings().handleUrl("wf://startup?action=activated");
    await("menu start", () -> state.selectedMap != null && ScoreCurve.gameState != null, 8000);
    return app;
  }

  /** Waits until the condition holds; fails after ms milliseconds, naming what and the screen. */
  public static void await(String what, Callable<Boolean> condition, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out: " + what + " on " + current());
      }
      Thread.sleep(50);
    }
  }

  /** A named point in MC2 units (degrees given), as the map cursor gives it. */
  public static ScoreRecord place(String name, double lat, double lon) {
    double u = 4294967296.0 / 360.0;
    return new ScoreRecord(name, name, (int) Math.round(lat * u), (int) Math.round(lon * u), (short) -1);
  }

  /**
   * Runs the step on the event thread, after the keys pressed before it and not during a paint, as
   * the phone runs the program's key and command handlers; waits for it.
   */
  public static void serially(final Callable<?> step) throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
      try {
        step.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      } finally {
        done.countDown();
      }
    });
    if (!done.await(8, TimeUnit.SECONDS)) throw new AssertionError("event thread");
  }

  /** Shows screen id as the program does, on the event thread; waits for it. */
  public static void show(final int id, final boolean push) throws Exception {
    serially(() -> {
      BaseScreen.presenter.showScreen(id, push);
      return null;
    });
  }

  /** Presses and releases keys on the current screen (codes as in start.sh's key command). */
  public void press(int... codes) throws Exception {
    for (int i = 0; i < codes.length; i++) {
      Launcher.press(codes[i]);
    }
  }

  /** Saves the screen as target/screens/name.png. */
  public void shot(String name) throws IOException {
    File dir = new File("target/screens");
    dir.mkdirs();
    Launcher.screenshot(new File(dir, name + ".png"));
  }

  /** What the phone shows now. */
  public static Displayable current() {
    return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
  }

  /** Text of the program's dialog on display (ConnectScreen: showMessage or showAlert with a type), else null. */
  public static String dialog() {
    Displayable d = current();
    if (!(d instanceof LabelItem2) || !(((LabelItem2) d).arrow instanceof ConnectScreen)) return null;
    return ((WrappedText) ((LabelItem2) d).getItem(0)).text;
  }

  /** The place wizard's entries (below its title), or null while another screen is shown. */
  private static ListContainer wizardRows() {
    Displayable d = current();
    return d instanceof FilterableList ? (ListContainer) ((FilterableList) d).getItem(1) : null;
  }

  /** Waits for the place wizard's step (25) with its entry row focused (the focus is set on layout). */
  public static void wizardRow(final int row) throws Exception {
    await("wizard row " + row, () -> wizardRows() != null && wizardRows().size() > row
        && wizardRows().focusedIndex == row, 8000);
  }

  /** Waits until the controller shows screen id; false after ms milliseconds. */
  public static boolean waitForScreen(int id, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      if (BaseScreen.presenter != null && BaseScreen.presenter.currentScreenId == id) {
        return true;
      }
      Thread.sleep(50);
    }
    return false;
  }

  /** Ends the MIDlet as the phone does (destroyApp, which saves). */
  public void exit() throws Exception {
    MIDletBridge.getMIDletAccess().destroyApp(true);
  }

  /**
   * Runs mainClass in a new JVM with this classpath and the home as its argument, for a restart;
   * returns its exit code.
   */
  public int runChild(Class mainClass) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
        "-Dwmmg.test.ip=" + System.getProperty("wmmg.test.ip", "127.0.0.1"),
        "-cp", System.getProperty("java.class.path"), mainClass.getName(), home.getPath());
    pb.inheritIO();
    return pb.start().waitFor();
  }
}
