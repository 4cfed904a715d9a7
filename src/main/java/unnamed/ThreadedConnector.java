/*
 * Keeps an NmeaParser connection alive on a background thread. Each round creates a connection to
 * url and blocks until resume or onStop ends the wait or a stall stops the connection. It then
 * tears the connection down, waits before retrying, and repeats while running. A static flag
 * guarded by monitor lets only one connector, across all instances, run its loop at a time; others
 * block in acquireGlobalLock until it is released. Subclasses decide through prepare whether the
 * loop runs at all.
 */
package unnamed;

/**
 * Runs a parser connection in its own thread and reconnects it until stopped.
 */
public abstract class ThreadedConnector implements Runnable, Refreshable {
    /**
     * Guarded by monitor; true while some connector's run holds the loop.
     */
    private static boolean globalLock;
    private static final Object monitor;

    public final AudioEngine callback;
    private boolean running;
    /**
     * Set before each connection and cleared by resume, which wakes waitForCompletion.
     */
    private boolean waitingForData;
    private BaseReceiver connection;
    /**
     * Enables fast retries: resetBackoff turns on 500 ms waits, which last for four rounds before
     * sleepBeforeRetry falls back to 10 seconds.
     */
    private boolean backingOff;
    private int retryCount;
    public String url;

    public ThreadedConnector(final AudioEngine client) {
        this.callback = client;
        this.running = true;
    }

    static {
        monitor = new Object();
    }

    /**
     * Starts the connector thread.
     */
    public final void onStart() {
        new Thread(this, "ParserConnector").start();
    }

    public final synchronized void onStop() {
        this.running = false;
        this.notifyAll();
    }

    public abstract boolean prepare();

    public abstract void onFinish();

    public abstract void onConnected();

    public final synchronized void resume() {
        this.waitingForData = false;
        this.notifyAll();
    }

    public final synchronized void resetBackoff() {
        this.backingOff = true;
        this.retryCount = 0;
    }

    public final void run() {
        acquireGlobalLock();

        try {
            // If prepare returns false nothing connects, but the finally block still releases the
            // global lock.
            if (this.prepare()) {
                // reconnect until the connector is stopped
                while (this.running) {

                    this.waitingForData = true;

                    // The connector passes itself to the parser along with callback.
                    this.connection = new NmeaParser(this.url, this.callback, this);
                    this.connection.start3();

                    this.waitForCompletion();

                    this.connection.stop();
                    this.connection = null;
                    System.gc();

                    this.sleepBeforeRetry();
                }
            }
        }
        finally {
            // connection is non-null here only when an exception left a round unfinished; it is
            // then stopped and waited for before the lock is freed.
            if (this.connection != null) {
                this.connection.stop();
                this.waitForCompletion();
                this.connection = null;
            }
            System.gc();
            releaseGlobalLock();
        }
    }

    private synchronized void checkTimeout() {
        long lastUpdate;
        // A lastUpdate of 0 means no data has arrived yet, so the stall check is skipped.
        if ((lastUpdate = ((BaseReceiver)this.connection).lastUpdate) == 0L) {
            return;
        }
        long timeOutCount;
        // More than 5000 ms without an update stops the connection. Because this check runs once
        // per wake of waitForCompletion, a stall can be noticed up to about 10 seconds late.
        if ((timeOutCount = System.currentTimeMillis() - lastUpdate) > 5000L) {
            this.connection.stop();
        }
    }

    private synchronized void waitForCompletion() {
        // Wakes on resume or onStop through notifyAll, or every 10 seconds to check for a stall;
        // interrupts are ignored and the condition is checked again.
        while (this.waitingForData && this.running) {
            try {
                this.checkTimeout();
                this.wait(10000L);
            }
            catch (InterruptedException ex) {}
        }
    }

    private synchronized void sleepBeforeRetry() {
        // After resetBackoff, retryCount goes from 0 to 1, 2, 3 and 4 with 500 ms waits, and the
        // fifth call clears backingOff and waits 10000 ms. Without resetBackoff every wait is 10
        // seconds, and there is no wait once stopped.
        if (this.retryCount >= 4) {
            this.backingOff = false;
        }
        else {
            ++this.retryCount;
        }
        long delay;
        if (this.running && this.backingOff) {
            delay = 500L;
        }
        else if (this.running) {
            delay = 10000L;
        }
        else {
            delay = 0L;
        }

        try {
            // wait(0) would wait until notified, which after onStop never comes.
            if (delay > 0) {
                this.wait(delay);
            }
        }
        catch (InterruptedException ex) {}
    }

    /**
     * Blocks until no other connector holds the flag, then takes it; interrupts are ignored and
     * the flag is checked again.
     */
    private static void acquireGlobalLock() {
        synchronized (ThreadedConnector.monitor) {
            while (ThreadedConnector.globalLock) {
                try {
                    ThreadedConnector.monitor.wait();
                }
                catch (InterruptedException ex) {}
            }
            ThreadedConnector.globalLock = true;
        }
    }

    private static void releaseGlobalLock() {
        synchronized (ThreadedConnector.monitor) {
            ThreadedConnector.globalLock = false;
            // Wakes every waiting connector; the first to reacquire monitor takes the flag and the
            // rest wait again.
            ThreadedConnector.monitor.notifyAll();
        }
    }
}
