package unnamed;

import javax.microedition.lcdui.Graphics;

// Colored rectangle widget with border support
public final class ColorBox extends Widget {

	// Fill and border colors
	public int fillColor;
	public int borderColor;

	// Initial fill and border colors
	private int defaultFill;
	private int defaultBorder;

	/**
	 * The margin sets how many nested border lines are drawn.
	 */
	public ColorBox(int fill, int border, int margin) {
		fillColor = fill;
		borderColor = border;
		spacing = margin;
		defaultFill = fill;
		defaultBorder = border;
	}

	// Replace the fill and border colors
	@Override
	public final void onLayout(int fill, int border) {
		// The colors stay replaced until reset() restores the constructor values.
		fillColor = fill;
		borderColor = border;
	}

	// Restore the initial colors
	@Override
	public final void reset() {
		fillColor = defaultFill;
		borderColor = defaultBorder;
	}

	@Override
	public final void paint(int x, int y, int width, int height, Graphics g) {

		// Fill the rectangle area
		g.setColor(fillColor);
		// The fill is one pixel larger because drawRect covers width + 1 by height + 1 pixels, so
		// the fill and the outer border line up.
		g.fillRect(x, y, width + 1, height + 1);

		// Draw the border rectangle
		g.setColor(borderColor);
		g.drawRect(x, y, width, height);

		// Draw concentric inset borders based on margin
		if (spacing > 1) {
			// A spacing of 3 draws insets 2 and 1, giving three nested borders together with the
			// outer one.
			int inset = spacing - 1;
			for (int i = inset; i > 0; i--) {
				g.drawRect(x + i, y + i, width - 2 * i, height - 2 * i);
			}
		}
	}
}
