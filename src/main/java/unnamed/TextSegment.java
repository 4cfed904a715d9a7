/*
 * Base for text pieces that render themselves into a buffer at a given level.
 */
package unnamed;

public abstract class TextSegment {
    /**
     * Built when the class loads, so AppState must already be available at that point.
     */
    public static final String SPACE_PREFIX = new StringBuffer().append(" ").append(AppState.getInstance().resources.getText((short)264)).toString();
    public final int typeCode;
    public final String label;

    public TextSegment(boolean flag, int type, String text, String hint) throws IllegalArgumentException {
        typeCode = type;
        label = hint;
    }

    public abstract void render(StringBuffer buf, int level);
}
