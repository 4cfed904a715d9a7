package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Main menu of six tiles (search, favourites, map, route planner, settings, portal) with its soft
 * keys; a tile opens what the tile of the same text opens in MainMenuScreen.
 */
public final class MainMenu extends BaseScreen implements ItemCommandListener, Callback
{
	public LabelItem2 form;
	public TitledImageItem routeItem;
	public TitledImageItem settingsItem;
	public TitledImageItem soundItem;
	public TitledImageItem mapItem;
	public TitledImageItem exitItem;
	public TitledImageItem helpItem;

	/** Tile that takes the focus when the menu is built (0: the first). */
	public int menuIndex;
	public Command backCommand = cmdSecondary;
	public Command cancelCommand = Constants.cancelCommand;
	public Command exitCommand = cmdSearch;
	public Command mapCommand = cmdSave;
	public Command helpCommand = new Command(controller.getText((short) 126), Command.ITEM, 3);
	public Command soundCommand = new Command(controller.getText((short) 35), Command.ITEM, 4);
	public Command settingsCommand = new Command(controller.getText((short) 94), Command.ITEM, 5);
	public Command registerCommand = new Command(controller.getText((short) 319), Command.ITEM, 6);
	public Command aboutCommand = new Command(controller.getText((short) 118), Command.ITEM, 7);

	public MainMenu()
	{
		form = new LabelItem2(null, Resources.menuStyle);
		form.arrow = this;

		routeItem = createItem(controller.getText((short) 32), controller.getIconImage(0));
		settingsItem = createItem(controller.getText((short) 430), controller.getIconImage(1));
		soundItem = createItem(controller.getText((short) 35), controller.getIconImage(3));
		mapItem = createItem(controller.getText((short) 219), controller.getIconImage(4));
		exitItem = createItem(controller.getText((short) 94), controller.getIconImage(5));
		helpItem = createItem(controller.getText((short) 325), controller.getIconImage(17));

		// Display order differs from creation order: map, route, settings, sound, help, exit.
		form.append(mapItem);
		form.append(routeItem);
		form.append(settingsItem);
		form.append(soundItem);
		form.append(helpItem);
		form.append(exitItem);
		form.setCommandListener(this);
		form.content.focusItemAt(menuIndex);
	}

	/**
	 * Each item gets this menu as its listener, so activating it (FIRE, the select command) reaches
	 * commandAction2.
	 */
	private TitledImageItem createItem(String label, Image icon)
	{
		TitledImageItem menuItem = new TitledImageItem(form, null, icon, label, Resources.menuItemStyle);
		menuItem.commandListener = this;
		menuItem.setDefaultCommand(cmdCopy);
		return menuItem;
	}

	private void addCommands()
	{
		form.addCommand(backCommand);
		form.addCommand(helpCommand);
		StoredValue routeName = dataStore.storedValue;
		// The register command is offered only when a stored user exists and is disabled.
		if ((routeName != null) && (!routeName.enabled))
		{
			form.addCommand(registerCommand);
		}
		form.addCommand(settingsCommand);
		form.addCommand(exitCommand);
		form.addCommand(mapCommand);
		form.addCommand(cancelCommand);
		form.addCommand(aboutCommand);
	}

	private void removeCommands()
	{
		form.removeCommand(backCommand);
		form.removeCommand(cancelCommand);
		form.removeCommand(helpCommand);
		form.removeCommand(registerCommand);
		form.removeCommand(mapCommand);
		form.removeCommand(soundCommand);
		form.removeCommand(exitCommand);
		form.removeCommand(settingsCommand);
		form.removeCommand(aboutCommand);
	}

	/**
	 * Retrieve displayable.
	 * 
	 * @return the displayable.
	 */
	public final Displayable getDisplayable()
	{
		// Commands are removed and re-added every time the form is fetched, so the register
		// command follows the current route name state.
		removeCommands();
		addCommands();
		return form;
	}

	public final void commandAction2(Command command, Item item)
	{
		// Items map to navigation targets: route 0, settings 1, sound 2, map 3, exit 4, help 5.
		// Any other item is ignored.
		if (item == settingsItem)
		{
			navigate((short) 1);
			return;
		}

		if (item == routeItem)
		{
			navigate((short) 0);
			return;
		}
		
		if (item == soundItem)
		{
			navigate((short) 2);
			return;
		}
		
		if (item == mapItem)
		{
			navigate((short) 3);
			return;
		}

		if (item == exitItem)
		{
			navigate((short) 4);
			return;
		}

		if (item == helpItem)
		{
			navigate((short) 5);
			return;
		}

	}

	/**
	 * Handle a key before the tiles do.
	 * 
	 * @param x the key code.
	 * @param y the game action.
	 * 
	 * @return true if the key was handled.
	 */
	public final boolean handleKey(int x, int y)
	{
		// Only key code 42 ('*') counts, and the game action is ignored. It goes back.
		if (x == 42)
		{
			goBack();
			return true;
		}

		return false;
	}

	/*
	 * Open screen.
	 */
	public final void openScreen()
	{
		MessageQueue.getInstance().enqueue(new Tooltip(controller.getText((short) 40), 31, 5));
	}

	/**
	 * The soft keys: Back and Cancel return to the screen the menu was opened from, Exit quits,
	 * Help shows the main-menu help, About the program's name and version, the usage note (only
	 * offered while the stored user is disabled) notice 320; Map, Sound and Settings open what their
	 * tiles open.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand || command == cancelCommand)
		{
			goBack();
		}
		else if (command == exitCommand)
		{
			presenter.quit();
		}
		else if (command == helpCommand)
		{
			presenter.showHelp(0);
		}
		else if (command == mapCommand || command == soundCommand)
		{
			navigate((short) 2);
		}
		else if (command == settingsCommand)
		{
			navigate((short) 4);
		}
		else if (command == registerCommand)
		{
			presenter.showMessage(controller.getText((short) 319), controller.getText((short) 320), 4);
		}
		else if (command == aboutCommand)
		{
			presenter.showMessage(controller.getText((short) 118), presenter.midlet.getAppProperty("MIDlet-Name")
					+ "\n" + presenter.midlet.getAppProperty("MIDlet-Version"));
		}
	}

	/**
	 * Opens what a tile stands for: 0 the search (screen 8), 5 the portal (the start page's news),
	 * 1 to 4 the screens of the same number (favourites, map, route planner, settings).
	 */
	private void navigate(short target)
	{
		if (target == 0)
		{
			presenter.showScreen(8, true);
		}
		else if (target == 5)
		{
			dataStore.getSettings().showNews();
		}
		else
		{
			presenter.showScreen(target, true);
		}
	}

	/** Returns to the screen the menu was opened from. */
	private void goBack()
	{
		presenter.showScreen(mode, false);
	}
}
