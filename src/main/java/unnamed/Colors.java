package unnamed;

/**
 * Colours of the bar drawn under the pop-up command menu: those of the menu's list style (key 16
 * and text colour), dark blue with white text.
 */
public final class Colors {
	public static final int MENU_BAR_BACKGROUND = 2112873;
	public static final int MENU_BAR_TEXT = 16777215;

	private Colors() {}
}
