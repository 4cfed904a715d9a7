/*
 * An image item that carries a title and announces it whenever its style is replaced: to the
 * owning FocusListener if one was given, otherwise as a global message.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TitledImageItem extends ImageItem {
	public String title;
	private FocusListener titleTarget;
	public TitledImageItem(FocusListener owner, Image img, String caption, ValueTable config) {
		super(null, img, config);
		this.title = caption;
		this.titleTarget = owner;
	}
	
	public TitledImageItem(FocusListener owner, String url, Image img, String caption, ValueTable config) {
		super(null, img, config);
		this.title = caption;
		this.titleTarget = owner;
	}
	
	/**
	 * Without an owner, titleTarget stays null and replaceStyle falls back to
	 * BaseScreen.showMessage.
	 */
	public TitledImageItem(Image img, String caption, ValueTable config) {
		super(null, img, config);
		this.title = caption;
	}
	
	public final ValueTable replaceStyle(ValueTable style) {
		ValueTable prev = super.replaceStyle(style);
		if(this.titleTarget != null) {
			this.titleTarget.setTitle(this.title);
		} else {
			BaseScreen.showMessage(this.title);
		}
		return prev;
	}
}
