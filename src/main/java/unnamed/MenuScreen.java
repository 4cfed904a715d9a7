package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Message list screen. It wraps an ItemList and forwards title, command and selection calls to it.
 */
public final class MenuScreen extends MenuBase2 {
    private ItemList screen;

    /** The received places the rows show (screen 26), or null. */
    private UserMessage[] messages;

    /**
     * Lists received places, the sender and the place's name (else the message text) a row, and
     * offers "Als Ziel" when there are any.
     */
    public final void setMessages(UserMessage[] list) {
        messages = list;
        for (int i = 0; list != null && i < list.length; i++) {
            addMessage(list[i].sender + ": " + name(list[i]));
        }
        if (list != null) addMenuCommand(cmdRefresh);
    }

    private static String name(UserMessage m) {
        return m.texts[0].length() > 0 ? m.texts[0] : m.texts[m.texts.length - 1];
    }

    public MenuScreen() {
        screen = new ItemList(resources.getText((short) 25), Resources.messageListStyle);
        screen.setCommandListener(this);

        initialize();
        screen.autoScroll = true;
    }

    /**
     * "Als Ziel" makes the selected received place the destination and opens the route planner.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdRefresh && hasSelection()) {
            UserMessage m = messages[getSelectedIndex()];
            dataStore.setEndPoint(new ScoreRecord(name(m), m.sender, m.lat, m.lon, (short) -1));
            presenter.showScreen(3, false);
        } else {
            super.commandAction(cmd, d);
        }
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
