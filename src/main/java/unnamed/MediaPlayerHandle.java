package unnamed;

import javax.microedition.media.MediaException;

/**
 * Handle for one spoken prompt: the prompt's sound files joined into one player. priority holds
 * the prompt's length in whole seconds, so the conductor can start it early enough.
 */
public final class MediaPlayerHandle extends MediaHandle {

	/**
	 * Throws MediaException when the sounds cannot be opened. The length stays 0 when the item
	 * index lies past the names or the player cannot tell its duration.
	 */
	public MediaPlayerHandle(TextList source) throws MediaException {
		String[] names = source.names;
		this.lock = MediaSource2.openDefault(names);
		if (this.lock == null) {
			throw new MediaException();
		}
		this.ready = true;
		if (source.index > names.length) {
			this.priority = 0;
			return;
		}
		long duration = this.lock.getDuration();
		// getDuration reports microseconds, or -1 when unknown.
		if (duration == -1L) {
			this.priority = 0;
			return;
		}
		this.priority = (int) (duration / 1000000L);
	}

	public final void play() {
		this.lock.start();
	}

	/**
	 * Stops the prompt and frees its player, then wakes anyone waiting for it.
	 */
	public final void execute() {
		this.ready = false;
		this.lock.release();
		this.wake();
	}
}
