package unnamed;

/**
 * Something ticked regularly by a PeriodicTask (every 500 ms) while it is the task's current one.
 */
public interface KeyListener {
	public void onTick();
}
