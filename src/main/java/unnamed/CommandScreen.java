package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Base of the settings screen: which optional sections it shows, the step a save has reached, the
 * backlight choice, and the return to the screen it was opened from (mode). The subclass builds
 * its form in buildScreen, which also fills it with the current values each time it is shown.
 */
public abstract class CommandScreen extends BaseScreen implements ItemCommandListener {

	/**
	 * Sections shown besides the first: the account (service) section, the tracking profile
	 * (name) section and the route options (advanced). The account section has no place here.
	 */
	public boolean hasService = false;
	public boolean hasName = true;
	public boolean hasAdvanced = true;

	/**
	 * Step a save has reached; 0 when applying the settings needs no further screen.
	 */
	public int step;

	/**
	 * Backlight entry (0 to 3) chosen on the settings screen, kept for the run.
	 */
	private static int backlight;

	/** Builds or refreshes the form and returns it. */
	public abstract Displayable buildScreen();

	public Displayable getDisplayable() {
		return buildScreen();
	}

	/**
	 * Cancel (cmdNext, "Abbrechen") leaves without saving, cmdSearch ("Beenden") ends the
	 * application.
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == cmdSearch) {
			presenter.quit();
		} else {
			finish();
		}
	}

	public void commandAction2(Command cmd, Item item) {
	}

	/** Applies what was saved; the subclass decides when. */
	public void refresh() {
	}

	/** Keys not taken by the form; none here. */
	public boolean handleKey(int keyCode) {
		return false;
	}

	/** Leaves for the screen this one was opened from. */
	public final void finish() {
		presenter.showScreen(mode, false);
	}

	/**
	 * Stores the settings and the tracking profile at once, so they hold even if the application
	 * is not left through its exit.
	 */
	public final void applySettings() {
		settings.saveSettings(dataStore);
		settings.saveLocator();
	}

	public final int currentBacklight() {
		return backlight;
	}

	public final void setBacklight(int entry) {
		backlight = entry;
	}
}
