package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A soft-key menu drawn over the other version's map canvas (CommandMenu): the canvas offers it
 * each key first and draws it on top of the map.
 */
public interface Overlay {
	/** True when the menu took the key (keyCode with its game action). */
	public boolean hitTest(int keyCode, int gameAction);

	public void paintMenu(Graphics graphics);
}
