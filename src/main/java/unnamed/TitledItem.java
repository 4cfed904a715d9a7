package unnamed;

/**
 * An element with an additional label.
 */
public final class TitledItem extends Element {
    /**
     * Set once at construction, alongside the name and location passed to Element.
     */
    public final String label;

    public TitledItem(final String label, final String name, final Waypoint2 location) {
        super(name, location);
        this.label = label;
    }
}
