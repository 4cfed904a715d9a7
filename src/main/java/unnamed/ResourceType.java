package unnamed;

/**
 * What one /TMap request asks for: the key sent to the server and matched against the reply, the
 * map data category it belongs to, its slot in the requesting label renderer, and its mode (1:
 * ask again later when no longer needed).
 */
public final class ResourceType {
    public int category;
    public int index;
    public int mode;
    private final String name;

    /** A request for the given key alone; category, slot and mode stay 0. */
    public ResourceType(String name) {
        this.name = name;
    }

    public final String getKey() {
        return name;
    }
}
