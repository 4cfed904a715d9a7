/*
 * A list screen that draws a text input field along its bottom edge and uses what is typed there
 * to move the selection. Keys go first to a copy shortcut, then to the field while it is shown,
 * and only then to the base list; when filtering is set, up and down keys step ten entries at a
 * time. onResult, reached through Callback2, jumps to the first entry whose text sorts at or after
 * the field's text, so every entry must be a WrappedText.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class FilterableList extends LabelItem2 implements Callback2 {
    public NumericInputField filterField;
    private CommandListener commandListener;
    public boolean visible;
    public boolean filtering;

    public FilterableList(String title, ValueTable style) {
        super(title, style);
        // The anonymous subclass only makes handleKey synchronized on the field, so two key calls
        // on it cannot run at the same time.
        this.filterField = new NumericInputField(null, "", 10, 524288, Constants.inputStyle) {
            public final synchronized boolean handleKey(int keyChar, int keyCode) {
                return super.handleKey(keyChar, keyCode);
            }
        };
        this.filterField.options = 3;
        this.owner = this;
        this.visible = true;
    }

    public FilterableList(String title, boolean filterVisible, ValueTable style) {
        this(title, style);
        this.visible = filterVisible;
    }

    public final int addItem(Item item) {
        return super.addItem(item);
    }

    public final void paint(Graphics g) {
        // Places the field above the bottom edge, for example 320 - 2 - 30 = 288.
        int filterY = getHeight() - 2 - this.filterField.getHeight(getWidth(), getWidth());
        // The scroll bound is set from filterY even when the field is hidden, so the space for it
        // stays reserved.
        this.content.setScrollBounds(0, filterY);
        super.paintBase(g);
        if (this.visible) {
            this.filterField.paint(0, filterY, 0, getWidth(), g);
        }
        super.paintRightAligned(g);
    }

    public final boolean handleTap(int keyChar, int keyCode) {
        // A keyCode of 8 is consumed as the copy shortcut unless keyChar is 53; the command goes
        // to the listener kept by setCommandListener, and the key is still consumed if none is
        // set.
        if (keyCode == 8 && keyChar != 53) {
            fireCommand(BaseScreen.cmdCopy);
            return true;
        }
        // When the field accepts the key, the list does not also move.
        if (this.visible && this.filterField != null && this.filterField.handleKey(keyChar, keyCode)) {
            return true;
        }
        if (!this.filtering) {
            return super.handleTap(keyChar, keyCode);
        }
        int selected = getSelectedIndex();
        // A negative index means nothing is focused, so there is nothing to jump from.
        if (selected < 0) {
            return super.handleTap(keyChar, keyCode);
        }
        // Up and down jump by ten entries at a time.
        if (keyCode == 2) {
            // At the first entry the key goes to the base list instead of jumping.
            if (selected == 0) {
                return super.handleTap(keyChar, keyCode);
            }
            // Clamps at the top, for example 7 - 10 = -3 selects 0, while 25 selects 15.
            if (selected - 10 < 0) {
                selectIndex(0);
            } else {
                selectIndex(selected - 10);
            }
            return true;
        }
        if (keyCode == 5) {
            if (selected == size() - 1) {
                return super.handleTap(keyChar, keyCode);
            }
            // Clamps at the bottom, for example with 30 entries 25 + 10 = 35 selects 29.
            if (selected + 10 >= size()) {
                selectIndex(size() - 1);
            } else {
                selectIndex(selected + 10);
            }
            return true;
        }
        return super.handleTap(keyChar, keyCode);
    }

    /**
     * serviceRepaints makes the new focus visible before the key handler returns.
     */
    private void selectIndex(int index) {
        this.content.focusItemAt(index);
        repaint();
        serviceRepaints();
    }

    private void fireCommand(Command cmd) {
        if (this.commandListener != null) {
            this.commandListener.commandAction(cmd, this);
        }
    }

    /**
     * A second reference is kept because fireCommand calls the listener directly.
     */
    public final void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.commandListener = listener;
    }

    public final void onResult(Item item) {
        if (item == this.filterField) {
            // Select the first entry whose text is not below the filter text.
            String prefix = this.filterField.text.toLowerCase();
            int index = 0;
            // The loop never compares the last entry and leaves index at size() - 1 when nothing
            // matches; the test is ordering, not a prefix match, so with apple, banana, cherry and
            // the text b, index stops at 1.
            while (index < size() - 1) {
                WrappedText field = (WrappedText) getItem(index);
                if (field.text.toLowerCase().compareTo(prefix) >= 0) {
                    break;
                }
                index++;
            }
            // On an empty list size() - 1 is -1, so index becomes -1 and nothing is selected.
            if (index >= size() - 1) {
                index = size() - 1;
            }
            if (index >= 0) {
                // The entry before the match is focused first, so the match is always reached by a
                // move down from it.
                if (index > 0) {
                    selectIndex(index - 1);
                }
                selectIndex(index);
            }
        }
    }

    public final int getSelectedIndex() {
        return this.content.focusedIndex;
    }

    public final int size() {
        return super.size();
    }
}
