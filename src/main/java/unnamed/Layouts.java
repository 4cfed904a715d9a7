package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Layout modes of an Area.
 */
public final class Layouts {

    /** Content starts at the top. */
    public static final int TOP = Graphics.TOP;

    private Layouts() {
    }
}
