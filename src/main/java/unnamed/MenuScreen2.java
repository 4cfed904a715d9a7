package unnamed;

import javax.microedition.lcdui.Displayable;

public final class MenuScreen2 extends BaseScreen2 {
    private CommandForm form;

    public MenuScreen2() {
        // String 141 is the title and string 68 the prompt; updateTitle switches between them.
        form = new CommandForm(strings.getString((short) 141), 3, false, Resources.MENU_ICON);
        listCommand = ChoiceList.selectCommand;
        form.setPrompt(strings.getString((short) 68));
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return form;
    }

    public final void refresh() {
        form.clearItems();
    }

    public final void showMessage(String message) {
        form.showMessage(message, null, Resources.ALERT_TYPE);
    }

    public final void updateTitle(boolean asPrompt) {
        String title;

        // Prompt mode shows string 68 as the title. Otherwise the title returns to string 141 and
        // the prompt is removed.
        if (asPrompt) {
            title = strings.getString((short) 68);
        } else {
            title = strings.getString((short) 141);
            form.setPrompt((String) null);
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
}
