/*
 * Inline rounded button for a page layout. layout places it on the current row of a ListPanel,
 * paint draws it with a highlight border while it is selected, and activate builds a URL from its
 * UrlQuery and loads it in the browser page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelButton extends LayoutItem2 implements Prompt
{
    private String href;
    private String label;
    private final UrlQuery target;
    public boolean highlighted = false;

    public LabelButton(Group group, UrlQuery target, String href, String label)
    {
        super(group);
        this.href = href;
        this.label = label;
        this.target = target;
    }

    /**
     * Sets the highlight and always returns true; refresh is the call that clears it again.
     */
    public final boolean isEnabled()
    {
        highlighted = true;
        return highlighted;
    }

    public final void refresh()
    {
        highlighted = false;
    }

    public final void layout(ListPanel panel)
    {
        // The size is the label width in the small plain font plus 6 px of padding. The button
        // sits 3 px right of the row cursor, and the cursor then moves past it with a 3 px gap.
        // Example: a label 40 wide at offsetX 10 gives width 46, x 13 and a next offsetX of 59.
        width = HtmlTags.fontPlainSmall.stringWidth(label) + 6;
        height = HtmlTags.fontPlainSmall.getHeight() + 1;
        x = panel.offsetX + 3;
        y = panel.offsetY + 2;
        panel.offsetX += (width + 3);
        panel.measureItem(this);
    }

    public final void paint(Graphics g)
    {
        int colorOrig = g.getColor();
        int colorBg = 13882323;
        g.setColor(colorBg);
        g.fillRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        g.setColor(0, 0, 0);
        g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        g.setColor(0, 0, 0);
        g.drawString(label, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);

        if (highlighted)
        {
            g.setColor(2112873);
            g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        }
        else
        {
            // Without the highlight, the border is redrawn in the fill color, which hides the
            // black outline drawn above.
            g.setColor(colorBg);
            g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 7, 7);
        }

        // Restores the caller's color so the items painted later are unaffected.
        g.setColor(colorOrig);
    }

    public final void activate()
    {
        if (target == null)
        {
            return;
        }
        else
        {
            String host;
            // The host must be non-empty, because charAt(length - 1) throws on an empty string.
            char lastChar = (host = target.host).charAt(host.length() - 1);

            // drop a trailing '?' before the query string is appended
            if (lastChar == '?')
            {
                host = host.substring(0, host.length() - 1);
            }

            String query = target.toQueryString();
            String httpUrl = (new StringBuffer()).append(host).append(query).toString();
            BrowserPage.getInstance().load(httpUrl, true, false);
        }
    }

    /**
     * Title and subtitle expose href and label through the Prompt interface.
     */
    public final String getTitle()
    {
        return href;
    }

    public final String getSubtitle()
    {
        return label;
    }
}
