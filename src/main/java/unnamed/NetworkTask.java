package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;

/**
 * Voice prompts while RouteFollower follows a route: the route-status twin of SoundConductor.
 * RouteFollower calls update() after each change of the shared ScheduleState; a worker thread
 * builds the prompt with SoundPromptParser, starts it ahead of the announcement distance
 * (ScaleTable) and plays the end-of-turn clip on each new step. enabled mutes the prompts
 * (AppState.setFlagEnabled).
 */
public final class NetworkTask implements RouteNotifier, Runnable {
	public boolean enabled;

	private final ScheduleState state;
	private boolean audible = true;
	private boolean sourceReady;
	private boolean routeActive;
	private SoundPromptParser promptBuilder;
	private boolean playRequested;
	private boolean lastLoop;
	private boolean nearTargetAnnounced;
	private boolean nearTarget;
	private boolean lastGate = false;
	private boolean gate = false;
	private boolean workReady;
	private boolean suppressed = false;
	private Node currentKey;
	private int position;
	private Node currentData;
	private int nextDirection;
	private int version;
	private int currentSegmentId;
	private int nextSegmentId;
	private MediaHandle cue;
	private int pendingLevel;
	private int delay;
	private boolean looping;
	private MediaSource2 endTurnPrimary = null;
	private MediaSource2 endTurnSecondary = null;
	private boolean endTurnLoaded = false;

	/**
	 * The worker thread starts here and sleeps until the first update.
	 */
	public NetworkTask(ScheduleState state) {
		this.state = state;
		this.enabled = AppState.getInstance().isFlagEnabled();
		loadEndTurn();
		new Thread(this, "NetworkTask").start();
	}

	/**
	 * Copies the route status for the worker thread. While muted nothing is copied and the worker
	 * is not woken.
	 */
	public final synchronized void update() {
		if (enabled) {
			return;
		}
		AppState app = AppState.getInstance();
		audible = app.showIcons;
		if (state.count != 3) {
			routeActive = false;
			workReady = true;
			notifyAll();
			return;
		}
		routeActive = true;
		looping = state.active;
		gate = state.failed;
		// Near target means there is no next step and under 50 of the route are left.
		nearTarget = state.target == null && state.top < 50;
		// A new step clears any suppression and queues a fresh announcement.
		if (currentKey != state.source) {
			currentKey = state.source;
			currentData = state.target;
			nextDirection = state.columns;
			suppressed = false;
			playRequested = true;
		}
		currentSegmentId = state.width;
		nextSegmentId = state.target == null ? 28 : state.rows;
		position = state.x;
		version = AudioEngine.getInstance().speed;
		workReady = true;
		notifyAll();
	}

	public final void run() {
		boolean endTurnPending = false;
		boolean restorePrompt = false;
		boolean playPending = false;
		int promptType = 0;
		int savedPromptType = 0;
		while (true) {
			awaitWork();
			if (enabled || !routeActive) {
				// When inactive, any queued cue is stopped and dropped.
				if (cue != null) {
					cue.execute();
					cue = null;
				}
				continue;
			}
			if (promptBuilder == null) {
				openSource();
			}
			if (!endTurnLoaded && !sourceReady) {
				return;
			}
			if (sourceReady) {
				// Going off track plays type 2 once and then restores the previous type; coming
				// back starts a fresh announcement of the current step.
				if (consumeLoopChange()) {
					if (looping) {
						savedPromptType = promptType;
						promptType = 2;
						playPending = true;
						restorePrompt = true;
					} else {
						pendingLevel = -1;
						playPending = true;
						endTurnPending = true;
						if (consumeRequest()) {
							promptType = 1;
						}
					}
				} else {
					if (looping) {
						continue;
					}
					if (consumeRequest()) {
						promptType = 1;
						playPending = true;
						endTurnPending = true;
					} else if (consumeOnce()) {
						promptType = 3;
						playPending = true;
					} else if (consumeGate()) {
						savedPromptType = promptType;
						promptType = 4;
						pendingLevel = -1;
						playPending = true;
						restorePrompt = true;
					}
				}
			}
			if (endTurnPending && audible) {
				playEndTurn();
				endTurnPending = false;
			}
			// Step kinds 14 and 15 hold back all prompt playback.
			if (currentSegmentId != 14 && currentSegmentId != 15) {
				if (playPending && sourceReady) {
					playSound(promptType);
					playPending = false;
					if (restorePrompt) {
						promptType = savedPromptType;
					}
				}
				// A cue plays once the position reaches pendingLevel plus delay, or at once when a
				// type has to be restored.
				if (cue != null && (isPlaybackDue() || restorePrompt)) {
					cue.play();
					if (restorePrompt) {
						restorePrompt = false;
						playPending = true;
						continue;
					}
					cue = null;
					// Each played cue lowers the next announcement point by 100.
					pendingLevel -= 100;
					if (pendingLevel < 0) {
						pendingLevel = -1;
					}
					if (pendingLevel != -1) {
						playPending = true;
					}
					continue;
				}
				// With the reduced prompt mask (31) a suppressed prompt is tried again.
				if (AppState.getInstance().mask == 31 && sourceReady && suppressed && cue == null) {
					playPending = true;
					suppressed = false;
					if (position - pendingLevel < 0) {
						pendingLevel = -1;
					}
				}
			}
		}
	}

