/*
 * Wraps a subclass's execute in a run that first clears the previous outcome, then records how the
 * task ended. An InterruptedException sets interrupted and any other Exception is kept in error.
 * pause and onFinished run in every case, and compareWith orders tasks by priority for the queue.
 */
package unnamed;

public abstract class Task implements Runnable, Serializable
{
    public boolean interrupted = false;
    public final int priority;
    public Exception error;
    public String name;
    
    public Task( int priority )
    {
        super();
        this.priority = priority;
    }
    
    public final void run()
    {
        try
        {
            reset();
            
            // These sleep(0) calls are points where an InterruptedException ends the task as
            // interrupted.
            Thread.sleep( 0 );

            execute();
            
            Thread.sleep( 0 );
        }
        catch( InterruptedException e )
        {
            // Abort task
            interrupted = true;
        }
        catch( Exception e )
        {
            error = e;
        }
        finally
        {
            pause();
            onFinished();
        }
    }
    
    public abstract void execute()
        throws Exception;
    
    public final int compareWith( Object other )
    {
        // Positive when this task has the higher priority: 5 against 3 gives 2. Anything that is
        // not a Task counts as lower.
        if( other instanceof Task )
            return this.priority - ( ( Task ) other ).priority;
        else
            return 1;
    }
    
    public final synchronized void reset()
    {
        Thread worker = Thread.currentThread();
        interrupted = false;
        error = null;
        // Wakes any threads waiting on this task; pause does the same once the run is over.
        notifyAll();
    }
    
    public final synchronized void pause()
    {
        try
        {
            Thread.sleep( 0 );
        }
        catch( InterruptedException e )
        {
            interrupted = true;
            System.out.println( "Phew... really bad timing for interruption!" );
        }
        
        notifyAll();
    }
    
    public void onFinished()
    {
        if( interrupted  )
        {
        }
        else if( error != null )
        {
        }
    }
    
    public boolean conflictsWith( Task other )
    {
        return false;
    }
}
