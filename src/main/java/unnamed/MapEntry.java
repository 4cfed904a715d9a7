/*
 * A search result that also holds a label, a string grid, a raw payload and an index; its setters
 * replace fields under the object's lock and always return true.
 */
package unnamed;

public final class MapEntry extends LocatedItem {
	public String label;
	public String[][] grid;
	public String extra = null;
	public byte[] payload = null;
	public int index = -1;

	public MapEntry(String t1, String t2, String t3, int i1, int i2)
	{
		super(t1, t2, t3, i1, i2);
	}

	public final String getTitle2()
	{
		return address;
	}

	public final String getSubtitle()
	{
		// Appends the id after a comma when it is set.
		if (id == null) {
			return address;
		} else {
			return address + ", " + id;
		}
	}

	public final synchronized boolean setPayload(byte[] v)
	{
		payload = v;
		return true;
	}

	public final synchronized boolean setDetails(String t, String v, String[][] a)
	{
		label = v;
		grid = a;
		return true;
	}
}
