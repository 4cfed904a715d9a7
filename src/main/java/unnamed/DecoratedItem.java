/*
 * Paints as a PagedContainer, then lets the layer taken from BaseScreen.presenter when the class
 * loads draw over it, passing getHeight() - footerHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DecoratedItem extends PagedContainer {
    private static Layer painter = BaseScreen.presenter;

    public DecoratedItem(String label, String[] values, Image[] icon, ValueTable style) {
        super(label, values, icon, style);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        painter.draw(g, getHeight() - footerHeight);
    }
}
