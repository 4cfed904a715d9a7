/*
 * Adds an optional state icon to the left of an image item's content. Type 1 gives a dot icon,
 * type 2 a cross icon, and any other type none. The bitmaps are drawn once into static images
 * shared by every instance. Layout reserves room for the larger of the two bitmaps, and
 * setSelected or toggle chooses which one paintContent draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem
    extends ImageItem {

  private boolean iconEnabled;
  private boolean crossStyle;
  private int iconColor;
  /**
   * These caches are created lazily in the first layout and then reused. They keep the iconColor
   * of the instance that created them for every later item.
   */
  private static Image dotIcon;
  private static Image crossIcon;
  private static Image dotIconAlt;
  private static Image crossIconAlt;
  private Image offImage;
  private Image onImage;
  private int extraHeight;
  private Image currentImage;
  public boolean selected;
  private int iconWidth2;
  /**
   * When true, only offImage is created and measured.
   */
  private boolean noSecondary;

  public IconItem(String name, Image image, int type, ValueTable values) {
    super(name, image, values);

    iconEnabled = type == 1 || type == 2;
    crossStyle = type == 2;
  }

  public void applyStyle(ValueTable values) {
    super.applyStyle(values);
  }

  /**
   * Without an icon, the base layout runs unchanged.
   */
  public void layoutContent(int maxWidth, int maxHeight) {
    if (!iconEnabled) {
      super.layoutContent(maxWidth, maxHeight);
      return;
    }
    if (offImage == null) {
      offImage = createOffIcon();
    }
    if (onImage == null && noSecondary == false) {
      onImage = createOnIcon();
    }
    Image primary;
    primary = offImage;
    int width = primary.getWidth();
    if (noSecondary == false && onImage.getWidth() > width) {
        width = onImage.getWidth();
    }
    // The icon's width plus outerTop is reserved. For example, a 12-pixel cross with outerTop 2
    // reserves 14 pixels: both limits passed to the base shrink by 14 and the content offset grows
    // by 14.
    final int iconSpace = width + outerTop;
    iconWidth2 = iconSpace;
    int height = offImage.getHeight();
    if (noSecondary == false && onImage.getHeight() > height) {
        height = onImage.getHeight();
    }
    super.layoutContent(maxWidth - iconSpace, maxHeight - iconSpace);
    offset += iconSpace;
    // If the icon is taller than the content, the difference is kept so paint can push the content
    // down, and the item height is raised. For example, content 8 and icon 12 give extraHeight 4
    // and height 12.
    if (contentHeightHint < height) {
      extraHeight = height - contentHeightHint;
      contentHeightHint = height;
    } else {
      extraHeight = 0;
    }
    // Matches the bitmap to the current selection again after a relayout.
    if (selected) {
      currentImage = offImage;
    } else {
      currentImage = onImage;
    }
  }

  /**
   * The cross variant draws two nested squares with both diagonals on a 12x12 image. The dot
   * variant fills an 11x11 square, then draws a white disc with a smaller filled disc inside it.
   */
  private Image createOffIcon() {
    Image unselectedImage;
    if (crossStyle) {
      if (crossIcon == null) {
        crossIcon = Image.createImage(12, 12);
        final Graphics graphics = crossIcon.getGraphics();
        graphics.setColor(iconColor); // Black frame color
        graphics.drawRect(0, 0, 11, 11);
        graphics.drawRect(1, 1, 9, 9);
        graphics.drawLine(0, 0, 11, 11);
        graphics.drawLine(11, 0, 0, 11);
      }
      unselectedImage = crossIcon;
    } else {
      if (dotIcon == null) {
        dotIcon = Image.createImage(11, 11);
        final Graphics graphics = dotIcon.getGraphics();
        graphics.setColor(iconColor); // Black frame color
        graphics.fillRect(0, 0, 12, 12);
        graphics.setColor(0xFFFFFF); // Graphic backcolor
        graphics.fillArc(1, 1, 9, 9, 0, 360);
        graphics.setColor(iconColor); // Black frame color
        graphics.fillArc(3, 3, 5, 5, 0, 360);
      }
      unselectedImage = dotIcon;
    }
    return unselectedImage;
  }

  /**
   * Draws the same frames as createOffIcon, but without the diagonals or the inner disc.
   */
  private Image createOnIcon() {
    Image selectedImage;
    if (crossStyle) {
      if (crossIconAlt == null) {
        crossIconAlt = Image.createImage(12, 12);
        final Graphics graphics = crossIconAlt.getGraphics();
        graphics.setColor(iconColor); // Black frame color
        graphics.drawRect(0, 0, 11, 11);
        graphics.drawRect(1, 1, 9, 9);
      }
      selectedImage = crossIconAlt;
    } else {
      if (dotIconAlt == null) {
        dotIconAlt = Image.createImage(11, 11);
        final Graphics graphics = dotIconAlt.getGraphics();
        graphics.setColor(iconColor); // Black frame color
        graphics.fillRect(0, 0, 12, 12);
        graphics.setColor(0xFFFFFF);
        graphics.fillArc(1, 1, 9, 9, 0, 360);
      }
      selectedImage = dotIconAlt;
    }
    return selectedImage;
  }

  public void paintContent(int x, int y, int right, int bottom, Graphics graphics) {
    if (iconEnabled) {
      if (currentImage != null) {
        graphics.drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT);
      }
      // x and right both move by the reserved width, and y by extraHeight, so the base paints
      // beside and level with the icon.
      x += iconWidth2;
      right += iconWidth2;
      y += extraHeight;
    }
    super.paintContent(x, y, right, bottom, graphics);
  }

  /**
   * The bitmaps exist only after layoutContent has run. Before that, currentImage becomes null and
   * paintContent draws no icon.
   */
  public void setSelected(boolean value) {
    selected = value;
    if (value) {
      currentImage = offImage;
    } else {
      currentImage = onImage;
    }
  }
  
  public void toggle() {
    setSelected(!selected);
  }

}
