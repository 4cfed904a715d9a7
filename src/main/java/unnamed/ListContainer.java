/*
 * Holds child items and lays them out as a vertical stack or, when the style gives a column count,
 * as a grid, tracking one focused child and a vertical scroll offset. Mutators change the items
 * list; layoutContent copies it into cachedItems, measures each child, settles pending focus and
 * records column widths and row heights, which paintContent and moveFocus read, so layout must run
 * before they see new children. setFocusedItem restores the old child's saved style, gives the new
 * one defaultStyle and scrolls it into the bounds. handleKey offers each key to the focused child
 * before moving focus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListContainer extends Item {
    public ObjectList items = new ObjectList();
    public Item[] cachedItems;

    /**
     * While focusPending is set and dirty is clear, setFocusedItem only stores pendingFocusIndex;
     * layoutContent later focuses the first focusable child at or after that index.
     */
    public boolean focusPending;
    public int pendingFocusIndex;

    /**
     * defaultStyle is given to whichever child takes focus; focusedStyle keeps the style that
     * child's replaceStyle returned, so it can be put back when focus leaves.
     */
    public ValueTable defaultStyle;
    public ValueTable focusedStyle;

    /**
     * -1 while no child has focus; removeItem shifts it down when an earlier child goes, so it
     * keeps naming the same child.
     */
    public int focusedIndex = -1;
    public Item focusedItem;

    /**
     * 0 stacks the children; 1, 2 and 3 are grid modes chosen by applyStyleOptions from the column
     * entries of the style.
     */
    private int layoutMode;

    private int columns;
    /**
     * Filled by layoutContent (mode 3 widths come from the style) and read by paintContent;
     * rowCount is the number of grid rows, used by handleKey.
     */
    private int[] columnWidths;
    private int[] rowHeights;
    private int rowCount;
    /**
     * scrollable holds only when a scroll minimum other than -1 was given; scrollMin and scrollMax
     * are then the visible band, and scrollOffset is added to every child's painted y.
     */
    private boolean scrollable;
    public int scrollMin;
    public int scrollMax;
    public int scrollOffset;
    /**
     * Extra gap used when scrolling a child down into view, taken from the default child style's
     * descent and spacing plus its handler state or style size.
     */
    private int scrollPadding;
    /**
     * Lets paintContent reapply the focused child's style exactly once.
     */
    private boolean applyPending = true;
    /** Style of the label (textElement) before replaceStyle gave it sub-style 3. */
    private ValueTable savedStyle;

    public ListContainer(boolean focusable) {
        this(null, focusable, null, -1, -1);
    }

    public ListContainer(boolean focusable, ValueTable style) {
        this(null, focusable, style, -1, -1);
    }

    /**
     * Passing -1 for both scroll bounds makes the container non-scrollable; the two short
     * constructors do that.
     */
    public ListContainer(String title, boolean focusable, ValueTable style, int scrollMin, int scrollMax) {
        super(title, 0, 3, style);

        focusPending = focusable;

        // Falls back to Resources.defaultStyle for focused children only when no style has set
        // defaultStyle yet, adding that style's gap to scrollPadding.
        if (defaultStyle == null) {
            ValueTable defStyle = Resources.defaultStyle;

            defaultStyle = defStyle;
            scrollPadding += defStyle.descent + defStyle.spacing;

            if (defStyle.handler != null) {
                scrollPadding += defStyle.handler.state;
            } else if (defStyle.style != null) {
                scrollPadding += defStyle.style.size;
            }
        }

        flags |= 0x100;
        setScrollBounds(scrollMin, scrollMax);
    }

    /**
     * Margins shrink the band, e.g. (0, 300) with top margin 5 and bottom margin 8 gives 5..292;
     * scrollable tests the raw minimum, so -1 disables scrolling whatever the margins.
     */
    public final void setScrollBounds(int scrollMin, int scrollMax) {
        this.scrollMin = scrollMin + topMargin;
        this.scrollMax = scrollMax - bottomMargin;
        scrollable = scrollMin != -1;
    }

    /**
     * The child is in the list at once, but paintContent and moveFocus see it only after
     * layoutContent rebuilds cachedItems; focus is not changed.
     */
    public final void addItem(Item item) {
        // The position is reset so the item is placed fresh; a cachedWidth of -9999 marks an item
        // without a focus area of its own.
        item.anchorY = item.rightEdge = 0;
        item.cachedWidth = -9999;
        item.parent = this;

        items.add(item);

        // A set dirty flag is cleared and a repaint requested; every mutator in this class ends
        // with the same step.
        if (dirty) {
            dirty = false;
            requestRepaint();
        }
    }

    /**
     * Places item at index in the list; focus state and the other children's positions are left as
     * they are.
     */
    public final void insertItem(int index, Item item) {
        item.anchorY = item.rightEdge = 0;
        item.cachedWidth = -9999;
        item.parent = this;

        items.insert(index, item);

        if (dirty) {
            dirty = false;
            requestRepaint();
        }
    }

    /**
     * Returns the child that was at index. When that slot held focus, the old child gets its saved
     * style back (or Resources.unfocusedStyle) and the new child takes defaultStyle and becomes
     * focusedItem, without any scrolling.
     */
    public final Item replaceItem(int index, Item item) {
        item.parent = this;

        if (index == focusedIndex) {
            if (focusedItem != null) {
                focusedItem.setStyle((focusedStyle != null) ? focusedStyle : Resources.unfocusedStyle);
            }

            focusedStyle = item.replaceStyle(defaultStyle);
            focusedItem = item;
        }

        if (dirty) {
            dirty = false;
            requestRepaint();
        }

        return (Item) items.set(index, item);
    }

    public final Item getItem(int index) {
        return (Item) items.get(index);
    }

    /**
     * Every remaining child's position is reset so the next layout places it again, and scrolling
     * returns to the top.
     */
    public final Item removeItem(int index) {
        Item returnValue = (Item) items.remove(index);
        Item[] childs = (Item[]) items.toArray(new Item[items.size]);

        for (int i = 0; i < childs.length; i++) {
            Item item = childs[i];
            item.cachedWidth = -9999;
            item.anchorY = item.rightEdge = 0;
        }

        // If the removed child had focus, focus goes to the first focusable child that remains, or
        // becomes pending for layoutContent when none is focusable. Removing an earlier child
        // shifts focusedIndex down, e.g. focus 5 and remove 2 gives focus 4.
        if (index == focusedIndex) {
            boolean foundFocus = false;

            for (int i = 0; i < childs.length; i++) {
                Item currentItem = childs[i];

                if (currentItem.options != 0) {
                    setFocusedItem(i, currentItem);

                    foundFocus = true;
                    break;
                }
            }

            if (!foundFocus) {
                focusPending = true;
            }
        } else if (index < focusedIndex) {
            focusedIndex--;
        }

        scrollOffset = 0;

        if (dirty) {
            dirty = false;
            requestRepaint();
        }

        return returnValue;
    }

    /**
     * Empties cachedItems as well, so the next paint draws nothing even before a layout runs.
     */
    public final void clearItems() {
        items.clear();
        cachedItems = new Item[0];

        if (focusedIndex != -1) {
            focusPending = true;
            focusedIndex = -1;
        }

        scrollOffset = 0;

        if (dirty) {
            dirty = false;
            requestRepaint();
        }
    }

    /** Same as addItem. */
    public final void add(Item item) {
        addItem(item);
    }

    /** Same as removeItem. */
    public final Item remove(int index) {
        return removeItem(index);
    }

    /** Same as getItem. */
    public final Item get(int index) {
        return getItem(index);
    }

    /** Same as replaceItem. */
    public final Item set(int index, Item item) {
        return replaceItem(index, item);
    }

    /** Same as clearItems. */
    public final void clear() {
        clearItems();
    }

    /** Same as getItemCount. */
    public final int size() {
        return getItemCount();
    }

    public final int getItemCount() {
        return items.size;
    }

    /**
     * Returns a fresh copy of the list while dirty is clear, and the cachedItems snapshot while it
     * is set.
     */
    public final Item[] getItems() {
        if (!dirty) {
            return (Item[]) items.toArray(new Item[items.size]);
        }

        return cachedItems;
    }

    /**
     * Focuses the child at index only if its options are non-zero, the test used throughout this
     * class for focusable children; returns whether it did.
     */
    public final boolean focusItemAt(int index) {
        Item itemToFocus = (Item) items.get(index);

        if (itemToFocus.options != 0) {
            setFocusedItem(index, itemToFocus);

            return true;
        }

        return false;
    }

    /**
     * Deferred while focusPending is set and dirty is clear: only pendingFocusIndex is stored.
     * Refocusing the same child is skipped while its style is still overridden.
     */
    public final void setFocusedItem(int index, Item item) {
        if ((!focusPending) || dirty) {
            if ((index != focusedIndex) || (!item.styleOverridden)) {
                if (focusedItem != null) {
                    if (focusedStyle != null) {
                        focusedItem.setStyle(focusedStyle);
                    } else {
                        focusedItem.setStyle(Resources.unfocusedStyle);
                    }
                }

                focusedStyle = item.replaceStyle(defaultStyle);
                focusedIndex = index;
                focusedItem = item;

                // Only when this container's anchorY and rightEdge differ: the child's focus area
                // is copied into this container's fields relative to imageX and imageY, from its
                // cached focus area or, for a child without one, from its anchor and size.
                if (anchorY != rightEdge) {
                    // -9999 marks an item without a focus area of its own
                    if (item.cachedWidth != -9999) {
                        cachedWidth = item.imageX - imageX + item.cachedWidth;
                        ySpacing = item.ySpacing;

                        xSpacing = item.imageY - imageY + item.xSpacing;
                        maxWidth = item.maxWidth;
                    } else {
                        cachedWidth = item.anchorX - imageX;
                        ySpacing = item.width;

                        xSpacing = item.anchorY - imageY;
                        maxWidth = item.height;
                    }

                    // The child's anchorY..rightEdge span is brought into the band. With band
                    // 20..300 a child at 280..340 scrolls by -40; one at 250..600 would lose its
                    // top, so it scrolls by 20-250+10 = -220 instead. A child above the band
                    // scrolls back to offset 0 when in the first row (or index 0 in a stack),
                    // otherwise down by the gap plus scrollPadding.
                    if (scrollable) {
                        int min = item.anchorY;
                        int max = item.rightEdge;
                        int scrollDiff = 0;

                        if (max > scrollMax) {
                            scrollDiff = scrollMax - max;

                            if ((min + scrollDiff) < scrollMin) {
                                scrollDiff = scrollMin - min + 10;
                            }
                        } else if (min < scrollMin) {
                            if ((index == 0) || (index < columns)) {
                                scrollDiff = -1 * scrollOffset;
                            } else {
                                scrollDiff = scrollMin - min + scrollPadding;
                            }
                        }

                        scrollOffset += scrollDiff;
                    }
                }

                dirty = false;
            }
        } else {
            pendingFocusIndex = index;
        }
    }

    /**
     * Measures children, resolves pending focus and sets offset and contentHeightHint. The grid
     * path runs only with more than one child.
     */
    public void layoutContent(int availWidth, int availHeight) {
        Item[] childs = cachedItems = (Item[]) items.toArray(new Item[items.size]);

        // A pending index past the end restarts the focus search from the first child.
        if ((focusPending) && (pendingFocusIndex >= childs.length)) {
            pendingFocusIndex = 0;
        }

        // Grid layout; mode 0 or a single child takes the stack branch below.
        if ((layoutMode != 0) && (childs.length > 1)) {
            boolean equalWidth = layoutMode == 2;
            int i;

            // Modes 1 and 2 start every column at one width: mode 2 offers each child the whole
            // width minus gaps, mode 1 an equal share. With width 240, 3 columns and outerTop 4
            // that is 232 against 77.
            if (layoutMode != 3) {
                int itemWidth;

                if (equalWidth) {
                    itemWidth = availWidth - (columns - 1) * outerTop;
                } else {
                    itemWidth = (availWidth - (columns - 1) * outerTop) / columns;
                }

                columnWidths = new int[columns];

                for (i = 0; i < columns; i++) {
                    columnWidths[i] = itemWidth;
                }
            } else {
                // Mode 3 keeps the widths from the style; a column set to -1 takes what the others
                // leave, e.g. 60,-1,40 in 240 gives the middle column 140.
                int totalWidth = 0;
                int itemToAdjust = -1;

                for (i = 0; i < columns; i++) {
                    int columnWidth = columnWidths[i];

                    if (columnWidth == -1) {
                        itemToAdjust = i;
                    } else {
                        totalWidth += columnWidth;
                    }
                }

                if (itemToAdjust != -1) {
                    columnWidths[itemToAdjust] = availWidth - totalWidth;
                }
            }

            // Rows round up: 7 children in 3 columns make 3 rows.
            rowCount = childs.length / columns + ((childs.length % columns) != 0 ? 1 : 0);
            rowHeights = new int[rowCount];

            int maxRowHeight = 0;
            int totalHeight = 0;
            int row = 0;
            int col = 0;
            int[] maxColWidth = null;

            if (equalWidth) {
                maxColWidth = new int[columns];
            }

            int maxWidth = 0;

            for (i = 0; i < childs.length; i++) {
                Item child = childs[i];
                int prefWidth = columnWidths[col];

                int width = child.getWidth(prefWidth, prefWidth);
                int height = child.getHeight(prefWidth, prefWidth);

                // Focus settles on the first focusable child at or after pendingFocusIndex; that
                // child is measured again because the focus style can change its size.
                if ((focusPending) && (i >= pendingFocusIndex) && (child.options != 0)) {
                    focusPending = false;
                    setFocusedItem(i, child);

                    height = child.getHeight(prefWidth, prefWidth);
                    width = child.getWidth(prefWidth, prefWidth);
                }

                if (height > maxRowHeight) {
                    maxRowHeight = height;
                }

                if (equalWidth) {
                    if (width > maxColWidth[col]) {
                        maxColWidth[col] = width;
                    }
                }

                if (width > maxWidth) {
                    maxWidth = width;
                }

                col++;

                // A full row records its tallest child and adds it, plus the row gap outerLeft, to
                // the total height.
                if (col == columns) {
                    col = 0;
                    rowHeights[row] = maxRowHeight;
                    totalHeight += maxRowHeight + outerLeft;

                    maxRowHeight = 0;
                    row++;
                }
            }

            // Mode 2 now fits the measured widths. Columns whose widest child fits the equal share
            // keep that width; if all widths together fit, they are used as they are. Otherwise
            // the width left after the narrow columns is split among the wide ones, e.g. bounds
            // 232, share 77, widest [50,150,120]: 320 is too wide, so 50 stays and the others get
            // (232-50)/2 = 91.
            if (equalWidth) {
                int availBounds = availWidth - (columns - 1) * outerTop;
                int availWidth2 = (availWidth - (columns - 1) * outerTop) / columns;
                int consumed = 0;
                int columnsLeft = columns;
                int columnsWidth = 0;

                for (i = 0; i < maxColWidth.length; i++) {
                    int innerColumnWidth = maxColWidth[i];

                    if (innerColumnWidth <= availWidth2) {
                        consumed += innerColumnWidth;
                        columnsLeft--;
                    }

                    columnsWidth += innerColumnWidth;
                }

                if (columnsWidth <= availBounds) {
                    columnWidths = maxColWidth;
                } else {
                    // columnsLeft is at least 1 here: if every column fitted the share, their sum
                    // could not exceed the bounds.
                    int prefWidth = (availBounds - consumed) / columnsLeft;
                    int[] adjustedColumnWidths = new int[columns];

                    totalHeight = 0;
                    row = 0;
                    col = 0;
                    maxRowHeight = 0;

                    for (i = 0; i < childs.length; i++) {
                        Item child = childs[i];
                        // Sizes from the first pass are reused unless the child is wider than the
                        // new width, in which case it is measured again at that width.
                        int width = child.width;
                        int height = child.height;

                        if (maxColWidth[col] > availWidth2) {
                            if (width > prefWidth) {
                                child.dirty = false;

                                width = child.getWidth(prefWidth, prefWidth);
                                height = child.getHeight(prefWidth, prefWidth);
                            }

                            if (width > adjustedColumnWidths[col]) {
                                adjustedColumnWidths[col] = width;
                            }
                        } else {
                            adjustedColumnWidths[col] = maxColWidth[col];
                        }

                        if (height > maxRowHeight) {
                            maxRowHeight = height;
                        }

                        col++;

                        if (col == columns) {
                            col = 0;
                            rowHeights[row] = maxRowHeight;
                            totalHeight += maxRowHeight + outerLeft;

                            maxRowHeight = 0;
                            row++;
                        }
                    }

                    columnWidths = adjustedColumnWidths;
                }
            } else if ((layoutMode == 1) && !fillWidth) {
                for (i = 0; i < columnWidths.length; i++) {
                    columnWidths[i] = maxWidth;
                }
            }

            // A last, partly filled row still counts toward the heights.
            if (col != 0) {
                rowHeights[row] = maxRowHeight;
                totalHeight += maxRowHeight + outerLeft;
            }

            int realContentWidth = 0;

            // The content width includes one outerTop gap per column, the last one too.
            for (i = 0; i < columnWidths.length; i++) {
                realContentWidth += columnWidths[i] + outerTop;
            }

            offset = realContentWidth;
            contentHeightHint = totalHeight;
        } else {
            int myContentWidth = 0;
            int totalHeight = 0;
            boolean containsFocusable = false;

            for (int i = 0; i < childs.length; i++) {
                Item child = childs[i];
                int width = child.getWidth(availWidth, availHeight);
                int height = child.getHeight(availWidth, availHeight);

                if (child.options != 0) {
                    containsFocusable = true;
                }

                if ((focusPending) && (i >= pendingFocusIndex) && (child.options != 0)) {
                    focusPending = false;

                    setFocusedItem(i, child);

                    height = child.getHeight(availWidth, availHeight);
                    width = child.getWidth(availWidth, availHeight);
                }

                if (width > myContentWidth) {
                    myContentWidth = width;
                }

                totalHeight += height + outerLeft;
            }

            // The stack is focusable (options 3) only when at least one child is.
            if (!containsFocusable) {
                options = 0;
            } else {
                options = 3;
            }

            contentHeightHint = totalHeight;
            offset = myContentWidth;
        }
    }

    /**
     * Paints from the cachedItems snapshot of the last layout, shifted down by scrollOffset.
     */
    public void paintContent(int tx, int ty, int left, int w, Graphics g) {
        int yPos = ty + scrollOffset;
        Item[] childs = null;

        // The snapshot reference is read while holding the items list's monitor.
        synchronized (items) {
            childs = cachedItems;
        }

        // Grid: each child is bounded by its column, columns advance by width plus outerTop and
        // rows by their recorded height plus outerLeft.
        if ((layoutMode != 0) && (childs.length != 1)) {
            int xPos = left;
            int x = 0;
            int y = 0;

            for (int i = 0; i < childs.length; i++) {
                Item item = childs[i];
                int maxWidth = columnWidths[x];

                item.paint(xPos, yPos, xPos, xPos + maxWidth, g);

                xPos += maxWidth + outerTop;
                x++;

                if (x == columns) {
                    x = 0;
                    yPos += rowHeights[y] + outerLeft;
                    xPos = left;
                    y++;
                }
            }
        } else {
            // Without fillWidth the stack is only as wide as its widest child.
            if (!fillWidth) {
                w = left + offset;
            }

            for (int i = 0; i < childs.length; i++) {
                Item item = childs[i];

                item.paint(tx, yPos, left, w, g);

                yPos += item.height + outerLeft;
            }
        }

        // Runs once, since applyPending is never set again: a focused child still holding the
        // focus style gets its saved style back and is focused anew, so setFocusedItem repeats its
        // style swap and scroll after this paint, then a repaint follows.
        if ((applyPending) && (focusedItem != null) && (focusedItem.styleOverridden)) {
            applyPending = false;
            focusedItem.setStyle(focusedStyle);

            setFocusedItem(focusedIndex, focusedItem);
            requestRepaint();
        }
    }

    /**
     * Returns true when the key was used: by the focused child, by a focus move, or by a 10-pixel
     * scroll step.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        if (items.size == 0) {
            return false;
        }

        if (focusedItem != null) {
            Item currentFocusedItem = focusedItem;

            if (currentFocusedItem.handleKey(keyCode, gameAction)) {
                // After the child uses a key, its focus area, from imageY plus xSpacing over
                // maxWidth, is scrolled back inside the band, unless the child has no focus area.
                if ((scrollable) && (currentFocusedItem.cachedWidth != -9999)) {
                    int currentMax = currentFocusedItem.imageY + currentFocusedItem.xSpacing + currentFocusedItem.maxWidth;
                    int currentMin = currentFocusedItem.imageY + currentFocusedItem.xSpacing;

                    if (currentMax > scrollMax) {
                        scrollOffset -= currentMax - scrollMax;
                    } else if (currentMin < scrollMin) {
                        scrollOffset += scrollMin - currentMin;
                    }
                }

                return true;
            }
        }

        boolean focusMoved = false;

        // Right and down move forward, left and up backward, except when the action comes from the
        // number keys 6, 8, 4 and 2.
        if (((gameAction == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) || ((gameAction == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8))) {
            // Down in a grid above the last row tries the cell below first: moveFocus starts at
            // focusedIndex+columns-1 and steps once, so with 3 columns focus 1 tests 4.
            if ((gameAction == Canvas.DOWN) && (layoutMode != 0) && ((focusedIndex / columns) < (rowCount - 1))) {
                focusMoved = moveFocus(true, columns - 1);
            }

            if (!focusMoved) {
                focusMoved = moveFocus(true, 0);
            }

            // With nothing left to focus, content still reaching past the band scrolls up by 10
            // pixels.
            if ((!focusMoved) && scrollable && (rightEdge + scrollOffset > scrollMax)) {
                scrollOffset -= 10;
                focusMoved = true;
            }
        } else if (((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) || ((gameAction == Canvas.UP) && (keyCode != Canvas.KEY_NUM2))) {
            // Up mirrors this: with 3 columns focus 4 tests 1.
            if ((gameAction == Canvas.UP) && (layoutMode != 0) && ((focusedIndex / columns) > 0)) {
                focusMoved = moveFocus(false, -(columns - 1));
            }

            if (!focusMoved) {
                focusMoved = moveFocus(false, 0);
            }

            // Scrolls back by 10 pixels, stopping at 0.
            if ((!focusMoved) && scrollable && (scrollOffset < 0)) {
                scrollOffset += 10;

                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }

                focusMoved = true;
            }
        }

        return focusMoved;
    }

    /**
     * Steps from focusedIndex+elementOffset, forward or backward, to the next child with non-zero
     * options in the last layout's snapshot and focuses it. A start past the end becomes length-2
     * and a negative one becomes 1.
     */
    private boolean moveFocus(boolean elementsBefore, int elementOffset) {
        if (cachedItems == null) {
            return false;
        }

        int index = focusedIndex + elementOffset;

        if (index > cachedItems.length) {
            index = cachedItems.length - 2;
        }

        if (index < 0) {
            index = 1;
        }

        Item item = null;
        // decides whether the search may wrap around to the other end of the list
        boolean focusMoved = scrollable;

        // Wrapping is allowed only when scrollable and at the matching end: forward when offset
        // plus height stays within scrollMax, backward at offset 0. It happens at most once, so
        // the loop always ends.
        if (focusMoved) {
            if (elementsBefore) {
                focusMoved = scrollOffset + height <= scrollMax;
            } else {
                focusMoved = scrollOffset == 0;
            }
        }

        do {
            if (elementsBefore) {
                if (++index >= cachedItems.length) {
                    if (focusMoved) {
                        focusMoved = false;
                        index = 0;
                    } else {
                        break;
                    }
                }
            } else {
                if (--index < 0) {
                    if (focusMoved) {
                        focusMoved = false;
                        index = cachedItems.length - 1;
                    } else {
                        break;
                    }
                }
            }

            item = cachedItems[index];
        } while (item.options == 0);

        // The loop may stop on a non-focusable child or on none at all; focus then stays where it
        // was.
        if ((item != null) && (item.options != 0)) {
            setFocusedItem(index, item);

            return true;
        }

        return false;
    }

    public final void applyStyle(ValueTable style) {
        applyStyleOptions(style, false);
    }

    /**
     * With ignoreBorderStyles the background, border, inner insets and border width set by the
     * style are dropped.
     */
    public void applyStyleOptions(ValueTable style, boolean ignoreBorderStyles) {
        super.applyStyle(style);

        if (ignoreBorderStyles) {
            background = null;
            border = null;
            innerLeft = innerTop = innerRight = innerBottom = borderWidth = 0;
        }

        ValueTable listStyle;

        // Style entry 1, if present, becomes the style for focused children and sets scrollPadding
        // anew.
        if ((listStyle = (ValueTable) style.getObject(1)) != null) {
            defaultStyle = listStyle;

            scrollPadding = listStyle.descent + listStyle.spacing;

            if (listStyle.handler != null) {
                scrollPadding += listStyle.handler.state;
            } else if (listStyle.style != null) {
                scrollPadding += listStyle.style.size;
            }
        }

        // Without entry 4 the children stack. Entry 4 is the column count; entry 5 then picks the
        // grid: none or normal gives mode 2, equal gives mode 1, and a comma list of exactly that
        // many widths gives mode 3, while a list of another length keeps mode 2. A part that is
        // not a number makes parseInt throw NumberFormatException.
        layoutMode = 0;

        Integer columnCount;

        if ((columnCount = style.getInteger(4)) != null) {
            columns = columnCount.intValue();
            layoutMode = 2;

            String columnConfig;

            if ((columnConfig = style.getString(5)) != null) {
                if ("equal".equals(columnConfig)) {
                    layoutMode = 1;
                    return;
                } else if ("normal".equals(columnConfig)) {
                    return;
                }

                String[] configParts = TextUtils.split(columnConfig, ',');

                if (configParts.length != columns) {
                    layoutMode = 2;
                    return;
                }

                layoutMode = 3;
                columnWidths = new int[columns];

                for (int i = 0; i < configParts.length; i++) {
                    columnWidths[i] = Integer.parseInt(configParts[i]);
                }

                layoutMode = 3;
            }
        }
    }

    /**
     * Without a focusable child, the container itself takes the style. Otherwise focus returns to
     * the remembered child, or the first focusable one. Sub-style 3 goes onto textElement, and the
     * previous style is kept for leave. Returns the focused child's style.
     */
    public ValueTable replaceStyle(ValueTable style) {
        if (items.size == 0) {
            return super.replaceStyle(defaultStyle);
        }

        styleOverridden = true;

        if (focusedIndex == -1) {
            Item[] listItems = getItems();

            for (int i = 0; i < listItems.length; i++) {
                Item item;

                if ((item = listItems[i]).options != 0) {
                    focusedIndex = i;
                    break;
                }
            }

            if (focusedIndex == -1) {
                return super.replaceStyle(defaultStyle);
            }
        }

        Item currentFocusedItem = ((Item) items.get(focusedIndex));

        setFocusedItem(focusedIndex, currentFocusedItem);

        styleOverridden = true;

        // The enclosing form is told through onStyleReplaced only when the focused child has no
        // screen set; setStyle mirrors this with onStyleRestored.
        if (currentFocusedItem.screen == null) {
            Form base = getScreen();

            if (base != null) {
                base.onStyleReplaced(this);
            }
        }

        ValueTable currentStyle;

        if (textElement != null) {
            if ((currentStyle = (ValueTable) style.getObject(3)) != null) {
                savedStyle = textElement.style;

                textElement.applyStyle(currentStyle);
            }
        }

        return currentFocusedItem.style;
    }

    /**
     * Reverses replaceStyle: the focused child gets back its saved style and the label returns to
     * savedStyle if it was changed; with no children or no focus the container takes style itself.
     */
    public void setStyle(ValueTable style) {
        if ((items.size == 0) || (focusedIndex == -1)) {
            super.setStyle(style);

            return;
        }

        styleOverridden = false;

        Item currentFocusedItem = (Item) items.get(focusedIndex);

        currentFocusedItem.setStyle(focusedStyle);

        styleOverridden = false;

        if (currentFocusedItem.screen == null) {
            Form base = getScreen();

            if (base != null) {
                base.onStyleRestored(this);
            }
        }

        if ((textElement != null) && (savedStyle != null) && (textElement.style != savedStyle)) {
            textElement.applyStyle(savedStyle);
        }
    }

    public final boolean hasActiveFocus() {
        if (focusedItem != null) {
            boolean hasFocus = focusedItem.hasActiveFocus();

            return hasFocus;
        }

        return false;
    }

    /**
     * onShow and onHide forward to every child that getItems returns.
     */
    public final void onShow() {
        Item[] currentItems = getItems();

        for (int i = 0; i < currentItems.length; i++) {
            Item item = currentItems[i];

            item.onShow();
        }
    }

    public final void onHide() {
        Item[] currentItems = getItems();

        for (int i = 0; i < currentItems.length; i++) {
            Item item = currentItems[i];

            item.onHide();
        }
    }

    /**
     * The three-argument form reaches the superclass only while the style is not overridden.
     * defaultStyle follows the state, so the next focused child gets the active or normal style,
     * and every child is switched as well.
     */
    public final void setActive(boolean activated, ValueTable style, ValueTable activeStyle) {
        if (styleOverridden) {
            super.setActive(activated, style);
        } else {
            super.setActive(activated, style, activeStyle);
        }

        if (activated) {
            defaultStyle = activeStyle;
        } else {
            defaultStyle = style;
        }

        if (items != null) {
            for (int i = 0; i < items.size; i++) {
                Item item = (Item) items.get(i);

                item.setActive(activated, style, activeStyle);
            }
        }
    }
}
