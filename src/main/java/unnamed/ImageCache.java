package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images are kept by key and documents by url. Both evict when free memory falls below 200000
 * bytes. Map tiles with their markers are kept apart, in a list of at most size CacheEntry items
 * that drops the least recently used first.
 */
public final class ImageCache
{
    private Hashtable images;
    private ObjectList documents;

    // Map tiles, least recently used first; the head is dropped first.
    private CacheEntry head;
    private CacheEntry tail;
    private int entryCount;
    private final int maxEntries;

    /** Markers of the tile the last get found; null after a miss. */
    public MapMarker[] lastResults;
    
    public ImageCache( int size )
    {
        images = new Hashtable( size );
        documents = new ObjectList( size );
        maxEntries = size;
    }

    /**
     * Returns the tile cached under key and makes it the most recently used; its markers are left
     * in lastResults. Null when the tile is not cached.
     */
    public final synchronized Image get( long key )
    {
        CacheEntry entry = unlink( key );

        if( entry == null )
        {
            lastResults = null;
            return null;
        }

        append( entry );
        lastResults = CacheEntry.getResults( entry );
        return CacheEntry.getImage( entry );
    }

    /**
     * Caches a tile as the most recently used, replacing one with the same key. A full cache
     * drops its least recently used tile first.
     */
    public final synchronized void put( long key, Image image, MapMarker[] results )
    {
        CacheEntry entry = unlink( key );

        if( entry == null )
        {
            if( entryCount >= maxEntries ) invalidateHead();
            entry = new CacheEntry( ( EntryToken ) null );
            CacheEntry.setKey( entry, key );
        }

        CacheEntry.setImage( entry, image );
        CacheEntry.setResults( entry, results );
        append( entry );
    }

    /**
     * Replaces image and markers of a cached tile where it stands in the order; a tile not
     * cached is put.
     */
    public final synchronized void update( long key, Image image, MapMarker[] results )
    {
        for( CacheEntry entry = head; entry != null; entry = CacheEntry.getNext( entry ) )
        {
            if( CacheEntry.getKey( entry ) == key )
            {
                CacheEntry.setImage( entry, image );
                CacheEntry.setResults( entry, results );
                return;
            }
        }

        put( key, image, results );
    }

    /**
     * Drops the least recently used tile when the cache is full, to leave room for the next.
     */
    public final synchronized void invalidateHead()
    {
        if( head != null && entryCount >= maxEntries )
        {
            CacheEntry first = head;
            head = CacheEntry.getNext( first );
            CacheEntry.setNext( first, null );
            if( head == null ) tail = null;
            entryCount--;
        }
    }

    /** Drops every cached tile. */
    public final synchronized void clear()
    {
        head = null;
        tail = null;
        entryCount = 0;
        lastResults = null;
    }

    // Takes the tile with this key out of the list; null when there is none.
    private CacheEntry unlink( long key )
    {
        CacheEntry previous = null;

        for( CacheEntry entry = head; entry != null; entry = CacheEntry.getNext( entry ) )
        {
            if( CacheEntry.getKey( entry ) == key )
            {
                CacheEntry next = CacheEntry.getNext( entry );
                if( previous == null ) head = next;
                else CacheEntry.setNext( previous, next );
                if( tail == entry ) tail = previous;
                CacheEntry.setNext( entry, null );
                entryCount--;
                return entry;
            }
            previous = entry;
        }

        return null;
    }

    // Adds an unlinked tile at the most recently used end.
    private void append( CacheEntry entry )
    {
        if( tail == null ) head = entry;
        else CacheEntry.setNext( tail, entry );
        tail = entry;
        entryCount++;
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
