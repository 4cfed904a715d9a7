package unnamed;

/**
 * Runs background tasks for the screens (RouteSettings.platform): each scheduled task runs at
 * once in a thread of its own.
 */
public final class Timer2 {
	/**
	 * Starts task; kind 0, the only one used, is an ordinary background task.
	 */
	public final void schedule(Runnable task, byte kind) {
		new Thread(task).start();
	}
}
