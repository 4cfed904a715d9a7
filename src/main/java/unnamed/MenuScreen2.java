package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * List screen titled text 141; while it waits it shows text 68 as title and in the message line.
 * Back leaves it for the screen it was opened from; its owner reads getSelectedIndex.
 */
public final class MenuScreen2 extends BaseScreen {
    private ChoiceList form;
    /** The list's select command (FIRE on a row). */
    public Command listCommand;
    public Command backCommand = cmdSecondary;

    public MenuScreen2() {
        // String 141 is the title and string 68 the prompt; updateTitle switches between them.
        form = new ChoiceList(controller.getText((short) 141), 3, Constants.MENU_STYLE);
        listCommand = ChoiceList.selectCommand;
        showMessage(controller.getText((short) 68));
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return form;
    }

    public final void refresh() {
        form.clearItems();
    }

    /** Shows message in an alert over the list. */
    public final void showAlert(String message) {
        presenter.showMessage(form.getTitle(), message);
    }

    public final void updateTitle(boolean asPrompt) {
        String title;

        // Prompt mode shows string 68 as the title. Otherwise the title returns to string 141 and
        // the prompt is removed.
        if (asPrompt) {
            title = controller.getText((short) 68);
        } else {
            title = controller.getText((short) 141);
            showMessage((String) null);
        }

        form.setTitle(title);
    }

    public final int getSelectedIndex() {
        return form.getSelection();
    }

    /**
     * This screen can always be cancelled.
     */
    public final boolean isCancellable() {
        return true;
    }

    /** Back returns to the screen the list was opened from. */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand && isCancellable()) {
            presenter.showScreen(mode, false);
        }
    }
}
