package unnamed;

/**
 * Lets a host reach a screen's list, the list's style, and the label refresh.
 */
public interface ScreenHost {
    ListBase getScreen();

    ScreenListener getListStyle();

    void refreshLabels();
}
