/*
 * Keeps one shared record of the latest position, speed, heading and precision, which is fed by
 * whichever provider is current. The providers are a Bluetooth handler and a route simulator.
 * Providers push either degree/minute values through updatePosition or ready fixed-point values
 * through updateFix, and calls from any provider other than the current one are ignored. suspend
 * saves the live position and switches to the simulator; resume or restore puts the saved values
 * back. A fixed table of 32 channel entries can be filled by index and walked one pressed entry at
 * a time.
 */
package unnamed;

public final class GpsReceiver {
    private static final GpsReceiver instance = new GpsReceiver();

    /**
     * Raw degrees, minutes and ten-thousandths of a minute as last reported; they stay -1 until a
     * position arrives, which keeps hasFix false.
     */
    private int latDegrees = -1, latMinutes = -1, latSeconds = -1;
    private char latHemisphere = 'X';
    public int lonDegrees = -1;
    private int lonMinutes = -1, lonSeconds = -1;
    public char lonHemisphere = 'X';

    /**
     * Fixed-point position as built by toDecimal; the saved fields below hold the copy taken by
     * suspend.
     */
    public int latitude;
    public int longitude;
    public long lastFixTime;

    public int savedLatitude;
    public int savedLongitude;
    public long savedFixTime;
    public short heading;
    public short savedHeading;

    public int speed = -1;
    /**
     * Short.MAX_VALUE means no precision has been reported, and hasFix treats it as no fix.
     */
    public short precision = Short.MAX_VALUE;
    public short hdop = -1;
    private int status = 0;

    public Simulatable provider;
    public boolean suspended;
    private boolean resumePending;
    public ResultSink callback;
    public RouteTracker updateListener;

    public boolean enabled = false;
    /**
     * Fixed table of 32 entries, addressed 1..32 by setChannel and clearChannel and walked by
     * nextChannel starting from channelIndex.
     */
    public ButtonState[] channels;
    public short channelIndex;
    private ButtonState currentChannel;

    static {
        String[] statusNames = {
            "NOT_STARTED", "SEARCHING", "CONNECTED", "DEAD", "NOT_FOUND", "DEACTIVATED", "NO_RIGHTS", "POS_TRYCONNECT", "TERMINATING", "WAIT_COOLDOWN", "INVALID_COORDS"
        };
    }

    private static StringBuffer formatBuffer = new StringBuffer(10);

    public static final GpsReceiver getInstance() {
        return instance;
    }

    /**
     * Fills every channel slot, so later calls never meet a null entry.
     */
    private GpsReceiver() {
        heading = -1;
        savedHeading = -1;
        precision = Short.MAX_VALUE;
        channels = new ButtonState[32];
        int i = 32;
        while (i != 0) {
            channels[--i] = new ButtonState();
        }
    }

    /**
     * A precision of 0 is stored as Short.MAX_VALUE, which hasFix reads as no fix.
     */
    public final void setPrecision(Simulatable prov, short prec) {
        if (prov != provider) return;
        if (prec != 0) {
            precision = prec;
        } else {
            precision = Short.MAX_VALUE;
        }
    }

    public final void setHdop(Simulatable prov, short value) {
        if (prov == provider) {
            hdop = value;
        }
    }

    public final synchronized void setStatus(Simulatable prov, int statusVal) {
        if (provider == prov) {
            status = statusVal;
        }
    }

    public final short getStatus() {
        return (short) status;
    }

    /**
     * Uses the index selected in settings, or provider 2 when none is selected (-1).
     */
    public final boolean startDefaultProvider() {
        int selected = RouteSettings.getInstance().selectedIndex;
        if (selected != -1) {
            return startProvider(selected);
        }
        return startProvider(2);
    }

    /**
     * Stops any running provider first. Id 2 builds a new BluetoothHandler and id 4 reuses the
     * RouteSimulator singleton; other ids return false with no alert. A failure clears provider,
     * sets a status code and shows a localised error text.
     */
    public final boolean startProvider(int providerId) {
        RouteSettings settings = RouteSettings.getInstance();
        MapResources loader = settings.textResources;
        stopProvider();

        String errorMsg = null;
        try {
            Simulatable sim;
            switch (providerId) {
                case 2:
                    sim = new BluetoothHandler(this);
                    break;
                case 4:
                    sim = RouteSimulator.getInstance();
                    break;
                default:
                    return false;
            }
            synchronized (this) {
                provider = sim;
                provider.start();
            }
            return true;
        } catch (SecurityException se) {
            provider = null;
            // 6 and 5 match the positions of NO_RIGHTS and DEACTIVATED in the status name list.
            status = 6;
            errorMsg = loader.getText((short) 151);
        } catch (NoClassDefFoundError nc) {
            provider = null;
            status = 5;
            errorMsg = loader.getText((short) 150);
        } catch (Exception e) {
            provider = null;
            errorMsg = loader.getText((short) 148);
            status = 5;
        }

        settings.eventSink.showAlert("Error", errorMsg);
        return false;
    }

