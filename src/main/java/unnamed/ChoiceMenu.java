/*
 * Implements a list of labelled entries with optional icons, whose selection rule depends on the
 * type given to the constructor. Type 1 allows a single selection, type 3 a single selection that
 * follows the focus, type 2 independent checked entries, and type 4 a collapsible ticker. The
 * ticker shows only the selected label with an arrow until a key expands it. Entries are IconItem
 * objects in the inherited items container, and deleteItem shifts selectedIndex to keep it in
 * step. In ticker mode, tickerActive switches painting, layout and key handling between the
 * one-line ticker and the full list; scrollToSelected expands it and resetTicker collapses it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A menu that can have single or multiple choices.
 */
public final class ChoiceMenu extends ListContainer {
    /**
     * Type codes accepted by the constructor; any other value makes it throw
     * IllegalArgumentException.
     */
    private static final int CHOICE_MULTIPLE = 2;
    private static final int CHOICE_EXCLUSIVE = 1;
    private static final int CHOICE_EXCLUSIVE_OPTIONAL = 3;
    private static final int CHOICE_TICKER = 4;

    /**
     * Shared by every menu: getArrowIcon draws it once, with the colors of the menu that first
     * asks for it, and later calls return the same image.
     */
    private static Image arrowIcon;
    public Command selectCommand;

    /**
     * Position of the single selected entry, or -1 when there is none; type 2 menus do not use it,
     * and getSelectedIndex reads focusedIndex instead when optionalSelect is set.
     */
    private int selectedIndex = -1;
    private final int type;
    private boolean optionalSelect;

    private boolean hasTicker;
    private ImageItem ticker;
    /**
     * True while the menu shows only the ticker; false while the full list is expanded for
     * choosing.
     */
    private boolean tickerActive;
    /**
     * Holds drawY from the moment the list was expanded, so resetTicker can scroll the parent back
     * by the height gained.
     */
    private int savedScrollY;
    /**
     * Set for type 2, where each entry keeps its own checked state and getSelectedIndex returns
     * -1.
     */
    private boolean readOnly;
    private int foregroundColor = 0;
    private int background2 = 0xffffff;

    public ChoiceMenu(final String label,
                      final int type,
                      final ValueTable values) {
        this(label, type, new String[0], (Image[])null, values, false);
    }

    public ChoiceMenu(final String label,
                      final int type,
                      final String[] labels,
                      final Image[] icons,
                      final ValueTable values) {
        this(label, type, labels, icons, values, false);
    }

    public ChoiceMenu(final String label,
                      final int type,
                      final String[] labels,
                      final Image[] icons,
                      final ValueTable values,
                      final boolean showArrow) {
        super(label, false, values, -1, -1);

        switch (type) {
            case (CHOICE_EXCLUSIVE):
                break;
            case (CHOICE_EXCLUSIVE_OPTIONAL):
                // Type 3 needs showArrow true; otherwise construction fails before any entry is
                // added.
                if (!showArrow) {
                    throw new IllegalArgumentException();
                }
                optionalSelect = true;
                focusPending = true;
                break;
            case (CHOICE_MULTIPLE):
                readOnly = true;
                break;
            case (CHOICE_TICKER):
                hasTicker = true;
                tickerActive = true;
                // The ticker shares this menu's style and has it as parent; its arrow image is
                // filled in later by layoutContent.
                ticker = new ImageItem(null, null, style);
                ticker.alignRight = true;
                ticker.options = 2;
                ticker.parent = this;
                break;
            default:
                throw new IllegalArgumentException();
        }

        this.type = type;
        // When icons is given it must be at least as long as labels, because it is read at the
        // same positions.
        for (int i = 0; i < labels.length; i++) {
            final Image icon = icons != null ? icons[i] : null;
            appendItem(labels[i], icon, values);
        }
    }

