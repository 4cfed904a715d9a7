package unnamed;

import java.util.Vector;

/**
 * Stores a history of the screens used in a form.
 */
public final class NavigationHistory2 {
    // Singleton instance of the NavigationHistory class
    private final static NavigationHistory2 instance = new NavigationHistory2();
    // Holds all the screens of this history
    private Vector screens = null;
    //all the temporary removed screens
    private Vector removedScreens = null;
    // The current screen's pointer in the screens vector
    private int currentIndex = -1;
    //save index
    private int savedIndex = -1;

    /**
     * Private; use {@link #getInstance()}.
     */
    private NavigationHistory2() {
        super();
        screens = new Vector();
        removedScreens = new Vector();
    }

    /**
     * Gets the static instance of the <code>NavigationHistory</code> class.
     * 
     * @return The shared instance
     */
    public final static NavigationHistory2 getInstance() {
        return instance;
    }

    /**
     * Puts a screen at the end of the history list.
     * 
     * @param screen
     */
    public final void push(Prompt screen) {
        screens.addElement(screen);
        if (currentIndex < 0) {
            // This is the first screen added
            currentIndex = 0;
            ((Prompt) screens.firstElement()).isEnabled();
        }
    }

    /**
     * Moves forward in the history list.
     * 
     * @return The next screen, <code>null</code> if there is none
     */
    public final Prompt forward() {
        Prompt screen = null;
        if (currentIndex < screens.size() - 1) {
            ((Prompt) screens.elementAt(currentIndex)).refresh();
            currentIndex++;
            screen = ((Prompt) screens.elementAt(currentIndex));

            screen.isEnabled();
        }
        return screen;
    }

    /**
     * Moves one step backward in the history list.
     * 
     * @return The previous screen, <code>null</code> if there is none
     */
    public final Prompt back() {
        Prompt screen = null;
        if (currentIndex > 0) {
            ((Prompt) screens.elementAt(currentIndex)).refresh();
            currentIndex--;
            screen = ((Prompt) screens.elementAt(currentIndex));
            screen.isEnabled();
        }
        return screen;
    }

    /**
     * Checks to see if there is a next screen that we should prepare.
     * 
     * @return The next possible screen.
     */
    public final LayoutItem2 nextScreen() {
        LayoutItem2 next = null;
        if ((currentIndex + 1) < screens.size()) {
            next = (LayoutItem2) screens.elementAt(currentIndex + 1);
        }
        return next;
    }

    /**
     * Checks to see if there is a previous screen that we should prepare.
     * 
     * @return The previous possible screen.
     */
    public final LayoutItem2 previousScreen() {
        LayoutItem2 next = null;
        if ((currentIndex - 1) >= 0) {
            next = (LayoutItem2) screens.elementAt(currentIndex - 1);
        }
        return next;
    }

    /**
     * Gets the current screen.
     * 
     * @return The current screen, could be <code>null</code>
     */
    public final Prompt current() {
        Prompt screen = null;
        if (currentIndex >= 0) {
            screen = (Prompt) screens.elementAt(currentIndex);
        }
        return screen;
    }

    /**
     * saveAndClear this navigation history. i.e remove all forward/backward
     * screens
     */
    public final synchronized void saveAndClear() {
        removedScreens.removeAllElements();
        savedIndex = currentIndex;
        Prompt current = current();
        if (current != null) {
            current.refresh();
        }
        for (int i = 0; i < screens.size(); i++) {
            removedScreens.addElement(screens.elementAt(i));
        }
        screens.removeAllElements();
        currentIndex = -1;
    }

    public final synchronized void restore() {
        if (savedIndex == -1) {
            // there was no screens
            return;
        }
        currentIndex = savedIndex;
        for (int i = 0; i < removedScreens.size(); i++) {
            screens.addElement(removedScreens.elementAt(i));
        }

        goTo((Prompt) screens.elementAt(currentIndex));
    }

    /**
     * Goes to the given screen in the NavigationHistory if it exists. Returns
     * true if the screen exist in the NavigationHistory
     * 
     * @param screen
     */
    public final boolean goTo(Prompt screen) {
        int index = screens.indexOf(screen);
        if (index >= 0) {
            ((Prompt) screens.elementAt(currentIndex)).refresh();
            ((Prompt) screens.elementAt(index)).isEnabled();
            currentIndex = index;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the screen that overlaps the given area, trying every item in
     * the history from the first one and returning the first hit.
     * 
     * @param rect The area to check.
     * @return The found item, <code>null</code> if not found
     */
    public final Prompt findFirst(Rect rect) {
        Prompt item = null;
        for (int i = 0; i < screens.size(); i++) {
            LayoutItem2 layout = (LayoutItem2) screens.elementAt(i);
            if (NavigationHistory2.overlaps(layout, rect)) {
                item = (Prompt) layout;
                break;
            }
        }
        return item;
    }

    /**
     * Finds the screen that overlaps the given area, trying every item in
     * the history from the last one and returning the first hit.
     * 
     * @param rect The area to check.
     * @return The found item, <code>null</code> if not found
     */
    public final Prompt findLast(Rect rect) {
        Prompt item = null;
        for (int i = screens.size() - 1; i >= 0; i--) {
            LayoutItem2 layout = (LayoutItem2) screens.elementAt(i);
            if (NavigationHistory2.overlaps(layout, rect)) {
                item = (Prompt) layout;
                break;
            }
        }
        return item;
    }

    /**
     * Checks if a corner of the given <code>LayoutItem</code> lies within the
     * area defined by the given bounds.
     * 
     * @param layoutItem The item to check the area against.
     * @param left The left x-value.
     * @param top The top y-value.
     * @param right The right x-value.
     * @param bottom The bottom y-value.
     * @return <code>true</code> if a corner of the item is within the area,
     *         <code>false</code> otherwise.
     */
    public final static boolean intersects(LayoutItem2 layoutItem, int left, int top, int right, int bottom) {
        int x2 = layoutItem.x + layoutItem.width;
        int y2 = layoutItem.y + layoutItem.height;

        // lets start with x
        if (layoutItem.x > left && layoutItem.x < right) { // x is inside
            if (layoutItem.y > top && layoutItem.y < bottom) // y is inside
                return true;

            if (y2 > top && y2 < bottom) //y2 is inside
                return true;
        }

        if (x2 > left && x2 < right) { // x2 is inside
            if (layoutItem.y > top && layoutItem.y < bottom) // y is inside
                return true;

            if (y2 > top && y2 < bottom) //y2 is inside
                return true;
        }

        return false;
    }

    /**
     * Checks if the given <code>LayoutItem</code> overlaps with the given
     * <code>Rect</code>.
     * 
     * @param layoutItem The item to check.
     * @param rect The rectangle to check the item against.
     * @return <code>true</code> if the item overlaps the area occupied by the
     *         <code>rect</code>.
     */
    public final static boolean overlaps(LayoutItem2 layoutItem, Rect rect) {
        return layoutItem.x < rect.right && layoutItem.x + layoutItem.width > rect.left
                && layoutItem.y < rect.bottom && layoutItem.y + layoutItem.height > rect.top;
    }

    /**
     * Clears the history, including the saved screens.
     */
    public final void reset() {
        currentIndex = -1;
        savedIndex = -1;
        screens.setSize(0);
        removedScreens.setSize(0);
    }

}
