package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SESoftButton;

import standin.SmsStandIn;

/**
 * Searching places: the search form (screen 8), the connecting screen (14) running the search
 * request on the server stand-in, the result list (27/12) with its pages and "more" row, the
 * place details with the POI info (15), and the alerts of an empty result and a server error.
 */
public class SearchJobTest {

  private static AppHarness app;
  private static AppState state;

  /** Signs in (AppHarness.startSignedIn); the menu start selects the region the form needs. */
  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.startSignedIn();
    state = AppState.getInstance();
  }


  /** Runs the request of type on the connecting screen, entered from screen from. */
  private static void connect(int from, int type) throws Exception {
    AppHarness.show(from, false);
    state.requestType = type;
    AppHarness.show(14, true);
    long end = System.currentTimeMillis() + 8000;
    while (BaseScreen.presenter.currentScreenId == 14 && AppHarness.dialog() == null
        && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    Thread.sleep(300);
  }

  /**
   * Opens the search form from the main menu on its first tab, on the street field (the form
   * keeps the last tab and focus).
   */
  private static void openForm() throws Exception {
    AppHarness.show(0, false);
    AppHarness.show(8, true);
    Thread.sleep(500);
    app.press(-3, -3);                 // first tab
    Thread.sleep(300);
    // up to the street field, the first field of the panel that opens the tab
    PagedContainer form = (PagedContainer) AppHarness.current();
    for (int i = 0; i < 12 && !(form.content.focusedIndex == 0
        && ((ListContainer) form.content.focusedItem).focusedIndex == 2); i++) {
      app.press(-1);
      Thread.sleep(100);
    }
  }

  /** FIRE on the focused field opens the phone's text box; text is typed there and confirmed. */
  private static void type(String text) throws Exception {
    app.press(-5);
    Thread.sleep(400);
    ((TextBox) AppHarness.current()).setString(text);
    app.press(-7);
    Thread.sleep(400);
  }

  /** "Suchen" on the form: the connecting screen runs the search, then the list or an alert. */
  private static void search() throws Exception {
    app.press(-7);
    long end = System.currentTimeMillis() + 8000;
    while (BaseScreen.presenter.currentScreenId != 27 && AppHarness.dialog() == null
        && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    Thread.sleep(300);
  }

  /** Texts of the rows the result list shows. */
  private static String[] rows() {
    PageListScreen$1 list = (PageListScreen$1) AppHarness.current();
    String[] out = new String[list.size()];
    for (int i = 0; i < out.length; i++) out[i] = list.getItemText(i);
    return out;
  }

  private static String text(int id) {
    return BaseScreen.controller.getText((short) id);
  }

  /** Street tab request (street + house number, city), as the search form builds it. */
  private static void streetSearch(String street, String city) throws Exception {
    state.setTitle(street);
    state.setSubtitle("");
    state.setDestination(city);
    assertNotNull(state.buildTitleRequest());
    connect(8, 0);
  }

  @Test
  public void nameSearchFromTheFormShowsThePlacesOfTheStandIn() throws Exception {
    openForm();
    app.press(-4);                     // tab 1: name
    Thread.sleep(300);
    type("Cafe");
    app.shot("search-form");
    search();
    assertEquals(27, BaseScreen.presenter.currentScreenId);
    app.shot("search-results");
    String[] rows = rows();
    assertEquals(2, rows.length);
    assertTrue(rows[0], rows[0].startsWith("Cafe am Graben"));
    assertTrue(rows[1], rows[1].startsWith("Cafe Ringblick"));
  }

  @Test
  public void cityMatchingOneAreaRestrictsTheResultsToIt() throws Exception {
    openForm();                        // tab 0: street, house number, city
    type("strasse");
    app.press(-2, -2);
    Thread.sleep(300);
    type("Leopold");
    search();
    assertEquals("strasse", state.title);
    assertEquals("Leopold", state.destination);
    Element request = state.currentRequest;
    assertEquals(1, request.getEndIndex());
    assertTrue(request.currentValue.getDisplayName(), request.currentValue.getDisplayName().startsWith("Wien Leopoldstadt"));
    String[] rows = rows();
    assertEquals(4, rows.length);
    for (int i = 0; i < rows.length; i++) assertTrue(rows[i], rows[i].endsWith("Wien Leopoldstadt"));
  }

  @Test
  public void categorySearchFindsThePlacesOfTheCategory() throws Exception {
    Pair[] categories = BaseScreen.controller.categories;
    int hotel = 0;
    while (!categories[hotel].label.equals("Hotel")) hotel++;
    openForm();
    app.press(-4, -4);                 // tab 2: category
    Thread.sleep(300);
    app.press(-5);                     // the category row opens the chooser (11)
    Thread.sleep(500);
    assertEquals(11, BaseScreen.presenter.currentScreenId);
    LabelItem2 list = (LabelItem2) AppHarness.current();
    for (int i = 0; i < 20 && list.getSelectedIndex() != hotel; i++) {
      app.press(-2);
      Thread.sleep(100);
    }
    app.shot("search-category");
    app.press(-5);
    Thread.sleep(500);
    assertEquals(8, BaseScreen.presenter.currentScreenId);
    assertEquals(categories[hotel], state.getRouteOption());
    search();
    String[] rows = rows();
    assertEquals(2, rows.length);
    assertTrue(rows[0], rows[0].startsWith("Hotel Donaukanal"));
  }

  /**
   * 24 streets and squares of the old town: the first reply holds 20, shown 10 a page; the second
   * page ends with the "more" row, which asks the server for the rest (request 2) and shows it.
   */
  @Test
  public void pagesAndMoreRowFetchTheNextBlock() throws Exception {
    streetSearch("", "Innere");
    assertEquals(20, state.currentRequest.getAltEndIndex());
    assertEquals(24, state.currentRequest.getAltStartIndex());
    String[] rows = rows();
    assertEquals(11, rows.length);
    assertEquals(text(56), rows[10]);
    app.press(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5);    // down to "next", FIRE
    Thread.sleep(300);
    rows = rows();
    assertEquals(text(55), rows[0]);
    assertEquals(text(57), rows[11]);
    app.shot("search-page2");
    app.press(-2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -5); // down to "more", FIRE
    long end = System.currentTimeMillis() + 8000;
    while (state.currentRequest.getAltEndIndex() < 24 && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(500);
    assertEquals(12, BaseScreen.presenter.currentScreenId);
    rows = rows();
    assertEquals(5, rows.length);
    assertEquals(text(55), rows[0]);
    app.shot("search-more");
  }

  /** Moves the focus on the nearby search's panel (17), or the list within it, to row index. */
  private static void row(int index) throws Exception {
    ListContainer list = (ListContainer) ((Form) AppHarness.current()).content.focusedItem;
    if (list.focusedItem instanceof ListContainer) list = (ListContainer) list.focusedItem;
    for (int i = 0; i < 6 && list.focusedIndex != index; i++) {
      app.press(list.focusedIndex > index ? -1 : -2);
      Thread.sleep(150);
    }
  }

  /**
   * On the nearby search's first panel (17), "Adresse suchen" picks the reference place with a
   * name search of the form (8 -> 27 in pick mode): Stephansplatz, back on 17.
   */
  private static void pickStephansplatz() throws Exception {
    row(1);
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(8, 3000));
    Thread.sleep(300);
    app.press(-3, -3, -4);             // tab 1: name
    Thread.sleep(300);
    type("Stephansplatz");
    search();
    app.press(-5);                     // pick the first place: back to 17 with it
    assertTrue(AppHarness.waitForScreen(17, 3000));
    Thread.sleep(1000);
    assertEquals("Stephansplatz", state.currentItem.getTitle());
  }

  /** The command the right soft key shows. */
  private static Command rightSoftKey() {
    for (Object b : ((DeviceImpl) DeviceFactory.getDevice()).getSoftButtons()) {
      if (b instanceof J2SESoftButton && ((J2SESoftButton) b).getKeyCode() == -7) {
        return ((J2SESoftButton) b).getCommand();
      }
    }
    return null;
  }

  /** "Suchen" (the right soft key) on a panel of 17: the nearby search, then its result list. */
  private static LabelItem2 searchNearby() throws Exception {
    Displayable panel = AppHarness.current();
    app.press(-7);
    AppHarness.await("nearby results", () -> BaseScreen.presenter.currentScreenId == 17
        && AppHarness.current() != panel, 8000);
    Thread.sleep(500);
    return (LabelItem2) AppHarness.current();
  }

  /**
   * The nearby search (17, main menu tile "Umgebung"): the reference place is picked from a search
   * of the form (8 -> 27 in pick mode), the places near it are listed with their distances, and
   * "Details" of a POI fetches its POI info (request 9) and shows it with its image (15).
   */
  @Test
  public void nearbySearchListsDistancesAndShowsPoiInfo() throws Exception {
    AppHarness.show(0, false);
    AppHarness.show(17, true);
    Thread.sleep(500);
    pickStephansplatz();
    app.shot("search-nearby-reference");
    row(1);
    app.press(-5);                     // search by name near it
    Thread.sleep(500);
    type("Stephans");
    LabelItem2 list = searchNearby();
    assertEquals(2, list.size());
    String first = ((WrappedText) list.getItem(0)).text;
    String second = ((WrappedText) list.getItem(1)).text;
    assertTrue(first, first.startsWith("Stephansplatz, Wien Innere Stadt, 0 m"));
    assertTrue(second, second.startsWith("Stephansdom, Wien Innere Stadt, ") && second.endsWith(" m"));
    app.shot("search-nearby-results");
    app.press(-2, -5);                 // the cathedral: its menu
    Thread.sleep(500);
    app.press(-2, -5);                 // "Details": POI info
    long end = System.currentTimeMillis() + 8000;
    while (BaseScreen.presenter.currentScreenId != 15 && System.currentTimeMillis() < end) Thread.sleep(100);
    Thread.sleep(500);
    MapEntry entry = (MapEntry) state.selectedItem;
    assertTrue(entry.label, entry.label.indexOf("Gothic cathedral") >= 0);
    assertNotNull("no image", entry.payload);
    app.shot("search-poi-info");
  }

  /**
   * By keys from the main menu: the "Umgebung" tile, the reference place, the category panel with
   * Hotel chosen, and its "Suchen" soft key list the hotels near the place, nearest first.
   */
  @Test
  public void nearbyCategorySearchByKeysFromTheMainMenu() throws Exception {
    AppHarness.show(0, false);
    Thread.sleep(500);
    Form menu = (Form) AppHarness.current();
    for (int i = 0; i < 8 && menu.getSelectedIndex() != 3; i++) {
      app.press(menu.getSelectedIndex() > 3 ? -3 : -4);
      Thread.sleep(150);
    }
    app.press(-5);                     // "Umgebung"
    assertTrue(AppHarness.waitForScreen(17, 3000));
    Thread.sleep(500);
    pickStephansplatz();
    row(2);
    app.press(-5);                     // the category panel offers "Suchen" from its first showing
    Thread.sleep(500);
    assertEquals(BaseScreen.cmdDelete, rightSoftKey());
    app.press(-5);                     // its row opens the chooser (11)
    assertTrue(AppHarness.waitForScreen(11, 3000));
    Thread.sleep(300);
    Pair[] categories = BaseScreen.controller.categories;
    int hotel = 0;
    while (!categories[hotel].label.equals("Hotel")) hotel++;
    LabelItem2 chooser = (LabelItem2) AppHarness.current();
    for (int i = 0; i < 20 && chooser.getSelectedIndex() != hotel; i++) {
      app.press(chooser.getSelectedIndex() > hotel ? -1 : -2);
      Thread.sleep(100);
    }
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(17, 3000));
    Thread.sleep(500);
    LabelItem2 list = searchNearby();
    assertEquals(2, list.size());
    String first = ((WrappedText) list.getItem(0)).text;
    String second = ((WrappedText) list.getItem(1)).text;
    assertTrue(first, first.startsWith("Hotel Donaukanal, Wien Innere Stadt, "));
    assertTrue(second, second.startsWith("Hotel Opernblick, Wien Innere Stadt, "));
    app.shot("search-nearby-category");
  }

  /** The wizard's step: its "OK" (right soft key) on the entry row, once focused. */
  private static void wizardOk(int row) throws Exception {
    AppHarness.wizardRow(row);
    app.press(-7);
  }

  /**
   * A result sent by SMS from the result list ("Senden"): the notice "Gesendet" is the program's
   * dialog, and its answer leaves the connecting screen; one message is sent.
   */
  @Test
  public void resultSentBySmsLeavesTheConnectingScreenOnTheNotice() throws Exception {
    FileWriter w = new FileWriter(new File(app.home, "contacts.txt"));
    w.write("Anna Berg;+4366012345;\n");
    w.close();
    state.awaitingEnd = false;         // a POI's "Details" (nearby test) leaves the nearby pick armed
    streetSearch("", "Innere");
    AppHarness.await("result list", () -> AppHarness.current() instanceof PageListScreen$1, 3000);
    int before = SmsStandIn.OUTBOX.size();
    app.press(-6);                     // Menu, down to "Senden"
    AppHarness.await("command list", () -> AppHarness.current() instanceof List, 3000);
    final List commands = (List) AppHarness.current();
    int send = 0;
    while (!commands.getString(send).equals(BaseScreen.cmdHelp.getLabel())) send++;
    for (int i = 0; i < send; i++) app.press(-2);
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(25, 3000));
    AppHarness.wizardRow(0);
    app.press(-2);                     // channel: SMS, the second entry
    wizardOk(1);
    wizardOk(0);                       // recipient from the phone book
    wizardOk(0);                       // Anna Berg
    wizardOk(0);                       // label as proposed
    app.press(-7);                     // send: request 16
    AppHarness.await("notice", () -> AppHarness.dialog() != null, 8000);
    app.shot("search-result-sent");
    app.press(-5);                     // its answer
    AppHarness.await("screen after the notice", () -> AppHarness.dialog() == null
        && BaseScreen.presenter.currentScreenId != 14 && AppHarness.current() instanceof Canvas, 3000);
    assertEquals(before + 1, SmsStandIn.OUTBOX.size());
  }

  /** Dark pixels per column of the band, from its first dark column on: the text's shape. */
  private static String ink(Image image, int x, int y, int w, int h) {
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, x, y, w, h);
    StringBuilder columns = new StringBuilder();
    for (int c = 0; c < w; c++) {
      int n = 0;
      for (int r = 0; r < h; r++) if ((rgb[r * w + c] & 0x808080) == 0) n++;
      if (n > 0 || columns.length() > 0) columns.append((char) ('a' + n));
    }
    return columns.toString().replaceAll("a+$", "");
  }

  /**
   * The main menu's tiles are grey icons: the focused tile's name is painted at the bottom of the
   * canvas, in the notice's place, as the same text drawn in the name line's font; a screen shown
   * next that published no name paints none.
   */
  @Test
  public void theFocusedTilesNameIsPaintedOnTheMainMenu() throws Exception {
    AppHarness.show(0, false);
    AppHarness.await("main menu, no notice", () -> BaseScreen.presenter.overlay == null
        && AppHarness.current() instanceof LabelItem2
        && ((LabelItem2) AppHarness.current()).arrow instanceof MainMenuScreen, 8000);
    Form menu = (Form) AppHarness.current();
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    Rectangle canvas = display.getDisplayPaintable();
    if (menu.getSelectedIndex() == 4) app.press(-3);
    for (int tile : new int[] {4, 0}) {
      for (int i = 0; i < 8 && menu.getSelectedIndex() != tile; i++) {
        app.press(menu.getSelectedIndex() > tile ? -3 : -4);
        Thread.sleep(150);
      }
      String name = ((TitledImageItem) menu.content.get(tile)).title;
      Image text = Image.createImage(canvas.width, 17);
      Graphics g = text.getGraphics();
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      g.setColor(0);
      g.drawString(name, 0, 1, Graphics.TOP | Graphics.LEFT);
      String expected = ink(text, 0, 0, canvas.width, 17);
      AppHarness.await("name line " + name, () -> ink((Image) display.getDisplayImage(), canvas.x,
          canvas.y + menu.getHeight() - 17, canvas.width, 17).equals(expected), 3000);
    }
    // The help page (Menu > Hilfe) published no name since it was shown: its name line is empty.
    app.press(-6);
    AppHarness.await("options", () -> AppHarness.current() instanceof List, 3000);
    app.press(-2, -5);
    AppHarness.await("help page", () -> BaseScreen.presenter.currentScreenId == 7, 5000);
    Image line = Image.createImage(canvas.width, 40);
    BaseScreen.presenter.drawFrame(line.getGraphics(), 40);
    assertEquals("", ink(line, 0, 0, canvas.width, 40));
  }

  @Test
  public void emptyResultShowsTheNoHitsAlertAndReturnsToTheForm() throws Exception {
    openForm();
    app.press(-4);
    Thread.sleep(300);
    type("Zzyzx");
    search();
    assertEquals(text(76), AppHarness.dialog());
    app.shot("search-no-hits");
    app.press(-5);                     // the dialog's back: the connecting screen returns to the form
    assertTrue(AppHarness.waitForScreen(8, 3000));
  }

  @Test
  public void serverErrorCodeShowsTheFailureMessage() throws Exception {
    state.selectedItem = new MapEntry("P0_0_999", "Nowhere", "Wien", 0, 0);
    connect(0, 9);
    String shown = AppHarness.dialog();
    assertEquals(text(74), AppHarness.current().getTitle());
    assertTrue(shown, shown.startsWith(text(90)));
    assertEquals(14, BaseScreen.presenter.currentScreenId);
  }
}
