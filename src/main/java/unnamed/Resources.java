/*
 * Holds the program's shared display styles, two soft-key commands and a cache of loaded images.
 * Every ValueTable is built once as the class initializes, from twelve numbers, a font, three
 * optional objects and two index-matched arrays of keys and values; the ones named inside other
 * styles are declared first, since initializers run in text order. The static block then registers
 * seventeen styles under one-character codes in styles and creates okCommand and cancelCommand,
 * and loadImage serves repeated requests for a resource name from imageCache when asked to cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Resources {
    /**
     * Null until the first loadImage call with cache set to true creates it; while null, every
     * lookup is skipped and each load goes to Image.createImage.
     */
    public static Hashtable imageCache;
    /**
     * Font constants 0, 0, 0 are FACE_SYSTEM, STYLE_PLAIN and SIZE_MEDIUM; many styles below share
     * this one Font object, while others call Font.getFont again with the same or different
     * values.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 0);
    /**
     * Both are null, so baseStyle, which passes them, is built from the same arguments as
     * plainStyle, though the two are separate objects.
     */
    public static final Renderable defaultTheme = null;
    public static final BaseState defaultSkin = null;

    /**
     * The last two arguments are a short[] of keys and an Object[] of values matched by index;
     * every style here passes either two nulls or two arrays of equal length, as in equalStyle,
     * where key 5 holds "equal" and key 4 holds 2.
     */
    public static final ValueTable baseStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, defaultTheme, defaultSkin, null, null, null);
    public static final ValueTable borderStyle = new ValueTable(0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont, null, null, null, null, null);
    public static final ValueTable captionStyle = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9251, 0, defaultFont, null, null, null, null, null);
    public static final ValueTable headerStyle = new ValueTable(0, 12, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    /**
     * Font.getFont(0, 0, 8) is the small plain system font; selectedTextStyle and highlightStyle
     * differ only in the SolidFill value, and smallTextStyle has the same numbers and font with no
     * fill and key 36 added.
     */
    public static final ValueTable selectedTextStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), new SolidFill(10066329), null, null, null, null);
    public static final ValueTable highlightStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), new SolidFill(11259135), null, null, null, null);
    public static final ValueTable equalStyle = new ValueTable(0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 2048, 0, defaultFont, null, null, null, new short[]{5, 4}, new Object[]{"equal", new Integer(2)});
    public static final ValueTable labelStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6145, 0, Font.getFont(0, 0, 0), null, null, null, null, null);
    public static final ValueTable whiteHeaderStyle = new ValueTable(0, 12, 0, -3, 0, 0, 0, 0, 0, 0, 4147, 0, defaultFont, new SolidFill(16777215), null, null, null, null);
    public static final ValueTable smallBoldStyle = new ValueTable(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    public static final ValueTable plainStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, null, null, null, null, null);
    /**
     * Font.getFont(0, 4, 0) is the underlined medium system font; apart from the font the
     * arguments match smallItemStyle, and shadedItemStyle adds a SolidFill to those.
     */
    public static final ValueTable underlinedItemStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 4, 0), null, null, null, null, null);
    public static final ValueTable proportionalTextStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0, Font.getFont(64, 0, 0), null, null, null, null, null);
    /**
     * Built from the same arguments as headerStyle, as a separate object.
     */
    public static final ValueTable subHeaderStyle = new ValueTable(0, 12, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    public static final ValueTable boldBoxStyle = new ValueTable(0, 0, 5, 5, 2, 2, 2, 2, 2, 2, 51, 0, Font.getFont(0, 1, 8), null, null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final ValueTable smallItemStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 0, 8), null, null, null, null, null);
    /**
     * Same arguments as smallBoldStyle; Font.getFont(0, 1, 8) is the small bold system font.
     */
    public static final ValueTable smallBoldLabelStyle = new ValueTable(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    /**
     * The same numbers as proportionalTextStyle except 16777215 in the twelfth slot; it swaps in
     * the bold proportional font (face 64) and adds a SolidFill of 2112873.
     */
    public static final ValueTable invertedTextStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 16777215, Font.getFont(64, 1, 0), new SolidFill(2112873), null, null, null, null);
    public static final ValueTable shadedItemStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0, Font.getFont(0, 0, 8), new SolidFill(15922938), null, null, null, null);
    public static final ValueTable indentedStyle = new ValueTable(0, 0, 6, 1, 0, 0, 1, -3, 1, 1, 4147, 0, defaultFont, null, null, null, null, null);
    /**
     * The sixteenth argument, "/favoitem.png", is a resource path; favoriteStyle passes the same
     * path, and these two are the only styles that fill that slot.
     */
    public static final ValueTable favoriteItemStyle = new ValueTable(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 49, 0, Font.getFont(0, 0, 8), null, null, "/favoitem.png", null, null);
    public static final ValueTable counterStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont, null, null, null, new short[]{7}, new Object[]{new Integer(0)});
    public static final ValueTable boldItemStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    public static final ValueTable linkStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10241, 0, Font.getFont(0, 1, 8), new SolidFill(15922938), null, null, null, null);
    /**
     * Built from the same arguments as counterStyle, as a separate object; key 7 holds 0 here,
     * where boldBoxStyle, cardStyle and chipStyle hold 4.
     */
    public static final ValueTable indexStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont, null, null, null, new short[]{7}, new Object[]{new Integer(0)});
    /**
     * Font.getDefaultFont() is a separate call from the getFont(0, 0, 0) behind defaultFont.
     */
    public static final ValueTable defaultBoxStyle = new ValueTable(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new RoundFill(15659493, 8, 8), null, null, null, null);
    public static final ValueTable thinStyle = new ValueTable(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 1, 0, Font.getFont(0, 0, 8), null, null, null, null, null);
    public static final ValueTable boldEntryStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10289, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    /**
     * The twelfth slot holds 16777215 and the fill 2112873, the same pair as invertedTextStyle,
     * here with a RoundFill instead of a SolidFill and the bold medium system font.
     */
    public static final ValueTable panelStyle = new ValueTable(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 16777215, Font.getFont(0, 1, 0), new RoundFill(2112873, 8, 8), null, null, null, null);
    public static final ValueTable sizedLabelStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6146, 0, Font.getFont(0, 0, 0), null, null, null, null, null);
    public static final ValueTable smallBoldPlainStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, Font.getFont(0, 1, 8), null, null, null, null, null);
    public static final ValueTable bubbleStyle = new ValueTable(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 8), new BorderBox(0, 0, 2), null, null, null, null);
    public static final ValueTable largeStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 1, 16), new RoundedBox2(16777215, 8, 8, 0, 2), null, null, null, null);
    public static final ValueTable headingStyle = new ValueTable(0, 0, 0, 0, 1, 5, 1, 1, 1, 1, 6177, 0, Font.getFont(64, 1, 16), null, null, null, null, null);
    public static final ValueTable boldLabelStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6145, 0, Font.getFont(0, 1, 0), null, null, null, null, null);
    public static final ValueTable smallTextStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0, Font.getFont(0, 0, 8), null, null, null, new short[]{36}, new Object[]{new Integer(16777215)});
    /**
     * cardStyle takes bubbleStyle's numbers and font with a BorderBox of 15922938, 0, 2 instead of
     * 0, 0, 2 and adds key 7 set to 4; it is registered as "E" and named by equalCardRowStyle.
     */
    public static final ValueTable cardStyle = new ValueTable(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0, Font.getFont(0, 1, 8), new BorderBox(15922938, 0, 2), null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final ValueTable lightOutlineStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215, Font.getFont(0, 1, 0), new SolidFill(2112873), null, null, null, null);
    /**
     * Same arguments as lightOutlineStyle, as a separate object; the two are registered as "F" and
     * "G".
     */
    public static final ValueTable invertedLabelStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215, Font.getFont(0, 1, 0), new SolidFill(2112873), null, null, null, null);
    /**
     * Same as headingStyle except 13828096 in the twelfth slot; Font.getFont(64, 1, 16) is the
     * bold large proportional font.
     */
    public static final ValueTable coloredHeadingStyle = new ValueTable(0, 0, 0, 0, 1, 5, 1, 1, 1, 1, 6177, 13828096, Font.getFont(64, 1, 16), null, null, null, null, null);
    public static final ValueTable badgeStyle = new ValueTable(5, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 0, 8), new BorderBox(16777215, 0, 1), null, null, null, null);
    public static final ValueTable tagStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont, new BorderBox(15922938, 0, 1), null, null, new short[]{4}, new Object[]{new Integer(1)});
    /**
     * Differs from cardStyle only in the fifth to tenth numbers, 1 instead of 2.
     */
    public static final ValueTable chipStyle = new ValueTable(0, 0, 3, 3, 1, 1, 1, 1, 1, 1, 10291, 0, Font.getFont(0, 1, 8), new BorderBox(15922938, 0, 2), null, null, new short[]{7}, new Object[]{new Integer(4)});
    public static final ValueTable sectionStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getFont(0, 1, 16), null, new LineBorder(0, 2), null, null, null);
    public static final ValueTable invertedThinStyle = new ValueTable(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 2049, 16777215, Font.getFont(0, 1, 8), new SolidFill(2112873), null, null, null, null);
    /**
     * ghostStyle is the one style with SolidFill(0); progressStyle names it under key 1 and the
     * registry maps "B" to it.
     */
    public static final ValueTable ghostStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new SolidFill(0), null, null, null, null);
    public static final ValueTable iconStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10289, 0, Font.getFont(0, 1, 0), new BorderBox(15922938, 0, 1), null, null, null, null);
    public static final ValueTable dimStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, Font.getDefaultFont(), new BorderBox(13828096, 13828096, 1), null, null, null, null);
    public static final ValueTable favoriteStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10289, 0, Font.getFont(0, 0, 8), new BorderBox(16777215, 0, 1), null, "/favoitem.png", null, null);
    /**
     * This and every style constructed after it, down to lightOutlineFrameStyle, names another
     * style under key 1, always one declared higher up, as a simple-name forward reference in a
     * static initializer does not compile. Key 36, wherever it appears in this class, holds
     * 16777215.
     */
    public static final ValueTable boldLabelRowStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 0, Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{1, 36}, new Object[]{boldLabelStyle, new Integer(16777215)});
    public static final ValueTable iconRowStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0, defaultFont, new SolidFill(16777215), null, null, new short[]{1, 47, 36}, new Object[]{iconStyle, new Integer(0), new Integer(16777215)});
    /**
     * dimFrameStyle and headingFrameStyle share every number, font and BorderBox value and differ
     * only in the style under key 1: dimStyle here, coloredHeadingStyle there.
     */
    public static final ValueTable dimFrameStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new BorderBox(0, 13828096, 1), null, null, new short[]{1}, new Object[]{dimStyle});
    public static final ValueTable popupStyle = new ValueTable(12, 12, 3, -25, 0, 0, 3, -25, 1, 1, 5139, 0, defaultFont, new SolidFill(16777215), null, null, new short[]{1}, new Object[]{headingStyle});
    public static final ValueTable sliderStyle = new ValueTable(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10257, 0, Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{4, 1}, new Object[]{new Integer(1), badgeStyle});
    public static final ValueTable favoriteRowStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont, new SolidFill(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
    /**
     * Key 16 holds 2112873, the same number as the SolidFill of invertedThinStyle, which this
     * style names under key 1.
     */
    public static final ValueTable highlightedRowStyle = new ValueTable(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 16777215, Font.getFont(0, 1, 0), new BorderBox(16777215, 2112873, 2), null, null, new short[]{1, 16}, new Object[]{invertedThinStyle, new Integer(2112873)});
    /**
     * Key 5 holds a String in each style that uses it ("equal", "normal", "80,-1" or "-1,40") and
     * always comes with key 4, which holds 2 except in tooltipStyle, where it holds 3.
     */
    public static final ValueTable inputStyle = new ValueTable(0, 0, 0, 1, 1, 1, 0, -3, 1, 16, 4147, 0, defaultFont, null, null, null, new short[]{5, 4, 1}, new Object[]{"80,-1", new Integer(2), headingStyle});
    public static final ValueTable menuItemStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{1, 36}, new Object[]{sectionStyle, new Integer(16777215)});
    public static final ValueTable tabActiveStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new SolidFill(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), badgeStyle, new Integer(16777215)});
    public static final ValueTable roundedLargeStyle = new ValueTable(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundedBox2(16777215, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{largeStyle});
    /**
     * Same arguments as menuItemStyle except the style under key 1, largeStyle instead of
     * sectionStyle.
     */
    public static final ValueTable largeRowStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{1, 36}, new Object[]{largeStyle, new Integer(16777215)});
    public static final ValueTable headingFrameStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 13828096, Font.getDefaultFont(), new BorderBox(0, 13828096, 1), null, null, new short[]{1}, new Object[]{coloredHeadingStyle});
    /**
     * Keys run {36, 1} here, the reverse of the {1, 36} order in the neighbouring row styles; each
     * value still sits at the same index as its key.
     */
    public static final ValueTable checkStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{36, 1}, new Object[]{new Integer(16777215), chipStyle});
    /**
     * boldLabelRowStyle's numbers, font and fill, with key 5 set to "normal" and key 4 to 2 placed
     * before its two pairs.
     */
    public static final ValueTable normalLabelRowStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 0, Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{5, 4, 1, 36}, new Object[]{"normal", new Integer(2), boldLabelStyle, new Integer(16777215)});
    public static final ValueTable radioStyle = new ValueTable(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundFill(15922938, 8, 8), null, null, new short[]{1}, new Object[]{sectionStyle});
    /**
     * Same as favoriteRowStyle except 10257 instead of 10291 in the eleventh slot.
     */
    public static final ValueTable favoriteEntryStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont, new SolidFill(16777215), null, null, new short[]{4, 1, 36}, new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
    public static final ValueTable progressStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10243, 13828096, Font.getDefaultFont(), new BorderBox(0, 0, 1), null, null, new short[]{1, 5, 4, 36}, new Object[]{ghostStyle, "normal", new Integer(2), new Integer(16777215)});
    public static final ValueTable smallTextRowStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10241, 0, Font.getFont(0, 0, 8), new SolidFill(16777215), null, null, new short[]{1, 36}, new Object[]{smallTextStyle, new Integer(16777215)});
    public static final ValueTable alertStyle = new ValueTable(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{4, 1}, new Object[]{new Integer(1), tagStyle});
    public static final ValueTable largeColumnStyle = new ValueTable(0, 0, 0, -2, 1, 1, 1, 1, 1, 1, 10259, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{1, 5, 4}, new Object[]{largeStyle, "-1,40", new Integer(2)});
    /**
     * ValueTable.TRUE_VALUE is stored as a plain value in the pair arrays, like the Integers and Strings.
     */
    public static final ValueTable equalCardRowStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{5, 4, 37, 1, 36}, new Object[]{"equal", new Integer(2), ValueTable.TRUE_VALUE, cardStyle, new Integer(16777215)});
    /**
     * Built from the same arguments as roundedLargeStyle, each with its own RoundedBox2; both name
     * largeStyle under key 1.
     */
    public static final ValueTable roundedItemStyle = new ValueTable(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0, Font.getDefaultFont(), new RoundedBox2(16777215, 8, 8, 0, 1), null, null, new short[]{1}, new Object[]{largeStyle});
    public static final ValueTable footerStyle = new ValueTable(0, 4, 6, 1, 0, 0, 1, -3, 1, 1, 4147, 0, defaultFont, null, null, null, new short[]{1}, new Object[]{headingStyle});
    public static final ValueTable invertedLabelFrameStyle = new ValueTable(10, 10, 5, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont, new BorderBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{invertedLabelStyle});
    public static final ValueTable tooltipStyle = new ValueTable(10, 10, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont, new SolidFill(15922938), null, null, new short[]{5, 4, 36, 1}, new Object[]{"equal", new Integer(3), new Integer(16777215), chipStyle});
    public static final ValueTable lightOutlineFrameStyle = new ValueTable(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont, new BorderBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{lightOutlineStyle});
    /**
     * A list container whose style names no child style (key 1) gives its focused child
     * defaultStyle and a child without a style of its own unfocusedStyle when the focus leaves: the
     * pair of styles with the same metrics, light blue when focused and grey when not.
     */
    public static final ValueTable defaultStyle = highlightStyle;
    public static final ValueTable unfocusedStyle = selectedTextStyle;
    /**
     * The message screen: the base style for the list, and a full-width label for each message.
     */
    public static final ValueTable messageListStyle = baseStyle;
    public static final ValueTable messageTextStyle = labelStyle;
    /**
     * The settings form: the form, its section labels, the choice fields (one line showing the
     * chosen entry until opened) and their entries.
     */
    public static final ValueTable OPTION_FORM_STYLE = baseStyle;
    /**
     * These are final references to existing objects, not copies: LABEL_STYLE, messageTextStyle
     * and labelStyle are one ValueTable, and OPTION_FORM_STYLE, CHOICE_STYLE, CONTROL_CHOICE_STYLE
     * and messageListStyle are baseStyle itself.
     */
    public static final ValueTable LABEL_STYLE = labelStyle;
    public static final ValueTable CHOICE_STYLE = baseStyle;
    public static final ValueTable CHOICE_ITEM_STYLE = plainStyle;
    public static final ValueTable CONTROL_CHOICE_STYLE = baseStyle;
    /**
     * The route planner (MainScreen): its form and row lists (focusable rows, as the other list
     * screens), the rows, the two-column totals table (captions over values) and its values.
     */
    public static final ValueTable formStyle = Constants.menuStyle;
    /**
     * formStyle through listStyle hold whatever object Constants.menuStyle refers to when
     * Resources is initialized; reading it there initializes Constants first if that has not
     * happened yet.
     */
    public static final ValueTable menuStyle = Constants.menuStyle;
    public static final ValueTable settingsStyle = Constants.menuStyle;
    public static final ValueTable listStyle = Constants.menuStyle;
    public static final ValueTable itemStyle = Constants.countStyle;
    public static final ValueTable subMenuStyle = Constants.normalLabelStyle;
    public static final ValueTable summaryStyle = boldLabelStyle;
    /**
     * The other version's turn view (RouteScreen): its form and list, the header and footer
     * labels, the maneuver image, the exit grid (the two cell kinds, the side items and their
     * groups), the group holding image and grid, and the banner.
     */
    public static final ValueTable routeFormStyle = Constants.menuStyle;
    public static final ValueTable routeListStyle = Constants.menuStyle;
    public static final ValueTable routeLabelStyle = labelStyle;
    /**
     * mainImageStyle through rootGroupStyle, eight fields, all refer to the plainStyle object
     * itself.
     */
    public static final ValueTable mainImageStyle = plainStyle;
    public static final ValueTable defaultCellStyle = plainStyle;
    public static final ValueTable alternateCellStyle = plainStyle;
    public static final ValueTable sideItemStyle = plainStyle;
    public static final ValueTable mainGroupStyle = plainStyle;
    public static final ValueTable sideGroupStyle = plainStyle;
    public static final ValueTable gridGroupStyle = plainStyle;
    public static final ValueTable rootGroupStyle = plainStyle;
    public static final ValueTable bannerStyle = Constants.bannerStyle;

    /**
     * The capacity of 76 is well above the seventeen entries the static block stores, so with the
     * default load factor the table does not rehash while they are added.
     */
    public static final Hashtable styles = new Hashtable(76);
    /**
     * appContext, display and controller are not assigned in this class and read null until set.
     */
    public static AppState appContext;
    public static Display display;
    public static InputHandler controller;
    /**
     * Final yet assigned in the static block, which must give each exactly one value before class
     * initialization ends.
     */
    public static final Command okCommand;
    public static final Command cancelCommand;

    static {
        // Styles addressable by a one-character code
        styles.put("0", boldLabelStyle);
        // The codes run "0" to "9" then "A" to "G"; the block runs after all field initializers
        // above, so every style stored is already built and non-null.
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
        // Type 4 is Command.OK and type 3 Command.CANCEL; the third argument is the priority,
        // where a lower number ranks first, so okCommand (2) comes before cancelCommand (3).
        okCommand = new Command("OK", 4, 2);
        cancelCommand = new Command("Abbruch", 3, 3);
    }

    /**
     * The cache is checked whatever the cache flag says, so a name cached by an earlier call comes
     * back from the cache even when cache is false. On a miss, Image.createImage loads the
     * resource by name and throws IOException if it cannot, and nothing is stored. Only with cache
     * true is the new image stored, creating the table on first use, after which every call with
     * that name returns the same Image object.
     */
    public static final Image loadImage(String str, Object obj, boolean cache) throws IOException {
        Image cached;
        if (imageCache != null && (cached = (Image) imageCache.get(str)) != null) {
            return cached;
        }
        Image image = Image.createImage(str);
        if (cache) {
            if (imageCache == null) {
                imageCache = new Hashtable();
            }
            imageCache.put(str, image);
        }
        return image;
    }
}
