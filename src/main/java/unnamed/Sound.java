package unnamed;

/**
 * One named sound list of a voice grammar (.syn file): its condition records and the state the
 * list starts at.
 */
public final class Sound {
    public final String name;
    public final int entry;
    private final TaggedInts[] conditions;

    public Sound(TaggedInts[] conditions, int entry, String name) {
        this.conditions = conditions;
        this.entry = entry;
        this.name = name;
    }

    /**
     * The condition record for a state; states index the records in file order.
     */
    public final TaggedInts getCondition(int state) {
        return this.conditions[state];
    }
}
