package unnamed;

import javax.microedition.lcdui.Graphics;

// Layout element that advances the layout position without drawing anything
public final class NoDrawRule extends LayoutItem2 {
    public NoDrawRule(Group parent) {
        super(parent);
    }
    /**
     * offsetX is taken from panel.selected, and offsetY is set one pixel past the line height.
     * Nothing is drawn.
     */
    public final void layout(ListPanel panel) {
        panel.offsetX = panel.selected;
        panel.offsetY = panel.height+1;
    }
    public final void paint(Graphics g) {
    }
}
