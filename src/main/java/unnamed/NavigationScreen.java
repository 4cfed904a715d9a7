package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the name and description of dataStore.activeEntry and offers commands that use it as
 * start, destination or map target, or edit or delete it.
 */
public final class NavigationScreen extends BaseScreen implements Callback {

    private RecordEntry selected;
    private LabelItem2 form;
    private Field firstField;
    private Field fromItem;
    private Field secondField;
    private Field toItem;
    private Command confirmCommand;
    private PendingList sessionStatus;

    public NavigationScreen() {
        this.sessionStatus = PendingList.getInstance();
        this.form = new LabelItem2(Localizer.get((short) 23), Constants.formStyle);
        this.firstField = new Field((String) null, Localizer.get((short) 0), Constants.labelStyle);
        this.secondField = new Field((String) null, Localizer.get((short) 1), Constants.labelStyle);
        this.confirmCommand = new Command(Localizer.get((short) 124), 1, 2);
        this.form.setCommandListener(this);
        this.form.arrow = this;
    }

    /**
     * Fields and commands are added on every call. onShow clears the form and removes the
     * commands. activeEntry must be non-null.
     */
    public final Displayable getDisplayable() {
        this.fromItem = new Field((String) null, (String) null, Constants.valueStyle);
        this.toItem = new Field((String) null, (String) null, Constants.valueStyle);
        this.form.addItem(this.firstField);
        this.form.addItem(this.fromItem);
        this.form.addItem(this.secondField);
        this.form.addItem(this.toItem);
        // The entry is captured here, so later changes to activeEntry do not affect this screen's
        // commands.
        this.selected = this.dataStore.activeEntry;
        this.fromItem.setText(this.selected.name);
        this.toItem.setText(this.selected.description);
        this.addCommands();
        return this.form;
    }

    public final void commandAction(Command command, Displayable d) {
        if (command == editCommand) {
            this.dataStore.selectedEntry = this.selected;
            this.presenter.show(6, true);
        } else if (command == backCommand) {
            this.presenter.show(this.mode, false);
        } else if (command == startCommand) {
            this.dataStore.setStart(this.selected);
            this.presenter.show(3, false);
        } else if (command == destinationCommand) {
            this.dataStore.setDestination(this.selected);
            this.presenter.show(3, false);
        } else if (command == mapCommand) {
            // The entry's size and offset are passed as the position to move to.
            MapController mapController;
            (mapController = this.dataStore.core).moveTo(this.selected.size, this.selected.offset, 3, true);
            this.presenter.show(2, true);
        } else if (command == detailsCommand) {
            this.dataStore.activeEntry = this.selected;
            this.dataStore.pendingAction = 5;
            this.dataStore.routeStep = 4;
            this.presenter.show(25, true);
        } else if (command == this.confirmCommand) {
            // Both branches only show a message; the entry is removed in accepts(0).
            if (this.sessionStatus.dirty) {
                this.presenter.showMessage(Localizer.get((short) 69), Localizer.get((short) 306), 4);
            } else {
                this.presenter.showMessage(Localizer.get((short) 26), Localizer.get((short) 27), 3);
            }
        } else if (command == locationCommand) {
            this.dataStore.getSettings().showLocation(this.selected.size, this.selected.offset);
        }
    }

    /**
     * keyCode 8 with no start point makes the entry the destination when the receiver is audible,
     * otherwise the start. With a start point, it always becomes the destination. key -8 shows the
     * same message as confirmCommand, and other keys return false.
     */
    public final boolean handleKey(int key, int keyCode) {
        if (keyCode == 8) {
            ListItem startPoint = this.dataStore.getStartPoint();
            AudioEngine receiver = AudioEngine.getInstance();
            if (startPoint == null) {
                // 无起点时：接收器可用则设为终点，否则设为起点
                if (receiver.isAudible()) {
                    this.dataStore.setDestination(this.selected);
                } else {
                    this.dataStore.setStart(this.selected);
                }
            } else {
                this.dataStore.setDestination(this.selected);
            }
            this.presenter.show(3, false);
            return true;
        } else if (key != -8) {
            return false;
        } else {
            if (this.sessionStatus.dirty) {
                this.presenter.showMessage(Localizer.get((short) 69), Localizer.get((short) 306), 4);
            } else {
                this.presenter.showMessage(Localizer.get((short) 26), Localizer.get((short) 27), 3);
            }
            return true;
        }
    }

    /**
     * 添加导航上下文菜单命令
     */
    private void addCommands() {
        this.form.addCommand(destinationCommand);
        this.form.addCommand(startCommand);
        this.form.addCommand(mapCommand);
        this.form.addCommand(detailsCommand);
        this.form.addCommand(editCommand);
        this.form.addCommand(this.confirmCommand);
        this.form.addCommand(backCommand);
        this.form.addCommand(locationCommand);
    }

    /**
     * 移除导航上下文菜单命令
     */
    private void removeCommands() {
        this.form.removeCommand(destinationCommand);
        this.form.removeCommand(startCommand);
        this.form.removeCommand(mapCommand);
        this.form.removeCommand(detailsCommand);
        this.form.removeCommand(editCommand);
        this.form.removeCommand(this.confirmCommand);
        this.form.removeCommand(backCommand);
        this.form.removeCommand(locationCommand);
    }

    /**
     * Action 0 removes the entry, returns to this.mode and yields false. All other actions yield
     * true.
     */
    public final boolean accepts(int action) {
        switch (action) {
            case 0:
                this.sessionStatus.removeEntry(this.selected);
                this.presenter.show(this.mode, false);
                return false;
            default:
                return true;
        }
    }

    /**
     * Leaves the form empty so the next getDisplayable does not duplicate fields or commands.
     */
    public final void onShow() {
        this.form.clear();
        this.removeCommands();
    }

}
