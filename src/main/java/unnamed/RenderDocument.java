/*
 * Holds the laid-out content of one page: child Areas to draw, a separate ordered list of
 * Selectable elements that carries the focus, the CachedImages in use, and an optional timed
 * reload. Focus starts on the first element added and moves with nextPage, previousPage and
 * goToPage; each of these deselects the old element before selecting the new one. findFirstAt and
 * findLastAt find an element under a cursor rectangle. scheduleRefresh reloads through BrowserPage
 * at once for 0 seconds; otherwise a thread waits in run and can be stopped with cancelRefresh.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RenderDocument extends Container
    implements Runnable
{
    private Vector elements;
    public Vector images;
    /**
     * Stays -1 until addPage adds the first element; after that it is always a valid index, since
     * elements are never removed here.
     */
    private int currentIndex = -1;

    public String url;
    public int width = 0;
    public int height = 0;
    public int originX = 0;
    public int originY = 0;
    public String fragment = null;
    public int anchor = 0;

    private int refreshSeconds = -1;
    private String refreshUrl;
    private Thread refreshThread;
    
    public RenderDocument( int width, int height )
    {
        // No parent is passed; show attaches each child to this document instead.
        super( null );
        
        borderWidth = 0;
        backgroundColor = 0xFFFFFF;
        layout = Layouts.TOP;
        
        this.width = width;
        this.height = height;
        
        elements = new Vector();
        images = new Vector();
    }
    
    public RenderDocument( String url, int width, int height )
    {
        this( width, height );
        this.url = url;
    }

    public final void show()
    {
        visible = true;

        for( int i=0; i < getChildCount(); i++ )
        {
            Area child = ( Area ) children.elementAt( i );
            child.attach( this );
            child.visible = true;
        }
    }

    public final void paint( Graphics gc )
    {
        if( visible )
        {
            Enumeration e = children.elements();
            while( e.hasMoreElements() )
            {
                Area child = ( Area ) e.nextElement();
                if( child.visible ) child.paint( gc );
            }
        }
    }
    
    public final void trackExtent( Area add )
    {
        int maxHeight = 0;
        // contentHeight only grows: an area at y 40 with height 20 raises it to 62 unless it is
        // already larger.
        if( ( maxHeight = add.y + add.height + 2 ) > contentHeight )
        {
            contentHeight = maxHeight;
        }
    }
    
    public final void relayout()
    {
        originX = 0;
        width = 0;
        height = 0;
        // Images gathered for the old layout are dropped before the container lays out again.
        images.setSize( 0 );
        super.relayout();
    }
    
    public final void refreshIn( int seconds )
    {
        scheduleRefresh( seconds, url );
    }
    
    public final void scheduleRefresh( int seconds, String url )
    {
        this.refreshSeconds = seconds;
        this.refreshUrl = url;
        
        // A value of zero loads through BrowserPage at once without a thread, so the delayed path
        // is taken only for non-zero values.
        if( seconds == 0 )
        {
            BrowserPage.getInstance().load( url, true, false );
        }
        else
        {
            // Each call interrupts the thread stored before and starts another.
            if( refreshThread != null ) refreshThread.interrupt();
            refreshThread = new Thread( this, "RenderDocument Refresh Thread" );
            refreshThread.start();
        }
    }
    
    public final void addPage( Selectable selectable )
    {
        elements.addElement( selectable );
        
        // The first element added takes the focus; later additions leave the focus where it is.
        if( currentIndex < 0 )
        {
            currentIndex = 0;
            ( ( Selectable ) elements.firstElement() ).select();
        }
    }
    
    /**
     * Selects the next page, if available, and returns it. If there is no
     * further page, <code>null</code> is returned.
     */
    
    public final Selectable nextPage()
    {
        Selectable selected = null;
        
        if( currentIndex < elements.size() - 1 )
        {
            ( ( Selectable ) elements.elementAt( currentIndex ) ).deselect();
            
            currentIndex++;
            
            ( selected =
                ( Selectable ) elements.elementAt( currentIndex ) ).select();
        }
        
        return selected;
    }
    
    /**
     * Selects the previous page, if available, and returns it. If there is no
     * previous page, <code>null</code> is returned.
     */
    
    public final Selectable previousPage()
    {
        Selectable selected = null;
        
        if( currentIndex > 0 )
        {
            ( ( Selectable ) elements.elementAt( currentIndex ) ).deselect();
            
            currentIndex--;
            
            ( selected =
                ( Selectable ) elements.elementAt( currentIndex ) ).select();
        }
        
        return selected;
    }
    
    /**
     * Looks at the neighbouring element without moving the focus or changing the selection.
     */
    public final Area peekNext()
    {
        if( currentIndex + 1 < elements.size() )
            return ( Area ) elements.elementAt( currentIndex + 1 );

        return null;
    }
    
    public final Area peekPrevious()
    {
        if( currentIndex - 1 >= 0 )
            return ( Area ) elements.elementAt( currentIndex - 1 );
        
        return null;
    }
    
    public final Selectable currentPage()
    {
        if( currentIndex >= 0 )
            return ( Selectable ) elements.elementAt( currentIndex );
        else
            return null;
    }
    
    /**
     * Jumps to the page of the given area. Returns true if the jump was
     * successful. False, otherwise.
     */
    
    public final boolean goToPage( Selectable page )
    {
        int index;
        
        // If the page is found, addPage has already run, so currentIndex is valid for the
        // deselect.
        if( ( index = elements.indexOf( page ) ) >= 0 )
        {
            ( ( Selectable ) elements.elementAt( currentIndex ) ).deselect();
            ( ( Selectable ) elements.elementAt( index ) ).select();
            
            currentIndex = index;
            return true;
        }
        
        return false;
    }
    
    public final Selectable findFirstAt( Rect cursor )
    {
        Selectable next = null;
        
        // Scans in insertion order and stops at the first overlap; findLastAt does the same
        // starting from the end.
        for( int i=0; i < elements.size(); i++ )
        {
            Area area = ( Area ) elements.elementAt( i );
        
            if( overlapsRect( area, cursor ) )
            {
                next = ( Selectable ) area;
                break;
            }
        }
        
        return next;
    }
    
    public final Selectable findLastAt( Rect cursor )
    {
        Selectable next = null;
        
        for( int i = elements.size() - 1; i >= 0; i-- )
        {
            Area area = ( Area ) elements.elementAt( i );
            
            if( overlapsRect( area, cursor ) )
            {
                next = ( Selectable ) area;
                break;
            }
        }
        
        return next;
    }
    
    public static final boolean overlapsBox( Area area,
        int left, int top, int right, int bottom )
    {
        int brightness = area.x + area.width;
        int glow = area.y + area.height;
        
        // Tests whether one corner of the area lies strictly inside the box. For example, an area
        // spanning x 10 to 30 and y 5 to 15, tested against a box spanning 0 to 15 and 0 to 8, is
        // true through its top-left corner. Because the comparisons are strict, edges that only
        // touch give false, and so does an area that encloses the box with no corner inside it.
        if( ( area.x > left && area.x < right ) )
        {
            if( area.y > top && area.y < bottom ) return true;
            else if( glow > top && glow < bottom ) return true;
        }
        
        if( brightness > left && brightness < right )
        {
            if( area.y > top && area.y < bottom ) return true;
            else if( glow > top && glow < bottom ) return true;
        }
        
        return false;
    }
    
    public static final boolean overlapsRect( Area area, Rect cursor )
    {
        return overlapsBox( area, cursor.left, cursor.top,
            cursor.right, cursor.bottom );
    }

    public final Area getCurrentElement()
    {
        // Null before the first addPage.
        if( currentIndex == -1 ) return null;

        return ( Area ) elements.elementAt( currentIndex );
    }

    public final void addImage( CachedImage ci )
    {
        images.addElement( ci );
    }
    
    public final synchronized void run()
    {
        try
        {
            // wait releases the monitor, so the synchronized cancelRefresh can run during the
            // wait; its interrupt ends the wait and the load is skipped.
            wait( refreshSeconds * 1000 );
            
            BrowserPage interface2;
            // The load is also skipped if no BrowserPage exists by this time.
            if( ( interface2 = BrowserPage.getInstance() ) != null )
                interface2.load( refreshUrl, true, false );
        }
        catch( InterruptedException e )
        {
        }
    }
    
    public final synchronized void cancelRefresh()
    {
        if( refreshThread != null )
        {
            // Clearing the field means a later cancelRefresh does nothing until a new thread is
            // scheduled.
            refreshThread.interrupt();
            refreshThread = null;
        }
    }
}
