/*
 * Shows one page of results from dataStore.currentRequest through the Paginator base. loadData
 * copies the item count, limit and items. layoutPage builds up to 10 rows from offset, adding a
 * distance when the GPS has a fix. Picking a row opens the map when pendingAction is 0, or sets
 * the start point (1) or end point (other values). Rows without coordinates only show an error.
 */
package unnamed;

/**
 * 基于 Paginator 的结果展示屏幕基类。
 */
public abstract class ResultListScreen extends Paginator {
    private LocatedItem[] items; // 源数据项列表
    private Element source;   // 数据源对象
    /**
     * Supplies the position and fix state that layoutPage uses for distances.
     */
    private GpsReceiver connectionManager = GpsReceiver.getInstance();     // 状态管理器

    public ResultListScreen() {
        super();
        screenId = 27;  // 设置标题键
    }

    // 加载结果数据时调用
    public final boolean loadData() {
        source = dataStore.currentRequest;
        itemCount = source.getAltEndIndex();
        limit = source.getAltStartIndex();
        items = source.getAltValues(0, itemCount - 1);
        return true;
    }

    public final void checkReload() {
        // 阶段为 0 或 1 时重置分页
        int p;
        // Request types 0 and 1 go back to the first page. The jumped flag is used once, then
        // cleared.
        if ((p = dataStore.requestType) == 0 || p == 1) {
            offset = 0;
            jumped = true;
        }
        if (jumped) {
            updatePaging();
            jumped = false;
        }
    }

    // 处理用户操作
    public final boolean handleAction() {
        if (!hasContent()) {
            return false;
        } else if (super.handleAction()) {
            return true;
        } else {
            LocatedItem item = getSelectedItem();
            int pickMode;
            // 若未指定挑选模式，直接显示地图（仅定位条目可展示）
            if ((pickMode = dataStore.pendingAction) == 0) {
                if (!item.hasCoordinates()) {
                    showError();
                    return true;
                }
                showOnMap();
                return true;
            }
            // 处理挑选逻辑
            if (!item.hasCoordinates()) {
                showError();
                return true;
            }
            if (pickMode == 1) {
                selectForOrigin();
            } else {
                selectForDestination();
            }
            return true;
        }
    }

    // 仅支持定位条目时的提示
    public final void showError() {
        presenter.showMessage(controller.getText((short) 74), controller.getText((short) 317), 4);
    }

    // 选择为出发地
    public final void selectForOrigin() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.setStartPoint(item);
            presenter.showScreen(3, false);
        }
    }

    // 选择为目的地
    public final void selectForDestination() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.setEndPoint(item);
            presenter.showScreen(3, false);
        }
    }

    // 显示点详细信息
    public final void openDetails() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.core.setViewport(item.getEnd(), item.getStart(), 2, true);
            presenter.showScreen(2, true);
        }
    }

    // 设置途经点条目
    public final void setCurrentItem() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.currentItem = item;
            presenter.showScreen(6, true);
        }
    }

    // 打开停靠点
    public final void openStop() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.selectedItem = item;
            // requestType 5 is set before screen 24 opens.
            dataStore.requestType = 5;
            presenter.showScreen(24, true);
        }
    }

    // 在地图上显示
    public final void showOnMap() {
        if (hasContent()) {
            LocatedItem item = getSelectedItem();
            dataStore.selectedItem = item;
            dataStore.getSettings().showLocation(item.getEnd(), item.getStart());
        }
    }

    // 获取当前选中项
    public final LocatedItem getSelectedItem() {
        // The selection indexes the whole items array. Callers check hasContent first.
        int selection = getSelection();
        // The selection is used as a direct index into items, not one relative to offset.
        return items[selection];
    }

    // 清理状态
    public final boolean clearState() {
        // Drops all loaded data; the next display needs loadData again.
        source = null;
        itemCount = 0;
        limit = 0;
        items = null;
        return false;
    }

    public void layoutPage() {
        PoiCategories categories = dataStore.categories;
        int categoryIndex = dataStore.categoryCounts.selected;
        showLabel(categories.getName(categoryIndex));

        // A page holds at most 10 rows; with 23 items and offset 20 it holds 3.
        int count = 10;
        if (items.length - offset < 10) {
            count = items.length - offset;
        }

        for (int i = 0; i < count; i++) {
            LocatedItem entry;
            String label;
            // Items without a title show the category's extra text.
            if ((label = (entry = items[i + offset]).getTitle()) == null) {
                label = categories.getExtra(categoryIndex);
            }
            labels[i] = label;
        }

        StringBuffer buffer = new StringBuffer(20);
        for (int i = 0; i < count; i++) {
            LocatedItem entry = items[i + offset];
            buffer.setLength(0);
            buffer.append(entry.getSubtitle());
            // A distance is appended only when the receiver is not suspended, has a fix and the
            // item has coordinates; for example "subtitle, " plus the distance formatted for
            // dataStore.level.
            if (!connectionManager.suspended && connectionManager.hasFix()
                && entry.hasCoordinates()) {
                buffer.append(", ");
                int distance = (int) GeoFormat.scaledDistance(
                    connectionManager.longitude, connectionManager.latitude,
                    entry.getStart(), entry.getEnd());
                GeoFormat.appendDistance(dataStore.level, distance, buffer);
            }
            addRow(buffer.toString(), labels[i], entry.hasCoordinates());
        }
    }

    // 子类实现：行渲染
    public abstract void addRow(String title, String info, boolean hasLocation);
}
