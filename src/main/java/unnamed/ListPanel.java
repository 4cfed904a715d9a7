/*
 * Panel with no padding, white colour and a small plain font. It lays out its child items against
 * itself, repaints only the dirty ones, and grows its height to fit them.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class ListPanel extends Group {
    public int offsetX = 0;
    public int offsetY = 0;
    public int selected = 0;
    public int hover = 0;
    public String heading = null;
    public int contentWidth = 0;
    public int contentHeight = 0;
    /** Scroll position of the page in view: 0 or less, the content is drawn moved by it. */
    public int scrollX = 0;
    public int scrollY = 0;

    public ListPanel(int x, int y) {
        super(null);
        padding = 0;
        color = 16777215;
        font = HtmlTags.fontPlainSmall;
        offsetX = x;
        offsetY = y;
    }

    /**
     * Marks the panel dirty so that paint runs, and marks each child dirty after its layout.
     */
    public final void attachItems() {
        dirty = true;
        for (int i = 0; i < getChildCount(); i++) {
            LayoutItem2 child = (LayoutItem2) children.elementAt(i);
            child.layout(this);
            child.dirty = true;
        }
    }

    /**
     * Dirty flags are not cleared here, so dirty children are painted again on every call.
     */
    public final void paint(Graphics g) {
        if (dirty) {
            Enumeration en = children.elements();
            while (en.hasMoreElements()) {
                LayoutItem2 child = (LayoutItem2) en.nextElement();
                if (child.dirty) {
                    child.paint(g);
                }
            }
        }
    }

    /**
     * Height only grows: it becomes the item's bottom plus 2 when that is larger. For example, y
     * 40 and height 20 give 62.
     */
    public final void measureItem(LayoutItem2 item) {
        int rightEdge = item.y + item.height + 2;
        if (rightEdge > height) {
            height = rightEdge;
        }
    }

    public final boolean isFocusable() {
        return false;
    }

    public final void reset() {
        selected = 0;
        offsetX = 0;
        offsetY = 0;
        super.reset();
    }
}
