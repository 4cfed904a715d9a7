package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items drawn on a Canvas. The items live in the list container content, which fills
 * the screen and scrolls within it. While a focused item with commands holds its focus style, its
 * commands are added to the screen and go to the item's own command listener.
 */
public class Form extends Canvas implements FocusListener, CommandListener {
    /** Holds the items of this form. */
    public ListContainer content;

    /** The listener given by setCommandListener; gets every command that no item takes. */
    public CommandListener commandListener;

    /** While set, append moves the focus to the new item, so the list follows the newest one. */
    public boolean autoScroll;

    /**
     * Insets that LabelItem2 keeps its notice clear of; the form draws edge to edge, so both are 0.
     */
    public int innerLeft;
    public int rightInset;

    /**
     * Height the form draws in; the header (a tab bar) takes headerHeight of it at the top. The
     * form has no footer and no gap between header and content: both are 0.
     */
    public int contentHeight;
    public int headerHeight;
    public int footerHeight;
    public int verticalPadding;

    /** Drawn above the content (PagedContainer's tab bar); null for none. */
    private Item header;

    /** The item whose commands are currently added to the screen, or null. */
    private Item commandItem;

    /**
     * @param focusable whether the content focuses its first focusable item
     */
    public Form(String title, ValueTable style, boolean focusable) {
        setTitle(title);
        contentHeight = getHeight();
        content = new ListContainer(null, focusable, style, 0, contentHeight);
        content.screen = this;
        super.setCommandListener(this);
    }

    public void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    /**
     * A command of the item that holds the focus style goes to that item's listener; any other
     * goes to the form's listener.
     */
    public void commandAction(Command command, Displayable displayable) {
        Item item = this.commandItem;
        if (item != null && item.commandListener != null && item.commands != null
                && item.commands.contains(command)) {
            item.commandListener.commandAction2(command, item);
        } else if (this.commandListener != null) {
            this.commandListener.commandAction(command, this);
        }
    }

    /**
     * Called by an item with commands when it takes a replacement (focus) style: its commands are
     * added to the screen.
     */
    public void onStyleReplaced(Item item) {
        if (item.commands == null || item.commands.size == 0) {
            return;
        }
        if (this.commandItem != null && this.commandItem != item) {
            onStyleRestored(this.commandItem);
        }
        this.commandItem = item;
        for (int i = 0; i < item.commands.size; i++) {
            addCommand((Command) item.commands.get(i));
        }
    }

    /**
     * Called by an item with commands when its own style comes back: its commands are taken off
     * the screen.
     */
    public void onStyleRestored(Item item) {
        if (item != this.commandItem) {
            return;
        }
        for (int i = 0; i < item.commands.size; i++) {
            removeCommand((Command) item.commands.get(i));
        }
        this.commandItem = null;
    }

    /** Adds an item at the end of the content. */
    public void append(Item item) {
        content.add(item);
        if (autoScroll) {
            content.focusItemAt(content.size() - 1);
        }
        repaint();
    }

    /** Takes item out of the content; an item the content does not hold is left alone. */
    public void removeItem(Item item) {
        int index = content.items.indexOf(item);
        if (index >= 0) {
            content.removeItem(index);
            repaint();
        }
    }

    /** Makes item the only item of the form (a screen with one body). */
    public void setBody(Item item) {
        content.clear();
        content.add(item);
        repaint();
    }

    /** Height of the content area; the form draws no bars of its own, so the whole canvas. */
    public int getContentHeight() {
        return getHeight();
    }

    public int getItemCount() {
        return content.size();
    }

    /** Index of the focused item, -1 if none. */
    public int getSelectedIndex() {
        return content.focusedIndex;
    }

    /**
     * Checks the layout: if an item has made it stale, the form is repainted and true returned.
     */
    public boolean isValid() {
        if (!content.dirty) {
            repaint();
            return true;
        }
        return false;
    }

    /** The form's check (isValid), run on the event thread as painting is. */
    private final Runnable check = new Runnable() {
        public void run() {
            isValid();
        }
    };

    /**
     * Also a scroll step of the name line (BaseScreen.navigator) that drawFrame paints over the
     * form; each step asks for a repaint, and the poller to call again soon. The form's check runs
     * on the event thread: the items it hands on (ItemList's pending items) then change the layout
     * between two paints, not during one.
     */
    public boolean poll() {
        Display.getDisplay(BaseScreen.presenter.midlet).callSerially(check);
        boolean step = BaseScreen.navigator.isSelectable();
        if (step) {
            repaint();
        }
        return step;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, getHeight());
        content.paint(0, headerHeight, 0, w, g);
        if (header != null) {
            header.paint(0, 0, 0, w, g);
        }
    }

    /**
     * Puts bar above the content; the content scrolls in the height below it.
     */
    public void addTabBar(Item bar) {
        header = bar;
        headerHeight = bar.getHeight(getWidth(), getWidth());
        content.setScrollBounds(0, contentHeight - headerHeight - footerHeight - verticalPadding);
        repaint();
    }

    /**
     * Focuses item when it is in the content, which scrolls it into view.
     */
    public void showPageOf(Item item) {
        int index = content.items.indexOf(item);
        if (index >= 0) {
            content.focusItemAt(index);
            repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // not a key of this device: no game action
        }
        if (handleTap(keyCode, action)) {
            repaint();
        }
    }

    /**
     * Handles a key with its game action; true when it was used. Subclasses take keys first here
     * (LabelItem2, FilterableList). FIRE that no item takes fires the default command.
     */
    public boolean handleTap(int keyCode, int action) {
        if (content.handleKey(keyCode, action)) {
            return true;
        }
        if (action == FIRE && defaultCommand != null) {
            commandAction(defaultCommand, this);
            return true;
        }
        return false;
    }

    /** Command fired by FIRE when no item takes the key; null for none. */
    private Command defaultCommand;

    public void setDefaultCommand(Command command) {
        this.defaultCommand = command;
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void showNotify() {
        Constants.currentScreen = this;
        content.onShow();
    }

    protected void hideNotify() {
        if (Constants.currentScreen == this) {
            Constants.currentScreen = null;
        }
        content.onHide();
    }

    protected void sizeChanged(int w, int h) {
        if (content == null) {
            return;
        }
        contentHeight = h;
        content.setScrollBounds(0, h - headerHeight - footerHeight - verticalPadding);
        content.dirty = false;
    }
}
