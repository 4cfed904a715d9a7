/*
 * Fills rectangles with one colour fixed at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SolidFill extends Renderable {
	private final int color;

	public SolidFill(final int color) {
		super();
		this.color = color;
	}

	public final void paint(final int x, final int y,
							final int width, final int height,
							final Graphics graphics) {
		graphics.setColor(this.color);
		// The +1 makes the fill cover the same pixels as drawRect of equal size.
		graphics.fillRect(x, y, width + 1, height + 1);
	}
}
