/*
 * Maps the screen's select, back and menu commands to applySelection, cancel and the subclass's
 * showMenu; addListItem loads an icon by name and hands it with the label to showImage.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class CommandForm2 extends ListScreen implements CommandListener {
    public Command backCommand = cmdSecondary;
    public Command selectCommand = cmdCopy;
    public Command menuCommand = cmdMenu;

    public final void addListItem(String label, String imageName) {
        Image icon = MapResources.loadImage(imageName);
        showImage(label, icon);
    }

    public abstract void showImage(String label, Image icon);

    /** Opens the screen's menu; the subclass decides what it holds. */
    public abstract void showMenu();

    /**
     * Commands are compared by identity with the three fields in turn, so reassigning a field
     * changes which command triggers that action, and any other command is ignored.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == selectCommand) {
            applySelection();
        } else if (command == backCommand) {
            cancel();
        } else if (command == menuCommand) {
            showMenu();
        }
    }
}
