package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the boxes a RenderDocument is built from: position, size, font, colours and
 * visibility. A new area takes its font and background from its parent container (the default
 * font without one); Container.addChild then adds it.
 */
public abstract class Area {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    /** Lowest point reached by the content, grown by RenderDocument.trackExtent. */
    public int contentHeight = 0;
    public int borderWidth = 0;
    public int backgroundColor = 0xFFFFFF;
    /** Text colour, taken from the parent (HighlightItem sets its link colour). */
    public int style;
    public int layout;
    public Font font;
    public boolean visible;
    /** Document this area is shown in, set by attach. */
    public RenderDocument document;

    public Area(Container parent) {
        if (parent != null) {
            font = parent.font;
            backgroundColor = parent.backgroundColor;
            style = parent.style;
        } else {
            font = Font.getDefaultFont();
        }
    }

    public abstract void paint(Graphics g);

    /**
     * Clears the geometry before a new layout pass.
     */
    public void relayout() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    /**
     * Layout pass: an area without its own placement only adds its box to the document extent.
     */
    public void accept(RenderDocument doc) {
        doc.trackExtent(this);
    }

    public void attach(RenderDocument doc) {
        document = doc;
    }

    public int getContentWidth() {
        return width;
    }

    public int getContentHeight() {
        return height;
    }
}
