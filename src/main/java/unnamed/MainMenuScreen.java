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
    private LabelItem2 menuList = new LabelItem2(null, Constants.iconDialogStyle);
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

        this.routeItem = this.createItem(controller.getText((short) 32),
            controller.getIconImage(0));
        this.settingsItem = this.createItem(controller.getText((short) 430),
            controller.getIconImage(1));
        this.helpItem = this.createItem(controller.getText((short) 35),
            controller.getIconImage(3));
        this.mapItem = this.createItem(controller.getText((short) 60),
            controller.getIconImage(4));
        this.searchItem = this.createItem(controller.getText((short) 178),
            controller.getIconImage(8));
        this.exitItem = this.createItem(controller.getText((short) 94),
            controller.getIconImage(5));
        this.tripItem = this.createItem(controller.getText((short) 325),
            controller.getIconImage(17));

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
        this.cmdHome = new Command(controller.getText((short) 248), Command.ITEM, 1);
        // this command is built but never kept
        new Command(controller.getText((short) 249), Command.ITEM, 2);
        // Priority 2 is taken by the unkept command above, so cmdRoute starts at 3.
        this.cmdRoute = new Command(controller.getText((short) 126), Command.ITEM, 3);
        this.cmdMap = new Command(controller.getText((short) 309), Command.ITEM, 4);
        this.cmdSettings = new Command(controller.getText((short) 319),Command.ITEM, 5);
        this.cmdProfile = new Command(controller.getText((short) 44), Command.ITEM, 6);
        this.cmdAbout = new Command(controller.getText((short) 118), Command.ITEM, 7);
        this.cmdTrip = new Command(controller.getText((short) 132), Command.ITEM, 8);
        this.cmdHistory = new Command(controller.getText((short) 391),
            Command.ITEM, 9);

        this.menuList.setCommandListener(this);
        // Selecting the list fires cmdCopy, the same default command each item gets.
        this.menuList.setDefaultCommand(this.cmdCopy);
    }

    /**
     * Helper method to create main menu item containers.
     */
    private TitledImageItem createItem(final String title, final Image image) {
        // No owner: the focused tile's name goes to the name line (BaseScreen.showMessage), as the
        // list's title would not show on its canvas.
        TitledImageItem item = new TitledImageItem(image, title, Constants.numberedStyle2);
        // Item commands are delivered to commandAction2.
        item.commandListener = this;
        item.setDefaultCommand(this.cmdCopy);
        return item;
    }

    /**
     * Adds optional commands.
     */
    private void addMenuCommands() {
        this.menuList.addCommand(this.cmdHome);
        this.menuList.addCommand(this.cmdMap);

        final StoredValue user = dataStore.storedValue;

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
        SmsMessenger sms = SmsMessenger.getInstance();
        sms.checkPendingPush();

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
            // In phase 5, accepts() quits the application on answer 0 and clears the phase on
            // answer 1.
            this.phase = 5;
            presenter.showMessage(
                controller.getText((short) 139),
                controller.getText((short) 38),
                3);
        } else if (command == this.cmdRoute) {
            presenter.showHelp(0);
        } else if (command == this.cmdAbout) {
            // The about text is rebuilt on every request. 100 is only the starting capacity.
            final StringBuffer buf = new StringBuffer(100);
            buf.append("Demo Navigator");
            buf.append("\n");
            buf.append("6.5.6");
            buf.append("\n");
            buf.append("Example Vendor Ltd");
            buf.append("\n");
            buf.append(controller.getText((short) 324));
            buf.append(": ");
            buf.append("Sony-Ericsson/Z610i");
            buf.append("\n");
            buf.append("2006-10-29 16:38");

            buf.append("\n");
            presenter.showMessage(controller.getText((short) 118), buf
                .toString());
        } else if (command == this.cmdSettings) {
            presenter.showMessage(
                controller.getText((short) 319),
                controller.getText((short) 320),
                4);
        } else if (command == this.cmdHome) {
            // Phase 3 makes answer 2 in accepts() return whether the GPS backend is running.
            this.phase = 3;
            AudioEngine.getInstance().startBackend();
        } else if (command == this.cmdMap) {
            presenter.showScreen(22, true);
        } else if (command == this.cmdProfile) {
            presenter.showScreen(19, true);
        } else if (command == this.cmdTrip) {
            // The current screen is kept so the trip screen can return to it.
            dataStore.returnMode = presenter.currentScreenId;
            presenter.showScreen(25, true);
        } else if (command == this.cmdHistory) {
            presenter.showScreen(26, true);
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
                presenter.showMessage(controller.getText((short) 114),
                        (controller.getText((short) 318)
                            + controller.getText((short) 261)
                            + " ?"), 3);
                this.phase = 2;
                return false;

            case 2:
                // Answer 0 in phase 2 shows another dialog and stays in phase 2.
                presenter.showMessage(
                    controller.getText((short) 114),
                    controller.getText((short) 115),
                    4);
                return false;

            case 5:
                presenter.quit();
                return false;
            }
            break;

        case 1:
            switch (this.phase) {
            case 1:
                // Answer 1 to the start prompt queues a tooltip instead of asking further.
                MessageQueue.getInstance().enqueue(new Tooltip(controller
                    .getText((short) 40), 31, 5));
                return true;

            case 2:
                presenter.quit();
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
                presenter.showScreen(20, true);
                this.phase = 0;
                return false;

            case 3:
                this.phase = 0;
                return AudioEngine.getInstance().isReady();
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
            if (dataStore.getStartPoint() == null) {
                this.warned = true;
                this.phase = 1;
                presenter.showMessage(controller.getText((short) 4),
                    controller.getText((short) 39),
                    3);
                return true;
            }
        }

        return false;
    }

    public final void commandAction2(final Command command, final Item item) {
        if (item == this.settingsItem) {
            presenter.showScreen(1, true);
        } else if (item == this.routeItem) {
            presenter.showScreen(8, true);
        } else if (item == this.helpItem) {
            presenter.showScreen(2, true);
        } else if (item == this.mapItem) {
            presenter.showScreen(3, true);
        } else if (item == this.exitItem) {
            presenter.showScreen(4, true);
        } else if (item == this.searchItem) {
            presenter.showScreen(17, true);
        } else if (item == this.tripItem) {
            // The trip item shows the start page's news page through the settings object instead of goTo.
            dataStore.getSettings().showNews();
        }
    }

    public final boolean handleKey(final int keyCode, final int key) {
        // Key 42 ('*') stores the current screen as the return screen before opening screen 24.
        if (keyCode == 42) {
            dataStore.returnMode = presenter.currentScreenId;
            presenter.showScreen(24, true);
            return true;
        }
        return false;

    }
}
