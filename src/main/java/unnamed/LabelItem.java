/*
 * Fixed-position text label: the constructor takes its bounds and text, and paint fills those
 * bounds with color, then draws the text at the top-left corner in the padding color. Layout does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends LayoutItem2
{
  public String text = null;

  public LabelItem(Group p, String s, int x, int y, int w, int h)
  {
    super(p);

    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
    this.text = s;
  }

  public final void paint(Graphics g)
  {
    g.setFont(this.font);
    g.setColor(this.color);
    g.fillRect(this.x, this.y, this.width, this.height);
    g.setColor(this.padding);
    g.drawString(this.text, this.x, this.y, Graphics.TOP | Graphics.LEFT);
  }

  public final void layout(ListPanel panel)
  {
  }
}
