package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Next advances a page. Back resets the index, flags the exit and returns.
 */
public abstract class ImageScreen extends FormScreen
    implements CommandListener
{
    public Command backCommand = Commands.BACK;
    public Command nextCommand = Commands.NEXT;
    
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
        showImage( name, canvas.uiController.loadImage( loadKey ) );
    }
    
    public abstract void showImage( String name, Image image );
}
