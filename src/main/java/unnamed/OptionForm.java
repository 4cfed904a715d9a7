package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A form of titled sections, one under the other: each section starts with its title, and insert
 * adds an item at the end of a section. The section icons are not shown.
 */
public final class OptionForm extends Form {

	/** Index in the content of the item after the last one of each section. */
	private final int[] sectionEnds;

	public OptionForm(String title, String[] sections, Image[] icons, ValueTable style) {
		super(title, style, true);
		sectionEnds = new int[sections.length];
		for (int i = 0; i < sections.length; i++) {
			content.add(new WrappedText(null, sections[i], Resources.sectionStyle));
			sectionEnds[i] = content.size();
		}
	}

	/** Adds item as the last of section. */
	public void insert(int section, Item item) {
		content.insertItem(sectionEnds[section], item);
		for (int i = section; i < sectionEnds.length; i++) {
			sectionEnds[i]++;
		}
		repaint();
	}
}
