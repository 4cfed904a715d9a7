/*
 * An immutable bundle of layout metrics, font, renderer and handler, plus an optional image loaded
 * at construction and a small key-to-value map kept as two parallel arrays. Each lookup scans keys
 * in order and returns the value at the same position, so the first of duplicate keys wins. Every
 * getter returns null when keys is null or the key is absent; the typed getters cast the stored
 * value and throw ClassCastException if it has another type.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ValueTable {
    public static final Boolean TRUE_VALUE = new Boolean(true);
    public final int x;
    public final int y;
    public final int columns;
    public final int rows;
    public final int ascent;
    public final int leading;
    public final int descent;
    public final int spacing;
    public final int padding;
    public final int margin;
    public final int tabSize;
    public final int baseline;
    public final Font font;
    public final Renderable style;
    public final BaseState handler;
    public Image image;
    public int width;
    public int height;
    private final short[] keys;
    private final Object[] values;

    static {
        new Boolean(false);
    }

    public ValueTable(int x, int y, int columns, int rows, int ascent, int leading, int descent, int spacing,
            int padding, int margin, int tabSize, int baseline, Font font, Renderable style,
            BaseState handler, String string, short[] keys, Object[] values) {
        this.x = x;
        this.y = y;
        this.columns = columns;
        this.rows = rows;
        this.ascent = ascent;
        this.leading = leading;
        this.descent = descent;
        this.spacing = spacing;
        this.padding = padding;
        this.margin = margin;
        this.tabSize = tabSize;
        this.baseline = baseline;
        this.font = font;
        this.style = style;
        this.handler = handler;
        
        // Any failure while loading is swallowed, leaving image null and width and height at 0.
        Image image = null;
        
        if (string != null) {
            try {
                image = Constants.loadImage(string, this, true);
            }
            catch (Exception e) {
            }
            if (image != null) {
                this.image = image;
                this.width = image.getWidth();
                this.height = image.getHeight();
            }
        }
        
        // The arrays are stored as given; values needs an entry at every index of keys, or a match
        // beyond its end throws ArrayIndexOutOfBoundsException.
        this.values = values;
        this.keys = keys;
    }

    public final String getString(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                // A null value stored under a matching key throws NullPointerException here.
                return values[i].toString();
            }
        }
        return null;
    }

    public final Object getObject(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return null;
    }

    public final Integer getInteger(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return (Integer) values[i];
            }
        }
        return null;
    }

    /**
     * The colour stored as an Integer under key, such as the bar colour under 16.
     */
    public final int getColor(int key) {
        // Throws NullPointerException when key is absent, since getInteger then returns null.
        return getInteger(key).intValue();
    }

    /**
     * Same lookup as getObject, cast to Boolean.
     */
    public final Boolean getBoolean(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return (Boolean) values[i];
            }
        }
        return null;
    }
}
