/*
 * Draws a horizontal strip of icon tabs with one of them selected, scroll arrows at the ends, and
 * a scroll offset that keeps the selection visible. select moves the active style between labels.
 * layoutContent measures the strip and recomputes scrollOffset from the selection. paintContent
 * draws the arrows and clips the labels between them, so layout must follow a selection change
 * before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTabBar extends Item {
	private final ImageLabel[] items;
	private final ValueTable activeStyle;
	private final ValueTable normalStyle;
	private int selected;
	private int scrollOffset;
	private int arrowSize = 10;
	private int padding = 2;
	private int highlightColor = 16777215;

	public ImageTabBar(String[] caption, Image[] icon, ValueTable style) {
		super(null, 0, 2, style);
		// Without icons, each label gets a null image.
		if (icon == null) {
			icon = new Image[caption.length];
		}

		Image img = null;
		this.activeStyle = Constants.selectedStyle;
		this.normalStyle = Constants.listItemStyle;
		this.items = new ImageLabel[caption.length];

		for (int i = 0; i < icon.length; ++i) {
			String c = caption[i];
			img = icon[i];
			ImageLabel label = new ImageLabel(null, img, 0, c, normalStyle);
			items[i] = label;
		}

		// The first tab starts active, which matches the default of 0 for selected.
		this.items[0].style = activeStyle;
	}

	public final void select(int selectedIndex) {
		// The old selection is restyled first, so reselecting the same index keeps it active.
		this.items[this.selected].applyStyle(this.normalStyle);
		this.items[selectedIndex].applyStyle(this.activeStyle);
		this.selected = selectedIndex;
		this.dirty = false;
	}

	public final void layoutContent(int height, int width) {
		// Space taken by one scroll arrow including its padding.
		int arrowWidth;
		int top = arrowWidth = this.arrowSize + 2 * this.padding;
		int selectedItemWidth = 0;
		int selectedItemX = 0;
		int totalWidth;
		int i;
		// Both arrows are reserved unless the selection is first or last; with the defaults each
		// takes 10 + 2*2 = 14, which leaves i for the tabs.
		if (this.selected != 0 && this.selected != this.items.length - 1) {
			i = width - 2 * top;
			totalWidth = 2 * top;
		} else {
			i = width - top;
			totalWidth = top;
		}

		ImageLabel item = null;

		for (int j = 0; j < this.items.length; ++j) {
			int susize;
			// Height is the tallest label, and never less than one arrow's width.
			if ((susize = (item = this.items[j]).getHeight(height, i)) > top) {
				top = susize;
			}

			if (j == this.selected) {
				selectedItemX = totalWidth;
				selectedItemWidth = item.width;
			}

			totalWidth += item.width;
		}

		this.contentHeightHint = top;
		this.offset = totalWidth;
		// Scroll so that the selected item stays between the arrows.
		if (this.selected == 0) {
			this.scrollOffset = 0;
		} else if (this.scrollOffset + selectedItemX < 2 * arrowWidth) {
			this.scrollOffset = 2 * arrowWidth - selectedItemX;
		} else if (this.scrollOffset + selectedItemX + selectedItemWidth > i) {
			this.scrollOffset = i - selectedItemWidth - (selectedItemX - arrowWidth);
		}

	}

	public final void paintContent(int x, int y, int availWidth, int ch, Graphics g) {
		g.setColor(this.highlightColor);
		y += 2;
		int x2;
		if (this.selected > 0) {
			x += this.padding;
			x2 = y + (this.arrowSize / 2 - 1);
			g.fillTriangle(x, x2, x + this.arrowSize, y, x + this.arrowSize, y + this.arrowSize);
			x += this.arrowSize + this.padding;
		}
		if (this.selected < this.items.length - 1) {
			// ch acts as the right edge here: the arrow sits just inside it, and ch then shrinks
			// so the clip ends before the arrow.
			ch -= this.arrowSize + this.padding;
			x2 = this.arrowSize / 2;
			g.fillTriangle(ch, y, ch, y + this.arrowSize, ch + this.arrowSize, y + x2 - 1);
			ch -= this.padding;
		}
		y -= 2;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip is replaced, not intersected, and it is restored after the loop.
		g.setClip(x, y, ch - x, clipHeight);
		x += this.scrollOffset;

		for (int i = 0; i < this.items.length; ++i) {
			ImageLabel label;
			(label = this.items[i]).paint(x, y, availWidth, ch, g);
			x += label.width;
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void applyStyle(ValueTable style) {
		super.applyStyle(style);
		Integer hi;
		// Style entry 47, when present, sets the arrow colour; otherwise the current colour stays.
		if ((hi = style.getInteger(47)) != null) {
			this.highlightColor = hi.intValue();
		}
	}
}
