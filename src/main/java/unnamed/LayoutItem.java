package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table cell (td; FontLabel is the th cell): a group laid out at the row's cursor, with its
 * content wrapping from the cell's own left edge. offset is the cell's width, which GridLayout
 * widens so that the cells of one column line up.
 */
public class LayoutItem extends Group {
    /** Width of the cell; the next cell of the row starts this far right of x. */
    public int offset = 0;

    public LayoutItem(Group parent) {
        super(parent);
    }

    /**
     * Lays the children out from the panel's cursor with the cell's x as the left margin, then
     * moves the cursor to the right of the cell at the row's top, for the next cell.
     */
    public void layout(ListPanel panel) {
        this.x = panel.offsetX;
        this.y = panel.offsetY;
        int margin = panel.selected;
        panel.selected = this.x;
        super.layout(panel);
        panel.selected = margin;
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.offset = this.width;
        panel.offsetX = this.x + this.offset;
        panel.offsetY = this.y;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }
}
