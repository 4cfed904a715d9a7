/* Stand-in for JSR-75's PIMList (see PIM.java). */
package javax.microedition.pim;

import java.util.Enumeration;

/** A list of PIM items. */
public interface PIMList {

  Enumeration items() throws PIMException;

  void close() throws PIMException;
}
