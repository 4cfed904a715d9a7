/*
 * Shows a request's alternative results in pages of ten in a selectable list, with marker rows for
 * the earlier, next and last pages. getDisplayable reads the counts from dataStore.currentRequest
 * and rebuilds the rows through refreshItems when a new request starts or a rebuild was flagged.
 * refreshItems and the list's tap handler set mode2 and selectedItem, and commandAction reads them
 * either to move between pages or to use the chosen entry as a start or end point and switch
 * screens through presenter. The static accessors give PageListScreen$1 access to the private
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class PageListScreen extends BaseScreen {

    private static final String prevLabel = controller.getText((short) 55);
    private static final String nextLabel = controller.getText((short) 56);
    private static final String lastPageLabel = controller.getText((short) 57);

    private PageListScreen$1 list;
    private Element store;
    /**
     * Index of the first entry on the shown page; it starts at 0 and moves in steps of 10.
     */
    private int offset = 0;
    private int itemCount = 0;
    private int pageLimit = 0;
    private LocatedItem selectedItem;
    private LocatedItem[] pageItems;
    private boolean needsRefresh;
    private ValueTable model;
    /**
     * What the focused row is: 0 an entry, 1 the earlier-page marker, 2 the next-page marker, 3
     * the last-page marker.
     */
    private int mode2;

    public PageListScreen() {
        super();
        this.list = new PageListScreen$1(this, controller.getText((short) 131), Constants.menuStyle);
        this.list.addCommand(cmdSecondary);
        this.list.addCommand(List.SELECT_COMMAND);
        this.list.setCommandListener(this);
    }

    /**
     * The argument is not used. The mode comes from dataStore.requestMode, and cmdSecondary returns
     * to it.
     */
    public final void setMode(int mode) {
        super.mode = super.dataStore.requestMode;
    }

    public final Displayable getDisplayable() {
        // A requestType of 0 starts the list over at the first page; any other value keeps offset
        // and rebuilds only when needsRefresh is set.
        int navStep = super.dataStore.requestType;
        this.store = super.dataStore.currentRequest;
        this.itemCount = this.store.getAltEndIndex();
        this.pageLimit = this.store.getAltStartIndex();
        if (navStep == 0) {
            this.offset = 0;
            this.needsRefresh = true;
        }
        if (this.needsRefresh) {
            this.refreshItems();
            this.needsRefresh = false;
        }
        this.list.content.applyStyle(this.model);
        return this.list;
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == List.SELECT_COMMAND) {
            if (this.mode2 == 1) {
                // Title text 131 is the one the constructor sets.
                this.offset -= 10;
                this.refreshItems();
                this.list.setTitle(controller.getText((short) 131));
                return;
            }
            if (this.mode2 == 2) {
                this.offset += 10;
                this.refreshItems();
                return;
            }
            if (this.mode2 == 3) {
                super.dataStore.requestType = 2;
                // The last-page marker is shown only when end equals itemCount rounded down to
                // ten; with itemCount 23 the page is offset 10 to end 20, so requestOffset is 20 -
                // 3 = 17 and offset becomes 20.
                super.dataStore.requestOffset = 20 - this.itemCount % 10;
                this.offset += 10;
                // The rows are rebuilt on the next getDisplayable, not here.
                this.needsRefresh = true;
                super.presenter.showScreen(14, true);
                return;
            }
            int action;
            // A pendingAction of 1 or 2 places the entry as start or end point; other values use
            // awaitingEnd instead.
            if ((action = super.dataStore.pendingAction) != 1 && action != 2) {
                if (super.dataStore.awaitingEnd) {
                    // Returns before awaitingEnd is cleared, so the list stays waiting.
                    if (!this.selectedItem.hasCoordinates()) return;
                    super.dataStore.currentItem = this.selectedItem;
                    super.presenter.showScreen(17, false);
                } else {
                    // This path sets the end point without checking hasCoordinates.
                    super.dataStore.setEndPoint(this.selectedItem);
                    super.presenter.showScreen(3, false);
                }
            } else if (this.selectedItem.hasCoordinates()) {
                switch (action) {
                    case 1:
                        super.dataStore.setStartPoint(this.selectedItem);
                        break;
                    case 2:
                        super.dataStore.setEndPoint(this.selectedItem);
                        break;
                    default:
                        break;
                }
                super.presenter.showScreen(3, false);
            } else {
                super.presenter.showAlert(controller.getText((short) 74), controller.getText((short) 317), 4);
            }
            // Cleared after every selection path except the early return above.
            super.dataStore.awaitingEnd = false;
        } else {
            if (cmd == cmdSecondary) {
                super.presenter.showScreen(super.mode, false);
            } else if (cmd == cmdOpen) {
                super.dataStore.setStartPoint(this.selectedItem);
                super.presenter.showScreen(3, false);
            } else if (cmd == cmdRefresh) {
                super.dataStore.setEndPoint(this.selectedItem);
                super.presenter.showScreen(3, false);
            } else if (cmd == cmdSave) {
                // Both this call and showLocation take getEnd() before getStart().
                super.dataStore.core.setViewport(this.selectedItem.getEnd(), this.selectedItem.getStart(), 2, true);
                super.presenter.showScreen(2, true);
            } else if (cmd == cmdPrimary) {
                super.dataStore.currentItem = this.selectedItem;
                super.presenter.showScreen(6, true);
            } else if (cmd == cmdHelp) {
                super.dataStore.selectedItem = this.selectedItem;
                // setMode copies requestMode into mode, the screen cmdSecondary returns to.
                super.dataStore.requestMode = 13;
                super.dataStore.requestType = 5;
                super.presenter.showScreen(25, true);
            } else if (cmd == cmdMenu) {
                super.dataStore.getSettings().showLocation(this.selectedItem.getEnd(), this.selectedItem.getStart());
            }
        }
    }

    // Rebuilds the list for the current page of 10 entries, with prev/next/last markers
    private void refreshItems() {
        // Rows are removed from index 0 until the list is empty.
        while (this.list.size() > 0) {
            this.list.removeItem(0);
        }

        // Added first, so with a positive offset every entry row sits one index past its pageItems
        // index.
        if (this.offset > 0) {
            WrappedText prev = new WrappedText(null, prevLabel, 3, Constants.favoriteStyle);
            this.list.addItem(prev);
        }

        // The page is clipped at itemCount: offset 20 with itemCount 23 gives end 23.
        int end = this.offset + 10;
        if (end > this.itemCount) {
            end = this.itemCount;
        }

        // Passes the first and last index of the page, 20 and 22 in that example.
        this.pageItems = this.store.getAltValues(this.offset, end - 1);

        if (this.offset > 0) {
            this.mode2 = 1;
            // pageItems[0] needs at least one entry on the page; this branch leaves the command
            // set unchanged.
            this.selectedItem = this.pageItems[0];
        } else {
            this.mode2 = 0;
            this.selectedItem = this.pageItems[0];
            // On the first page, the item commands depend on whether the first entry has
            // coordinates.
            if (this.selectedItem.hasCoordinates()) {
                this.removeCommands();
                this.addCommands();
            } else {
                this.removeCommands();
            }
        }

        for (int i = 0; i < this.pageItems.length; i++) {
            WrappedText item = new WrappedText(null, this.pageItems[i].getSubtitle(), 3, Constants.favoriteStyle);
            this.list.addItem(item);
        }

        // With itemCount 23, pageLimit 30 and offset 10, end is 20, which equals 23 - 3, so the
        // last-page marker is added instead of next; at offset 0 end is 10, and since 23 > 10 the
        // next marker is added.
        if (this.itemCount - this.itemCount % 10 == end && this.pageLimit > this.itemCount) {
            WrappedText last = new WrappedText(null, lastPageLabel, 3, Constants.favoriteStyle);
            this.list.addItem(last);
        } else if (this.itemCount > end) {
            WrappedText next = new WrappedText(null, nextLabel, 3, Constants.favoriteStyle);
            this.list.addItem(next);
        }
    }

    private void removeCommands() {
        // SELECT_COMMAND is removed only while awaitingEnd; otherwise it stays from the
        // constructor.
        if (super.dataStore.awaitingEnd) {
            this.list.removeCommand(List.SELECT_COMMAND);
        }
        this.list.removeCommand(cmdRefresh);
        this.list.removeCommand(cmdOpen);
        this.list.removeCommand(cmdPrimary);
        this.list.removeCommand(cmdSave);
        this.list.removeCommand(cmdHelp);
        this.list.removeCommand(cmdMenu);
    }

    private void addCommands() {
        // While awaitingEnd only SELECT_COMMAND comes back; otherwise the six item commands are
        // added and SELECT_COMMAND is left as it is.
        if (super.dataStore.awaitingEnd) {
            this.list.addCommand(List.SELECT_COMMAND);
        } else {
            this.list.addCommand(cmdRefresh);
            this.list.addCommand(cmdOpen);
            this.list.addCommand(cmdPrimary);
            this.list.addCommand(cmdSave);
            this.list.addCommand(cmdHelp);
            this.list.addCommand(cmdMenu);
        }
    }

    /**
     * The accessors from here on let the list subclass reach private fields; each setter returns
     * the value it stored.
     */
    public static final ValueTable setModel(PageListScreen screen, ValueTable model) {
        screen.model = model;
        return model;
    }

    public static final String getPrevLabel() {
        return prevLabel;
    }

    public static final PageListScreen$1 getList(PageListScreen screen) {
        return screen.list;
    }

    public static final int setMode2(PageListScreen screen, int mode2) {
        screen.mode2 = mode2;
        return mode2;
    }

    public static final LocatedItem setSelectedItem(PageListScreen screen, LocatedItem selectedItem) {
        screen.selectedItem = selectedItem;
        return selectedItem;
    }

    public static final LocatedItem[] getPageItems(PageListScreen screen) {
        return screen.pageItems;
    }

    public static final void clearCommands(PageListScreen screen) {
        screen.removeCommands();
    }

    public static final String getNextLabel() {
        return nextLabel;
    }

    public static final String getLastPageLabel() {
        return lastPageLabel;
    }

    public static final int getOffset(PageListScreen screen) {
        return screen.offset;
    }

    public static final LocatedItem getSelectedItem(PageListScreen screen) {
        return screen.selectedItem;
    }

    public static final void restoreCommands(PageListScreen screen) {
        screen.addCommands();
    }
}
