/*
 * Holds four int edges and reads or writes them as four ints in the order top, bottom, left,
 * right; both methods must keep that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Each operand is halved before adding, so the sum stays in int range; 7 and 9 give 3 + 4 = 7,
	 * dropping the odd halves.
	 */
	public final int centerX() {
		return (this.left >> 1) + (this.top >> 1);
	}

	public final int centerY() {
		return (this.right >> 1) + (this.bottom >> 1);
	}

	public final void set(int left, int top, int right, int bottom, byte flag) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.top = in.readInt();
		this.bottom = in.readInt();
		this.left = in.readInt();
		this.right = in.readInt();
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.top);
		out.writeInt(this.bottom);
		out.writeInt(this.left);
		out.writeInt(this.right);
	}
}
