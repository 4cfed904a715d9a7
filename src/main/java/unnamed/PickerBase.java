package unnamed;

import javax.microedition.pim.Contact;

/**
 * Step state of the other version's send-a-place wizard (PickerScreen, ChoiceListScreen): the
 * step, the chosen kind and channel, the phone-book entries, the picked value and its label.
 * This version's wizard is PlaceSearchScreen.
 */
public abstract class PickerBase extends BaseScreen {
    /** Current step (0 kind .. 8 commit). */
    public int state;
    /** Kind of place: 1 GPS, 2 current location, 3 route end, 4 route, 5 favourite. */
    public int kind;
    /** Channel: 1 e-mail, 2 phone. */
    public int pickType;
    /** Which kinds step 0 offers (bits 1, 2, 4, 8, 16 for kinds 1 to 5). */
    public int flags;
    /** Phone-book entries listed in step 4. */
    public Contact[] entries;
    /** Contact field read from an entry: e-mail or phone. */
    public int fieldId;
    /** Entry with several values for fieldId (step 6). */
    public Contact selectedRecord;
    /** Recipient chosen or typed. */
    public String pendingName;
    /** Label chosen in step 7. */
    public String selectedLabel;

    /** Rebuilds the list for the new step. */
    public abstract void update();

    /** Shows the list again after a step. */
    public final void finishStep() {
        update();
    }

    /** Leaves the wizard to the screen it was opened from. */
    public final void goBack() {
        presenter.showScreen(mode, false);
    }
}
