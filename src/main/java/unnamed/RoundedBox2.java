package unnamed;

import javax.microedition.lcdui.Graphics;

// Draw a filled rounded rectangle with an outline of the given thickness
public final class RoundedBox2 extends Renderable {
    private final int fillColor, // Fill color for the inner window
                      
                      arcWidth, // width of the round sections
                      arcHeight, // height of the round sections
                      
                      borderColor // Border color for the inner window
                      ;
    public RoundedBox2(
                      int fillColor, int arcWidth, int arcHeight, int borderColor, int size
    ) {
        this.fillColor = fillColor;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
        this.borderColor = borderColor;
        // size is the outline thickness in pixels; a value of 1 or less draws a single outline.
        this.size = size;
    }
    public final void paint(int x, int y, int contentWidth, int contentHeight, Graphics g) {
        // Fill
        g.setColor(fillColor);
        g.fillRoundRect(x, y, contentWidth, contentHeight, arcWidth, arcHeight);
        
        // Outline
        g.setColor(borderColor);
        // In MIDP the outline covers one pixel more than the fill on the right and bottom.
        g.drawRoundRect(x, y, contentWidth, contentHeight, arcWidth, arcHeight);
        
        // Thicken the outline by drawing inset outlines
        if(size > 1) {
            // Insets run from size-1 down to 1 with unchanged arcs. Size 3 adds outlines 2px and
            // 1px in, giving a 3px border.
            for(int i = size-1; i > 0; --i) {
                g.drawRoundRect(x+i, y+i, contentWidth-2*i, contentHeight-2*i, arcWidth, arcHeight);
            }
        }
    }
}
