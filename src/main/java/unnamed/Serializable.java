package unnamed;

/**
 * Marks classes whose objects are kept or handed around as a whole, such as queued tasks. It has
 * no members.
 */
public interface Serializable {
}
