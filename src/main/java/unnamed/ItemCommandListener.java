package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives commands activated on an Item, together with the Item that carries them.
 */
public interface ItemCommandListener {
    public void commandAction2(Command c, Item source); // a Command was activated with a given parent Item
}
