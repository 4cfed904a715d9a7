package unnamed;

/**
 * A focusable page element of a RenderDocument; the document selects one at a time.
 */
public interface Selectable {

    boolean select();

    void deselect();
}
