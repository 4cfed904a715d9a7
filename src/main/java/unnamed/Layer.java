package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What is drawn over the map and shows alerts (RouteSettings.eventSink); the AppController is
 * one.
 */
public interface Layer {
	/**
	 * Draws on top of a frame of the given height.
	 */
	public void draw(Graphics g, int height);

	public void showAlert(String title, String text);
}
