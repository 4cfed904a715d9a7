package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text box drawn above an anchor line, colored by severity
// Shown until dismissed, or until its remaining time runs out
public final class Tooltip {
    public final int severity; // 1 - 100
    public int kind;
    
    public int remaining; // milliseconds remaining on screen
    public long startTime;
    
    private final char[] text;
    private int[] lineEnds; // end index of each wrapped line
    private int lineCount;
    
    // Displays until dismissed
    public Tooltip(final String text, final int severity) {
        if(text == null) throw new NullPointerException();
        this.text = text.toCharArray();
        if(severity < 1 || severity > 100) throw new IllegalArgumentException();
        this.severity = severity;
        remaining = -1; // infinite time
        kind = 1;
        startTime = System.currentTimeMillis();
    }
    // Displays for duration seconds
    public Tooltip(final String text, final int severity, final int duration) {
        this(text, severity);
        if(duration < 0) throw new IllegalArgumentException();
        // Seconds become milliseconds, e.g. a duration of 5 gives 5000. Kind 2 marks a timed
        // tooltip and kind 1 an untimed one.
        remaining = duration * 1000;
        kind = 2;
    }
    
    // Split the text into lines, storing the end index of each line in lineEnds
    public final void wrapLines() {
        // At most 10 lines are kept, so text beyond the tenth line is never shown.
        lineEnds = new int[10];
        final char[] text = this.text;
        final Font font = Font.getDefaultFont();
        // The text must not be empty, because the average divides by its length. Example: 40 chars
        // measuring 240px average 600 centipixels, so a line is guessed at 16800/600 = 28 chars.
        final int fontWidth = font.charsWidth(text, 0, this.text.length),
                    avgCharWidth = fontWidth*100/text.length, // calculation in centipixels to keep precision
                    maxLineWidth = 16800; // 168px max line width, in centipixels
        
        int nextBreak = 0,
            lineNum = 0;
        
        // For each line to display
        while(lineNum < 10) {
            // Ballpark the maximum # of chars on a line
            final int guessLen = maxLineWidth/avgCharWidth;
            // Jump ahead guessLen characters from the last breaking point
            int lineStart = nextBreak,
                winEnd = lineStart + guessLen;
            // The rest of the text fits, so this line ends at the end of the text.
            if(winEnd >= text.length) {
                lineEnds[lineNum++] = text.length;
                break;
            }
            
            // Search backward for a space
            while(text[winEnd] != ' ') {
                // With no space in the window, the line is broken hard at guessLen chars.
                if(--winEnd < lineStart) { // no spaces found, take guessLen chars
                    winEnd = guessLen + lineStart;
                    break;
                }
            }
            lineEnds[lineNum++] = winEnd;
            // Skip the space the line broke on, so the next line does not start with it.
            if(text[winEnd] == ' ' || text[winEnd] == '\t')
                winEnd++;
            nextBreak = winEnd;
        }
        lineCount = lineNum;
    }
    
    // Decrements remaining screen time by the specified value in milliseconds
    public final void elapse(final long delay) {
        remaining -= delay;
    }
    
    // Draw the text box with its bottom edge just above anchorY, each line horizontally centered
    public final void paint(final Graphics g, final int anchorY) {
        // Severity 1-30 is blue, 31-60 is green and 61-100 is red.
        if(severity < 31) // low severity, dark blue
            g.setColor(0x203D69);
        else if(severity < 61)  // medium severity, green
            g.setColor(0x0C810C);
        else { // high severity, red
            g.setColor(0xED0E0E);
        }
        
        // Draw the box
        g.setFont(Font.getDefaultFont());
        // With 2 lines of 12px, the box spans anchorY-27 to anchorY-2 and is 175px wide. Text is
        // centered at x=88.
        g.fillRect(0, anchorY-lineCount*Font.getDefaultFont().getHeight()-3, 175, lineCount*Font.getDefaultFont().getHeight()+2); // fill
        g.setColor(0x808080);
        g.drawRect(0, anchorY-lineCount*Font.getDefaultFont().getHeight()-3, 175, lineCount*Font.getDefaultFont().getHeight()+2); // outline
        
        g.setColor(0xFFFFFF);
        
        // Draw the lines
        g.drawChars(text, 0, lineEnds[0], 88, anchorY-lineCount*Font.getDefaultFont().getHeight()-1, Graphics.TOP | Graphics.HCENTER);
        // Requires wrapLines to have run first. Line i starts where line i-1 ended and sits
        // (lineCount-i) font heights above anchorY.
        for(int i = 1; i < lineCount; ++i)
            g.drawChars(text, lineEnds[i-1], lineEnds[i]-lineEnds[i-1], 88, anchorY-(lineCount-i)*Font.getDefaultFont().getHeight()-1, Graphics.TOP | Graphics.HCENTER);
    }
}
