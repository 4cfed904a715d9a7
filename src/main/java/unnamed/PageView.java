package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the browser's page canvas. It shows one laid-out page (content, scrolled by its
 * scrollX/scrollY), moves the focus through the page's links and fields (NavigationHistory2),
 * scrolling where no focusable item is in reach, and runs the commands for the focused item.
 * Subclasses paint in paintAll and may take keys first in handleKeyPress.
 */
public abstract class PageView extends Canvas implements CommandListener {

    /** FIRE on a field (text, checkbox, select): edit, toggle or pick its value. */
    public static final Command selectCommand = new Command("Select", Command.ITEM, 1);
    /** FIRE on a link: load its URL. */
    public static final Command boxCommand = new Command("Open", Command.ITEM, 1);
    /** FIRE on a submit button: send its form. */
    public static final Command buttonCommand = new Command("Submit", Command.ITEM, 1);

    /** Pixels scrolled by the up and down keys when no focusable item is in reach. */
    private static final int SCROLL_STEP = 20;

    public Display display;
    /** The page shown; null until the first page or empty context is set. */
    public ListPanel content;
    /** The browser whose page this is: loading state, status texts, links. */
    public final BrowserPage navigator;
    /** Animates the status bar; stopped when the page closes. */
    public UpdateThread thread;
    /** Width of the status bar. */
    public int statusWidth;
    /** Height of the area the page is shown in, as of the last paint. */
    public int contentHeight;

    /**
     * Background thread of a page view that can be stopped for good or woken from its wait.
     */
    public abstract static class UpdateThread extends Thread {
        public UpdateThread(String name) {
            super(name);
        }

        public abstract void requestStop();

        public abstract void wake();
    }

    /**
     * Belongs to the current BrowserPage; its back command is shown and handed to the page's
     * context.
     */
    public PageView(ListPanel content) {
        this.content = content;
        this.navigator = BrowserPage.getInstance();
        if (this.navigator != null && this.navigator.context != null) {
            this.addCommand(this.navigator.context.backCommand);
        }
    }

    public abstract void paintAll(Graphics g);

    protected final void paint(Graphics g) {
        this.paintAll(g);
    }

    /**
     * Height available to the page.
     */
    public final int computeHeight() {
        return this.getHeight();
    }

