package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * 'Lazy' wrapper around XmlPullReader to parse an input stream. Only parses
 * the required parts to speed up the process.
 */
public final class XmlParser
{
    /** List of element names used. */
    private final String[] names;
    /** List of attribute names used. */
    private final String[] values;
    /** Name of the default (text) element. */
    private final String defaultValue;
    /** Flag indicating if a default element exists. */
    private final boolean hasDefault;
    /** Depth stack for matching elements within the input XML. */
    private int[] depthStack = new int[16];
    /** The current attribute matches for values[] list. */
    private int[] matchIndex = new int[18];
    /**
     * End offset in buffer of each matched attribute value. Values are stored back to back, so
     * value i spans matchEnd[i - 1] to matchEnd[i], starting at 0 for i == 0.
     */
    private int[] matchEnd = new int[18];
    /** The current attribute match count. */
    private int matchCount;
    /** Read buffer. */
    private TextBuffer buffer = new TextBuffer( 128 );
    /** Current element depth. */
    public int depth;
    /** Underlying XML reader instance. */
    private final XmlPullReader reader = new XmlPullReader();
    /** Index of current element within names[] list. */
    private int currentIndex;
    /** Parser state flag. */
    private boolean atEnd;
    /** Parser state flag. */
    private boolean pendingEnd;
    /** Parser state flag. */
    private boolean inDefault;

    /**
     * Creates the parser.
     *
     * @param nameList The list of element names to parse.
     * @param valueList The list of attribute names to parse.
     *
     * @param defaultName The name to give to the default element.
     */
    public XmlParser( String[] nameList, String[] valueList, String defaultName )
    {
        names = nameList;
        values = valueList;
        defaultValue = defaultName;
        // With a default name, text content between elements is reported as an element of that
        // name.
        hasDefault = true;
    }

    public XmlParser( String[] nameList, String[] valueList )
    {
        names = nameList;
        values = valueList;
        defaultValue = null;
        hasDefault = false;
    }

    private void reset()
    {
        depth = 0;
        // -1 means there is no current element, or its name is not in names[].
        currentIndex = -1;
        atEnd = false;
        pendingEnd = false;
        inDefault = false;
        buffer.reset();
        matchCount = 0;
    }

    /**
     * Opens the input reader.
     *
     * @param r The reader to use in the parsing.
     */
    public final void open( Reader r ) throws IOException
    {
        reader.setInput( r );
        reset();
    }

    /**
     * Opens the input stream with a specified  charset.
     *
     * @param s The stream to use.
     * @param c The charset to use.
     */
    public final void open( InputStream s, String c ) throws IOException
    {
        reader.setInput( s, c );
        reset();
    }

    /**
     * Pushes the current element into the stack
     * and collects attributes.
     */
    private void pushElement() throws IOException
    {
        reader.readName();
        // Unknown element names give -1 but are still pushed, so the depth stays in step with the
        // input. The stack grows when nesting is deeper than its current size.
        currentIndex = reader.text.lastIndexOfAny( names );
        if ( depth == depthStack.length )
        {
            depthStack = grow( depthStack );
        }

        // push into stack
        depthStack[ depth++ ] = currentIndex;

        // collect matching attributes
        int type = collectMatches();

        // elements without content returns here
        if ( type == 11 )
        {
            // Self-closing element: its '>' is already consumed, so popElement must not skip to
            // another '>'. nextElement reports no children.
            pendingEnd = true;
            atEnd = true;
            return;
        }

        pendingEnd = false;
        atEnd = false;
    }

    /**
     * Pops the last element of the stack and updates depth.
     */
    private void popElement() throws IOException
    {
        // skip until the end of the current element
        if ( !pendingEnd )
        {
            // Consumes the rest of the end tag unless the element closed itself.
            reader.skipUntil( '>' );
        }

        depth--;
        if ( depth != 0 )
        {
            // find the innermost parent element into the stack
            currentIndex = depthStack[ depth - 1 ];
        }
        else
        {
            currentIndex = -1;
        }

        pendingEnd = false;
        atEnd = false;
    }

    /**
     * Collects attributes matches and saves only the indices of
     * required attributes instead of names (trickier, but it is way
     * faster to match an integer rather than a string).
     */
    private int collectMatches() throws IOException
    {
        // build attribute cache
        matchCount = 0;
        // findValue returns this same buffer, so a reference from an earlier element is
        // overwritten here. The match arrays grow when more attributes match.
        buffer.reset();
        int type;
        // token type 13: an attribute follows
        while ( ( type = reader.nextTokenType() ) == 13 )
        {
            // get an interested attribute ?
            reader.readName();
            int index;
            if ( ( index = reader.text.lastIndexOfAny( values ) ) != -1 )
            {
                if ( matchCount == matchIndex.length )
                {
                    matchIndex = grow( matchIndex );
                    matchEnd = grow( matchEnd );
                }
                matchIndex[ matchCount ] = index;

                // save the attribute value in the buffer
                TextBuffer backup = reader.text;
                // readQuoted appends to reader.text, so the target is swapped to collect the value
                // in buffer. It is then restored so later names are read into the reader's own
                // buffer.
                reader.text = buffer;
                reader.readQuoted( false );
                // For example, values "ab" then "xyz" give matchEnd {2, 5}.
                matchEnd[ matchCount++ ] = buffer.length();
                reader.text = backup;
            }
            else
            {
                // skip attribute value
                reader.readQuoted( true );
            }
        }

        return type;
    }

