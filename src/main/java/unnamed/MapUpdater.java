/*
 * Runs a background thread, started by the constructor, that repaints the MapController over and
 * over; it blocks before each frame while ready is false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapUpdater implements Runnable
{
    private MapController canvas;
    private boolean ready = false;
    
    public MapUpdater( MapController canvas )
    {
        this.canvas = canvas;
        
        Thread t = new Thread( this, "MapUpdater" );
        t.setPriority( 5 );
        t.start();
    }
    
    private synchronized void waitUntilReady()
    {
        while( !ready )
        {
            try
            {
                wait();
            }
            catch( InterruptedException e )
            {
            }
        }
    }
    
    /**
     * Passing true wakes the thread blocked in waitUntilReady. Passing false lets the current
     * frame finish and then holds the next one.
     */
    public final synchronized void setReady( boolean ready )
    {
        this.ready = ready;

        if( this.ready )
            notifyAll();
    }
    
    public final void run()
    {
        long elapsed = 0;
        long slept = 0;
        
        try
        {
            do
            {
                // The start time is taken before the wait, so time spent blocked counts toward the
                // frame and a long wait skips the sleep.
                long then = System.currentTimeMillis();
                
                // Wait until we've got the signal to go ahead with refreshing
                waitUntilReady();
                
                // Now do the actual work that has to be done
                canvas.paint( ( Graphics ) null );

                elapsed = System.currentTimeMillis() - then;
                
                Thread.yield();
                
                // Stretches each cycle to about 30 ms: a 12 ms frame sleeps 18 ms, while a 40 ms
                // frame does not sleep at all.
                if( elapsed < 30 )
                {
                    try
                    {
                        Thread.sleep( 30 - elapsed );
                    }
                    catch( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
            while( true );
        }
        catch( Exception e )
        {
            // Any exception from paint ends the loop and the thread for good.
            e.printStackTrace();
        }
    }    
}
