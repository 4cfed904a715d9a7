package unnamed;

import wmmg.MIDletBoot;

/**
 * This class keeps settings and routes persistent on the device.
 * File access is initialised only when both file read and file
 * write are permitted.
 */
public final class PersistentKeeper{

	//static reference to this class
	private static PersistentKeeper instance= null;
	
	private final RecordStoreManager store= RecordStoreManager.getInstance();

	/**
	 * This routine creates the persistent keeper if not
	 * created, if created then throws an error.
	 * @param parent
	 * @throws java.lang.IllegalStateException
	 */
	public static final void create(MIDletBoot parent) {
		// Only one instance may exist. A second call throws IllegalStateException.
		if (PersistentKeeper.instance == null) {		
			PersistentKeeper.instance= new PersistentKeeper(parent);
			return;
		}
		else{
			throw new IllegalStateException("PersistentKeeper: createOnlyInstance() called twice!");
		}
	}

	private PersistentKeeper(MIDletBoot parent) {
		int fileRead,fileWrite;
		
		fileRead= parent.checkPermission("javax.microedition.io.Connector.file.read");
		fileWrite= parent.checkPermission("javax.microedition.io.Connector.file.write");

		//only if both services are available
		if ((fileRead==1)&&(fileWrite==1)) {
			FileCacheStore.initialize();
		}
	}

}
