/*
 * Builds a form with two captioned value fields filled from the data store's selected entry, and
 * turns its commands and keys into screen switches by number through the presenter. getDisplayable
 * adds the fields and commands, and onShow clears and removes them. confirmCommand and the -8 key
 * show one of two messages, chosen by the pending list's dirty flag. accepts handles action 0 by
 * removing the captured entry from the pending list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the name and description of dataStore.selectedEntry and offers commands that use it as
 * start, destination or map target, or edit or delete it.
 */
public final class NavigationScreen extends BaseScreen implements Callback {

    private RecordEntry selected;
    private LabelItem2 form;
    private WrappedText firstField;
    private WrappedText fromItem;
    private WrappedText secondField;
    private WrappedText toItem;
    private Command confirmCommand;
    /**
     * Shared PendingList instance: its dirty flag chooses the message pair, and accepts removes
     * entries from it.
     */
    private PendingList sessionStatus;

    public NavigationScreen() {
        this.sessionStatus = PendingList.getInstance();
        this.form = new LabelItem2(controller.getText((short) 23), Constants.menuStyle);
        this.firstField = new WrappedText((String) null, controller.getText((short) 0), Constants.boldStyle);
        this.secondField = new WrappedText((String) null, controller.getText((short) 1), Constants.boldStyle);
        this.confirmCommand = new Command(controller.getText((short) 124), 1, 2);
        this.form.setCommandListener(this);
        this.form.arrow = this;
    }

    /**
     * Fields and commands are added on every call. onShow clears the form and removes the
     * commands. selectedEntry must be non-null.
     */
    public final Displayable getDisplayable() {
        // The two value fields are created again on each call, while the caption fields are
        // created once in the constructor and added again each time.
        this.fromItem = new WrappedText((String) null, (String) null, Constants.normalLabelStyle);
        this.toItem = new WrappedText((String) null, (String) null, Constants.normalLabelStyle);
        this.form.addItem(this.firstField);
        this.form.addItem(this.fromItem);
        this.form.addItem(this.secondField);
        this.form.addItem(this.toItem);
        // The entry is captured here, so later changes to selectedEntry do not affect this screen's
        // commands.
        this.selected = this.dataStore.selectedEntry;
        this.fromItem.setText(this.selected.name);
        this.toItem.setText(this.selected.label);
        this.addCommands();
        return this.form;
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == cmdPrimary) {
            this.dataStore.currentItem = this.selected;
            this.presenter.showScreen(6, true);
        } else if (command == cmdSecondary) {
            this.presenter.showScreen(this.mode, false);
        } else if (command == cmdOpen) {
            // cmdOpen stores the entry as the start point and cmdRefresh stores it as the end
            // point. Both then open screen 3.
            this.dataStore.setStartPoint(this.selected);
            this.presenter.showScreen(3, false);
        } else if (command == cmdRefresh) {
            this.dataStore.setEndPoint(this.selected);
            this.presenter.showScreen(3, false);
        } else if (command == cmdSave) {
            MapController mapController;
            (mapController = this.dataStore.core).setViewport(this.selected.size, this.selected.offset, 3, true);
            this.presenter.showScreen(2, true);
        } else if (command == cmdHelp) {
            // Screen 25 sends selectedEntry; opened from screen 5 it offers the favourite as the
            // source.
            this.dataStore.selectedEntry = this.selected;
            this.presenter.showScreen(25, true);
        } else if (command == this.confirmCommand) {
            // Dirty selects message texts 69 and 306 with argument 4; otherwise texts 26 and 27
            // with argument 3 are used.
            if (this.sessionStatus.dirty) {
                this.presenter.showMessage(controller.getText((short) 69), controller.getText((short) 306), 4);
            } else {
                this.presenter.showMessage(controller.getText((short) 26), controller.getText((short) 27), 3);
            }
        } else if (command == cmdMenu) {
            this.dataStore.getSettings().showLocation(this.selected.size, this.selected.offset);
        }
    }

    /**
     * keyCode 8 always opens screen 3 after storing the entry. It becomes the end point when a
     * start point exists or isAudible is true; otherwise it becomes the start point. E.g. no start
     * point and isAudible false makes it the start point. Key -8 repeats the confirmCommand
     * branch. Any other key returns false.
     */
    public final boolean handleKey(int key, int keyCode) {
        if (keyCode == 8) {
            ListItem startPoint = this.dataStore.getStartPoint();
            AudioEngine receiver = AudioEngine.getInstance();
            if (startPoint == null) {
                // 无起点时：接收器可用则设为终点，否则设为起点
                if (receiver.isAudible()) {
                    this.dataStore.setEndPoint(this.selected);
                } else {
                    this.dataStore.setStartPoint(this.selected);
                }
            } else {
                this.dataStore.setEndPoint(this.selected);
            }
            this.presenter.showScreen(3, false);
            return true;
        } else if (key != -8) {
            return false;
        } else {
            if (this.sessionStatus.dirty) {
                this.presenter.showMessage(controller.getText((short) 69), controller.getText((short) 306), 4);
            } else {
                this.presenter.showMessage(controller.getText((short) 26), controller.getText((short) 27), 3);
            }
            return true;
        }
    }

    /**
     * 添加导航上下文菜单命令
     */
    private void addCommands() {
        // The same eight commands are removed in removeCommands, so the two lists must be changed
        // together.
        this.form.addCommand(cmdRefresh);
        this.form.addCommand(cmdOpen);
        this.form.addCommand(cmdSave);
        this.form.addCommand(cmdHelp);
        this.form.addCommand(cmdPrimary);
        this.form.addCommand(this.confirmCommand);
        this.form.addCommand(cmdSecondary);
        this.form.addCommand(cmdMenu);
    }

    /**
     * 移除导航上下文菜单命令
     */
    private void removeCommands() {
        this.form.removeCommand(cmdRefresh);
        this.form.removeCommand(cmdOpen);
        this.form.removeCommand(cmdSave);
        this.form.removeCommand(cmdHelp);
        this.form.removeCommand(cmdPrimary);
        this.form.removeCommand(this.confirmCommand);
        this.form.removeCommand(cmdSecondary);
        this.form.removeCommand(cmdMenu);
    }

    /**
     * Only action 0 has an effect: it removes the captured entry, returns to the screen numbered
     * by mode and answers false. Every other action answers true.
     */
    public final boolean accepts(int action) {
        switch (action) {
            case 0:
                this.sessionStatus.removeEntry(this.selected);
                this.presenter.showScreen(this.mode, false);
                return false;
            default:
                return true;
        }
    }

    public final void onShow() {
        this.form.clear();
        this.removeCommands();
    }

}