    /**
     * Draws a 9 by 12 icon: a line across the top row, and a downward arrow whose stem covers
     * columns 3 to 5 and whose head widens to columns 1 to 7 at row 7.
     */
    public final Image getArrowIcon() {
        if (ChoiceMenu.arrowIcon == null) {
            ChoiceMenu.arrowIcon = Image.createImage(9, 12);
            final Graphics graphics = arrowIcon.getGraphics();
            graphics.setColor(this.background2);
            graphics.fillRect(0, 0, 10, 13);
            graphics.setColor(this.foregroundColor);
            graphics.drawLine(0, 0, 9, 0);
            graphics.drawLine(3, 3, 3, 9);
            graphics.drawLine(4, 3, 4, 10);
            graphics.drawLine(5, 3, 5, 9);
            graphics.drawLine(2, 8, 6, 8);
            graphics.drawLine(1, 7, 7, 7);
        }
        return ChoiceMenu.arrowIcon;
    }

    public final String getItemLabel(final int index) {
        return ((IconItem)this.items.getItem(index)).text;
    }

    public final Image getItemImage(final int index) {
        return ((IconItem)this.items.getItem(index)).image;
    }

    public final int appendItem(final String label, final Image icon) {
        return appendItem(label, icon, (ValueTable)null);
    }

    /**
     * An entry of this menu; entries take the focus, so the menu itself can take it in a form.
     */
    private IconItem entry(final String label, final Image icon, final ValueTable values) {
        final IconItem item = new IconItem(label, icon, type, values);
        item.options = 3;
        return item;
    }

    public final int appendItem(final String label,
                                final Image icon,
                                final ValueTable values) {
        addItem(entry(label, icon, values));
        // In ticker mode, the first entry appended while nothing is selected becomes the
        // selection, and the ticker shows its label at once.
        if (hasTicker && tickerActive && selectedIndex == -1) {
        	ticker.setText(label);
            selectedIndex = 0;
        }
        // Returns the new entry's position, which is the last index once addItem has appended it;
        // for example, the third append returns 2.
        return items.size - 1;
    }

    public final void insertItem(final int index,
                                 final String label,
                                 final Image icon,
                                 final ValueTable values) {
    	insertItem(index, entry(label, icon, values));
    }

    public final void setItem(final int index,
                              final String label,
                              final Image icon,
                              final ValueTable values) {
        IconItem item = (IconItem)this.items.getItem(index);
        item.setLabel(label);
        // A null icon or null values keeps the entry's current one; only the label is always
        // replaced.
        if (icon != null) {
            item.setIcon(icon);
        }
        if (values != null) {
            item.applyStyle(values);
        }
        if (this.dirty) {
            this.dirty = false;
            this.requestRepaint();
        }
    }

    public final void deleteItem(final int index) {
    	removeItem(index);
    	
        // In ticker mode, deleting the selected entry moves the selection to entry 0 while the
        // ticker is showing. It leaves the selection at -1 when the list is now empty or is
        // expanded.
        if (hasTicker) {
            if (selectedIndex == index) {
                if (items.size <= 0) {
                    selectedIndex = -1;
                    return;
                }
                selectedIndex = -1;
                if (tickerActive) {
                    setItemSelected(0, true);
                }
                return;
            }
            else if (index < selectedIndex) {
            	// Entries after the deleted one move down by one, so the index follows its entry:
            	// with entry 3 selected, deleting entry 1 leaves 2.
            	selectedIndex--;
            }
            return;
        }

        // Outside ticker mode the selection is cleared or shifted in the same way, without picking
        // a replacement.
        if (selectedIndex == index) {
            selectedIndex = -1;
        }
        else if (index < selectedIndex) {
            selectedIndex--;
        }
    }
    
    public final void deleteAll() {
    	clear();
        selectedIndex = -1;
    }
    
    public final int getSelectedIndex() {
        // An empty menu reports -1 whatever index is stored.
        if (readOnly || this.items.size == 0) {
            return -1;
        }
        // Type 3 treats the focused entry as the selection.
        return optionalSelect ? focusedIndex : selectedIndex;
    }

