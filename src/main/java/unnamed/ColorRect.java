package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This class fills a rectangle with a single color.
 */
public final class ColorRect extends Widget {

	/** The current color. */
	public int color;
	/** The initial color. */
	private int _color;
	
    //----------------------------------------------------------------------- 
    /**
     * Creates a rectangle of the given color.
     */
    public ColorRect(int color){
    	this._color= color;
    	this.color= color;
    }
    
    //----------------------------------------------------------------------
    
    //sets the color, the second value is not used
    public final void layout(int color, int value) {
        // The second value is ignored.
        this.color= color;
    }
    
    //restores the initial color
    public final void reset() {
        this.color= this._color;
    }
    
    public final void paint(int horizontalOffset, int verticalOffset, int width, int height, Graphics g) {
        g.setColor(this.color);
        // Adding one to width and height makes the fill reach the right and bottom edge pixels.
        g.fillRect(horizontalOffset, verticalOffset, width+1, height+1);
    }
    
}
