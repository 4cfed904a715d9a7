package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.server.NavServer;

/**
 * The account jobs against the server stand-in, from a first start with empty record stores: a
 * refused activation with a code, the sign-in (the program's own activation request, which sends
 * an empty code: no user path reaches a keyless sign-in, so the test begins behind that check),
 * the downloads of the menu start, top regions, user info and PIN, the token renewal of status
 * -208, and a restart that reuses the stored credentials. Tests run in name order on one start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobTest {

  private static AppHarness app;
  private static RecordStoreManager store;

  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.start();
    for (long end = System.currentTimeMillis() + 20000; BaseScreen.presenter == null
        && System.currentTimeMillis() < end; ) Thread.sleep(100);
    Thread.sleep(3000); // the terms page
    store = RecordStoreManager.getInstance();
  }

  private static String storeFile(String name) throws Exception {
    File f = new File(app.home, ".microemulator/suite-null/" + name + ".rs");
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
  }

  private static List<String> serverFile(String name) throws Exception {
    return Files.readAllLines(new File(app.home, "server-state/" + name).toPath());
  }

  /** Runs a task on the program's queue and waits until the queue is idle. */
  private static void runOnQueue(Task task) throws Exception {
    TaskQueue queue = AppState.getInstance().menuItems;
    queue.enqueue(task);
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      synchronized (queue) {
        if (queue.tasks.isEmpty() && queue.currentTask == null) return;
      }
    }
    throw new AssertionError("queue busy");
  }

  /**
   * An activation with a code (written by hand here: the program makes none) is refused by the
   * stand-in, and the program's parser of that reply stores no credentials.
   */
  @Test
  public void a_anActivationWithACodeIsRefusedAndStoresNothing() throws Exception {
    assertTrue(store.isCredentialsMissing());
    HttpURLConnection http = (HttpURLConnection) new URL(
        "http://xml-jn-1-examplecarrier-eu.services.navprovider.example:12211/xmlfile").openConnection();
    http.setDoOutput(true);
    OutputStream out = http.getOutputStream();
    out.write(("<isab-mc2><auth><auth_activate_request/></auth><activate_request transaction_id=\"ID90\""
        + " activation_code=\"ABCD-1234\"><external_auth type=\"A1\"/></activate_request></isab-mc2>")
        .getBytes(StandardCharsets.UTF_8));
    out.close();
    InputStream in = http.getInputStream();
    byte[] reply = new byte[http.getContentLength()];
    new java.io.DataInputStream(in).readFully(reply);
    assertEquals(200, http.getResponseCode());
    assertFalse(new String(reply, StandardCharsets.UTF_8).contains("auth_token"));

    ResponseParser parser = new ResponseParser(new ByteArrayInputStream(reply), null);
    parser.parseActivateReply();
    assertEquals(ResponseParser.STATUS_ERROR, parser.status);
    assertEquals(-1, parser.statusCode);
    assertTrue(store.isCredentialsMissing());
    assertFalse(storeFile("userdata").contains("ABCD"));
  }

  /**
   * The first start's sign-in: terms accepted, the program's activation request stores the uin
   * and token the stand-in issued; "Starten" then runs the menu start, which downloads top
   * regions, user info, zoom settings and POI types.
   */
  @Test
  public void b_signInFromAFirstStartStoresTheCredentialsAndLoadsTheAccount() throws Exception {
    for (int i = 0; i < 12; i++) app.press(-2);
    app.press(-1, -5); // "Annehmen": the welcome page
    Thread.sleep(3000);
    assertEquals(0, AppState.getInstance().display.syncStore(null, null));
    String uin = store.getUserName(), token = store.getUserPassword();
    assertTrue(uin, uin.matches("\\d+"));
    assertTrue(token, token.matches("[0-9a-f]{16}"));
    assertTrue(serverFile("accounts.tsv").get(0).startsWith(uin + "\t" + token + "\t"));
    assertTrue(storeFile("userdata").contains(uin) && storeFile("userdata").contains(token));

    app.press(-5); // "Starten"
    assertTrue(AppHarness.waitForScreen(0, 10000));
    runOnQueue(new SyncTask(3, PendingList.getInstance(), 1)); // after the menu start's tasks
    app.shot("account-menu");
    AppState state = AppState.getInstance();
    assertEquals(1, state.mapList.length);
    assertEquals("40", state.mapList[0].name);
    assertEquals("Austria (Vienna sample)", state.mapList[0].label);
    assertTrue(state.name.matches("[0-9a-f]{8}")); // the region crc
    assertTrue(storeFile("topregions").contains("Austria (Vienna sample)"));
    assertEquals(uin, state.storedValue.name); // user_show: the user id, no PIN, no paid right
    assertEquals(null, state.storedValue.value);
    assertTrue(state.storedValue.enabled && !state.storedValue.hidden);
    assertEquals(16, MapController.getCurrentPage().getLevelCount()); // ZoomSettings, stored
    assertEquals(MapController.getCurrentPage(), store.loadMapSettings());
    assertEquals(14, state.core.getSegments().length); // SPDesc: the POI types
  }

  /** Top regions again: an unchanged crc gets crc_ok and the store is left alone; a stale one reloads. */
  @Test
  public void c_topRegionsAreReloadedOnlyForAChangedCrc() throws Exception {
    AppState state = AppState.getInstance();
    String crc = state.name;
    File file = new File(app.home, ".microemulator/suite-null/topregions.rs");
    long written = file.lastModified();
    Thread.sleep(20);
    runOnQueue(new SyncTask(2, crc, 10));
    assertEquals(written, file.lastModified());
    runOnQueue(new SyncTask(2, "00000000", 10));
    assertNotEquals(written, file.lastModified());
    assertEquals(crc, state.name);
    assertEquals("40", state.mapList[0].name);
  }

  /** A PIN set with SyncTask 5 reaches the stand-in; the user info that follows stores it. */
  @Test
  public void d_aPinSetIsStoredByTheServerAndComesBackInTheUserInfo() throws Exception {
    StoredValue pin = new StoredValue();
    pin.set(0, "4711");
    runOnQueue(new SyncTask(5, pin, 10));
    assertEquals(store.getUserName() + "\t0\t4711\tset by WFNavigator", serverFile("pins.tsv").get(0));
    StoredValue rights = store.loadUserRights();
    assertEquals(store.getUserName(), rights.name);
    assertEquals("4711", rights.value);
    assertEquals(0, rights.kind);
  }

  /** Status -208: the client stores the renewed token from the reply and repeats the request. */
  @Test
  public void e_aTokenRenewalStoresTheNewTokenAndRetries() throws Exception {
    String old = store.getUserPassword();
    File rights = new File(app.home, ".microemulator/suite-null/userrights.rs");
    long written = rights.lastModified();
    Thread.sleep(20);
    NavServer.renewTokenOnce.set(true);
    runOnQueue(new SyncTask(4, null, 10));
    assertFalse(NavServer.renewTokenOnce.get());
    String renewed = store.getUserPassword();
    assertNotEquals(old, renewed);
    List<String> accounts = serverFile("accounts.tsv");
    assertTrue(accounts.get(accounts.size() - 1).startsWith(store.getUserName() + "\t" + renewed + "\t"));
    assertTrue(storeFile("userdata").contains(renewed));
    assertNotEquals(written, rights.lastModified()); // the retry's user info, stored
  }

  /** Exit and restart: the stored credentials are used, the news page comes first, then the menu. */
  @Test
  public void f_aRestartReusesTheStoredCredentials() throws Exception {
    String credentials = store.getUserName() + " " + store.getUserPassword();
    app.exit();
    assertEquals(0, app.runChild(Restart.class));
    List<String> seen = Files.readAllLines(new File(app.home, "restart.txt").toPath());
    assertEquals(credentials, seen.get(0));
    assertTrue(seen.get(1), seen.get(1).contains("latest_news_page"));
    assertEquals("menu", seen.get(2));
    assertEquals(1, serverFile("accounts.tsv").stream().map(l -> l.split("\t")[0]).distinct().count());
  }

  /** The restart: credentials as loaded, the page shown, and the screen after its link. */
  public static class Restart {
    public static void main(String[] args) throws Exception {
      AppHarness app = AppHarness.start(new File(args[0]));
      RecordStoreManager store = RecordStoreManager.getInstance();
      String credentials = store.getUserName() + " " + store.getUserPassword();
      String page = "";
      for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
          && !String.valueOf(page).contains("latest_news_page"); Thread.sleep(100)) {
        page = NavigationHistory.getInstance().current();
      }
      Thread.sleep(1500);
      app.shot("account-restart-news");
      app.press(-5); // "Continue"
      boolean menu = AppHarness.waitForScreen(0, 10000);
      Thread.sleep(1000);
      app.shot("account-restart-menu");
      FileWriter w = new FileWriter(new File(args[0], "restart.txt"));
      w.write(credentials + "\n" + page + "\n" + (menu ? "menu" : "?") + "\n");
      w.close();
      System.exit(0);
    }
  }
}
