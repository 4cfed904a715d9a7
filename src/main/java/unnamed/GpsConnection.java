package unnamed;

/**
 * GpsReceiver provider that reaches the receiver over a stream connection: the reconnect loop of
 * ThreadedConnector, with GpsReceiver's start/stop and poll/signalDone/cancel names. poll finds
 * the connection URL and stores it in target.
 */
public abstract class GpsConnection extends ThreadedConnector implements Simulatable {

    /** Receiver that gets this provider's status. */
    public final GpsReceiver listener;

    /** Connection URL chosen by poll, null while none is known. */
    public String target;

    public GpsConnection(final GpsReceiver receiver) {
        super(AudioEngine.getInstance());
        this.listener = receiver;
    }

    /**
     * Runs on the connector thread before the first connection; false ends the provider.
     */
    public abstract boolean poll();

    /** The device choice is made. */
    public abstract void signalDone();

    /** The device choice was given up. */
    public abstract void cancel();

    public final void start() {
        this.onStart();
    }

    public final void stop() {
        this.onStop();
    }

    public final boolean prepare() {
        boolean ready = this.poll();
        this.url = this.target;
        return ready;
    }

    public final void onConnected() {
        this.signalDone();
    }

    public final void onFinish() {
        this.cancel();
    }
}
