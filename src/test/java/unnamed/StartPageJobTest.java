package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start page and the help pages. A first start shows the terms (the browser's main page, loaded
 * through the tunnel request without credentials, its image through concat.php); accepting leads
 * to the trial page and on to the main menu. A place's info page offers wf:// links (map, route,
 * main menu) and a form that saves a favourite. Error pages, the help, and the restarts (reject
 * quits; with an account the news page comes first) follow, the restarts last (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartPageJobTest {

  /** Stephansdom in the stand-in's Vienna sample, MC2 units. */
  private static final int LAT = 575148615, LON = 195338692;

  private static AppHarness app;

  @BeforeClass
  public static void start() throws Exception {
    app = AppHarness.start();
  }

  /** Waits until the browser shows a loaded page titled title; returns that page. */
  static ListPanel page(String title) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      BrowserPage b = BrowserPage.getInstance();
      if (b != null && AppHarness.current() instanceof UpdateScreen && !b.isRunnerLoading()) {
        ListPanel p = ((UpdateScreen) AppHarness.current()).content;
        if (p != null && title.equals(p.heading)) {
          Thread.sleep(300);
          return p;
        }
      }
      Thread.sleep(50);
    }
    ListPanel p = AppHarness.current() instanceof UpdateScreen ? ((UpdateScreen) AppHarness.current()).content : null;
    throw new AssertionError("page " + title + " not shown; now " + AppHarness.current() + " " + (p == null ? null : p.heading));
  }

  /** The focusable items (links, fields, buttons) of the page on display. */
  static Vector focusable() throws Exception {
    Field f = NavigationHistory2.class.getDeclaredField("screens");
    f.setAccessible(true);
    return (Vector) f.get(NavigationHistory2.getInstance());
  }

  /** Moves the focus to the item that matches (a link by its URL, a field by its name). */
  static void focus(String hrefOrName) throws Exception {
    for (Object o : focusable()) {
      Prompt p = (Prompt) o;
      if (hrefOrName.equals(o instanceof HighlightBoxes ? p.getSubtitle() : p.getTitle())) {
        NavigationHistory2.getInstance().goTo(p);
        ((UpdateScreen) AppHarness.current()).scrollToTop();
        return;
      }
    }
    throw new AssertionError("no " + hrefOrName + " on the page");
  }

  /** Shows html in the browser's screen, parsed and laid out as BrowserRunner does a fetched page. */
  static void showPage(String html) throws Exception {
    NavigationHistory2.getInstance().reset();
    ListPanel panel = new ListPanel(0, 0);
    new PageParser(new CountingReader(new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8"), panel).parse();
    ((UpdateScreen) AppHarness.current()).setLoadContext(panel);
    panel.attachItems();
  }

  /** Fires the shown text box's command held in the named field, as the box's menu does. */
  static void boxCommand(String field) throws Exception {
    Field command = TextInputBox.class.getDeclaredField(field);
    command.setAccessible(true);
    org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command.get(null), AppHarness.current());
  }

  /** Follows a link of the page with the FIRE key. */
  static void follow(String href) throws Exception {
    focus(href);
    app.press(-5);
  }

  static ImageLabel2 findImage(Group g) {
    for (Object c : g.children) {
      if (c instanceof ImageLabel2) return (ImageLabel2) c;
      if (c instanceof Group && findImage((Group) c) != null) return findImage((Group) c);
    }
    return null;
  }

  @Test
  public void a_firstStartShowsTheTermsAndAcceptingLeadsToTheMainMenu() throws Exception {
    ListPanel terms = page("Nutzungsbedingungen");
    assertTrue(RecordStoreManager.getInstance().isCredentialsMissing());
    assertEquals(-1, BaseScreen.presenter.currentScreenId); // the loader handed over to the start page
    ImageLabel2 logo = findImage(terms);
    Field image = ImageLabel2.class.getDeclaredField("image");
    image.setAccessible(true);
    for (int i = 0; i < 100 && image.get(logo) == null; i++) Thread.sleep(50);
    assertNotNull("logo loaded through concat.php", image.get(logo));
    app.shot("startpage-terms");

    follow("wf://startup?action=userterms_accept");
    page("Willkommen");
    app.shot("startpage-trial");
    follow("wf://startup?action=activated");
    assertTrue(AppHarness.waitForScreen(0, 5000));
    assertEquals(null, BrowserPage.getInstance()); // a handled link closes the browser
  }

  @Test
  public void b_placeInfoLinksOpenTheMapPlanARouteAndReturnToTheMenu() throws Exception {
    StartPageHandler start = AppState.getInstance().getSettings();
    start.showLocation(LAT, LON); // as the map's info command does for a picked place
    page("Stephansdom");
    app.shot("startpage-place");
    follow("wf://mapview?lat=" + LAT + "&lon=" + LON + "&zoom=2");
    assertTrue(AppHarness.waitForScreen(2, 5000));
    Thread.sleep(500);
    ScoreRecord centre = ((TileMapView) AppState.getInstance().core.mapView.session).getCursorPoint(false);
    assertEquals(LAT, centre.getEnd(), 4 * 1024);
    assertEquals(LON, centre.getStart(), 4 * 1024);

    start.showLocation(LAT, LON);
    page("Stephansdom");
    follow("wf://route?action=dest&name=Stephansdom&lat=" + LAT + "&lon=" + LON);
    Thread.sleep(500);
    ListItem dest = AppState.getInstance().getEndPoint();
    assertEquals("Stephansdom", dest.getTitle());
    assertEquals(LAT, dest.getEnd(), 128); // link values are read as floats

    start.showLocation(LAT, LON);
    page("Stephansdom");
    follow("wf://mainmenu");
    assertTrue(AppHarness.waitForScreen(0, 5000));
  }

  @Test
  public void c_aFilledFormSavesTheNamedFavourite() throws Exception {
    AppState.getInstance().getSettings().showLocation(LAT, LON);
    page("Stephansdom");
    // A numeric field first, so the shared text box holds numeric constraints when "name" opens.
    showPage("<html><body><form action=\"wf://favorite\">"
        + "<input type=\"numeric\" name=\"floor\" value=\"12\"/></form></body></html>");
    focus("floor");
    app.press(49);
    assertEquals("12", ((TextBox) AppHarness.current()).getString());
    boxCommand("cancelCommand");
    AppState.getInstance().getSettings().showLocation(LAT, LON);
    page("Stephansdom");
    focus("name");
    app.press(49); // a digit on a text field opens the text box
    TextBox box = (TextBox) AppHarness.current();
    assertEquals("Stephansdom", box.getString());
    box.setString("Dom am Platz");
    boxCommand("okCommand");
    page("Stephansdom");
    focus("save");
    app.press(-5);
    assertTrue(AppHarness.waitForScreen(6, 5000));
    ListItem fav = AppState.getInstance().currentItem;
    assertEquals("Dom am Platz", fav.getTitle());
    assertEquals(LAT, fav.getEnd(), 128);
    assertEquals(LON, fav.getStart(), 128);
    app.shot("startpage-form-favourite");
  }

  @Test
  public void d_unknownPagesAndFailedLoadsShowAnErrorPage() throws Exception {
    BrowserPage browser = AppState.getInstance().getSettings().getImageCache();
    browser.load("http://startpage/nothing.php", true, false);
    page("Not found");
    assertTrue(focusable().size() > 0); // its link back to the main menu
    browser.load("file:///nothing.html", true, false);
    StartPageHandler start = AppState.getInstance().getSettings();
    ListPanel failed = page(start.getString(10));
    assertTrue(failed.children.lastElement() instanceof TextBlock);
    app.shot("startpage-failed");
  }

  @Test
  public void e_theHelpShowsItsPagesAndBackReturns() throws Exception {
    AppHarness.show(0, false);
    BaseScreen.presenter.showHelp(0);
    HelpScreen help = (HelpScreen) BaseScreen.presenter.getCurrentScreen();
    Field f = HelpScreen.class.getDeclaredField("content");
    f.setAccessible(true);
    ItemGroup content = (ItemGroup) f.get(help);
    Field n = ItemGroup.class.getDeclaredField("itemCount");
    n.setAccessible(true);
    assertEquals(14, n.getInt(content)); // 13 entries of help_mainmenu_nav_DE_A1 and a blank line
    Thread.sleep(300);
    app.shot("help-mainmenu");
    app.press(-2, -2, -2, -2, -2, -2);
    app.shot("help-mainmenu-down");
    help.commandAction(BaseScreen.cmdBack, help.helpList);
    assertTrue(AppHarness.waitForScreen(0, 2000));
    BaseScreen.presenter.showHelp(0); // Back cleared the lines, so they are not added twice
    assertEquals(14, n.getInt(content));
    Thread.sleep(300);
    app.shot("help-again");
  }

  @Test
  public void y_rejectingTheTermsQuits() throws Exception {
    assertEquals(0, app.runChild(Reject.class));
  }

  @Test
  public void z_withAnAccountTheNewsPageComesFirst() throws Exception {
    assertEquals(0, AppState.getInstance().display.syncStore(null, null)); // as the other job tests sign in
    assertFalse(RecordStoreManager.getInstance().isCredentialsMissing());
    app.exit();
    assertEquals(0, app.runChild(News.class));
  }

  /** Restart without an account: the terms again; rejecting them ends the MIDlet. */
  public static class Reject {
    public static void main(String[] args) throws Exception {
      app = AppHarness.start(new File(args[0]));
      page("Nutzungsbedingungen");
      javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
      follow("wf://startup?action=userterms_reject");
      Thread.sleep(1000);
      System.exit(org.microemu.MIDletBridge.getMIDletContext(midlet) == null ? 0 : 1);
    }
  }

  /** Restart with an account: the news page, not covered by the main menu; its link leads on. */
  public static class News {
    public static void main(String[] args) throws Exception {
      app = AppHarness.start(new File(args[0]));
      page("News");
      Thread.sleep(1000);
      boolean stillShown = AppHarness.current() instanceof UpdateScreen;
      follow("wf://startup?action=shownews_complete");
      System.exit(stillShown && AppHarness.waitForScreen(0, 5000) ? 0 : 1);
    }
  }
}
