package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * One shared text box. Each open() call rebinds it to a new return screen, display and callback.
 */
public final class TextInputBox extends TextBox implements CommandListener {
    private static final Command okCommand = new Command("Ok", 4, 1);

    private static final Command cancelCommand = new Command("Cancel", 3, 2);

    private static TextInputBox instance = new TextInputBox("", "", 100, 0);

    private Display display = null;

    private TextCallback callback = null;

    private PageView returnScreen = null;

    private TextInputBox(String label, String initialText, int maxChars,
            int style) {
        super(label, initialText, maxChars, style);
        addCommands();
        setCommandListener(this);
    }

    private void addCommands() {
        addCommand(okCommand);
        addCommand(cancelCommand);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            String text = getString();
            callback.handle(text);
        }
        // Ok and Cancel both return to the previous screen. Only Ok passes the text to the
        // callback.
        display.setCurrent(returnScreen);
    }

    public static final TextInputBox open(PageView returnTo,
            Display display, TextLabel source) {
        instance.returnScreen = returnTo;
        instance.display = display;
        // The source's padding is used as the TextBox input constraints and is applied only when
        // it differs, before the text, which must suit them.
        if (instance.getConstraints() != source.padding) {
            instance.setConstraints(source.padding);
        }
        instance.setString(source.text);
        instance.callback = source;
        return instance;
    }
}
