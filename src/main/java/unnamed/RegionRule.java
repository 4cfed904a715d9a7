package unnamed;

/**
 * A rule of a map file saying whether object data of some types may be shown in a region: the
 * types it covers and whether they are allowed.
 */
public final class RegionRule {

    // 0 forbids the covered types, any other value allows them
    private final short action;
    private final int[] types;

    /**
     * Copies the first count entries of data, since the caller reuses that buffer for every rule.
     */
    public RegionRule(short action, int count, int[] data) {
        this.action = action;
        this.types = new int[count];
        System.arraycopy(data, 0, this.types, 0, count);
    }

    public final boolean matches(int dataType) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == dataType) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAllowed() {
        return action != 0;
    }
}
