package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rounded box widget.
 */
public final class RoundedBox extends Widget
{
	private final int fillColor;
	private final int arcWidth;
	private final int arcHeight;
	private final int borderColor;

	/**
	 * Creates a rounded box.
	 * 
	 * @param fillColor the fill color of the box.
	 * @param arcWidth the arc with of the corners.
	 * @param arcHeight the arc height of the corners.
	 * @param borderColor the border color of the box.
	 * @param spacing the spacing used when repeating the border.
	 */
	public RoundedBox(int fillColor, int arcWidth, int arcHeight, int borderColor, int spacing)
	{
		this.fillColor = fillColor;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
		this.borderColor = borderColor;
		// spacing is inherited from Widget.
		this.spacing = spacing;
	}

	/**
	 * Paint border at the specified position and with the specified size.
	 * 
	 * @param left the left position of the border.
	 * @param top the top position of the border.
	 * @param width the width of the border.
	 * @param height the height of the border.
	 * @param graphics the graphics context.
	 */
	public final void paint(int left, int top, int width, int height, Graphics graphics)
	{
		// The fill is painted first so the border is drawn over it.
		graphics.setColor(fillColor);
		graphics.fillRoundRect(left, top, width, height, arcWidth, arcHeight);

		graphics.setColor(borderColor);
		graphics.drawRoundRect(left, top, width, height, arcWidth, arcHeight);

		// Spacing n draws the outline n times, each one inset by one more unit. For example,
		// spacing 3 draws outlines at insets 0, 2 and 1, giving a border 3 wide.
		if (spacing > 1)
		{
			for (int i = spacing - 1; i > 0; i--)
			{
				graphics.drawRoundRect(left + i, top + i, width - (2 * i), height - (2 * i), arcWidth, arcHeight);
			}
		}
	}
}
