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
	public final void layoutItem(RenderDocument renderDocument)
	{
		// The layout takes the full maximum width, and a height one greater than maxHeight.
		renderDocument.width = renderDocument.maxWidth;
		renderDocument.height = renderDocument.maxHeight + 1;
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
