package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class OptionScreen extends BaseScreen implements PointHitCheck, CommandListener {
	public Form screen;
	private Label optionList;
	private Command selectCommand;
	private Command backCommand;
	private Command deleteCommand;
	private int mode;

	/**
	 * Mode 3 or 6 shows select and back, mode 4 shows dismiss, and mode 5 shows dismiss and
	 * delete. Any other mode throws.
	 */
	public OptionScreen(String title, String text, int mode, ScreenListener listener) {
			this.mode = mode;
			this.screen = new Form(title, Resources.titleIcon);
			if (listener != null) {
					this.optionList = new Label(null, text, listener);
					} else {
					this.optionList = new Label(null, text,
							Resources.defaultIcon);
					}
			
			this.selectCommand = new Command(OptionScreen.textResources.getString(
							(short)138), Command.OK, 1);
			this.backCommand = new Command(OptionScreen.textResources.getString((short)127),
					Command.CANCEL, 2);
			this.deleteCommand = new Command(OptionScreen.textResources.getString(
							(short)431), Command.BACK, 3);
			this.screen.append(this.optionList);
			switch (mode) {
					case 3 :
					case 6 :
							this.screen.addCommand(this.selectCommand);
							this.screen.addCommand(this.backCommand);
							break;
					case 4 :
							this.screen.addCommand(Commands.DISMISS);
							break;
					case 5 :
							this.screen.addCommand(Commands.DISMISS);
							this.screen.addCommand(this.deleteCommand);
							break;
					default :
							throw new IllegalArgumentException();
					}
			
			this.screen.setCommandListener(this);
			this.screen.listener = this;
			// The form starts hidden.
			this.screen.visible = false;
			}

	public final Displayable getDisplay() {
			return this.screen;
			}

	/**
	 * Result codes: 0 select, 1 back, 2 dismiss, 3 delete.
	 */
	public final void commandAction(Command command, Displayable displayable) {
					
		if (command == this.selectCommand) {
			this.listener.onOptionSelected(0);
				}
			else if (command == this.backCommand) {
				this.listener.onOptionSelected(1);
				}
			else if (command == Commands.DISMISS) {
				this.listener.onOptionSelected(2);
				}
			else if (command == this.deleteCommand) {
					this.listener.onOptionSelected(3);
					}
			
			}

	/**
	 * Only y == 8 counts as a hit. In mode 5 it returns true without running a command.
	 */
	public final boolean hitTest(int x, int y) {
		if (y == 8) {
			if (this.mode == 3 || this.mode == 6) {
				this.commandAction(this.selectCommand, (Displayable)null);
				}
			
			if (this.mode == 4) {
				this.commandAction(Commands.DISMISS, (Displayable)null);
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
