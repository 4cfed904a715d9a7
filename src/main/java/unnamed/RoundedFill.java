package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills a rounded rectangle in one color and draws no border, unlike RoundedBox.
 */
public final class RoundedFill extends Widget
{
	private final int fillColor;
	private final int arcWidth;
	private final int arcHeight;

	/**
	 * Creates a rounded fill.
	 * 
	 * @param fillColor the fill color.
	 * @param arcWidth the arc width.
	 * @param arcHeight the arc height.
	 */
	public RoundedFill(int fillColor, int arcWidth, int arcHeight)
	{
		this.fillColor = fillColor;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}

	/**
	 * Paint rounded rectangle at the specified position and with the specified size.
	 * 
	 * @param left the left position of the border.
	 * @param top the top position of the border.
	 * @param width the width of the border.
	 * @param height the height of the border.
	 * @param graphics the graphics context.
	 */
	public final void paint(int left, int top, int width, int height, Graphics graphics)
	{
		graphics.setColor(fillColor);
		// The arc sizes are given in the same units as width and height.
		graphics.fillRoundRect(left, top, width, height, arcWidth, arcHeight);
	}
}
