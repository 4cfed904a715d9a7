/*
 * Resolves the connection target for a GPS receiver from the route settings. When the tollFree
 * flag is set, the first poll runs one device discovery and blocks until signalDone or cancel is
 * called. The target is then taken from settings.tripId.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothHandler extends GpsConnection {

	private RouteSettings settings;
	private BluetoothDeviceScanner scanner;
	private boolean discoveryDone;
	private boolean cancelled;

	public BluetoothHandler(final GpsReceiver receiver) throws BluetoothStateException {
		super(receiver);

		settings = RouteSettings.getInstance();
		if (settings.tollFree) {
			scanner = new BluetoothDeviceScanner();
		} else {
			final LocalDevice localDevice = LocalDevice.getLocalDevice();
		}
	}

	/**
	 * Clearing tollFree before discovery means discovery runs at most once per time the flag is
	 * set. Returns false when cancelled; otherwise returns true only when tripId is non-null.
	 */
	public final boolean poll() {
		if (settings.tollFree) {
			settings.tollFree = false;
			listener.setStatus(this, 1);
			scanner.runDiscovery();
			awaitDiscovery();
			scanner = null;
			if (cancelled) {
				return false;
			}
			System.gc();
		}
		target = settings.tripId;
		if (target != null) {
			return true;
		}
		return false;
	}

	public final synchronized void signalDone() {
		discoveryDone = true;
		notifyAll();
	}

	public final synchronized void cancel() {
		cancelled = true;
		if (settings.tripId == null) {
			listener.setStatus(this, 4);
		}
		notifyAll();
	}

	private synchronized void awaitDiscovery() {
		while (!discoveryDone && !cancelled) {
			try {
				this.wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
