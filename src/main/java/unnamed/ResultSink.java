package unnamed;

/**
 * Receives the Bluetooth services found by a device scan, then the end of the scan.
 */
public interface ResultSink {

    /**
     * One serial-port service: device name, connection URL and whether the device class looks like
     * a GPS receiver.
     */
    void report(String name, String url, boolean likelyGps);

    void finish();
}
