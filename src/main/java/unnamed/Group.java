/*
 * Lays out a tree of LayoutItem2 children held in a Vector. paint, reset and layout pass through
 * to each child in insertion order, and shift moves the whole subtree. getWidth and getHeight
 * measure the box the children cover, counted from the group's own x and y. addChild accepts any
 * Object, but every other method casts elements to LayoutItem2, so anything else fails there with
 * ClassCastException.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Group extends LayoutItem2 {
  public Vector children = new Vector();

  public Group(Group source) {
    super(source);
  }

  public void paint(Graphics graphics) {
    LayoutItem2 child;
    // The update clause paints the child that the loop body has just fetched.
    for (Enumeration elements = children.elements(); elements
        .hasMoreElements(); child.paint(graphics)) {
      child = (LayoutItem2) elements.nextElement();
    }

  }

  public void reset() {
    super.reset();

    for (int i = 0; i < this.children.size(); i++) {
      ((LayoutItem2) this.children.elementAt(i)).reset();
    }

  }

  public void layout(ListPanel panel) {
    for (int i = 0; i < this.children.size(); i++) {
      LayoutItem2 child;
      (child = (LayoutItem2) this.children.elementAt(i))
          .layout(panel);
    }

  }

  public final int getChildCount() {
    return this.children.size();
  }

  public void addChild(Object child) {
    this.children.addElement(child);
  }

  /**
   * Nested groups move their own x and recurse, so each descendant is shifted exactly once.
   */
  public final void shift(int delta) {
    this.x += delta;

    for (int i = 0; i < this.getChildCount(); i++) {
      LayoutItem2 child;
      if ((child = (LayoutItem2) this.children.elementAt(i)) instanceof Group) {
        ((Group) child).shift(delta);
      } else {
        child.x += delta;
      }
    }

  }

  public final int getWidth() {
    if (this.getChildCount() <= 0) {
      return 0;
    } else {
      LayoutItem2 widest = (LayoutItem2) this.children
          .elementAt(0);

      for (int i = 1; i < this.getChildCount(); i++) {
        LayoutItem2 child;
        // Keeps the child whose right edge (x plus width) lies furthest right; on a tie the
        // earlier child stays.
        if (widest.x + widest.getWidth() < (child = (LayoutItem2) this.children
            .elementAt(i)).x + child.getWidth()) {
          widest = child;
        }
      }

      // Example: group x 10, children at x 10 width 30 and x 50 width 20. Their right edges are 40
      // and 70, so the result is 50 - 10 + 20 = 60.
      return widest.x - this.x + widest.getWidth();
    }
  }

  public final int getHeight() {
    if (this.getChildCount() <= 0) {
      return 0;
    } else {
      // Starting at the group's own y keeps the result at zero or above, even when every child
      // sits higher.
      int bottom = this.y;

      for (int i = 0; i < this.getChildCount(); i++) {
        LayoutItem2 child;
        int childBottom;
        if ((childBottom = (child = (LayoutItem2) this.children
            .elementAt(i)).y + child.getHeight()) > bottom) {
          bottom = childBottom;
        }
      }

      return bottom - this.y;
    }
  }

  public final void addFontStyle(int style) {
    // Adds style bits to the current font and keeps its face and size.
    this.font = Font.getFont(this.font.getFace(),
        this.font.getStyle() | style, this.font.getSize());
  }

  public final void setFontSize(int size) {
    this.font = Font.getFont(this.font.getFace(),
        this.font.getStyle(), size);
  }
}