    public final void setItemSelected(final int index, final boolean select) {
        // Type 2 sets or clears the flag of that one entry. Other types ignore select false, so
        // through this method a single selection can only be moved, not removed.
        if (readOnly) {
            IconItem item = (IconItem)this.items.getItem(index);
            item.setSelected(select);
        }
        else {
            if (!select) {
                return;
            }
            // The previous entry is cleared first, so at most one entry carries the selected flag.
            if (selectedIndex != -1) {
                ((IconItem)this.items.getItem(selectedIndex)).setSelected(false);
            }
            IconItem item = (IconItem)this.items.getItem(index);
            item.setSelected(true);
            selectedIndex = index;
            // When dirty is set, the focus moves at once; otherwise the index is stored in
            // pendingFocusIndex and focusPending asks for it to be applied later.
            if (this.dirty) {
                setFocusedItem(index, item);
            }
            else {
                focusPending = true;
                pendingFocusIndex = index;
            }
            
            // The ticker label follows the selection even while the list is expanded.
            if (hasTicker) {
            	ticker.setText(item.text);
            }
        }
        if (this.dirty) {
            this.dirty = false;
            this.requestRepaint();
        }
    }

    public final void paintContent(final int x,
                                   final int y,
                                   final int width,
                                   final int height,
                                   final Graphics g) {
        // While collapsed, only the ticker is painted; the entries are drawn only when expanded or
        // outside ticker mode.
        if (hasTicker && tickerActive) {
            ticker.paint(x, y, width, height, g);
        }
        else {
            super.paintContent(x, y, width, height, g);
        }
    }

    public final void layoutContent(int width, int height) {
    	
        super.layoutContent(width, height);
        
        if (hasTicker) {
        	// The arrow is fetched at layout time rather than in the constructor, and only once
        	// per menu.
        	if (ticker.image == null) {
        		ticker.image = getArrowIcon();
        	}
            
            if (tickerActive) {
                // Until a selection has set the ticker text, the ticker shows the first entry's
                // label.
                if (ticker.textElement == null && this.items.size > 0) {
                	IconItem iconItem = (IconItem)this.items.getItem(0);
                	ticker.setText(iconItem.text);
                }
                if (!ticker.dirty) {
                    // w sums the left and right margins, borders and inner padding, and is added
                    // to both the width and the height given to the ticker. With margins 2,
                    // borders 1 and padding 3 on each side, w is 12 and a 100 by 40 area becomes
                    // 112 by 52.
                    int w = leftMargin + borderWidth + innerLeft + rightMargin + borderWidth + innerRight;
                    ticker.computeSize(width + w, height + w);
                }
                // The menu takes the ticker's painted size (label and arrow) so the container sizes it as
                // the one-line ticker.
                offset = ticker.width;
                contentHeightHint = ticker.height;
            }
        }
    }

