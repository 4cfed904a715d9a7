/*
 * Shows a list ten items at a time and adds navigation labels for the previous page, the next
 * page, or a jump that requests more items. The subclass supplies the items and rows, and
 * handleAction acts on a chosen navigation label.
 */
package unnamed;

public abstract class Paginator extends BaseScreen
{
    private static final String PREV_KEY = controller.getText( ( short ) 55 );
    private static final String NEXT_KEY = controller.getText( ( short ) 56 );
    private static final String JUMP_KEY = controller.getText( ( short ) 57 );
    
    public String[] labels;
    public int offset = 0;
    public int itemCount = 0;
    public int limit = 0;
    public boolean jumped;
    public boolean dirty;
    /** Id of the screen the list stands for (27 the search results), set by the subclass. */
    public int screenId;
    
    public Paginator()
    {
        super();
        
        labels = new String[ 10 ];
    }
    
    /**
     * Each call refreshes the items, so callers only change offset and call this again.
     */
    public final void updatePaging()
    {
        refreshItems();
        
        dirty = false;
        
        if( offset > 0 ) addNavLabel( PREV_KEY );
        
        int nextOffset;
        // Offset just past the current page, bounded by the item count
        if( ( nextOffset = offset + 10 ) > itemCount )
            nextOffset = itemCount;
        
        layoutPage();
        
        // On the last page, offer a jump if the limit allows more items
        if( itemCount - itemCount % 10 == nextOffset &&
            limit > itemCount )
        {
            addNavLabel( JUMP_KEY );
        }
        else if( itemCount > nextOffset ) addNavLabel( NEXT_KEY );
    }
    
    public abstract void layoutPage() 
        ;

    public boolean handleAction()
    {
        String label = getSelectedLabel();
        
        // A label that is not a navigation label returns false, so the subclass can treat that row
        // as an item.
        if( label.equals( PREV_KEY ) )
        {
            offset -= 10;
            updatePaging();
        }
        else if( label.equals( NEXT_KEY ) )
        {
            offset += 10;
            updatePaging();
        }
        else if( label.equals( JUMP_KEY ) )
        {
            dataStore.requestType = 2;
            // With 25 items, the request offset is 20 - 5 = 15. offset moves on before screen 13
            // opens, and jumped records that the page was reached by a jump.
            dataStore.requestOffset = 20 - itemCount % 10;
            
            offset += 10;
            
            jumped = true;
            
            presenter.showScreen( 13, true );
        }
        else
        {
            return false;
        }
        
        return true;
    }
    
    public final boolean hasContent()
    {
        int selection = 0;
        
        // Returns false only when getSelection is 0 while the list is dirty.
        if( ( selection = getSelection() ) != 0 || ! dirty )
        {
        }
        else
        {
            return false;
        }
        
        return true;
    }
    
    public final boolean isNavKey( String label )
    {
        return PREV_KEY.equals( label ) || NEXT_KEY.equals( label ) ||
            JUMP_KEY.equals( label );
    }
    
    public final int getSelection()
    {
        int count = countItems();
        
        // Shifts the count into the position within the whole list: 3 at offset 10 gives 12.
        if( offset > 0 ) count += offset - 1;
        
        return count;
    }
    
    public abstract String getSelectedLabel();
    
    public abstract int countItems();
    
    public abstract void refreshItems();
    
    public abstract void addNavLabel( String label );
    
    public abstract void showLabel( String s );
}
