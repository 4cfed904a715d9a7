/*
 * Lays out a sequence of glyph entries cut from one sprite sheet into rows and draws them. The
 * constructor maps each code to a sheet offset and width, treating code -2 as a hard row break and
 * -1 as an entry with no width, and records each row's length. layoutRuns can rewrap the entries
 * to a width limit by turning chosen targetId entries into soft breaks, and drawRuns paints row by
 * row with the alignment mode from the last layoutRuns call (0, left-aligned, before any). prepare
 * swaps the drawn sheet between the loaded image and a recoloured copy, so it has to run before
 * drawRuns for a switch to show.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RunLayout {
    /**
     * x is the left edge, the center (mode 1) or the right edge (mode 8) of every row; y is the
     * top of the first row.
     */
    public final void drawRuns(int x, int y, final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // The caller's clip is saved so it can be restored after each glyph narrows it.
        final int clipRight = clipX + clipWidth;
        int row = 0;
        final boolean alignRight = mode == 8;
        final boolean centered = mode == 1;
        int drawX;
        if(centered)
            drawX = x - runLengths[row] / 2;
        else if(alignRight)
            drawX = x - runLengths[row];
        else
            drawX = x;
        // Entries of width 0 (code -1) are skipped; -2 hard breaks and -3 soft breaks both start a
        // new row, moved down by tileHeight plus gap.
        for(int i = 0; i < xOffsets.length; ++i) {
            final byte width;
            if((width = widths[i]) != 0) {
                // Negative widths mark row breaks
                if(width < 0) {
                    ++row;
                    if(centered)
                        drawX = x - runLengths[row] / 2;
                    else if(alignRight)
                        drawX = x - runLengths[row];
                    else
                        drawX = x;
                    y += tileHeight + gap;
                }
                else {
                    // Once drawX reaches the clip's right edge it stops advancing, so the rest of
                    // that row is skipped.
                    if(drawX < clipRight) {
                        // clipRect intersects with the current clip, cutting the glyph to its own
                        // cell inside the caller's clip; setClip below restores the saved clip for
                        // the next glyph.
                        graphics.clipRect(drawX, y, (int)width, tileHeight);
                        // Shifting the sheet left by xOffsets[i] puts this entry's slice at drawX.
                        graphics.drawImage(sheet, drawX - xOffsets[i], y, Graphics.TOP | Graphics.LEFT);
                        drawX += width;
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
            }
        }
    }

    // Wraps the entries into rows no wider than the limits, breaking at targetId entries
    public final void layoutRuns(int limit, int nextLimit, final int gap, final int mode) {
        // mode and gap are kept for drawRuns and for totalWidth below.
        this.mode = mode;
        this.gap = gap;
        int row = 0;
        short runLength = 0;
        short longestRun = 0;
        int breakIndex = -1;
        short lengthAtBreak = 0;
        int rowStart = 0;
        // A run over the limit is split at the last targetId entry after the row's first entry;
        // with none, the row stays over the limit. With widths of 10, a targetId entry at index 3
        // and both limits 50, the sixth entry brings the run to 60, entry 3 becomes -3, row 0 gets
        // 30 and the run continues at 30.
        for(int i = 0; i < widths.length; ++i) {
            byte width;
            // -3 marks a break inserted by an earlier layout; restore its width
            if((width = widths[i]) == -3) {
                width = baseWidths[codes[i]];
                widths[i] = width;
            }
            else if(width == -2) {
                runLengths[row] = runLength;
                if(runLength > longestRun)
                    longestRun = runLength;
                rowStart = i + 1;
                ++row;
                runLength = 0;
                continue;
            }
            if(codes[i] == targetId) {
                breakIndex = i;
                lengthAtBreak = runLength;
            }
            if((runLength += width) > limit && breakIndex > rowStart) {
                // -3 keeps the entry in place as a row break for drawRuns; the next layoutRuns
                // call restores its width first.
                widths[breakIndex] = -3;
                rowStart = breakIndex + 1;
                runLengths[row] = (short)lengthAtBreak;
                if(lengthAtBreak > longestRun)
                    longestRun = (short)lengthAtBreak;
                runLength -= lengthAtBreak;
                ++row;
            }
            // limit only governs the first entry that is not a hard break; every later check uses
            // nextLimit.
            limit = nextLimit;
        }
        runLengths[row] = runLength;
        if(runLength > longestRun)
            longestRun = runLength;
        runCount = row + 1;
        this.maxRun = longestRun;
        // totalWidth is the stacked height of the rows: three rows of tileHeight 10 with gap 2
        // give 3 * 12 - 2 = 34.
        totalWidth = runCount * (tileHeight + this.gap) - this.gap;
    }

    /**
     * Night colours (the other version's map status bar): while night is set the glyphs are drawn
     * from a recoloured copy of the sheet, made once per switch; by day from the sheet as loaded.
     */
    public final void prepare(boolean night, MapResources loader) {
        // The loaded sheet is captured on the first call, before any swap replaces sheet.
        if (daySheet == null) {
            daySheet = sheet;
        }
        // True only when the flag disagrees with the sheet in use, so repeated calls with the same
        // flag change nothing.
        if (night == (sheet == daySheet)) {
            sheet = night ? loader.recolor(daySheet, true) : daySheet;
        }
    }

    private int mode;
    private int gap;
    private final short[] xOffsets;
    /**
     * Per entry: 0 for code -1, -2 for a hard break, -3 for a soft break from layoutRuns,
     * otherwise the glyph width.
     */
    private final byte[] widths;
    private final int[] codes;
    private final byte[] baseWidths;
    private Image sheet;
    // The sheet as loaded, kept while a night copy is drawn (prepare)
    private Image daySheet;
    /**
     * Holds 20 rows, so codes may contain at most 19 hard breaks and a rewrap may produce at most
     * 20 rows.
     */
    private short[] runLengths;
    private int runCount;
    private final short[] runStarts;
    public int totalWidth;
    public int maxRun;
    private final int targetId;
    public final int tileHeight;

    public RunLayout(final Image sheet, final int[] codes, final short[] offsets, final byte[] baseWidths, final int tileHeight, final int targetId, final int gap) {
        this.sheet = sheet;
        this.codes = codes;
        this.baseWidths = baseWidths;
        this.targetId = targetId;
        this.runLengths = new short[20];
        this.runStarts = new short[20];
        this.gap = gap;
        this.xOffsets = new short[codes.length];
        this.widths = new byte[codes.length];
        short runLength = 0;
        short max = 0;
        short row = 0;
        // Code -1 is skipped, -2 starts a new row
        for(int i = 0; i < codes.length; ++i) {
            final int code;
            if((code = codes[i]) != -1) {
                if(code == -2) {
                    if(runLength > max)
                        max = runLength;
                    this.runStarts[(int)row] = (short)i;
                    this.runLengths[(int)row] = runLength;
                    runLength = 0;
                    this.widths[i] = -2;
                    ++row;
                }
                else {
                    this.xOffsets[i] = offsets[code];
                    this.widths[i] = baseWidths[code];
                    runLength += this.widths[i];
                }
            }
        }
        this.runLengths[(int)row] = runLength;
        if(runLength > max)
            max = runLength;
        this.runCount = row + 1;
        // Uses the tileHeight parameter; the field is assigned only on the next line.
        this.totalWidth = this.runCount * (tileHeight + this.gap) - this.gap;
        this.maxRun = max;
        this.tileHeight = tileHeight;
    }
}
