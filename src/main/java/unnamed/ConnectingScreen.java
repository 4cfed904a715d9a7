package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Screen-table entry of the connecting screen (ids 13 and 14). Every display starts one request,
 * so each display builds a new WaitScreen, which starts the request of dataStore.requestType and
 * returns to this entry's mode.
 */
public final class ConnectingScreen extends BaseScreen {

	private WaitScreen current;

	public final Displayable getDisplayable() {
		current = new WaitScreen();
		current.setMode(mode);
		return current.getDisplayable();
	}

	/** A dialog's answer (handleResult) goes to the request's screen. */
	public final boolean accepts(int answer) {
		return current.accepts(answer);
	}

	public final void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
		current.commandAction(c, d);
	}
}
