package unnamed;

import javax.microedition.lcdui.Graphics;

// Visual separator between sections
public final class SeparatorItem extends LayoutItem2 {

	// Vertical padding around the separator line
	private static short padding = 3;

	public SeparatorItem(Group parent) {
		super(parent);
	}

	// Paint a horizontal line padding below the separator's top coordinate
	@Override
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.drawLine(x, y + padding, x + width, y + padding);
	}

	// Calculate separator bounds below the content laid out so far
	@Override
	public final void layout(ListPanel doc) {

		y = doc.height;
		x = 0;
		// height is 2 * 3 + 1 = 7, the padding on both sides of the
		// one-pixel line. The next content starts on a new line below it.
		height = padding * 2 + 1;
		width = doc.hover;

		doc.measureItem(this);
		doc.offsetX = doc.selected;
		doc.offsetY = doc.height;
	}
}
