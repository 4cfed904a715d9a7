package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The connecting screen: the concrete ConnectionScreen. It shows the title and prompt chosen for
 * the request type while its ServerCommTask runs. Back cancels a running request; once the result
 * has come, select and back are handed to accepts, as a dialog's answers are.
 */
public final class WaitScreen extends ConnectionScreen implements CommandListener {

	private final Canvas canvas = new Canvas() {
		protected void paint(Graphics g) {
			paintScreen(this, g);
		}

		protected void keyPressed(int keyCode) {
			int action = 0;
			try {
				action = getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
				// not a key of this device
			}
			if (action == FIRE) {
				select();
			}
		}
	};

	public WaitScreen() {
		canvas.addCommand(cmdSecondary);
		canvas.addCommand(cmdBack);
		canvas.setCommandListener(this);
	}

	public final Displayable getDisplayable() {
		return canvas;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == cmdSecondary) {
			if (task != null) {
				goBack();
			} else {
				accepts(1);
			}
		} else if (command == cmdBack) {
			select();
		}
	}

	/** Select does nothing while the request runs. */
	private void select() {
		if (task == null) {
			accepts(0);
		}
	}

	private void paintScreen(Canvas c, Graphics g) {
		int w = c.getWidth();
		int h = c.getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		g.setColor(0x000000);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		String heading = title != null ? title : controller.getText((short) 68);
		g.drawString(heading, w / 2, h / 3, Graphics.HCENTER | Graphics.TOP);
		g.setFont(Font.getDefaultFont());
		if (prompt != null) {
			g.drawString(prompt, w / 2, h / 3 + font.getHeight() + 6, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