    /**
     * Exceptions from stop are ignored so that the status reset and the release always run.
     * setStatus must come before provider is cleared, because it only accepts the current
     * provider.
     */
    public final synchronized void stopProvider() {
        if (provider == null) return;
        try {
            provider.stop();
        } catch (Throwable t) {}
        setStatus(provider, 0);
        provider = null;
        System.gc();
    }

    /**
     * Saves the live position and records whether a real provider was running, then switches to
     * the simulator; startProvider(4) stops the old provider itself.
     */
    public final void suspend() {
        synchronized (this) {
            suspended = true;
            if (provider != null) {
                resumePending = true;
            }
            savedLatitude = latitude;
            savedLongitude = longitude;
            savedFixTime = lastFixTime;
            savedHeading = heading;
        }
        startProvider(4);
    }

    /**
     * Puts back the position saved by suspend and stops the simulator. It restarts the default
     * provider only if one was running when suspend was called.
     */
    public final synchronized void resume() {
        if (suspended) {
            latitude = savedLatitude;
            longitude = savedLongitude;
            lastFixTime = savedFixTime;
            heading = savedHeading;
            suspended = false;
        }
        RouteSimulator.getInstance().setNeedsLoad(true);
        if (provider instanceof RouteSimulator) {
            stopProvider();
        }
        if (resumePending) {
            startDefaultProvider();
        }
        resumePending = false;
    }

    /**
     * Like resume, but it never restarts a provider and it marks the simulator as not needing a
     * load.
     */
    public final synchronized void restore() {
        suspended = false;
        RouteSimulator.getInstance().setNeedsLoad(false);
        latitude = savedLatitude;
        longitude = savedLongitude;
        lastFixTime = savedFixTime;
        heading = savedHeading;
        if (provider instanceof RouteSimulator) {
            stopProvider();
        }
    }

    public final boolean hasProvider() {
        return provider != null;
    }

    /**
     * Needs a current provider, a reported precision and a positive degree value on either axis;
     * updateFix sets both degree fields to 1 to meet the last condition.
     */
    public final boolean hasFix() {
        return provider != null && precision != Short.MAX_VALUE &&
               (latDegrees > 0 || lonDegrees > 0);
    }

    // Converts degrees, minutes and ten-thousandths of a minute to fixed-point
    // angle units (2^32 per full circle); south and west are negative.
    public static final int toDecimal(int degrees, int minutes, int seconds, char hemisphere) {
        // Example: 1° 30' 0000 N gives 11930465 + 30 * 198841.08, about 17895697. One minute is
        // 1/60 of a degree and the last term counts 1/10000 of a minute.
        float value = degrees * 1.1930465E7F + minutes * 198841.08F + seconds * 60 * 3314.018F / 10000.0F;
        switch (hemisphere) {
            case 'S':
            case 'W':
                value *= -1.0F;
                break;
        }
        return (int) value;
    }

    /**
     * Channel numbers are 1-based; values outside 1..32 are ignored.
     */
    public final void setChannel(int index, short value, short flag1, short flag2) {
        if (index >= 1 && index <= 32) {
            channels[index - 1].set(value, flag1, flag2);
        }
    }

    public final void clearChannel(int index) {
        if (index > 0 && index <= 32) {
            channels[index - 1].release();
        }
    }

    public final void resetChannels() {
        int i = 32;
        while (i != 0) {
            channels[--i].updateState();
        }
    }

    public final void advanceChannels() {
        int i = 32;
        while (i != 0) {
            channels[--i].updateReleaseState();
        }
    }

    public final void rewindChannels() {
        channelIndex = 0;
    }

    /**
     * Call rewindChannels first. Each true result moves currentChannel to the next pressed entry
     * and leaves channelIndex just past it, so the getCurrent methods read that entry. Before the
     * first true result those methods throw NullPointerException.
     */
    public final boolean nextChannel() {
        while (channelIndex < 32) {
            if (channels[channelIndex].pressed) {
                currentChannel = channels[channelIndex++];
                return true;
            }
            channelIndex++;
        }
        return false;
    }

    public final short getCurrentPrn() {
        return currentChannel.value;
    }

    public final short getCurrentElevation() {
        return currentChannel.previousValue;
    }

    public final short getCurrentAzimuth() {
        return currentChannel.extra;
    }

    public final boolean isCurrentTracked() {
        return currentChannel.released;
    }

