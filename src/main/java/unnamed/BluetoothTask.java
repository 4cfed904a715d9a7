/*
 * Runs a one-time Bluetooth device discovery, when one was requested, before a connection, then
 * hands the pending request on as the connection target. prepare blocks the calling thread in
 * checkTimeout until onConnected or onFinish sets its flag and notifies. Neither flag is ever
 * cleared once raised.
 */
package unnamed;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;

public final class BluetoothTask extends ThreadedConnector {
	private AppState appState = AppState.getInstance();
	private BluetoothDiscovery discovery;
	private boolean finished;
	private boolean stopped;

	/**
	 * With no start requested the constructor only fetches the local device, which throws
	 * BluetoothStateException if the Bluetooth stack can't be used.
	 */
	public BluetoothTask(AudioEngine engine) throws BluetoothStateException {
		super(engine);
		if(this.appState.startRequested) {
			this.discovery = new BluetoothDiscovery();
		} else {
			LocalDevice.getLocalDevice();
		}

	}

	public final boolean prepare() {
		if(this.appState.startRequested) {
			this.appState.startRequested = false;
			this.callback.state = 1;
			this.discovery.startDiscovery();
			this.checkTimeout();
			this.discovery = null;
			if(this.stopped) {
				return false;
			}

			System.gc();
		}

		if((this.url = this.appState.pendingRequest) != null) {
			return true;
		} else {
			return false;
		}
	}

	public final synchronized void onConnected() {
		this.finished = true;
		this.notifyAll();
	}

	public final synchronized void onFinish() {
		this.stopped = true;
		// The state is set to 4 only when no request is waiting, so a finish that still has a
		// request to hand on keeps the earlier state.
		if(this.appState.pendingRequest == null) {
			this.callback.state = 4;
		}

		this.notifyAll();
	}

	private synchronized void checkTimeout() {
		while(!this.finished && !this.stopped) {
			try {
				this.wait();
			} catch(InterruptedException e) {
				;
			}
		}

	}

}
