package unnamed;

/**
 * Cache of map tiles keyed by a long: the RMS store of RecordStoreManager or the file cache
 * FileCacheStore. store selects the cache for a map before the other calls.
 */
public interface RecordStorage {
	public void store(LocalizedName mapCacheInfo);

	public void write2(long key, byte[] data);

	/**
	 * The data cached for key, or null.
	 */
	public byte[] read(long key);

	public void clear();
}
