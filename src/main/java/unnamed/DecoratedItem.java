package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DecoratedItem extends ListItem {
    private static Layer painter = RouteSettings.getInstance().eventSink;

    public DecoratedItem(String label, String[] values, Image[] icon, Style style) {
        super(label, values, icon, style);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Drawn after the base paint so it lands on top. The painter is shared by every instance.
        painter.draw(g, getHeight() - padding);
    }
}
