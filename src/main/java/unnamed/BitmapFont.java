/*
 * Loads a proportional bitmap font from a resource the first time layout is called, then turns
 * strings into RunLayout glyph runs. getFont keeps one instance per path in a shared table, so all
 * callers asking for the same path share one loaded image and one set of metrics. The resource is
 * read in this order: a case flag, the character set, one width byte per character, then the glyph
 * image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Keyed by resource path; only getFont adds entries and nothing removes them.
     */
    private static Hashtable fonts;
    private String resourcePath;
    private Image glyphImage;
    private byte[] glyphWidths;
    private short[] glyphOffsets;
    private String charset;
    private boolean caseSensitive;
    private int glyphHeight, spaceIndex;
    
    static
    {
        fonts = new Hashtable();
    }
    
    private BitmapFont( String resourcePath )
    {
        this.resourcePath = resourcePath;
    }
    
    public final RunLayout layout( String s )
    {
        if( glyphImage == null )
        {
            InputStream in = null;
            
            try
            {
                if( ( in = getClass().getResourceAsStream( resourcePath ) )
                    == null ) return null;
                
                DataInputStream din = new DataInputStream( in );
                
                caseSensitive = din.readBoolean();

                int length;
                charset = din.readUTF();
                // This is -1 when the character set has no space, and it is passed to RunLayout
                // unchanged.
                spaceIndex = charset.indexOf( ' ' );
                
                glyphWidths = new byte[ length = charset.length() ];
                glyphOffsets = new short[ length ];

                short offset = 0;

                // Each offset is the running sum of the widths before it, so a glyph starts where
                // the previous one ends: widths 3, 5, 4 give offsets 0, 3, 8.
                for( int i = 0; i < length; i++ )
                {
                    byte width = din.readByte();
                    glyphWidths[ i ] = width;
                    glyphOffsets[ i ] = offset;
                    offset += width;
                }
                
                // The image is read from the same stream, right after the width bytes, so the
                // reads above must follow the resource layout exactly.
                glyphImage = Image.createImage( in );
                glyphHeight = glyphImage.getHeight();
                // Dropping the path does no harm, because a non-null glyphImage skips this block
                // on every later call.
                resourcePath = null;
            }
            catch( IOException e )
            {
                // A missing resource or a failed read returns null, and the path is still kept, so
                // the next call tries again.
                return null;
            }
            finally
            {
                try
                {
                    if( in != null ) in.close();
                }
                catch( IOException e )
                {
                }
            }
        }

        if( ! caseSensitive ) s = s.toLowerCase();
        
        int[] indices = new int[ s.length() ];

        for( int i = indices.length - 1; i >= 0; i-- )
        {
            char next = s.charAt( i );
            
            // Line breaks are marked with -2
            if( next == '\n' )
            {
                indices[ i ] = -2;
            }
            else
            {
                // A character outside the set becomes -1, which differs from the -2 line-break
                // mark.
                indices[ i ] = charset.indexOf( next );
            }
        }
        
        return new RunLayout( glyphImage, indices, glyphOffsets,
            glyphWidths, glyphHeight, spaceIndex, 1 );
    }
    
    public static final BitmapFont getFont( String fontPath )
    {
        BitmapFont font = null;
        
        if( ( font = ( BitmapFont ) fonts.get( fontPath ) ) == null )
        {
            font = new BitmapFont( fontPath );
            fonts.put( fontPath, font );
        }
        
        return font;
    }
}
