package wmmg;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the application MIDlet. It gives the rest of the program the running MIDlet, its
 * language property and a way to end the application.
 */
public abstract class MIDletBoot extends MIDlet {

  /**
   * The MIDlet that was constructed last; there is only one per application.
   */
  private static MIDletBoot boot;

  protected MIDletBoot() {
    boot = this;
  }

  /**
   * The running MIDlet.
   */
  public final MIDletBoot getBoot() {
    return boot;
  }

  /**
   * The language code the application was built for (JAD/manifest property WF-Language, e.g.
   * "DE_A1"); null when it is not set.
   */
  public final String getLanguageName() {
    return getAppProperty("WF-Language");
  }

  /**
   * Saves the application state and ends the MIDlet.
   */
  public final void exit() {
    destroyApp(true);
    notifyDestroyed();
  }

  /**
   * Narrowed so exit can call it: subclasses save here and throw nothing.
   */
  public abstract void destroyApp(boolean unconditional);
}
