package unnamed;

/**
 * Thread taking care of updating the screens that need to be periodically updated.
 */
public final class NavUpdater extends Thread
{
	static private int defaultDelay = 500;

	/**
	 * Object to be notified on update.
	 */
	private KeyListener updater;
	private int delay;

	/**
	 * Creates a new updater.
	 */
	public NavUpdater()
	{
		super("NavUpdaterThread");
	}

	/**
	 * Schedule an update with the default delay.
	 * 
	 * @param updater the UI entity to be notified of updates.
	 */
	public final synchronized void scheduleUpdate(KeyListener updater)
	{
		scheduleUpdateWithDelay(updater, defaultDelay);
	}

	/**
	 * Schedule an update with custom delay.
	 * 
	 * @param updater the updater to notify.
	 * @param delay the interval between two updates.
	 */
	public final synchronized void scheduleUpdateWithDelay(KeyListener updater, int delay)
	{
		this.delay = delay;
		this.updater = updater;
		// Wakes run() if it is waiting because no updater was set.
		notifyAll();
	}

	/**
	 * Run updater based on schedule.
	 */
	private synchronized void runUpdate()
	{
		if (updater != null)
		{
			updater.onTick();
		}
		else
		{
			try
			{
				// With no updater, the thread blocks here until an update is scheduled.
				wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public final void run()
	{
		long end = 0;
		long start = 0;

		while (true)
		{
			// Exceptions are swallowed so that a failing update never ends the loop.
			try
			{
				start = System.currentTimeMillis();

				runUpdate();

				end = System.currentTimeMillis();
				long diff = end - start;
				// Keeps a fixed period. For example, a delay of 500 with an update taking 120
				// sleeps 380. A slower update starts the next one at once.
				if (diff < delay)
				{
					try
					{
						Thread.sleep(delay - diff);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
