/*
 * Lays out a container whose children are indented 7 px, then puts the engine's cursor back and
 * moves it below the laid-out content. It paints a 4 px black square at its origin before its
 * children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconLabel extends Container {

    public IconLabel(Container viewport) {
        super(viewport);
    }

    public final void accept(RenderDocument layoutengine) {
        x = layoutengine.width;
        y = layoutengine.height;
        int i = layoutengine.originX;
        // layoutengine.width serves here as the x cursor; it and originX are restored after the
        // children are laid out.
        layoutengine.width += 7;
        layoutengine.originX = layoutengine.width;
        super.accept(layoutengine);
        width = getContentWidth();
        height = getContentHeight();
        layoutengine.width = x;
        layoutengine.originX = i;
        layoutengine.trackExtent(this);
        layoutengine.height = layoutengine.contentHeight;
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(x, y, 4, 4);
        super.paint(graphics);
    }
}
