/*
 * Base for the app's screens. It keeps the shared collaborators and the softkey Commands in static
 * fields, so every subclass sees the same instances. initCommands must run once, after controller
 * and presenter are assigned: it builds each Command from text looked up by id and starts the
 * background thread that drives the shared scrolling label. Subclasses supply their Displayable
 * and can override the show and hide hooks, the key filter and the mode setter.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen implements CommandListener
{
    public static AppController presenter;
    public static MapResources controller;
    public static RecordStoreManager settings;
    public static AppState dataStore;
    /**
     * Per-screen value written by setMode; nothing in this class reads it.
     */
    public int mode;
    public static Command cmdPrimary;
    public static Command cmdSecondary;
    public static Command cmdTertiary;
    public static Command cmdNext;
    public static Command cmdRefresh;
    public static Command cmdBack;
    public static Command cmdDelete;
    public static Command cmdCopy;
    public static Command cmdHelp;
    public static Command cmdOpen;
    public static Command cmdSave;
    public static Command cmdSearch;
    public static Command cmdSelect;
    public static Command cmdMenu;
    public static Command cmdExit;
    public static Command cmdEdit;
    /**
     * Voice prompts on (full alerts) / off (muted), the pair the other version's map menu offers
     * one of (CommandMenu.updateCommands, by AppState's muted flag).
     */
    public static Command cmdOn;
    public static Command cmdOff;
    public static ScrollingLabel navigator;
    public static PeriodicTask navUpdater;

    static
    {
        new Command(" ", 1, 8);
    }

    /**
     * Each Command gets its text from controller.getText, a MIDP command type (1 SCREEN, 2 BACK, 3
     * CANCEL, 4 OK, 8 ITEM) and a priority, where a lower number ranks higher when the device
     * orders softkeys. Calling this again replaces every Command and starts another NavUpdater
     * thread.
     */
    public static final void initCommands()
    {
        cmdPrimary = new Command(controller.getText((short) 119), 1, 3);
        cmdSecondary = new Command(controller.getText((short) 120), 2, 0);
        cmdTertiary = new Command(controller.getText((short) 125), 8, 1);
        cmdBack = new Command(controller.getText((short) 128), 4, 0);
        cmdEdit = new Command(controller.getText((short) 129), 4, 0);
        cmdDelete = new Command(controller.getText((short) 130), 4, 0);
        cmdCopy = new Command(controller.getText((short) 131), 4, 0);
        cmdHelp = new Command(controller.getText((short) 132), 1, 8);
        cmdOpen = new Command(controller.getText((short) 134), 1, 2);
        cmdRefresh = new Command(controller.getText((short) 133), 1, 3);
        cmdSave = new Command(controller.getText((short) 135), 1, 4);
        cmdExit = new Command(controller.getText((short) 137), 1, 4);
        cmdSearch = new Command(controller.getText((short) 139), 2, 4);
        cmdSelect = new Command(controller.getText((short) 252), 4, 0);
        cmdMenu = new Command(controller.getText((short) 377), 1, 9);
        cmdNext = new Command(controller.getText((short) 123), 3, 4);
        cmdOn = new Command(controller.getText((short) 0x1B9), 1, 5);
        cmdOff = new Command(controller.getText((short) 0x1B7), 1, 5);
        // The label is built with presenter, so presenter must already be set.
        navigator = new ScrollingLabel(presenter, Constants.NAME_BLACKBERRY_BOLD);
        navUpdater = new PeriodicTask();
        // From here the updater runs on its own thread, and nothing in this class stops it.
        new Thread(navUpdater, "NavUpdater").start();
    }

    public abstract Displayable getDisplayable();

    public void onHide() {}

    public void onShow() {}

    /**
     * The default filter accepts every key code; an override can refuse keys.
     */
    public boolean accepts(int key)
    {
        return true;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Sends the text to the shared scrolling label, so initCommands must have run first. Before
     * that, navigator is null and this throws NullPointerException.
     */
    public static final void showMessage(String text)
    {
        navigator.setText2(text);
    }
}
