package unnamed;

/** Marker type taken by the accessible CacheEntry constructor. */
public final class EntryToken {
}
