package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen.
 */
public final class MainMenuScreen extends BaseScreen implements ItemCommandListener, Callback {

    /**
     * Which dialog answer the screen is waiting for.
     */
    private int phase;
    /**
     * True once the start prompt has been shown.
     */
    private boolean warned;

    /**
     * Main menu list.
     */
    private LabelItem2 menuList = new LabelItem2(null, Constants.MAIN_MENU_STYLE);
    /**
     * Route item in the main menu list.
     */
    private TitledImageItem routeItem;
    /**
     * Settings item in the main menu list.
     */
    private TitledImageItem settingsItem;
    /**
     * Help item in the main menu list.
     */
    private TitledImageItem helpItem;
    /**
     * Map item in the main menu list.
     */
    private TitledImageItem mapItem;
    /**
     * Search item in the main menu list.
     */
    private TitledImageItem searchItem;
    /**
     * Exit item in the main menu list.
     */
    private TitledImageItem exitItem;

    /**
     * Trip item in the main menu list.
     */
    private TitledImageItem tripItem;
    /**
     * Menu command, home.
     */
    private Command cmdHome;
    /**
     * Menu command, route.
     */
    private Command cmdRoute;
    /**
     * Menu command, about.
     */
    private Command cmdAbout;
    /**
     * Menu command, trip.
     */
    private Command cmdTrip;
    /**
     * Menu command, history.
     */
    private Command cmdHistory;
    /**
     * Menu command, map.
     */
    private Command cmdMap;
    /**
     * Menu command, settings.
     */
    private Command cmdSettings;
    /**
     * Menu command, profile.
     */
    private Command cmdProfile;

    /**
     * Sets up command listeners and main menu entries.
     */
    public MainMenuScreen() {
        this.menuList.arrow = this;

        this.routeItem = this.createItem(this.localizer.getText((short) 32),
            this.localizer.getImage(0));
        this.settingsItem = this.createItem(this.localizer.getText((short) 430),
            this.localizer.getImage(1));
        this.helpItem = this.createItem(this.localizer.getText((short) 35),
            this.localizer.getImage(3));
        this.mapItem = this.createItem(this.localizer.getText((short) 60),
            this.localizer.getImage(4));
        this.searchItem = this.createItem(this.localizer.getText((short) 178),
            this.localizer.getImage(8));
        this.exitItem = this.createItem(this.localizer.getText((short) 94),
            this.localizer.getImage(5));
        this.tripItem = this.createItem(this.localizer.getText((short) 325),
            this.localizer.getImage(17));

        // Display order differs from creation order: route, map, help, search, settings, exit,
        // trip.
        this.menuList.addItem(this.routeItem);
        this.menuList.addItem(this.mapItem);
        this.menuList.addItem(this.helpItem);
        this.menuList.addItem(this.searchItem);
        this.menuList.addItem(this.settingsItem);
        this.menuList.addItem(this.exitItem);
        this.menuList.addItem(this.tripItem);

        // construct optional menu commands
        this.cmdHome = new Command(this.localizer.getText((short) 248), Command.ITEM, 1);
        // this command is built but never kept
        new Command(this.localizer.getText((short) 249), Command.ITEM, 2);
        // Priority 2 is taken by the unkept command above, so cmdRoute starts at 3.
        this.cmdRoute = new Command(this.localizer.getText((short) 126), Command.ITEM, 3);
        this.cmdMap = new Command(this.localizer.getText((short) 309), Command.ITEM, 4);
        this.cmdSettings = new Command(this.localizer.getText((short) 319),Command.ITEM, 5);
        this.cmdProfile = new Command(this.localizer.getText((short) 44), Command.ITEM, 6);
        this.cmdAbout = new Command(this.localizer.getText((short) 118), Command.ITEM, 7);
        this.cmdTrip = new Command(this.localizer.getText((short) 132), Command.ITEM, 8);
        this.cmdHistory = new Command(this.localizer.getText((short) 391),
            Command.ITEM, 9);

        this.menuList.setCommandListener(this);
        // Selecting the list fires cmdCopy, the same default command each item gets.
        this.menuList.setDefaultCommand(this.cmdCopy);
    }

