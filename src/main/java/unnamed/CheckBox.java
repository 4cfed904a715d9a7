/*
 * Draws a 10-pixel square box for a boolean, crossed when checked, and exchanges that boolean as
 * the text "true" or "false" through getSubtitle and handle. layout places the box at the
 * context's current offsets and advances offsetX past it. paint then draws the box at that
 * position, and the pressed flag, set by isEnabled and cleared by refresh, picks the colour of the
 * inner outline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox
extends LayoutItem2
implements TextCallback {
    public boolean checked;
    private String label;
    private boolean pressed = false;

    public CheckBox(Group parent, String label, boolean initialState) {
        super(parent);
        this.checked = true;
        this.label = label;
        this.checked = initialState;
    }

    // 以字符串形式返回选中状态
    public final String getSubtitle() {
        if (this.checked) {
            return "true";
        }
        return "false";
    }

    /**
     * Any text other than exactly "true", including null, leaves the box unchecked.
     */
    public final void handle(String value) {
        this.checked = "true".equals(value);
    }

    // 获取复选框标题
    public final String getTitle() {
        return this.label;
    }

    public final boolean isEnabled() {
        this.pressed = true;
        return this.pressed;
    }

    public final void refresh() {
        this.pressed = false;
    }

    /**
     * E.g. offsetX 40 and offsetY 0 put the box at (45, 3) and move offsetX to 60: a 5 px margin,
     * the 10 px box and another 5 px margin, the same 20 that getWidth reports.
     */
    public final void layout(ListPanel layoutContext) {
        // 复选框偏移位置
        this.x = layoutContext.offsetX + 5;
        this.y = layoutContext.offsetY + 3;
        this.width = 10;
        this.height = 10;
        layoutContext.offsetX += this.width + 5 + 5;
    }

    public final void paint(Graphics g) {
        // 外框
        g.setColor(0, 0, 0);
        g.drawRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1);
        // 填充背景色
        g.setColor(13882323);
        g.fillRect(this.x, this.y, this.width, this.height);
        if (this.pressed) {
            g.setColor(2112873);
            g.drawRect(this.x, this.y, this.width, this.height);
        } else {
            g.setColor(13882323);
            g.drawRect(this.x, this.y, this.width, this.height);
        }
        // 已选中时画对角线 ✕
        if (this.checked) {
            g.setColor(0, 0, 0);
            g.drawLine(this.x + 2, this.y + 2, this.x + this.width - 2, this.y + this.height - 2);
            g.drawLine(this.x + this.width - 2, this.y + 2, this.x + 2, this.y + this.height - 2);
        }
    }

    public final int getWidth() {
        return this.width + 5 + 5;
    }

    public final int getHeight() {
        return this.height + 3 + 3;
    }
}
