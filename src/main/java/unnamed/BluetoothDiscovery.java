/*
 * Finds nearby Bluetooth devices that offer the Serial Port service (UUID 0x1101) and lists each
 * one on the DeviceListScreen if that screen is showing. startDiscovery blocks its calling thread
 * through a general inquiry, during which deviceDiscovered collects each device and its class in
 * two parallel vectors. It then searches services on every found device and waits for all the
 * searches to finish. servicesDiscovered reports each device's name and connection URL. The
 * callbacks wake the waiting thread through notifyAll on this object, and the pendingSearches
 * counter limits how many searches run at once.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothDiscovery implements DiscoveryListener {

    private LocalDevice localDevice;
    private DiscoveryAgent discoveryAgent;
    // maximum number of concurrent service searches
    private int maxTransactions;
    private int pendingSearches;

    private Vector foundDevices;
    private Vector foundClasses;

    public Vector servicesFound;

    private boolean inquiryActive;

    public BluetoothDiscovery() throws BluetoothStateException {
        localDevice = LocalDevice.getLocalDevice();
        discoveryAgent = localDevice.getDiscoveryAgent();

        // The platform's limit on concurrent service searches; a missing, unparsable or
        // non-positive value falls back to 1, so the searches run one at a time.
        String transStr = LocalDevice.getProperty("bluetooth.sd.trans.max");

        try {
            maxTransactions = Integer.parseInt(transStr);
            if (maxTransactions < 1) maxTransactions = 1;
        } catch (NumberFormatException nfe) {
            // property missing or not a number
            maxTransactions = 1;
        }

        pendingSearches = 0;

        foundDevices = new Vector();
        foundClasses = new Vector();
        servicesFound = new Vector();

        inquiryActive = false;
    }

    public final void startDiscovery() {
        try {
            inquiryActive = true;

            discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);

            synchronized(this) {
                // inquiryCompleted clears the flag and notifies; a BluetoothStateException or an
                // interrupt ends the wait early, and the devices found so far are still searched.
                while (inquiryActive) {
                    wait();
                }
            }
        } catch (BluetoothStateException bse) {
        } catch (InterruptedException ie) {
        }
        if (! foundDevices.isEmpty()) {
            RemoteDevice[] audioDevices0 = new RemoteDevice[foundDevices.size()];
            foundDevices.copyInto(audioDevices0);
            searchServices (audioDevices0);
        }

        // The result goes to whatever screen is current at the end; if the user has left
        // DeviceListScreen, nothing is reported.
        Object o = BaseScreen.presenter.getCurrentScreen();
        if (o instanceof DeviceListScreen) {
            ((DeviceListScreen) o).discoveryFinished();
        }
    }

    private boolean searchServices (RemoteDevice[] audioDevices0) {
        try {
            UUID[] searchUuidSet = new UUID[1];
            searchUuidSet[0] = new UUID(0x1101L);

            for (int i = 0; i < audioDevices0.length; i++) {
                try {
                    discoveryAgent.searchServices(null,
                                                 searchUuidSet,
                                                 audioDevices0[i],
                                                 this);
                    // Safeguard against exceeding the max number of
                    // pending service discovery requests.
                    synchronized(this) {
                        // The counter rises after each search is issued, and the loop waits while
                        // it is at the limit; with a limit of 1, each search must complete before
                        // the next device is tried.
                        pendingSearches++;
                        while (pendingSearches >= maxTransactions) {
                            try {
                                wait();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (BluetoothStateException bse) {
                }
            }

            // Wait until all pending service requests have completed.
            synchronized(this) {
                // Blocks until serviceSearchCompleted has brought the counter back to zero, so
                // startDiscovery returns only after every search has ended.
                while (pendingSearches > 0) {
                    try {
                        wait();
                    } catch (Exception e) { }
                }
            }

            if (servicesFound.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    public final void deviceDiscovered(RemoteDevice rd, DeviceClass dc) {
        // Devices and classes are added together, so the same index refers to the same device in
        // both vectors; servicesDiscovered relies on this.
        synchronized(foundDevices) {
            foundDevices.addElement(rd);
            foundClasses.addElement(dc);
        }
    }

    public final void servicesDiscovered(int transID,
                                   ServiceRecord[] serviceRecords) {

        // Only the first service record is used; its host device is looked up in foundDevices to
        // find the class recorded by the inquiry.
        ServiceRecord rec0 = serviceRecords[0];
        RemoteDevice remDevice = rec0.getHostDevice();

        int index = foundDevices.indexOf(remDevice);

        int port = 0;
        DeviceClass cod = (DeviceClass) foundClasses.elementAt(index);

        // Three class patterns set port to 1, 2 or 3; addDevice receives only whether port is
        // nonzero.
        if (cod.getMajorDeviceClass() == 0x1F00 &&
                cod.getMinorDeviceClass() == 0x0 &&
                cod.getServiceClasses() == 0x0) {
            port = 1;
        } else if (cod.getMajorDeviceClass() == 0x700 &&
                cod.getMinorDeviceClass() == 0xC0 &&
                cod.getServiceClasses() == 0x4000) {
            port = 2;
        } else if ((cod.getServiceClasses() & 0x10000) != 0) {
            port = 3;
        }

        String hostName = null;
        // getFriendlyName(false) may return a cached name; a failed lookup or a null name
        // shows as "?".
        try {
            hostName = rec0.getHostDevice().getFriendlyName(false);
            if (hostName == null) hostName = "?";
        } catch (Exception e) {
            // the name cannot be read
            hostName = "?";
        }
        // Connection URL for the first channel, with no authentication or encryption required and
        // no master role.
        String url = rec0.getConnectionURL(0, false);

        Object o = BaseScreen.presenter.getCurrentScreen();
        if (o instanceof DeviceListScreen) {
            ((DeviceListScreen) o).addDevice(hostName, url, port != 0);
        }
    }

    /**
     * Called once for each finished search, whatever its response code; the notify releases the
     * waits in searchServices.
     */
    public final void serviceSearchCompleted(int transID, int respCode) {
        synchronized(this){
            pendingSearches--;
            notifyAll();
        }
    }

    public final void inquiryCompleted(int discType) {
        synchronized (this) {
            try {
                inquiryActive = false;
                notifyAll();
            } catch (Exception e) {
            }
        }
    }
}
