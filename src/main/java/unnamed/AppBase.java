/*
 * Abstract application base: subclasses supply display, strings, settings, error display, URL and
 * command handling, and the base adds a lazily shared BrowserPage, a static URL prefix allow-list
 * and resource image loading.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public abstract class AppBase {
  
  public abstract void showError(String s);
  
  /**
   * Creates the shared BrowserPage on first call, then returns that one.
   */
  public final BrowserPage getImageCache() {
    if(BrowserPage.getInstance() == null)
      return BrowserPage.create(this);
    else
      return BrowserPage.getInstance();
  }
  
  /**
   * False for a null list or a null or empty url; prefix ab accepts abc.
   */
  public final boolean matchesPrefix(String url) {
    if(allowedPrefixes == null || url == null || url.length() == 0)
      return false;
    for(int i = 0; i < allowedPrefixes.length; i++)
      if(url.startsWith(allowedPrefixes[i]))
        return true;

    return false;
  }
  
  public abstract Hashtable getSettings();
  
  /**
   * Returns null when the resource is missing or fails to decode, closing any stream it opened.
   */
  public Image loadImage(String path) {
    InputStream stream = null;
    Image image;
    try
    {
      stream = getClass().getResourceAsStream(path);
      if(stream == null)
        return null;
      image = Image.createImage(stream);
    }
    catch(IOException e)
    {
      return null;
    }
    finally
    {
      if(stream != null)
        try {
          stream.close();
        }
        catch(IOException e) { }
    }
    return image;
  }

   public abstract Display getDisplay();

    public abstract String getString(int ix);

    public abstract boolean handleUrl(String s);
 
    public abstract void onCommand(Command c);

  /**
   * Initialized during construction through the abstract getString, so a subclass must answer it
   * before its own fields are set.
   */
  public final Command backCommand = new Command(getString(6), 2, 0);
  public static String[] allowedPrefixes;
}
