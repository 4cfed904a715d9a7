package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image held by ImageCache under its key; lastUsed decides which image is evicted first.
 */
public final class CachedImage {

    public String key;
    public Image image;
    /** Time of the last lookup, in ms; the smallest is evicted first. */
    public long lastUsed;
}