    /**
     * Positions the parser at the next element. If the first time it is called,
     * positions the reader at the first element.
     *
     * @return True if a next element exists, and false if the end has been
     *         reached.
     *
     * @see XmlParser#nextElement
     */
    public final boolean next() throws IllegalStateException, IOException
    {
        // Throws IllegalStateException unless inside an element (depth > 0).
        checkInElement();

        // A default element is never pushed onto the stack, so leaving it only skips the text up
        // to the next markup, without popping.
        if ( inDefault )
        {
            reader.skipUntil( '<' );
            inDefault = false;
        }
        else
        {
            if ( !atEnd )
            {
                // skip the rest of the element
                reader.skipMarkup();
            }
            popElement();
            // Depth 0 means the root element has closed. atEnd makes any later nextElement throw.
            if ( depth == 0 )
            {
                // completed around the 'XML'
                atEnd = true;
                return false;
            }
        }

        return nextElement();
    }

    /**
     * Moves into the next child element, or into the default element if text
     * follows and a default element exists. After a default element, the
     * caller must explicitly call #next().
     *
     * @see XmlParser#next
     */
    public final boolean nextElement() throws IOException
    {
        if ( pendingEnd || inDefault )
        {
            // for elements without content or when the parser is blocked into
            // a default state
            return false;
        }
        else
        {
            checkNotFinished();
            
            int type;

            // attempt to find the next element occurrence
            if ( depth == 0 )
            {
                // Before the root, declarations, comments and other markup are skipped until the
                // first start tag.
                type = skipUntilStart();
            }
            else
            {
                type = reader.nextType();
            }

            switch ( type )
            {
                case 1: // start tag
                    pushElement();
                    return true;
                case 2:
                    // An end tag means there are no more children. atEnd stops next() from
                    // skipping further markup and makes getBuffer return null.
                    atEnd = true;
                    return false;
                case 7: // text content
                    if ( hasDefault )
                    {
                        inDefault = true;
                        atEnd = false;
                        pendingEnd = false;
                        // A text element has no attributes, so findValue finds nothing.
                        matchCount = 0;
                        return true;
                    }
                    // ignore text content
                    reader.skipUntil( '<' );
                    return nextElement();
                default:
                    return false;
            }
        }
    }

    /**
     * Returns the current text element parsed within this call.
     *
     * @return The string instance of the current content.
     */
    public final String getText() throws IllegalStateException, IOException
    {
        TextBuffer tb = getBuffer();
        return tb == null ? null : tb.toString();
    }

    /**
     * Returns the current internal buffer containing the element text read.
     *
     * @return The 'reference' to the internal buffer of the reader.
     */
    public final TextBuffer getBuffer() throws IllegalStateException, IOException
    {
        if ( pendingEnd )
        {
            return null;
        }

        if ( atEnd )
        {
            return null;
        }

        if ( reader.isText() )
        {
            // returns the text captured up until the next element
            reader.readTextUntil( '<' );
            return reader.text;
        }

        return reader.text;
    }

    /**
     * Returns the current element's name.
     *
     * @return The element's name.
     */
    public final String getName() throws IllegalStateException
    {
        checkInElement();

        if ( inDefault )
        {
            return defaultValue;
        }
        else if ( currentIndex != -1 )
        {
            return names[ currentIndex ];
        }
        return null;
    }

    /**
     * Returns the index of the current element within the element names.
     *
     * @return The index. When inside a default element, returns the number of
     *         element names.
     *
     * @see XmlParser#getName
     */
    public final int getDepth() throws IllegalStateException
    {
        checkInElement();
        if ( inDefault )
        {
            return names.length;
        }
        return currentIndex;
    }

    /**
     * Skips until the next start element. Any other markup is skipped.
     */
    private int skipUntilStart() throws IOException
    {
        // skip content and go to the next markup <
        reader.next();

        int type;
        while ( ( type = reader.nextType() ) != 1 )
        {
            // not start tag, ignore
            reader.skipUntil( '>' );
        }

        return type;
    }

    /**
     * Returns the current attribute's value to the given name.
     *
     * @param name A String object representing the attribute's name to the parsed.
     *
     * @return The attribute's value, if such occurrence exist.
     */
    public final String getValue( String name ) throws IllegalStateException, IOException
    {
        TextBuffer tb = findValue( name );
        return tb == null ? null : tb.toString();
    }

    /**
     * Returns the current internal buffer associated to the given attribute.
     *
     * @param name The attribute's name.
     *
     * @return The 'reference' to the internal buffer of the reader.
     */
    public final TextBuffer findValue( String name ) throws IllegalStateException, IOException
    {
        checkInElement();

        // Searches from the last match, so the last occurrence wins when an attribute repeats.
        for ( int i = matchCount; i != 0; /* void */ )
        {
            // Compares by reference. The name must be the same String instance held in values[],
            // so an equal string built at runtime does not match.
            if ( values[ matchIndex[ --i ] ] == name )
            {
                // found
                buffer.setRange( ( i == 0 ) ? 0 : matchEnd[ i - 1 ], matchEnd[ i ] );
                return buffer;
            }
        }

        return null;
    }

    /**
     * Returns a copy of the array with twice its length.
     */
    private static int[] grow( int[] a )
    {
        int[] b = new int[ a.length * 2 ];
        System.arraycopy( a, 0, b, 0, a.length );
        return b;
    }

    /**
     * Helper method to check if the parser is not beyond the end of the XML.
     */
    private void checkNotFinished() throws IllegalStateException
    {
        if ( atEnd )
        {
            throw new IllegalStateException();
        }
    }

    /**
     * Helper method to check if the parser is located within an element.
     */
    private void checkInElement() throws IllegalStateException
    {
        if ( depth == 0 )
        {
            throw new IllegalStateException();
        }
    }
}
