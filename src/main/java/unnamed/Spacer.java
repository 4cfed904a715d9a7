/*
 * Item that only takes up space: minimum width goes to offset and minimum height to
 * contentHeightHint, nothing is painted or laid out, and adding a command, default command or
 * label throws IllegalStateException.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class Spacer extends Item {
    public Spacer(int minWidth, int minHeight) {
        this.offset = minWidth;
        this.contentHeightHint = minHeight;
    }
    
    public final void addCommand(Command cmd) {
        throw new IllegalStateException("Spacer cannot have a command.");
    }
    public final void setDefaultCommand(Command cmd) {
        throw new IllegalStateException("Spacer cannot have a command.");
    }
    public final void setText(String text) {
        throw new IllegalStateException("Spacer cannot have a label.");
    }
    public final void paintContent(int line, int lineStart, int lineEnd, int itemY, Graphics g) {
    }
    public final void layoutContent(int width, int height) {
    }
}
