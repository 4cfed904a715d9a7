/*
 * Plain data holder for one map object; the constructor sets only left, top and kind, and the
 * other fields keep their defaults until assigned directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapObject {
	public int x;
	public int y;

	public int width;
	public int height;
	public int left;
	public int top;
	public byte kind;
	public Image icon;
	public int rank;
	public int count;
	public short flags;

	public MapMarker[] children;

	public MapObject(int left, int top, byte kind)
	{
		this.left = left;
		this.top = top;
		this.kind = kind;
	}
}
