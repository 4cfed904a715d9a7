package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Priority queue of tasks, run one at a time on a single worker thread.
 */
public final class TaskQueue implements Runnable
{
    public Vector tasks;
    public Task currentTask;
    
    public Thread worker;
    
    public TaskQueue()
    {
        super();
        
        tasks = new Vector();
    }
    
    public final void run()
    {
        Thread me = Thread.currentThread();
        
        try
        {
            // The loop ends once worker refers to another thread or null; the current task still
            // completes.
            while( me == worker )
            {
                Task task = takeTask();
                Tooltip request = null;
                
                // Task.run catches Exceptions itself, so endRequest follows startRequest unless an
                // Error escapes.
                if( task.name != null )
                {
                    request = new Tooltip( task.name, 1 );
                    MessageQueue.getInstance().enqueue( request );
                }

                task.run();
                
                if( request != null )
                {
                    MessageQueue.getInstance().remove( request );
                }
            }
        }
        catch( InterruptedException e )
        {
            // Interrupted while waiting for a task: the worker stops
        }
    }
    
    /**
     * Starts a worker only if none is alive. A dead one is replaced.
     */
    public final void startWorker()
    {
        if( worker == null || ! worker.isAlive() )
        {
            worker = new Thread( this, "TaskQueue" );
            worker.start();
        }
    }
    
    /**
     * Enqueues the given task. Pending copies of the same task are removed
     * first, so it doesn't show up in the queue a second time. The queue is
     * kept ordered by priority, highest first; a task goes in front of pending
     * tasks with the same priority.
     */
    
    public final synchronized void enqueue( Task task )
    {
        while( tasks.removeElement( task ) );
        
        // Example: pending priorities 5,3,3,1 and a new 3 gives pos 1, in front of the other 3s.
        int pos = 0, size = tasks.size();
        
        while( pos < size && task.compareWith(
            tasks.elementAt( pos ) ) < 0 )
        {
            pos++;
        }
        
        // Starting first is fine: the worker's takeTask is synchronized on this queue, so it waits
        // until the insert below is done.
        startWorker();
        
        tasks.insertElementAt( task, pos );
        notifyAll();
    }
    
    /**
     * Same as enqueue.
     */
    public final void post( Task task )
    {
        enqueue( task );
    }
    
    public final synchronized Task takeTask()
        throws InterruptedException
    {
        // Cleared while waiting, so currentTask only names a task that was actually taken.
        currentTask = null;
        
        while( tasks.isEmpty() ) wait();
        
        currentTask = ( Task ) tasks.firstElement();
        tasks.removeElementAt( 0 );

        return currentTask;
    }
    
    /**
     * Removes the first task in the queue that conflicts with the given task,
     * based on the <code>conflictsWith</code> function of the given task, and
     * returns it. Returns <code>null</code> if there is none.
     */
    
    public final synchronized Task removeMatching( Task task )
    {
        Enumeration e = tasks.elements();
        
        while( e.hasMoreElements() )
        {
            Task next = ( Task ) e.nextElement();
            if( task.conflictsWith( next ) )
            {
                // The return right after removal stops the enumeration, so it never continues over
                // the changed vector.
                tasks.removeElement( next );
                return next;
            }
        }
        
        return null;
    }
}
