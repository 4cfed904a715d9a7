/*
 * Lays out its children as rows, each a ClippedLayer whose children are the cells, and then aligns
 * the columns. After the base Group layout, resizeColumns raises each cell's offset to the largest
 * offset in its column. It shifts that cell and every later cell in the row by the difference and
 * adds the same amount to the row's offset. The column count is taken from row 0, so every row
 * needs at least that many cells, or elementAt throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridLayout extends Group {

    public GridLayout(Group Group) {
        super(Group);
    }

    public final void layout(ListPanel layoutContext) {
        // y = initial layout y position
        layoutContext.offsetY = layoutContext.height;
        // 保存起始 x 位置
        this.x = layoutContext.offsetX;
        this.y = layoutContext.offsetY;
        layoutContext.selected = this.x;
        // Column alignment reads the offsets that this base layout produces, so it has to come
        // after it.
        super.layout(layoutContext);
        // 对齐所有行列的列宽
        this.resizeColumns();
        // Size is read only after alignment, so it includes the added gaps.
        this.width = this.getWidth();
        this.height = this.getHeight();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    // 将所有行的各列对齐到相同列宽
    public final void resizeColumns() {
        if (this.children.isEmpty()) {
            return;
        }
        int rowCount = this.getChildCount();              // 行数
        int columnCount = ((ClippedLayer)this.children.elementAt((int)0)).getChildCount(); // 列数
        int col = 0;
        do {
            if (col >= columnCount) return;
            // 获取本列最大宽度
            int maxWidth = this.maxColumnWidth(col);
            int row = 0;
            do {
                if (row >= rowCount) break;
                ClippedLayer rowLayer = (ClippedLayer)this.children.elementAt(row);
                LayoutItem item = (LayoutItem)rowLayer.children.elementAt(col);
                // E.g. the widest offset in a column is 40 and this cell's is 25. The gap is 15,
                // the cell's offset becomes 40, this cell and all cells to its right shift by 15,
                // and the row's offset grows by 15.
                int gap = maxWidth - item.offset;
                // 若此单元格比最大宽度窄，向右偏移填充间隙
                if (gap > 0) {
                    item.offset = maxWidth;
                    item.shift(gap);
                    rowLayer.offset += gap;
                    // 同步偏移右侧所有单元格
                    int c = col + 1;
                    while (c < columnCount) {
                        ((LayoutItem)rowLayer.children.elementAt(c)).shift(gap);
                        c++;
                    }
                }
                ++row;
            } while (true);
            ++col;
        } while (true);
    }

    // 计算第 column 列所有行的最大宽度
    private int maxColumnWidth(int column) {
        int max = 0;
        for (int row = 0; row < this.getChildCount(); ++row) {
            ClippedLayer rowLayer = (ClippedLayer)this.children.elementAt(row);
            LayoutItem cell = (LayoutItem)rowLayer.children.elementAt(column);
            if (max < cell.offset) {
                max = cell.offset;
            }
        }
        return max;
    }
}
