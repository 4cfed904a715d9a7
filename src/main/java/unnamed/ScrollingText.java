/*
 * Draws one line of newline-separated text at a time, scrolling it leftward across the item.
 * layoutContent sizes the item to one font line and starts the text just beyond the right edge.
 * Each isSelectable call moves the text left by scrollStep pixels. Once a line has scrolled out
 * past the left edge, the next line (wrapping to the first) restarts from the right.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingText extends Item
{
    private Font font;
    private int scrollOffset;
    private int textWidth;
    private int color;
    private String[] lines;
    private String text;
    private int lineIndex;
    private int scrollStep = 2;

    /**
     * Creates the scrolling text.
     *
     * @param text The text to scroll (line breaks can be obtained by inserting '\n' in the text).
     */
    public ScrollingText( String text, ValueTable valueTable )
    {
        super( valueTable );

        setText( text );
    }

    public void setText( String aText )
    {
        this.lines = TextUtils.split( aText, '\n' );
        // Only the first line is shown until isSelectable cycles through the rest; textWidth is
        // measured later, in layoutContent or on a line change.
        this.text = lines[ 0 ];
        this.dirty = false;
    }

    public void paintContent( int x, int y, int xRight, int yBot, Graphics g )
    {
        int curX = x - scrollOffset;
        g.setColor( color );
        g.setFont( font );
        g.drawString( text, curX, y, Graphics.TOP | Graphics.LEFT );
    }

    public final void applyStyle( ValueTable styleTable )
    {
        font = styleTable.font;
        color = styleTable.baseline;
        super.applyStyle( styleTable );
    }

    public boolean isSelectable()
    {
        boolean r = true;
        // Example: with textWidth 50 and a step of 2, the offset climbs from minus the line width
        // to 50, where the text has fully left the item on the left side.
        if( scrollOffset < textWidth )
        {
            scrollOffset += scrollStep;
        }
        else
        {
            // restart from the right edge with the next line
            scrollOffset = -offset;
            lineIndex++;
            if( lineIndex >= lines.length )
            {
                lineIndex = 0;
            }
            text = lines[ lineIndex ];
            // This relies on font having been set by applyStyle or layoutContent.
            textWidth = font.stringWidth( text );
        }
        return r;
    }

    public void layoutContent( int lineWidth, int maxHeight )
    {
        if( font == null )
        {
            font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        }
        textWidth = font.stringWidth( text );
        offset = lineWidth;
        contentHeightHint = font.getHeight();
        // A negative offset puts the text's left edge lineWidth pixels right of x, just outside
        // the right edge.
        scrollOffset = -lineWidth;
    }
}
