/*
 * Runs one of two simulated position feeds on its own thread, and both feeds enter through run. A
 * thread started by start follows route segments from the active Guidance's RouteCursor and
 * reports tile coordinates to GpsReceiver. A thread started by onStart walks the point lists of
 * AppState's mapData and reports degrees and minutes to AudioEngine. run tells them apart by
 * comparing the current thread with driveThread. Each loop keeps going only while its thread field
 * still names the running thread, so stop and onStop end a loop by clearing that field.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * Singleton thread that feeds simulated fixes along the active route to GpsReceiver
 * (Simulatable: start/stop), or, as AudioEngine's position backend (Refreshable: onStart/onStop),
 * along the route overview to AudioEngine.
 */
public final class RouteSimulator implements Runnable, Simulatable, Refreshable {

    private static RouteSimulator instance;
    private GpsReceiver platform;
    private volatile Thread thread;
    private RouteSettings engine;
    /**
     * Refresh id taken from the UI controller in start and handed back in stop.
     */
    private int savedState;
    private Guidance routeProvider;
    /**
     * When true, the next run reloads segments from the cursor instead of continuing the ones it
     * holds.
     */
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
        this.needsLoad = remove;
        // Clearing routeProvider makes the next start take the engine's current active route.
        if (this.needsLoad) {
            this.routeProvider = null;
        }
    }

    /**
     * Load the current and next segment from the route cursor
     */
    private void loadRoute(final Guidance guidance) throws IOException {
        // The current and next segment are both filled from the cursor's start fields, so right
        // after a load they are equal.
        final RouteCursor cursor = this.cursor = guidance.getCursor();
        this.curX = cursor.startX;
        this.curY = cursor.startY;
        // Cursor speed is divided by 3.6, the km/h to m/s ratio, so 72 becomes 20.
        this.curSpeed = (int) (cursor.getSpeed() / 3.6f);
        this.grid = cursor.grid;
        cursor.setLocked(false);

        this.nextX = cursor.startX;
        this.nextY = cursor.startY;
        this.nextSpeed = (int) (cursor.getSpeed() / 3.6f);
        this.nextGrid = cursor.grid;
        // The cursor's speed field serves as the segment length that ends interpolation.
        this.segmentLength = cursor.speed;
        this.heading = cursor.heading;
        cursor.setLocked(false);
    }

    public final void run() {
        // A drive thread started by onStart shares this run method and is sent to the overview
        // drive.
        if (Thread.currentThread() == this.driveThread) {
            this.drive();
            return;
        }
        // Stays 1 unless the loop exits because its thread was replaced or stopped. An exception
        // leaves it at 1, so finally resumes GpsReceiver only in that case.
        int gpsStatus = 1;
        try {
            final Guidance guidance;
            // Polls every 500 ms until the route is ready or this thread is no longer the active
            // one.
            if (!(guidance = this.routeProvider).ready) { // Wait until the route is ready
                while (true) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }
                    if (Thread.currentThread() != this.thread || guidance.ready) {
                        break;
                    }
                }
                if (Thread.currentThread() != this.thread) {
                    gpsStatus = 0;
                    return;
                }
                // A route that became ready during the wait is always loaded fresh.
                this.needsLoad = true;
            }

            if (this.needsLoad) {
                this.loadRoute(guidance);
                this.needsLoad = false;
            }
            // Heading is kept in radians, but the fix needs whole degrees.
            short headingDegrees = (short) (this.heading * 180.0 / 3.141592653589793);
            long currentTimeMillis = System.currentTimeMillis();
            while (true) {
                this.platform.setStatus(this, 2);
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                // A zero speed becomes 36, so the position still advances and the segment
                // eventually ends.
                if (this.curSpeed == 0) {
                    this.curSpeed = 36;
                }
                final int distance;
                // Distance covered is speed times elapsed milliseconds over 1000. At 20 with 3000
                // ms elapsed it is 60, which is interpolated while the segment is longer than 60.
                if ((distance = (int) (this.curSpeed * elapsed / 1000L)) < this.segmentLength) {
                    // Heading is measured from the y axis: sine moves x and cosine moves y, so
                    // heading 0 moves along +y only.
                    final int curX = this.curX + (int) (distance * Math.sin(this.heading));
                    final int curY = this.curY + (int) (distance * Math.cos(this.heading));
                    final int tileX = this.grid.toTileX(curX);
                    final int tileY = this.grid.toTileY(curY);
                    if (Thread.currentThread() == this.thread) {
                        // The tile y value is passed as latitude and the tile x value as
                        // longitude; a stopped thread publishes nothing.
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
                    // The segment has been covered, so the held next segment becomes current and
                    // the cursor supplies a new next one.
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
                    // At the end of the cursor the route is loaded again from its start.
                    if (!cursor.hasMore()) { // Cursor has no more segments
                        this.loadRoute(guidance); // Reload the route
                    }
                    // Timing restarts so that distance is measured from the new segment's start.
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (Thread.currentThread() != this.thread) {
                    gpsStatus = 0;
                    return;
                }
            }
        } catch (IOException ex) {
        } catch (Throwable ex) {
        } finally {
            if (gpsStatus != 0) {
                this.platform.resume();
            }
        }
    }

    public final void start() {
        // Saved so that stop can release the same refresh.
        this.savedState = this.engine.uiController.getRefreshId();
        // A route already held is reused unless setNeedsLoad asked for a fresh one.
        if (this.needsLoad) {
            this.routeProvider = this.engine.activeRoute;
        }
        this.platform.setStatus(this, 2);
        // Fix quality values are set before the thread starts reporting.
        this.platform.setHdop(this, (short) 3);
        this.platform.setPrecision(this, (short) 20);
        (this.thread = new Thread(this, "RouteSimulator")).start();
    }

    /**
     * Milliseconds between two fixes of the drive along the route overview (AudioEngine's
     * backend); each fix moves on by one second of driving.
     */
    public static int fixInterval = 1000;
    /**
     * Set by onStart and cleared by onStop; drive runs only while this field names the current
     * thread.
     */
    private volatile Thread driveThread;

    /**
     * Starts the simulation as AudioEngine's position backend: a drive along the route overview
     * the map loaded (AppState.mapData) at the route's average speed, one fix at a time through
     * AudioEngine.setPosition, as a receiver with a 3D fix and DOP 3.0 would give. A new overview
     * (a new route, or a reroute) is driven from its start; at the end the position stays at the
     * destination.
     */
    public final void onStart() {
        AudioEngine engine = AudioEngine.getInstance();
        engine.mode = 3;
        engine.setThreshold((short) 30);
        engine.state = 2;
        (this.driveThread = new Thread(this, "RouteSimulator")).start();
    }

    public final void onStop() {
        // Clearing the field ends the drive loop once its current sleep finishes.
        this.driveThread = null;
        AudioEngine.getInstance().state = 0;
    }

    private void drive() {
        AudioEngine engine = AudioEngine.getInstance();
        MapData route = null;
        int point = 0;
        int done = 0;
        int speed = 0;
        while (Thread.currentThread() == this.driveThread) {
            MapData current = AppState.getInstance().mapData;
            // Compared by identity, so any newly loaded overview restarts at its first point with
            // a new average speed.
            if (current != route) {
                route = current;
                point = 0;
                done = 0;
                speed = route == null ? 0 : averageSpeed(route.owner);
            }
            if (route != null) {
                int[] lats = route.points[0];
                int[] lons = route.points[1];
                // Skips whole segments that the covered distance already spans. With segment
                // lengths 30 and 50 and done 45, point moves to 1 and done becomes 15.
                while (point + 1 < lats.length
                        && done >= RouteMatcher.distance(lats[point], lons[point], lats[point + 1], lons[point + 1])) {
                    done -= RouteMatcher.distance(lats[point], lons[point], lats[point + 1], lons[point + 1]);
                    point++;
                }
                int lat = lats[point];
                int lon = lons[point];
                int knots = 0;
                int course = 0;
                // Past the last point the position stays at the destination, with speed and course
                // 0.
                if (point + 1 < lats.length) {
                    int length = RouteMatcher.distance(lats[point], lons[point], lats[point + 1], lons[point + 1]);
                    // The product is computed in long because a fixed-unit difference times metres
                    // can exceed the int range. Length is kept at least 1 so zero-length segments
                    // don't divide by zero.
                    lat += (int) ((long) (lats[point + 1] - lats[point]) * done / Math.max(length, 1));
                    lon += (int) ((long) (lons[point + 1] - lons[point]) * done / Math.max(length, 1));
                    // The longitude step is scaled by the cosine of latitude so that east and
                    // north distances are comparable before atan2 turns them into a bearing.
                    double east = (lons[point + 1] - lons[point]) * Math.cos(GeoFormat.fixedToRadians(lat));
                    // atan2(east, north) gives degrees clockwise from north, and adding 360 then
                    // taking the remainder maps -90 to 270.
                    course = ((int) Math.toDegrees(Math.atan2(east, lats[point + 1] - lats[point])) + 360) % 360;
                    // Metres per second divided by 0.5144444 gives knots, so 10 m/s becomes 19.
                    knots = (int) (speed / 0.5144444);
                }
                publish(engine, lat, lon, (short) knots, (short) course);
                // One second of driving is added per fix, whatever fixInterval is set to.
                done += speed;
            }
            try {
                Thread.sleep(fixInterval);
            } catch (InterruptedException ex) {
            }
        }
    }

    /** Metres per second: the route's total distance over its total time (the steps' sums). */
    private static int averageSpeed(GpsSession route) {
        // steps may be null, which counts as zero time.
        Object[] steps = route.getPoints();
        int length = 0;
        int time = 0;
        for (int i = 0; steps != null && i < steps.length; i++) {
            length += ((Node) steps[i]).length;
            time += ((Node) steps[i]).extent;
        }
        // A route with no time gets 10 m/s. Otherwise the result is integer division, at least 1,
        // so 12000 m over 600 s gives 20.
        return time > 0 ? Math.max(1, length / time) : 10;
    }

    /** Hands a position in fixed units to AudioEngine as degrees, minutes and ten-thousandths of a minute. */
    private void publish(AudioEngine engine, int lat, int lon, short knots, short course) {
        int[] a = toDms(lat);
        int[] o = toDms(lon);
        // The hemisphere letter comes from the sign, while toDms works on the magnitude.
        engine.setPosition(a[0], a[1], a[2], lat < 0 ? 'S' : 'N', o[0], o[1], o[2], lon < 0 ? 'W' : 'E',
                knots, course);
        this.lastLatitude = lat;
        this.lastLongitude = lon;
        this.lastTime = System.currentTimeMillis();
    }

    private static int[] toDms(int fixed) {
        // 1.1930465E7 fixed units make one degree here. 5965232 gives 0.5 degrees, returned as 0
        // degrees, 30 minutes and 0 ten-thousandths.
        double degrees = Math.abs(fixed) / 1.1930465E7;
        int whole = (int) degrees;
        double minutes = (degrees - whole) * 60;
        return new int[] {whole, (int) minutes, (int) ((minutes - (int) minutes) * 10000)};
    }

    public final void stop() {
        // Clearing the field makes run stop at its next thread check and skip the resume.
        this.thread = null;
        this.platform.setStatus(this, 0); // Disable simulator
        this.engine.uiController.releaseRefresh(this.savedState);
    }

}
