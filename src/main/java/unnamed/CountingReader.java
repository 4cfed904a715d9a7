/*
 * Wraps an InputStreamReader and adds to bytesRead what each read and skip call reports.
 */
package unnamed;

import java.io.InputStreamReader;

public final class CountingReader extends InputStreamReader
{
    public long bytesRead = 0;
    
    public CountingReader( java.io.InputStream in, String encoding )
        throws java.io.UnsupportedEncodingException
    {
        super( in, encoding );
    }
    
    public final int read()
        throws java.io.IOException
    {
        ++bytesRead;
        return super.read();
    }
    
    public final int read( char[] cbuf, int off, int len )
        throws java.io.IOException
    {
        int added = 0;
        // A count larger than len is rejected with an IOException before it is added.
        if( ( added = super.read( cbuf, off, len ) ) > len )
            throw new java.io.IOException();

        bytesRead += added;
        return added;
    }
    
    public final long skip( long n )
        throws java.io.IOException
    {
        long added = 0;
        // Adds the amount the underlying reader actually skipped, which may be less than n.
        bytesRead += ( added = super.skip( n ) );
        
        return added;
    }
}
