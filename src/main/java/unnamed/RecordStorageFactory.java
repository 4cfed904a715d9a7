package unnamed;

/**
 * Chooses where map tiles are cached: in the file system when file access was granted at start
 * (FileCacheStore), else in the RMS store of RecordStoreManager.
 */
public final class RecordStorageFactory {
	private static RecordStorageFactory instance;

	public static final RecordStorageFactory getInstance() {
		if (instance == null) instance = new RecordStorageFactory();
		return instance;
	}

	private RecordStorageFactory() {
	}

	/**
	 * The tile cache, already switched to the cache of the given map.
	 */
	public final RecordStorage open(LocalizedName mapCacheInfo) {
		RecordStorage storage = FileCacheStore.getInstance();
		if (storage == null) storage = RecordStoreManager.getInstance();
		storage.store(mapCacheInfo);
		return storage;
	}
}
