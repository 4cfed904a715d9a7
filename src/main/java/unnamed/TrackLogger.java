package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task that records one GPS point per run and, every flushTicks runs, posts the buffered
 * points as a message. The buffer holds at most 200 points and is not cleared on posting;
 * discardBatch removes the posted points.
 */
public final class TrackLogger extends TimerTask {
    private static Timer timer;

    private static TrackLogger activeTask;

    private ObjectList buffer;

    private int batchSize;

    private int writeIndex = 0; // write pointer for the circular buffer

    private int flushTicks;

    private int tickCount;

    private long lastTimestamp;

    private static int durationMs;

    private static int periodMs;

    private AudioEngine gps = AudioEngine.getInstance();

    public static final TrackLogger getInstance() {
        return activeTask;
    }

    public TrackLogger() {
        super();
    }

    private TrackLogger(int flushAfterSteps) {
        this.flushTicks = flushAfterSteps;
        tickCount = 0;
        buffer = new ObjectList(flushAfterSteps);
    }

    private void submitBatch(ScoreRecord[] batch) {
        batchSize = batch.length;
        AppState app = AppState.getInstance();
        app.menuItems.post(new Message(6, batch, 1));
    }

    public final void run() {
        tickCount++;

        if (gps.isAudible()) {
            // A point is stored only when the fix time has changed, so runs without a new fix add
            // nothing.
            if (lastTimestamp != gps.timestamp) {
                ScoreRecord point = new ScoreRecord(gps.latDecimal,
                        gps.lonDecimal, gps.course, gps.timestamp);

                if (buffer.size < 200) {

                    buffer.add(point);
                } else {
                    // Overwrite a slot in the circular buffer.
                    buffer.set(writeIndex, point);

                    // Once the buffer is full, slots are overwritten in turn. writeIndex cycles
                    // 0..199 and after slot 199 wraps to 0.
                    writeIndex = ++writeIndex % 200;
                }

                lastTimestamp = gps.timestamp;
            }
        }

        // Posting leaves the points in the buffer, so the same points are posted again on each
        // flush until discardBatch runs.
        if (tickCount >= flushTicks) {
            if (buffer.size != 0) {
                ScoreRecord[] drained = new ScoreRecord[buffer.size];
                buffer.copyInto(drained);
                submitBatch(drained);
            }
            tickCount = 0;
        }
    }

    private static boolean applyProfile(int profile) {
        int newPeriod;
        int newDuration;
        switch (profile) {
            case 1:
                newPeriod = 3600000;
                newDuration = 86400000;
                break;
            case 2:
                newPeriod = 300000;
                newDuration = 7200000;
                break;
            case 3:
                newPeriod = 120000;
                newDuration = 1800000;
                break;
            case 4:
                newPeriod = 300000;
                newDuration = 300000;
                break;
            case 5:
                newPeriod = 30000;
                newDuration = 60000;
                break;
            default:
                newPeriod = 0;
                newDuration = 0;
                break;
        }
        // An unchanged profile returns false so setProfile does not reschedule. Any unknown
        // profile maps to 0/0, which stops tracking.
        if (newPeriod == periodMs && newDuration == durationMs) return false;
        periodMs = newPeriod;
        durationMs = newDuration;
        return true;
    }

    public static final synchronized void setProfile(int profile) {
        if (!applyProfile(profile)) return;

        if (periodMs == 0 && durationMs == 0) {
            // Stop tracking.
            if (timer != null) {
                timer.cancel();
                timer = null;
                activeTask = null;
            }
        } else {
            if (activeTask != null) {
                activeTask.cancel();
                activeTask = null;
            }
            if (timer == null) timer = new Timer();

            // A stored logger takes precedence over a new one, which keeps its buffered points and
            // tick count.
            activeTask = RecordStoreManager.getInstance().popLocator();
            if (activeTask == null) {
                // Runs per flush = duration / period. Profile 2 gives 7200000 / 300000 = 24 runs,
                // and profile 4 gives 1.
                activeTask = new TrackLogger(durationMs / periodMs);
            }
            timer.scheduleAtFixedRate(activeTask, 0, periodMs);
        }
    }

    // Persistence.
    public final void readFrom(DataInputStream in) throws IOException {
        // Fields are read in the order writeTo writes them: flushTicks, tickCount, point count,
        // then the points.
        flushTicks = in.readInt();
        tickCount = in.readInt();
        buffer = new ObjectList(flushTicks);

        for (int n = in.readInt(); n != 0; n--) {
            ScoreRecord point = new ScoreRecord();
            point.readFrom(in);
            buffer.add(point);
        }
    }

    public final void writeTo(DataOutputStream out) throws IOException {
        // Cancelling first stops run() from changing the buffer while it is written. A cancelled
        // TimerTask cannot be scheduled again.
        cancel();

        // Save buffered points.
        out.writeInt(flushTicks);
        out.writeInt(tickCount);
        out.writeInt(buffer.size);

        for (int n = 0; n < buffer.size; n++) {
            ((ScoreRecord) buffer.get(n)).writeTo(out);
        }
    }

    /**
     * Removes the batchSize oldest entries, where batchSize was recorded by the last submitBatch.
     */
    public final void discardBatch() {
        for (int n = batchSize; n > 0; n--) {
            buffer.remove(0);
        }
    }
}
