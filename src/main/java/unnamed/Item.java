/*
 * Base for form items that place an optional wrapped label beside or above subclass content. The
 * content sits inside margins, border, padding and an optional icon, all taken from a ValueTable
 * style. computeSize applies a pending style, measures the label, asks layoutContent for the
 * content size and caches width, height and the background box size. paint reuses that cache,
 * positions label, background and icon, and hands the rest to paintContent. The dirty field means
 * the cached layout is current: computeSize sets it true, and text, style and command changes set
 * it false so the next measure or paint recomputes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Item {
  public int flags;
  public ItemCommandListener commandListener;
  public Command defaultCommand;
  public int prefWidth;
  public int prefHeight;
  public boolean dirty;
  public Renderable background;
  public BaseState border;
  public ValueTable style;
  public int width;
  public int height;
  public int innerLeft;
  public int innerTop;
  public int innerRight;
  public int innerBottom;
  public int outerLeft;
  public int outerTop;
  public int leftMargin;
  public int topMargin;
  public int rightMargin;
  public int bottomMargin;
  public int offset;
  public int contentHeightHint;
  public int borderWidth;
  public int drawX;
  public int drawY;
  public int options;
  public Form screen;
  public boolean styleApplied;
  public Item parent;
  public CommandList commands;
  public boolean alignCenter;
  public boolean fillWidth;
  public boolean alignRight;
  public int anchorX;
  public int anchorY;
  public int rightEdge;
  private Image icon;
  public int imageX;
  public int imageY;
  public int cachedWidth = -9999;
  public int xSpacing;
  public int ySpacing;
  public int maxWidth;
  private int imageHeight;
  /**
   * Style for the label text; applyStyle replaces it with the style's entry 3, or with this empty
   * default.
   */
  public ValueTable focusStyle = Constants.EMPTY_STYLE;
  public WrappedText textElement;
  private int imageSpace;
  private boolean labelBeside;
  public boolean styleOverridden;
  /** Set by setActive. */
  public boolean active;

  public Item() {
    this((String) null, 0, 0, (ValueTable) null);
  }

  public Item(ValueTable style) {
    this((String) null, 0, 0, style);
  }

  /**
   * A non-null style is only stored here; the first computeSize applies it.
   */
  public Item(String text, int flags, int options, ValueTable style) {
    this.style = style;
    this.flags = flags;
    this.options = options;
    if (text != null && text.length() != 0) {
      this.setText(text);
    }

    if (style == null) {
      this.flags = flags;
    } else {
      this.style = style;
      this.styleApplied = false;
    }
  }

  public void setText(String text) {
    if (this.textElement == null) {
      // Created on first use with the current label style and linked to this item as its parent.
      this.textElement = new WrappedText((String) null,
          text, this.focusStyle);
      this.textElement.parent = this;
    }

    this.textElement.setText3(text);
    // Repaints only while a valid layout exists; dirty is cleared afterwards so the next paint
    // remeasures.
    if (this.dirty) {
      this.requestRepaint();
    }

    this.dirty = false;
  }

  public void applyStyle(ValueTable newStyle) {
    this.dirty = false;
    this.styleApplied = true;
    this.style = newStyle;
    // NO_STYLE keeps the existing flags; any other style replaces them.
    if (newStyle != Constants.NO_STYLE) {
      this.flags = newStyle.tabSize;
    }

    // Example: flags 3 centres, flags 2 right-aligns and flags 1 does neither. Bit 2048 makes the
    // item take the whole available width.
    if ((this.flags & 3) == 3) {
      this.alignCenter = true;
      this.alignRight = false;
    } else {
      this.alignCenter = false;
      if ((this.flags & 2) == 2) {
        this.alignRight = true;
      } else {
        this.alignRight = false;
      }
    }

    if ((this.flags & 2048) == 2048) {
      this.fillWidth = true;
    } else {
      this.fillWidth = false;
    }

    this.background = newStyle.style;
    this.border = newStyle.handler;
    // Border width comes from the border, else from the background, else 0.
    if (this.border != null) {
      this.borderWidth = this.border.state;
    } else if (this.background != null) {
      this.borderWidth = this.background.size;
    } else {
      this.borderWidth = 0;
    }

    this.innerLeft = newStyle.ascent;
    this.innerRight = newStyle.leading;
    this.innerTop = newStyle.descent;
    this.innerBottom = newStyle.spacing;
    this.outerLeft = newStyle.padding;
    this.outerTop = newStyle.margin;
    this.leftMargin = newStyle.x;
    this.rightMargin = newStyle.y;
    this.topMargin = newStyle.columns;
    this.bottomMargin = newStyle.rows;
    if (newStyle.image != null) {
      // Horizontal space for the icon is the style width plus outerTop; without an image no space
      // is reserved.
      this.imageSpace = newStyle.width + this.outerTop;
      this.imageHeight = newStyle.height;
    } else {
      this.imageSpace = 0;
      this.imageHeight = 0;
    }

    this.icon = newStyle.image;
    ValueTable labelStyle;
    if ((labelStyle = (ValueTable) newStyle.getObject(3)) != null) {
      this.focusStyle = labelStyle;
    } else {
      this.focusStyle = Constants.EMPTY_STYLE;
    }

    // An existing label takes the new label style at once.
    if (this.textElement != null) {
      this.textElement.applyStyle(this.focusStyle);
    }

  }

  public final int getWidth(int hintWidth, int availableWidth) {
    // While the cached layout is current the arguments are ignored and the old size returned, so a
    // new width needs an invalidation first.
    if (!this.dirty) {
      this.computeSize(hintWidth, availableWidth);
    }

    return this.width;
  }

  public int getHeight(int hintWidth, int availableWidth) {
    if (!this.dirty) {
      this.computeSize(hintWidth, availableWidth);
    }

    return this.height;
  }

  public void addCommand(Command command) {
    if (this.commands == null) {
      this.commands = new CommandList();
    }

    // Duplicates are ignored; a first command turns options 0 into 1.
    if (!this.commands.contains(command)) {
      this.commands.add(command);
      if (this.options == 0) {
        this.options = 1;
      }

      if (this.dirty) {
        this.requestRepaint();
      }
    }

  }

  public final void requestRepaint() {
    // Also invalidates the parent list's cached layout, so the list remeasures on its next pass.
    if (this.parent instanceof ListContainer) {
      ((ListContainer) this.parent).dirty = false;
    }

    Form form;
    if ((form = this.getScreen()) != null
        && form == Constants.currentScreen) {
      form.repaint();
    }

  }

  public final void clearLayoutCache() {
    // Invalidates every ancestor, so enclosing items remeasure on their next pass.
    for (Item ancestor = this.parent; ancestor != null; ancestor = ancestor.parent) {
      ancestor.dirty = false;
    }

    if (this.dirty) {
      this.dirty = false;
      this.requestRepaint();
    }

  }

  public final Form getScreen() {
    if (this.screen != null) {
      return this.screen;
    } else {
      if (this.parent != null) {
        Item next;
        Item root;
        // Walks to the root item and uses only its screen; screens set on intermediate ancestors
        // are not consulted.
        for (root = this.parent; (next = root.parent) != null; root = next) {
        }

        return root.screen;
      } else {
        return null;
      }
    }
  }

  public final void removeCommand(Command command) {
    if (this.commands != null) {
      // The default is cleared even when the command is not in the list.
      if (command == this.defaultCommand) {
        this.defaultCommand = null;
      }

      if (this.commands.remove(command)) {
        this.requestRepaint();
      }
    }

  }

  public void setDefaultCommand(Command command) {
    this.defaultCommand = command;
    // A null command clears the default but leaves the previous one in the command list.
    if (command != null) {
      this.addCommand(command);
    }

  }

  /**
   * The screen must be an ItemList: no screen throws NullPointerException, and any other Form type
   * throws ClassCastException.
   */
  public final void requestFocus() {
    ((ItemList) this.getScreen())
        .queuePendingItem(this);
  }

  public void onShow() {
  }

  public void onHide() {
  }

  public final void paint(int x, int y, int left, int right, Graphics graphics) {
    int span = right - left;
    if (!this.dirty) {
      // Remeasures with the space right of x as the hint and left to right as the available width.
      this.computeSize(right - x, span);
    }

    this.anchorX = left;
    this.anchorY = y;
    // rightEdge holds the item's bottom y, which replaceStyle compares with anchorY.
    this.rightEdge = y + this.height;
    if (this.textElement != null) {
      // A side label gets the space left of the item's width, and the content moves right by the
      // label width. Otherwise the label sits above and the content moves down by its height.
      if (this.labelBeside) {
        this.textElement.paint(x, y, left, right
            - this.width, graphics);
        x += ((WrappedText) this.textElement).width;
        left += ((WrappedText) this.textElement).width;
      } else {
        this.textElement.paint(x, y, left, right, graphics);
        y += ((WrappedText) this.textElement).height;
      }
    }

    // The content bounds passed to paintContent come from left and right before the alignment
    // shift below.
    int contentLeft = left + (this.leftMargin + this.borderWidth + this.innerLeft);
    int contentStart = contentLeft + this.imageSpace;
    int contentRight = right - (this.rightMargin + this.borderWidth + this.innerRight);
    // Alignment applies only when the span is wider than the item; a wider item starts at x.
    if (this.alignCenter && span > this.width) {
      x += (span - this.width) / 2;
    } else if (this.alignRight && span > this.width) {
      x += span - this.width;
    }

    int boxX = x + this.leftMargin;
    int boxY = y + this.topMargin;
    if (this.background != null) {
      // drawX and drawY, set by computeSize, give the background box size without margins and
      // label.
      this.background.paint(boxX, boxY, this.drawX,
          this.drawY, graphics);
    }

    int innerX = boxX + this.borderWidth + this.innerLeft;
    int innerY = boxY + this.borderWidth + this.innerTop;
    int unusedOffset = 0;
    if (this.icon != null) {
      int iconY = innerY;
      int iconHeight;
      // Example: with an icon 10 high and content 20 high, the icon is drawn 5 lower. If the icon
      // is taller, the content moves down by half the difference instead.
      if ((iconHeight = this.imageHeight) < this.contentHeightHint) {
        iconY = innerY + (this.contentHeightHint - iconHeight) / 2;
      } else {
        innerY += (iconHeight - this.contentHeightHint) / 2;
      }

      graphics.drawImage(this.icon, innerX, iconY, Graphics.TOP | Graphics.LEFT);
      innerX += this.imageSpace;
    }

    this.imageX = innerX;
    this.imageY = innerY;
    this.paintContent(innerX, innerY, contentStart, contentRight, graphics);
  }

  public final void computeSize(int hintWidth, int availableWidth) {
    // A pending style is applied here once, before any measuring.
    if (this.style != null && !this.styleApplied) {
      this.applyStyle(this.style);
    }

    int labelWidth = 0;
    int labelHeight = 0;
    if (this.textElement != null) {
      if (!this.textElement.dirty) {
        this.textElement.computeSize(hintWidth, availableWidth);
      }

      labelWidth = ((WrappedText) this.textElement).width;
      labelHeight = ((WrappedText) this.textElement).height;
    }

    int frame;
    // Example: margins 2 and 2, border 1 and padding 3 and 3 with no icon give 12, so
    // layoutContent gets the hint and the available width each reduced by 12.
    int horizontalFrame = (frame = this.leftMargin
        + this.borderWidth + this.innerLeft
        + this.innerRight + this.borderWidth
        + this.rightMargin) + this.imageSpace;
    this.layoutContent(hintWidth - horizontalFrame, availableWidth - horizontalFrame);
    // offset and contentHeightHint are read after layoutContent returns, so implementations report
    // content width and height through them.
    this.width = horizontalFrame + this.offset;
    int contentHeight = this.contentHeightHint;
    if (this.contentHeightHint < this.imageHeight) {
      contentHeight = this.imageHeight;
    }

    frame = this.topMargin + this.borderWidth + this.innerTop
        + this.innerBottom + this.borderWidth + this.bottomMargin;
    // Example: available width 100, item 70 and label 40 give 110, which does not fit, so the
    // label goes above and its height is added.
    if (this.width + labelWidth <= availableWidth) {
      this.width += labelWidth;
      this.labelBeside = true;
      // Label flag 512 forces the label above, even though its width was already added to the
      // item.
      if (this.textElement != null
          && (((WrappedText) this.textElement).flags & 512) != 0) {
        this.labelBeside = false;
        contentHeight += labelHeight;
      }

      // Grows the content so the framed item is at least as tall as a side label.
      if (contentHeight + frame < labelHeight) {
        contentHeight = labelHeight - frame;
      }
    } else {
      this.labelBeside = false;
      contentHeight += labelHeight;
    }

    // fillWidth takes all available width; otherwise the width is only capped to it.
    if (this.fillWidth) {
      this.width = availableWidth;
    } else if (this.width > availableWidth) {
      this.width = availableWidth;
    }

    this.height = contentHeight + frame;
    if (this.labelBeside) {
      this.drawX = this.width - this.leftMargin
          - this.rightMargin - labelWidth;
      this.drawY = contentHeight + frame - this.topMargin
          - this.bottomMargin;
    } else {
      this.drawX = this.width - this.leftMargin
          - this.rightMargin;
      this.drawY = contentHeight + frame - this.topMargin
          - this.bottomMargin - labelHeight;
    }

    // Marks the cached layout current until something invalidates it.
    this.dirty = true;
  }

  public abstract void layoutContent(int availableWidth, int availableHeight);

  public abstract void paintContent(int x, int y,
      int left, int right,
      Graphics graphics);

  public boolean handleKey(int keyCode, int action) {
    // Only action 8 is handled, and only when both a default command and a listener exist; only
    // then is the key consumed.
    if (action == 8 && this.defaultCommand != null
        && this.commandListener != null) {
      this.commandListener.commandAction2(this.defaultCommand,
          this);
      return true;
    } else {
      return false;
    }
  }

  /**
   * True while the item holds its focus style (between replaceStyle and setStyle).
   */
  public boolean hasActiveFocus() {
    return this.styleOverridden;
  }

  /**
   * Only records the state; used for a focused item, which keeps its focus style.
   */
  public void setActive(boolean activated, ValueTable style) {
    this.active = activated;
  }

  /**
   * An active item takes activeStyle, an inactive one style.
   */
  public void setActive(boolean activated, ValueTable style, ValueTable activeStyle) {
    this.active = activated;
    this.setStyle(activated ? activeStyle : style);
  }

  public boolean isSelectable() {
    return this.background != null ? this.background
        .isSelectable() : false;
  }

  public ValueTable replaceStyle(ValueTable newStyle) {
    ValueTable previous = this.style;
    // applyStyle also invalidates the layout. The previous style is returned so the caller can
    // pass it back to setStyle.
    this.applyStyle(newStyle);
    this.styleOverridden = true;
    if (this.commands != null) {
      Form form;
      // The form is told only when the item has commands and a screen.
      if ((form = this.getScreen()) != null) {
          form.onStyleReplaced(this);
      }
    }

    // Once the item has been painted with a height, rightEdge and height grow by 5; the next
    // computeSize recalculates height from the style.
    if (this.rightEdge != this.anchorY) {
      this.rightEdge += 5;
      this.height += 5;
    }

    return previous;
  }

  public void setStyle(ValueTable newStyle) {
    if (newStyle != null) {
      this.applyStyle(newStyle);
    } else {
      // Null drops background, border and style but keeps margins, padding, icon and the cached
      // size, and does not invalidate the layout.
      this.background = null;
      this.border = null;
      this.style = null;
    }

    this.styleOverridden = false;
    if (this.commands != null) {
      Form form;
      if ((form = this.getScreen()) != null) {
        form.onStyleRestored(this);
      }
    }

  }
}
