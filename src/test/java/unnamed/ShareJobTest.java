package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmsStandIn;

/**
 * Sharing from the main menu's commands: the place wizard (screen 25, "Senden") with a contact of
 * the phone book by SMS and by e-mail through the server, the app recommended by SMS (screen 22,
 * "Weiterempfehlen"), the shared place received back by SMS (stored and listed under "Verlauf",
 * or rejected), and the service hotline ('*').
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
    BaseScreen.presenter.showScreen(0, false);
    Thread.sleep(500);
    app.press(-6);           // the first-run question (no start point yet): "Abbrechen"
    Thread.sleep(300);
  }

  /** The wizard's step: its right soft key "OK" on the focused entry. */
  private static void ok() throws Exception {
    app.press(-7);
    Thread.sleep(300);
  }

  /** Runs the wizard from the main menu ("Senden") to the SMS of the map position to Anna. */
  private static synchronized void shareMapPositionWithAnna() throws Exception {
    if (sentText != null) return;
    int before = SmsStandIn.OUTBOX.size();
    menuCommand(6, "share-menu-commands"); // the main menu's seventh command, "Senden"
    assertTrue(BaseScreen.presenter.currentScreenId + " " + AppHarness.current(), AppHarness.waitForScreen(25, 3000));
    Thread.sleep(500);
    app.shot("share-source");
    ok();                    // source: the map position (the only entry without a GPS fix)
    app.press(-2);           // channel: SMS, the second entry
    ok();
    ok();                    // recipient: from the phone book
    // the contacts are read in the background, then the wizard is shown again with them
    long end = System.currentTimeMillis() + 5000;
    while (AppState.getInstance().contactList == null && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(500);
    app.shot("share-contacts");
    assertEquals(25, BaseScreen.presenter.currentScreenId);
    ok();                    // Anna Berg, one number
    app.shot("share-label");
    ok();                    // label: as proposed
    app.shot("share-commit");
    sharedPlace = AppState.getInstance().core.getCameraState();
    ok();                    // send: screen 14 runs request 16
    end = System.currentTimeMillis() + 8000;
    while (SmsStandIn.OUTBOX.size() == before && System.currentTimeMillis() < end) Thread.sleep(100);
    assertTrue("no SMS sent", SmsStandIn.OUTBOX.size() > before);
    String[] sent = SmsStandIn.OUTBOX.get(before).split("\t", 2);
    sentTo = sent[0];
    sentText = sent[1];
    Thread.sleep(300);
    app.shot("share-sent");
  }

  /** Opens the main menu's command list ("Menu") and selects the command downs rows below the first. */
  private static void menuCommand(int downs, String shot) throws Exception {
    while (AppHarness.current() instanceof Alert) {
      app.press(-7);         // "OK" on the last notice
      Thread.sleep(300);
    }
    BaseScreen.presenter.showScreen(0, false);
    Thread.sleep(500);
    app.press(-6);
    long end = System.currentTimeMillis() + 2000;
    while (!(AppHarness.current() instanceof javax.microedition.lcdui.List) && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertTrue(String.valueOf(AppHarness.current()), AppHarness.current() instanceof javax.microedition.lcdui.List);
    for (int i = 0; i < downs; i++) app.press(-2);
    Thread.sleep(300);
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
    Thread.sleep(500);
    ok();                    // the map position
    ok();                    // E-Mail, the first entry
    ok();                    // from the phone book
    Thread.sleep(500);
    app.shot("share-mail-contacts");
    ok();                    // Anna Berg (the only contact with an address)
    ok();                    // label as proposed
    app.shot("share-mail-commit");
    ok();                    // send: screen 14 runs request 17
    long end = System.currentTimeMillis() + 8000;
    while (!outbox().contains("to=anna@example.org") && System.currentTimeMillis() < end) Thread.sleep(100);
    app.shot("share-mail-sent");
    assertEquals(17, AppState.getInstance().requestType);
    assertTrue(outbox(), outbox().contains("to=anna@example.org"));
    assertTrue(outbox(), outbox().contains("\tmap="));
  }

  /** "Weiterempfehlen": a number of a contact picked on screen 22 gets the app's link by SMS. */
  @Test
  public void appRecommendedBySmsToContactNumber() throws Exception {
    shareMapPositionWithAnna();
    int before = SmsStandIn.OUTBOX.size();
    menuCommand(2, "share-recommend-menu"); // "Weiterempfehlen"
    assertTrue(BaseScreen.presenter.currentScreenId + " " + AppHarness.current(), AppHarness.waitForScreen(22, 3000));
    Thread.sleep(500);
    app.press(-5, -2, -2, -5); // open the recipient list, the third entry: Carl Dorn
    Thread.sleep(1200);        // the form hands the choice to the screen on its next poll
    for (int key : new int[] {-2, -5, -2, -5}) { // his numbers: the second
      app.press(key);
      Thread.sleep(700);
    }
    Thread.sleep(500);
    app.shot("share-recommend");
    app.press(-7);             // "Senden"
    long end = System.currentTimeMillis() + 5000;
    while (SmsStandIn.OUTBOX.size() == before && System.currentTimeMillis() < end) Thread.sleep(100);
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
    assertEquals(AppState.getInstance().extraText, m.texts[1]); // stored back to front

    // the main menu's "Verlauf" lists it last; "Als Ziel" makes it the route's destination
    menuCommand(7, "share-history-menu");
    assertTrue(AppHarness.waitForScreen(26, 3000));
    MenuScreen list = (MenuScreen) BaseScreen.presenter.getCurrentScreen();
    for (int i = 1; i < messages.length; i++) app.press(-2);
    Thread.sleep(300);
    app.shot("share-history");
    assertEquals(messages.length - 1, list.getSelectedIndex());
    app.press(-7);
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
    while (AppHarness.current() instanceof Alert) app.press(-7);
    BaseScreen.presenter.showScreen(0, false);
    Thread.sleep(500);
    int before = SmsStandIn.OUTBOX.size();
    app.press(42);
    assertTrue(AppHarness.waitForScreen(24, 3000));
    app.press(-6);             // back, and in again: the ten topics once
    assertTrue(AppHarness.waitForScreen(0, 3000));
    app.press(42);
    assertTrue(AppHarness.waitForScreen(24, 3000));
    Thread.sleep(300);
    assertEquals(10, ((ChoiceList) AppHarness.current()).getCount());
    app.shot("hotline");
    app.press(51);             // '3': Technische Probleme
    long end = System.currentTimeMillis() + 5000;
    while (SmsStandIn.OUTBOX.size() == before && System.currentTimeMillis() < end) Thread.sleep(100);
    assertEquals(before + 1, SmsStandIn.OUTBOX.size());
    String[] sent = SmsStandIn.OUTBOX.get(before).split("\t", 2);
    // to the hotline number: the report kind, no route, the topic's code, no fix, the screen kind
    assertTrue(sent[0], sent[0].endsWith("+430000000000"));
    assertTrue(sent[1], sent[1].startsWith(";2;;f005;;;;;o;"));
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
      BaseScreen.presenter.showScreen(0, false);
      Thread.sleep(200);
      assertTrue(SmsStandIn.deliver("+4366099999", "16235", bad[i]));
      long end = System.currentTimeMillis() + 3000;
      while (!(AppHarness.current() instanceof Alert) && System.currentTimeMillis() < end) Thread.sleep(50);
      assertTrue(bad[i], AppHarness.current() instanceof Alert);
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
