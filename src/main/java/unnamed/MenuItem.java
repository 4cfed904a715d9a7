package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of the route planner (MainScreen): an icon, beside it a caption (e.g. "Start") and below
 * that the value (the chosen place, or "(nicht gesetzt)"). While the row holds the focus the value
 * is shown as its sub-value, the text wrapped for the bold font. FIRE fires the row's command to
 * its listener.
 */
public final class MenuItem extends Item {
    private Image image;
    private final String caption;
    public String value;
    private String subValue;
    private Font font = Font.getDefaultFont();
    private static final int GAP = 3;

    /**
     * @param title the value shown first (null for none)
     * @param desc the caption above the value
     */
    public MenuItem(String title, Image icon, String desc, ValueTable style) {
        super(null, 0, 2, style);
        this.image = icon;
        this.caption = desc;
        this.value = title;
        this.subValue = title;
    }

    /** The command FIRE fires on this row. */
    public final void setCommand(Command command) {
        setDefaultCommand(command);
    }

    public final void setFont(Font font) {
        this.font = font;
        clearLayoutCache();
    }

    public final void setValue(String value) {
        this.value = value;
        clearLayoutCache();
    }

    /** Replaces the icon. */
    public final void setValue(Image icon) {
        this.image = icon;
        clearLayoutCache();
    }

    /** The value as shown while the row holds the focus. */
    public final void setSubValue(String value) {
        this.subValue = value;
        clearLayoutCache();
    }

    private String shown() {
        return hasActiveFocus() && subValue != null ? subValue : value;
    }

    private Font shownFont() {
        return hasActiveFocus()
                ? Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_BOLD, font.getSize()) : font;
    }

    private static int lineCount(String text) {
        if (text == null) return 0;
        int n = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) n++;
        return n;
    }

    public void layoutContent(int availableWidth, int availableHeight) {
        int iconWidth = image == null ? 0 : image.getWidth() + GAP;
        int iconHeight = image == null ? 0 : image.getHeight();
        Font bold = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
        int textHeight = (caption == null ? 0 : bold.getHeight())
                + lineCount(shown()) * shownFont().getHeight();
        this.offset = availableWidth;
        this.contentHeightHint = Math.max(iconHeight, textHeight);
    }

    public void paintContent(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            x += image.getWidth() + GAP;
        }
        g.setColor(style != null ? style.baseline : 0);
        if (caption != null) {
            Font bold = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
            g.setFont(bold);
            g.drawString(caption, x, y, Graphics.TOP | Graphics.LEFT);
            y += bold.getHeight();
        }
        String text = shown();
        if (text != null) {
            Font f = shownFont();
            g.setFont(f);
            int start = 0;
            while (true) {
                int end = text.indexOf('\n', start);
                g.drawString(end < 0 ? text.substring(start) : text.substring(start, end), x, y,
                        Graphics.TOP | Graphics.LEFT);
                if (end < 0) break;
                y += f.getHeight();
                start = end + 1;
            }
        }
    }
}
