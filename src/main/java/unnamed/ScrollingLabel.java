/*
 * Draws one line of text that scrolls sideways when it is wider than the space given.
 * layoutContent measures the text and sets the start offset. Each isSelectable call advances the
 * scroll. paintContent draws nothing while the label is hidden or the owner shows an overlay.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends ScrollingText {

	public boolean hidden;
	private AppController owner; 
	private String text2 = " ";
	private int textWidth2;
	private Font font2;
	private int color2;
	private int scrollX;
	private int scrollStep2 = 2;
	
	public ScrollingLabel(AppController _owner, ValueTable _t) {
		super(" ",_t);
		String[] helpTexts = {"This is the main menu. From here you can select which action to take",
				"From here you can customize you application",
				"To select an origin or a destination, use the joystick to scroll to the top fields and press the fire button",
				"Please select how the point of origin should be decided.....", "All hail Kim.........."};
		owner = _owner;
	}
	
	public final int getHeight(int _w, int _h) {
		if (font2 == null)
			font2 = Font.getFont(64, 0, 0);
		return font2.getHeight();
	}
	
	/**
	 * A null text becomes a single space; the hidden and dirty flags are cleared before the text
	 * goes to the superclass.
	 */
	public final void setText2(String _text) {
		if (_text == null) text2 = " ";
		else text2 = _text;
		hidden = false;
		dirty = false;
		super.setText(text2);
	}
	
	public final void layoutContent(int _w, int _h) {
		if (font2 == null)
			font2 = Font.getFont(64, 0, 0);
		textWidth2 = font2.stringWidth(text2);
		offset = _w;
		contentHeightHint = font2.getHeight();
		// scrollX is subtracted in paintContent, so a negative value moves the text right. Width
		// 240 with text 100 gives -70, which centres the text; text 300 wide gives -80 and starts
		// a third of the way in.
		if (textWidth2 > offset)
			scrollX = -(offset / 3);
		else
			scrollX = -((offset - textWidth2) / 2);
		super.layoutContent(_w, _h);
	}
	
	public final void paintContent(int _x1, int _y1, int _x2, int _y2, Graphics g) {
		if (hidden) return;
		if (owner.overlay == null) {
			int lb = _x1 - scrollX;
			g.setColor(color2);
			g.setFont(font2);
			// The text is drawn 17 pixels above _y1.
			g.drawString(text2, lb,_y1 - 17, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Text that fits never scrolls. Otherwise each call moves the text 2 pixels left until it has
	 * passed fully out, then restarts at -offset so it comes in from the right edge.
	 */
	public final boolean isSelectable() {
		if (textWidth2 <= offset) return true;
		if (scrollX < textWidth2)
			scrollX += scrollStep2;
		else
			scrollX = -offset;
		return true;
	}
}
