/*
 * A named text item. On action code 8 it passes its default command to the command listener, if
 * one is set. Replacing its style shows its name through BaseScreen.showMessage; setting a style
 * clears that message.
 */
package unnamed;

public final class ActionItem extends WrappedText {
    private final String name;

    public ActionItem(String text, String name, ValueTable style) {
        super((String) null, text, style);
        this.name = name;
    }

    public final boolean handleKey(int keyCode, int action) {
        if (action == 8 && this.commandListener != null) {
            this.commandListener.commandAction2(this.defaultCommand, this);
            return true;
        } else {
            return false;
        }
    }

    public final ValueTable replaceStyle(ValueTable style) {
        ValueTable previous = super.replaceStyle(style);
        BaseScreen.showMessage(this.name);
        return previous;
    }

    public final void setStyle(ValueTable style) {
        super.setStyle(style);
        BaseScreen.showMessage((String) null);
    }
}
