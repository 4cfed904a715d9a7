package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class MainMenu extends MenuBase implements CommandHandler, PointHitCheck
{
	public Form form;
	public MenuItem routeItem;
	public MenuItem settingsItem;
	public MenuItem soundItem;
	public MenuItem mapItem;
	public MenuItem exitItem;
	public MenuItem helpItem;

	public MainMenu()
	{
		form = new Form(null, Resources.menuStyle);
		form.owner = this;

		routeItem = createItem(strings.getString((short) 32), strings.getIcon(0));
		settingsItem = createItem(strings.getString((short) 430), strings.getIcon(1));
		soundItem = createItem(strings.getString((short) 35), strings.getIcon(3));
		mapItem = createItem(strings.getString((short) 219), strings.getIcon(4));
		exitItem = createItem(strings.getString((short) 94), strings.getIcon(5));
		helpItem = createItem(strings.getString((short) 325), strings.getIcon(17));

		// Display order differs from creation order: map, route, settings, sound, help, exit.
		form.append(mapItem);
		form.append(routeItem);
		form.append(settingsItem);
		form.append(soundItem);
		form.append(helpItem);
		form.append(exitItem);
		form.setCommandListener(this);
		form.setCurrentItem(menuIndex);
	}

	/**
	 * Each item gets this menu as its handler, so activating it reaches onCommand.
	 */
	private MenuItem createItem(String label, Image icon)
	{
		MenuItem menuItem = new MenuItem(form, null, icon, label, Resources.menuItemStyle);
		menuItem.handler = this;
		// All items receive the same menuIndex value.
		menuItem.setIndex(menuIndex);
		return menuItem;
	}

	private void addCommands()
	{
		form.addCommand(backCommand);
		form.addCommand(helpCommand);
		RouteName routeName = appState.routeName;
		// The register command is offered only when a route name exists and is disabled.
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

	public final void onCommand(Command command, Item item)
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
	 * Handle a pointer press event.
	 * 
	 * @param x the x coordinate of the point that was pressed.
	 * @param y the y coordinate of the point that was pressed.
	 * 
	 * @return true if the press was handled.
	 */
	public final boolean hitTest(int x, int y)
	{
		// Only an x of exactly 42 counts as a hit, and y is ignored. A hit goes back.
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
		Navigator.getInstance().open(new ScreenRequest(strings.getString((short) 40), 31, 5));
	}
}