    /**
     * Helper method to create main menu item containers.
     */
    private TitledImageItem createItem(final String title, final Image image) {
        TitledImageItem item = new TitledImageItem(this.menuList,
            image, title, Constants.MAIN_MENU_ITEM_STYLE);
        // Item commands are delivered to commandAction2.
        item.listener = this;
        item.setDefaultCommand(this.cmdCopy);
        return item;
    }

    /**
     * Adds optional commands.
     */
    private void addMenuCommands() {
        this.menuList.addCommand(this.cmdHome);
        this.menuList.addCommand(this.cmdMap);

        final StoredValue user = this.appState.storedValue;

        // Settings is offered only when a user is stored and its enabled flag is false.
        if (user != null) {
            if (!user.enabled) {
                this.menuList.addCommand(this.cmdSettings);
            }
        }

        this.menuList.addCommand(this.cmdProfile);
        this.menuList.addCommand(this.cmdAbout);
        this.menuList.addCommand(this.cmdTrip);
        this.menuList.addCommand(this.cmdHistory);

        this.menuList.addCommand(this.cmdRoute);
        this.menuList.addCommand(this.cmdSearch);
    }

    /**
     * Removes optional commands.
     */
    private void removeMenuCommands() {
        // This removes every command addMenuCommands can add. Re-adding then never duplicates, and
        // settings disappears once its condition stops holding.
        this.menuList.removeCommand(this.cmdHome);
        this.menuList.removeCommand(this.cmdRoute);
        this.menuList.removeCommand(this.cmdMap);
        this.menuList.removeCommand(this.cmdSettings);
        this.menuList.removeCommand(this.cmdAbout);
        this.menuList.removeCommand(this.cmdTrip);
        this.menuList.removeCommand(this.cmdHistory);
        this.menuList.removeCommand(this.cmdProfile);
        this.menuList.removeCommand(this.cmdSearch);
    }


    public final Displayable getDisplayable() {
        // Pending SMS messages are checked every time the menu is requested.
        SmsNavigator sms = SmsNavigator.getInstance();
        sms.checkPendingMessages();

        // While the first-time prompt is showing, no displayable is returned.
        if (this.checkProfile()) {
            return null;
        }
        // Remove before add so the command set follows the current user.
        this.removeMenuCommands();
        this.addMenuCommands();
        return this.menuList;
    }

    /**
     * Displays dialogs related to optional menu commands and/or redirect to
     * other screens.
     */
    public final void commandAction(final Command command,
            final Displayable displayable) {
        if (command == this.cmdSearch) {
            // In phase 5, accepts() resets the navigator on answer 0 and clears the phase on
            // answer 1.
            this.phase = 5;
            this.navigator.show(
                this.localizer.getText((short) 139),
                this.localizer.getText((short) 38),
                3);
        } else if (command == this.cmdRoute) {
            this.navigator.go(0);
        } else if (command == this.cmdAbout) {
            // The about text is rebuilt on every request. 100 is only the starting capacity.
            final StringBuffer buf = new StringBuffer(100);
            buf.append("Demo Navigator");
            buf.append("\n");
            buf.append("6.5.6");
            buf.append("\n");
            buf.append("Example Vendor Ltd");
            buf.append("\n");
            buf.append(this.localizer.getText((short) 324));
            buf.append(": ");
            buf.append("Sony-Ericsson/Z610i");
            buf.append("\n");
            buf.append("2006-10-29 16:38");

            buf.append("\n");
            this.navigator.show(this.localizer.getText((short) 118), buf
                .toString());
        } else if (command == this.cmdSettings) {
            this.navigator.show(
                this.localizer.getText((short) 319),
                this.localizer.getText((short) 320),
                4);
        } else if (command == this.cmdHome) {
            // Phase 3 makes answer 2 in accepts() return navigator readiness.
            this.phase = 3;
            this.navigator.startRoute();
        } else if (command == this.cmdMap) {
            this.navigator.goTo(22, true);
        } else if (command == this.cmdProfile) {
            this.navigator.goTo(19, true);
        } else if (command == this.cmdTrip) {
            // The current screen is kept so the trip screen can return to it.
            this.appState.lastScreen = this.navigator.currentScreen;
            this.navigator.goTo(25, true);
        } else if (command == this.cmdHistory) {
            this.navigator.goTo(26, true);
        }
    }

