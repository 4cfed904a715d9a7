/*
 * Checked exception whose toString returns a fixed no-connection message.
 */
package unnamed;

public final class NoConnectionException extends Exception {
    public final String toString() {
        return "Trailmap Error: No connection to internet!";
    }
}
