/*
 * Holds the name tables used when reading HTML-like markup, and turns attribute text into colors
 * and font constants. Several tables come in name/value pairs whose positions match, so a name
 * found in the first array selects the value at the same index in the second. parseColor and
 * lookupValue both rely on that pairing.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class HtmlTags {
    public static final String[] TAG_NAMES;
    public static final String[] ATTRIBUTE_NAMES;
    public static final String[] FONT_FACE_NAMES;
    public static final int[] FONT_FACE_VALUES;
    public static final String[] FONT_SIZE_NAMES;
    public static final int[] FONT_SIZE_VALUES;
    public static final String[] FONT_STYLE_NAMES;
    public static final int[] FONT_STYLE_VALUES;
    public static final String[] COLOR_NAMES;
    public static final int[] COLOR_VALUES;
    public static final String[] INPUT_TYPES;
    public static final String[] STYLE_PROPERTIES;
    public static final Font fontBoldLarge;
    public static final Font fontBoldMedium;
    public static final Font fontBoldSmall;
    public static final Font fontPlainSmall;

    /**
     * Accepts three forms: '#' followed by hex digits, a comma-separated triple inside
     * parentheses, or a color name. Returns -1 for null or no match; otherwise the result packs
     * red, green and blue as 0xRRGGBB.
     */
    public static final int parseColor(final TextBuffer buffer) {
        if (buffer == null) {
            return -1;
        }
        if (buffer.charAt(0) == '#') {
            return buffer.skipChars(1).parseHex();
        }
        if (buffer.indexOfChar(',') > 0) {
            System.out.println("Parsing a color: " + buffer.toString());
            final int bufferStart = buffer.start;
            final int bufferEnd = buffer.end;
            final int offset = buffer.indexOfChar('(');
            // Narrows the buffer to the text between the parentheses. Every later position is
            // relative to that range, and the original range is restored before returning.
            final int length = buffer.indexOfChar(')') - buffer.indexOfChar('(') - 1;
            buffer.skipAndSetEnd(offset + 1, length);
            final int bufStart = buffer.start;
            final int bufEnd = buffer.end;
            final int firstComma = buffer.indexOfChar(',');
            final int r = buffer.skipAndSetEnd(0, firstComma).trim().parseDecimal();
            buffer.setRange(bufStart + firstComma + 1, bufEnd);
            final int secondComma = buffer.indexOfChar(',');
            final int g = buffer.skipAndSetEnd(0, secondComma).trim().parseDecimal();
            // Skips past both commas to leave only the blue part. For "rgb(255, 0, 128)" the parts
            // give 255, 0 and 128, and the result is (255<<16)+(0<<8)+128 = 16711808.
            buffer.setRange(bufStart + firstComma + 1 + secondComma + 1, bufEnd);
            final int b = buffer.trim().parseDecimal();
            buffer.setRange(bufferStart, bufferEnd);
            return (r << 16) + (g << 8) + b;
        }
        final int index;
        if ((index = buffer.lastIndexOfAny(HtmlTags.COLOR_NAMES)) != -1) {
            return HtmlTags.COLOR_VALUES[index];
        }
        return -1;
    }

    /**
     * Returns 0 for null or no match, which equals the value of several real entries (system face,
     * medium size, plain style), so a missing name cannot be told apart from those.
     */
    public static final int lookupValue(final TextBuffer buffer, final String[] list, final int[] results) {
        if (buffer == null) {
            return 0;
        }
        int index;
        if ((index = buffer.lastIndexOfAny(list)) != -1) {
            return results[index];
        }
        return 0;
    }

    static {
        TAG_NAMES = new String[] { "br", "img", "input", "a", "h1",
                "h2", "h3", "ul", "ol", "li", "p", "form", "table", "tr", "th", "td", "title",
                "body", "head", "html", "textstyle", "i", "b", "select",
                "option", "hr", "div" };
        ATTRIBUTE_NAMES = new String[] { "style", "href",
                "rel", "alt", "src", "width", "height", "type", "name",
                "value", "action", "method", "face", "size", "color",
                "checked" };
        FONT_FACE_NAMES = new String[] { "monospace",
                "proportional", "system" };
        // Values are the javax.microedition.lcdui.Font face constants FACE_MONOSPACE,
        // FACE_PROPORTIONAL and FACE_SYSTEM.
        FONT_FACE_VALUES = new int[] { 32, 64, 0 };
        FONT_SIZE_NAMES = new String[] { "small", "medium",
                "large", "x-large", "xx-large" };
        // Font has only three sizes, so small maps to SIZE_SMALL, medium and large both map to
        // SIZE_MEDIUM, and the two larger names map to SIZE_LARGE.
        FONT_SIZE_VALUES = new int[] { 8, 0, 0, 16, 16 };
        FONT_STYLE_NAMES = new String[] { "bold", "italic",
                "plain", "underline" };
        // These are the Font style bits STYLE_BOLD, STYLE_ITALIC, STYLE_PLAIN and
        // STYLE_UNDERLINED.
        FONT_STYLE_VALUES = new int[] { 1, 2, 0, 4 };
        COLOR_NAMES = new String[] { "yellow", "white", "teal",
                "silver", "red", "purple", "olive", "navy", "maroon",
                "lime", "green", "gray", "fuchsia", "blue", "black",
                "aqua" };
        // Each value is the 0xRRGGBB color of the name at the same position; for example, yellow
        // is 16776960 = 0xFFFF00.
        COLOR_VALUES = new int[] { 16776960, 16777215, 32896,
                12632256, 16711680, 8388736, 8421376, 128, 8388608,
                65280, 32768, 8421504, 16711935, 255, 0, 65535 };
        INPUT_TYPES = new String[] { "text", "numeric", "submit",
                "checkbox", "hidden" };
        STYLE_PROPERTIES = new String[] { 
                "font-size", "font-weight", "font-style", "color",
                "background-color" };
        // Font.getFont takes face, style and size: this one is system face, bold and large, and
        // the next three vary size and style the same way.
        fontBoldLarge = Font.getFont(0, 1, 16);
        fontBoldMedium = Font.getFont(0, 1, 0);
        fontBoldSmall = Font.getFont(0, 1, 8);
        fontPlainSmall = Font.getFont(0, 0, 8);
    }
}
