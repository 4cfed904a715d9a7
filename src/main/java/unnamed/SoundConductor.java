/*
 * Speaks route voice prompts on its own thread. update copies fresh route data into fields, flags
 * edge events and wakes run, which waits in awaitWork. run picks a prompt type from those events,
 * and playSound builds and opens a cue for it. The cue plays once the remaining distance falls to
 * the announced level plus a computed delay, and the next lower level is then queued. Event flags
 * are read and cleared through synchronized consume methods, so each change is acted on once.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;

public final class SoundConductor implements Runnable {

	private final RouteState routeState;
	private final GpsReceiver gpsReceiver;
	private final RouteSettings settings;
	public boolean muted = false;

	public boolean audible = true;
	private boolean sourceReady;
	private boolean routeActive;
	public int threshold = -10;
	private VoicePromptBuilder promptBuilder;
	private boolean playRequested;
	public boolean lastLoop;
	public boolean nearTargetAnnounced;
	public boolean nearTarget;
	public boolean lastGate = false;
	public boolean gate = false;
	private boolean stopRequested;
	private boolean stopping;
	private boolean workReady;
	private boolean suppressed = false;
	private RouteRecord currentKey;
	private int position;
	private RouteRecord currentData;
	private int nextDirection;
	private int version;
	private MediaHandle cue;
	private int pendingLevel;
	private int delay;
	private boolean looping;
	private MediaSource2 endTurnPrimary = null;
	private MediaSource2 endTurnSecondary = null;
	private boolean endTurnLoaded = false;

	public static final SoundConductor create(RouteState state, GpsReceiver receiver, RouteSettings settings) {
		final SoundConductor conductor = new SoundConductor(state, receiver, settings);
		final Thread thread = new Thread(conductor, "SoundConductor");
		thread.start();
		return conductor;
	}

	private SoundConductor(RouteState state, GpsReceiver receiver, RouteSettings settings) {
		routeState = state;
		gpsReceiver = receiver;
		this.settings = settings;
		muted = this.settings.isMuted();
		loadEndTurn();
	}

	public final synchronized void update() {
		if (muted == true) {
			return;
		}
		// Only a route-state count of 3 counts as an active route; any other value stops prompts
		// but still refreshes audible.
		if (routeState.count != 3) {
			routeActive = false;
			audible = settings.showTraffic;
			return;
		}
		audible = settings.showTraffic;
		routeActive = true;
		looping = routeState.active;
		gate = routeState.finished;
		
		if ((routeState.nextSegment == null) && (routeState.speedCamDistance < 50)) {
			nearTarget = true;
		} else {
			nearTarget = false;
		}
		// Segment changes are detected by reference. A new segment records the following segment
		// and direction, clears suppression and queues a type-1 prompt.
		if (currentKey != routeState.currentSegment) {
			currentKey = routeState.currentSegment;
			currentData = routeState.nextSegment;
			nextDirection = routeState.nextDirection;
			suppressed = false;
			requestPlay();
		}
		position = routeState.nextDistance;
		version = gpsReceiver.speed;
		signalReady();
	}

	public final void run() {
		boolean endTurnPending = false;
		boolean restorePrompt = false;
		boolean playPending = false;
		int promptType = 0;
		int savedPromptType = 0;
		while (true) {
			awaitWork();
			// The active branch runs while unmuted on an active route, or once a stop was
			// requested; otherwise any pending cue is executed and dropped below.
			if ((!muted && routeActive) || stopping) {
				if (promptBuilder == null) {
					openSource();
				}
				// With neither the prompt syntax nor the end-of-turn clips available, the worker
				// thread ends here.
				if (!endTurnLoaded && !sourceReady) {
					return;
				}
				if (sourceReady) {
					// Type 2 plays on entering a loop, and type 1 on leaving it or on a new
					// segment. Type 3 plays once near the target, and type 4 on a rising gate
					// edge. Types 2 and 4 save the previous type to restore it afterwards. While
					// looping with no change, nothing else is considered.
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
				if ((routeState.currentSegmentId != 14) && (routeState.currentSegmentId != 15)) {
					if (playPending && sourceReady) {
						playSound(promptType);
						playPending = false;
						if (restorePrompt) {
							promptType = savedPromptType;
						}
					}
					// A restoring cue plays at once and loops back to rebuild the saved type.
					// Otherwise the level drops by 100 for a follow-up, e.g. after a cue at 300
					// the next is built for 200; below zero it becomes -1 and nothing is queued.
					if (cue != null && (isPlaybackDue() || restorePrompt)) {
						cue.play();
						if (restorePrompt) {
							restorePrompt = false;
							playPending = true;
							continue;
						}
						cue = null;
						pendingLevel -= 100;
						if (pendingLevel < 0) {
							pendingLevel = -1;
						}
						if (pendingLevel != -1) {
							playPending = true;
						}
						continue;
					}
					// With option mask 31, a prompt that playSound skipped is retried once no cue
					// is pending. A level already passed is reset to -1, so the current distance
					// is used.
					if (settings.optionMask == 31 && sourceReady && suppressed && cue == null) {
						playPending = true;
						suppressed = false;
						if (routeState.nextDistance - pendingLevel < 0) {
							pendingLevel = -1;
						}
					}
				}
				continue;
			}
			if (cue != null) {
				cue.execute();
				cue = null;
			}
		}
	}
	/**
	 * On IOException, sourceReady stays false and promptBuilder stays null, so loading is tried
	 * again on the next wake.
	 */
	private void openSource() {
		try {
			promptBuilder = SyntaxParser.loadSyntax(settings);
			sourceReady = true;
			pendingLevel = -1;
		} catch (IOException e) {
			return;
		}
	}
	public final synchronized void requestPlay() {
		playRequested = true;
	}
	public final synchronized boolean consumeRequest() {
		if (playRequested) {
			playRequested = false;
			return true;
		} else {
			return false;
		}
	}
	public final synchronized boolean consumeLoopChange() {
		boolean r = lastLoop ^ looping;
		lastLoop = looping;
		return r;
	}
	/**
	 * Returns true once per approach; it is re-armed only after nearTarget goes false.
	 */
	public final synchronized boolean consumeOnce() {
		if (nearTarget && !nearTargetAnnounced) {
			nearTargetAnnounced = true;
			return true;
		} else if (!nearTarget) {
			nearTargetAnnounced = false;
		}
		return false;
	}
	public final synchronized boolean consumeGate() {
		if (gate && !lastGate) {
			lastGate = true;
			return true;
		} else {
			lastGate = gate;
			return false;
		}
	}
	private synchronized void signalReady() {
		workReady = true;
		notifyAll();
	}
	/**
	 * A stop request becomes the sticky stopping flag, which keeps run in its active branch even
	 * when muted.
	 */
	private synchronized void awaitWork() {
		do {
			if (workReady || stopRequested) {
				break; // We have work to do.
			}
			try {
				wait();
			} catch (InterruptedException e) {
			}
		} while (true);
		
		workReady = false;
		
		if (stopRequested) {
			stopRequested = false;
			stopping = true;
		}
	}
	/**
	 * The distance key comes from the current distance for a fresh prompt, or from the queued
	 * level for a follow-up. A key of -1 marks distance 0 with no further segment while not near
	 * the target.
	 */
	private void playSound(int tableIndex) {
		// Stop whatever's currently playing
		if (cue != null) {
			cue.execute();
			cue = null;
		}

		int soundKey = 0;
		int levelValue = 0;

		if (currentKey != null) {
			if (pendingLevel == -1) {
				soundKey = Distances.roundDistance(position);
			} else {
				soundKey = Distances.roundDistance(pendingLevel);
			}
			// With option mask 31, some rounded distances are skipped, and which ones depends on
			// whether speed exceeds 43. Setting suppressed makes run retry later.
			if (RouteSettings.getInstance().optionMask == 31) {
				if (gpsReceiver.speed > 43) {
					if (soundKey == 100 || soundKey == 91 || soundKey == 61) {
						suppressed = true;
						cue = null;
						return;
					}
				} else if (soundKey == 200 || soundKey == 182 || soundKey == 152) {
					suppressed = true;
					cue = null;
					return;
				}
			}
			if ((soundKey == 0) && (routeState.nextSegment == null)) {
				if (!nearTarget) {
					soundKey = -1;
				}
			}
		}
		// The following-segment data is left out of the prompt when its direction value exceeds
		// 200, when its id is 14 or 15, or when speed limits are hidden.
		synchronized (this) {
		if (currentData != null) {
			if ((nextDirection > 200) || (routeState.nextSegmentId == 14) || (routeState.nextSegmentId == 15)) {
				
				currentData = null;
				
			} else if (settings.showSpeedLimit) {
				
				levelValue = Distances.roundDistance(nextDirection);
				
			} else {
				levelValue = 0;
				currentData = null;
			}
		}
		}
		TextList mediaSource = null;
		try {
			mediaSource = promptBuilder.buildPrompt(tableIndex, currentKey, soundKey, currentData, levelValue);
		} catch (IllegalStateException e) {
		}
		if (mediaSource != null) {
			try {
				cue = MediaHandle.open(mediaSource);
			} catch (MediaException e) {
				cue = null;
			}
			if (cue != null) {
				// The announced key becomes the trigger level for isPlaybackDue. A key of 0 is
				// stored as 10, and a key of -1 leaves the cue never due.
				pendingLevel = soundKey;
				if (pendingLevel == 0) {
					pendingLevel = 10;
				}
				delay = Distances.computeDelay(currentKey, cue.priority, version);
			}
		}
	}
	/**
	 * Due once the remaining distance is within the level plus the delay, e.g. level 200 with
	 * delay 60 triggers at 260 or less.
	 */
	private boolean isPlaybackDue() {
		if (pendingLevel == -1) {
			return false;
		} else if (position <= pendingLevel + delay) {
			return true;
		}
		return false;
	}
	/**
	 * Two players of the same clip are opened, and the end-of-turn sound counts as loaded only if
	 * both succeed.
	 */
	private void loadEndTurn() {
		String[] string = MediaSource2.defaultFormat;
		endTurnPrimary = MediaSource2.openNamed("endofturn", string);
		endTurnSecondary = MediaSource2.openNamed("endofturn", string);
		
		if (endTurnPrimary != null && endTurnSecondary != null) {
			endTurnLoaded = true;
		}
	}
	private void playEndTurn() {
		if ((muted == true) || (!endTurnLoaded)) {
			return;
		}
		endTurnSecondary.start();
		endTurnPrimary.stop();
		endTurnPrimary.isReady();
	}
}
