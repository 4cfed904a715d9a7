/*
 * Runs one server request on the shared FailoverHttpClient and applies its reply afterwards.
 * execute writes the request chosen by kind, connects and parses the reply into result. It then
 * either re-queues the task when the attempt asks for that or keeps the attempt's result flags.
 * onFinished later turns result, payload and flags into changes to AppState, the record store and
 * the presenter's mode. Authorizing queues a top-region fetch, and creating a valid user queues a
 * user-info fetch.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Synchronous tasks.
 */

public class SyncTask extends Task {

    /**
     * Shared instances fetched once when the class is loaded and used by onFinished.
     */
    public static final AppState context = AppState.getInstance();
    public static final RecordStoreManager cache = RecordStoreManager.getInstance();
    /** Request kind. */
    public final int kind;
    /** The real work item. */
    private Object payload;
    /** Result. */
    private Object result;
    /** Result code reported by the attempt. */
    private int status;

    public SyncTask(final int kind, final Object payload, final int priority) {
        super(priority);
        this.kind = kind;
        this.payload = payload;
    }

    public SyncTask(final int kind, final Object payload, final int priority, final String name) {
        super(priority);
        this.kind = kind;
        this.payload = payload;
        this.name = name;
    }

    /**
     * Performs the request and records its outcome.
     */
    public final void execute() throws Exception {
        FailoverHttpClient display = AppState.getInstance().display;
        HttpFetch attempt = null;

        try {
            // The attempt's flag is false only for the authorize request, kind 7.
            attempt = display.newAttempt(this.kind != 7);
            Thread.sleep(0L);
            write(attempt.createWriter());
            Thread.sleep(0L);
            if (attempt.connect())
            {
                Thread.sleep(0L);
                read(attempt.createReader());
            }

            Thread.sleep(0L);
            // A true result puts this same task back on the menuItems queue and marks it
            // interrupted, so onFinished skips it this time.
            if (attempt.handleResult()) {
                SyncTask.context.menuItems.enqueue(this);
                this.interrupted = true;
            } else {
                this.status = attempt.resultFlags;
            }

        } catch (final Throwable e) {
            // Streams are closed here and attempt is nulled so the finally block does not close
            // them a second time before the error is rethrown.
            if (attempt != null) {
                attempt.closeStreams();
                attempt = null;
            }
            throw e;
        } finally {
            if (attempt != null) {
                attempt.closeStreams();
            }
        }
    }

    /**
     * Delegates to the different request types.
     *
     * @param writer request writer
     */

    public final void write(final RequestWriter writer)
        throws IOException {
        // Each kind expects its own payload type: a PendingList for 3, a String for 2, a
        // StoredValue for 5 and a ScoreRecord array for 6; kinds 4 and 7 ignore the payload.
        switch (this.kind) {
        case 3: // favorites
            writer.writeFavoritesRequest((PendingList) this.payload);
            break;
        case 4: // user info
            writer.writeUserShowRequest();
            break;
        case 7: // authorize
            writer.writeServerAuth(context.display.settingsKey, context.display.settingsValue);
            break;
        case 2: // fetch top regions
            writer.writeTopRegionRequest((String) this.payload);
            break;
        case 5: // create user
            writer.writeUserRequest((StoredValue) this.payload);
            break;
        case 6: // track/share
            writer.writeTrackAdd((ScoreRecord[])this.payload);
            break;
        }
    }

    /**
     * Delegates to the different reply parsers.
     *
     * @param parser   response handler
     */
    public final void read(final ResponseParser parser)
        throws IOException, RequestException {

        switch (this.kind) {
        case 2:
            this.result = parser.parseTopRegionReply();
            break;
        case 3: {
            // The favorites reply is parsed into the PendingList singleton, which also becomes the
            // result.
            final PendingList newList = PendingList.getInstance();
            parser.parseFavoritesReply(newList);
            this.result = newList;
            break;
        }
        case 4:
            this.result = parser.parseUserShowReply();
            break;
        case 5:
            parser.parseUserReply();
            break;
        case 6:
            parser.parseTrackAddReply();
            break;
        case 7: {
            try {
                // A RecordStoreException while handling the activation reply is ignored and does
                // not fail the task.
                parser.parseActivateReply();
            } catch (final RecordStoreException e) {
            }
            break;
        }
        }
    }


    /**
     * Decide what to do after the request has finished.
     */
    public final void onFinished() {
        if (this.kind == 3) {
            // The favorites dirty flag is cleared whatever the outcome, before any failure check.
            PendingList.getInstance().dirty = false;
        }

        if (this.interrupted) {
            return;
        } else if (this.error != null) {
            if (this.kind == 7) {
                AppState.getInstance().display.setBaseUrl(null);
            }
            return;
        } else if (this.status != 0
            && this.status != 524288) {
            if (this.kind == 7) {
                AppState.getInstance().display.setBaseUrl(null);
            }
            return;
        }

        int listMode = -1;

        switch (this.kind) {

        case 3: // favorites
            PendingList.getInstance().dirty = false;
            listMode = 1;
            break;
        case 2: // top region
            if (this.result != null) {
                // The top-region reply is an array holding a Waypoint2 array and a String, saved
                // together.
                Object [] arr = (Object[])this.result;
                cache.saveTopRegions((Waypoint2[])arr[0],
                                (String)arr[1]);
                listMode = 8;
            }
            break;
        case 4: // user info
            if (this.result != null) {
                // The first user-info reply becomes the stored value and later ones are merged
                // into it; the result is then saved with saveUserRights.
                if (SyncTask.context.storedValue == null) {
                    SyncTask.context.setRenderer((StoredValue) this.result);
                } else {
                    SyncTask.context.storedValue.merge((StoredValue) this.result);
                }
                listMode = 4;
                cache.saveUserRights(SyncTask.context.storedValue);
            }
            break;
        case 7: // authorize
            SyncTask.context.menuItems.enqueue(
                new SyncTask(2, SyncTask.context.name, 10,
                    SyncTask.context.resources.getText((short) 294)));
            break;
        case 5: { // create user
            final StoredValue user = SyncTask.context.storedValue;
            // The data merged here is the payload that was sent, since read stores nothing for
            // kind 5; without an existing user nothing happens.
            final StoredValue reply = (StoredValue) this.payload;
            if (user != null) {
                user.merge(reply);
                if (user.isValid()) {
                    SyncTask.context.menuItems.enqueue(new SyncTask(4, null, 10,
                        SyncTask.context.resources.getText((short) 294)));
                } else {
                    listMode = 4;
                }
            }
            break;
        }
        case 6: // track/share
            TrackLogger storageTask = TrackLogger.getInstance();
            storageTask.discardBatch();
            break;
        }

        if (BaseScreen.presenter != null && listMode >= 0) {
            BaseScreen.presenter.setMode(listMode);
        }
    }

    /**
     * Payload, priority and name are ignored, so any two tasks of one kind are equal.
     */
    public final boolean equals(final Object other) {
        if (other instanceof SyncTask) {
            return (this.kind == ((SyncTask) other).kind);
        } else {
            return false;
        }
    }

}
