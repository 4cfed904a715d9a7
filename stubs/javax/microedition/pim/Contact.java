/* Stand-in for JSR-75's Contact (see PIM.java). Field ids are the JSR-75 constants. */
package javax.microedition.pim;

/** An address book entry. */
public interface Contact extends PIMItem {

  int EMAIL = 103;
  int FORMATTED_NAME = 105;
  int TEL = 115;
}
