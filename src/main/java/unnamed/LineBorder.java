package unnamed;

/**
 * Style border of one colour; its state is the line width, which items count as their border
 * width.
 */
public final class LineBorder extends BaseState {
	public final int color;

	public LineBorder(int color, int width) {
		this.color = color;
		this.state = width;
	}
}
