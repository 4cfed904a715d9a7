package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLabel2 extends LayoutItem2 {
  
  public ImageLabel2(Group p, String txt, String imageUrl, int i, int j) {
    super(p);
    width2 = 0;
    height2 = 0;
    image = null;
    text = txt;
    url = imageUrl;
    width2 = i;
    height2 = j;
    if(imageUrl.startsWith("file://"))
      {
        if(imageUrl.charAt("file://".length()) == '/')
          image = BrowserPage.getInstance().getImage(imageUrl.substring("file://".length()));
        else
          image = BrowserPage.getInstance().getImage(imageUrl.substring("file://".length() - 1));
        if(image != null)
          {
            width2 = image.getWidth();
            height2 = image.getHeight();
          }
      }
    if(height2 == 0 || width2 == 0)
      BrowserPage.getInstance().addPendingImage(this);
  }

  public final void layout(ListPanel panel) {
    System.gc();
    if(image == null)
      
        BrowserPage.getInstance().addPendingImage(this);
    width = width2;
    height = height2;
    // Starts a new row when the item would reach panel.hover: offsetX restarts at panel.selected,
    // or 0 if that start still overflows, and offsetY at panel.height; e.g. hover 176, offsetX
    // 150, width 30 gives 184, so it wraps.
    if(panel.offsetX + 4 + width >= panel.hover)
      {
        if(panel.selected + width + 4 > panel.hover)
          panel.selected = 0;
        panel.offsetX = panel.selected;
        panel.offsetY = panel.height;
      }
    x = panel.offsetX + 4;
    y = panel.offsetY;
    panel.measureItem(this);
    panel.offsetX = x + width;
  }

  public final void paint(Graphics g) {
    if(image == null)
      {
        if(text != null)
          {
            g.setFont(Font.getFont(0, 0, 8));
            g.setColor(0);
            g.drawString(TextLabel.truncateText(g.getFont(), text, width2), x, y, Graphics.TOP | Graphics.LEFT);
          }
    } else
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void setImage(Image img) {
    image = img;
    // A null image keeps the previous size.
    if(img != null)
      {
        width2 = img.getWidth();
        height2 = img.getHeight();
      }
  }

  private String text;
  public String url;
  private int width2;
  private int height2;
  private Image image;

}
