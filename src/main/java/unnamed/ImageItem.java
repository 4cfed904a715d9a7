package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item showing one image, with an optional label; the base of the menu tiles
 * (TitledImageItem) and of the marked image items (IconItem).
 */
public class ImageItem extends Item {
    public Image image;
    /** The label text, null when none. */
    public String text;

    public ImageItem(String label, Image image, ValueTable style) {
        super(label, 0, 0, style);
        this.image = image;
        this.text = label;
    }

    public void setLabel(String label) {
        this.text = label;
        setText(label);
    }

    public void setIcon(Image icon) {
        this.image = icon;
        clearLayoutCache();
    }

    /**
     * The content is the image; without one it is empty.
     */
    public void layoutContent(int availableWidth, int availableHeight) {
        if (this.image != null) {
            this.offset = this.image.getWidth();
            this.contentHeightHint = this.image.getHeight();
        } else {
            this.offset = 0;
            this.contentHeightHint = 0;
        }
    }

    public void paintContent(int x, int y, int left, int right, Graphics graphics) {
        if (this.image != null) {
            graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