    public final int getScreenHeight() {
        return this.computeHeight();
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // not a key with a game action
        }
        if (this.handleKeyPress(keyCode, gameAction)) {
            this.repaint();
        }
    }

    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Keys the subclass leaves: none are used here.
     */
    public boolean handleKeyPress(int keyCode, int gameAction) {
        return false;
    }

    /**
     * Shows this view.
     */
    public final void refreshScreen() {
        this.display.setCurrent(this);
        this.repaint();
    }

    /**
     * Shows the given page (empty or laid out) from now on; its lines are as wide as the screen
     * until the caller narrows them.
     */
    public final void setLoadContext(ListPanel panel) {
        this.content = panel;
        panel.hover = this.getWidth();
    }

    /**
     * Keeps the scroll position inside the page, which may have become shorter, and repaints.
     */
    public final void resetView() {
        if (this.content != null) {
            this.scrollBy(0);
        }
        this.repaint();
    }

    /**
     * Previous focusable item if it is in view, else scrolls up.
     */
    public final void moveUp() {
        this.step(false, SCROLL_STEP, true);
    }

    /**
     * Next focusable item if it is in view, else scrolls down.
     */
    public final void moveDown() {
        this.step(true, SCROLL_STEP, true);
    }

    /**
     * One screen up.
     */
    public final void moveLeft() {
        this.step(false, this.computeHeight() - SCROLL_STEP, false);
    }

    /**
     * One screen down.
     */
    public final void moveRight() {
        this.step(true, this.computeHeight() - SCROLL_STEP, false);
    }

    /**
     * Moves the focus to the neighbour when it is in view (only if nearFirst), else scrolls by
     * amount; a focus left out of view then goes to the first (down) or last (up) item in view.
     * At the end of the page the focus moves on to the neighbour.
     */
    private void step(boolean down, int amount, boolean nearFirst) {
        if (this.content == null) {
            return;
        }
        NavigationHistory2 focus = NavigationHistory2.getInstance();
        LayoutItem2 near = down ? focus.nextScreen() : focus.previousScreen();
        if (nearFirst && near != null && this.isVisible(near)) {
            this.moveFocus(focus, down);
        } else if (this.scrollBy(down ? -amount : amount)) {
            Prompt current = focus.current();
            if (current == null || !this.isVisible((LayoutItem2)current)) {
                Rect view = this.getViewRect();
                Prompt inView = down ? focus.findFirst(view) : focus.findLast(view);
                if (inView != null) {
                    focus.goTo(inView);
                }
            }
        } else if (near != null) {
            this.moveFocus(focus, down);
        }
    }

    private void moveFocus(NavigationHistory2 focus, boolean down) {
        if (down) {
            focus.forward();
        } else {
            focus.back();
        }
    }

    /**
     * Scrolls the page by delta (negative moves the content up), kept between the top and the
     * page's end. Returns whether the position changed.
     */
    private boolean scrollBy(int delta) {
        int lowest = this.computeHeight() - this.content.height;
        if (lowest > 0) {
            lowest = 0;
        }
        int scrollY = this.content.scrollY + delta;
        if (scrollY < lowest) {
            scrollY = lowest;
        }
        if (scrollY > 0) {
            scrollY = 0;
        }
        boolean moved = scrollY != this.content.scrollY;
        this.content.scrollY = scrollY;
        return moved;
    }

    /**
     * The part of the page in view, in page coordinates.
     */
    private Rect getViewRect() {
        int left = -this.content.scrollX;
        int top = -this.content.scrollY;
        return new Rect(left - 1, top - 1, left + this.getWidth() + 1, top + this.computeHeight() + 1);
    }

    /**
     * Whether the item overlaps the view.
     */
    public final boolean isVisible(LayoutItem2 item) {
        if (this.content == null || item == null) {
            return false;
        }
        return NavigationHistory2.overlaps(item, this.getViewRect());
    }

    /**
     * Brings the focused item into view (its top to the top of the view when it lies above it,
     * its bottom to the bottom when below) and repaints.
     */
    public final void scrollToTop() {
        Prompt focused = NavigationHistory2.getInstance().current();
        if (this.content != null && focused != null) {
            LayoutItem2 item = (LayoutItem2)focused;
            int top = -this.content.scrollY;
            if (item.y < top) {
                this.scrollBy(top - item.y);
            } else if (item.y + item.height > top + this.computeHeight()) {
                this.scrollBy(top + this.computeHeight() - item.y - item.height);
            }
        }
        this.repaint();
    }

    /**
     * FIRE commands act on the focused item; any other command (back) goes to the page's context.
     */
    public void commandAction(Command command, Displayable displayable) {
        Prompt focused = NavigationHistory2.getInstance().current();
        if (command == boxCommand) {
            HighlightBoxes link = (HighlightBoxes)focused;
            this.navigator.load(link.label, true, link.selectable);
        } else if (command == buttonCommand) {
            ((LabelButton)focused).activate();
        } else if (command == selectCommand) {
            if (focused instanceof TextLabel) {
                this.display.setCurrent(TextInputBox.open(this, this.display, (TextLabel)focused));
            } else if (focused instanceof CheckBox) {
                CheckBox box = (CheckBox)focused;
                box.handle("true".equals(box.getSubtitle()) ? "false" : "true");
                this.repaint();
            } else if (focused instanceof SelectElement) {
                this.display.setCurrent(SelectionScreen.create(this.display, this, (SelectElement)focused));
            }
        } else if (this.navigator.context != null) {
            this.navigator.context.onCommand(command);
        }
    }
}
