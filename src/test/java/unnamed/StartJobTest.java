package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import standin.Launcher;
import standin.SmsStandIn;

/**
 * The start as the start command runs it: the loader's progress, the start pages of a first start,
 * the main menu with its dialogs and entries, pause and resume, exit that saves and a restart that
 * restores; and the start's refused network permission. Tests run in name order (one start per JVM;
 * the exit comes last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobTest {

  private static AppHarness app;
  /** Loader messages seen while starting, in order. */
  private static final List<String> progress = new ArrayList<String>();

  @BeforeClass
  public static void start() throws Exception {
    Thread watcher = new Thread() {
      public void run() {
        boolean shot = false;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
          try {
            Displayable d = AppHarness.current();
            if (d instanceof SplashCanvas) {
              String m = ((SplashCanvas) d).getScreen().message;
              synchronized (progress) {
                if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(m)) progress.add(m);
              }
              if (!shot && m.startsWith("Laden")) {
                ((SplashCanvas) d).serviceRepaints();
                app("start-loading");
                shot = true;
              }
            } else if (d != null && !progress.isEmpty()) {
              return;
            }
          } catch (Exception e) {
            // no MIDlet yet
          }
          try { Thread.sleep(2); } catch (InterruptedException e) { return; }
        }
      }
    };
    watcher.start();
    app = AppHarness.start();
    watcher.join();
  }

  private static void app(String shot) throws Exception {
    new File("target/screens").mkdirs();
    standin.Launcher.screenshot(new File("target/screens/" + shot + ".png"));
  }

  private static Object screen() {
    return BaseScreen.presenter.getCurrentScreen();
  }

  private static void waitFor(Class type, long ms) throws Exception {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
      if (type.isInstance(AppHarness.current())) return;
    }
  }

  /** Accepts the terms (the last link but one) and starts from the welcome page: the main menu. */
  static void throughStartPages(AppHarness app) throws Exception {
    for (int i = 0; i < 12; i++) app.press(-2);
    app.press(-1, -5); // "Annehmen"
    Thread.sleep(3000);
    app.shot("start-welcome");
    app.press(-5); // "Starten"
    assertTrue(AppHarness.waitForScreen(0, 10000));
  }

  /** A first start: progress, the terms and the welcome page, then the main menu and its prompt. */
  @Test
  public void a_startShowsTheProgressThenTheStartPagesThenTheMainMenu() throws Exception {
    System.out.println("progress " + progress);
    int seen = 0, last = 0;
    for (String m : progress) {
      if (!m.startsWith("Laden...(")) continue;
      int percent = Integer.parseInt(m.substring(9, m.indexOf('%')));
      assertTrue(progress.toString(), percent > last && percent < 100);
      last = percent;
      seen++;
    }
    assertTrue(progress.toString(), seen >= 3);
    waitFor(UpdateScreen.class, 10000);
    Thread.sleep(1500);
    app.shot("start-terms");
    assertEquals(-1, BaseScreen.presenter.currentScreenId);
    throughStartPages(app);
    Thread.sleep(500);
    app.shot("start-menu-prompt");
    assertEquals(BaseScreen.controller.getText((short) 39), AppHarness.dialog()); // no start point yet
    app.press(-6); // Abbrechen: the menu with a notice
    Thread.sleep(500);
    app.shot("start-menu");
    LabelItem2 menu = (LabelItem2) AppHarness.current();
    assertEquals(7, menu.size());
    StringBuilder titles = new StringBuilder();
    for (int i = 0; i < menu.size(); i++) titles.append(((TitledImageItem) menu.getItem(i)).title).append('|');
    assertEquals("Suche|Route|Karte|Umgebung|Favoriten|Einstellungen|Portal|", titles.toString());
    assertEquals(31, BaseScreen.presenter.overlay.severity); // "Startpunkt im Routenplaner wählen"
  }

  /**
   * Each tile opens its screen through the controller; the map's back key returns to the menu;
   * "Beenden" asks first.
   */
  @Test
  public void b_menuEntriesOpenTheirScreens() throws Exception {
    int[] screenOfTile = {8, 3, 2, 17, 1, 4};
    for (int tile = 0; tile < screenOfTile.length; tile++) {
      app.press(-5);
      Thread.sleep(300);
      assertEquals(screenOfTile[tile], BaseScreen.presenter.currentScreenId);
      app.shot("start-tile-" + tile);
      AppHarness.show(0, false); // as the start page's main-menu link does
      app.press(-4);
    }
    app.press(-3, -3, -3, -3, -5); // back to the third tile, "Karte"
    assertEquals(2, BaseScreen.presenter.currentScreenId);
    assertSame(AppState.getInstance().core.mapView, AppHarness.current());
    Thread.sleep(1500);
    app.shot("start-map");
    Launcher.hold(-11, 60);
    assertTrue(AppHarness.waitForScreen(0, 3000));
    MainMenuScreen menu = (MainMenuScreen) screen();
    menu.commandAction(BaseScreen.cmdSearch, AppHarness.current()); // "Beenden"
    Thread.sleep(300);
    app.shot("start-exit-question");
    assertEquals(BaseScreen.controller.getText((short) 38), AppHarness.dialog());
    app.press(-6); // Abbrechen
    assertTrue(AppHarness.current() instanceof LabelItem2);
    assertEquals(7, ((LabelItem2) AppHarness.current()).size());
  }

  /** startApp after pauseApp only reopens the message listener; nothing is built again. */
  @Test
  public void c_pauseAndResumeKeepTheAppAndItsMessageListener() throws Exception {
    AppState state = AppState.getInstance();
    Displayable shown = AppHarness.current();
    MIDletBridge.getMIDletAccess().pauseApp();
    assertFalse(SmsStandIn.deliver("+436641234567", "16235", "hallo"));
    MIDletBridge.getMIDletAccess().startApp();
    assertSame(state, AppState.getInstance());
    assertSame(shown, AppHarness.current());
    assertEquals(0, BaseScreen.presenter.currentScreenId);
    assertTrue(SmsStandIn.deliver("+436641234567", "16235", "hallo"));
    AppHarness.await("report", () -> AppHarness.dialog() != null, 3000); // not a place: the listener reports it
    app.press(-5);
    AppHarness.await("main menu again", () -> AppHarness.current() == shown, 3000);
  }

  /**
   * The map position moved on the map is saved by the menu's exit and restored by a restart; a
   * move after that restart is saved by its exit and restored by the next start.
   */
  @Test
  public void d_theMapPositionSurvivesExitAndRestart() throws Exception {
    app.press(-5); // the focused tile is still "Karte"
    assertEquals(2, BaseScreen.presenter.currentScreenId);
    ScoreRecord before = AppState.getInstance().core.getCameraState();
    Launcher.hold(50, 400); // '2' moves the map
    Thread.sleep(500);
    ScoreRecord moved = AppState.getInstance().core.getCameraState();
    assertTrue(moved.width != before.width || moved.height != before.height);
    Launcher.hold(-11, 60);
    assertTrue(AppHarness.waitForScreen(0, 3000));
    ((MainMenuScreen) screen()).commandAction(BaseScreen.cmdSearch, AppHarness.current());
    Thread.sleep(300);
    app.press(-7); // OK: the program ends and saves
    Thread.sleep(1000);
    assertEquals(0, app.runChild(Restart.class));
    List<String> after = Files.readAllLines(new File(app.home, "restart.txt").toPath());
    assertEquals(moved.width + "," + moved.height + ",menu", after.get(0));
    assertFalse("the second run moved the map", after.get(1).equals(moved.width + "," + moved.height));
    assertEquals(0, app.runChild(Restart.class));
    List<String> third = Files.readAllLines(new File(app.home, "restart.txt").toPath());
    assertEquals(after.get(1) + ",menu", third.get(0));
  }

  /**
   * The restart: position as loaded, then through the start pages to the main menu; then the map,
   * moved with '2', and the exit.
   */
  public static class Restart {
    public static void main(String[] args) throws Exception {
      AppHarness app = AppHarness.start(new File(args[0]));
      ScoreRecord loaded = AppState.getInstance().core.getCameraState();
      waitFor(UpdateScreen.class, 10000);
      Thread.sleep(1500);
      throughStartPages(app);
      String menu = BaseScreen.presenter.currentScreenId == 0 ? "menu" : "?";
      app.press(-6, -4, -4, -5); // Abbrechen, then the third tile, "Karte"
      AppHarness.waitForScreen(2, 3000);
      Launcher.hold(50, 400);
      Thread.sleep(500);
      ScoreRecord moved = AppState.getInstance().core.getCameraState();
      app.exit();
      FileWriter w = new FileWriter(new File(args[0], "restart.txt"));
      w.write(loaded.width + "," + loaded.height + "," + menu + "\n" + moved.width + "," + moved.height);
      w.close();
      System.exit(0);
    }
  }

  /** A refused network permission stops the start with its message; nothing is loaded. */
  @Test
  public void e_aRefusedNetworkPermissionShowsThePermissionMessage() throws Exception {
    assertEquals(0, app.runChild(NoNetwork.class));
    List<String> seen = Files.readAllLines(new File(app.home, "no-network.txt").toPath());
    assertEquals("RouteMate hat nicht die Erlaubnis mit dem Internet zu verbinden. Bitte kontrollieren"
        + " Sie Ihren Internet Zugangspunkt.", seen.get(0));
    assertEquals("not loaded", seen.get(1));
  }

  /**
   * A start on a phone that refuses the MIDlet the network: the platform throws SecurityException
   * from Connector.open. Here the JDK's security manager refuses it: opening an HTTP connection
   * asks for the cookie handler first, and that is refused.
   */
  public static class NoNetwork {
    public static void main(String[] args) throws Exception {
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(java.security.Permission p) {
          if (p instanceof java.net.NetPermission && p.getName().equals("getCookieHandler")) {
            throw new SecurityException("network access refused");
          }
        }
        public void checkPermission(java.security.Permission p, Object context) {
          checkPermission(p);
        }
      });
      AppHarness app = AppHarness.start(new File(args[0], "no-network"));
      waitFor(Alert.class, 10000);
      Thread.sleep(500);
      app.shot("start-no-network");
      FileWriter w = new FileWriter(new File(args[0], "no-network.txt"));
      w.write(((Alert) AppHarness.current()).getString() + "\n"
          + (RecordStoreManager.getInstance() == null ? "not loaded" : "loaded") + "\n");
      w.close();
      System.exit(0);
    }
  }
}
