/* Stand-in for JSR-75's PIMItem (see PIM.java). */
package javax.microedition.pim;

/** One entry of a PIM list, with indexed string values per field. */
public interface PIMItem {

  int countValues(int field);

  String getString(int field, int index);
}
