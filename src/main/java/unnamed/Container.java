/*
 * Holds a list of child areas and forms a tree of them. Painting, relayout and document visits
 * walk the children in insertion order. Moving shifts the whole subtree horizontally. Content size
 * is measured from the children's right and bottom edges, relative to this area's own x and y.
 * Font changes rebuild the inherited font field from its current face, style and size.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Container extends Area {
    /**
     * Holds Area objects only, since every reader casts its elements to Area; anything else added
     * through addChild fails with ClassCastException when it is used.
     */
    public Vector children = new Vector();

    public Container(Container parent) {
        super(parent);
    }

    /**
     * Children paint in insertion order, so later ones are drawn over earlier ones; this container
     * draws nothing of its own.
     */
    public void paint(Graphics g) {
        Enumeration e = children.elements();
        while (e.hasMoreElements()) {
            Area area = (Area) e.nextElement();
            area.paint(g);
        }
    }

    public void relayout() {
        super.relayout();
        for (int i = 0; i < children.size(); i++) {
            ((Area) children.elementAt(i)).relayout();
        }
    }

    /**
     * Passes the document to each child but not to this container itself.
     */
    public void accept(RenderDocument doc) {
        for (int i = 0; i < children.size(); i++) {
            ((Area) children.elementAt(i)).accept(doc);
        }
    }

    public final int getChildCount() {
        return children.size();
    }

    public void addChild(Object child) {
        children.addElement(child);
    }

    /**
     * Nested containers recurse, so their own x and all their descendants move; leaf children only
     * get their x changed. y is never changed.
     */
    public final void moveBy(int offset) {
        x += offset;
        for (int i = 0; i < getChildCount(); i++) {
            Area child = (Area) children.elementAt(i);
            if (child instanceof Container) {
                ((Container) child).moveBy(offset);
            } else {
                child.x += offset;
            }
        }
    }

    /**
     * Picks the child whose right edge (x plus content width) is largest, keeping the first on
     * ties, and measures from this area's x to that edge. Example: x 10 with children at 12 width
     * 30 and at 20 width 25 gives edges 42 and 45, so the width is 35. No children gives 0.
     */
    public final int getContentWidth() {
        int width = 0;
        if (getChildCount() > 0) {
            Area maxChild = (Area) children.elementAt(0);
            for (int i = 1; i < getChildCount(); i++) {
                Area child = (Area) children.elementAt(i);
                if (maxChild.x + maxChild.getContentWidth() < child.x + child.getContentWidth()) {
                    maxChild = child;
                }
            }
            width = maxChild.x - x + maxChild.getContentWidth();
        }
        return width;
    }

    public final int getContentHeight() {
        int height = 0;
        if (getChildCount() > 0) {
            // Starting from this area's own y keeps the result at 0 or more even when every child
            // ends above it. Example: y 5 with child bottoms 20 and 14 gives 15.
            int contentBottom = y;
            for (int i = 0; i < getChildCount(); i++) {
                Area child = (Area) children.elementAt(i);
                int childBottom = child.y + child.getContentHeight();
                if (childBottom > contentBottom) {
                    contentBottom = childBottom;
                }
            }
            height = contentBottom - y;
        }
        return height;
    }

    public final void addFontStyle(int style) {
        // ORs the bits in, so styles already set stay; face and size are kept.
        font = Font.getFont(font.getFace(), font.getStyle() | style, font.getSize());
    }

    public final void setFontSize(int size) {
        font = Font.getFont(font.getFace(), font.getStyle(), size);
    }
}
