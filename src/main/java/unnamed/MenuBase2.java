package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Base of the message list screens. It gives the screen the texts and the standard back command;
 * back returns to the screen given by mode.
 */
public abstract class MenuBase2 extends BaseScreen {
    /** The texts of the application; BaseScreen.controller must be set first. */
    public final MapResources resources = controller;

    public abstract void addMenuCommand(Command cmd);

    public abstract void removeMenuCommand(Command cmd);

    /**
     * Adds the back command. Called by the subclass once its list exists.
     */
    public void initialize() {
        addMenuCommand(cmdSecondary);
    }

    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdSecondary) {
            presenter.showScreen(this.mode, false);
        }
    }
}