    /**
     * Reuses one static buffer. The seconds fields hold ten-thousandths of a minute, so 5000
     * prints as 30 seconds.
     */
    public final String formatPosition() {
        formatBuffer.setLength(0);
        formatBuffer.append(latDegrees);
        formatBuffer.append('°');
        formatBuffer.append(latMinutes);
        formatBuffer.append('\'');
        formatBuffer.append((int) (latSeconds * 60.0 / 10000.0));
        formatBuffer.append('\"');
        formatBuffer.append(latHemisphere);
        formatBuffer.append(',');
        formatBuffer.append(' ');
        formatBuffer.append(lonDegrees);
        formatBuffer.append('°');
        formatBuffer.append(lonMinutes);
        formatBuffer.append('\'');
        formatBuffer.append((int) (lonSeconds * 60.0 / 10000.0));
        formatBuffer.append('\"');
        formatBuffer.append(lonHemisphere);
        return formatBuffer.toString();
    }

    public final StoredRecord toLocation() {
        return new StoredRecord("", "", latitude, longitude, heading);
    }

    public final synchronized void updatePosition(Simulatable prov, int latDeg, int latMin, int latSec, char latHem,
                                                  int lonDeg, int lonMin, int lonSec, char lonHem,
                                                  short speedVal, short headingVal) {
        // The raw fields are stored first. The fixed-point position, speed, heading and listener
        // are updated only when hasFix passes.
        if (provider == null || prov != provider) return;

        latDegrees = latDeg;
        latMinutes = latMin;
        latSeconds = latSec;
        latHemisphere = latHem;
        lonDegrees = lonDeg;
        lonMinutes = lonMin;
        lonSeconds = lonSec;
        lonHemisphere = lonHem;

        if (hasFix()) {
            lastFixTime = System.currentTimeMillis();
            latitude = toDecimal(latDegrees, latMinutes, latSeconds, latHemisphere);
            longitude = toDecimal(lonDegrees, lonMinutes, lonSeconds, lonHemisphere);
            speed = speedVal;
            // Keeps the last heading while speed is 0 or less.
            if (speed > 0) {
                heading = headingVal;
            }
            RouteTracker tracker;
            if ((tracker = updateListener) != null) {
                tracker.onLocation();
            }
        }
    }

    public final synchronized void setPosition(int lat, int lon, long time) {
        latitude = lat;
        longitude = lon;
        lastFixTime = time;
    }

    public final synchronized void updateFix(Simulatable prov, int lat, int lon, short speed, short hdg) {
        if (provider != prov) return;

        // Setting both degree fields to 1 lets hasFix pass for coordinates that arrive already
        // converted.
        latDegrees = 1;
        lonDegrees = 1;
        latitude = lat;
        longitude = lon;
        lastFixTime = System.currentTimeMillis();
        // Converts metres per second to knots
        this.speed = (int) (speed / 0.5144456388888888);
        heading = hdg;

        // While suspended, the degree fields are refilled from the fixed-point values, so
        // formatPosition shows this position.
        if (suspended) {
            setCoordinates(lat, lon);
        }

        RouteTracker tracker;
        if ((tracker = updateListener) != null) {
            tracker.onLocation();
        }
    }

    /**
     * Reverses toDecimal on each axis: whole degrees first, then whole minutes from the remainder,
     * then ten-thousandths of a minute. The modulo keeps float rounding from giving 10000 or more.
     * Example: 17895697 gives 1 degree, 30 minutes and about 0.
     */
    private void setCoordinates(int lat, int lon) {
        char hemisphere = 'N';
        if (lat < 0) {
            hemisphere = 'S';
            lat *= -1;
        }
        int degrees = (int) (lat / 1.1930465E7F);
        int remainder = (int) (lat - degrees * 1.1930465E7F);
        int minutes = (int) (remainder / 198841.08f);
        remainder = (int) (remainder - minutes * 198841.08f);
        int seconds = (int) (remainder / 60 / 3314.018f * 10000.0f);
        seconds %= 10000;

        latDegrees = degrees;
        latMinutes = minutes;
        latSeconds = seconds;
        latHemisphere = hemisphere;

        hemisphere = 'E';
        if (lon < 0) {
            hemisphere = 'W';
            lon *= -1;
        }
        degrees = (int) (lon / 1.1930465E7F);
        remainder = (int) (lon - degrees * 1.1930465E7F);
        minutes = (int) (remainder / 198841.08f);
        remainder = (int) (remainder - minutes * 198841.08f);
        seconds = (int) (remainder / 60 / 3314.018f * 10000.0f);
        seconds %= 10000;

        lonDegrees = degrees;
        lonMinutes = minutes;
        lonSeconds = seconds;
        lonHemisphere = hemisphere;
    }
}
