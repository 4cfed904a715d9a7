/*
 * A drop-down field whose options come from the tree builder: string children become values and
 * text-block children become labels, kept in two lists matched by order. It paints the label at
 * selectedIndex beside an arrow and lays itself out on the panel's current line, moving to
 * panel.selected and panel.height when it would pass panel.hover. getTitle and getSubtitle give
 * its name and selected value; isEnabled marks it open and refresh closes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectElement
        extends Group
        implements TextCallback
{
  /**
   * Option values in arrival order; index i matches index i of labels.
   */
  private CommandList values = new CommandList();

  public CommandList labels = new CommandList();

  public String name = null;

  public boolean open = false;

  /**
   * Index into both lists; starts at 0.
   */
  public int selectedIndex;

  public SelectElement(Group parent, String name)
  {
    super(parent);
    this.name = name;
  }

  public final void paint(Graphics graphics)
  {
    graphics.setColor(255, 255, 255);
    graphics.fillRect(this.x, this.y, this.width, this.height);
    graphics.setColor(0);
    graphics.drawRect(this.x, this.y, this.width, this.height);
    // Text space is the width less 14 for the arrow area, 4 of left padding and 2 more.
    String text = TextLabel.truncateText(
            font, (String) this.labels.get(
            this.selectedIndex), this.width - 14 - 4 - 2);
    graphics.setColor(128, 128, 128);
    graphics.drawString(text, this.x + 4 + 14, this.y + 2, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(2112873);
    // A downward triangle 10 pixels wide and 6 high, centred vertically at the left.
    graphics.fillTriangle(this.x + 2, this.y + this.height / 2 - 3, this.x
            + 12, this.y + this.height / 2 - 3, this.x + 7, this.y + this.height / 2
            + 3);
    // While open, a second frame is drawn 1 pixel inside the border.
    if (this.open)
    {
      graphics.setColor(2112873);
      graphics.drawRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
    }
  }

  public final void layout(ListPanel panel)
  {
    this.x = panel.offsetX + 5;
    this.y = panel.offsetY;
    // Width fits the widest label plus the 20 pixels paint reserves: a 60-pixel label gives 80.
    this.width = maxLabelWidth() + 14 + 4 + 2;
    // Past panel.hover the field moves to panel.selected + 5 at y panel.height, and if still too
    // wide is shrunk to end 5 pixels before panel.hover.
    if (this.x + this.width > panel.hover)
    {
      this.x = panel.selected + 5;
      if (this.x + this.width > panel.hover)
      {
        this.width = panel.hover - this.x - 5;
      }
      this.y = panel.height;
    }
    this.height = this.font.getHeight() + 3;
    // Moves the panel's offset to this field's right edge for the next item.
    panel.offsetX = this.x + this.width;
    panel.measureItem(this);
  }

  private int maxLabelWidth()
  {
    int max = 0;
    for (int index = this.labels.count - 1; index >= 0; index--)
    {
      String text = (String) this.labels.get(index);
      if (max < this.font.stringWidth(text))
      {
        max = this.font.stringWidth(text);
      }
    }
    return max;
  }

  public final void addChild(Object o)
  {
    // Children of any other type are ignored.
    if (o instanceof String)
    {
      this.values.add(o);
    }
    if (o instanceof TextBlock)
    {
      String text = ((TextBlock) o).text;
      this.labels.add(text);
    }
  }

  public final String getSubtitle()
  {
    return (String) this.values.get(this.selectedIndex);
  }

  public final String getTitle()
  {
    return this.name;
  }

  public final boolean isEnabled()
  {
    // Asking whether it is enabled marks the field open and always answers true.
    this.open = true;
    return true;
  }

  public final void refresh()
  {
    this.open = false;
  }

  public final void handle(String text)
  {
  }
}
