package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shared static UI resources: fonts, a fixed set of Style instances, an image cache, the display
 * and controller handles, and two commands.
 */
public final class Resources {
    /**
     * Stays null until the first loadImage call with cache set to true, so every reader has to
     * allow for null.
     */
    public static Hashtable imageCache;
    /**
     * MIDP font with system face, plain style and medium size, since all three arguments are zero.
     * The styles below also use 1 for bold, 4 for underlined, 8 for small, 16 for large and 64 for
     * the proportional face.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    /**
     * Both are null. baseStyle passes them in the slots where the other styles pass null or a fill
     * object.
     */
    public static final Widget defaultTheme = null;
    public static final Skin defaultSkin = null;

    /**
     * Static fields initialise from top to bottom. A style that names another style, such as
     * boldLabelRowStyle naming boldLabelStyle, must stay below it. defaultFont, defaultTheme and
     * defaultSkin must stay above every style that uses them. If one is moved up, a simple-name
     * reference fails to compile and a qualified one reads null.
     */
    public static final Style baseStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, defaultTheme, defaultSkin, null, null, null);
    public static final Style borderStyle = new Style(0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont, null, null, null, null, null);
    public static final Style captionStyle = new Style(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9251, 0, defaultFont, null, null, null, null, null);
    public static final Style headerStyle = new Style(0, 12, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    public static final Style selectedTextStyle = new Style(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), new ColorRect(10066329), null, null, null, null);
    public static final Style highlightStyle = new Style(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), new ColorRect(11259135), null, null, null, null);
    /**
     * The short array and the Object array are read as pairs by index. Every style here keeps both
     * arrays the same length, with a String, Integer or Style at each slot.
     */
    public static final Style equalStyle = new Style(0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 2048, 0, defaultFont, null, null, null, new short[]{5, 4}, new Object[]{"equal", new Integer(2)});
    public static final Style labelStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6145, 0, Font.getFont(0, 0, 0), null, null, null, null, null);
    public static final Style whiteHeaderStyle = new Style(0, 12, 0, -3, 0, 0, 0, 0, 0, 0, 4147, 0, defaultFont, new ColorRect(16777215), null, null, null, null);
    public static final Style smallBoldStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    public static final Style plainStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, null, null, null, null, null);
    public static final Style underlinedItemStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 4, 0), null, null, null, null, null);
    public static final Style proportionalTextStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0, Font.getFont(64, 0, 0), null, null, null, null, null);
    /**
     * Takes the same arguments as headerStyle but is a separate object. Editing one leaves the
     * other unchanged, and identity checks tell them apart.
     */
    public static final Style subHeaderStyle = new Style(0, 12, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    public static final Style boldBoxStyle = new Style(0, 0, 5, 5, 2, 2, 2, 2, 2, 2, 51, 0, Font.getFont(0, 1, 8), null, null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final Style smallItemStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 0, 8), null, null, null, null, null);
    /**
     * Same arguments as smallBoldStyle, but a separate object.
     */
    public static final Style smallBoldLabelStyle = new Style(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    public static final Style invertedTextStyle = new Style(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 16777215, Font.getFont(64, 1, 0), new ColorRect(2112873), null, null, null, null);
    public static final Style shadedItemStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 0, 8), new ColorRect(15922938), null, null, null, null);
    public static final Style indentedStyle = new Style(0, 0, 6, 1, 0, 0, 1, -3, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    public static final Style favoriteItemStyle = new Style(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 49, 0, Font.getFont(0, 0, 8), null, null, "/favoitem.png", null, null);
    public static final Style counterStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont, null, null, null, new short[]{7}, new Object[]{new Integer(0)});
    public static final Style boldItemStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    public static final Style linkStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10241, 0, Font.getFont(0, 1, 8), new ColorRect(15922938), null, null, null, null);
    /**
     * Same arguments as counterStyle, but a separate object.
     */
    public static final Style indexStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont, null, null, null, new short[]{7}, new Object[]{new Integer(0)});
    public static final Style defaultBoxStyle = new Style(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new RoundedFill2(15659493, 8, 8), null, null, null, null);
    public static final Style thinStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 1, 0, Font.getFont(0, 0, 8), null, null, null, null, null);
    public static final Style boldEntryStyle = new Style(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10289, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    public static final Style panelStyle = new Style(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 16777215, Font.getFont(0, 1, 0), new RoundedFill2(2112873, 8, 8), null, null, null, null);
    public static final Style sizedLabelStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6146, 0, Font.getFont(0, 0, 0), null, null, null, null, null);
    public static final Style smallBoldPlainStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    public static final Style bubbleStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 8), new ColorBox(0, 0, 2), null, null, null, null);
    public static final Style largeStyle = new Style(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 1, 16), new RoundedBox(16777215, 8, 8, 0, 2), null, null, null, null);
    public static final Style headingStyle = new Style(0, 0, 0, 0, 1, 5, 1, 1, 1, 1, 6177, 0, Font.getFont(64, 1, 16), null, null, null, null, null);
    public static final Style boldLabelStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6145, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    public static final Style smallTextStyle = new Style(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), null, null, null, new short[]{36}, new Object[]{new Integer(16777215)});
    public static final Style cardStyle = new Style(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 8), new ColorBox(15922938, 0, 2), null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final Style lightOutlineStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215, Font.getFont(0, 1, 0), new ColorRect(2112873), null, null, null, null);
    /**
     * Same arguments as lightOutlineStyle, but a separate object.
     */
    public static final Style invertedLabelStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215, Font.getFont(0, 1, 0), new ColorRect(2112873), null, null, null, null);
    public static final Style coloredHeadingStyle = new Style(0, 0, 0, 0, 1, 5, 1, 1, 1, 1, 6177, 13828096, Font.getFont(64, 1, 16), null, null, null, null, null);
    public static final Style badgeStyle = new Style(5, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 0, 8), new ColorBox(16777215, 0, 1), null, null, null, null);
    public static final Style tagStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont, new ColorBox(15922938, 0, 1), null, null, new short[]{4}, new Object[]{new Integer(1)});
    public static final Style chipStyle = new Style(0, 0, 3, 3, 1, 1, 1, 1, 1, 1, 10291, 0, Font.getFont(0, 1, 8), new ColorBox(15922938, 0, 2), null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final Style sectionStyle = new Style(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 1, 16), null, new LineBorder(0, 2), null, null, null);
    public static final Style invertedThinStyle = new Style(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 2049, 16777215, Font.getFont(0, 1, 8), new ColorRect(2112873), null, null, null, null);
    public static final Style ghostStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new ColorRect(0), null, null, null, null);
    public static final Style iconStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10289, 0, Font.getFont(0, 1, 0), new ColorBox(15922938, 0, 1), null, null, null, null);
    public static final Style dimStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new ColorBox(13828096, 13828096, 1), null, null, null, null);
    public static final Style favoriteStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10289, 0, Font.getFont(0, 0, 8), new ColorBox(16777215, 0, 1), null, "/favoitem.png", null, null);
    public static final Style boldLabelRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 0, Font.getDefaultFont(), new ColorRect(15922938), null, null, new short[]{1, 36}, new Object[]{boldLabelStyle, new Integer(16777215)});
    public static final Style iconRowStyle = new Style(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0, defaultFont, new ColorRect(16777215), null, null, new short[]{1, 47, 36}, new Object[]{iconStyle, new Integer(0), new Integer(16777215)});
    public static final Style dimFrameStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new ColorBox(0, 13828096, 1), null, null, new short[]{1}, new Object[]{dimStyle});
    public static final Style popupStyle = new Style(12, 12, 3, -25, 0, 0, 3, -25, 1, 1, 5139, 0, defaultFont, new ColorRect(16777215), null, null, new short[]{1}, new Object[]{headingStyle});
    public static final Style sliderStyle = new Style(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10257, 0, Font.getDefaultFont(), new ColorRect(15922938), null, null, new short[]{4, 1}, new Object[]{new Integer(1), badgeStyle});
    public static final Style favoriteRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont, new ColorRect(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
    public static final Style highlightedRowStyle = new Style(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 16777215, Font.getFont(0, 1, 0), new ColorBox(16777215, 2112873, 2), null, null, new short[]{1, 16}, new Object[]{invertedThinStyle, new Integer(2112873)});
    public static final Style inputStyle = new Style(0, 0, 0, 1, 1, 1, 0, -3, 1, 16, 4147, 0, defaultFont, null, null, null, new short[]{5, 4, 1}, new Object[]{"80,-1", new Integer(2), headingStyle});
    public static final Style menuItemStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{1, 36}, new Object[]{sectionStyle, new Integer(16777215)});
    public static final Style tabActiveStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new ColorRect(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), badgeStyle, new Integer(16777215)});
    public static final Style roundedLargeStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundedBox(16777215, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{largeStyle});
    public static final Style largeRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{1, 36}, new Object[]{largeStyle, new Integer(16777215)});
    public static final Style headingFrameStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new ColorBox(0, 13828096, 1), null, null, new short[]{1}, new Object[]{coloredHeadingStyle});
    public static final Style checkStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{36, 1}, new Object[]{new Integer(16777215), chipStyle});
    public static final Style normalLabelRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 0, Font.getDefaultFont(), new ColorRect(15922938), null, null, new short[]{5, 4, 1, 36}, new Object[]{"normal", new Integer(2), boldLabelStyle, new Integer(16777215)});
    public static final Style radioStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundedFill(15922938, 8, 8), null, null, new short[]{1}, new Object[]{sectionStyle});
    public static final Style favoriteEntryStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont, new ColorRect(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
    public static final Style progressStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 13828096, Font.getDefaultFont(), new ColorBox(0, 0, 1), null, null, new short[]{1, 5, 4, 36}, new Object[]{ghostStyle, "normal", new Integer(2), new Integer(16777215)});
    public static final Style smallTextRowStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10241, 0, Font.getFont(0, 0, 8), new ColorRect(16777215), null, null, new short[]{1, 36}, new Object[]{smallTextStyle, new Integer(16777215)});
    public static final Style alertStyle = new Style(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new ColorRect(15922938), null, null, new short[]{4, 1}, new Object[]{new Integer(1), tagStyle});
    public static final Style largeColumnStyle = new Style(0, 0, 0, -2, 1, 1, 1, 1, 1, 1, 10259, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{1, 5, 4}, new Object[]{largeStyle, "-1,40", new Integer(2)});
    /**
     * Style.DEFAULT is stored as a plain value in the pair arrays, like the Integers and Strings.
     */
    public static final Style equalCardRowStyle = new Style(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{5, 4, 37, 1, 36}, new Object[]{"equal", new Integer(2), Style.DEFAULT, cardStyle, new Integer(16777215)});
    /**
     * Same arguments as roundedLargeStyle, but a separate object.
     */
    public static final Style roundedItemStyle = new Style(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundedBox(16777215, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{largeStyle});
    public static final Style footerStyle = new Style(0, 4, 6, 1, 0, 0, 1, -3, 1, 1, 4147, 0, defaultFont, null, null, null, new short[]{1}, new Object[]{headingStyle});
    public static final Style invertedLabelFrameStyle = new Style(10, 10, 5, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont, new ColorBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{invertedLabelStyle});
    public static final Style tooltipStyle = new Style(10, 10, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont, new ColorRect(15922938), null, null, new short[]{5, 4, 36, 1}, new Object[]{"equal", new Integer(3), new Integer(16777215), chipStyle});
    public static final Style lightOutlineFrameStyle = new Style(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont, new ColorBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{lightOutlineStyle});

    /**
     * 76 is only the starting capacity; the table grows as needed. Seventeen entries are added
     * below.
     */
    public static final Hashtable styles = new Hashtable(76);
    /**
     * appContext, display and controller are never assigned in this class and stay null until set
     * from outside.
     */
    public static AppContext appContext;
    public static Display display;
    public static Controller controller;
    /**
     * Blank finals: each is assigned exactly once, in the static block below.
     */
    public static final Command okCommand;
    public static final Command cancelCommand;

    static {
        // Styles addressable by a one-character code
        styles.put("0", boldLabelStyle);
        // This block runs after every field initialiser above, so each style is already non-null.
        // Hashtable.put would throw NullPointerException on a null value.
        styles.put("1", iconStyle);
        styles.put("2", dimStyle);
        styles.put("3", headingStyle);
        styles.put("4", badgeStyle);
        styles.put("5", favoriteStyle);
        styles.put("6", invertedThinStyle);
        styles.put("7", sectionStyle);
        styles.put("8", largeStyle);
        styles.put("9", coloredHeadingStyle);
        styles.put("A", chipStyle);
        styles.put("B", ghostStyle);
        styles.put("C", smallTextStyle);
        styles.put("D", tagStyle);
        styles.put("E", cardStyle);
        styles.put("F", invertedLabelStyle);
        styles.put("G", lightOutlineStyle);
        // Types 4 and 3 are the MIDP Command OK and CANCEL constants. The last argument is
        // priority, where a lower number ranks higher, so OK ranks ahead of cancel.
        okCommand = new Command("OK", 4, 2);
        cancelCommand = new Command("Abbruch", 3, 3);
    }

    /**
     * Returns a previously cached image for str whenever one exists, even when cache is false.
     * Otherwise it loads the resource and stores it only if cache is true. If loading fails,
     * createImage throws IOException and nothing is cached. A null str throws
     * NullPointerException.
     */
    public static final Image loadImage(String str, Object obj, boolean cache) throws IOException {
        Image cached;
        if (imageCache != null && (cached = (Image) imageCache.get(str)) != null) {
            return cached;
        }
        Image image = Image.createImage(str);
        if (cache) {
            // Created lazily, so a run that never asks for caching never allocates the table.
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            imageCache.put(str, image);
        }
        return image;
    }
}
