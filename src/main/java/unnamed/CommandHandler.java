/*
 * Callback that gets a command and the item it applies to.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandHandler
{
	public abstract void onCommand(Command command, Item item);
}
