/*
 * Shows the enabled entries of the shared PendingList as a filterable list, rebuilds its commands
 * for the current mode each time the displayable is requested, and turns each command into
 * data-store updates and a screen change. The list is filled lazily: getDisplayable refills it
 * only while it is empty, onShow empties it so the next request reads the store again, and onHide
 * empties and refills it at once.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Lists all enabled entries of the pending list
// The available commands depend on the screen mode
public final class EntryListScreen extends BaseScreen {
    private FilterableList list;
    private PendingList store = PendingList.getInstance();
    
    private Command helpCommand;
    
    public EntryListScreen() {
        list = new FilterableList(controller.getText((short)25), Constants.menuStyle);
        helpCommand = new Command(controller.getText((short)136), Command.SCREEN, 7);
        list.setCommandListener(this);
        list.filtering = true;
    }
    public final Displayable getDisplayable() {
        // Refill only an empty list, so repeated calls do not add the same entries twice.
        if(list.size() == 0) {
            // Repopulate the list from the store
            Enumeration entries = store.entries();
            while(entries.hasMoreElements()) {
                RecordEntry each = (RecordEntry)entries.nextElement();
                // Disabled entries are left out of the list.
                if(!each.enabled)
                    continue;
                WrappedText item = new WrappedText(null, each.name, Constants.favoriteStyle);
                item.options = 3;
                list.addItem(item);
            }
        }
        
        // Add the commands
        list.removeCommand(cmdOpen);
        list.removeCommand(cmdRefresh);
        list.removeCommand(cmdSave);
        list.removeCommand(cmdExit);
        list.removeCommand(cmdHelp);
        list.removeCommand(helpCommand);
        list.removeCommand(cmdSecondary);
        list.removeCommand(cmdCopy);
        // All commands were removed above, so nothing lingers from an earlier mode; entry commands
        // appear only when there is something to select, with mode 17 getting just cmdCopy and
        // other modes all six.
        if(list.size() > 0) {
            if(mode != 17) {
                list.addCommand(cmdRefresh);
                list.addCommand(cmdOpen);
                list.addCommand(cmdSave);
                list.addCommand(cmdExit);
                list.addCommand(cmdHelp);
            }
            list.addCommand(cmdCopy);
        }
        // Outside mode 17 helpCommand is offered even on an empty list, and cmdSecondary is always
        // added.
        if(mode != 17)
            list.addCommand(helpCommand);
        
        list.addCommand(cmdSecondary);
        
        return list;
    }
    public final void commandAction(Command c, Displayable s) {
        if(c == cmdSecondary) {
            // Handled before the selection check, so it works with nothing selected.
            presenter.showScreen(mode, false);
            return;
        }
        if(c == helpCommand) {
            // Also needs no selection; it queues a task on the PendingList instead of acting on an
            // entry.
            dataStore.menuItems.enqueue(new SyncTask(
                3, PendingList.getInstance(), 50, controller.getText((short)306))
            );
            return;
        }
        
        // Look up the entry for the selected item
        if(list.getSelectedIndex() == -1)
            return;
        // The entry is looked up in the store by the list's selected index.
        RecordEntry correspondingEntry = store.entryAt(list.getSelectedIndex());
        
        // What cmdCopy does depends on mode: 0 selects the entry and shows screen 5, 3 uses it as
        // start or end point, and 17 makes it the current item; any other mode does nothing.
        if(c == cmdCopy) {
            if(mode == 0) {
                dataStore.selectedEntry = correspondingEntry;
                presenter.showScreen(5, true);
            }
            else if(mode == 3) {
                // The pending action decides how the entry is used
                switch(dataStore.pendingAction) {
                    // pendingAction 1 sets the start point and 2 the end point; any other value
                    // leaves the screen unchanged.
                    case 1:
                        dataStore.setStartPoint(correspondingEntry);
                        presenter.showScreen(3, false);
                        break;
                    case 2:
                        dataStore.setEndPoint(correspondingEntry);
                        presenter.showScreen(3, false);
                        break;
                }
            }
            else if(mode == 17) {
                dataStore.currentItem = correspondingEntry;
                presenter.showScreen(17, false);
            }
        }
        else if(c == cmdOpen) {
            // cmdOpen and cmdRefresh match mode 3 with pendingAction 1 and 2.
            dataStore.setStartPoint(correspondingEntry);
            presenter.showScreen(3, false);
        }
        else if(c == cmdRefresh) {
            dataStore.setEndPoint(correspondingEntry);
            presenter.showScreen(3, false);
        }
        else if(c == cmdSave) {
            // View the entry on the map
            MapController mapController = dataStore.core;
            // The map viewport comes from the entry's size and offset before the map screen is
            // shown.
            mapController.setViewport(correspondingEntry.size, correspondingEntry.offset, 3, true);
            presenter.showScreen(2, true);
        }
        else if(c == cmdExit) {
            dataStore.selectedEntry = correspondingEntry;
            presenter.showScreen(5, true);
        }
        else if(c == cmdHelp) {
            dataStore.selectedEntry = correspondingEntry;
            presenter.showScreen(25, true);
        }
    }
    /**
     * An empty list makes the next getDisplayable read the store again, picking up changed or
     * newly disabled entries.
     */
    public final void onShow() { // clear the list, so that it is fetched from the store anew
        list.clear();
    }
    /**
     * Unlike onShow, the list is refilled right away instead of on the next request.
     */
    public final void onHide() { // clear and rebuild the list
        onShow();
        getDisplayable();
    }
}
