package unnamed;

/**
 * A growable list of objects: the same list as {@link ObjectList}, under the name used by the
 * command, text and storage code.
 */
public class CommandList extends ObjectList {
    public CommandList() {
        super();
    }

    public CommandList(int initialCapacity) {
        super(initialCapacity);
    }
}
