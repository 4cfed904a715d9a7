/*
 * Lays out a selectable group of child areas and, while it is selected, outlines the text runs it
 * holds in black. accept places the item at the render document's current extent and lets
 * Container lay out the children. It then walks the child tree and turns each horizontal run of
 * leaf areas into a Rect kept in highlights. paint draws those rects only while selected is true.
 * relayout empties the list, so the next accept builds the rects again rather than keeping those
 * of an older layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HighlightItem extends Container implements Selectable {

    public boolean selected = false;
    public String label = null;
    public boolean expanded = false;
    private ObjectList highlights;

    public HighlightItem(final Container parent, final String label, final boolean expanded) {
        super(parent);
        this.label = label;
        this.expanded = expanded;
        this.style = 221;
        this.highlights = new ObjectList(1);
    }

    public final synchronized void relayout() {
        super.relayout();
        this.highlights.clear();
    }

    public final boolean select() {
        this.selected = true;
        return this.selected;
    }

    public final void deselect() {
        this.selected = false;
    }

    public final void accept(final RenderDocument renderDocument) {
        // The document's current width and height serve as this item's starting position;
        // super.accept then places the children.
        this.x = renderDocument.width;
        this.y = renderDocument.height;
        super.accept(renderDocument);
        if (this.children.size() > 0) {
            // The item's top snaps to its first child, because the children may land on a
            // different line than the start position.
            if (this.y != ((Area) this.children.firstElement()).y) {
                this.y = ((Area) this.children.firstElement()).y;
            }
            this.collectHighlights(this.children);
        }
        this.width = this.getContentWidth();
        this.height = this.getContentHeight();
    }

    /**
     * Expects a non-empty vector, since firstElement throws on an empty one. Nested containers are
     * recursed into first, so their runs are recorded as separate rects.
     */
    private void collectHighlights(final Vector vector) {
        Area area;
        if ((area = (Area) vector.firstElement()) instanceof Container) {
            this.collectHighlights(((Container) area).children);
        }
        // Each rect starts 2 pixels left of and 1 pixel above its first area.
        int left = area.x - 2;
        int right = area.x + area.width;
        int top = area.y - 1;
        int bottom = top + area.height;
        for (int i = 1; i < vector.size(); ++i) {
            if ((area = (Area) vector.elementAt(i)) instanceof Container) {
                this.collectHighlights(((Container) area).children);
            } else if (right < area.x) {
                right = area.x + area.width;
                if (bottom < area.y + area.height) {
                    bottom = top + area.height;
                }
            } else {
                this.highlights.add(new Rect(left, top, right, bottom));
                left = area.x - 2;
                right = area.x + area.width;
                top = area.y - 1;
                bottom = top + area.height;
            }
        }
        // Closes the last run unless the final element was a container, whose runs the recursion
        // already recorded.
        if (!(area instanceof Container)) {
            this.highlights.add(new Rect(left, top, right, bottom));
        }
    }

    public final synchronized void paint(final Graphics graphics) {
        super.paint(graphics);
        if (this.selected) {
            graphics.setColor(0);
            for (int i = 0; i < this.highlights.size; ++i) {
                final Rect rect;
                final int left = (rect = (Rect) this.highlights.get(i)).left;
                final int top = rect.top;
                final int right = rect.right;
                final int bottom = rect.bottom;
                // Rect holds corners, so width and height come from subtracting them.
                graphics.drawRect(left, top, right - left, bottom - top);
            }
        }
    }

    public final String getTooltip() {
        return null;
    }

    public final String getLabel() {
        return this.label;
    }

}
