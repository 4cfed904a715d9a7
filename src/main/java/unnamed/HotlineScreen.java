/*
 * Shows a numbered menu of ten requests whose labels come from the controller's texts. Picking one
 * by digit key or by the help command stores a dial request in dataStore and switches to screen
 * 14. The secondary command goes back to the screen for mode. The row at position i corresponds to
 * codes[i], which is stored as dataStore.lastError.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class HotlineScreen extends BaseScreen implements Callback {
    private ChoiceList menu;
    /**
     * Parallel to the menu rows: the entry at i belongs to the row at position i, so both must
     * stay in the same order.
     */
    private final String[] codes;

    public HotlineScreen() {
        this.codes = new String[] { "f002", "f001", "f005", "f007", "f003",
                "f00c", "f008", "f009", "f006", "f00a" };

        this.menu = new ChoiceList(controller.getText((short) 388), 3,
                Constants.MENU_STYLE);
        this.menu.addCommand(BaseScreen.cmdSecondary);
        this.menu.removeCommand(ChoiceList.selectCommand);
        this.menu.setActionCommand(BaseScreen.cmdHelp);
        this.menu.owner = this;
        this.menu.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        final String[] requestNames = new String[10];
        requestNames[0] = controller.getText((short) 428);
        requestNames[1] = controller.getText((short) 378);
        requestNames[2] = controller.getText((short) 382);
        requestNames[3] = controller.getText((short) 384);
        requestNames[4] = controller.getText((short) 380);
        requestNames[5] = controller.getText((short) 381);
        requestNames[6] = controller.getText((short) 385);
        requestNames[7] = controller.getText((short) 386);
        requestNames[8] = controller.getText((short) 383);
        requestNames[9] = controller.getText((short) 387);
        // The list is kept between showings, so its rows are built anew each time.
        this.menu.clearItems();
        // Rows 0 to 8 are labelled with their 1-based numbers; for example, i 0 gives "1. "
        // followed by the first name. The tenth row is labelled 0 to match the last digit key.
        for (int i = 0; i < requestNames.length - 1; ++i) {
            this.menu.addItem(new StringBuffer().append(i + 1).append(". ")
                    .append(requestNames[i]).toString(), null,
                    Constants.favoriteStyle);
        }
        this.menu.addItem(new StringBuffer().append("0. ")
                .append(requestNames[9]).toString(), null,
                Constants.favoriteStyle);
        return this.menu;
    }

    public final void commandAction(final Command cmd,
            final Displayable d) {
        if (cmd == BaseScreen.cmdSecondary) {
            presenter.showScreen(mode, false);
            return;
        }
        if (cmd == BaseScreen.cmdHelp) {
            // getSelection gives the highlighted row, which is used as the index into codes.
            this.dialNumber(this.menu.getSelection());
        }
    }

    public final boolean handleKey(final int type, final int key) {
        int id = 0;

        // Key codes 49 to 57 ('1' to '9') select rows 0 to 8, and 48 ('0') selects row 9; any
        // other key is left unhandled by returning false.
        if (type >= 49 && type <= 57) {
            id = type - 49;
            this.menu.setItemSelected(id, true);
        }
        else {
            if (type != 48) {
                return false;
            }
            this.menu.setItemSelected(9, true);
            id = 9;
        }
        this.dialNumber(id);
        return true;
    }

    private void dialNumber(final int id) {
        final Object url = null;
        final String phoneNumber = "+430000000000";

        dataStore.dialing = true;
        dataStore.requestBase = phoneNumber.trim();
        dataStore.lastError = this.codes[id];
        dataStore.requestType = 14;
        // returnMode records the current mode for the screen shown next.
        dataStore.returnMode = mode;
        presenter.showScreen(14, true);
    }
}
