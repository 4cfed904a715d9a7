/*
 * Lists the current request's location entries a page of up to ten rows at a time. loadModel fills
 * items from dataStore.currentRequest, so it must run before layoutPage; updateState returns to
 * the first page when requestType is 0 and repaginates once after each jump. Picking a row the
 * base class does not handle stores that entry back in the request, sets requestType to 1 and
 * shows screen 13.
 */
package unnamed;

public abstract class PagedListScreen extends Paginator {
    public Element listModel;
    private LocationInfo[] items;

    public PagedListScreen() {
        screenId = 27;
    }

    public final boolean loadModel() {
        listModel = dataStore.currentRequest;
        itemCount = listModel.getEndIndex();
        limit = listModel.getStartIndex();
        items = listModel.getValues(0, itemCount - 1);
        return true;
    }

    public final void updateState() {
        int rm;
        if ((rm = dataStore.requestType) == 0) {
            offset = 0;
            jumped = true;
        }
        if (jumped) {
            updatePaging();
            jumped = false;
        }
    }

    public final void layoutPage() {
        PoiCategories poiCategories = dataStore.categories;
        int i = dataStore.categoryCounts.selected;
        showLabel(poiCategories.getName(i));
        // Rows on this page, capped at 10: with 23 items and offset 20, min is 3.
        int min = 10 < items.length - offset ? 10 : items.length - offset;
        for (int i2 = 0; i2 < min; i2++) {
            LocationInfo entry = items[i2 + offset];
            // An entry with no name is labelled with the category's extra text.
            labels[i2] = entry.name == null ? poiCategories.getExtra(i) : entry.name;
        }
        StringBuffer stringBuffer = new StringBuffer(20);
        for (int i3 = 0; i3 < min; i3++) {
            LocationInfo entry2 = items[i3 + offset];
            stringBuffer.setLength(0);
            stringBuffer.append(entry2.getDisplayName());
            drawRow(stringBuffer.toString(), labels[i3]);
        }
    }

    public abstract void drawRow(String str, String str2);

    public final boolean handleAction() {
        if (super.handleAction()) {
            return true;
        }
        int selection = getSelection();
        listModel.setValue(items[selection]);
        dataStore.requestType = 1;
        presenter.showScreen(13, true);
        return true;
    }

    public final boolean allowsBack() {
        return false;
    }
}
