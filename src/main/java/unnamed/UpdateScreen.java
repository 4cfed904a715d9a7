/*
 * Draws a scrollable page with a status bar and animated dots while the navigator loads, with a
 * background thread that advances the animation. The thread waits on its own lock while the
 * navigator isn't loading and resumes only when notified, so wakeThread must be called once
 * loading starts; stopThread ends it. paintAll draws the content at its scroll offset, a scrollbar
 * when the content is taller than the view, and the status bar while loading.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class UpdateScreen extends PageView {
	private String leftLabel;
	private char[] loadingDots;
	private int dotCount;
	private String rightLabel;
	public static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public UpdateScreen(Display display) {
		super(null);
		this.display = display;
		// The loop tests stopRequested and the loading state under the thread's own lock, the same
		// one requestStop and wake notify on, so a notify can't fall between the test and the
		// wait.
		this.thread = new UpdateThread("CWUpdateThread") {
			private boolean stopRequested;
			private final UpdateScreen screen;
	{
		this.screen = UpdateScreen.this;
		this.stopRequested = false;
	}
	public final void run() {
		while(!this.stopRequested) {
			// sleep until the navigator becomes active again
			synchronized(this) {
				while(!this.stopRequested && !this.screen.navigator.isRunnerLoading()) {
					try {
						this.wait();
					} catch(InterruptedException e) {
						;
					}
				}
			}

			// Each tick advances the dots, repaints and sleeps 400 ms, so a cycle from 0 to 3 dots
			// and back takes 1.6 s.
			UpdateScreen.tickDots(this.screen);
			this.screen.repaint();

			try {
				Thread.sleep(400L);
			} catch(InterruptedException e) {
				;
			}
		}

	}
	public final synchronized void requestStop() {
		this.stopRequested = true;
		this.notifyAll();
	}
	public final synchronized void wake() {
		this.notifyAll();
	}

};
		this.thread.start();
		this.initialize();
	}
	private void initialize() {
			this.statusWidth = this.getWidth();
		this.setCommandListener(this);
		this.leftLabel = this.navigator.getLinkAt(0);
		this.rightLabel = this.navigator.getLinkAt(1);
		this.loadingDots = new char[3];
		this.dotCount = 0;
		this.loadingDots[0] = '.';
		this.loadingDots[1] = '.';
		this.loadingDots[2] = '.';
	}
	public final void paintAll(Graphics g) {
		this.contentHeight = this.computeHeight();
		if(this.content != null) {
			this.paintBackground(g);
			// The scrollbar appears only when content is taller than the view, which also keeps
			// range in paintScrollbar above zero.
			if(this.content.height > this.contentHeight) {
				this.paintScrollbar(g);
			}

			int scrollY = this.content.scrollY;
			// Translating by the scroll offsets lets the content paint in its own coordinates; the
			// reverse translate restores the origin for the status bar.
			g.translate(this.content.scrollX, scrollY);
			this.content.paint(g);
			g.translate(-this.content.scrollX, -scrollY);
		}

		if(this.navigator.isRunnerLoading()) {
			this.paintStatusBar(g);
		}

	}
	private void paintBackground(Graphics g) {
		g.setColor(this.content.color);
		// Subtracting the current translation makes the fill start at the screen's top-left corner
		// however the Graphics is translated.
		g.fillRect(-g.getTranslateX(), -g.getTranslateY() - 1, this.getWidth(), this.getHeight());
		g.setColor(this.content.padding);
	}
	private void paintScrollbar(Graphics g) {
		int scrollPos = -this.content.scrollY;
		int trackTop = 0;
		// Example: contentHeight 200, content height 400 and scrollY -100 give trackLength 190,
		// travel 180, range 200 and knobY 6 + 100 * 180 / 200 = 96.
		int trackLength = this.contentHeight - 8 - 2;
		g.setColor(11711157);
		g.fillRect(this.getWidth() - 2 - 2 - 3, 4, 2, trackLength);
		g.fillRect(this.getWidth() - 2 - 2 - 6, 4, 8, 2);
		g.fillRect(this.getWidth() - 2 - 2 - 6, 4 + trackLength, 8, 2);
		g.setColor(2112873);
		int travel = trackLength - 8 - 2;
		int range = this.content.height - this.contentHeight;
		int knobY = 0 + 4 + 2;
		knobY += scrollPos * travel / range;
		g.fillArc(this.getWidth() - 8 - 2, knobY, 8, 8, 0, 360);
	}
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		Prompt focused;
		// A digit key on a visible focused TextLabel acts as select instead of moving focus.
		if((focused = NavigationHistory2.getInstance().current()) != null && this.isVisible((LayoutItem2)focused) && focused instanceof TextLabel && keyCode >= 48 && keyCode <= 57) {
			this.commandAction(selectCommand, this);
			return true;
		} else {
			boolean handled = false;
			switch(gameAction) {
			case 1:
				super.moveUp();
				handled = true;
				break;
			case 2:
				super.moveLeft();
				handled = true;
				break;
			case 5:
				super.moveRight();
				handled = true;
				break;
			case 6:
				super.moveDown();
				handled = true;
				break;
			// Fire runs the command matching the focused item's type and is reported as handled
			// even when nothing matched.
			case 8:
				Command command = null;
				if(focused != null && this.isVisible((LayoutItem2)focused)) {
					if(focused instanceof HighlightBoxes) {
						command = boxCommand;
					} else if(focused instanceof LabelButton) {
						command = buttonCommand;
					} else if(focused instanceof TextCallback) {
						command = selectCommand;
					}

					if(command != null) {
						this.commandAction(command, this);
					}
				}

				return true;
			}

			if(handled) {
				this.scrollToTop();
				return true;
			} else {
				return super.handleKeyPress(keyCode, gameAction);
			}
		}
	}
	public final void paintStatusBar(Graphics g) {
		int backgroundColor = 2112873;
		int textColor = 16777215;
		int borderColor = 8421504;
		// The bar sits at the bottom of the height from computeHeight, one font line plus 4 pixels
		// tall.
		int barHeight = UpdateScreen.labelFont.getHeight() + 4;
		int barY = this.contentHeight - barHeight;
		g.setColor(backgroundColor);
		g.fillRect(0, barY - 1, this.statusWidth, barHeight + 1);
		g.setColor(borderColor);
		g.drawRect(0, barY - 1, this.statusWidth - 1, barHeight);
		g.setFont(UpdateScreen.labelFont);
		g.setColor(textColor);
		String label;
		// The status text appears only while offline.
		if(this.navigator.isFetching()) {
			label = this.rightLabel;
		} else {
			g.drawString(this.navigator.getProgressText(), 0 + this.statusWidth - 2, barY, Graphics.TOP | Graphics.RIGHT);
			label = this.leftLabel;
		}

		g.drawString(label, 2, barY, Graphics.TOP | Graphics.LEFT);
		// The dots start 4 pixels past the label, showing dotCount of the three characters.
		int dotsX = g.getFont().stringWidth(label) + 4;
		g.drawChars(this.loadingDots, 0, this.dotCount, dotsX, barY, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Cycles 0, 1, 2, 3, 0, so the dots grow to three and then vanish.
	 */
	private void advanceDots() {
		if(this.dotCount < 3) {
			++this.dotCount;
		} else {
			this.dotCount = 0;
		}

	}
	public final void stopThread() {
		this.thread.requestStop();
		this.thread = null;
	}
	public final void wakeThread() {
		this.thread.wake();
	}
	public static final void tickDots(UpdateScreen screen) {
		screen.advanceDots();
	}
}