	private void openSource() {
		try {
			promptBuilder = SoundPromptParser.load();
			sourceReady = true;
			pendingLevel = -1;
		} catch (IOException e) {
			return;
		}
	}

	private synchronized boolean consumeRequest() {
		if (playRequested) {
			playRequested = false;
			return true;
		}
		return false;
	}

	/**
	 * True once for each change of looping since the last call.
	 */
	private synchronized boolean consumeLoopChange() {
		boolean r = lastLoop ^ looping;
		lastLoop = looping;
		return r;
	}

	/**
	 * Fires once per approach to the destination.
	 */
	private synchronized boolean consumeOnce() {
		if (nearTarget && !nearTargetAnnounced) {
			nearTargetAnnounced = true;
			return true;
		} else if (!nearTarget) {
			nearTargetAnnounced = false;
		}
		return false;
	}

	/**
	 * Fires on the rising edge of the speed-camera flag.
	 */
	private synchronized boolean consumeGate() {
		if (gate && !lastGate) {
			lastGate = true;
			return true;
		}
		lastGate = gate;
		return false;
	}

	private synchronized void awaitWork() {
		while (!workReady) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		workReady = false;
	}

	private void playSound(int promptType) {
		if (cue != null) {
			cue.execute();
			cue = null;
		}
		int soundKey = 0;
		int levelValue = 0;
		if (currentKey != null) {
			// pendingLevel -1 means no series is in progress, so the current distance is named.
			if (pendingLevel == -1) {
				soundKey = ScaleTable.findScale(position);
			} else {
				soundKey = ScaleTable.findScale(pendingLevel);
			}
			// With the reduced mask some distances are skipped: 100, 91 and 61 above speed 43,
			// otherwise 200, 182 and 152.
			if (AppState.getInstance().mask == 31) {
				if (version > 43) {
					if (soundKey == 100 || soundKey == 91 || soundKey == 61) {
						suppressed = true;
						return;
					}
				} else if (soundKey == 200 || soundKey == 182 || soundKey == 152) {
					suppressed = true;
					return;
				}
			}
			// At the last step a zero key becomes -1 unless the target is near.
			if (soundKey == 0 && state.target == null && !nearTarget) {
				soundKey = -1;
			}
		}
		// The "then ..." part is dropped above 200, on next kinds 14 and 15, or when it is off.
		Node nextNode = currentData;
		if (nextNode != null) {
			if (nextDirection > 200 || nextSegmentId == 14 || nextSegmentId == 15) {
				nextNode = null;
			} else if (AppState.getInstance().showLabels) {
				levelValue = ScaleTable.findScale(nextDirection);
			} else {
				nextNode = null;
			}
		}
		TextList prompt = null;
		try {
			prompt = promptBuilder.playPrompt(promptType, currentKey, soundKey, nextNode, levelValue);
		} catch (IllegalStateException e) {
		}
		if (prompt != null) {
			try {
				cue = MediaHandle.open(prompt);
			} catch (MediaException e) {
				cue = null;
			}
			if (cue != null) {
				pendingLevel = soundKey;
				if (pendingLevel == 0) {
					pendingLevel = 10;
				}
				delay = ScaleTable.computeStep(currentKey, cue.priority, version);
			}
		}
	}

	private boolean isPlaybackDue() {
		if (pendingLevel == -1) {
			return false;
		}
		return position <= pendingLevel + delay;
	}

	private void loadEndTurn() {
		String[] format = MediaSource2.defaultFormat;
		endTurnPrimary = MediaSource2.openNamed("endofturn", format);
		endTurnSecondary = MediaSource2.openNamed("endofturn", format);
		if (endTurnPrimary != null && endTurnSecondary != null) {
			endTurnLoaded = true;
		}
	}

	private void playEndTurn() {
		if (enabled || !endTurnLoaded) {
			return;
		}
		endTurnSecondary.start();
		endTurnPrimary.stop();
		endTurnPrimary.isReady();
	}
}
