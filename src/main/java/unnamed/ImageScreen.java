package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Next advances a page. Back resets the index, flags the exit and returns.
 */
public abstract class ImageScreen extends BaseScreen
    implements CommandListener
{
    public Command backCommand = cmdSecondary;
    public Command nextCommand = cmdNext;
    /** Page shown, 0 the first. */
    public int index;
    /** Set when Back leaves the pages. */
    public boolean exitRequested;
    
    public final void commandAction( Command cmd, Displayable d )
    {
        if( cmd == nextCommand )
        {
            nextPage();
        }
        else if( cmd == backCommand )
        {
            // The index and exit flag are set before goBack, so both apply during it.
            index = 0;
            exitRequested = true;
            goBack();
        }
    }
    
    public final void showImageNamed( String name, String loadKey )
    {
        // loadKey picks the image; name is passed through unchanged.
        showImage( name, MapResources.loadImage( loadKey ) );
    }
    
    public abstract void showImage( String name, Image image );

    /** Shows the next page; the subclass holds the pages. */
    public abstract void nextPage();

    /** Returns to the screen this one was opened from. */
    public void goBack()
    {
        presenter.showScreen( mode, false );
    }
}
