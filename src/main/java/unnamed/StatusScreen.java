/*
 * Shows a scrollable browser page and, during loading, a bottom status bar. The worker thread
 * blocks in awaitActive while a browser page exists and is not loading. It re-checks only when
 * resume or shutdown notifies it, so resume has to be called after loading starts. Key handling
 * maps game actions to focus moves, and FIRE to the focused item's command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Page view with a status bar of a label and 0 to 3 animated dots, advanced every 400 ms while the
 * browser loads (the twin of UpdateScreen).
 */
public final class StatusScreen extends PageView {

	/**
	 * Proportional face, plain style, medium size in the MIDP font constants.
	 */
	public static final Font statusFont = Font.getFont(64, 0, 0);

	private String primaryText;
	/**
	 * All three characters are dots; dotCount sets how many are drawn, from 0 to 3.
	 */
	private char[] dots;
	private int dotCount;
	private String secondaryText;
	private UpdateThread updateThread;

	/**
	 * The update thread starts before initialize and blocks at once unless the browser is loading.
	 */
	public StatusScreen(final Display display) {
		super(null);
		this.display = display;
		updateThread = new UpdateThread();
		updateThread.start();
		initialize();
	}

	private final class UpdateThread extends Thread {

		private boolean stopRequested;

		UpdateThread() {
			super("CWUpdateThread");
			stopRequested = false;
		}

		/**
		 * The stop flag is checked only at the top of the loop, so after requestStop one more tick
		 * and repaint can happen before the thread exits.
		 */
		public final void run() {
			do {
				if (stopRequested)
					break;
				this.awaitActive();
				tick(StatusScreen.this);
				StatusScreen.this.repaint();
				try {
					Thread.sleep(400L);
				} catch (InterruptedException e) {
					// Ignore
				}
			} while (true);
		}

		public final synchronized void requestStop() {
			stopRequested = true;
			notifyAll();
		}

		public final synchronized void wakeUp() {
			notifyAll();
		}

