/*
 * A one-line text field item: it paints a white box with a grey border and the text, cut with "
 * ..." to fit the width, plus an inner frame while highlighted. isEnabled turns the highlight on
 * and refresh turns it off; handle replaces the text that getSubtitle returns. A label that is not
 * visible neither lays out nor paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends LayoutItem2 implements TextCallback {

    public TextLabel(Group container, String label, String text, int padding, boolean visible) {
        this(container, label, text, padding);
        this.visible = visible;
    }

    public TextLabel(Group container, String label, String text, int padding) {
        this(container, label, text);
        this.padding = padding;
    }

    public TextLabel(Group container, String label, String text) {
        super(container);
        this.highlighted = false;
        this.padding = 0;
        this.text = null;
        this.label = null;
        this.visible = true;
        this.label = label;
        // Null text is stored as an empty string, so paint and truncateText always get a string.
        this.text = text != null ? text : "";
    }

    public final void paint(Graphics graphics) {
        String s;
        if (!this.visible) {
            return;
        }
        graphics.setColor(255, 255, 255);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        graphics.setColor(128, 128, 128);
        graphics.drawRect(this.x, this.y, this.width, this.height);
        // Text sits 4 px in from the left and 2 px down.
        s = truncateText(this.font, this.text, this.width);
        graphics.setColor(128, 128, 128);
        graphics.setFont(this.font);
        graphics.drawString(s, this.x + 4, this.y + 2, Graphics.TOP | Graphics.LEFT);
        if (this.highlighted) {
            graphics.setColor(2112873);
            // The highlight frame sits 1 px inside the grey border.
            graphics.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        }
    }

    /**
     * Places the label 5 px right of the current position and 5 px short of the right edge
     * (hover). It is one font line plus 3 px tall, and afterwards the cursor returns to the left
     * margin (selected) below it.
     */
    public final void layout(ListPanel layoutengine) {
        if (!this.visible) {
            return;
        }
        // Layout state is read and written only when visible, so a hidden label takes no vertical
        // space.
        this.x = layoutengine.offsetX + 5;
        this.y = layoutengine.offsetY;
        this.width = layoutengine.hover - this.x - 5;
        this.height = this.font.getHeight() + 3;
        layoutengine.offsetX = layoutengine.selected;
        layoutengine.measureItem(this);
        // the field fills the line, so what follows starts below it
        layoutengine.offsetY = layoutengine.height;
    }

    public static final String truncateText(Font font, String s, int i) {
        if (s == null || s.length() <= 0 || i <= 0) {
            return "";
        }
        int j;
        // Only text strictly narrower than the width is kept whole.
        if (font.stringWidth(s) < i) {
            return s;
        }
        String s1 = " ...";
        // When " ..." would take at least the width minus 20 px, no suffix is used.
        if ((j = font.stringWidth(s1)) >= i - 20) {
            j = 0;
            s1 = "";
        }
        int k = j;
        int l;
        for (l = 0; k < i; l++) {
            k += font.charWidth(s.charAt(l));
        }

        // Two more characters are dropped to leave room. With width 100, a 16 px suffix and 8 px
        // characters, 11 characters bring the total to 104, so 9 are kept, 72 + 16 = 88 px.
        l -= 2;
        return (new StringBuffer()).append(s.substring(0, l)).append(s1).toString();
    }

    public final boolean isEnabled() {
        // Asking whether the field is enabled turns its highlight on; refresh clears it.
        this.highlighted = true;
        return true;
    }

    public final void refresh() {
        this.highlighted = false;
    }

    public final String getSubtitle() {
        return this.text;
    }

    public final void handle(String s) {
        this.text = s;
    }
    public final String getTitle() {
        return this.label;
    }

    public boolean highlighted;
    public int padding;
    public String text;
    private String label;
    public boolean visible;
}
