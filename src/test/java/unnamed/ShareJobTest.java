package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmsStandIn;

/**
 * Sharing from the main menu's commands: the place wizard (screen 25, "Senden") with a contact of
 * the phone book by SMS and by e-mail through the server, the app recommended by SMS (screen 22,
 * "Weiterempfehlen"), the shared place received back by SMS (stored and listed under "Verlauf",
 * or rejected), the service hotline ('*'), and the route sent from the itinerary's "Senden".
 * Keys are paced by the state each leads to. The soft keys, the map's keys and the screens the
 * test shows go through the event thread like the other keys (the emulator would run their
 * handlers at once on the calling thread).
 */
public class ShareJobTest {

  private static AppHarness app;

  /** Text of the first SMS the wizard sent (its recipient and payload). */
  private static String sentTo;
  private static String sentText;
  private static ScoreRecord sharedPlace;

  @BeforeClass
  public static void start() throws Exception {
    File home = new File("target/harness/share-" + System.nanoTime()).getAbsoluteFile();
    home.mkdirs();
    FileWriter w = new FileWriter(new File(home, "contacts.txt"));
    w.write("Anna Berg;+4366012345;anna@example.org\nCarl Dorn;+4366011111,+4366022222;\n");
    w.close();
    app = AppHarness.start(home);
    long end = System.currentTimeMillis() + 20000;
    while (BaseScreen.presenter == null && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(1500);
    AppHarness.show(0, false);
    await("first-run question", () -> AppHarness.current() instanceof LabelItem2
        && ((LabelItem2) AppHarness.current()).arrow instanceof ConnectScreen);
    soft(-6);                // the first-run question (no start point yet): "Abbrechen"
    await("main menu", ShareJobTest::mainMenuShown);
  }

  /** A soft key (or a key of the map, which the emulator hands on at once): its handler runs serially. */
  private static void soft(final int key) throws Exception {
    AppHarness.serially(() -> {
      app.press(key);
      return null;
    });
  }

  /** Waits until the state holds; fails after 8 seconds. */
  private static void await(String what, Callable<Boolean> state) throws Exception {
    AppHarness.await(what, state, 8000);
  }

  /** The notice (the program's dialog) shown once its request is done. */
  private static void notice() throws Exception {
    await("notice", () -> AppHarness.dialog() != null);
  }

  private static boolean mainMenuShown() {
    return AppHarness.current() instanceof LabelItem2
        && ((LabelItem2) AppHarness.current()).arrow instanceof MainMenuScreen;
  }

  /** The wizard's step: its right soft key "OK" on the entry row, once focused. */
  private static void ok(int row) throws Exception {
    AppHarness.wizardRow(row);
    soft(-7);
  }

  /** Runs the wizard from the main menu ("Senden") to the SMS of the map position to Anna. */
  private static synchronized void shareMapPositionWithAnna() throws Exception {
    if (sentText != null) return;
    int before = SmsStandIn.OUTBOX.size();
    menuCommand(6, "share-menu-commands"); // the main menu's seventh command, "Senden"
    assertTrue(BaseScreen.presenter.currentScreenId + " " + AppHarness.current(), AppHarness.waitForScreen(25, 3000));
    AppHarness.wizardRow(0);
    app.shot("share-source");
    ok(0);                   // source: the map position (the only entry without a GPS fix)
    AppHarness.wizardRow(0);
    app.press(-2);           // channel: SMS, the second entry
    ok(1);
    ok(0);                   // recipient: from the phone book
    // the contacts are read in the background, then the wizard is shown again with them
    AppHarness.wizardRow(0);
    app.shot("share-contacts");
    assertEquals(25, BaseScreen.presenter.currentScreenId);
    ok(0);                   // Anna Berg, one number
    AppHarness.wizardRow(0);
    app.shot("share-label");
    ok(0);                   // label: as proposed
    app.shot("share-commit");
    sharedPlace = AppState.getInstance().core.getCameraState();
    soft(-7);                // send: screen 14 runs request 16
    await("SMS sent", () -> SmsStandIn.OUTBOX.size() > before);
    notice();
    String[] sent = SmsStandIn.OUTBOX.get(before).split("\t", 2);
    sentTo = sent[0];
    sentText = sent[1];
    app.shot("share-sent");
  }

  /** Opens the main menu's command list ("Menu") and selects the command downs rows below the first. */
  private static void menuCommand(int downs, String shot) throws Exception {
    closeNotices();
    AppHarness.show(0, false);
    await("main menu", ShareJobTest::mainMenuShown);
    command(downs, shot);
  }

  /** Closes the notices on display (fire: their answer "back"). */
  private static void closeNotices() throws Exception {
    while (AppHarness.dialog() != null) {
      final Displayable notice = AppHarness.current();
      app.press(-5);
      await("notice closed", () -> AppHarness.current() != notice);
    }
  }

  /** Opens the command list ("Menu") of the screen on display and selects the command downs rows below the first. */
  private static void command(final int downs, String shot) throws Exception {
    soft(-6);
    await("command list", () -> AppHarness.current() instanceof List);
    final List list = (List) AppHarness.current();
    for (int i = 0; i < downs; i++) app.press(-2);
    await("command " + downs, () -> list.getSelectedIndex() == downs);
    app.shot(shot);
    app.press(-5);           // select
  }

  /** Reads the server stand-in's e-mail outbox (one line a mail). */
  private static String outbox() throws Exception {
    File f = new File(app.home, "server-state/outbox.txt");
    return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
  }

  /** The map position by e-mail to Anna's address from the phone book: the server's e-mail request. */
  @Test
  public void mapPositionSharedByEmailThroughTheServer() throws Exception {
    shareMapPositionWithAnna(); // the phone book is read by then
    assertEquals(0, AppState.getInstance().display.syncStore(null, null)); // signs in, no code
    menuCommand(6, "share-mail-menu");
    assertTrue(AppHarness.waitForScreen(25, 3000));
    ok(0);                   // the map position
    ok(0);                   // E-Mail, the first entry
    ok(0);                   // from the phone book
    AppHarness.wizardRow(0);
    app.shot("share-mail-contacts");
    ok(0);                   // Anna Berg (the only contact with an address)
    ok(0);                   // label as proposed
    app.shot("share-mail-commit");
    soft(-7);                // send: screen 14 runs request 17
    await("e-mail request", () -> outbox().matches("(?s).*to=anna@example\\.org\t[^\n]*\tmap=.*"));
    notice();
    app.shot("share-mail-sent");
    assertEquals(17, AppState.getInstance().requestType);
  }

  /**
   * "Senden" on the itinerary (screen 23, '#' twice from the map) offers the route as the case
   * for 9 does: the route by e-mail to Anna through the server (request 6).
   */
  @Test
  public void itineraryRouteSentByEmail() throws Exception {
    shareMapPositionWithAnna(); // the phone book is read by then
    final AppState state = AppState.getInstance();
    assertEquals(0, state.display.syncStore(null, null)); // signs in, no code
    closeNotices();
    state.setStartPoint(AppHarness.place("Stephansplatz", 48.2085, 16.3732));
    state.setEndPoint(AppHarness.place("Karlsplatz", 48.2003, 16.3695));
    AppHarness.show(3, true);           // the planner asks for the route
    await("route", () -> state.routeRequest != null && state.routeRequest.points != null
        && BaseScreen.presenter.currentScreenId == 3);
    AppHarness.show(2, true);
    await("map", () -> AppHarness.current() == state.core.mapView);
    soft(35);                // '#': the route view, then the itinerary
    assertTrue(AppHarness.waitForScreen(21, 3000));
    soft(35);
    assertTrue(AppHarness.waitForScreen(23, 3000));
    await("itinerary", () -> AppHarness.current() instanceof ChoiceList);
    command(1, "share-itinerary-menu"); // "Senden"
    assertTrue(AppHarness.waitForScreen(25, 3000));
    AppHarness.wizardRow(0);                  // the map position, the route's destination, the route
    app.press(-2, -2);
    ok(2);                   // the route
    ok(0);                   // with its directions
    ok(0);                   // from the phone book
    ok(0);                   // Anna Berg (the only contact with an address)
    ok(0);                   // label as proposed
    app.shot("share-itinerary-commit");
    soft(-7);                // send: screen 14 runs request 6
    final String route = "\troute=" + state.routeRequest.sourceId + "\t";
    await("route e-mail", () -> outbox().matches("(?s).*to=anna@example\\.org\t[^\n]*" + route + ".*"));
    notice();
  }

  /** "Weiterempfehlen": a number of a contact picked on screen 22 gets the app's link by SMS. */
  @Test
  public void appRecommendedBySmsToContactNumber() throws Exception {
    shareMapPositionWithAnna();
    int before = SmsStandIn.OUTBOX.size();
    menuCommand(2, "share-recommend-menu"); // "Weiterempfehlen"
    assertTrue(BaseScreen.presenter.currentScreenId + " " + AppHarness.current(), AppHarness.waitForScreen(22, 3000));
    // the form: text, recipients (enter a number, Anna Berg, Carl Dorn), text, number field
    await("recipients focused", () -> AppHarness.current() instanceof LabelItem2
        && ((LabelItem2) AppHarness.current()).size() == 4 && ((LabelItem2) AppHarness.current()).getSelectedIndex() == 1);
    final LabelItem2 form = (LabelItem2) AppHarness.current();
    final ChoiceMenu recipients = (ChoiceMenu) form.getItem(1);
    assertEquals(3, recipients.size());
    app.press(-5, -2, -2);     // open the recipient list, the third entry: Carl Dorn
    await("Carl Dorn focused", () -> recipients.focusedIndex == 2);
    app.press(-5);
    // the form hands the choice to the screen on its next poll: his numbers in the last row, which
    // the keys reach once the form is laid out with them
    await("his numbers", () -> form.getItem(3) instanceof ChoiceMenu && form.content.cachedItems[3] == form.getItem(3));
    final ChoiceMenu numbers = (ChoiceMenu) form.getItem(3);
    app.press(-2);
    await("numbers focused", () -> form.content.focusedItem == numbers);
    app.press(-5);             // open them (the focus is set on layout), the second
    await("numbers open", () -> numbers.focusedIndex == 0);
    app.press(-2);
    await("second number focused", () -> numbers.focusedIndex == 1);
    app.press(-5);
    await("second number chosen", () -> numbers.getSelectedIndex() == 1);
    app.shot("share-recommend");
    soft(-7);                  // "Senden"
    await("SMS sent", () -> SmsStandIn.OUTBOX.size() > before);
    notice();
    assertEquals(before + 1, SmsStandIn.OUTBOX.size());
    String[] sent = SmsStandIn.OUTBOX.get(before).split("\t", 2);
    assertTrue(sent[0], sent[0].endsWith("+4366022222"));
    assertTrue(sent[1], sent[1].contains("http://"));
  }

  @Test
  public void mapPositionSharedBySmsToContactFromPhoneBook() throws Exception {
    shareMapPositionWithAnna();
    AppState state = AppState.getInstance();
    assertEquals("+4366012345:16235", state.requestBase);
    assertEquals(16, state.requestType);
    assertTrue(sentTo.endsWith("+4366012345:16235"));
    // coordinates in radians x 1E8 (latitude first), then the XOR of their low bytes ^ 87
    int lat = (int) (GeoFormat.fixedToRadians(sharedPlace.getEnd()) * 1E08);
    int lon = (int) (GeoFormat.fixedToRadians(sharedPlace.getStart()) * 1E08);
    int check = ((lat & 0xff) ^ (lon & 0xff)) ^ 87;
    String body = "Dz" + lat + " " + lon + " " + check + " ";
    int at = sentText.indexOf(body);
    assertTrue(sentText, at > 0);
    assertTrue(sentText, sentText.endsWith("}" + state.extraText));
    assertTrue(sentText.length() <= 152);
  }

  @Test
  public void sharedPlaceReceivedBySmsIsStoredAndOffered() throws Exception {
    shareMapPositionWithAnna();
    RecordStoreManager store = RecordStoreManager.getInstance();
    int before = count(store.loadUserMessages());
    Tooltip shown = BaseScreen.presenter.overlay;
    assertTrue(SmsStandIn.deliver("+4366012345", "16235", sentText));
    // stored, then a notice with the sender over the screen offers it
    long end = System.currentTimeMillis() + 5000;
    while ((BaseScreen.presenter.overlay == shown || BaseScreen.presenter.overlay == null)
        && System.currentTimeMillis() < end) Thread.sleep(50);
    assertEquals(50, BaseScreen.presenter.overlay.severity);
    app.shot("share-received");
    UserMessage[] messages = store.loadUserMessages();
    assertEquals(before + 1, messages.length);
    UserMessage m = messages[messages.length - 1];
    assertEquals(1, m.kind);
    assertEquals("+4366012345", m.sender);
    // back from radians x 1E8: within a few units of the place sent
    assertTrue(Math.abs(m.lat - sharedPlace.getEnd()) < 10);
    assertTrue(Math.abs(m.lon - sharedPlace.getStart()) < 10);
    assertEquals(sentText.substring(sentText.lastIndexOf('}') + 1), m.texts[1]); // the label, stored back to front

    // the main menu's "Verlauf" lists it last; "Als Ziel" makes it the route's destination
    menuCommand(7, "share-history-menu");
    assertTrue(AppHarness.waitForScreen(26, 3000));
    final MenuScreen list = (MenuScreen) BaseScreen.presenter.getCurrentScreen();
    await("Verlauf", () -> AppHarness.current() == list.getDisplayable() && list.getSelectedIndex() == 0);
    for (int i = 1; i < messages.length; i++) app.press(-2);
    final int last = messages.length - 1;
    await("last place", () -> list.getSelectedIndex() == last);
    app.shot("share-history");
    soft(-7);
    assertTrue(AppHarness.waitForScreen(3, 3000));
    ListItem goal = AppState.getInstance().getEndPoint();
    assertEquals(m.texts[0], goal.getTitle());
    assertEquals(m.lat, goal.getEnd());
    assertEquals(m.lon, goal.getStart());
    Thread.sleep(300);
    app.shot("share-history-destination");
  }

  /** '*' on the main menu opens the service hotline; a topic's key sends its request by SMS. */
  @Test
  public void hotlineTopicSendsItsSms() throws Exception {
    closeNotices();
    AppHarness.show(0, false);
    await("main menu", ShareJobTest::mainMenuShown);
    final int before = SmsStandIn.OUTBOX.size();
    app.press(42);
    assertTrue(AppHarness.waitForScreen(24, 3000));
    await("topics", () -> AppHarness.current() instanceof ChoiceList);
    soft(-6);                  // back, and in again: the ten topics once
    assertTrue(AppHarness.waitForScreen(0, 3000));
    await("main menu", ShareJobTest::mainMenuShown);
    app.press(42);
    assertTrue(AppHarness.waitForScreen(24, 3000));
    await("topics", () -> AppHarness.current() instanceof ChoiceList);
    assertEquals(10, ((ChoiceList) AppHarness.current()).getCount());
    app.shot("hotline");
    app.press(51);             // '3': Technische Probleme
    await("SMS sent", () -> SmsStandIn.OUTBOX.size() > before);
    notice();
    assertEquals(before + 1, SmsStandIn.OUTBOX.size());
    String[] sent = SmsStandIn.OUTBOX.get(before).split("\t", 2);
    // to the hotline number: the report kind, the route's id (none before one is planned), the
    // topic's code, no fix, the screen kind
    GpsSession route = AppState.getInstance().routeRequest;
    assertTrue(sent[0], sent[0].endsWith("+430000000000"));
    assertTrue(sent[1], sent[1].startsWith(";2;" + (route == null ? "" : route.sourceId) + ";f005;;;;;o;"));
  }

  @Test
  public void incomingSmsWithBadChecksumOrTypeIsRejected() throws Exception {
    shareMapPositionWithAnna();
    RecordStoreManager store = RecordStoreManager.getInstance();
    int before = count(store.loadUserMessages());
    String[] bad = {
      // checksum one off
      withChecksum(sentText, 1),
      // unknown message type
      sentText.replaceFirst("Dz", "Q"),
      // a plain text message
      "See you at eight",
    };
    for (int i = 0; i < bad.length; i++) {
      AppHarness.show(0, false);
      Thread.sleep(200);
      assertTrue(SmsStandIn.deliver("+4366099999", "16235", bad[i]));
      long end = System.currentTimeMillis() + 3000;
      while (AppHarness.dialog() == null && System.currentTimeMillis() < end) Thread.sleep(50);
      assertEquals(bad[i], BaseScreen.controller.getText((short) 389), AppHarness.dialog());
      assertEquals(before, count(store.loadUserMessages()));
    }
    app.shot("share-bad-sms");
  }

  /** Number of stored user messages (the store gives null for none). */
  private static int count(UserMessage[] messages) {
    return messages == null ? 0 : messages.length;
  }

  /** The message with delta added to its checksum (the third number after the type). */
  private static String withChecksum(String text, int delta) {
    int from = text.indexOf("Dz") + 2;
    int a = text.indexOf(' ', text.indexOf(' ', from) + 1) + 1;
    int b = text.indexOf(' ', a);
    return text.substring(0, a) + (Integer.parseInt(text.substring(a, b)) + delta) + text.substring(b);
  }
}
