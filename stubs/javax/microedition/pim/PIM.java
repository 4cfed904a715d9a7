/*
 * Stand-in for the JSR-75 PIM API (javax.microedition.pim), which the host emulator lacks.
 * Only the members the app calls. The phone's address book is read from the text file that the
 * system property "wmmg.contacts" names; without it the address book is empty.
 */
package javax.microedition.pim;

/** Entry point of the personal information API: opens the address book. */
public abstract class PIM {

  public static final int CONTACT_LIST = 1;
  public static final int READ_ONLY = 1;

  private static PIM instance;

  protected PIM() {
  }

  public static synchronized PIM getInstance() {
    if (instance == null) {
      instance = new PIM() {
        public PIMList openPIMList(int pimListType, int mode) throws PIMException {
          if (pimListType != CONTACT_LIST) {
            throw new PIMException("List type not supported: " + pimListType);
          }
          return new AddressBook(System.getProperty("wmmg.contacts"));
        }
      };
    }
    return instance;
  }

  public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
