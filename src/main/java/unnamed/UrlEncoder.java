/*
 * writeNonEmpty emits non-empty strings with writeUTF and reports whether it did so. encode
 * percent-encodes text as UTF-8 into a buffer and keeps letters, digits and -_.~ unchanged.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class UrlEncoder {
	public static final boolean writeNonEmpty(String s, DataOutput output) throws IOException {
		if (s != null && s.length() > 0) {
			output.writeUTF(s);
			return true;
		}
		return false;
	}

	public static final void encode(String text, StringBuffer stringBuffer) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				stringBuffer.append(c);
			} else if (c >= 1 && c <= 127) {
				appendPercentByte((byte) c, stringBuffer);
			} else if (c <= 2047) {
				appendPercentByte((byte) (192 | (c >> 6) & 31), stringBuffer);
				appendPercentByte((byte) (128 | (c & 63)), stringBuffer);
			} else {
				appendPercentByte((byte) (224 | (c >> 12) & 15), stringBuffer);
				appendPercentByte((byte) (128 | (c >> 6) & 63), stringBuffer);
				appendPercentByte((byte) (128 | (c & 63)), stringBuffer);
			}
		}
	}

	private static void appendPercentByte(byte b, StringBuffer out) {
		String hexChars = "0123456789ABCDEF";
		out.append("%");
		// Masking before the shift keeps the index between 0 and 15 for negative bytes.
		out.append(hexChars.charAt((b & 0xF0) >> 4));
		out.append(hexChars.charAt(b & 0x0F));
	}
}
