package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place received by SMS and kept in the "usermessages" store: the message kind, the sender, a
 * position and its text fields. endY is the id of the record that holds the message.
 */
public final class UserMessage {
	public int kind;
	public String sender;
	public int lat;
	public int lon;
	public String[] texts;
	public int endY;

	public UserMessage() {
		texts = new String[0];
	}

	public UserMessage(int kind, String sender, int lat, int lon, String text1, String text2) {
		this(kind, sender, lat, lon, new String[] {text1, text2});
	}

	public UserMessage(int kind, String sender, int lat, int lon, String text1, String text2,
			String text3, String text4, String text5, String text6) {
		this(kind, sender, lat, lon, new String[] {text1, text2, text3, text4, text5, text6});
	}

	private UserMessage(int kind, String sender, int lat, int lon, String[] texts) {
		this.kind = kind;
		this.sender = sender;
		this.lat = lat;
		this.lon = lon;
		this.texts = texts;
	}

	/**
	 * Null texts are written as empty strings.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(endY);
		out.writeByte(kind);
		out.writeUTF(sender == null ? "" : sender);
		out.writeInt(lat);
		out.writeInt(lon);
		out.writeByte(texts.length);
		for (int i = 0; i < texts.length; i++) {
			out.writeUTF(texts[i] == null ? "" : texts[i]);
		}
	}

	/**
	 * Reads what writeTo wrote, in the same order.
	 */
	public final void readFrom(DataInputStream in) throws IOException {
		endY = in.readInt();
		kind = in.readByte();
		sender = in.readUTF();
		lat = in.readInt();
		lon = in.readInt();
		texts = new String[in.readByte()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = in.readUTF();
		}
	}
}
