/*
 * A tappable list used as the view of PageListScreen; each tap may move focus, and this class
 * turns the newly focused row into updates of the owner's mode2, selectedItem and command set.
 * Rows are read as text, and the marker rows for earlier, next and last pages are told apart from
 * entries only by matching that text against the owner's labels. The constructor also records the
 * style as the owner's model.
 */
package unnamed;

import javax.microedition.lcdui.List;

public final class PageListScreen$1 extends LabelItem2 {

    private final PageListScreen owner;

    public PageListScreen$1(PageListScreen screen, String title, ValueTable style) {
        super(title, style);
        owner = screen;
        // Runs while the owner's constructor is still creating this list, so model is set before
        // the owner's list field is assigned.
        PageListScreen.setModel(screen, style);
    }

    public final String getItemText(int i) {
        Item item = super.getItem(i);
        if (item instanceof WrappedText) {
            return ((WrappedText) item).text;
        }
        // Rows that are not WrappedText yield an empty string.
        return "";
    }

    public final boolean handleTap(int x, int y) {
        int prevIndex = super.content.focusedIndex;
        boolean handled = super.handleTap(x, y);
        // Sent before the focus update below, so commandAction acts on the mode2 and selectedItem
        // left by the previous focus change.
        if (y == 8) {
            owner.commandAction(List.SELECT_COMMAND, this);
        }
        int currentIndex = super.content.focusedIndex;
        // Nothing is updated when the tap leaves focus on the same row.
        if (prevIndex != currentIndex) {
            if (PageListScreen.getList(owner).getItemText(currentIndex).equals(PageListScreen.getPrevLabel())) {
                PageListScreen.setMode2(owner, 1);
                PageListScreen.setSelectedItem(owner, PageListScreen.getPageItems(owner)[0]);
                PageListScreen.clearCommands(owner);
            } else if (PageListScreen.getList(owner).getItemText(currentIndex).equals(PageListScreen.getNextLabel())) {
                PageListScreen.setMode2(owner, 2);
                PageListScreen.setSelectedItem(owner, PageListScreen.getPageItems(owner)[PageListScreen.getPageItems(owner).length - 1]);
                PageListScreen.clearCommands(owner);
            } else if (PageListScreen.getList(owner).getItemText(currentIndex).equals(PageListScreen.getLastPageLabel())) {
                PageListScreen.setMode2(owner, 3);
                PageListScreen.setSelectedItem(owner, PageListScreen.getPageItems(owner)[PageListScreen.getPageItems(owner).length - 1]);
                PageListScreen.clearCommands(owner);
            } else {
                PageListScreen.setMode2(owner, 0);
                if (PageListScreen.getOffset(owner) > 0) {
                    // With a positive offset, row 0 is the earlier-page marker, so rows sit one
                    // past their entry; offset 10 and row 3 select pageItems[2].
                    PageListScreen.setSelectedItem(owner, PageListScreen.getPageItems(owner)[currentIndex - 1]);
                } else {
                    PageListScreen.setSelectedItem(owner, PageListScreen.getPageItems(owner)[currentIndex]);
                }
                // Item commands are offered only for entries with coordinates.
                if (PageListScreen.getSelectedItem(owner).hasCoordinates()) {
                    PageListScreen.clearCommands(owner);
                    PageListScreen.restoreCommands(owner);
                } else {
                    PageListScreen.clearCommands(owner);
                }
            }
        }
        return handled;
    }
}
