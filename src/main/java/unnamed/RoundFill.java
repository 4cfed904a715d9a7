package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Style painter that fills a rounded rectangle in one colour and draws no border; the Renderable
 * counterpart of the RoundedFill widget.
 */
public final class RoundFill extends Renderable {
	private final int fillColor;
	private final int arcWidth;
	private final int arcHeight;

	public RoundFill(int fillColor, int arcWidth, int arcHeight) {
		this.fillColor = fillColor;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	public final void paint(int x, int y, int width, int height, Graphics g) {
		g.setColor(fillColor);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
}
