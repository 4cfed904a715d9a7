package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Base of the other version's turn view (RouteScreen): its back, menu, home and next commands and
 * their handling, the maneuver it shows, the night flag and the four icons of its exit grid.
 */
public abstract class RouteScreen2 extends BaseScreen {
    /** Back toggles to the map (goBack). */
    public Command backCommand = cmdSecondary;
    /** The main menu (screen 0). */
    public Command menuCommand = cmdMenu;
    /** The map (screen 2), as the standard commands of the route planner. */
    public Command homeCommand = cmdSave;
    /** Returns to the screen the view was opened from. */
    public Command nextCommand = cmdNext;

    /** Night colours: this version has no night mode, so it stays false. */
    public boolean nightMode;
    /** Whether the home command is left out: this version always offers it, so it stays false. */
    public boolean homeDisabled;
    /** The maneuver shown (turn holds the exit number at a roundabout); set by the view's owner. */
    public RouteRecord guidanceInfo;

    /** Builds the screen. */
    public abstract Displayable buildScreen();

    /** Called by the back command. */
    public abstract void goBack();

    public Displayable getDisplayable() {
        return buildScreen();
    }

    /**
     * Called before the view is shown and when its labels change; this base holds nothing to
     * refresh, the turn data comes in through the subclass.
     */
    public void updateView() {
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            goBack();
        } else if (cmd == menuCommand) {
            presenter.showScreen(0, true);
        } else if (cmd == homeCommand) {
            presenter.showScreen(2, true);
        } else if (cmd == nextCommand) {
            presenter.showScreen(mode, false);
        }
    }

    /*
     * The four icons of the exit grid. This version has no night images, so each is the day image
     * from the itinerary icons.
     */

    /** Grid cell of no exit. */
    public final Image getDayIcon() {
        return controller.getItiImageFor(99, false);
    }

    /** Side item shown when the turn has no exits. */
    public final Image getNightIcon() {
        return controller.getItiImageFor(103, false);
    }

    /** Grid cell of an exit. */
    public final Image getFeedIcon() {
        return controller.getItiImageFor(99, true);
    }

    /** Side item shown when the turn has exits (the map's info icon). */
    public final Image getInfoIcon() {
        return controller.getMapItiImageAt(0);
    }
}
