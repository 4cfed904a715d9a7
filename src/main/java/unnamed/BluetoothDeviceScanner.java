/*
 * Finds nearby Bluetooth devices and reports their services to the result sink taken from
 * GpsReceiver. runDiscovery blocks its caller through a general inquiry, then starts one service
 * search per found device for a single UUID, waits for all of them, and calls finish. The
 * Bluetooth stack calls deviceDiscovered, servicesDiscovered, serviceSearchCompleted and
 * inquiryCompleted on its own threads. The inquiry flag and the pending-search count are shared
 * with those callbacks under this object's monitor, and wait and notifyAll hand control back and
 * forth.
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

public final class BluetoothDeviceScanner implements DiscoveryListener {
	private LocalDevice localDevice;
	private DiscoveryAgent discoveryAgent;
	/**
	 * Read once at construction, so GpsReceiver.getInstance() must already return an instance by
	 * then.
	 */
	private ResultSink resultSink = GpsReceiver
			.getInstance().callback;
	/**
	 * Upper bound on service searches that have started but not yet completed; never below 1.
	 */
	private int maxConcurrentSearches;
	private int pendingSearches;
	private Vector foundDevices;
	/**
	 * Kept in step with foundDevices, so an element here is the class of the device at the same
	 * index.
	 */
	private Vector deviceClasses;
	public Vector serviceRecords;
	private boolean inquiryRunning;

	public BluetoothDeviceScanner() throws BluetoothStateException {
		this.localDevice = LocalDevice.getLocalDevice();
		this.discoveryAgent = this.localDevice.getDiscoveryAgent();
		String maxProperty = LocalDevice
				.getProperty("bluetooth.sd.trans.max");

		try {
			// A missing property yields null, which parseInt also rejects with
			// NumberFormatException, so both a missing value and a non-number fall back to one
			// search at a time.
			this.maxConcurrentSearches = Integer.parseInt(maxProperty);
			if (this.maxConcurrentSearches < 1) {
				this.maxConcurrentSearches = 1;
				}
			} catch (NumberFormatException e) {
			this.maxConcurrentSearches = 1;
			}

		this.pendingSearches = 0;
		this.foundDevices = new Vector();
		this.deviceClasses = new Vector();
		this.serviceRecords = new Vector();
		new Vector();
		new Vector();
		new Vector();
		this.inquiryRunning = false;
		}

	public final void runDiscovery() {
		RemoteDevice[] devices = null;

		try {
			// Set before the inquiry starts so that a completion arriving before the wait below is
			// still seen, because the loop rechecks the flag under the monitor.
			this.inquiryRunning = true;
			this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
			synchronized (this) {
				while (this.inquiryRunning) {
					this.wait();
					}
				}
			} catch (BluetoothStateException e) {
			} catch (InterruptedException e) {
			}

		if (!this.foundDevices.isEmpty()) {
			devices = new RemoteDevice[this.foundDevices.size()];
			this.foundDevices.copyInto(devices);
			this.searchServices(devices);
			}

		// Called whether or not the inquiry could start and whether or not any device was found.
		this.resultSink.finish();
		}

	private boolean searchServices(RemoteDevice[] devices) {
		try {
			UUID[] uuids = new UUID[1];
			uuids[0] = new UUID(4353L);

			for (int i = 0; i < devices.length; ++i) {
				try {
					this.discoveryAgent.searchServices(null, uuids, devices[i], this);
					synchronized (this) {
						// Counted after the search starts. With a limit of 2, the second start
						// raises the count to 2, and this thread waits until a completion brings
						// it back to 1.
						++this.pendingSearches;

						// limit the number of concurrent service searches
						while (this.pendingSearches >= this.maxConcurrentSearches) {
							try {
								this.wait();
								} catch (Exception e) {
								}
							}
						}
					} catch (BluetoothStateException e) {
					}
				}

			// Waits for every search still running before the records are checked.
			synchronized (this) {
				while (this.pendingSearches > 0) {
					try {
						this.wait();
						} catch (Exception e) {
						}
					}
				}

			if (this.serviceRecords.size() <= 0) {
				return false;
				} else {
				return true;
				}
			} catch (Exception e) {
			return false;
			}
		}

	public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		// Both vectors are filled under one lock so that their indices stay paired.
		synchronized (this.foundDevices) {
			this.foundDevices.addElement(device);
			this.deviceClasses.addElement(deviceClass);
			}
		}

	public final void servicesDiscovered(int transId, ServiceRecord[] records) {
		ServiceRecord record;
		// Only the first record of each batch is used; its host device locates the class that was
		// stored when the device was discovered.
		RemoteDevice hostDevice = (record = records[0]).getHostDevice();
		int index = this.foundDevices.indexOf(hostDevice);
		// classify the device by its class of device
		int deviceKind = 0;
		DeviceClass deviceClass;
		if ((deviceClass = (DeviceClass)this.deviceClasses.elementAt(index)).getMajorDeviceClass() == 7936 && deviceClass
								.getMinorDeviceClass() == 0 && (deviceClass
								.getServiceClasses() == 0)) {
			deviceKind = 1;
			} else if (deviceClass.getMajorDeviceClass() == 1792 && deviceClass
					.getMinorDeviceClass() == 192 && (deviceClass
					.getServiceClasses() == 16384)) {
			deviceKind = 2;
			} else if ((deviceClass.getServiceClasses() & 65536) != 0) {
			deviceKind = 3;
			}

		String name = null;

		// A null name, or a lookup that throws, becomes "?".
		try {
			name = (record.getHostDevice()).getFriendlyName(false);
			if (name == null) {
				name = "?";
				}
			} catch (Exception e) {
			name = "?";
			}

		// Asks for a connection string with no authentication and no encryption, without requiring
		// the master role.
		String url = record.getConnectionURL(0, false);

		this.resultSink.report(name, url, deviceKind != 0);
			}

	/**
	 * Runs once per started search, whatever its response code, so the count falls back toward
	 * zero and wakes both wait loops in searchServices.
	 */
	public final void serviceSearchCompleted(int transId, int respCode) {
		synchronized (this) {
			--this.pendingSearches;
			this.notifyAll();
			}
		}

	public final void inquiryCompleted(int discType) {
		synchronized (this) {
			try {
				// Releases runDiscovery from its wait.
				this.inquiryRunning = false;
				this.notifyAll();
			} catch (Exception e) {
			}
			}
		}
	}
