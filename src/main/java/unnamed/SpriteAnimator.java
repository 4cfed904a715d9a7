/*
 * Animates a sprite for its MapCanvas on a dedicated thread: run advances one frame about every
 * 100 ms and asks the owner to repaint while both playing and visible, and otherwise waits until
 * setPlaying or setVisible notifies it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteAnimator implements Runnable
{
  private final MapCanvas owner;
  private final Sprite sprite;
  private boolean playing;
  private boolean visible;
  
  public SpriteAnimator(MapCanvas owner)
  {
    this.owner = owner;
    // A 1x1 placeholder lets the sprite exist before setImage supplies 32 by 30 frames.
    Image image = Image.createImage(1, 1);
    sprite = new Sprite(image);
  }
  
  public final void setImage(MapResources res)
  {
    Image image = res.getIconImage(18);
    sprite.setImage(image, 32, 30);
  }
  
  public final void setPosition(int x, int y)
  {
    // y is the bottom edge: y 100 with height 30 puts the top at 70.
    sprite.setPosition(x, y - sprite.getHeight());
  }
  
  public final int getX()
  {
    return sprite.getX();
  }
  
  public final int getY()
  {
    return sprite.getY();
  }
  
  public final int getWidth()
  {
    return sprite.getWidth();
  }
  
  public final int getHeight()
  {
    return sprite.getHeight();
  }
  
  public final void paint(Graphics graphics)
  {
    sprite.paint(graphics);
  }
  
  public final synchronized void setPlaying(boolean value)
  {
    playing = value;
    // Stopping rewinds to frame 0 and repaints; hiding in setVisible rewinds without repainting.
    if(!playing)
      {
        sprite.setFrame(0);
        owner.repaintScrollBar();
      }
    notifyAll();
  }
  
  public final synchronized void setVisible(boolean value)
  {
    visible = value;
    if(!visible)
      sprite.setFrame(0);
    else
      notifyAll();
  }
    
  private synchronized void waitAndAnimate()
  {
    if(playing && visible)
      {
        sprite.nextFrame();
        owner.repaintScrollBar();
      }
    else
      try
      {
        // The lock is released while waiting.
        wait();
      }
      catch(InterruptedException ex)
      {
      }
  }
  
  public final void run()
  {
    do
      {
        waitAndAnimate();
        try
          {
            Thread.sleep(100);
          }
        catch(InterruptedException ex)
          {
          }
      }
    while(true);
  }
}
