/*
 * Builds every shared style once at class initialization and keeps, beside them, a lookup of some
 * styles by a one-character key, the two shared dialog commands, a few mutable globals and an
 * image loader with an optional cache. Each style is a ValueTable made from twelve ints, a Font, a
 * painter or null, two more references and a pair of arrays giving short keys and their values
 * index by index. Many tables hold another table among those values, so a table must be declared
 * below any table it names. The static block runs after all style fields are set and fills the key
 * lookup and the commands. Only loadImage reads or writes imageCache.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Constants {
	/**
	 * Null until loadImage first stores an image; its keys are the resource paths given to
	 * loadImage.
	 */
	public static Hashtable imageCache;

	/**
	 * In MIDP, Font.getFont(0, 0, 0) is the system face, plain style, medium size; every table
	 * below that names defaultFont shares this one Font.
	 */
	public static final Font defaultFont = Font.getFont(0, 0, 0);
	public static final ValueTable boldStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1 , 0, 0, defaultFont, null, null, null, null, null);

	public final static ValueTable indentStyle = new ValueTable(0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont, null,
			null, null, null, null);
	/**
	 * The last two arrays pair by index: here key 5 goes with "normal" and key 4 with Integer 2,
	 * so both arrays must keep the same length. In every table in this class, key 5 appears
	 * together with key 4.
	 */
	public final static ValueTable normalLabelStyle = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont,
			null, null, null, new short[]{5, 4}, new Object[]{"normal", new Integer(2)});
	public final static ValueTable shadowStyle = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9251, 0, defaultFont,
			null, null, null, null, null);
	public final static ValueTable bannerStyle = new ValueTable(0, 8, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont,
			null, null, null, null, null);
	/**
	 * Font.getFont(0, 0, 8) is the system face, plain, small; greyBoxStyle and blueBoxStyle differ
	 * only in the colour value given to SolidFill.
	 */
	public final static ValueTable greyBoxStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0,
			Font.getFont(0, 0, 8), new SolidFill(10066329), null, null, null, null);
	public final static ValueTable blueBoxStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0,
			Font.getFont(0, 0, 8), new SolidFill(11259135), null, null, null, null);
	public final static ValueTable equalStyle = new ValueTable(0, 0, 0, 0, 1, 1, 0, 0, 1, 1, 2048, 0, defaultFont,
			null, null, null, new short[]{5, 4}, new Object[]{"equal", new Integer(2)});
	public final static ValueTable offsetStyle = new ValueTable(5, 0, 3, -3, 0, 0, 0, 0, 0, 0, 1, 0,
			Font.getFont(0, 1, 8), null, null, null, null, null);
	public final static ValueTable captionStyle = new ValueTable(0, 8, 0, -2, 0, 0, 0, 0, 0, 0, 4147, 0, defaultFont,
			new SolidFill(16777215), null, null, null, null);
	public final static ValueTable equalBorderStyle = new ValueTable(0, 0, 0, 0, 1, 1, 2, 2, 1, 1, 2048, 0,
			defaultFont, null, null, null, new short[]{5, 4}, new Object[]{"equal", new Integer(2)});
	public final static ValueTable spacerStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, defaultFont, null,
			null, null, null, null);
	public final static ValueTable smallTextStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
			Font.getFont(0, 2, 0), null, null, null, null, null);
	/**
	 * Same arguments as offsetStyle2 except the twelfth int.
	 */
	public final static ValueTable offsetRedStyle = new ValueTable(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 16711680,
			Font.getFont(0, 1, 8), null, null, null, null, null);
	/**
	 * Font face 64 is MIDP's proportional face; wideTintStyle takes the same twelve ints bar the
	 * last, with a bold font and a fill.
	 */
	public final static ValueTable wideStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 0,
			Font.getFont(64, 0, 0), null, null, null, null, null);
	/**
	 * Same arguments as bannerStyle, yet a separate instance: the two differ by identity, and
	 * changing the arguments of one leaves the other as it is.
	 */
	public final static ValueTable compactStyle = new ValueTable(0, 8, 0, 0, 0, 1, 1, 1, 1, 1, 4147, 0, defaultFont,
			null, null, null, null, null);
	public final static ValueTable mediumTextStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
			Font.getFont(0, 1, 0), null, null, null, null, null);
	/**
	 * numberedStyle2 differs from this table only in its third and fourth ints, five here and two
	 * there.
	 */
	public final static ValueTable numberedStyle = new ValueTable(0, 0, 5, 5, 2, 2, 2, 2, 2, 2, 51, 0,
			Font.getFont(0, 1, 8), null, null, null, new short[]{7}, new Object[]{new Integer(4)});
	public final static ValueTable bulletStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0,
			Font.getFont(0, 0, 8), null, null, null, null, null);
	public final static ValueTable offsetStyle2 = new ValueTable(0, 0, 2, -3, 0, 0, 0, 0, 0, 0, 1, 0,
			Font.getFont(0, 1, 8), null, null, null, null, null);
	public final static ValueTable wideTintStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 1, 2, 2, 2051, 16777215,
			Font.getFont(64, 1, 0), new SolidFill(2112873), null, null, null, null);
	public final static ValueTable whiteCaptionStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10240, 0,
			defaultFont, new SolidFill(16777215), null, null, new short[]{36}, new Object[]{new Integer(16777215)});
	public final static ValueTable boxStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 17, 0,
			Font.getFont(0, 0, 8), new SolidFill(15922938), null, null, null, null);
	public final static ValueTable gapStyle = new ValueTable(0, 0, 4, 1, 0, 0, 1, -2, 1, 1, 4147, 0, defaultFont, null,
			null, null, null, null);
	public final static ValueTable whiteBorderStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0,
			defaultFont, new SolidFill(15922938), null, null, new short[]{36}, new Object[]{new Integer(16777215)});
	/**
	 * The string slot holds a classpath resource path, the same one favoriteStyle uses.
	 */
	public final static ValueTable favoriteIconStyle = new ValueTable(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 49, 0,
			Font.getFont(0, 0, 8), null, null, "/favoitem.png", null, null);
	public final static ValueTable zeroNumberStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 0, defaultFont,
			null, null, null, new short[]{7}, new Object[]{new Integer(0)});
	public final static ValueTable boldBoxStyle = new ValueTable(6, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(0, 1, 0), null, null, null, null, null);
	public final static ValueTable tintedTextStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10241, 0,
			Font.getFont(0, 1, 8), new SolidFill(15922938), null, null, null, null);
	public final static ValueTable largeTextStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
			Font.getFont(0, 4, 0), null, null, null, null, null);
	/**
	 * Font.getDefaultFont() is called separately from defaultFont, so this table's Font need not
	 * be the shared instance.
	 */
	public final static ValueTable shadowedDefaultStyle = new ValueTable(2, 2, 0, 0, 6, 4, 1, 1, 1, 1, 0, 0,
			Font.getDefaultFont(), new RoundFill(15659493, 8, 8), null, null, null, null);
	public final static ValueTable narrowStyle = new ValueTable(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 1, 0,
			Font.getFont(0, 0, 8), null, null, null, null, null);
	public final static ValueTable smallPlainStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1024, 0,
			Font.getFont(0, 0, 0), null, null, null, null, null);
	public final static ValueTable tallStyle = new ValueTable(0, 0, 0, 0, 10, 8, 1, 1, 1, 1, 0, 16777215,
			Font.getFont(0, 1, 0), new RoundFill(2112873, 8, 8), null, null, null, null);
	public final static ValueTable numberedStyle2 = new ValueTable(0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 51, 0,
			Font.getFont(0, 1, 8), null, null, null, new short[]{7}, new Object[]{new Integer(4)});
	public final static ValueTable plainBoldStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
			Font.getFont(0, 1, 8), null, null, null, null, null);
	/**
	 * Same ints and font as checkedStyle; only the first BorderBox value and the missing key 7
	 * entry set it apart.
	 */
	public final static ValueTable trimmedStyle = new ValueTable(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(0, 1, 8), new BorderBox(0, 0, 2), null, null, null, null);
	/**
	 * Held under key 1 by commaListStyle, sectionStyle, sectionStyle2, sectionStyle3,
	 * sectionHeaderStyle and alertStyle, and stored under "0" in stylesByKey, so a change here
	 * shows in all of them.
	 */
	public final static ValueTable headerStyle = new ValueTable(0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 10257, 0,
			Font.getFont(0, 1, 16), new RoundedBox2(16777215, 8, 8, 0, 2), null, null, null, null);
	public final static ValueTable titleStyle = new ValueTable(0, 0, 0, 0, 1, 5, 1, 1, 1, 1, 6177, 0,
			Font.getFont(64, 1, 16), new SolidFill(16777215), null, null, null, null);
	public final static ValueTable listItemStyle = new ValueTable(0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 10256, 0,
			Font.getFont(0, 0, 8), null, null, null, new short[]{36}, new Object[]{new Integer(16777215)});
	/**
	 * checkedStyle and checkedStyle2 differ only in the third and fourth ints, three here and zero
	 * there; both carry key 7 with Integer 4.
	 */
	public final static ValueTable checkedStyle = new ValueTable(0, 0, 3, 3, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(0, 1, 8), new BorderBox(15922938, 0, 2), null, null, new short[]{7},
			new Object[]{new Integer(4)});
	public final static ValueTable checkedStyle2 = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0,
			Font.getFont(0, 1, 8), new BorderBox(15922938, 0, 2), null, null, new short[]{7},
			new Object[]{new Integer(4)});
	public final static ValueTable selectedStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 6176, 16777215,
			Font.getFont(0, 1, 0), new SolidFill(2112873), null, null, null, null);
	public final static ValueTable boldTintStyle = new ValueTable(0, 0, 2, 0, 5, 2, 2, 2, 2, 2, 2049, 16777215,
			Font.getFont(0, 1, 8), new SolidFill(2112873), null, null, null, null);
	/**
	 * Held under key 1 by defaultMenuStyle and menuStyle and stored under "3" in stylesByKey, so
	 * changes here reach all three.
	 */
	public final static ValueTable countStyle = new ValueTable(5, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0,
			Font.getFont(0, 0, 8), new BorderBox(16777215, 0, 1), null, null, null, null);
	public final static ValueTable pickedStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0, defaultFont,
			new BorderBox(15922938, 0, 1), null, null, new short[]{4}, new Object[]{new Integer(1)});
	public final static ValueTable favoriteStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10289, 0,
			Font.getFont(0, 0, 8), new BorderBox(16777215, 0, 1), null, "/favoitem.png", null, null);
	public final static ValueTable tintedHeaderStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10289, 0,
			Font.getFont(0, 1, 0), new BorderBox(15922938, 0, 1), null, null, null, null);

	/**
	 * Key 1 here holds headerStyle. In every table that has key 1, its value is another
	 * ValueTable, which is why those referenced tables sit higher in the file.
	 */
	public final static ValueTable commaListStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10259, 0,
			defaultFont, new SolidFill(15922938), null, null, new short[]{5, 4, 1},
			new Object[]{"-1,60", new Integer(2), headerStyle});
	/**
	 * The key arrays are not kept in ascending order: this one lists 1, 47, 36 and
	 * sectionFooterStyle lists 36 before 1.
	 */
	public final static ValueTable listBoxStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 0, 1, 1, 2048, 0, defaultFont,
			new SolidFill(16777215), null, null, new short[]{1, 47, 36},
			new Object[]{tintedHeaderStyle, new Integer(0), new Integer(16777215)});
	public final static ValueTable pagerStyle = new ValueTable(8, 8, 2, -17, 0, 0, 2, -17, 1, 1, 5139, 0, defaultFont,
			new SolidFill(16777215), null, null, new short[]{1}, new Object[]{titleStyle});
	public final static ValueTable defaultMenuStyle = new ValueTable(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 10257, 0,
			Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{4, 1},
			new Object[]{new Integer(1), countStyle});
	public final static ValueTable menuItemStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10291, 0, defaultFont,
			new SolidFill(16777215), null, null, new short[]{4, 1, 36},
			new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
	/**
	 * OPTION_LIST_STYLE and theme are this same instance, so any change here reaches both aliases
	 * together.
	 */
	public final static ValueTable selectionBoxStyle = new ValueTable(2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 16777215,
			Font.getFont(0, 1, 0), new BorderBox(16777215, 2112873, 2), null, null, new short[]{1, 16},
			new Object[]{boldTintStyle, new Integer(2112873)});
	public final static ValueTable reversedListStyle = new ValueTable(0, 0, 0, 1, 1, 1, 0, -2, 1, 11, 4147, 0,
			defaultFont, null, null, null, new short[]{5, 4, 1}, new Object[]{"60,-1", new Integer(2), titleStyle});
	public final static ValueTable menuStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0, defaultFont,
			new SolidFill(16777215), null, null, new short[]{4, 1, 36},
			new Object[]{new Integer(1), countStyle, new Integer(16777215)});
	/**
	 * sectionStyle2 has the same arguments, and sectionStyle3 differs only in its first int, three
	 * instead of zero; all three are separate instances.
	 */
	public final static ValueTable sectionStyle = new ValueTable(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0,
			Font.getDefaultFont(), new RoundedBox2(16777215, 8, 8, 0, 1), null, null, new short[]{1},
			new Object[]{headerStyle});
	public final static ValueTable sectionHeaderStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0,
			defaultFont, new SolidFill(15922938), null, null, new short[]{1, 36},
			new Object[]{headerStyle, new Integer(16777215)});
	public final static ValueTable sectionFooterStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0,
			defaultFont, new SolidFill(15922938), null, null, new short[]{36, 1},
			new Object[]{new Integer(16777215), checkedStyle2});
	/**
	 * Same as menuItemStyle except the eleventh int.
	 */
	public final static ValueTable highlightMenuStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10257, 0,
			defaultFont, new SolidFill(16777215), null, null, new short[]{4, 1, 36},
			new Object[]{new Integer(1), favoriteStyle, new Integer(16777215)});
	public final static ValueTable tabStyle = new ValueTable(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 10241, 0,
			Font.getFont(0, 0, 8), new SolidFill(16777215), null, null, new short[]{1, 36},
			new Object[]{listItemStyle, new Integer(16777215)});
	public final static ValueTable optionStyle = new ValueTable(1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 10257, 0,
			Font.getDefaultFont(), new SolidFill(15922938), null, null, new short[]{4, 1},
			new Object[]{new Integer(1), pickedStyle});
	/**
	 * Key 37 takes ValueTable.TRUE_VALUE, as in iconDialogStyle. confirmStyle shares these ints
	 * and this painter but holds Integer 4 and checkedStyle2 instead, and has no key 37.
	 */
	public final static ValueTable dialogStyle = new ValueTable(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 10291, 0, defaultFont,
			new SolidFill(15922938), null, null, new short[]{5, 4, 37, 1},
			new Object[]{"equal", new Integer(2), ValueTable.TRUE_VALUE, checkedStyle});
	public final static ValueTable alertStyle = new ValueTable(0, 0, 0, -2, 1, 1, 1, 1, 1, 1, 10259, 0, defaultFont,
			new SolidFill(15922938), null, null, new short[]{1, 5, 4},
			new Object[]{headerStyle, "-1,40", new Integer(2)});
	public final static ValueTable iconDialogStyle = new ValueTable(0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 10259, 0,
			defaultFont, new ImagePainter(15922938, "/mainback.png", -1, 33), null, null,
			new short[]{5, 4, 37, 1, 36},
			new Object[]{"equal", new Integer(3), ValueTable.TRUE_VALUE, checkedStyle, new Integer(16777215)});
	public final static ValueTable sectionStyle2 = new ValueTable(0, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0,
			Font.getDefaultFont(), new RoundedBox2(16777215, 8, 8, 0, 1), null, null, new short[]{1},
			new Object[]{headerStyle});
	public final static ValueTable sectionStyle3 = new ValueTable(3, 0, 2, 5, 4, 2, 2, 2, 2, 2, 10257, 0,
			Font.getDefaultFont(), new RoundedBox2(16777215, 8, 8, 0, 1), null, null, new short[]{1},
			new Object[]{headerStyle});
	/**
	 * promptStyle repeats these arguments except the third int, five here and zero there.
	 */
	public final static ValueTable inputStyle = new ValueTable(10, 10, 5, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont,
			new BorderBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{selectedStyle});
	public final static ValueTable footerStyle = new ValueTable(0, 3, 4, 1, 0, 0, 1, -2, 1, 1, 4147, 0, defaultFont,
			null, null, null, new short[]{1}, new Object[]{titleStyle});
	public final static ValueTable confirmStyle = new ValueTable(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 10291, 0,
			defaultFont, new SolidFill(15922938), null, null, new short[]{5, 4, 1},
			new Object[]{"equal", new Integer(4), checkedStyle2});
	public final static ValueTable promptStyle = new ValueTable(10, 10, 0, 0, 1, 1, 1, 1, 1, 1, 2048, 0, defaultFont,
			new BorderBox(16777215, 0, 1), null, null, new short[]{1}, new Object[]{selectedStyle});

	/**
	 * The empty style: no margins, padding, painter or sub-styles. It is the label style of an item
	 * whose style names none, and Item.applyStyle keeps an item's own flags when given it.
	 */
	public final static ValueTable NO_STYLE = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont,
			null, null, null, null, null);
	/**
	 * An alias, not a copy: both names refer to one instance, so identity checks against either
	 * one match.
	 */
	public final static ValueTable EMPTY_STYLE = NO_STYLE;
	/**
	 * The pop-up command menu: the list takes the blue-barred menu style (key 1 is the focused
	 * entry, key 16 the bar colour, the text colour that of the bar text) and each entry the style
	 * with the same metrics as that focused style.
	 */
	public final static ValueTable OPTION_LIST_STYLE = selectionBoxStyle;
	public final static ValueTable OPTION_ITEM_STYLE = narrowStyle;
	/**
	 * Colours of the bars drawn over the map, read like those of the menu bar.
	 */
	public final static ValueTable theme = selectionBoxStyle;
	/**
	 * Scrolling navigator line of the screens: bold small text.
	 */
	public final static ValueTable NAME_BLACKBERRY_BOLD = plainBoldStyle;
	/**
	 * The itinerary (BrowseScreen): the list takes the form style of the other lists; its rows are
	 * plain, grey while selected and light blue for the current step (same metrics).
	 */
	public final static ValueTable MENU_STYLE = menuStyle;
	public final static ValueTable STYLE_NORMAL = listItemStyle;
	public final static ValueTable STYLE_SELECTED = greyBoxStyle;
	public final static ValueTable STYLE_CURRENT = blueBoxStyle;
	/**
	 * Help pages (HelpScreen): the list takes the form style of the other lists, the text runs
	 * frameless styles (so runs flow together) for text, heading, sub-heading and note.
	 */
	public final static ValueTable HELP_LIST_STYLE = menuStyle;
	/**
	 * Same arguments as NO_STYLE but its own instance, so it is not identical to NO_STYLE.
	 */
	public final static ValueTable HELP_TEXT_STYLE = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, defaultFont,
			null, null, null, null, null);
	/**
	 * Going by the MIDP style and size constants, headings get bold large, sub-headings bold
	 * medium and notes italic small.
	 */
	public final static ValueTable HELP_HEADING_STYLE = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2112873,
			Font.getFont(0, 1, 16), null, null, null, null, null);
	public final static ValueTable HELP_SUBHEADING_STYLE = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			Font.getFont(0, 1, 0), null, null, null, null, null);
	public final static ValueTable HELP_NOTE_STYLE = new ValueTable(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8421504,
			Font.getFont(0, 2, 8), null, null, null, null, null);

	// styles looked up by a single-character key
	public final static Hashtable stylesByKey = new Hashtable(71);

	/**
	 * Both are final and null, so whatever reads them gets null.
	 */
	public static final Renderable fallbackPainter = null;
	public static final BaseState fallbackBorder = null;

	/**
	 * Shared mutable globals, null until a caller assigns them; this class never sets them.
	 */
	public static FocusListener currentScreen;
	public static Display display;
	public static StatusPoller appController;

	/**
	 * Blank finals that get their values in the static block.
	 */
	public final static Command okCommand;
	public final static Command cancelCommand;

	static {
		// Runs after every style field above is set, so no stored value is null; Hashtable.get of
		// any key other than "0" to "9" and "A" returns null.
		stylesByKey.put("0", headerStyle);
		stylesByKey.put("1", tintedHeaderStyle);
		stylesByKey.put("2", titleStyle);
		stylesByKey.put("3", countStyle);
		stylesByKey.put("4", favoriteStyle);
		stylesByKey.put("5", boldTintStyle);
		stylesByKey.put("6", checkedStyle2);
		stylesByKey.put("7", listItemStyle);
		stylesByKey.put("8", pickedStyle);
		stylesByKey.put("9", checkedStyle);
		stylesByKey.put("A", selectedStyle);
		// Command types 4 and 3 are MIDP's OK and CANCEL; priorities 2 and 3 order them, with the
		// lower number first.
		okCommand = new Command("OK", 4, 2);
		cancelCommand = new Command("Abbruch", 3, 3);
	}

	/**
	 * No instances; every member is static.
	 */
	private Constants() {}

	/**
	 * Looks in the cache first, whatever cacheIt says, and returns a hit directly. On a miss it
	 * loads with Image.createImage and stores the result only when cacheIt is true. Example: with
	 * no cache, loadImage("/favoitem.png", o, false) loads without storing, so each such call
	 * loads again; after one call with true, later calls with either flag return that same Image.
	 */
	public static final Image loadImage(final String filename, final Object trap, final boolean cacheIt)
											throws IOException {
		if (Constants.imageCache != null) {
			Image result = (Image) Constants.imageCache.get(filename);
			if (result != null) {
				return result;
			}
		}
		// An IOException thrown here leaves the cache unchanged.
		Image result = Image.createImage(filename);
		if (cacheIt) {
			// The cache is created on the first store, so if no caller ever caches, it is never
			// allocated.
			if (Constants.imageCache == null) {
				Constants.imageCache = new Hashtable();
			}
			Constants.imageCache.put(filename, result);
		}
		return result;
	}
}
