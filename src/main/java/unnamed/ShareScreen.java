/*
 * Builds a form for sending a request to a typed entry or to a contact's phone number.
 * getDisplayable rebuilds the form on every call with an intro label, a recipient choice when
 * contacts exist, a second label and the input field. Choosing a contact swaps the field for a
 * list of that contact's numbers. The send command puts the trimmed choice into
 * dataStore.requestBase with request type 13 and opens screen 14.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;

public final class ShareScreen extends BaseScreen
  implements Callback2
{
  private LabelItem2 shareForm = new LabelItem2(BaseScreen.controller.getText((short)309), Constants.menuStyle);

  private ChoiceMenu recipientList = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

  private ChoiceMenu phoneList = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);
  /**
   * Holds the contacts in recipientList order from entry 1 onward; entry 0 selects the typed
   * field.
   */
  private Contact[] contacts;
  private NumericInputField messageField = new NumericInputField("", null, 20, 3, Constants.inputStyle);

  public ShareScreen()
  {
    this.shareForm.addCommand(BaseScreen.cmdHelp);
    this.shareForm.addCommand(BaseScreen.cmdSecondary);
    this.shareForm.setCommandListener(this);
    this.shareForm.owner = this;
  }

  public final Displayable getDisplayable()
  {
    while (this.shareForm.size() > 0) {
      this.shareForm.removeItem(0);
    }

    this.shareForm.addLabel(BaseScreen.controller.getText((short)310) + '\n');

    // With no app state yet, a TaskLoader is queued on dataStore.menuItems.
    if (BaseScreen.dataStore.state == AppState.STATE_NONE) {
      BaseScreen.dataStore.menuItems.enqueue(new TaskLoader(1, 50, BaseScreen.controller.getText((short)250)));
    }
    this.recipientList.deleteAll();
    this.recipientList.appendItem(BaseScreen.controller.getText((short)203), null);
    this.contacts = BaseScreen.dataStore.contactList;
    if (this.contacts != null) {
      for (int i = 0; i < this.contacts.length; i++) {
        // Each contact's row label is the first value of its PIM field 105.
        String name = this.contacts[i].getString(105, 0);
        this.recipientList.appendItem(name, null);
      }
    }
    // The recipient list is added only when it holds at least one contact besides entry 0. That
    // layout (label, list, label, field) puts the field at item 3, the slot onResult replaces.
    if (this.recipientList.size() >= 2) {
      this.shareForm.addItem(this.recipientList);
    }
    this.shareForm.addLabel(BaseScreen.controller.getText((short)316));
    this.shareForm.addItem(this.messageField);

    return this.shareForm;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == BaseScreen.cmdSecondary) {
      presenter.showScreen(this.mode, false);
    } else if (command == BaseScreen.cmdHelp) {
      System.out.println("ShareWayfinderView.commandAction(): iCmdSend");

      String message = null;

      if (this.recipientList == null) {
        message = this.messageField.getText();
      }
      else if (this.recipientList != null)
      {
        // Typed text is used when there is no contact list or entry 0 is chosen; otherwise the
        // selected phone entry is sent, and nothing is sent if none is selected.
        if ((this.recipientList.size() <= 1) || (this.recipientList.getSelectedIndex() <= 0))
        {
          message = this.messageField.getText();
        }
        else {
          int phoneIndex = this.phoneList.getSelectedIndex();

          if (phoneIndex != -1) {
            message = this.phoneList.getItemLabel(phoneIndex);
          }
        }
      }

      if (message != null) {
        message = message.trim();
        // Blank input is ignored without feedback.
        if (message.length() <= 0)
          return;
        BaseScreen.dataStore.requestBase = message;
        BaseScreen.dataStore.requestType = 13;
        presenter.showScreen(14, false);
      }
    }
  }

  /**
   * Runs when the recipient choice changes. Entry 0 puts a fresh, empty field in slot 3,
   * discarding typed text; a contact refills the phone list with every value of PIM field 115.
   * Slot 3 exists here because the recipient list is only shown with contacts.
   */
  public final void onResult(Item item)
  {
    if (item == this.recipientList)
    {
      int index = this.recipientList.getSelectedIndex();

      if (index == 0)
      {
        this.messageField = new NumericInputField("", null, 20, 3, Constants.inputStyle);

        this.shareForm.setItem(3, this.messageField);
      }
      else
      {
        Contact cnt = this.contacts[(index - 1)];

        this.phoneList.deleteAll();
        for (int i = 0; i < cnt.countValues(115); i++) {
          this.phoneList.appendItem(cnt.getString(115, i), null);
        }
        this.shareForm.setItem(3, this.phoneList);
      }
    }
  }

  /**
   * Empties the form and both lists; getDisplayable adds the items back.
   */
  public final void onShow()
  {
    while (this.shareForm.size() > 0) {
      this.shareForm.removeItem(0);
    }
    this.recipientList.deleteAll();
    this.phoneList.deleteAll();
  }
}
