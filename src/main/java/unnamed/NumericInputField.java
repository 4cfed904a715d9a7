/*
 * A text item edited either in place or in a separate TextBox. Numeric fields take digits and
 * deletions straight from key events. Other fields open the TextBox on a digit, key code -8 or
 * action 8, and take its string when any command other than Cancel arrives. Masked fields keep the
 * real text in realText and show one asterisk per character. When styleOverridden is set,
 * isSelectable flips cursorVisible at most every 500 ms, and paintContent draws maskChar after the
 * text at the spot recorded by layoutContent.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class NumericInputField extends WrappedText implements CommandListener {
    private int maxLength;
    private int constraints;
    private TextBox textBox;
    private char maskChar = 124;
    private boolean cursorVisible;
    private long lastBlinkTime;
    private int cursorOffset;
    private int preferredHeight;
    public String label2;
    private String realText;
    private boolean masked;
    private boolean numericOnly;

    public NumericInputField(String label2, String text, int maxLength, int constraints) {
        this(label2, text, maxLength, constraints, (ValueTable) null);
    }

    public NumericInputField(String label2, String text, int maxLength, int constraints, ValueTable style) {
        super(label2, text, 3, style);
        this.constraints = constraints;
        this.maxLength = maxLength;
        if (label2 != null) {
            this.label2 = label2;
        } else {
            this.label2 = "Input";
        }

        // The flags match the MIDP TextField constraint bits PASSWORD (65536) and NUMERIC (2); the
        // same value is handed to the TextBox.
        if ((constraints & 65536) == 65536) {
            masked = true;
            this.setText5(text);
        }

        if ((constraints & 2) == 2) {
            this.numericOnly = true;
        }

    }

    private void createTextBox() {
        this.textBox = new TextBox(this.label2, this.text, this.maxLength, this.constraints);
        this.textBox.addCommand(Constants.okCommand);
        this.textBox.addCommand(Constants.cancelCommand);
        this.textBox.setCommandListener(this);
    }

    public final String getText() {
        // A masked field returns the hidden text, not the asterisks.
        return masked ? this.realText : this.text;
    }

    public final void setText5(String text) {
        if (this.masked) {
            // With masking, "abc" is stored in realText and "***" becomes the shown text; a null
            // text stays null.
            this.realText = text;
            if (text != null) {
                int length = text.length();
                StringBuffer buffer = new StringBuffer(length);

                for (int i = 0; i < length; ++i) {
                    buffer.append('*');
                }

                text = buffer.toString();
            }
        }

        this.setText3(text);
        // An open TextBox is kept in step and always receives the real text.
        if (this.textBox != null) {
            if (this.masked) {
                this.textBox.setString(this.realText);
            } else {
                this.textBox.setString(text);
            }
        }

    }

    public final int getLength() {
        return this.text == null ? 0 : this.text.length();
    }

    public final void paintContent(int x, int y, int w, int h, Graphics g) {
        if (!this.styleOverridden) {
            super.paintContent(x, y, w, h, g);
        } else {
            super.paintContent(x, y, w, h, g);
            if (this.cursorVisible && this.styleOverridden) {
                if (this.text == null) {
                    g.setFont(this.font);
                    g.setColor(this.color);
                }

                if (this.preferredHeight > 0) {
                    // The cursor is moved down by the gap between the laid-out height and one font
                    // line; a 30-pixel height with a 14-pixel font puts it 16 pixels lower.
                    y += this.preferredHeight - this.font.getHeight();
                }

                if (this.alignCenter) {
                    int cursorX = w + (h - w) / 2 + this.cursorOffset / 2 + 2;
                    g.drawChar(this.maskChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
                } else if (this.alignRight) {
                    g.drawChar(this.maskChar, h, y, Graphics.TOP | Graphics.RIGHT);
                } else {
                    // The cursor sits 2 pixels past cursorOffset, the offset value captured before
                    // it was widened to prefWidth.
                    int cursorX = x + (this.cursorOffset + 2);
                    g.drawChar(this.maskChar, cursorX, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void layoutContent(int layoutWidth, int layoutHeight) {
        super.layoutContent(layoutWidth, layoutHeight);
        if (this.font == null) {
            this.font = Font.getDefaultFont();
        }

        // Offset and height hint are saved before being raised to prefWidth and prefHeight, so the
        // cursor uses the values from before that raise.
        this.cursorOffset = this.offset;
        this.preferredHeight = this.contentHeightHint;
        if (this.offset < this.prefWidth) {
            this.offset = this.prefWidth;
        }

        if (this.contentHeightHint < this.prefHeight) {
            this.contentHeightHint = this.prefHeight;
        } else if (this.contentHeightHint < this.font.getHeight()) {
            this.contentHeightHint = this.font.getHeight();
            this.preferredHeight = this.contentHeightHint;
        }

    }

    public final void applyStyle(ValueTable style) {
        super.applyStyle(style);
    }

    public final boolean isSelectable() {
        if (!this.styleOverridden) {
            return false;
        } else {
            long currentTimeMillis;
            // Returns true only on the call that flips the cursor; calls within 500 ms of the last
            // flip return false.
            if ((currentTimeMillis = System.currentTimeMillis()) - this.lastBlinkTime > 500L) {
                this.lastBlinkTime = currentTimeMillis;
                this.cursorVisible = !this.cursorVisible;
                return true;
            } else {
                return false;
            }
        }
    }

    public synchronized boolean handleKey(int keyCode, int action) {
        // Actions 1, 6, 2 and 5 are refused unless the key code is the digit paired with them
        // ('2', '8', '4', '6'), so those digit keys still reach the editing below.
        if (action == 1 && keyCode != '2'
                || action == 6 && keyCode != '8'
                || action == 2 && keyCode != '4'
                || action == 5 && keyCode != '6') {
            return false;
        } else {
            int length;
            if (this.numericOnly) {
                // length is assigned before the digit test, so the deletion branch below sees it
                // even when that test fails.
                if (((length = this.text == null ? 0 : this.text.length()) < this.maxLength)
                        && keyCode >= 48 && keyCode <= 57) {
                    // Appending keyCode - 48 adds the digit as a number, so key '7' appends "7".
                    this.setText5(new StringBuffer().append(this.text == null ? "" : this.text).append(keyCode - 48).toString());
                    return true;
                } else if (length > 0 && (keyCode == -8 || action == 2)) {
                    this.setText5(this.text.substring(0, length - 1));
                    return true;
                } else {
                    return false;
                }
            } else if ((keyCode >= 48 && keyCode <= 57 || keyCode == -8 || action == 8)) {
                this.showTextBox();
                return true;
            } else {
                return false;
            }
        }
    }

    private void showTextBox() {
        // The TextBox is built on first use and reused afterwards.
        if (this.textBox == null) {
            this.createTextBox();
        }

        // Remembers the screen to return to; the active form takes priority over the field's own
        // screen.
        if (Constants.currentScreen instanceof Form) {
            this.screen = (Form) Constants.currentScreen;
        } else if (this.screen == null) {
            this.screen = this.getScreen();
        }

        Constants.display.setCurrent(this.textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == Constants.cancelCommand) {
            // Cancel resets the box's string and leaves the field unchanged.
            this.textBox.setString(this.text);
        } else {
            this.setText5(this.textBox.getString());
            // Focus is requested only when the screen to return to is an ItemList.
            if (this.screen instanceof ItemList) {
                this.requestFocus();
            }
        }

        Constants.display.setCurrent(this.screen);
    }
}
