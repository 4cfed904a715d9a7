package unnamed;

/**
 * A queued server request under the name the route settings, route tracker and track logger use.
 * It is a SyncTask: the kind picks the request, and the payload must match it as SyncTask says.
 */
public final class Message extends SyncTask {

    public Message(final int kind, final Object payload, final int priority) {
        super(kind, payload, priority);
    }

    public Message(final int kind, final Object payload, final int priority, final String name) {
        super(kind, payload, priority, name);
    }
}
