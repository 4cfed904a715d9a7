package unnamed;

/**
 * Key rules of the /TMap client (HttpClient): an excluded key's reply is not put into the record
 * cache, and a skipped key is counted as skipped rather than sent. Nothing in this program names a
 * key to exclude or skip, so no key is filtered.
 */
public final class KeyFilter {

    private KeyFilter() {
    }

    public static final boolean isExcluded(String key) {
        return false;
    }

    public static final boolean isSkipped(String key) {
        return false;
    }
}
