/*
 * An item that shows either an image or, when there is none, one line of text; the image wins when
 * both are set. layoutContent measures whichever will be drawn into contentHeightHint and offset,
 * and paintContent draws it at the top of its box, with the alignment flags applied to images only
 * when fillWidth is set. applyStyle supplies the text colour and font from a ValueTable.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabel extends Item {
    public Image image;
    private String text;
    private int textColor;
    private Font font;

    public ImageLabel(String label, Image icon, int columns, String value) {
        // The shorter constructors pass rows 0 and no options.
        this(label, icon, columns, value, 0, null);
    }

    public ImageLabel(String label, Image icon, int columns, String value, ValueTable options) {
        this(label, icon, columns, value, 0, options);
    }

    public ImageLabel(String label, Image icon, int columns, String value, int rows) {
        this(label, icon, columns, value, rows, null);
    }

    public ImageLabel(String label, Image icon, int columns, String value, int rows, ValueTable options) {
        super(label, columns, rows, options);
        this.image = icon;
        this.text = value;
    }

    public final void setImage(Image image) {
        this.dirty = false;
        this.image = image;
    }

    public final void setText4(String str) {
        this.text = str;
        // dirty is cleared for text only without an image, since text is not drawn while an image
        // is present.
        if (this.image == null) {
            this.dirty = false;
        }
    }

    public final void paintContent(int startX, int startY, int endX, int endY, Graphics g) {
        if (this.image != null) {
            if (this.fillWidth) {
                if (this.alignCenter) {
                    // Centres on the box, for example startX 10 and endX 110 give x 60 with an
                    // HCENTER anchor.
                    g.drawImage(this.image, startX + (endX - startX) / 2, startY, Graphics.TOP | Graphics.HCENTER);
                } else if (this.alignRight) {
                    g.drawImage(this.image, endX, startY, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawImage(this.image, startX, startY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Without fillWidth the alignment flags are ignored and the image is left-aligned.
                g.drawImage(this.image, startX, startY, Graphics.TOP | Graphics.LEFT);
            }
        } else if (this.text != null) {
            g.setColor(this.textColor);
            g.setFont(this.font);
            g.drawString(this.text, startX, startY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void layoutContent(int width, int height) {
        if (this.image != null) {
            this.contentHeightHint = this.image.getHeight();
            // offset holds the measured width of what will be drawn.
            this.offset = this.image.getWidth();
            return;
        }
        if (this.text != null) {
            // Falls back to the default font when applyStyle has not supplied one.
            if (this.font == null) {
                this.font = Font.getDefaultFont();
            }
            this.contentHeightHint = this.font.getHeight();
            this.offset = this.font.stringWidth(this.text);
            return;
        }
        // With neither image nor text the item takes no space.
        this.contentHeightHint = 0;
        this.offset = 0;
    }

    public final void applyStyle(ValueTable style) {
        super.applyStyle(style);
        // The text colour comes from the style's baseline value.
        this.textColor = style.baseline;
        this.font = style.font;
    }
}
