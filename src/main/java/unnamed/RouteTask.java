package unnamed;

public abstract class RouteTask extends BaseScreen
{
	public int state;
	public boolean started;
	public boolean ready;
	public boolean reportPending;
	/** The route settings (the other version's app state) this task reads and writes. */
	private final RouteSettings appState = RouteSettings.getInstance();

	/**
	 * Creates a new route task.
	 */
	public RouteTask()
	{
		RouteName routeName = appState.routeOptions;
		started = true;
		ready = true;
		// A name report is pending only for an existing route name that is both dirty and enabled.
		// It is fixed at construction. When it is true, submitName can rely on routeName being
		// non-null.
		reportPending = ((routeName != null) && routeName.dirty && routeName.enabled);
	}

	/**
	 * Check if screen can be cancelled.
	 * 
	 * @return true if screen can be cancelled.
	 */
	public final boolean isCancellable()
	{
		return true;
	}

	/**
	 * Begin route task.
	 */
	public final void beginRoute()
	{
		// The GPS provider is stopped before entering state 1. While in that state, handleKey
		// answers every key with alert 19.
		GpsReceiver.getInstance().stopProvider();
		state = 1;
		presenter.showAlert(controller.getText((short) 114), controller.getText((short) 115), 4);
	}

	/**
	 * Handle a key event.
	 * 
	 * @param keyCode the code of the key identifying which key was pressed.
	 * 
	 * @return the reaction of the controller.
	 */
	public boolean handleKey(int keyCode)
	{
		// In state 1 keys are consumed and false is returned. In any other state true is returned.
		if (state == 1)
		{
			presenter.showScreen(19, true);
			return false;
		}

		return true;
	}

	/**
	 * Retrieve route mode as an integer.
	 * 
	 * @return the route mode.
	 */
	public final int getRouteMode()
	{
		// List positions map to the stored settings as follows: reroute gives 0, mode 20 gives 1,
		// mode 2 at level 1 gives 2, and mode 2 at another level or mode 22 gives 3. setRouteMode
		// reverses this.
		if (appState.reroute)
		{
			return 0;
		}

		switch (appState.routeMode)
		{
		case 20:
			return 1;
		case 2:
			if (appState.routeLevel == 1)
			{
				return 2;
			}
			return 3;
		case 22:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * Set route mode.
	 * 
	 * @param mode the route mode.
	 */
	public final void setRouteMode(int mode)
	{
		// Mode 0 and unknown modes leave routeMode at 2. Mode 0 and unknown modes also leave
		// routeLevel unchanged.
		int selectedMode = 2;

		appState.reroute = false;
		switch (mode)
		{
		case 0:
			appState.reroute = true;
			break;
		case 1:
			selectedMode = 20;
			break;
		case 2:
			selectedMode = 2;
			appState.setRouteLevel(1);
			break;
		case 3:
			selectedMode = 2;
			appState.setRouteLevel(0);
			break;
		default:
			break;
		}

		appState.routeMode = selectedMode;
	}

	/**
	 * Submit name entered by the user.
	 */
	public final void submitName()
	{
		RouteName routeName = appState.routeOptions;

		String currentName = null;

		if (reportPending)
		{
			String nameFromUi = readName();
			String oldName = routeName.name;

			// A name is posted only if it is non-null, differs from the stored one and has at
			// least 4 characters. Otherwise it is silently dropped.
			if ((nameFromUi != null) && (!nameFromUi.equals(oldName)) && (nameFromUi.length() >= 4))
			{
				RouteName newName = new RouteName();
				newName.dirty = routeName.dirty;
				newName.setTypeAndName(routeName.type, nameFromUi);
				appState.messages.post(new Message(5, newName, 50, controller.getText((short) 314)));
			}
		}
	}

	public abstract String readName();
	
	public final void reset()
	{
	}
}
