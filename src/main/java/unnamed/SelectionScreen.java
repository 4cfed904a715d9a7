/*
 * create builds the list from a SelectElement's name and labels and stores the display, canvas and
 * element it needs later. commandAction then writes the picked index into that element.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A list for picking one of a select element's labels. Any command hands the display back to the
 * canvas.
 */
public final class SelectionScreen extends ChoiceList implements CommandListener {
	private static final Command selectCommand2 = new Command("Select", 4, 1);
	private static final Command cancelCommand = new Command("Cancel", 3, 2);

	private Canvas canvas = null;
	private SelectElement model = null;
	private Display display = null;

	/**
	 * A null items list gives an empty list; each label is cast to String and shown in
	 * bulletStyle.
	 */
	private SelectionScreen(String title, int type, CommandList items) {
		this(title, type);
		if (items != null) {
			for (int index = 0; index < items.size; index++) {
				this.addItem((String) items.get(index), null, Constants.bulletStyle);
			}
		}
	}

	private SelectionScreen(String title, int type) {
		super(title, type, Constants.menuStyle);
		this.setActionCommand(selectCommand2);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(final Command command,
									final Displayable displayable) {
		if (selectCommand2 == command) {
			int selected = this.getSelection();
			// A negative selection leaves the element's previous index in place, and cancel never
			// changes it.
			if (selected >= 0) {
				this.model.selectedIndex = selected;
			}
		}
		this.display.setCurrent(this.canvas);
		this.canvas.repaint();
	}

	/**
	 * The constructors are private, so this is the only way to get an instance. It sets canvas,
	 * display and model before returning, which commandAction relies on.
	 */
	public static final SelectionScreen create(Display display, Canvas canvas, SelectElement model) {
		SelectionScreen selection;
		(selection = new SelectionScreen(model.name, 3, model.labels)).canvas = canvas;
		selection.display = display;
		selection.model = model;
		return selection;
	}
}
