package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A form row that shows a name (the value chosen elsewhere, e.g. the region or the category of
 * the search form). FIRE hands the row to its listener's commandAction2, which opens the chooser.
 */
public final class CommandItem extends WrappedText {

	/** Gets FIRE on this row; null for a row that does nothing. */
	public ItemCommandListener listener;

	public CommandItem(String label, String name, ValueTable style) {
		super(label, name, style);
	}

	/** Shows name as the row's text. */
	public final void setName(String name) {
		setText3(name);
	}

	public final boolean handleKey(int keyCode, int action) {
		if (action == Canvas.FIRE && listener != null) {
			listener.commandAction2(defaultCommand, this);
			return true;
		}
		return false;
	}
}
