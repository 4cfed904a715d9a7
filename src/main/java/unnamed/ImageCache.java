package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images are kept by key and documents by url. Both evict when free memory falls below 200000
 * bytes.
 */
public final class ImageCache
{
    private Hashtable images;
    private ObjectList documents;
    
    public ImageCache( int size )
    {
        images = new Hashtable( size );
        documents = new ObjectList( size );
    }
        
    public final void addImage( CachedImage image )
    {
        synchronized( images )
        {
            // Low memory evicts only one image, the least recently used, before the insert. An
            // existing key is replaced by put.
            if( Runtime.getRuntime().freeMemory() < 200000 )
            {
                evictOldest();
            }
            
            images.put( image.key, image );
        }
    }
    
    /**
     * Removes the entry with the smallest lastUsed; on a tie, the first one enumerated wins. The
     * caller holds the lock on images.
     */
    private void evictOldest()
    {
        Enumeration en = images.elements();

        CachedImage oldest = null;
        long damn = Long.MAX_VALUE;

        while( en.hasMoreElements() )
        {
            CachedImage current;

            if( ( ( current =
                ( CachedImage ) en.nextElement() ).lastUsed ) < damn )
            {
                oldest = current;
                damn = current.lastUsed;
            }
        }

        if( oldest != null ) images.remove( oldest.key );
    }
    
    public final Image getImage( String key )
    {
        CachedImage cached = null;
        
        synchronized( images )
        {
            cached = ( CachedImage ) images.get( key );
        }
        
        if( cached != null )
        {
            // Updated outside the lock. This value alone decides eviction order.
            cached.lastUsed = System.currentTimeMillis();
            return cached.image;
        }
        
        return null;
    }
    
    public final void addDocument( RenderDocument doc )
    {
        synchronized( documents )
        {
            // A document with the same url replaces the old one in place, keeping its position,
            // with no memory check.
            for( int i=0; i < documents.count; i++ )
            {
                if( ( ( RenderDocument ) documents.get( i ) ).url.equals(
                    doc.url ) )
                {
                    documents.set( i, doc );
                    return;
                }
            }

            if( Runtime.getRuntime().freeMemory() > 200000 )
            {
                documents.add( doc );
            }
            else
            {
                // With low memory the first-added document is dropped, so the list keeps its size.
                if( documents.count != 0 ) documents.remove( 0 );
                documents.add( doc );
            }
        }
    }
    
    public final RenderDocument findDocument( String url )
    {
        synchronized( documents )
        {
            for( int i=0; i < documents.count; i++ )
            {
                if( url.equals( ( ( RenderDocument ) documents.get( i ) ).url ) ) return ( RenderDocument ) documents.get( i );
            }

            return null;
        }
    }
}
