package unnamed;

import javax.microedition.lcdui.Graphics;

// Visual separator between sections
public final class SeparatorItem extends Area {

	// Vertical padding around the separator line
	private static short padding = 3;

	public SeparatorItem(Container parent) {
		super(parent);
	}

	// Paint a horizontal line at the separator's top coordinate
	@Override
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.drawLine(left, top, right, top);
	}

	// Calculate separator bounds at current cursor position
	@Override
	public final void layout(RenderDocument doc) {

		top = doc.cursorY + padding;
		left = 0;
		// bottom holds a height, not a coordinate: 2 * 3 + 1 = 7, the padding on both sides of the
		// one-pixel line. The document grows by the same amount.
		bottom = padding * 2 + 1;
		right = doc.originY;

		doc.trackExtent(this);
		doc.height += bottom;
	}
}
