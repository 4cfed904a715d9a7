package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A select field on a browser page: FIRE opens the value list (SelectionScreen), the pick becomes
 * the field's value and the page comes back; Cancel keeps the value.
 */
public class SelectionJobTest {

  private static final String PAGE = "<html><head><title>Wahl</title></head><body>"
      + "<form action=\"wf://favorite\"><p>Fahrzeug: <select name=\"vehicle\">"
      + "<option value=\"car\">Auto</option><option value=\"walk\">Zu Fuss</option>"
      + "<option value=\"taxi\">Taxi</option></select></p></form></body></html>";

  @Test
  public void aPickedEntryBecomesTheSelectValue() throws Exception {
    AppHarness app = AppHarness.start();
    StartPageJobTest.page("Nutzungsbedingungen");
    UpdateScreen host = (UpdateScreen) AppHarness.current();
    StartPageJobTest.showPage(PAGE);
    StartPageJobTest.focus("vehicle");
    SelectElement select = (SelectElement) NavigationHistory2.getInstance().current();
    assertEquals("car", select.getSubtitle());

    app.press(-5);
    assertTrue(AppHarness.current() instanceof SelectionScreen);
    app.press(-2, -2);
    app.shot("select-list");
    app.press(-7); // Select
    assertSame(host, AppHarness.current());
    assertEquals("taxi", select.getSubtitle());

    app.press(-5, -1, -6); // Cancel after moving: the value stays
    assertSame(host, AppHarness.current());
    assertEquals("taxi", select.getSubtitle());
    app.shot("select-page");
  }
}