    /**
     * Collapses the expanded list back to the ticker. If the menu is now drawn higher than when it
     * was expanded, the parent container is scrolled by the difference: savedScrollY 80 and drawY
     * 50 add 30 to the parent's scrollOffset.
     */
    private void resetTicker() {
        tickerActive = true;
        int deltaY;
        if ((deltaY = savedScrollY - drawY) > 0 && parent instanceof ListContainer) {
            ((ListContainer)parent).scrollOffset += deltaY;
        }
        // cachedWidth is set to a sentinel here, and clearLayoutCache at the end discards the
        // expanded layout.
        cachedWidth = -9999;
        // A negative scrollOffset is moved back by the height lost on collapse and capped at 0.
        // For example, -50 with a hint of 120 and a ticker 20 high becomes 50 and is then capped
        // to 0.
        if (scrollOffset < 0) {
            scrollOffset += contentHeightHint - ticker.height;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        clearLayoutCache();
    }

    /**
     * Expands the ticker into the full list with the selected entry focused, and saves drawY for
     * resetTicker. If the selected cached entry's anchorY differs from its rightEdge, xSpacing,
     * maxWidth and ySpacing come from that entry: outerLeft 2, entry height 18 and selection 3
     * give xSpacing 60. Otherwise xSpacing is 0 and the other two come from this menu's own height
     * plus 20 and its width.
     */
    private void scrollToSelected() {
        savedScrollY = drawY;
        tickerActive = false;
        focusItemAt(selectedIndex);
        final Item item;
        if ((item = cachedItems[selectedIndex]).anchorY != item.rightEdge) {
            xSpacing = (outerLeft + item.height) * selectedIndex;
            maxWidth = item.height;
            ySpacing = item.width;
            cachedWidth = 0;
        }
        else {
            xSpacing = 0;
            maxWidth = height + 20;
            ySpacing = width;
            cachedWidth = 0;
        }
    }

    public final boolean handleKey(final int param, final int action) {
        // An empty menu consumes no key.
        if (this.items.size == 0) {
            return false;
        }
        int index;
        boolean completed = false;
        
        // While collapsed, keys do not reach the inherited list handling, so the hidden focus does
        // not move.
        if (!hasTicker || !tickerActive) {
            completed = super.handleKey(param, action);
        }
        
        if (!completed) {
            // Action 8 acts on the focused entry: type 2 toggles it, the ticker either expands or
            // commits the focused entry and collapses, and the other types select it.
            if (action == 8) {
                if (readOnly) {
                    final IconItem item = (IconItem)this.focusedItem;
                    item.toggle();
                }
                else if (hasTicker) {
                    if (tickerActive) {
                        scrollToSelected();
                    }
                    else {
                        setItemSelected(focusedIndex, true);
                        resetTicker();
                    }
                    
                    clearLayoutCache();
                }
                else {
                    setItemSelected(focusedIndex, true);
                    final Form screen;
                    // For type 3, a selection makes the select command (this menu's own or
                    // List.SELECT_COMMAND) the screen's default command.
                    if (optionalSelect && (screen = this.getScreen()) != null) {
                        screen.setDefaultCommand(selectCommand != null ? selectCommand : List.SELECT_COMMAND);
                    }
                }
                // Focus is requested again inside an ItemList screen, except for type 3 and while
                // the ticker list stays expanded.
                if (type != CHOICE_EXCLUSIVE_OPTIONAL && (!hasTicker || tickerActive) && this.getScreen() instanceof ItemList) {
                    this.requestFocus();
                }
                return true;
            }
            else {
                // Key codes 49 to 57 are the characters '1' to '9' and pick entries 0 to 8
                // directly: '3' (51) selects entry 2 if the menu has at least three entries.
                if (param >= 49 && param <= 57) {
                    if ((index = param - 49) < this.items.size) {
                        // A collapsed ticker ignores digits; an expanded one takes the choice and
                        // collapses.
                        if (!hasTicker || !tickerActive) {
                            setItemSelected(index, true);
                            if (hasTicker) {
                                resetTicker();
                            }
                            if (type != CHOICE_EXCLUSIVE_OPTIONAL && this.getScreen() instanceof ItemList) {
                                this.requestFocus();
                            }
                            final Form screen2;
                            if (optionalSelect && (screen2 = this.getScreen()) != null) {
                                screen2.setDefaultCommand((selectCommand != null) ? selectCommand : List.SELECT_COMMAND);
                            }
                            return true;
                        }
                    }
                }
                else if (hasTicker && !tickerActive) {
                    // Any other key that the expanded list did not consume collapses it.
                    resetTicker();
                    return true;
                }
            }

        }
        // Digits beyond the entry count, and other unhandled keys, return the inherited result.
        return completed;
    }
  
    public final void setStyle(final ValueTable style) {
        // In ticker mode, a new style goes to the ticker while collapsed, or first collapses the
        // list while expanded. The menu then applies the style to itself and tells the screen
        // through onStyleRestored.
        if (hasTicker) {
            if (tickerActive) {
                ticker.applyStyle(style);
            }
            else {
                tickerActive = true;
                clearLayoutCache();
            }
            this.applyStyle(style);
            final Form screen;
            if ((screen = this.getScreen()) != null) {
                screen.onStyleRestored(this);
            }
        }
        else {
            super.setStyle(style);
        }
    }

    public final ValueTable replaceStyle(final ValueTable style) {
        ValueTable oldStyle;
        // Returns the style in effect before the call. In collapsed ticker mode, both the ticker
        // and the menu take the new style and the screen is told through onStyleReplaced.
        if (hasTicker && tickerActive) {
            oldStyle = this.style;
            ticker.applyStyle(style);
            this.applyStyle(style);
            final Form screen;
            if ((screen = this.getScreen()) != null) {
                screen.onStyleReplaced(this);
            }
        }
        else {
            oldStyle = super.replaceStyle(style);
        }
        return oldStyle;
    }

    /**
     * flag is passed unchanged to applyStyleOptions.
     */
    public final void applyParams(final ValueTable params, final boolean flag) {
        super.applyStyleOptions(params, flag);
    }
}