    /**
     * Handles the answer to a dialog shown by this screen.
     */
    public final boolean accepts(final int action) {


        // The phase is set before each dialog: 1 is the start prompt, 2 its follow-up, 3 route
        // start, 5 search. Unlisted action and phase pairs fall through and return true.
        switch (action) {
        case 0:
            switch (this.phase) {
            case 1:
                // Answer 0 to the start prompt asks a second question and moves to phase 2.
                this.navigator.show(this.localizer.getText((short) 114),
                        (this.localizer.getText((short) 318)
                            + this.localizer.getText((short) 261)
                            + " ?"), 3);
                this.phase = 2;
                return false;

            case 2:
                // Answer 0 in phase 2 shows another dialog and stays in phase 2.
                this.navigator.show(
                    this.localizer.getText((short) 114),
                    this.localizer.getText((short) 115),
                    4);
                return false;

            case 5:
                this.navigator.reset();
                return false;
            }
            break;

        case 1:
            switch (this.phase) {
            case 1:
                // Answer 1 to the start prompt queues a tooltip instead of asking further.
                MessageQueue.getInstance().enqueue(new Tooltip(this.localizer
                    .getText((short) 40), 31, 5));
                return true;

            case 2:
                this.navigator.reset();
                return false;

            case 5:
                this.phase = 0;
                return true;
            }
            break;

        case 2:
            switch (this.phase) {
            case 2:
                // Answer 2 in phase 2 opens screen 20 and ends the dialog sequence.
                this.navigator.goTo(20, true);
                this.phase = 0;
                return false;

            case 3:
                this.phase = 0;
                return this.navigator.isReady();
            }
            break;

        default:
        }

        return true;
    }

    /**
     * Shows a one-time prompt while no start point is known.
     *
     * @return true if the prompt was shown now
     */
    private boolean checkProfile() {
        // warned is set before the prompt shows, so it appears at most once per screen instance,
        // even if startPoint stays null.
        if (!this.warned) {
            if (this.appState.startPoint == null) {
                this.warned = true;
                this.phase = 1;
                this.navigator.show(this.localizer.getText((short) 4),
                    this.localizer.getText((short) 39),
                    3);
                return true;
            }
        }

        return false;
    }

    public final void commandAction2(final Command command, final Item item) {
        if (item == this.settingsItem) {
            this.navigator.goTo(1, true);
        } else if (item == this.routeItem) {
            this.navigator.goTo(8, true);
        } else if (item == this.helpItem) {
            this.navigator.goTo(2, true);
        } else if (item == this.mapItem) {
            this.navigator.goTo(3, true);
        } else if (item == this.exitItem) {
            this.navigator.goTo(4, true);
        } else if (item == this.searchItem) {
            this.navigator.goTo(17, true);
        } else if (item == this.tripItem) {
            // The trip item shows the trip through the settings object instead of goTo.
            this.appState.getSettings().showTrip();
        }
    }

    public final boolean handleLongKey(final int keyCode, final int key) {
        // A long press of key 42 stores the current screen as shortcutReturnScreen before opening
        // screen 24.
        if (keyCode == 42) {
            this.appState.shortcutReturnScreen = this.navigator.currentScreen;
            this.navigator.goTo(24, true);
            return true;
        }
        return false;

    }
}
