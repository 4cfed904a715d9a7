/*
 * Lays out and paints a fixed-capacity list of TextLine items as one block. The call order is
 * allocate, then add up to the allocated capacity, then layoutContent, and only then paintContent,
 * which reads the offset arrays that layoutContent rebuilds. After clear the arrays are null, so
 * allocate is needed again before add.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup extends Item {
    private TextLine[] items;
    private int[] offsetsY;
    private int[] offsetsX;
    private int itemCount;

    /**
     * Sets the capacity without resetting itemCount, so it is meant for an empty or cleared group;
     * adding past the capacity overflows the array.
     */
    public final void allocate(int i) {
        this.items = new TextLine[i];
        this.offsetsY = new int[i];
        this.offsetsX = new int[i];
    }

    public final void add(TextLine item) {
        this.items[this.itemCount] = item;
        this.itemCount++;
    }

    public final void clear() {
        this.items = null;
        this.offsetsY = null;
        this.offsetsX = null;
        this.itemCount = 0;
        this.dirty = false;
    }

    /**
     * Each item is painted at the block origin plus the offset that layoutContent stored for it,
     * with the same clip size passed to every item.
     */
    public final void paintContent(int x, int y, int maxWidth, int maxHeight, Graphics g) {
        for (int i4 = 0; i4 < this.itemCount; i4++) {
            TextLine item = this.items[i4];
            item.paint(this.offsetsX[i4] + x, this.offsetsY[i4] + y, maxWidth, maxHeight, g);
        }
    }

    public final void layoutContent(int width, int height) {
        // The arrays are resized to itemCount, so they match the items actually added rather than
        // the allocated capacity.
        this.offsetsY = new int[this.itemCount];
        this.offsetsX = new int[this.itemCount];
        int maxW = 0;
        int offY = 0;
        int curX = 0;
        for (int i = 0; i < this.itemCount; i++) {
            TextLine item = this.items[i];
            this.offsetsX[i] = curX;
            this.offsetsY[i] = offY;
            // The space handed to an item shrinks by curX, the horizontal position already taken
            // on the current row.
            int itemW = item.measureWidth(height - curX, height);
            int itemH = item.measureHeight(height - curX, height);
            if (itemW > maxW) {
                maxW = itemW;
            }
            // Each item first advances offY by its height plus the outerLeft gap; items that stay
            // on the row take back their padding and two gaps. For example, with outerLeft 2,
            // height 10 and padding 3, offY goes from 0 to 12 and back to 5.
            offY += this.outerLeft + itemH;
            if (curX + item.span > height) {
                curX = 0;
            } else if (item.isBreak()) {
                curX += item.span;
                offY -= item.getPadding() + (this.outerLeft * 2);
            } else {
                curX = item.nextOffset;
                offY -= item.getPadding() + (this.outerLeft * 2);
            }
        }
        // The final offY becomes the height hint, and the widest measured item becomes the
        // reported width.
        this.contentHeightHint = offY;
        this.offset = maxW;
    }
}
