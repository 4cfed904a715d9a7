/*
 * Pairs a display title with the list item it refers to.
 */
package unnamed;

public final class NamedEntry extends Element {
	public final ListItem target;
	public final String title;
	public NamedEntry(String title, ListItem target) {
		this.title = title;
		this.target = target;
	}

}
