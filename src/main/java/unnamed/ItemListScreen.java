/*
 * Shows a titled list of rows with icons, and turns its Ok and Back commands into the inherited
 * applySelection and cancel calls.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ItemListScreen extends ListScreen
{
    public Command backCommand = cmdSecondary;
    public Command okCommand = Constants.okCommand;

    /**
     * The list is built in the field initializer, so it already exists when the constructor
     * attaches commands and the listener to it.
     */
    private ItemList itemList =
        new ItemList( controller.getText( ( short ) 15 ),
            Constants.menuStyle );
    
    public ItemListScreen()
    {
        itemList.addCommand( backCommand );
        itemList.addCommand( okCommand );
        // Both commands are delivered to commandAction below.
        itemList.setCommandListener( this );
    }
    
    /**
     * This ItemList is what gets shown, and commands arrive through it.
     */
    public final Displayable getDisplayable()
    {
        return itemList;
    }
    
    public final void addItem( String title, Image ico )
    {
        ImageItem e = new ImageItem( title, ico, Constants.favoriteStyle );
        e.options = 3;
        itemList.addItem( e );
    }
    
    public final int getItemCount()
    {
        return itemList.size();
    }
    
    public final boolean isDismissible()
    {
        return true;
    }

    /** Ok applies the chosen row, back cancels. */
    public final void commandAction( Command command, Displayable displayable )
    {
        if( command == okCommand )
        {
            applySelection();
        }
        else if( command == backCommand )
        {
            cancel();
        }
    }

    /** A row of refreshList: the caption with the image named by extra (none without one). */
    public final void addListItem( String label, String extra )
    {
        // A null extra gives a row without an icon instead of loading an image.
        addItem( label, extra == null ? null : MapResources.loadImage( extra ) );
    }

    public final void selectItem( int index )
    {
        // Focus is moved through the list's content rather than through the list itself.
        itemList.content.focusItemAt( index );
    }

    public final int getSelectedRow()
    {
        return itemList.getSelectedIndex();
    }
}
