package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * This class is the Select menu for choosing the value of a menu item.
 */
public final class SelectMenu extends ChoiceList implements CommandListener{
    static private final Command SELECT_COMMAND= new Command("Select",Command.OK,1);
    static private final Command CANCEL_COMMAND= new Command("Cancel",Command.CANCEL,2);

    /** The canvas shown again when this menu closes. */
    private Canvas canvas= null;
    /** The menu item whose value is chosen. */
    private SelectElement item= null;
    /** The display used to show the canvas again. */
    private Display display= null;
    
    //----------------------------------------------------------------------

    /**
     *
     *  Constructs an empty menu with the specified title.
     *
     *  @param title the overall label of this menu
     */
    private SelectMenu(String title,int lineHeight) {
        super(title, lineHeight, Constants.menuStyle);
        this.setActionCommand(SELECT_COMMAND);
        this.addCommand(CANCEL_COMMAND);
        this.setCommandListener(this);
    }

    /**
     *
     *  Constructs a menu with the specified title and initial list of items.
     *
     *  @param title the overall label of this menu
     *  @param items the list of items to be placed in this menu,
     *         or <CODE>null</CODE> if no items are to be included
     */
    private SelectMenu(String title, int lineHeight, ObjectList items) {
        // A null list leaves the menu empty.
        this(title, lineHeight);

        if (items!= null) {
            for (int i= 0; i< items.size; i++) {
                this.addItem((String)items.elementAt(i), null, Constants.bulletStyle);
            }
        }
    }
        
    /* (non-Javadoc)
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {
        int selected;
        // Only Select with a valid selection changes the item. Cancel and an empty selection leave
        // it unchanged, and both return to the canvas.
        if (SelectMenu.SELECT_COMMAND==c) {
            selected= this.getSelection();
            if (selected>= 0) {
                //change value
                this.item.selectedIndex= selected; 
            }
        }
        this.display.setCurrent(this.canvas);
        this.canvas.repaint();
    }
   
    /**
     * The constructors are private, so this is the only way to make a menu. It sets canvas,
     * display and item, which commandAction needs.
     */
    public static final SelectMenu create(Display display,Canvas game_screen_game,SelectElement menuItem) {
        // Every menu uses line height 3 and lists the item's options.
        SelectMenu menu= new SelectMenu(menuItem.name,3,menuItem.labels);
        //save the canvas to return to
        menu.canvas= game_screen_game;
        menu.display= display;
        menu.item= menuItem;
        return menu;
    }

}
