package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemLayout extends Area
{
	/**
	 * Creates a new item layout.
	 */
	public ItemLayout(Container container)
	{
		super(container);
	}

	/**
	 * Layout render document.
	 * 
	 * @param renderDocument the render document.
	 */
	public final void accept(RenderDocument renderDocument)
	{
		// A line break: the next area starts at the line's left edge, one pixel below the lowest area so far.
		renderDocument.width = renderDocument.originX;
		renderDocument.height = renderDocument.contentHeight + 1;
	}

	/**
	 * Paint layout on a graphics context.
	 * 
	 * @param graphics the graphics context.
	 */
	public final void paint(Graphics graphics)
	{
	}
}
