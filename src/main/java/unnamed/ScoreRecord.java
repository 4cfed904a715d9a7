/*
 * Carries a titled record with two ints, a short and a timestamp, and writes it to or reads it
 * from a data stream in one fixed field order. width and height are exposed through getEnd and
 * getStart, and only these two decide equality.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreRecord implements ListItem {	
	private String subtitle;
	private String title;
	public int width;
	public int height;
	public short flags;
	public long savedAt;
	
	public ScoreRecord() {}

	/**
	 * score lands in width and mask in height, and savedAt is stamped with the current time.
	 */
	public ScoreRecord(final String title, final String subtitle, final int score,
					   final int mask, final short flags) {
		this.title = title;
		this.subtitle = subtitle;
		this.width = score;
		this.height = mask;
		this.flags = flags;
		this.savedAt = System.currentTimeMillis();
	}

	/**
	 * Leaves title and subtitle null and takes the time as given.
	 */
	public ScoreRecord(final int width, final int height,
					   final short flags, final long time) {
		this.savedAt = time;
		this.width = width;
		this.height = height;
		this.flags = flags;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public final int getEnd() {
		return this.width;
	}

	public final int getStart() {
		return this.height;
	}

	public final String getTitle() {
		return this.title;
	}

	/**
	 * Titles, flags and savedAt are ignored, so two records saved at different times with the same
	 * pair are equal.
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof ScoreRecord) {
			ScoreRecord sr = (ScoreRecord) obj;
			if (sr.width == this.width && sr.height == this.height) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads in the order writeTo writes. An empty string read back becomes null, which undoes
	 * writeTo writing an empty string for null.
	 */
	public final void readFrom(final DataInputStream in) throws IOException {
		this.title = in.readUTF();
		if (this.title.length() == 0) {
			this.title = null;
		}
		this.subtitle = in.readUTF();
		if (this.subtitle.length() == 0) {
			this.subtitle = null;
		}
		this.width = in.readInt();
		this.height = in.readInt();
		this.flags = in.readShort();
		this.savedAt = in.readLong();
	}

	public final void writeTo(final DataOutputStream out) throws IOException {
		if (this.title != null) {
			out.writeUTF(this.title);
		}
		else {
			out.writeUTF("");
		}
		if (this.subtitle != null) {
			out.writeUTF(this.subtitle);
		}
		else {
			out.writeUTF("");
		}
		out.writeInt(this.width);
		out.writeInt(this.height);
		out.writeShort(this.flags);
		out.writeLong(this.savedAt);
	}
}
