/*
 * Lets navHost reach a screen's form and list style and refresh its labels.
 */
package unnamed;

public interface ScreenHost {
    Form getScreen();

    ValueTable getListStyle();

    void refreshLabels();
}