		// Blocks while the status source exists but is not busy, until a stop is requested
		private synchronized void awaitActive() {
			// With no browser instance the loop never blocks, so ticking goes on.
			BrowserPage settings = BrowserPage.getInstance();
			// The instance is fetched once per call, and its loading state is re-read only after a
			// notify, not on its own.
			while (!stopRequested && settings != null && !settings.isRunnerLoading()) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Requires BrowserPage.getInstance() to be non-null here. Link texts 0 and 1 become the idle
	 * and fetching labels.
	 */
	private void initialize() {
		statusWidth = getWidth();
		setCommandListener(this);
		primaryText = BrowserPage.getInstance().getLinkAt(0);
		secondaryText = BrowserPage.getInstance().getLinkAt(1);
		dots = new char[3];
		dotCount = 0;
		dots[0] = '.';
		dots[1] = '.';
		dots[2] = '.';
	}

	public final void paintAll(final Graphics graphics) {
		contentHeight = computeHeight();
		if (content != null) {
			paintBackground(graphics);
			if (content.height > contentHeight) {
				paintScrollbar(graphics);
			}
			// Content is painted shifted by its scroll offset, and the shift is undone so the
			// status bar is drawn in screen coordinates.
			int scrollY = content.scrollY;
			graphics.translate(0, scrollY);
			content.paint(graphics);
			graphics.translate(0, -scrollY);
		}
		final BrowserPage settings;
		if ((settings = BrowserPage.getInstance()) != null && settings.isRunnerLoading()) {
			paintStatusBar(graphics);
		}
	}

	private void paintBackground(final Graphics graphics) {
		graphics.setColor(content.color);
		// Subtracting the current translation makes the fill cover the whole screen, whatever
		// origin the caller set.
		graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY() - 1, getWidth(), getHeight());
		graphics.setColor(content.padding);
	}
	private void paintScrollbar(final Graphics graphics) {
		final int scroll = -content.scrollY;
		final int top = 0;
		final int trackHeight = contentHeight - top - 8 - 2;
		graphics.setColor(0xb2b2b5);
		// A 2-pixel track with 8-pixel caps at each end, 10 pixels shorter than contentHeight.
		graphics.fillRect(getWidth() - 2 - 2 - 3, top + 2 + 2, 2, trackHeight);
		graphics.fillRect(getWidth() - 2 - 2 - 6, top + 2 + 2, 8, 2);
		graphics.fillRect(getWidth() - 2 - 2 - 6, top + 2 + 2 + trackHeight, 8, 2);
		graphics.setColor(0x203d69);
		// The thumb moves over the track less its own size. For example, contentHeight 200 gives a
		// track of 190 and a range of 180; content 400 scrolled by 100 gives 100*180/200 = 90.
		final int thumbOffset = scroll * (trackHeight - 8 - 2) / (content.height - contentHeight);
		graphics.fillArc(getWidth() - 8 - 2, 2 + 2 + 2 + thumbOffset, 8, 8, 0, 360);
	}
	public final boolean handleKeyPress(final int keyCode, final int gameAction) {
		final Prompt focused = NavigationHistory2.getInstance().current();
		// Digit keys '0' to '9' on a visible text label open the editor directly.
		if (focused != null && isVisible((LayoutItem2)focused) && focused instanceof TextLabel && keyCode >= 48 && keyCode <= 57) {
			this.commandAction(selectCommand, this);
			return true;
		}
		boolean handled = false;
		// Game actions follow MIDP Canvas: 1 up, 6 down, 2 left, 5 right, 8 fire. Fire always
		// consumes the key, even when no item is focused or no command matches.
		switch (gameAction) {
			case 1 : {
				super.moveUp();
				handled = true;
				break;
			}
			case 6 : {
				super.moveDown();
				handled = true;
				break;
			}
			case 2 : {
				super.moveLeft();
				handled = true;
				break;
			}
			case 5 : {
				super.moveRight();
				handled = true;
				break;
			}
			case 8 : {
				Command command = null;
				if (focused != null && isVisible((LayoutItem2)focused)) {
					if (focused instanceof HighlightBoxes) {
						command = boxCommand;
					} else if (focused instanceof SelectElement) {
						command = selectCommand;
					} else if (focused instanceof TextLabel) {
						command = selectCommand;
					}
					if (command != null) {
						this.commandAction(command, this);
					}
				}
				return true;
			}
		}
		// After any move the view scrolls to the top; keys not handled here go to PageView.
		if (handled) {
			scrollToTop();
			return true;
		}
		return super.handleKeyPress(keyCode, gameAction);
	}
	public final void paintStatusBar(final Graphics graphics) {
		final int background = 2112873;
		final int text = 16777215;
		final int border = 8421504;
		// The bar is the font height plus 2 pixels above and below, sitting on the bottom of the
		// content area.
		final int barHeight = StatusScreen.statusFont.getHeight() + 2 + 2;
		final int barY = contentHeight - barHeight;
		graphics.setColor(background);
		graphics.fillRect(0, barY - 1, statusWidth, barHeight + 1);
		graphics.setColor(border);
		graphics.drawRect(0, barY - 1, statusWidth - 1, barHeight);
		graphics.setFont(StatusScreen.statusFont);
		graphics.setColor(text);
		String string = null;
		final BrowserPage settings;
		if ((settings = BrowserPage.getInstance()) == null) {
			return;
		}
		// While fetching, only the secondary label is shown; otherwise the progress text is also
		// drawn.
		if (settings.isFetching()) {
			string = secondaryText;
		} else {
			string = primaryText;
			// The status text ends 2 pixels from the right edge.
			graphics.drawString(settings.getProgressText(), 0 + statusWidth - 2, barY, Graphics.TOP | Graphics.RIGHT);
		}
		graphics.drawString(string, 2, barY, Graphics.TOP | Graphics.LEFT);
		// The dots start 2 pixels after the label, so their position follows the label's width.
		graphics.drawChars(dots, 0, dotCount, 2 + graphics.getFont().stringWidth(string) + 2, barY, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Cycles 0, 1, 2, 3, 0, so each four ticks go from no dots to three.
	 */
	private void advanceDots() {
		if (dotCount == 3) {
			dotCount = 0;
		} else {
			dotCount++;
		}
	}
	/**
	 * Stops and drops the thread. resume must not be called afterwards, since updateThread is then
	 * null.
	 */
	public final void shutdown() {
		updateThread.requestStop();
		updateThread = null;
	}
	public final void resume() {
		updateThread.wakeUp();
	}
	public static final void tick(final StatusScreen statusScreen) {
		statusScreen.advanceDots();
	}
}
