package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * Writes one plain XML document to a stream, element by element, for RequestWriter. A start tag
 * stays open for attributes until text or a child follows; an element closed with nothing inside
 * is written in the empty form "&lt;a/&gt;". Text and attribute values are escaped, booleans are
 * written as "true" or "false", and endDocument closes every element still open.
 */
public final class XmlWriter
{
    private Writer out;
    private String encoding;
    /** Names of the open elements, innermost on top. */
    private final Stack open = new Stack();
    /** True while the last start tag still waits for its closing '&gt;'. */
    private boolean pending;

    public XmlWriter()
    {
    }

    public final void setOutput( OutputStream os, String encoding ) throws IOException
    {
        this.encoding = ( encoding == null ) ? "UTF-8" : encoding;
        this.out = new OutputStreamWriter( os, this.encoding );
        this.open.removeAllElements();
        this.pending = false;
    }

    /**
     * Writes the XML declaration. A null encoding names the one given to setOutput; a null
     * standalone leaves the standalone declaration out.
     */
    public final void startDocument( String encoding, Boolean standalone ) throws IOException
    {
        out.write( "<?xml version=\"1.0\" encoding=\"" );
        out.write( encoding == null ? this.encoding : encoding );
        out.write( '"' );
        if ( standalone != null )
        {
            out.write( " standalone=\"" );
            out.write( standalone.booleanValue() ? "yes" : "no" );
            out.write( '"' );
        }
        out.write( "?>" );
    }

    /** Writes a document type declaration naming only the root element. */
    public final void docType( String root ) throws IOException
    {
        out.write( "<!DOCTYPE " );
        out.write( root );
        out.write( '>' );
    }

    public final void startTag( String name ) throws IOException
    {
        finishStartTag();
        out.write( '<' );
        out.write( name );
        open.push( name );
        pending = true;
    }

    /**
     * Adds an attribute to the last start tag, which must not have content yet. A null value is
     * written as an empty one.
     */
    public final void attribute( String name, String value ) throws IOException
    {
        if ( !pending )
            throw new IllegalStateException( "attribute after content: " + name );
        out.write( ' ' );
        out.write( name );
        out.write( "=\"" );
        escape( value, true );
        out.write( '"' );
    }

    public final void attribute( String name, int value ) throws IOException
    {
        attribute( name, Integer.toString( value ) );
    }

    public final void attribute( String name, boolean value ) throws IOException
    {
        attribute( name, value ? "true" : "false" );
    }

    /** Writes escaped text into the current element. A null text writes nothing. */
    public final void text( String text ) throws IOException
    {
        finishStartTag();
        escape( text, false );
    }

    public final void writeInt( int value ) throws IOException
    {
        text( Integer.toString( value ) );
    }

    /**
     * Writes raw bytes as text, one character per byte (0-255), so the receiver gets the same
     * bytes back by taking each character's code.
     */
    public final void writeBytes( byte[] data ) throws IOException
    {
        finishStartTag();
        for ( int i = 0 ; i < data.length ; i++ )
            escape( ( char ) ( data[i] & 0xff ), false );
    }

    /** Closes the innermost open element, whatever its name. */
    public final void closeTag() throws IOException
    {
        if ( open.isEmpty() )
            throw new IllegalStateException( "no open element" );
        final String name = ( String ) open.pop();
        if ( pending )
        {
            out.write( "/>" );
            pending = false;
        }
        else
        {
            out.write( "</" );
            out.write( name );
            out.write( '>' );
        }
    }

    /** Closes the innermost open element, which must be the named one. */
    public final void endTag( String name ) throws IOException
    {
        if ( open.isEmpty() || !name.equals( open.peek() ) )
            throw new IllegalArgumentException( "</" + name + "> does not match the open element" );
        closeTag();
    }

    /** Closes every element still open and flushes the document to the stream. */
    public final void endDocument() throws IOException
    {
        while ( !open.isEmpty() )
            closeTag();
        out.flush();
    }

    private void finishStartTag() throws IOException
    {
        if ( pending )
        {
            out.write( '>' );
            pending = false;
        }
    }

    private void escape( String s, boolean inAttribute ) throws IOException
    {
        if ( s == null )
            return;
        for ( int i = 0, n = s.length() ; i < n ; i++ )
            escape( s.charAt( i ), inAttribute );
    }

    private void escape( char c, boolean inAttribute ) throws IOException
    {
        switch ( c )
        {
        case '&':
            out.write( "&amp;" );
            break;
        case '<':
            out.write( "&lt;" );
            break;
        case '>':
            out.write( "&gt;" );
            break;
        case '"':
            out.write( inAttribute ? "&quot;" : "\"" );
            break;
        default:
            out.write( c );
        }
    }
}
