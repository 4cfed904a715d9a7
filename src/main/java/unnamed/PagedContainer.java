/*
 * A list screen with a tab bar whose content area switches among pages, one per title. Page 0 is
 * the list inherited from the screen; each other page is a new list whose screen is this one.
 * selectPage swaps the shown list and highlights the tab. handleTap moves between pages with
 * actions 5 and 2 once the focused item declines the key.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class PagedContainer extends ItemList {
    private final ImageTabBar tabs;
    private final ListContainer[] pages;
    private int currentIndex;

    public PagedContainer(String label2, String[] titles, Image[] images, ValueTable style) {
        super(label2, style);
        this.tabs = new ImageTabBar(titles, images, Constants.tabStyle);
        this.pages = new ListContainer[titles.length];
        // titles must hold at least one entry; an empty array fails on this store.
        this.pages[0] = this.content;

        for (int i = 1; i < titles.length; ++i) {
            ListContainer pageList;
            (pageList = new ListContainer((String) null, true, style, 20, this.contentHeight)).screen = this;
            this.pages[i] = pageList;
        }

        this.addTabBar(this.tabs);
    }

    /** Index of the page on display. */
    public final int getPageIndex() {
        return this.currentIndex;
    }

    public void setPageContent(int index, Item item) {
        ListContainer page;
        (page = this.pages[index]).addItem(item);
    }

    public void selectPage(int index) {
        // A dirty outgoing page gets its style reapplied before it is swapped out.
        if (this.content.dirty) {
            this.content.setStyle(this.content.style);
        }

        this.currentIndex = index;
        this.tabs.select(index);
        ListContainer page;
        (page = this.pages[index]).setScrollBounds(0, this.contentHeight - (this.headerHeight + this.footerHeight + this.verticalPadding));
        page.replaceStyle(page.style);
        this.content = page;
        if (this.isShown()) {
            this.repaint();
        }

    }

    public boolean handleTap(int keyCode, int action) {
        Item focused;
        if ((focused = this.content.focusedItem) instanceof ListContainer) {
            focused = ((ListContainer) focused).focusedItem;
        }

        if (focused != null && focused.handleKey(keyCode, action)) {
            return true;
        } else if (action == 5 && this.currentIndex < this.pages.length - 1) {
            this.selectPage(++this.currentIndex);
            return true;
        } else if (action == 2 && this.currentIndex > 0) {
            this.selectPage(--this.currentIndex);
            return true;
        } else {
            return super.handleTap(keyCode, action);
        }
    }

    public final void showPageOf(Item item) {
        for (int i = 0; i < this.pages.length; ++i) {
            ListContainer page;
            // An item found on another page switches to that page first; an item on no page is
            // ignored.
            if ((page = this.pages[i]).items.contains(item)) {
                if (i != this.currentIndex) {
                    this.selectPage(i);
                }

                super.showPageOf(item);
                return;
            }
        }

    }
}
