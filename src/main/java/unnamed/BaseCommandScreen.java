package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Defaults to the shared OK and cancel commands.
 */
public abstract class BaseCommandScreen extends Screen implements CommandListener {
	public Command okCommand = Commands.OK;
	public Command cancelCommand = Commands.CANCEL;
	}
