package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * Singleton thread that feeds simulated fixes along the active route to GpsReceiver.
 */
public final class RouteSimulator implements Runnable, Simulatable, Refreshable {

    private static RouteSimulator instance;
    private GpsReceiver platform;
    private volatile Thread thread;
    private RouteSettings engine;
    private int savedState;
    private Guidance routeProvider;
    private boolean needsLoad;
    private RouteCursor cursor;
    private int curX;
    private int curY;
    private MapGrid grid;
    private int curSpeed;
    private int segmentLength;
    private MapGrid nextGrid;
    private int nextX;
    private int nextY;
    private int nextSpeed;
    private double heading;
    /** Time and position of the last simulated fix; lastTime stays 0 until one is published. */
    public long lastTime;
    public int lastLatitude;
    public int lastLongitude;

    private RouteSimulator() {
        this.needsLoad = true;
        this.engine = RouteSettings.getInstance();
        this.platform = GpsReceiver.getInstance();
        new Random();
    }

    public static final RouteSimulator getInstance() {
        if (instance == null) {
            instance = new RouteSimulator();
        }
        return instance;
    }

    /**
     * Signal simulator to start over with new cursor
     *
     * @param remove Whether current cursor is not to be used
     */
    public final void setNeedsLoad(final boolean remove) {
        // Passing true drops the provider, so start takes the engine's active route again.
        this.needsLoad = remove;
        if (this.needsLoad) {
            this.routeProvider = null;
        }
    }

    /**
     * Load the current and next segment from the route cursor
     */
    private void loadRoute(final Guidance guidance) throws IOException {
        final RouteCursor cursor = this.cursor = guidance.getCursor();
        this.curX = cursor.startX;
        this.curY = cursor.startY;
        // Dividing by 3.6 converts as from km/h to m/s, so 36 becomes 10.
        this.curSpeed = (int) (cursor.getSpeed() / 3.6f);
        this.grid = cursor.grid;
        cursor.setLocked(false);

        this.nextX = cursor.startX;
        this.nextY = cursor.startY;
        this.nextSpeed = (int) (cursor.getSpeed() / 3.6f);
        this.nextGrid = cursor.grid;
        this.segmentLength = cursor.speed;
        this.heading = cursor.heading;
        cursor.setLocked(false);
    }

    public final void run() {
        int gpsStatus = 1;
        try {
            final Guidance guidance;
            if (!(guidance = this.routeProvider).ready) { // Wait until the route is ready
                while (true) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }
                    // stop clears this.thread, which ends waiting even when the route never
                    // becomes ready.
                    if (Thread.currentThread() != this.thread || guidance.ready) {
                        break;
                    }
                }
                // The route changed while waiting, so the cursor must be read again.
                this.needsLoad = true;
            }

            if (this.needsLoad) {
                this.loadRoute(guidance);
                this.needsLoad = false;
            }
            // Radians to degrees: pi/2 gives 90.
            short headingDegrees = (short) (this.heading * 180.0 / 3.141592653589793);
            long currentTimeMillis = System.currentTimeMillis();
            while (true) {
                this.platform.setStatus(this, 2);
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                if (this.curSpeed == 0) {
                    // A zero speed would never reach the segment end, and the simulation would
                    // stall.
                    this.curSpeed = 36;
                }
                final int distance;
                // Distance since the segment start: 10 per second over 2500 ms gives 25. Heading
                // is measured from the y axis, so sin moves x and cos moves y.
                if ((distance = (int) (this.curSpeed * elapsed / 1000L)) < this.segmentLength) {
                    final int curX = this.curX + (int) (distance * Math.sin(this.heading));
                    final int curY = this.curY + (int) (distance * Math.cos(this.heading));
                    final int tileX = this.grid.toTileX(curX);
                    final int tileY = this.grid.toTileY(curY);
                    // A replaced or stopped thread must not publish fixes.
                    if (Thread.currentThread() == this.thread) {
                        this.platform.updateFix(this, tileY, tileX, (short) this.curSpeed, headingDegrees);
                        this.lastLatitude = tileY;
                        this.lastLongitude = tileX;
                        this.lastTime = System.currentTimeMillis();
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException ex) {
                        }
                    }
                } else {
                    // Segment end reached: the next segment becomes current, and the cursor
                    // supplies the new next one.
                    final RouteCursor cursor = this.cursor;
                    this.curX = this.nextX;
                    this.curY = this.nextY;
                    this.curSpeed = this.nextSpeed;
                    this.grid = this.nextGrid;
                    this.nextX = cursor.startX;
                    this.nextY = cursor.startY;
                    this.nextSpeed = (int) (cursor.getSpeed() / 3.6f);
                    this.nextGrid = cursor.grid;
                    this.segmentLength = cursor.speed;
                    this.heading = cursor.heading;
                    headingDegrees = (short) (this.heading * 180.0 / 3.141592653589793);
                    cursor.setLocked(false);
                    if (!cursor.hasMore()) { // Cursor has no more segments
                        this.loadRoute(guidance); // Reload the route
                    }
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (Thread.currentThread() != this.thread) {
                    // A normal stop skips resume, since stop already set the platform status.
                    gpsStatus = 0;
                    return;
                }
            }
        } catch (IOException ex) {
        } catch (Throwable ex) {
        } finally {
            // Reached after any exception, including a null route provider, so the platform is
            // resumed.
            if (gpsStatus != 0) {
                this.platform.resume();
            }
        }
    }

    public final void start() {
        // Saved so stop can release the same refresh.
        this.savedState = this.engine.uiController.getRefreshId();
        if (this.needsLoad) {
            this.routeProvider = this.engine.activeRoute;
        }
        this.platform.setStatus(this, 2);
        this.platform.setHdop(this, (short) 3);
        this.platform.setPrecision(this, (short) 20);
        (this.thread = new Thread(this, "RouteSimulator")).start();
    }

    /** Starts the simulation as a position backend. */
    public final void onStart() {
        this.start();
    }

    public final void onStop() {
        this.stop();
    }

    public final void stop() {
        this.thread = null;
        this.platform.setStatus(this, 0); // Disable simulator
        this.engine.uiController.releaseRefresh(this.savedState);
    }

}
