/*
 * An ItemList entry in which an optional arrow Callback gets first claim on taps. After the normal
 * paint it draws the shared labelFont at the right edge while rightAligned is true; paintBase
 * skips that extra step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LabelItem2 extends ItemList {
  public static AppController labelFont;
  public Callback arrow;
  public boolean rightAligned = true;

  public LabelItem2(String label) {
    super(label);
  }

  public LabelItem2(String label, ValueTable style) {
    super(label, style);
  }

  public boolean handleTap(int x, int y) {
    if (arrow != null && arrow.handleKey(x, y)) {
      return true;
    }
    return super.handleTap(x, y);
  }

  public void paint(Graphics g) {
    super.paint(g);
    paintRightAligned(g);
  }

  public final void paintBase(Graphics g) {
    super.paint(g);
  }

  public final void paintRightAligned(Graphics g) {
    if (rightAligned) {
      labelFont.paint(g, getWidth() - rightInset - innerLeft);
    }
  }

  static {
    labelFont = BaseScreen.presenter;
  }
}
