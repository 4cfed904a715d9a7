/*
 * Lays out a group of child items and, when highlighted, outlines them with black rectangles, one
 * per horizontal run of items. layout places the group at the container's offset and lets the
 * superclass place the children. It then moves y to the first child and has collectBoxes turn the
 * children's bounds into rectangles. paint draws these only while highlighted is set; isEnabled
 * sets it and refresh clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HighlightBoxes extends Group implements Prompt {
    public boolean highlighted = false;
    public String label = null;
    public boolean selectable = false;
    /**
     * Outline rectangles built by collectBoxes and drawn by paint; only reset empties them.
     */
    private CommandList boxes;

    public HighlightBoxes(Group parent, String label, boolean selectable) {
        super(parent);
        this.label = label;
        this.selectable = selectable;
        padding = 221;
        boxes = new CommandList(1);
    }

    public final void reset() {
        super.reset();
        boxes.clear();
    }

    public final boolean isEnabled() {
        // Asking for enablement turns highlighting on and always returns true.
        highlighted = true;
        return highlighted;
    }

    public final void refresh() {
        highlighted = false;
    }

    public final void layout(ListPanel container) {
        x = container.offsetX;
        y = container.offsetY;
        super.layout(container);
        if(children.size() > 0) {
            // The group's top follows its first child, so outlines start on that child's row.
            if(y != ((LayoutItem2) children.firstElement()).y) {
                y = ((LayoutItem2) children.firstElement()).y;
            }
            collectBoxes(children);
        }
        width = getWidth();
        height = getHeight();
    }

    /**
     * Grows one box while each next item starts right of the box's right edge, and emits it when
     * an item does not, as when a new row begins; nested groups are walked recursively. Example:
     * x=10,w=20 then x=40,w=10 gives right 30 < 40, so one box spans left 8 to right 50.
     */
    private void collectBoxes(Vector items) {
        LayoutItem2 item = (LayoutItem2) items.firstElement();
        if(item instanceof Group) {
            collectBoxes(((Group) item).children);
        }
        // Each box begins 2 pixels left of and 1 pixel above its first item.
        int left = item.x - 2;
        int right = item.x + item.width;
        int top = item.y - 1;
        int bottom = top + item.height;
        for(int i = 1; i < items.size(); i++) {
            item = (LayoutItem2) items.elementAt(i);
            if(item instanceof Group) {
                collectBoxes(((Group) item).children);
            } else if(right < item.x) {
                // join contiguous boxes
                right = item.x + item.width;
                if(bottom < item.y + item.height) {
                    bottom = top + item.height;
                }
            } else {
                boxes.add(new Rect(left, top, right, bottom));
                left = item.x - 2;
                right = item.x + item.width;
                top = item.y - 1;
                bottom = top + item.height;
            }
        }
        // A trailing nested group has already emitted its own boxes, so none is added here.
        if(!(item instanceof Group)) {
            boxes.add(new Rect(left, top, right, bottom));
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if(highlighted) {
            g.setColor(0);
            for(int i = 0; i < boxes.size; i++) {
                Rect box = (Rect) boxes.get(i);
                g.drawRect(box.left, box.top,
                        box.right - box.left, box.bottom - box.top);
            }
        }
    }

    public final String getTitle() {
        return null;
    }

    public final String getSubtitle() {
        return label;
    }
}
