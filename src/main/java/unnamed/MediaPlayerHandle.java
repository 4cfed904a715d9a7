package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Handle for one spoken prompt: the prompt's sound files joined into one player (MediaHandle.open).
 * priority holds the prompt's length in whole seconds, so the conductor can start it early enough.
 */
public final class MediaPlayerHandle extends MediaHandle implements PlayerListener {
	private final boolean looping;
	private boolean waiting;
	private final MediaSource2 player;

	public final void waitForEnd() {
		if (this.player.isBusy()) {
			this.waitUntilDone();
		}
	}

	public final void stop() {
		this.player.release();
	}

	public final void play() {
		this.player.start();
	}

	/**
	 * Stops the prompt and frees its player, then wakes anyone waiting for it.
	 */
	public final void execute() {
		this.ready = false;
		this.player.release();
		this.wake();
	}

	public MediaPlayerHandle(final TextList selector) throws MediaException {
		String[] text = selector.names;

		this.looping = true;
		this.player = MediaSource2.openDefault(text);

		if (this.player == null) {
			throw new MediaException();
		}
		this.lock = this.player;
		this.ready = true;
		((MediaPlayer) this.player).setPlayerListener(this);
		if (selector.index > text.length) {
			this.priority = 0;
			return;
		}
		long duration = this.player.getDuration();
		// getDuration reports microseconds, or -1 when unknown. For example, 2,500,000 becomes 2,
		// with the fraction dropped.
		if (duration == (long)-1) {
			this.priority = 0;
			return;
		}
		this.priority = ((int)(duration / (long)1000000));
	}
			
	private synchronized void waitUntilDone() {
		this.waiting = true;
		while (this.waiting) {
			try {
			// Waits at most 10 s per round. A notify or a timeout ends the loop; only an interrupt
			// waits again. If the media ended before the wait began, the full timeout runs.
			this.wait(10000L);
			this.waiting = false;
			}
			catch (InterruptedException caughtException) {}
		}
	}

	private synchronized void signalDone() {
		this.notifyAll();
	}

	public final void playerUpdate(final Player p, final String event,
								   final Object data)        {
		if (event == "endOfMedia") {
			// looping is always true, so end of media always closes the player before waiters
			// wake.
			if (this.looping) {
				this.player.release();
			}
			this.signalDone();
		}
	}
}
