package unnamed;

import javax.microedition.lcdui.Image;

/** Represents an entry in the cache-list */
public final class CacheEntry {
    /** reference to the next entry in the cache list */
    private CacheEntry next;
    // image held by this entry
    private Image image;
    // key the entry is looked up by
    private long key;
    // markers stored alongside the image
    private MapMarker[] results;

    private CacheEntry() {
    }

    /**
     * The argument is ignored; ImageCache passes null.
     */
    public CacheEntry(EntryToken o) {
        this();
    }

    /** Sets the property 'next' of this entry. This is typically used to set the
     * next entry in the cache list.
     */
    public static final CacheEntry setNext(CacheEntry o, CacheEntry next) {
        // Setters return the value they set. So tail = setNext(tail, entry) links the entry and
        // advances tail in one step.
        o.next = next;
        return next;
    }

    /** getter for the 'next' property of this cache entry */
    public static final CacheEntry getNext(CacheEntry o) {
        return o.next;
    }

    /** Sets the markers of this cache entry */
    public static final MapMarker[] setResults(CacheEntry o, MapMarker[] results) {
        o.results = results;
        return results;
    }

    /** Returns the markers of this cache entry */
    public static final MapMarker[] getResults(CacheEntry o) {
        return o.results;
    }

    /** Sets the image contained by this cache entry */
    public static final Image setImage(CacheEntry o, Image image) {
        o.image = image;
        return image;
    }

    /** Sets the key for a cache entry */
    public static final long setKey(CacheEntry o, long key) {
        o.key = key;
        return key;
    }

    /** Returns the key of this cache entry */
    public static final long getKey(CacheEntry o) {
        return o.key;
    }

    /** getter for the image contained by the cache entry */
    public static final Image getImage(CacheEntry o) {
        return o.image;
    }
}
