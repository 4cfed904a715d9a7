package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Item list with back and ok commands, always dismissible.
 */
public final class ItemListScreen extends ListScreen
{
    private ItemList itemList =
        new ItemList( strings.get( ( short ) 15 ),
            Resources.defaultIcon );
    
    public ItemListScreen()
    {
        itemList.addCommand( backCommand );
        itemList.addCommand( okCommand );
        // Both commands are added first, and their actions go to this screen.
        itemList.setCommandListener( this );
        
        itemList.dismissible = true;
    }
    
    public final Displayable getDisplayable()
    {
        return itemList;
    }
    
    public final void addItem( String title, Image ico )
    {
        ListEntry e = new ListEntry( title, ico, Resources.placeholder );
        // Every added item gets style 3.
        e.style = 3;
        itemList.add( e );
    }
    
    public final int getItemCount()
    {
        return itemList.size();
    }
    
    public final boolean isDismissible()
    {
        return true;
    }
}
