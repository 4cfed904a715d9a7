package unnamed;

import java.util.Vector;

public abstract class PagedListScreen extends Paginator {
    public Display2 listModel;
    private Vector items;

    public PagedListScreen() {
        screenId = 27;
    }

    /**
     * Copies the count, limit and items from the shared app.listModel. Always returns true.
     */
    public final boolean loadModel() {
        listModel = app.listModel;
        itemCount = listModel.getItemCount();
        limit = listModel.getLimit();
        items = listModel.getItems();
        return true;
    }

    public final void updateState() {
        int rm;
        // A pageState of 0 restarts at the first page and forces paging to be recomputed.
        if ((rm = app.pageState) == 0) {
            offset = 0;
            jumped = true;
        }
        if (jumped) {
            updatePaging();
            // Cleared so that paging is recomputed only once per jump.
            jumped = false;
        }
    }

    public final void layoutPage() {
        PoiCategories poiCategories = app.poiCategories;
        int i = listModel.category;
        setTitle(poiCategories.getName(i));
        // Shows at most 10 rows. With 23 items and offset 20 this gives 3. An offset past the end
        // gives a negative count, so no rows are drawn.
        int min = 10 < items.size() - offset ? 10 : items.size() - offset;
        for (int i2 = 0; i2 < min; i2++) {
            ListEntry entry = (ListEntry) items.elementAt(i2 + offset);
            labels[i2] = entry.label == null ? poiCategories.getDefaultLabel(i) : entry.label;
        }
        StringBuffer stringBuffer = new StringBuffer(20);
        for (int i3 = 0; i3 < min; i3++) {
            ListEntry entry2 = (ListEntry) items.elementAt(i3 + offset);
            stringBuffer.setLength(0);
            stringBuffer.append(entry2.getText());
            drawRow(stringBuffer.toString(), labels[i3]);
        }
    }

    public abstract void drawRow(String str, String str2);

    public final boolean handleAction() {
        if (super.handleAction()) {
            return true;
        }
        int selection = getSelection();
        listModel.select(selection);
        // Setting 1 means the next updateState keeps the current offset instead of jumping back to
        // the first page.
        app.pageState = 1;
        navigator.show(13, true);
        return true;
    }

    public final boolean allowsBack() {
        return false;
    }
}
