/*
 * Flowing text run in a ListPanel layout. layout turns the text into one paragraph, word-wraps it
 * from the panel's current row position, and adds one LabelItem child per wrapped line. It then
 * moves the panel cursor to the end of the last line. panel.selected acts as the left margin for
 * continuation lines; it is raised by 5 during layout and lowered again at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Group
{
    public String text = null;

    public TextBlock(Group parent, String text)
    {
        super(parent);
        this.text = text;
    }

    /**
     * Clears the children so a later layout does not append a second copy of the lines; it shares
     * the object's lock with paint.
     */
    public final synchronized void reset()
    {
        super.reset();
        children.setSize(0);
    }

    public final void layout(ListPanel panel)
    {
        // text must be non-null. Trimming and replacing newlines leave a single paragraph, and
        // whitespace-only text adds nothing and leaves the panel untouched.
        text = text.trim();
        text = text.replace('\n', ' ');

        if (text.length() > 0)
        {
            int lineHeight = font.getHeight();
            panel.selected += 5;
            panel.offsetX += 5;
            int maxWidth = panel.hover;

            // If even the margin is within 10 px of the right edge, start a fresh line at margin
            // 5.
            if (panel.selected > maxWidth - 10)
            {
                panel.selected = 5;
                panel.offsetX = 5;
                panel.offsetY = panel.height;
            }

            // If the row cursor is within 10 px of the edge, wrap to the margin on the next line.
            if (panel.offsetX > maxWidth - 10)
            {
                panel.offsetX = panel.selected;
                panel.offsetY = panel.height;
            }

            int coordX = panel.offsetX;
            int coordY = panel.selected;
            x = panel.offsetX;
            int lineY;

            // When continuing mid-row on a row whose bottom already reaches the font height minus
            // 2 below its top, align the text to the row's bottom instead of its top.
            if (panel.selected != panel.offsetX && panel.offsetY + font.getHeight() - 2 <= panel.height)
            {
                lineY = panel.height - font.getHeight() - 2;
            }
            else
            {
                lineY = panel.offsetY;
            }

            y = lineY;
            String word = null;
            // The first line gets the width left on the current row, and later lines get the width
            // right of the margin. Example: maxWidth 200, margin 5 and offsetX 155 give widths 45
            // and 195.
            String[] wordList = TextUtils.wrapText(text, font, maxWidth - coordX, maxWidth - coordY);

            for (int i = 0; i < wordList.length; ++i)
            {
                if ((word = wordList[i]).length() > 0)
                {
                    addChild(createLine(word, coordX, lineY, font.stringWidth(word), lineHeight));
                }

                // Empty wrapped lines add no child but still move down a line, and every line
                // after the first starts at the margin.
                coordX = coordY;
                lineY += lineHeight;
            }

            int lastLineY = lineY - lineHeight;
            height = getHeight();
            width = getWidth();
            LabelItem lastLine = (LabelItem) children.lastElement();
            // The panel cursor continues right after the last line's text, on that line's row.
            panel.offsetX = lastLine.x + lastLine.width;
            panel.offsetY = lastLineY;
            panel.selected -= 5;
            panel.measureItem(this);
        }
    }

    public final synchronized void paint(Graphics g)
    {
        super.paint(g);
    }

    public final LabelItem createLine(String lineText, int lineX, int lineY, int lineWidth, int lineHeight)
    {
        return new LabelItem(this, lineText, lineX, lineY, lineWidth, lineHeight);
    }
}
