package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Bluetooth GPS device choice. Showing it starts a device search through AudioEngine; the devices
 * with a serial-port service that BluetoothDiscovery reports are listed, likely GPS receivers
 * first. The chosen device's URL goes to AppState.pendingRequest and the waiting BluetoothTask
 * connects to it.
 */
public final class DeviceListScreen extends BaseScreen {
    private final List list;
    /** Connection URLs, in the order of the list entries. */
    private final Vector urls = new Vector();

    public DeviceListScreen() {
        this.list = new List("Bluetooth", List.IMPLICIT);
        this.list.addCommand(cmdSecondary);
        this.list.setCommandListener(this);
    }

    public final Displayable getDisplayable() {
        return this.list;
    }

    /**
     * Clears the list and starts a new backend that searches for devices first.
     */
    public final void onShow() {
        this.list.deleteAll();
        this.urls.removeAllElements();
        AudioEngine engine = AudioEngine.getInstance();
        engine.releaseBackend();
        AppState.getInstance().startRequested = true;
        engine.startBackend();
    }

    /**
     * Called by BluetoothDiscovery for each service found.
     */
    public final void addDevice(String name, String url, boolean likelyGps) {
        synchronized (this.urls) {
            if (likelyGps) {
                this.urls.insertElementAt(url, 0);
                this.list.insert(0, name, null);
            } else {
                this.urls.addElement(url);
                this.list.append(name, null);
            }
        }
    }

    /**
     * Called by BluetoothDiscovery when the search is over. With nothing found the waiting task is
     * released, which marks the device as not found.
     */
    public final void discoveryFinished() {
        if (this.urls.isEmpty()) {
            this.finishTask(false);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            synchronized (this.urls) {
                int index = this.list.getSelectedIndex();
                if (index < 0) {
                    return;
                }
                AppState.getInstance().pendingRequest = (String) this.urls.elementAt(index);
            }
            this.finishTask(true);
            presenter.showScreen(this.mode, false);
        } else if (command == cmdSecondary) {
            this.finishTask(false);
            presenter.showScreen(this.mode, false);
        }
    }

    /**
     * Wakes the BluetoothTask waiting for the choice: connect, or give up. A task that gives up is
     * released, so the GPS is off and the status screen offers Start again.
     */
    private void finishTask(boolean chosen) {
        AudioEngine engine = AudioEngine.getInstance();
        Refreshable backend = engine.backend;
        if (backend instanceof ThreadedConnector) {
            if (chosen) {
                ((ThreadedConnector) backend).onConnected();
            } else {
                ((ThreadedConnector) backend).onFinish();
                engine.releaseBackend();
            }
        }
    }
}
