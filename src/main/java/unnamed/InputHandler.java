/*
 * Turns key presses and menu commands into map actions on its own worker thread. onKeyEvent,
 * called from the event thread, stores the key, sets how many passes it gets and notifies. run
 * waits for it and calls handleKey once or repeatedly, sleeping between passes, until the counter
 * reaches zero. handleKey routes a key to the route view, a pending action menu, the option menu
 * or map movement, in that order of precedence. initCommands must run and mapView must be assigned
 * before events arrive, since both are used without null checks.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class InputHandler implements Runnable {
	private int keyCode;
	private int keyType;
	private int repeatCounter;
	private final MapScreen mapScreen;
	private final ActionMenu actionMenu;
	private final StatusPanel statusPanel;
	private AppState appState;
	/**
	 * Set when fire is pressed with nothing under the cursor; while set, every key goes to the
	 * action menu until it reports one as handled.
	 */
	public boolean pendingAction;
	public MapView mapView;
	private OptionMenu optionMenu;
	public Command okCommand;
	private Command showCommand;
	private Command hideCommand;
	private Command saveCommand;
	private Command loadCommand;
	private Command exitCommand;
	private Command moveCommand;
	private Command cancelCommand;
	private Command infoCommand;
	public InputHandler(MapScreen mapScreen, ActionMenu actionMenu, StatusPanel statusPanel) {
		this.mapScreen = mapScreen;
		this.actionMenu = actionMenu;
		this.statusPanel = statusPanel;
	}

	public final void initCommands(OptionMenu menu, MapResources resources) {
		this.optionMenu = menu;
		this.appState = AppState.getInstance();
		// Command types are the MIDP constants, 3 being CANCEL and 1 SCREEN, and the priorities 0
		// to 8 set the order in which the menu lists them.
		this.okCommand = new Command(resources.getText((short)120), 3, 0);
		this.infoCommand = new Command(resources.getText((short)180) + " (9)", 1, 1);
		this.loadCommand = new Command(resources.getText((short)133), 1, 2);
		this.saveCommand = new Command(resources.getText((short)134), 1, 3);
		this.exitCommand = new Command(resources.getText((short)119), 1, 4);
		this.moveCommand = new Command(resources.getText((short)377), 1, 6);
		this.showCommand = new Command(resources.getText((short)181), 1, 7);
		this.hideCommand = new Command(resources.getText((short)182), 1, 8);
		// Only the four base commands are added here; save, load and info join later through
		// showCommands.
		this.addBaseCommands();
		this.optionMenu.layout();
	}

	public final void onCommand(Command command) {
		if(command == this.okCommand) {
			this.mapView.close();
		} else if(command == this.showCommand) {
			this.mapScreen.changeZoom(true);
		} else if(command == this.hideCommand) {
			this.mapScreen.changeZoom(false);
		} else if(command == this.saveCommand) {
			// saveCommand stores the cursor point as the route start and loadCommand stores it as
			// the route end; both then call updateView(false, 3).
			this.appState.setStartPoint(this.mapScreen.getCursorPoint(true));
			this.mapView.updateView(false, 3);
		} else if(command == this.loadCommand) {
			this.appState.setEndPoint(this.mapScreen.getCursorPoint(true));
			this.mapView.updateView(false, 3);
		} else if(command == this.exitCommand) {
			this.actionMenu.startTracking();
		} else if(command == this.infoCommand) {
			this.statusPanel.toggle();
		} else if(command == this.moveCommand) {
			// With a hit under the cursor the map jumps to that target; otherwise
			// actionMenu.moveMapToCurrent takes over.
			if(((TileMapView)this.mapScreen).hasHit) {
				this.moveToTarget();
			} else {
				this.actionMenu.moveMapToCurrent();
			}
		} else if(command == this.cancelCommand) {
			this.appState.getRouteCalculator().cancel();
		}

	}
	private void moveToTarget() {
		MapObject tile;
		int tileY = (tile = ((TileMapView)this.mapScreen).hitTile).y;
		int tileWidth = tile.width;
		// The tile's pixel fields hold x top (y), y left (width); the marker's are offsets from
		// the tile's top-left corner, down (y) and right (x).
		int rawX = tileY - ((TileMapView)this.mapScreen).hitShape.y;
		int rawY = tileWidth + ((TileMapView)this.mapScreen).hitShape.x;
		// The tile kind sets the slot counts passed with ScoreCurve.unitSize, so the same pixel
		// offset converts differently for each tile kind.
		int targetX = GeoFormat.pixelToFixedY(rawX, ScoreCurve.countSlotsBelow(tile.kind), ScoreCurve.unitSize);
		int targetY = GeoFormat.pixelToFixedX(rawY, ScoreCurve.countSlotsAbove(tile.kind), ScoreCurve.unitSize);
		this.appState.getSettings().showLocation(targetX, targetY);
	}

	public final void hideCommands() {
		this.optionMenu.removeOption(this.saveCommand);
		this.optionMenu.removeOption(this.loadCommand);
		this.optionMenu.removeOption(this.infoCommand);
	}

	public final void showCommands() {
		this.optionMenu.addOption(this.saveCommand);
		this.optionMenu.addOption(this.loadCommand);
		this.optionMenu.addOption(this.infoCommand);
	}

	public final void addBaseCommands() {
		this.optionMenu.addOption(this.exitCommand);
		this.optionMenu.addOption(this.moveCommand);
		this.optionMenu.addOption(this.showCommand);
		this.optionMenu.addOption(this.hideCommand);
	}

	/**
	 * Keys the map view consumes are dropped here and never wake the worker; any other key
	 * replaces the code and type of a key still being handled.
	 */
	public final synchronized void onKeyEvent(int code, int type) {
		if(!this.mapView.consumesKey(code)) {
			this.keyCode = code;
			this.keyType = type;
			// Fire acts once whatever its code.
			if(this.keyType == 8) {
				this.repeatCounter = 1;
			} else {
				// these keys fire once; all others repeat until released
				switch(this.keyCode) {
				case -11:
				case -7:
				case -6:
				case 35:
				case 42:
				case 48:
				case 51:
				case 53:
				case 55:
				case 57:
					this.repeatCounter = 1;
					break;
				default:
					this.repeatCounter = -1;
				}
			}

			this.notifyAll();
		}
	}

	/**
	 * Zeroing the code ends a held key at the run loop's next check.
	 */
	public final synchronized void clearKey() {
		this.keyCode = 0;
		this.keyType = 0;
	}

	/**
	 * Interruptions are swallowed, so the loop ends only when onKeyEvent sets a nonzero code or
	 * type.
	 */
	private synchronized void waitForKey() {
		while(this.keyCode == 0 && this.keyType == 0) {
			try {
				this.wait();
			} catch(Exception e) {
				;
			}
		}

	}

	private void handleKey(int step) {
		// While the route view is shown only the three soft key codes act; every other key is
		// ignored.
		if(MapScreen.display.navigating) {
			switch(this.keyCode) {
			case -11:
				this.mapView.close();
				return;
			case -7:
				this.mapView.close();
				return;
			case -6:
				this.appState.getRouteCalculator().cancel();
				return;
			default:
				return;
			}
		} else if(this.pendingAction) {
			if(this.actionMenu.handleKeyEvent(this.keyCode, this.keyType)) {
				this.pendingAction = false;
			}

		} else if(this.optionMenu.handleKey(this.keyCode, this.keyType)) {
			this.optionMenu.layout();
			this.mapScreen.repaintIfNeeded();
		} else if(!this.optionMenu.open) {
			// Fire on any code but 5 requests a repaint before the switch.
			if(this.keyType == 8 && this.keyCode != 53) {
				this.mapScreen.repaintIfNeeded();
			}

			// Digit codes 50, 52, 54 and 56 move the map like the game actions UP, LEFT, RIGHT and
			// DOWN (1, 2, 5, 6) in the default branch, but pass false as the last argument where
			// those pass true; step is 1 or 2 as chosen in run.
			switch(this.keyCode) {
			case -11:
				this.mapView.close();
				break;
			case 35:
			case 42:
				this.mapView.consumesKey(this.keyCode);
				break;
			case 48:
				this.statusPanel.softHide();
				this.mapScreen.changeZoom(false);
				break;
			case 49:
				break;
			default:
				switch(this.keyType) {
				case 1:
					this.statusPanel.hide();
					this.mapScreen.moveBy(0, step, true);
					break;
				case 2:
					this.statusPanel.hide();
					this.mapScreen.moveBy(-step, 0, true);
					break;
				case 5:
					this.statusPanel.hide();
					this.mapScreen.moveBy(step, 0, true);
					break;
				case 6:
					this.statusPanel.hide();
					this.mapScreen.moveBy(0, -step, true);
					break;
				// Fire chooses in order: jump to the hit target, record the cursor as the pending
				// point when an end point is awaited, or hand the following keys to the action
				// menu by setting pendingAction.
				case 8:
					AppState state = AppState.getInstance();
					if(((TileMapView)this.mapScreen).hasHit) {
						this.moveToTarget();
					} else if(state.awaitingEnd) {
						state.pendingPoint = this.mapScreen.getCursorPoint(true);
						this.mapView.updateView(false, 17);
					} else {
						this.pendingAction = true;
					}
				}
				break;
			case 50:
				this.statusPanel.hide();
				this.mapScreen.moveBy(0, step, false);
				break;
			case 51:
				this.mapScreen.moveToCursor();
				break;
			case 52:
				this.statusPanel.hide();
				this.mapScreen.moveBy(-step, 0, false);
				break;
			case 53:
				this.statusPanel.softHide();
				this.mapScreen.changeZoom(true);
				break;
			case 54:
				this.statusPanel.hide();
				this.mapScreen.moveBy(step, 0, false);
				break;
			case 55:
				this.mapScreen.toggleMode();
				break;
			case 56:
				this.statusPanel.hide();
				this.mapScreen.moveBy(0, -step, false);
				break;
			case 57:
				this.statusPanel.toggle();
			}

		}
	}

	public final void run() {
		while(true) {
			// Defaults give a 300 ms pause after each pass with step 1; when repeating is allowed
			// the delay becomes 150 / 20 = 7 ms by integer division and the step 2.
			long delay = 300L;
			int step = 1;
			this.waitForKey();
			if(this.canRepeat()) {
				delay = 150L / 20L;
				step = 2;
			}

			while(true) {
				// A counter of 1 reaches 0 after one pass and ends the key. A counter of -1 keeps
				// falling and never stops it. A key event arriving during the pass resets the
				// counter, so the new key is kept.
				synchronized(this) {
					if(this.keyCode == 0) {
						break;
					}
					--this.repeatCounter;
				}
				this.handleKey(step);

				try {
					Thread.sleep(delay);
				} catch(InterruptedException e) {
					;
				}

				synchronized(this) {
					if(this.repeatCounter == 0) {
						this.keyCode = 0;
					}
				}
			}
		}
	}
	/**
	 * The speed-up is off while the action menu waits for a key or the option menu is open, so
	 * those keys act at the 300 ms pace.
	 */
	private boolean canRepeat() {
		return !this.pendingAction && !this.optionMenu.open;
	}

}
