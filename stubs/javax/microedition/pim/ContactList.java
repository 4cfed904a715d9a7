/* Stand-in for JSR-75's ContactList (see PIM.java). */
package javax.microedition.pim;

/** The address book: a list of contacts. */
public interface ContactList extends PIMList {
}
