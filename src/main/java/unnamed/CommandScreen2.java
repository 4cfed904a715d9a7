package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Screen with a single command that calls update().
 */
public abstract class CommandScreen2 extends BaseScreen implements CommandListener {

    public Command okCommand;

    public CommandScreen2() {
        // Despite the field name, the command has type CANCEL with priority 1.
        this.okCommand = new Command(controller.getText((short) 0x7B), Command.CANCEL, 1);
    }

    /** What the command does; the subclass decides. */
    public abstract void update();

    public final void commandAction(Command cmd, Displayable displayable) {
        // Any other command is ignored.
        if (cmd == this.okCommand) {
            update();
        }
    }
}
