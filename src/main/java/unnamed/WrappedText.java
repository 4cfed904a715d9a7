/*
 * Word-wraps text to the available width with TextUtils.wrapText and paints the lines in the
 * style's font and colour, aligned left, right or centred. layoutContent must run before
 * paintContent, because painting reads the lines array that layout fills. Layout also records the
 * widest line in offset and the total height in contentHeightHint. Null text yields zero height
 * and nothing is painted.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item which is word wrapped for the available space. The height of
 * the item is dependent on the text.
 */
public class WrappedText extends Item
{
    public String text;
    public String[] lines;
    public int color;
    public Font font;

    public WrappedText( String label, String text )
    {
        this( label, text, 0 );
    }

    public WrappedText( String label, String text, ValueTable styleTable )
    {
        this( label, text, 0, styleTable );
    }

    public WrappedText( String label, String text, int alignment )
    {
        this( label, text, alignment, null );
    }

    public WrappedText( String label, String text, int alignment, ValueTable styleTable )
    {
        super( label, 0, alignment, styleTable );
        this.text = text;
    }

    public final void setText3( String t )
    {
        this.text = t;
        if ( t == null )
        {
            lines = null;
        }
        clearLayoutCache();
    }

    public final void setFont( Font f )
    {
        font = f;
        dirty = false;
    }

    public void paintContent( int xStart, int y, int xLeft, int xRight, Graphics g )
    {
        if ( text != null )
        {
            g.setFont( font );
            g.setColor( color );

            // The line pitch is the font height plus the outerLeft gap, the same step that
            // layoutContent uses for the height.
            int textXOffset = font.getHeight() + outerLeft;

            int x = 0;
            if ( alignCenter )
            {
                // The centre is the midpoint of xLeft and xRight; for example, 10 and 110 give 60.
                x = xLeft + ( ( xRight - xLeft ) / 2 );
            }

            for ( int i = 0; i < lines.length; i++ )
            {
                // paint the text
                String line = lines[ i ];
                if ( alignRight )
                {
                    g.drawString( line, xRight, y, Graphics.TOP | Graphics.RIGHT );
                }
                else if ( alignCenter )
                {
                    g.drawString( line, x, y, Graphics.TOP | Graphics.HCENTER );
                }
                else
                {
                    // Only the first left-aligned line starts at xStart; xStart is then set to
                    // xLeft, so the following lines start at xLeft.
                    g.drawString( line, xStart, y, Graphics.TOP | Graphics.LEFT );
                }

                // forward the offsets
                xStart = xLeft;
                y += textXOffset;
            }
        }
    }

    public void layoutContent( int lineWidth, int maxHeight )
    {
        // The default font is applied only when there is text to measure.
        if ( text != null && font == null )
        {
            font = Font.getDefaultFont();
        }

        if ( text == null )
        {
            contentHeightHint = 0;
            offset = 0;
            return;
        }

        String[] wrapLines = TextUtils.wrapText( text, font, lineWidth, maxHeight );
        int lineHeight = font.getHeight();
        // The outerLeft gap appears between lines but not after the last one; for example, 3 lines
        // of height 12 with a gap of 2 give 3*14-2 = 40.
        contentHeightHint = wrapLines.length * ( lineHeight + outerLeft ) - outerLeft;

        int maxDelta = 0;

        for ( int i = 0; i < wrapLines.length; i++ )
        {
            // compute maximum line width
            String line = wrapLines[ i ];
            int delta;
            if ( ( delta = font.stringWidth( line ) ) > maxDelta )
            {
                maxDelta = delta;
            }
        }

        this.offset = maxDelta;
        this.lines = wrapLines;
    }

    public void applyStyle( ValueTable styleTable )
    {
        super.applyStyle( styleTable );
        // Calling applyStyle after setFont replaces that font with the style table's font.
        this.color = styleTable.baseline;
        this.font = styleTable.font;
    }
}
