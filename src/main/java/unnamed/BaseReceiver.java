package unnamed;

/**
 * Base of a position stream reader run by a ThreadedConnector. It stamps the time of the last
 * sentence, so the connector can drop a silent connection, and reports connect, stop and security
 * errors back to that connector.
 */
public abstract class BaseReceiver {
    /**
     * Time of the last sentence start in ms; 0 until the first one, which the connector reads as
     * "no data yet".
     */
    public long lastUpdate = 0L;

    protected final ThreadedConnector connector;

    public BaseReceiver(ThreadedConnector connector) {
        this.connector = connector;
    }

    /**
     * Starts the reader on its own thread.
     */
    public abstract void start3();

    /**
     * Ends the reader; the thread then runs its cleanup and calls onStopped.
     */
    public abstract void stop();

    /**
     * Data flows: the connector retries quickly again after the next disconnect.
     */
    protected final void onConnected() {
        this.connector.resetBackoff();
    }

    protected final void beforeSentence() {
        this.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Access was refused; retrying cannot help, so the connector stops.
     */
    protected final void onSecurityError() {
        this.connector.onStop();
    }

    /**
     * Ends the connector's wait for this reader.
     */
    protected final void onStopped() {
        this.connector.resume();
    }
}
