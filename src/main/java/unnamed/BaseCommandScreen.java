/*
 * Lets subclasses that handle their own commands reuse the OK and Cancel command objects held in
 * Constants.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public abstract class BaseCommandScreen extends BaseScreen implements CommandListener {
	public Command okCommand = Constants.okCommand;
	public Command cancelCommand = Constants.cancelCommand;
	}
