/*
 * An option-styled list container whose key handling is the base list's.
 */
package unnamed;

public final class OptionMenuList extends ListContainer {

	public OptionMenuList() {
		super(true, Constants.OPTION_LIST_STYLE);
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		return super.handleKey(keyCode, gameAction);
	}
}
