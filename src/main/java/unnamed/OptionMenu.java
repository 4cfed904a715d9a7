/*
 * Draws a pop-up command menu above a bottom bar with select and cancel labels, and routes
 * soft-key presses to it. Commands are kept sorted by priority in a CommandList beside an
 * OptionMenuList of matching text items. The two must stay in the same order because a command is
 * looked up by the list's focused index. layout and paint do nothing while the menu is closed, and
 * chosen commands go to the InputHandler.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OptionMenu {
	public boolean open;
	private final InputHandler inputHandler;

	private final Font font;
	/**
	 * Bar height is the font height plus four pixels of padding; top is the bar's y position.
	 */
	private final int lineHeight;
	private final int height;
	private final int width;
	private final int top;
	private final CommandList commands;
	private final OptionMenuList items;
	private final String cancelLabel;
	private final String okLabel;
	/**
	 * offsetY is the list's y position computed by layout; anchorY is the fourth argument passed
	 * to the list's paint, which layout sets to the list width.
	 */
	private int offsetY;
	private int anchorY;

	public OptionMenu(final InputHandler handler, final int width, final int height) {
		this.inputHandler = handler;
		this.height = height;
		this.width = width;
		this.font = Font.getFont(0, 1, 0);
		this.okLabel = "Wählen";
		this.cancelLabel = "Abbruch";
		this.lineHeight = this.font.getHeight() + 4;
		this.top = height - this.lineHeight;
		this.commands = new CommandList();
		this.items = new OptionMenuList();
	}

	public void addOption(final Command command) {
		final int priority = command.getPriority();
		final WrappedText item = new WrappedText(null, command.getLabel(), 3, Constants.OPTION_ITEM_STYLE);
		if (this.commands.size == 0) {
			this.commands.add(command);
			this.items.addItem(item);
			return;
		}
		final Command[] array = (Command[]) this.commands.toArray(new Command[this.commands.size]);
		boolean inserted = false;
		// The new command goes before the first one with a strictly higher priority, so equal
		// priorities keep insertion order: with priorities 1 and 3 present, a priority 2 command
		// lands at index 1.
		for (int i = 0; i < array.length; ++i) {
			final Command current;
			if ((current = array[i]).getPriority() > priority) {
				this.commands.insert(i, command);
				this.items.insertItem(i, item);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			this.commands.add(command);
			this.items.addItem(item);
		}
	}

	public void removeOption(final Command command) {
		if (command == null) {
			return;
		}
		final int index;
		if ((index = this.commands.indexOf(command)) == -1) {
			return;
		}
		// The item is removed by the command's index before the command itself, keeping both lists
		// aligned.
		this.items.removeItem(index);
		this.commands.remove(command);
	}

	public void layout() {
		if (this.open) {
			final int listWidth = this.width - 10;
			this.anchorY = listWidth;
			final int measure = this.items.getHeight(listWidth, listWidth);
			// When the list and bar do not fit, the list scrolls between y 0 and the bar's top;
			// otherwise it sits just above the bar, e.g. height 220, list 100 and bar 20 give
			// offsetY 100.
			if (measure + this.lineHeight > this.height) {
				this.items.setScrollBounds(0, this.top);
				this.offsetY = 0;
				return;
			}
			this.offsetY = this.height - (measure + this.lineHeight);
		}
	}

	public void paint(final Graphics graphics) {
		if (this.open) {
			graphics.setClip(0, 0, this.width, this.height);
			this.items.paint(0, this.offsetY, 0, this.anchorY, graphics);
			graphics.setClip(0, 0, 176, 220);
			graphics.setColor(Colors.MENU_BAR_BACKGROUND);
			graphics.fillRect(0, this.top, this.width, this.height);
			graphics.setColor(Colors.MENU_BAR_TEXT);
			graphics.setFont(this.font);
			// The labels sit at the two ends of the bar.
			graphics.drawString(this.okLabel, 3, this.top + 3, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(this.cancelLabel, this.width - 3, this.top + 3, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public boolean handleKey(final int keyCode, final int gameAction) {
		// The first press of this key opens a non-empty menu; a press while it is open runs the
		// focused command and closes the menu.
		if (keyCode == -6) {
			if (!this.open && this.commands.size > 0) {
				this.open = true;
				final int focusIndex;
				if ((focusIndex = this.items.focusedIndex) > -1) {
					this.items.focusItemAt(focusIndex);
				}
				return true;
			}
			final Command command = (Command) this.commands.getItem(this.items.focusedIndex);
			this.inputHandler.onCommand(command);
			this.open = false;
			return true;
		} else {
			if (keyCode == -7) {
				if (this.open) {
					this.open = false;
					return true;
				}
				this.inputHandler.onCommand(this.inputHandler.okCommand);
				return true;
			} else {
				if (keyCode == -11) {
					if (this.open) {
						this.open = false;
						return true;
					}
				} else if (this.open) {
					// Game action 8 is Canvas.FIRE, which also runs the focused command; other
					// keys are handled by the list.
					if (gameAction != 8) {
						final boolean handled;
						return handled = this.items.handleKey(keyCode, gameAction);
					}
					final int selected = this.items.focusedIndex;
					final Command command2 = (Command) this.commands.getItem(selected);
					this.inputHandler.onCommand(command2);
					this.open = false;
					return true;
				}
				return false;
			}
		}
	}
}
