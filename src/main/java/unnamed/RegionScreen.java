package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Top-region chooser of the search form (screen 10): lists the regions of the last top-region
 * sync (AppState.mapList); OK or FIRE makes the focused one the region searched in
 * (AppState.setSelectedMap) and returns.
 */
public final class RegionScreen extends BaseScreen {

	private final LabelItem2 list = new LabelItem2(controller.getText((short) 52), Constants.menuStyle);

	public RegionScreen() {
		list.addCommand(cmdSecondary);
		list.addCommand(cmdBack);
		list.setDefaultCommand(cmdBack);
		list.setCommandListener(this);
	}

	public final Displayable getDisplayable() {
		// Rebuilt on every display: a sync may have brought other regions.
		list.clear();
		Waypoint2[] regions = dataStore.mapList;
		for (int i = 0; regions != null && i < regions.length; i++) {
			WrappedText row = new WrappedText(null, regions[i].label, Constants.favoriteStyle);
			row.options = 3;
			list.addItem(row);
			if (regions[i] == dataStore.selectedMap) list.content.focusItemAt(i);
		}
		return list;
	}

	public final void commandAction(Command command, Displayable displayable) {
		int index = list.getSelectedIndex();
		if (command == cmdBack && index >= 0) dataStore.setSelectedMap(dataStore.mapList[index]);
		presenter.showScreen(mode, false);
	}
}
