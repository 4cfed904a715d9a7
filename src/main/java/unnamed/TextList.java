/*
 * Holds a names array and an index, both fixed at construction. The array reference is stored as
 * given.
 */
package unnamed;

public final class TextList {

  public final String[] names;
  public final int index;

  public TextList(final String[] names, final int index) {
    this.names = names;
    this.index = index;
  }

}
