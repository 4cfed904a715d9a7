/*
 * Decodes Base64 text from a TextBuffer into an OutputStream and returns the number of bytes
 * written. decode trims trailing whitespace and decodes each four-character group before the last
 * four, skipping whitespace between characters. It then hands exactly the last four characters to
 * decodeBlock, which handles '=' padding. DECODE_TABLE, filled once from ALPHABET, turns a
 * character code into its six-bit value.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64 {
	public static final byte[] ALPHABET = {
		(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',(byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',(byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',(byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',(byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',(byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',(byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/'
	};

	public static byte PAD = (byte) '=';

	public static final byte[] DECODE_TABLE = new byte[128];

	static {
		for (int i=0; i<ALPHABET.length; i++) {
			// The table is indexed by character code, so decode looks characters up directly;
			// codes not in ALPHABET keep the default 0.
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	private static boolean isWhitespace(char c) {
		return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
	}

	public static final int decode(TextBuffer tb, OutputStream o) throws IOException
	{
		int outLen = 0;

		int charCount = tb.length();

		// Strip out any trailing whitespace
		while (charCount > 0 && isWhitespace(tb.charAt( charCount-1))) charCount--;

		// The final group is always the last four characters after trimming, so the loop stops
		// before them; whitespace is only skipped before this point.
		int inputEnd = charCount - 4;

		// decode all full groups before the last four characters
		int inputAt = skipWhitespace(tb, 0, inputEnd);

		while (inputAt < inputEnd) {
			int b0 = DECODE_TABLE[tb.charAt(inputAt++)];
			inputAt = skipWhitespace(tb, inputAt, inputEnd);
			int b1 = DECODE_TABLE[tb.charAt(inputAt++)];
			inputAt = skipWhitespace(tb, inputAt, inputEnd);
			int b2 = DECODE_TABLE[tb.charAt(inputAt++)];
			inputAt = skipWhitespace(tb, inputAt, inputEnd);
			int b3 = DECODE_TABLE[tb.charAt(inputAt++)];
			inputAt = skipWhitespace(tb, inputAt, inputEnd);

			// OutputStream.write keeps only the low eight bits; for "TWFu" (19, 22, 5, 46) this
			// gives 77, 353 → 97, and 366 → 110, that is "Man".
			o.write(b0 << 2 | b1 >> 4);
			o.write(b1 << 4 | b2 >> 2);
			o.write(b2 << 6 | b3);

			outLen += 3;
		}

		outLen += decodeBlock(o, tb.charAt(charCount - 4), tb.charAt(charCount - 3), tb.charAt(charCount - 2), tb.charAt(charCount - 1));

		return outLen;
	}

	private static int decodeBlock(OutputStream o, char i0, char i1, char i2, char i3) throws IOException {
		int b0=0, b1=0, b2=0, b3=0;

		// '=' as the third character means the group holds one byte; '=' only as the fourth means
		// two bytes.
		if (i2 == PAD) {
			b0 = DECODE_TABLE[i0];
			b1 = DECODE_TABLE[i1];

			o.write(b0 << 2 | b1 >> 4);

			return 1;

		} else if (i3 == PAD) {
			b0 = DECODE_TABLE[i0];
			b1 = DECODE_TABLE[i1];
			b2 = DECODE_TABLE[i2];

			o.write(b0 << 2 | b1 >> 4);
			o.write(b1 << 4 | b2 >> 2);

			return 2;

		} else {
			b0 = DECODE_TABLE[i0];
			b1 = DECODE_TABLE[i1];
			b2 = DECODE_TABLE[i2];
			b3 = DECODE_TABLE[i3];

			o.write(b0 << 2 | b1 >> 4);
			o.write(b1 << 4 | b2 >> 2);
			o.write(b2 << 6 | b3);

			return 3;

		}
	}

	private static int skipWhitespace(TextBuffer tb, int startAt, int end) {
		int p = startAt;
		while ( p < end && isWhitespace(tb.charAt(p))) p++;
		return p;
	}
}
