package unnamed;

// A labelled value
public final class TitledEntry extends Element {
    public final String label; // label for this value
    /**
     * Name and value go to Element; the label is only stored here.
     */
    public TitledEntry(final String label, final String name, final Waypoint2 value) {
        super(name, value);
        this.label = label;
    }
}
