/*
 * Persists the application's state in MIDP record stores: a size-bounded least-recently-used cache
 * of map images, the user's credentials, settings, navigation endpoints, locator data, top
 * regions, the server list, favourites, POI types and their images, user rights and user messages.
 * createInstance builds one shared instance, which checks store formats through the "versions"
 * store, then loads the server list and the credentials. Most stores are rewritten whole by
 * createStore, which puts a version integer in record 1, and are read back through
 * openVersionedStore, which drops a store whose version differs. Every read and write goes through
 * one shared RecordBuffer, and most methods that touch it are synchronized on the instance. The
 * map cache must be prepared by store before write2 or read are used.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreManager implements RecordStorage {
	/**
	 * The single instance handed out by getInstance; null until createInstance has run.
	 */
	private static RecordStoreManager instance;
	/**
	 * One buffer serves all serialisation in this class, which is why most methods that use it are
	 * synchronized.
	 */
	private RecordBuffer recordBuffer=new RecordBuffer(4000);
	/**
	 * Opened by loadFavorites and kept open; addFavorite, updateFavorite, removeFavorite,
	 * collectFavoriteIds and clearFavorites all use it, so loadFavorites must run first.
	 */
	private static RecordStore favoritesStore;
	/**
	 * Kept open after loadUserData; record 1 holds the user name and record 2 the password, both
	 * as raw bytes.
	 */
	private RecordStore userDataStore;

	/**
	 * Record 1 holds the cache category and format number 1. From record 2 on, cache slot n owns
	 * two records: its index entry (timestamp, key) at 2n+2 and its PNG bytes at 2n+3.
	 */
	private RecordStore mapStore;
	/**
	 * Slots 0 to cachedMapCount-1 hold valid entries in mapKeys and mapTimestamps.
	 */
	private int cachedMapCount;
	/**
	 * While true, read returns null and write2 stores nothing.
	 */
	private boolean mapCacheDisabled;
	//to reset mapCache Call clear() method
	private long[] mapKeys;
	/**
	 * Last-use time in milliseconds for each slot, parallel to mapKeys; write2 evicts the slot
	 * with the smallest value once the cache is full.
	 */
	private long[] mapTimestamps;
	/**
	 * Maximum number of slots, computed by store from the space the device allows.
	 */
	private int mapCacheCapacity=0;
	private FailoverHttpClient serverList;
	/**
	 * Its category is written to record 1 of the map store; a different category on the next store
	 * call discards the cache.
	 */
	private LocalizedName mapCacheInfo;
	/**
	 * Offline mode: credential setters skip the userdata store and saveTopRegions only updates
	 * memory.
	 */
	private boolean readOnly=false;
	private String userName="";
	private String userPassword="";
	/**
	 * Level of the current credentials; the setters accept new values only at a strictly higher
	 * level.
	 */
	private int userLevel;
	private boolean loaded;

	public static final RecordStoreManager getInstance() {
		return instance;
	}

	//prepare RMS manager
	public static final RecordStoreManager createInstance(FailoverHttpClient serverList) throws RecordStoreFullException {
		// Only the first call constructs; later calls return the existing instance and ignore
		// their argument.
		if (instance==null) instance=new RecordStoreManager(serverList);
		return instance;
	}

	private RecordStoreManager(FailoverHttpClient serverList) throws RecordStoreFullException {
		this.serverList=serverList;
		// Format checks run first because they may delete outdated stores before anything reads
		// them.
		upgradeVersions();
		loadServerList(this.serverList);
		try {
			// Any other store or I/O failure leaves loaded false and the credentials empty, so
			// isLoaded reports it.
			loadUserData();
			System.gc();
			loaded=true;
		} catch (RecordStoreFullException rsfe) {
			// a full store at first start is reported to the user by the MIDlet
			throw rsfe;
		} catch (RecordStoreException rsne) {
		} catch (IOException ies) {
		}
	}

	/**
	 * Opens "maps" and rebuilds it when it is missing or its header does not match the category
	 * and format 1, then sizes the cache and loads its index. Capacity is min(250000, current size
	 * plus free space) minus 40000, divided by 7000 per slot: with 250000 available that gives 30
	 * slots, while 60000 gives 2, which is under 4 and disables the cache.
	 */
	public final synchronized void store(LocalizedName mapCacheInfo) {
		// Fresh arrays of 10; loadMapIndex grows them by doubling as it reads.
		this.mapKeys=new long[10];
		this.mapTimestamps=new long[10];
		this.mapCacheDisabled=false;
		this.mapCacheInfo=mapCacheInfo;
		try {
			mapStore=RecordStore.openRecordStore("maps",false);
		} catch (RecordStoreException rsne) {
			// A failed rebuild leaves the cache disabled, since recreateMapStore sets that flag
			// first.
			if (!recreateMapStore()) return;
		}
		try {
			DataInputStream dis=recordBuffer.readRecord(mapStore,1);
			//test for cache change
			if (!mapCacheInfo.category.equals(dis.readUTF()) || 1!=dis.readInt()) {
				if (!recreateMapStore()) return;
			}
			int maxMapCacheSize=250000;
			System.out.println("maxMapCacheSize: "+maxMapCacheSize);
			// Current size plus available size is the most the store could grow to.
			int sizeAvail=mapStore.getSize()+mapStore.getSizeAvailable();
			if (sizeAvail<maxMapCacheSize) maxMapCacheSize=sizeAvail;
			mapCacheCapacity = (maxMapCacheSize - 40000) / 7000;
			if (mapCacheCapacity<4) mapCacheDisabled=true;
			loadMapIndex();
		} catch (Exception e) {
			// Any failure while checking or indexing leaves an empty store with the cache disabled
			// until store runs again.
			recreateMapStore();
			mapCacheDisabled=true;
		}
	}

	/**
	 * Below capacity a new slot is appended by adding two empty records, whose IDs become 2n+2 and
	 * 2n+3 because RMS numbers records in order from 1 and the header took ID 1. At capacity the
	 * slot with the oldest timestamp is reused: with timestamps 500, 300, 400 the scan picks slot
	 * 1, writing its index to record 4 and the image to record 5.
	 */
	public final synchronized void write2(long key,byte[] png) {
		if (png==null || mapCacheDisabled) return;
		try {
			int mapSlot=0;//to use for recycling
			if (cachedMapCount<mapCacheCapacity) {
				mapSlot=cachedMapCount;
				cachedMapCount++;
				if (mapSlot==mapKeys.length) growMapArrays();
				mapStore.addRecord(null,0,0);
				mapStore.addRecord(null,0,0);
			} else {
				// Slot 0 is the first candidate; a zero timestamp marks the end of used entries.
				for (int a=1;a<mapTimestamps.length;a++) {
					if (mapTimestamps[a]==0) break;
					if (mapTimestamps[a]<mapTimestamps[mapSlot]) mapSlot=a;
				}
			}
			mapKeys[mapSlot]=key;
			mapTimestamps[mapSlot]=System.currentTimeMillis();
			DataOutputStream dos=recordBuffer.getOutputStream();
			dos.writeLong(mapTimestamps[mapSlot]);
			dos.writeLong(mapKeys[mapSlot]);
			recordBuffer.writeRecord(mapStore,mapSlot*2+2);
			mapStore.setRecord(mapSlot*2+3,png,0,png.length);
		} catch (RecordStoreException rsne) {
			clear();
		} catch (IOException ioe) {}
	}
	/**
	 * Read data from the cache.
	 * @param key
	 * @return cached data or null if the data is not in the cache
	 */
	public final synchronized byte[] read(long key) {
		// Linear search over used slots. A hit stamps the current time into memory and into the
		// slot's index record, so it moves to the back of the eviction order, then returns the
		// image record. A null image is turned into an exception so the cache is rebuilt; an
		// IOException lets the loop carry on and the call ends with null.
		if (mapCacheDisabled) return null;
		int mapSlot;
		for (mapSlot=0;mapSlot<cachedMapCount;mapSlot++) if (mapKeys[mapSlot]==key) {
			try {
				mapTimestamps[mapSlot]=System.currentTimeMillis();
				DataOutputStream dos=recordBuffer.getOutputStream();
				dos.writeLong(mapTimestamps[mapSlot]);
				dos.writeLong(key);
				recordBuffer.writeRecord(mapStore,mapSlot*2+2);
				byte[] result=mapStore.getRecord(mapSlot*2+3);
				if (result==null) throw new RecordStoreException();
				return result;
			} catch (RecordStoreException rsne) {
				clear();
				return null;
			} catch (IOException ioe) {}
		}
		return null;
	}

	/**
	 * Rebuilds the index from records 2, 4, 6 and so on, below getNumRecords. A store with n slots
	 * has 2n+1 records, so with 7 records it reads 2, 4 and 6, giving three slots.
	 */
	private void loadMapIndex() {
		try {
			int recordCount=mapStore.getNumRecords();
			int offset=0;
			for (int recordId=2;recordId<recordCount;recordId+=2) {
				if (mapKeys.length==offset) growMapArrays();
				DataInputStream dis=recordBuffer.readRecord(mapStore,recordId);
				mapTimestamps[offset]=dis.readLong();
				mapKeys[offset]=dis.readLong();
				offset++;
			}
			cachedMapCount=offset;
		} catch (RecordStoreException rsne) {
			recreateMapStore();
		} catch (Exception e) {}
	}

	/**
	 * Rebuilds the map store empty; read and write2 call it to recover from store errors.
	 */
	public final void clear() {
			recreateMapStore();
	}

	/**
	 * Closes and deletes "maps", creates it again with the category and format 1 in record 1, and
	 * resets the index to 10 empty slots. The cache stays disabled and false is returned if the
	 * close or any later step fails. It reads mapCacheInfo, which store sets.
	 */
	private synchronized boolean recreateMapStore() {
		mapCacheDisabled=true;
		if (mapStore!=null) {	
			try {
				mapStore.closeRecordStore();
				mapStore=null;
			} catch (RecordStoreException rsne) {
				return false;
			}
		}
		try {
			deleteStore("maps");
			mapStore=RecordStore.openRecordStore("maps",true);
			this.mapKeys=new long[10];
			this.mapTimestamps=new long[10];
			this.cachedMapCount=0;
			DataOutputStream dos=recordBuffer.getOutputStream();
			dos.writeUTF(mapCacheInfo.category);//created from version
			dos.writeInt(1);//version numbers
			recordBuffer.addRecord(mapStore);
			mapCacheDisabled=false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Both arrays double together so they stay the same length; existing entries keep their slot
	 * numbers.
	 */
	private void growMapArrays() {
		long[] keys=new long[mapKeys.length*2];
		long[] timestamps=new long[mapTimestamps.length*2];
		for (int a=0;a<mapKeys.length;a++) {
			keys[a]=mapKeys[a];
			timestamps[a]=mapTimestamps[a];
		}
		mapKeys=keys;
		mapTimestamps=timestamps;
	}
	
	// save map position and size
	public final void saveMapSettings (ZoomSettings mapSettings) {
		// Before the first zoom settings arrive from the server there is nothing to save.
		if (mapSettings==null) return;
		// createStore replaces the whole store with version 0 in record 1, so the settings land in
		// record 2, where loadMapSettings looks.
		RecordStore recordStore=null;
		try {
			recordStore = createStore ("mapsettings", 0);
			mapSettings.writeTo (recordBuffer.getOutputStream ());
			recordBuffer.addRecord (recordStore);
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}
	// load map position and size
	public final ZoomSettings loadMapSettings () {
		// Returns null when the store is missing or its version is not 0, since openVersionedStore
		// reports both as not found.
		ZoomSettings mapSettings=null;
		RecordStore recordStore=null;
		try {
			recordStore = openVersionedStore ("mapsettings", 0);
			mapSettings = new ZoomSettings ();
			mapSettings.readFrom (recordBuffer.readRecord (recordStore, 2));
		} catch (RecordStoreNotFoundException rsne) {
			// no settings stored
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return mapSettings;
	}
	// POI (Point of Interest) types
	public final synchronized void savePoiTypes(SpriteEntry[] poiTypes,boolean consolidate) {
		// Sorts the types, and when consolidating more than 30, deletes the cached images of the
		// types ranked past 30. The first 30, or all if fewer, are then appended to "poitypes",
		// one record each. With 45 types, the delete array has room for 15 entries, filled only
		// from types whose cacheIndex is 0 or more.
		if (poiTypes==null || poiTypes.length==0) return;
		RecordStore recordStore=null;
		try {
			Sorter.sortArray(poiTypes);
			int top30=30;
			//first delete unused icons (more than top 30)
			if (poiTypes.length>top30 && consolidate) {
				int[] recordsToDelete=new int[poiTypes.length-top30];
				int usedRecords=0;
				for (int a=top30;a<poiTypes.length;a++) {
					if (poiTypes[a].cacheIndex>=0) {
						recordsToDelete[usedRecords++]=poiTypes[a].cacheIndex;
					}
				}
				if (usedRecords>0) deletePoiTypeImages(recordsToDelete);
			}
			recordStore = RecordStore.openRecordStore ("poitypes", true);
			int result=poiTypes.length;
			if (poiTypes.length>top30) result=top30;
			for (int a=0;a<result;a++) {
				DataOutputStream dos=recordBuffer.getOutputStream();
				poiTypes[a].writeTo (dos);
				recordBuffer.addRecord (recordStore);
			}
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Any store error, including a missing store, is ignored.
	 */
	public final void deletePoiTypes () {
		try {
			RecordStore.deleteRecordStore ("poitypes");
		} catch (RecordStoreException ex) {
		}
	}

	/**
	 * Opening with create returns a missing store as empty. An empty store also deletes the image
	 * store, so images never outlive their types, and null is returned. Records are read in
	 * enumeration order, which RMS does not guarantee to be sorted.
	 */
	public final synchronized SpriteEntry[] loadPoiTypes () {
		RecordStore recordStore=null;
		SpriteEntry[] poiTypes=null;
		try {
			recordStore = RecordStore.openRecordStore ("poitypes", true);
			if (recordStore.getNumRecords()==0) {
				//clean images if types are empty
				try {
					RecordStore.deleteRecordStore("poitypeimages");
				} catch (RecordStoreException r) {}
				return null;
			}
			RecordEnumeration re=recordStore.enumerateRecords(null,null,false);
			poiTypes=new SpriteEntry[re.numRecords()];
			int counter=0;	
			while (re.hasNextElement()) {
				int recordId=re.nextRecordId();
				DataInputStream dis=recordBuffer.readRecord(recordStore,recordId);
				poiTypes[counter]=new SpriteEntry();
				poiTypes[counter].readFrom(dis);
				counter++;
			}
		} catch (RecordStoreException rsne) {
			poiTypes=null;
		} catch (IOException ioe) {
			poiTypes=null;
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return poiTypes;
	}

	/**
	 * With an id of 0 or more the image overwrites that record; with a negative id it is appended
	 * and the new record ID returned. Any failure returns -1, so a caller can keep a negative
	 * cacheIndex to mean no stored image.
	 */
	public final synchronized int savePoiTypeImage(byte[] png,int id) {
		RecordStore recordStore=null;
		try {
			recordStore = RecordStore.openRecordStore ("poitypeimages", true);
			DataOutputStream dos=recordBuffer.getOutputStream();
			dos.write(png);
			if (id>=0) recordBuffer.writeRecord (recordStore,id);
			else id=recordBuffer.addRecord (recordStore);
		} catch (RecordStoreFullException rsfe) {
			id=-1;
		} catch (RecordStoreException rsne) {
			id=-1;
		} catch (IOException ioe) {
			id=-1;
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return id;
	}

	/**
	 * The result is sized by the bytes the record stream reports available; a negative id or any
	 * failure gives null.
	 */
	public final synchronized byte[] loadPoiTypeImage(int id) {
		RecordStore recordStore=null;
		try {
			if (id<0) return null;
			recordStore = RecordStore.openRecordStore ("poitypeimages", true);
			DataInputStream dis=recordBuffer.readRecord(recordStore, id);
			byte[] result=new byte[dis.available()];
			dis.readFully(result);
			return result;
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return null;
	}

	/**
	 * The store is opened without create, so a missing store does nothing; the first failed delete
	 * ends the loop.
	 */
	public final synchronized void deletePoiTypeImages(int[] recordsToDelete) {
		if (recordsToDelete==null) return;
		System.out.println(recordsToDelete.length);
		if (recordsToDelete.length==0) return;
		RecordStore recordStore=null;
		try {
			recordStore = RecordStore.openRecordStore ("poitypeimages", false);
			for (int a=0;a<recordsToDelete.length;a++) {
				recordStore.deleteRecord(recordsToDelete[a]);
			}
		} catch (RecordStoreException rsne) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Going offline clears the user name and queues a SyncTask. Going back online from offline
	 * reloads credentials and top regions from the stores before the flag is cleared.
	 */
	public final void setOfflineMode(boolean enabled) {
		if (enabled) {
			this.setUserName("");
			AppState.getInstance().menuItems.enqueue(new SyncTask(7,null,90,AppState.getInstance().resources.getText((short)349)));
		}
		else {
			if (readOnly) {
				try {
					loadUserData();
					loadTopRegions();
				} catch (RecordStoreException rse) {
					rse.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		this.readOnly=enabled;
	}
	/**
	 * True when the user data store was opened and read at construction.
	 */
	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Name of the server host the client talks to (from the server list); empty when the list
	 * has no server left to try.
	 */
	public final String getName() {
		String url=serverList.baseUrl;
		// A null base URL, meaning no server left, gives an empty string.
		return url==null ? "" : GeoFormat.extractHost(url);
	}

	public final void setUserName(String userName) {
		// Null is ignored and the previous name kept.
		if (userName!=null) this.userName=userName;
	}
	public final String getUserName() {
		// When the fixed account is in use a constant placeholder is returned instead of the
		// stored name.
		if (AppState.getInstance().useFixedAccount) return "YOUR_USER_ID";
		else return userName;
	}

	public final String getUserPassword() {
		if (AppState.getInstance().useFixedAccount) return "YOUR_PASSWORD";
		else return userPassword;
	}

	/**
	 * Only a strictly higher level is accepted. The name goes to record 1 before setUserPassword
	 * stores the password and raises userLevel. From level 1, a call at level 2 saves both and
	 * sets the level to 2; a second call at level 2 returns false and changes nothing.
	 */
	public final synchronized boolean setCredentials(int level, String userName, String password) throws RecordStoreException {
		if (level>this.userLevel) {
			//save userName
			if (!readOnly) {
				// getBytes uses the platform default encoding, the same one loadUserData decodes
				// with.
				byte[] data=userName.getBytes();
				this.userDataStore.setRecord(1, data, 0, data.length);
			}
			//save password
			if (!setUserPassword(level, password)) return false;
			this.userName=userName;
			return true;
		} else return false;
	}

	public final synchronized boolean setUserPassword(int level, String userPassword) throws RecordStoreException {
		if (level>this.userLevel) {
			//save password
			if (!readOnly) {
				byte[] data=userPassword.getBytes();
				this.userDataStore.setRecord(2, data, 0, data.length);
			}
			this.userPassword=userPassword;
			this.userLevel=level;
			return true;
		} else return false;
	}

	/**
	 * Missing means either the name or the password is empty.
	 */
	public final synchronized boolean isCredentialsMissing() {
		if (AppState.getInstance().useFixedAccount) return false;
		else return (this.userName.length()==0 || this.userPassword.length()==0);
	}

	/**
	 * Fewer than two records means a first start or an incomplete store. It is deleted and
	 * recreated so that the two empty records get IDs 1 and 2, which setCredentials and
	 * setUserPassword overwrite with setRecord.
	 */
	private void loadUserData() throws RecordStoreException, IOException {
		userDataStore=RecordStore.openRecordStore("userdata",true);
		if (userDataStore.getNumRecords()<2) {
			//if first start just create store
			userDataStore.closeRecordStore();
			userDataStore=null;
			RecordStore.deleteRecordStore("userdata");
			userDataStore=RecordStore.openRecordStore("userdata",true);
			//store default state
			for (int a=0;a<2;a++) userDataStore.addRecord(null,0,0);
		} else {
			DataInputStream dis=recordBuffer.readRecord(userDataStore,1);
			// The text is decoded from index 0 of the buffer's bytes, with the length taken from
			// the stream, so it depends on readRecord placing the record there.
			if (dis.available()>0) this.userName=new String(recordBuffer.getBytes(),0,dis.available());
			else this.userName="";
			dis=recordBuffer.readRecord(userDataStore,2);
			if (dis.available()>0) this.userPassword=new String(recordBuffer.getBytes(),0,dis.available());
			else this.userPassword="";
		}
	}

	//application state stored as sequence of key-value records
	public final synchronized boolean loadSettings (AppState appState) {
		RecordStore rs=null;
		try {
			rs = RecordStore.openRecordStore ("settings", false);
			int version=readVersion (rs);
			if (version==10) {
				RecordEnumeration re=rs.enumerateRecords (null, null, false);
				int key;
				// Record 1 is the version, not a field.
				while (re.hasNextElement ()) if ((key=re.nextRecordId ())!=1) {
					DataInputStream dis=recordBuffer.readRecord (rs, key);
					appState.readField (dis.readInt (), dis);
				}
			} else if (version==9) {
				DataInputStream dis=recordBuffer.readRecord (rs, 2);
				appState.readState (dis);
			}
			else if (!loadLegacySettings(rs, appState)) {
				//delete old settings
				rs.closeRecordStore();
				rs=null;
				RecordStore.deleteRecordStore("settings");
				return false;
			}
		} catch (RecordStoreNotFoundException rsnfe) {
			return false;
		} catch (RecordStoreException rsne) {
			return false;
		} catch (IOException ioe) {
			return false;
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return true;
	}

	/**
	 * The old format number comes from record 2 of "versions"; only 8 is understood. Fixed record
	 * positions map to field keys, and in records 1, 2 and 4 some leading bytes are skipped, with
	 * the field read only if the whole skip succeeded. Record 9 is not read.
	 */
	private boolean loadLegacySettings(RecordStore rs, AppState appState) throws RecordStoreException, IOException {
		DataInputStream dis;
		RecordStore recordStore = RecordStore.openRecordStore ("versions", false);
		int version=recordBuffer.readRecord(recordStore, 2).readInt ();
		recordStore.closeRecordStore();
		if (version==8) {//previous format
			dis=recordBuffer.readRecord(rs,1);
			appState.readField(0,dis);
			if (dis.skipBytes(3)==3) appState.readField(1,dis);
			dis=recordBuffer.readRecord(rs,2);
			if (dis.skipBytes(2)==2) appState.readField(2,dis);
			appState.readField(3,recordBuffer.readRecord(rs,3));
			dis=recordBuffer.readRecord(rs,4);
			if (dis.skipBytes(2)==2) appState.readField(4,dis);
			appState.readField(5,recordBuffer.readRecord(rs,5));
			appState.readField(6,recordBuffer.readRecord(rs,6));
			appState.readField(7,recordBuffer.readRecord(rs,7));
			appState.readField(8,recordBuffer.readRecord(rs,8));
			appState.readField(9,recordBuffer.readRecord(rs,10));
			appState.readField(12,recordBuffer.readRecord(rs,11));
			appState.readField(13,recordBuffer.readRecord(rs,12));
			return true;
		} else return false;
	}

	/**
	 * checkVersion sets the settings entry of "versions" to 10, deleting the settings store if it
	 * held anything else, and createStore then rewrites it with version 10. Each key in
	 * AppState.fieldKeys is written on a fresh stream, and the record is added only when
	 * writeField returns true.
	 */
	public final synchronized void saveSettings (AppState appState) {
		RecordStore rs=null;
		try {
			checkVersion("settings",2,10);
			rs = createStore("settings", 10);
			int[] fields=AppState.fieldKeys;
			for (int a=0;a<fields.length;a++) {
				DataOutputStream dos=recordBuffer.getOutputStream ();
				dos.writeInt (fields[a]);
				if (appState.writeField (fields[a], dos)) {
					recordBuffer.addRecord (rs);
				}
			}
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Version 1 keeps raw strings in records 2 and 3; version 2 keeps two UTF strings in record 2
	 * and a saved position in record 3. Versions below 1 cause the store to be deleted; versions
	 * above 2 are read as version 2.
	 */
	public final synchronized boolean loadNavigation(AppState appState) {
		RecordStore rs=null;
		try {
			rs=RecordStore.openRecordStore("navigation",false);
			int version=recordBuffer.readRecord(rs,1).readInt();
			if (version<1 || (version>1 && version<2)) {
				//imcompatable version
				rs.closeRecordStore();
				rs=null;
				RecordStore.deleteRecordStore("navigation");
				return false;
			}
			if (version==1) return readNavigationStrings(appState,rs);
			//else if version==2
			DataInputStream dis=recordBuffer.readRecord(rs,2);
			String fromText=dis.readUTF();
			// An empty endpoint returns false; the from text may already be set when the to text
			// is empty.
			if (fromText.length()==0) return false;
			appState.fromText=fromText;
			String toText=dis.readUTF();
			if (toText.length()==0) return false;
			appState.toText=toText;
			dis=recordBuffer.readRecord(rs,3);
			long timestamp=dis.readLong();
			// A zero timestamp means no position was saved, matching saveNavigation, which writes
			// coordinates only for a nonzero timestamp.
			if (timestamp!=0) {
				AudioEngine ae=AudioEngine.getInstance();
				ae.setComputedPosition(dis.readInt(),dis.readInt(),timestamp);
			}
			return true;
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return false;
	}

	private boolean readNavigationStrings(AppState appState, RecordStore rs) throws RecordStoreException,IOException {
		DataInputStream dis=recordBuffer.readRecord(rs,2);
		// Raw bytes in the default encoding, decoded from index 0 of the buffer, as in
		// loadUserData.
		String fromText=new String(recordBuffer.getBytes(), 0,dis.available());
		if (fromText.length()==0) return false;
		appState.fromText=fromText;
		dis=recordBuffer.readRecord(rs, 3);
		String toText=new String(recordBuffer.getBytes(), 0,dis.available());
		if (toText.length()==0) return false;
		appState.toText=toText;
		rs.getNumRecords();
		return true;
	}

	/**
	 * Record 2 holds both endpoints, with null written as an empty string. Record 3 holds a
	 * timestamp and, when it is nonzero, latitude and longitude, taken from the route simulator
	 * when useSystemBackend is set and from the audio engine otherwise.
	 */
	public final synchronized void saveNavigation (AppState appState) {
		RecordStore rs=null;
		try {
			rs=createStore("navigation",2);
			DataOutputStream dos=recordBuffer.getOutputStream();

			dos.writeUTF((appState.fromText!=null)?appState.fromText:"");
			dos.writeUTF((appState.toText!=null)?appState.toText:"");
			recordBuffer.addRecord(rs);
			dos=recordBuffer.getOutputStream();
			AudioEngine ae=AudioEngine.getInstance();
			if (ae.useSystemBackend) {
				//save simulator
				RouteSimulator routeSimulator=RouteSimulator.getInstance();
				dos.writeLong(routeSimulator.lastTime);
				if (routeSimulator.lastTime!=0) {
					dos.writeInt(routeSimulator.lastLatitude);
					dos.writeInt(routeSimulator.lastLongitude);
				}
			} else {
				dos.writeLong(ae.timestamp);
				if (ae.timestamp!=0) {
					dos.writeInt(ae.latDecimal);
					dos.writeInt(ae.lonDecimal);
				}
			}
			recordBuffer.addRecord(rs);
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	public final synchronized void loadLocator() {
		RecordStore rs=null;
		try {
			// The route mode sits in record 2 of the version-1 store.
			rs=openVersionedStore ("locator", 1);
			AppState.getInstance().setRouteMode(recordBuffer.readRecord (rs, 2).readInt());
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	public final synchronized void saveLocator() {
		RecordStore rs=null;
		try {
			// Rewriting the store also drops any TrackLogger that pushLocator stored in record 3.
			rs=createStore("locator",1);
			DataOutputStream dos=recordBuffer.getOutputStream();
			dos.writeInt(AppState.getInstance().routeMode);
			recordBuffer.addRecord(rs);
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Record 3 holds a TrackLogger written by pushLocator; it is deleted after reading, so each
	 * push is popped once.
	 */
	public final synchronized TrackLogger popLocator() {
		RecordStore rs=null;
		try {
			rs=RecordStore.openRecordStore("locator",false);
			if (rs.getNumRecords()<3) return null;
			TrackLogger sampleTask=new TrackLogger();
			sampleTask.readFrom(recordBuffer.readRecord(rs, 3));
			rs.deleteRecord(3);
			return sampleTask;
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return null;
	}

	/**
	 * Writes only while the next record ID is 3, that is, when the store holds just its version
	 * and route mode. RMS never reuses record IDs, so after popLocator deletes record 3 the next
	 * ID is 4, and nothing more is pushed until saveLocator recreates the store.
	 */
	public final synchronized void pushLocator() {
		RecordStore rs=null;
		TrackLogger sampleTask=TrackLogger.getInstance();
		if (sampleTask==null) return;
		try {
			rs=RecordStore.openRecordStore("locator",false);
			if (rs.getNextRecordID()==3) {
				sampleTask.writeTo(recordBuffer.getOutputStream());
				recordBuffer.addRecord(rs);
			}
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	public final synchronized void loadTopRegions() {
		RecordStore rs=null;
		Waypoint2[] maps=null;
		try {
			// Record 2 holds the name; the optional record 3 holds a count followed by that many
			// Waypoint2 entries.
			rs=openVersionedStore ("topregions", 3);
			AppState applicationState=AppState.getInstance();
			applicationState.name=recordBuffer.readRecord (rs, 2).readUTF ();
			if (rs.getNumRecords()>=3) {
				DataInputStream dis=recordBuffer.readRecord (rs, 3); 
				maps=new Waypoint2[dis.readInt()];
				for (int a=0;a<maps.length;a++) {
					maps[a]=new Waypoint2();
					maps[a].readFrom(dis);
				}
				applyTopRegion(maps);
				applicationState.setMaps (maps);
			}
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Offline, only the application state is updated. Otherwise "topregions" is rewritten with
	 * version 3: the name in record 2 and, when maps are given, the sorted maps in record 3, so
	 * the stored order is the sorted order. With null maps only the name record is written.
	 */
	public final synchronized void saveTopRegions(Waypoint2[] maps, String name) {
		if (readOnly) {
			AppState appState=AppState.getInstance();
			if (maps!=null) {
				Sorter.sortArray(maps);
				applyTopRegion(maps);
			}
			appState.setMaps(maps);
			appState.name=name;
		} else {
			RecordStore rs=null;
			try {
				rs=createStore("topregions", 3);
				DataOutputStream dos=recordBuffer.getOutputStream();
				dos.writeUTF(name);
				recordBuffer.addRecord(rs);
				//write map
				AppState appState=AppState.getInstance();
				if (maps!=null) {
					Sorter.sortArray(maps);
					(dos=recordBuffer.getOutputStream ()).writeInt(maps.length);
					for (int a=0;a<maps.length;a++) {
						maps[a].writeTo(dos);
					}
					recordBuffer.addRecord(rs);
					applyTopRegion(maps);
				}
				appState.setMaps(maps);
				appState.name=name;
			} catch (RecordStoreException rsne) {
			} catch (IOException ioe) {
			} finally {
				if (rs!=null) try {
					rs.closeRecordStore ();
				} catch (RecordStoreException e) {}
			}
		}
	}

	/**
	 * Does nothing while the state's note is null. The search runs from the last map down to index
	 * 1, so the first map is never selected; on a match it becomes the selected map and the note
	 * is set to the region name.
	 */
	private void applyTopRegion(Waypoint2[] maps) {
		AppState appState=AppState.getInstance();
		if (appState==null || appState.note==null) return;
		String regionName = "63";
		if (maps!=null && regionName.length()!=0) {
			int a=maps.length-1;
			while (a>0 && !maps[a].name.equals(regionName)) a--;
			if (a>0 && appState!=null) {
				appState.setSelectedMap(maps[a]);
				appState.note=regionName;
			}
		}
	}

	public final synchronized void loadServerList(FailoverHttpClient serverList) {
		RecordStore rs=null;
		try {
			rs=openVersionedStore("serverlist",1);
			// The list is read from record 2 of the version-1 store; a missing store leaves
			// serverList as it was.
			serverList.load(recordBuffer.readRecord(rs,2));
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	public final synchronized void saveServerList(FailoverHttpClient serverList) {
		RecordStore rs=null;
		try {
			// The store is rewritten with version 1, and the list goes into record 2.
			rs=createStore("serverlist",1);
			DataOutputStream dis=recordBuffer.getOutputStream();
			serverList.save(dis);
			recordBuffer.addRecord(rs);
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (rs!=null) try {
				rs.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * "versions" keeps one format number per store family: record 1 for maps, 2 for settings, 3
	 * for userdata and 4 for favorites. With all four present, checkVersion deletes any of maps,
	 * userdata or favorites whose number differs. Otherwise, if stores other than "versions"
	 * exist, every store except "userdata" is deleted, including "versions", which is reopened
	 * empty, before the four numbers are written.
	 */
	private void upgradeVersions() {
		try {
			RecordStore rs;
			rs=RecordStore.openRecordStore("versions",true);
			if (rs.getNumRecords()==4) {
				checkVersion("maps",1,8);
				checkVersion("userdata",3,2);
				checkVersion("favorites",4,1);
			} else {
				String[] storeNames=RecordStore.listRecordStores();
				if (storeNames.length!=1) {
					rs.closeRecordStore();
					for (int a=0;a<storeNames.length;a++) if (!storeNames[a].equals("userdata")) RecordStore.deleteRecordStore(storeNames[a]);
					rs=RecordStore.openRecordStore("versions",true);
				}
				recordBuffer.getOutputStream().writeInt(8);recordBuffer.addRecord(rs);
				recordBuffer.getOutputStream().writeInt(10);recordBuffer.addRecord(rs);
				recordBuffer.getOutputStream().writeInt(2);recordBuffer.addRecord(rs);
				recordBuffer.getOutputStream().writeInt(1);recordBuffer.addRecord(rs);
			}
			rs.closeRecordStore();
		} catch (RecordStoreException rsnfe) {
		} catch (IOException ioe) {
		}
	}

	/**
	 * The entry is trusted only when it is exactly 4 bytes; otherwise it counts as -1. On a
	 * mismatch the named store is deleted and the new number written, so
	 * checkVersion("settings",2,10) on an entry holding 9 deletes "settings" and stores 10.
	 */
	private void checkVersion(String storeName,int key, int checkVersion) throws RecordStoreException, IOException {
		RecordStore rs=RecordStore.openRecordStore("versions",false);
		int version=-1;
		if (rs.getRecordSize(key)==4) version=recordBuffer.readRecord(rs,key).readInt();
		if (version!=checkVersion) {
			deleteStore(storeName);
			recordBuffer.getOutputStream().writeInt(checkVersion);
			recordBuffer.writeRecord(rs,key);
		}
		rs.closeRecordStore();
	}

	/**
	 * The new store is opened before the old static one is closed. Records whose first byte is 2
	 * are 5-byte id markers written by updateFavorite and are skipped. Other records have their
	 * type byte read to classify them, then the stream is reset before RecordEntry reads them,
	 * keyed by record ID. A failure after opening returns the entries read so far.
	 */
	public final synchronized PendingList loadFavorites() {
		PendingList pendingList=null;
		RecordEnumeration re=null;
		try {
			RecordStore opened=RecordStore.openRecordStore("favorites",true);
			if (favoritesStore!=null) try {
				favoritesStore.closeRecordStore();
			} catch (RecordStoreException e) {}
			favoritesStore=opened;
			pendingList=new PendingList(favoritesStore.getNumRecords());
			re=favoritesStore.enumerateRecords(null,null,false);
			while (re.hasNextElement()) {
				int key=re.nextRecordId();
				DataInputStream dis=recordBuffer.readRecord(favoritesStore,key);
				if (dis.readByte()!=2) {
					dis.reset();
					RecordEntry recordEntry=new RecordEntry(key);
					recordEntry.readFrom(dis);
					pendingList.addEntry(recordEntry);
				}
			}
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (re!=null) re.destroy();
		}
		return pendingList;
	}

	/**
	 * The favourites as a NaviSession, read like loadFavorites; null when the store cannot be read.
	 */
	public final synchronized NaviSession createSession() {
		// Null from loadFavorites passes straight through; otherwise each favourite is appended as
		// a route in enumeration order.
		PendingList favorites=loadFavorites();
		if (favorites==null) return null;
		NaviSession session=NaviSession.create(10);
		for (Enumeration e=favorites.entries();e.hasMoreElements();) {
			session.appendRoute((RecordEntry)e.nextElement());
		}
		return session;
	}

	/**
	 * Returns the new record ID, or -1 on any failure; favoritesStore must already be open.
	 */
	public final synchronized int addFavorite(RecordEntry waypoint) {
		try {
			DataOutputStream dos=recordBuffer.getOutputStream();
			waypoint.writeTo(dos);
			return recordBuffer.addRecord(favoritesStore);
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		}
		return -1;
	}

	private void reportStorageFull() {
		BaseScreen.presenter.showMessage("Error", "No more space in the RMS!!");
	}

	/**
	 * Type 1 replaces record kind with a 5-byte marker (byte 2, then the int key) and returns 2;
	 * type 0 deletes the record and returns 3; any other type, or a failure, returns -1.
	 */
	public final synchronized byte updateFavorite(RecordEntry waypoint) {
		try {
			if (waypoint.type==1) {
				DataOutputStream dos=recordBuffer.getOutputStream();
				dos.writeByte(2);
				dos.writeInt(waypoint.key);
				recordBuffer.writeRecord(favoritesStore,waypoint.kind);
				return 2;
			} else if (waypoint.type==0) {
				favoritesStore.deleteRecord(waypoint.kind);
				return 3;
			} else return -1;
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		}
		return -1;
	}

	public final synchronized byte removeFavorite(RecordEntry waypoint) {
		try {
			// Only type 1 entries are deleted; other types return -1 untouched.
			if (waypoint.type!=1) return -1;
			favoritesStore.deleteRecord(waypoint.kind);
			return 3;
		} catch (RecordStoreException rsne) {
		}
		return -1;
	}
	
	/**
	 * Size 5 is the marker length, one type byte plus a 4-byte int, so other favourites are
	 * skipped without being read. Each marker's key is added as a decimal string; any failure
	 * returns false.
	 */
	public final synchronized boolean collectFavoriteIds(ObjectList container) {
		RecordEnumeration re=null;
		try {
			re=favoritesStore.enumerateRecords(null,null,false);
			while (re.hasNextElement()) {
				int key=re.nextRecordId();
				if (favoritesStore.getRecordSize(key)!=5) continue;
				DataInputStream dis=recordBuffer.readRecord(favoritesStore,key);
				byte type=dis.readByte();
				if (type == 2) {
					container.add(String.valueOf(dis.readInt()));
				}
			}
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
			return false;
		} catch (RecordStoreException rsne) {
			return false;
		} catch (IOException ioe) {
			return false;
		} finally {
			if (re!=null) re.destroy();
		}
		return true;
	}

	/**
	 * Deletes only the 5-byte markers with type 2; ordinary favourites stay.
	 */
	public final synchronized boolean clearFavorites() {
		RecordEnumeration re=null;
		try {
			re=favoritesStore.enumerateRecords(null,null,false);
			while (re.hasNextElement()) {
				int key=re.nextRecordId();
				if (favoritesStore.getRecordSize(key)!=5) continue;
				DataInputStream dis=recordBuffer.readRecord(favoritesStore,key);
				byte type=dis.readByte();
				if (type == 2) {
					favoritesStore.deleteRecord(key);
				}
			}
		} catch (RecordStoreException rsne) {
			return false;
		} catch (IOException ioe) {
			return false;
		} finally {
			if (re!=null) re.destroy();
		}
		return true;
	}

	/**
	 * A missing store already throws RecordStoreNotFoundException from the open. A version
	 * mismatch deletes the store and throws the same type, so callers treat a stale store exactly
	 * like an absent one.
	 */
	private RecordStore openVersionedStore(String storeName, int version)throws RecordStoreException, IOException {
		RecordStore rs=RecordStore.openRecordStore (storeName, false);
		if (readVersion (rs)!=version) {
			try {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException rsne) {}
			throw new RecordStoreNotFoundException("Found but with different version");
		}
		return rs;
	}

	public final StoredValue loadUserRights() {
		RecordStore recordStore=null;
		StoredValue userRights=null;
		try {
			// The rights sit in record 2 of the version-1 store; a missing or stale store gives
			// null.
			recordStore = openVersionedStore ("userrights", 1);
			DataInputStream dis=recordBuffer.readRecord (recordStore, 2);
			StoredValue result=new StoredValue();
			result.readFrom(dis);
			userRights=result;
		} catch (RecordStoreNotFoundException rsnfe) {
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
		return userRights;
	}

	public final void saveUserRights(StoredValue userRights) {
		// Null means no rights: the store is deleted rather than written empty.
		if (userRights==null) {
			try {
				deleteStore("userrights");
			} catch (RecordStoreException rse) {
			}
			return;
		}
		RecordStore recordStore=null;
		try {
			recordStore = createStore ("userrights", 1);
			DataOutputStream dos=recordBuffer.getOutputStream();
			userRights.writeTo(dos);
			recordBuffer.addRecord (recordStore);
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * Existing messages are loaded first because createStore wipes the store. Record 1 holds
	 * version 0, record 2 a zero int, and messages follow from record 3. Each message's endY is
	 * set to the record ID it lands on, which deleteUserMessage uses: with two stored messages
	 * they get 3 and 4, and the new one gets 5.
	 */
	public final void saveUserMessage(UserMessage record) {
		RecordStore recordStore;
		recordStore = null;
		UserMessage[] storedRecords=loadUserMessages();
		try {
			recordStore=createStore("usermessages",0);
			DataOutputStream dos=recordBuffer.getOutputStream();
			int size=(storedRecords==null)?0:storedRecords.length;
			dos.writeInt(0);
			recordBuffer.addRecord(recordStore);
			dos=recordBuffer.getOutputStream();
			if (storedRecords!=null) for (int a=0;a<size;a++) {
				storedRecords[a].endY=a+3;
				storedRecords[a].writeTo(dos);
				recordBuffer.addRecord(recordStore);
				dos=recordBuffer.getOutputStream();
			}
			record.endY=size+3;
			record.writeTo(dos);
			recordBuffer.addRecord(recordStore);
		} catch (RecordStoreFullException rsfe) {
			reportStorageFull();
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException rse) {}
		}
	}

	/**
	 * Record 1 must hold 0, or the store is deleted and null returned; a store with only one
	 * record also returns null. The array is sized recordCount-2 and filled from records with IDs
	 * above 2, so after deletions it still matches the remaining messages. Errors give null.
	 */
	public final UserMessage[] loadUserMessages() {
		RecordStore recordStore;
		recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore ("usermessages", false);
			int recordCount=recordStore.getNumRecords();
			if (recordCount==1) return null;
			DataInputStream dis=recordBuffer.readRecord(recordStore, 1);
			int nextKey=dis.readInt();
			if (nextKey!=0) {
				//if next key is not 0 then drop store
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("usermessages");
				return null;
			}
			UserMessage[] storedRecords=new UserMessage[recordCount-2];
			int arrayIndex=0;
			RecordEnumeration re=recordStore.enumerateRecords(null,null,false);
			while (re.hasNextElement()) {
				int key=re.nextRecordId();
				if (key>2) {
					DataInputStream dis1 = recordBuffer.readRecord (recordStore, key);
					UserMessage storedRecord=new UserMessage();
					storedRecord.readFrom(dis1);
					storedRecords[arrayIndex++]=storedRecord;
				}
			}
			return storedRecords;
		} catch (RecordStoreException rsne) {
		} catch (IOException ioe) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException rse) {}
		}
		return null;
	}

	public final void deleteUserMessage(UserMessage record) {
		RecordStore recordStore=null;
		try {
			recordStore = RecordStore.openRecordStore ("usermessages", false);
			// endY is the record ID assigned by saveUserMessage.
			recordStore.deleteRecord(record.endY);
		} catch (RecordStoreException rsne) {
		} finally {
			if (recordStore!=null) try {
				recordStore.closeRecordStore ();
			} catch (RecordStoreException rse) {}
		}
	}

	/**
	 * Any old store is deleted first, so the version record always gets ID 1 in the new store.
	 */
	private RecordStore createStore(String storeName, int version) throws RecordStoreException, IOException {
		deleteStore(storeName);
		RecordStore rs=RecordStore.openRecordStore(storeName, true);
		recordBuffer.getOutputStream().writeInt (version);
		recordBuffer.addRecord (rs);// first record is storestore version
		return rs;
	}

	private int readVersion(RecordStore store) throws RecordStoreException, IOException {
		DataInputStream dis=recordBuffer.readRecord(store,1);
		// Anything other than exactly 4 bytes gives -1, which none of the expected versions match.
		if (dis.available()!=4) return -1;
		else return dis.readInt();
	}

	/**
	 * Deletes the store, ignoring a not found exception
	 * @param storeName
	 * @throws javax.microedition.rms.RecordStoreException
	 */
	public static final void deleteStore(String storeName) throws RecordStoreException {
		// Only the not-found case is swallowed; other store errors reach the caller.
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException rsnfe) {
		}
	}
}
