package unnamed;

/**
 * A run of help text in one style, shown by HelpScreen inside an ItemGroup. Runs flow like words
 * of a paragraph: the first row of a run starts where the previous run ended, later rows at the
 * left edge, and a run whose text ends with a line break makes the next run start on a new row.
 */
public final class TextLine extends WrappedText {

    /** Width of the last row, as laid out. */
    public int span;

    /** x at which the next run starts: the end of the last row, or 0 after a line break. */
    public int nextOffset;

    private final boolean endsWithBreak;

    public TextLine(String text, ValueTable style) {
        super(null, text.endsWith("\n") ? text.substring(0, text.length() - 1) : text, style);
        this.endsWithBreak = text.endsWith("\n");
    }

    /**
     * Width of the run with its first row firstWidth wide and the others width wide.
     */
    public final int measureWidth(int firstWidth, int width) {
        return getWidth(firstWidth, width);
    }

    /**
     * Height of the run, laid out as measureWidth does.
     */
    public final int measureHeight(int firstWidth, int width) {
        return getHeight(firstWidth, width);
    }

    /**
     * True when the run stays on the row it starts on (one row, no line break at its end), so the
     * next run goes on after it on that row.
     */
    public final boolean isBreak() {
        return !endsWithBreak && lines != null && lines.length == 1;
    }

    /**
     * How far the next run reaches back up into this one: the height of the last row when the
     * next run goes on beside it, 0 after a line break.
     */
    public final int getPadding() {
        return endsWithBreak ? 0 : font.getHeight();
    }

    public final void layoutContent(int firstWidth, int width) {
        super.layoutContent(firstWidth, width);
        span = endsWithBreak || lines == null ? 0 : font.stringWidth(lines[lines.length - 1]);
        nextOffset = span;
    }
}
