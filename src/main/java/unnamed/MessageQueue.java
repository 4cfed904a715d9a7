/*
 * Keeps tooltips ordered by descending severity and shows the head one at a time on a worker
 * thread. enqueue and remove change the queue under the object lock and notify when the head
 * changes. run takes the head, puts it on the sink's overlay and waits in processHead until it
 * leaves position 0.
 */
package unnamed;

import java.util.Vector;

public final class MessageQueue implements Runnable {
	private static MessageQueue instance = new MessageQueue();
	private Vector queue = new Vector();
	private Thread worker;
	private AppController messageSink;
	public static final MessageQueue getInstance() {
		return instance;
	}
	private MessageQueue() {
		this.queue = new Vector(1);
		this.messageSink = BaseScreen.presenter;
	}

	/**
	 * A new message goes after every entry of equal or higher severity, so severities 5, 3, 3 plus
	 * a 4 give position 1, plus a 3 give position 3. Only a new head wakes or restarts the worker.
	 */
	public final synchronized int enqueue(Tooltip message) {
		if(message == null) {
			throw new NullPointerException();
		} else {
			int insertPos = 0;

			while(insertPos < this.queue.size() && ((Tooltip)this.queue.elementAt(insertPos)).severity >= message.severity) {
				++insertPos;
			}

			this.queue.insertElementAt(message, insertPos);
			if(insertPos == 0) {
				if(this.worker != null && this.worker.isAlive()) {
					this.notifyAll();
				} else {
					this.worker = new Thread(this, "MessageQueue");
					this.worker.start();
				}
			}

			return insertPos;
		}
	}
	/**
	 * Returns the old index, -1 when absent; removing the head notifies so processHead stops
	 * waiting on it.
	 */
	public final synchronized int remove(Tooltip msg) {
		int idx = this.queue.indexOf(msg);
		this.queue.removeElement(msg);
		if(idx == 0) {
			this.notifyAll();
		}

		return idx;
	}

	public final void run() {
		while(true) {
			if(this.queue.size() == 0 && this.messageSink.overlay != null) {
				this.messageSink.setOverlay((Tooltip)null);
			}

			try {
				Tooltip item;
				(item = this.takeFirst()).wrapLines();
				this.messageSink.setOverlay(item);
				this.processHead(item);
			} catch(InterruptedException e) {
				;
			}
		}
	}
	private synchronized Tooltip takeFirst() throws InterruptedException {
		while(this.queue.size() == 0) {
			this.wait();
		}

		return (Tooltip)this.queue.firstElement();
	}
	/**
	 * Kind 2 messages count down remaining over timed waits and are dropped at 500 ms or less;
	 * other kinds wait until removed or displaced. Afterwards any kind 2 entry started over 60 s
	 * ago is removed.
	 */
	private synchronized void processHead(Tooltip head) throws InterruptedException {
		while(this.queue.indexOf(head) == 0) {
			long elapsed = 0L;
			if(head.kind == 2) {
				long start = System.currentTimeMillis();
				this.wait(head.remaining);
				elapsed = System.currentTimeMillis() - start;
				head.elapse(elapsed);
				if(head.remaining <= 500) {
					this.queue.removeElement(head);
				}
			} else {
				this.wait();
			}
		}

		for(int i = this.queue.size() - 1; i >= 0; --i) {
			Tooltip entry = (Tooltip)this.queue.elementAt(i);
			this.expire(entry);
		}

	}
	private boolean expire(Tooltip entry) {
		return entry.kind == 2 && System.currentTimeMillis() - entry.startTime > 60000L?this.queue.removeElement(entry):false;
	}
}
