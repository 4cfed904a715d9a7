/*
 * Builds a titled dialog around one wrapped text and shows a set of commands chosen by mode. The
 * chosen command, or the fire key, becomes a result code for the presenter.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Message dialog with a text; its commands report the answer to the presenter (handleResult 0..3).
 */
public final class OptionScreen extends BaseScreen implements Callback, CommandListener {
	public LabelItem2 screen;
	private WrappedText optionList;
	private Command selectCommand;
	private Command backCommand;
	private Command deleteCommand;
	private int mode;

	/**
	 * Accepts modes 3 to 6 only; any other mode throws IllegalArgumentException after the screen
	 * is built. A non-null listener is given to the text item in place of the normal label style.
	 */
	public OptionScreen(String title, String text, int mode, ValueTable listener) {
			this.mode = mode;
			this.screen = new LabelItem2(title, Constants.menuStyle);
			if (listener != null) {
					this.optionList = new WrappedText(null, text, listener);
					} else {
					this.optionList = new WrappedText(null, text,
							Constants.normalLabelStyle);
					}
			
			// Labels come from controller text ids, and priorities 1 to 3 order select before back
			// before delete.
			this.selectCommand = new Command(controller.getText(
							(short)138), Command.OK, 1);
			this.backCommand = new Command(controller.getText((short)127),
					Command.CANCEL, 2);
			this.deleteCommand = new Command(controller.getText(
							(short)431), Command.BACK, 3);
			this.screen.append(this.optionList);
			switch (mode) {
					case 3 :
					case 6 :
							this.screen.addCommand(this.selectCommand);
							this.screen.addCommand(this.backCommand);
							break;
					case 4 :
							// Modes 4 and 5 use the inherited cmdBack rather than this screen's
							// own back command, so they report result 2, not 1.
							this.screen.addCommand(cmdBack);
							break;
					case 5 :
							this.screen.addCommand(cmdBack);
							this.screen.addCommand(this.deleteCommand);
							break;
					default :
							throw new IllegalArgumentException();
					}
			
			this.screen.setCommandListener(this);
			this.screen.arrow = this;
			}

	public final Displayable getDisplayable() {
			return this.screen;
			}

	public final void commandAction(Command command, Displayable displayable) {
					
		// Commands are matched by identity; any other command is ignored.
		if (command == this.selectCommand) {
			presenter.handleResult(0);
				}
			else if (command == this.backCommand) {
				presenter.handleResult(1);
				}
			else if (command == cmdBack) {
				presenter.handleResult(2);
				}
			else if (command == this.deleteCommand) {
					presenter.handleResult(3);
					}
			
			}

	/**
	 * Only game action 8 (FIRE) is taken. In mode 5 it returns true without running a command.
	 */
	public final boolean handleKey(int x, int y) {
		if (y == 8) {
			// In modes 3 and 6 fire acts as select and gives result 0; in mode 4 it acts as back
			// and gives result 2.
			if (this.mode == 3 || this.mode == 6) {
				this.commandAction(this.selectCommand, (Displayable)null);
				}
			
			if (this.mode == 4) {
				this.commandAction(cmdBack, (Displayable)null);
				}
			
			return true;
			} else {
			return false;
			}
		}

	public final boolean allowsSelection() {
		return true;
		}
	}
