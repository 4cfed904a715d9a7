package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Category chooser of the search form (screen 11): lists the search categories
 * (MapResources.categories) by their localized names; OK or FIRE makes the focused one the
 * category of the search form (AppState.setRouteOption) and returns.
 */
public final class CategoryScreen extends BaseScreen {

	private final LabelItem2 list = new LabelItem2(controller.getText((short) 31), Constants.menuStyle);

	public CategoryScreen() {
		Pair[] categories = controller.categories;
		for (int i = 0; i < categories.length; i++) {
			WrappedText row = new WrappedText(null, categories[i].key, Constants.favoriteStyle);
			row.options = 3;
			list.addItem(row);
		}
		list.addCommand(cmdSecondary);
		list.addCommand(cmdBack);
		list.setDefaultCommand(cmdBack);
		list.setCommandListener(this);
	}

	public final Displayable getDisplayable() {
		// The category in use is focused.
		Pair current = dataStore.getRouteOption();
		Pair[] categories = controller.categories;
		for (int i = 0; i < categories.length; i++) {
			if (categories[i] == current) list.content.focusItemAt(i);
		}
		return list;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == cmdBack) {
			int index = list.getSelectedIndex();
			if (index >= 0) dataStore.setRouteOption(controller.categories[index]);
		}
		presenter.showScreen(mode, false);
	}
}
