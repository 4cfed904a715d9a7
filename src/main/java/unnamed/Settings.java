package unnamed;

/**
 * The server connection as the route settings name it; FailoverHttpClient is the one kind there
 * is.
 */
public abstract class Settings {

    /** Formats a result code as FailoverHttpClient.describeCode does. */
    public static final String describe(int code) {
        return FailoverHttpClient.describeCode(code);
    }
}
