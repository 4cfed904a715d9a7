package unnamed;

/**
 * A queued server request under the name the record store manager uses when it switches to
 * offline mode (kind 7, server authentication). It is a SyncTask.
 */
public final class AppEvent extends SyncTask {

    public AppEvent(final int kind, final Object payload, final int priority, final String name) {
        super(kind, payload, priority, name);
    }
}
