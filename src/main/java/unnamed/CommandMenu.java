/*
 * Draws a bottom soft-key bar and, when expanded, a pop-up list of commands kept in ascending
 * priority order, and turns key presses into commandAction calls on the listener. The commands
 * list and itemList are parallel: each insertion or removal is applied to both at the same index,
 * so an index in itemList picks its Command. layout runs after each change of expanded so that
 * selectionY and the scroll bounds match the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandMenu implements Overlay {

	private final MapResources owner;
	private final ObjectList commands;
	private final ListContainer itemList;

	private final Font font;
	private final String selectLabel;
	private final String cancelLabel;
	private final String confirmLabel;

	private int width = 240;
	private int height = 320;
	/**
	 * The bar is the font height plus 2 pixels of padding above and below, and barY places it at
	 * the screen bottom, e.g. 320 - 20 = 300 for a 16-pixel font.
	 */
	private final int itemHeight;
	private final int barY;

	// Colors
	public static int background;
	public static int foreground;

	public Command backCommand;

	private boolean expanded;
	private int scrollOffset;
	private int selectionY;
	public CommandListener listener;

	public CommandMenu(MapResources owner) {
		this.owner = owner;
		this.font = Font.getFont(0, 1, 0);
		this.selectLabel = "W\u00e4hlen"; // Select
		this.cancelLabel = "Abbruch"; // Cancel
		this.confirmLabel = "W\u00e4hlen"; // Select
		this.itemHeight = font.getHeight() + 4;
		this.barY = height - itemHeight;
		background = Constants.OPTION_LIST_STYLE.getColor(16);
		foreground = Constants.OPTION_LIST_STYLE.baseline;
		this.commands = new ObjectList();
		this.itemList = new ListContainer(true, Constants.OPTION_LIST_STYLE) {

			public final boolean handleKey(final int keyCode, final int gameAction) {
				return super.handleKey(keyCode, gameAction);
			}
		};
	}

	/**
	 * A command goes before the first one with a strictly higher priority, so equal priorities
	 * keep their insertion order; e.g. priorities 1 and 3 plus a new 3 give 1, 3, 3, with the new
	 * one last.
	 */
	public final void addCommand(final Command command) {
		final int priority = command.getPriority();
		final WrappedText label = new WrappedText(null, command.getLabel(), 3, Constants.OPTION_ITEM_STYLE);
		if (commands.size == 0) {
			commands.add(command);
			itemList.addItem(label);
			return;
		}
		final Command[] array = (Command[]) commands.toArray(new Command[commands.size]);
		boolean inserted = false;
		for (int i = 0; i < array.length; ++i) {
			final Command command2;
			if ((command2 = array[i]).getPriority() > priority) {
				commands.insert(i, command);
				itemList.insertItem(i, label);
				inserted = true;
				break;
			}
		}
		if (inserted == false) {
			commands.add(command);
			itemList.addItem(label);
		}
	}

	public final void removeCommand(final Command command) {
		if (command == null) {
			return;
		}
		final int index;
		// The index is taken before removal so that the same position can be dropped from
		// itemList.
		if ((index = commands.indexOf(command)) == -1) {
			return;
		}
		itemList.removeItem(index);
		commands.remove(command);
	}

	/**
	 * Both toggle commands are removed first, so only the one that matches the current flag is
	 * added back.
	 */
	public final void updateCommands() {
		removeCommand(BaseScreen.cmdOn);
		removeCommand(BaseScreen.cmdOff);
		if (AppState.getInstance().isFlagEnabled()) {
			addCommand(BaseScreen.cmdOn);
			return;
		}
		addCommand(BaseScreen.cmdOff);
	}

	public final void layout() {
		if (expanded) {
			final int y = (scrollOffset = width - 10);
			final int contentHeight;
			// When the list plus the bar would exceed the screen height, the list starts at the
			// top and scrolls within 0..barY. Otherwise it sits directly above the bar, e.g.
			// content 100, bar 20 and height 320 give selectionY 200.
			if ((contentHeight = itemList.getHeight(y, y)) + itemHeight > height) {
				itemList.setScrollBounds(0, barY);
				selectionY = 0;
				return;
			}
			selectionY = height - (contentHeight + itemHeight);
		}
	}

	public final void paintMenu(final Graphics graphics) {
		if (expanded) {
			graphics.setClip(0, 0, width, height);
			itemList.paint(0, selectionY, 0, scrollOffset, graphics);
			graphics.setClip(0, 0, 240, 320);
		}
		graphics.setColor(background);
		graphics.fillRect(0, barY, width, itemHeight);
		graphics.setColor(foreground);
		graphics.setFont(font);
		if (expanded) {
			graphics.drawString(selectLabel, 3, barY + 3, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(cancelLabel, width - 3, barY + 3, Graphics.TOP | Graphics.RIGHT);
			return;
		}
		graphics.drawString(confirmLabel, 3, barY + 3, Graphics.TOP | Graphics.LEFT);
		// When the menu is closed, the right label comes from the owner's text table instead of
		// cancelLabel.
		graphics.drawString(owner.getText((short)120), width - 3, barY + 3, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * Key -6 opens a closed menu, or runs the focused command and closes an open one. Keys -7 and
	 * -11 close an open menu and reset focus to the first item, or send backCommand when it is
	 * closed. While the menu is open, other keys go to the list, where FIRE (game action 8) runs
	 * the focused command. When it is closed they return false so the caller can handle them.
	 */
	public final boolean hitTest(final int keyCode, final int gameAction) {
		if (keyCode == -6) {
			if (!expanded && commands.size > 0) {
				expanded = true;
				final int focusedIndex;
				if ((focusedIndex = itemList.focusedIndex) > -1) {
					itemList.focusItemAt(focusedIndex);
				}
				layout();
				return true;
			}
			final Command command = (Command) commands.get(itemList.focusedIndex);
			expanded = false;
			layout();
			notifyListener(command);
			return true;
		} else {
			if (keyCode == -7) {
				if (expanded) {
					expanded = false;
					itemList.focusItemAt(0);
					layout();
					return true;
				}
				layout();
				notifyListener(backCommand);
				return true;
			} else {
				if (keyCode == -11) {
					if (expanded) {
						expanded = false;
						itemList.focusItemAt(0);
						layout();
						return true;
					}
					layout();
					notifyListener(backCommand);
					return true;
				} else {
					if (expanded) {
						if (gameAction == 8) {
							final int focusedIndex = itemList.focusedIndex;
							final Command command = (Command) commands.get(focusedIndex);
							expanded = false;
							itemList.focusItemAt(0);
							layout();
							notifyListener(command);
							return true;
						}
						layout();
						itemList.handleKey(keyCode, gameAction);
						return true;
					} else {
						if (expanded) {
							return true;
						}
						return false;
					}
				}
			}
		}
	}

	private void notifyListener(final Command command) {
		if (listener != null) {
			listener.commandAction(command, null);
		}
	}
}
