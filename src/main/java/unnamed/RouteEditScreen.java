/*
 * Edits the two texts of dataStore.currentItem and saves them as a new PendingList record.
 * getDisplayable puts two captioned input fields on the menu and fills them from the item's title
 * and subtitle. cmdEdit or event 0 saves and then returns to the screen in mode. cmdBack first
 * shows a message if either text changed, while event 1 returns without checking.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class RouteEditScreen extends BaseScreen {
  private LabelItem2 menu = new LabelItem2(controller.getText((short)17), Constants.menuStyle);
  private NumericInputField fromField;
  private NumericInputField toField;
  private WrappedText fromRow = new WrappedText(null, controller.getText((short)0), Constants.boldStyle);
  private WrappedText toRow = new WrappedText(null, controller.getText((short)1), Constants.boldStyle);
  private int speedValue;
  private int timeValue;

  public RouteEditScreen() {
    fromField = new NumericInputField(null, null, 256, 0, Constants.inputStyle);
    toField = new NumericInputField(null, null, 256, 0, Constants.inputStyle);

    menu.addCommand(cmdEdit);
    menu.addCommand(cmdBack);
    menu.setCommandListener(this);
  }

  public final Displayable getDisplayable() {
    menu.addItem(fromRow);
    menu.addItem(fromField);
    menu.addItem(toRow);
    menu.addItem(toField);

    ListItem current = dataStore.currentItem;
    fromField.setText5(current.getTitle());
    toField.setText5(current.getSubtitle());
    // The end and start values are carried unchanged into the created entry; only the texts are
    // edited here.
    speedValue = current.getEnd();
    timeValue = current.getStart();
    return menu;
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == cmdEdit) {
      if (save()) {
        presenter.showScreen(mode, false);
      }
    } else if (command == cmdBack) {
      if (isModified()) {
        presenter.showMessage(controller.getText((short)18), controller.getText((short)19), 3);
      } else {
        presenter.showScreen(mode, false);
      }
    }
  }

  /**
   * Events 0 and 1 are handled here and return false; every other event returns true.
   */
  public final boolean accepts(int event) {
    if (event == 0) {
      if (save()) {
        presenter.showScreen(mode, false);
      }
      return false;
    }

    if (event == 1) {
      presenter.showScreen(mode, false);
      return false;
    }

    return true;
  }

  private boolean save() {
    // Nothing is saved while PendingList is dirty.
    if (PendingList.getInstance().dirty) {
      presenter.showMessage(controller.getText((short)69), controller.getText((short)306), 4);
      return false;
    }

    if (fromField.getLength() == 0 || toField.getLength() == 0) {
      presenter.showMessage(controller.getText((short)20), controller.getText((short)22), 4);
      return false;
    }

    ListItem current = dataStore.currentItem;
    // An edited record is removed before its replacement is created, and a failed removal stops
    // the save. Any other item stays where it is, and a new record is simply added.
    if ((current instanceof RecordEntry) && !PendingList.getInstance().removeEntry((RecordEntry)current)) {
      presenter.showMessage(controller.getText((short)20), controller.getText((short)311), 4);
      return false;
    }

    RecordEntry created = PendingList.getInstance().createEntry(0, fromField.getText(), toField.getText(), speedValue, timeValue, (String[][])null);
    // The favourite on display (selectedEntry, screen 5) follows the edit only when the edited
    // item was a record.
    if (current instanceof RecordEntry) {
      dataStore.selectedEntry = created;
    }
    dataStore.currentItem = created;
    return true;
  }

  private boolean isModified() {
    ListItem current = dataStore.currentItem;
    return !fromField.getText().equals(current.getTitle()) || !toField.getText().equals(current.getSubtitle());
  }

  public final void onShow() {
    // getDisplayable adds the four rows on every call, so the menu is emptied here first.
    menu.clear();
  }
}
