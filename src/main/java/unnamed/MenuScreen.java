package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Message list screen. It wraps an ItemList and forwards title, command and selection calls to it.
 */
public final class MenuScreen extends MenuBase2 {
    private ItemList screen;

    public MenuScreen() {
        screen = new ItemList(resources.getText((short) 25), Resources.messageListStyle);
        screen.setCommandListener(this);

        initialize();
        screen.autoScroll = true;
    }

    public final boolean isEmpty() {
        if (screen.getItemCount() == 0) {
            return true;
        }
        return false;
    }

    public final void addMessage(String msg) {
        WrappedText text = new WrappedText(null, msg, Resources.messageTextStyle);
        text.options = 3;

        screen.append(text);
    }

    public final Displayable getDisplayable() {
        return screen;
    }

    public final void setScreenTitle(String title) {
        screen.setTitle(title);
    }

    public final int getSelectedIndex() {
        return screen.getSelectedIndex();
    }

    public final boolean hasSelection() {
        // -1 from the list means nothing is selected.
        if (screen.getSelectedIndex() != -1) {
            return true;
        }
        return false;
    }

    public final boolean isAvailable() {
        // This screen is always reported as available.
        return true;
    }

    public final void addMenuCommand(Command cmd) {
        screen.addCommand(cmd);
    }

    public final void removeMenuCommand(Command cmd) {
        screen.removeCommand(cmd);
    }
}
