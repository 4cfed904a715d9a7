package unnamed;

import javax.microedition.media.MediaException;

/**
 * Abstract handle with a run interface.  Before use, the source is
 * checked and the caller waits while it is busy.
 */
public abstract class MediaHandle {
	
	public int priority;
	/* the source checked before waiting */
	public MediaSource2 lock;
	public boolean ready;
    private boolean waiting;

	//----------------------------------------------------------------------
	
	public abstract void execute();
	/**
	 * Starts playing the prompt.
	 */
	public abstract void play();
	/**
	 * Waits for a notification while the source is busy.
	 */
	public final void waitIfBusy() {
		// Only blocks while the source reports busy.
		if (this.lock.isBusy()) {
		   this.waitForNotify();
		}
	}
	
	private synchronized void waitForNotify() {
	   this.waiting= true;
	   while(this.waiting) {
	      try {
	         // Waits at most 10 seconds. Both a notify and a timeout end the wait, and an
	         // interrupt waits again.
	         this.wait(10000);
	         this.waiting= false;
	      } catch (final InterruptedException e) {
	      }
	   }
	}

	/**
	 * Continues the waiting thread
	 */
	public final synchronized void wake() {
	   // Releases every thread waiting on this handle.
	   this.notifyAll();
	}

	//----------------------------------------------------------------------
	
	/**
	 * Creates a player handle for the given source.
	 * @param source
	 * @return a handle for the source
	 * @throws MediaException
	 */
	static public final MediaHandle open(TextList source) throws MediaException{
		MediaPlayerHandle sound;
			sound= new MediaPlayerHandle(source);
		return sound;
	}

}
