package unnamed;

/**
 * The screen that currently has the focus ({@link Constants#currentScreen}); the status poller
 * calls it regularly.
 */
public interface FocusListener {
    /**
     * Does the screen's pending work. Returns true if there was any, so the poller calls again
     * soon.
     */
    public boolean poll();

    /**
     * Shows title as the screen's title (TitledImageItem names the focused tile there).
     */
    public void setTitle(String title);
}
