package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Favourites: saving places through the favourite editor (6), the list (1) and its type-ahead,
 * the details screen (5) with edit and delete, a restart, and the sync with the server stand-in.
 * The run begins behind the start pages: the account comes from the program's own activation
 * request (FailoverHttpClient.syncStore, which sends an empty activation code).
 * The restart ends the program, so it runs last (tests in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FavouritesJobTest {

  // MC2 units (degrees * 2^32 / 360) inside the stand-in's Vienna sample.
  private static final int LAT = 575060000, LON = 195320000;

  private static AppHarness app;

  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.start();
    long end = System.currentTimeMillis() + 20000;
    while (BaseScreen.presenter == null && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(1500);
    assertEquals(0, AppState.getInstance().display.syncStore(null, null));
    assertFalse(RecordStoreManager.getInstance().isCredentialsMissing());
    AppState.getInstance().initMenu(); // as the start page's "activated" link does; queues a sync
    waitForSync();
    AppHarness.show(0, false);
  }

  private static BaseScreen screen() {
    return (BaseScreen) BaseScreen.presenter.getCurrentScreen();
  }

  private static void command(Command c) throws Exception {
    screen().commandAction(c, AppHarness.current());
    Thread.sleep(200);
  }

  /** Saves a place as a favourite the way a search result or a start-page link hands it over. */
  private static void save(String name, String description, int lat, int lon) throws Exception {
    BaseScreen.dataStore.currentItem = new ScoreRecord(name, description, lat, lon, (short) 0);
    AppHarness.show(6, true);
    command(BaseScreen.cmdEdit);
  }

  /** The rows of the favourites list, opened from the main menu. */
  private static List<String> listRows() throws Exception {
    AppHarness.show(0, false);
    AppHarness.show(1, true);
    Thread.sleep(300);
    FilterableList list = (FilterableList) AppHarness.current();
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++) rows.add(((WrappedText) list.getItem(i)).text);
    return rows;
  }

  private static RecordEntry entry(String name) {
    for (Enumeration e = PendingList.getInstance().entries(); e.hasMoreElements();) {
      RecordEntry r = (RecordEntry) e.nextElement();
      if (r.name.equals(name)) return r;
    }
    return null;
  }

  private static void waitForSync() throws Exception {
    long end = System.currentTimeMillis() + 10000;
    do Thread.sleep(200);
    while ((PendingList.getInstance().dirty || !AppState.getInstance().menuItems.tasks.isEmpty())
        && System.currentTimeMillis() < end);
    Thread.sleep(300);
  }

  /** The list's sync command (text 136), as its menu fires it. */
  private static void syncFromList() throws Exception {
    listRows();
    Field f = EntryListScreen.class.getDeclaredField("helpCommand");
    f.setAccessible(true);
    command((Command) f.get(screen()));
    waitForSync();
  }

  /** name|description|lat|lon rows the stand-in holds for this account, sorted. */
  private static List<String> serverStore() throws Exception {
    String uin = RecordStoreManager.getInstance().getUserName();
    List<String> rows = new ArrayList<String>();
    File f = new File(app.home, "server-state/favorites.tsv");
    if (f.exists()) {
      for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
        String[] c = line.split("\t");
        if (c[0].equals(uin)) rows.add(c[2] + "|" + c[3] + "|" + c[4] + "|" + c[5]);
      }
    }
    java.util.Collections.sort(rows);
    return rows;
  }

  private static List<String> clientStore() {
    List<String> rows = new ArrayList<String>();
    for (Enumeration e = PendingList.getInstance().entries(); e.hasMoreElements();) {
      RecordEntry r = (RecordEntry) e.nextElement();
      rows.add(r.name + "|" + r.label + "|" + r.size + "|" + r.offset);
    }
    java.util.Collections.sort(rows);
    return rows;
  }

  @Test
  public void theSavedFavouritesAppearInTheListAndSurviveARestart() throws Exception {
    save("Stephansdom", "Dom im Zentrum", LAT, LON);
    save("Albertina", "Museum", LAT - 10000, LON - 20000);
    List<String> rows = listRows();
    app.shot("favourites-list");
    assertTrue(rows.indexOf("Albertina") >= 0 && rows.indexOf("Albertina") < rows.indexOf("Stephansdom"));

    app.exit();
    assertEquals(0, app.runChild(Restart.class));
    List<String> after = Files.readAllLines(new File(app.home, "restart-rows.txt").toPath());
    assertTrue(after.contains("Albertina") && after.contains("Stephansdom"));
  }

  /** Types text into the text box a key of a text field opens, and confirms it with its OK. */
  private static void type(int key, String text) throws Exception {
    app.press(key);
    Thread.sleep(300);
    TextBox box = (TextBox) AppHarness.current();
    box.setString(text);
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    for (Object c : (Vector) commands.invoke(box)) {
      if (((Command) c).getCommandType() == Command.OK) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, box);
      }
    }
    Thread.sleep(600);
  }

  @Test
  public void anEntryFoundByTypingIsEditedAndDeleted() throws Exception {
    save("Hofburg", "Palast", LAT + 1000, LON + 1000);
    save("Karlskirche", "Kirche", LAT - 3000, LON + 2000);
    List<String> rows = listRows();
    FilterableList list = (FilterableList) AppHarness.current();
    type(52, "hof");
    assertEquals(rows.indexOf("Hofburg"), list.getSelectedIndex());
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(5, 2000));
    assertEquals("Hofburg", BaseScreen.dataStore.selectedEntry.name);

    command(BaseScreen.cmdPrimary); // edit
    assertTrue(AppHarness.waitForScreen(6, 2000));
    type(49, "Hofburg Wien");
    app.shot("favourites-edit");
    command(BaseScreen.cmdEdit);
    assertTrue(AppHarness.waitForScreen(5, 2000));
    assertEquals("Hofburg Wien", BaseScreen.dataStore.selectedEntry.name);
    assertEquals("Palast", BaseScreen.dataStore.selectedEntry.label);
    assertEquals(null, entry("Hofburg"));

    listRows();
    type(52, "karl"); // moves the selection from "Hofburg Wien" to "Karlskirche"
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(5, 2000));
    app.press(-8); // Clear asks before it deletes
    Thread.sleep(300);
    app.shot("favourites-delete");
    app.press(-5); // OK
    assertTrue(AppHarness.waitForScreen(1, 2000));
    rows = listRows();
    assertTrue(rows.contains("Hofburg Wien"));
    assertFalse(rows.contains("Karlskirche") || rows.contains("Hofburg"));
  }

  @Test
  public void editorRefusesWhileASyncRunsOrAFieldIsEmpty() throws Exception {
    PendingList.getInstance().dirty = true; // a favourites request is on its way
    save("Belvedere", "Schloss", LAT, LON + 5000);
    PendingList.getInstance().dirty = false;
    save("Naschmarkt", "", LAT, LON - 5000);
    assertEquals(null, entry("Belvedere"));
    assertEquals(null, entry("Naschmarkt"));
    assertEquals(6, BaseScreen.presenter.currentScreenId);
  }

  @Test
  public void syncBringsTheListAndTheServerStoreToTheSameContent() throws Exception {
    save("Prater", "Park", LAT + 20000, LON + 40000);
    save("Rathaus", "Wiener Rathaus", LAT + 2000, LON - 4000);
    syncFromList();
    assertTrue(entry("Prater").type == 1 && entry("Prater").key > 0);
    assertEquals(clientStore(), serverStore());

    // A second device of the same account adds a favourite on the server.
    String token = RecordStoreManager.getInstance().getUserPassword();
    String body = "<isab-mc2><auth><uin>" + RecordStoreManager.getInstance().getUserName() + "</uin><auth_token>"
        + token + "</auth_token></auth><user_favorites_request transaction_id=\"ID1\" sync_favorites=\"true\">"
        + "<add_favorite_list><favorite id=\"0\" name=\"Riesenrad\" description=\"Prater\"><position_item>"
        + "<lat>575070000</lat><lon>195400000</lon></position_item></favorite></add_favorite_list>"
        + "</user_favorites_request></isab-mc2>";
    HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("wmmg.test.ip", "127.0.0.1")
        + ":12211/xmlfile").openConnection();
    c.setDoOutput(true);
    OutputStream out = c.getOutputStream();
    out.write(body.getBytes(StandardCharsets.UTF_8));
    out.close();
    assertEquals(200, c.getResponseCode());
    c.getInputStream().close();

    // This device deletes one it has synced, then syncs again.
    BaseScreen.dataStore.selectedEntry = entry("Rathaus");
    AppHarness.show(5, true);
    app.press(-8);
    Thread.sleep(300);
    app.press(-5);
    syncFromList();
    app.shot("favourites-synced");
    assertTrue(entry("Riesenrad") != null && entry("Riesenrad").type == 1);
    assertEquals(null, entry("Rathaus"));
    assertEquals(clientStore(), serverStore());
  }

  /** The restarted program on the same home: writes the rows of its favourites list. */
  public static class Restart {
    public static void main(String[] args) throws Exception {
      app = AppHarness.start(new File(args[0]));
      long end = System.currentTimeMillis() + 20000;
      while (BaseScreen.presenter == null && System.currentTimeMillis() < end) Thread.sleep(100);
      Thread.sleep(1500);
      FileWriter w = new FileWriter(new File(args[0], "restart-rows.txt"));
      for (String row : listRows()) w.write(row + "\n");
      w.close();
      System.exit(0);
    }
  }
}
