package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract cache of uri-keyed byte entries. Entries stay in memory until their total would pass
 * maxSize. They are then written as one block, and each gets an index record in a RouteCache.
 */
public abstract class RecordCache {
    private Hashtable entries = new Hashtable();
    private int totalSize = 0;
    public final int maxSize;
    private RouteCache store = null;
    private final boolean persistent;
    private boolean indexed;
    private boolean ready;
    private byte[] cachedData;
    /**
     * -128 marks that no block is cached.
     */
    private byte cachedBlock = -128;

    public RecordCache(final String storeUrl, final int maxSize, final boolean persistent) {
        this.indexed = false;
        this.maxSize = maxSize;
        this.persistent = persistent;
        this.initialize();
    }

    /**
     * Initialize the cache and reconstruct route cache
     */
    private void initialize() {
        // The store must be open before its index data is read back.
        this.open();
        this.store = new RouteCache();
        final byte[] data;
        if ((data = this.readIndexData()) != null) {
            // A positive base makes later entry offsets continue after data already stored, rather
            // than starting at 0 in a new block.
            this.setTotalSize(this.getIndexBase());
            int i = 0; // Record start position
            byte[] entry; // Serialized index entry
            // Each index record is 13 header bytes followed by the uri and a 0 terminator. The
            // copy stops before the terminator, and the loop increment skips it. A uri "ab" at 0
            // gives a 15-byte entry, and the next record starts at 16.
            for (int j = 0; j < data.length; j++, i = j) {
                j += 13;
                // A header that runs past the end of the data ends parsing. Earlier records are
                // kept.
                if (j >= data.length) {
                    System.out.println("break");
                    break;
                }
                while (data[j] != 0) {
                    ++j; // Bytes 0-3 are the offset, 4-7 the length, 8-11 the transaction id, 12 the record flag, then the uri up to its 0 terminator
                }
                entry = new byte[j - i]; // Create a copy of the next record
                System.arraycopy(data, i, entry, 0, j - i);
                this.store.loadEntry(entry);
            }
        }
        this.ready = true;
    }

    public abstract void open();

    public abstract byte[] readIndexData();

    /**
     * Write all entries to the record store and persist route cache
     */
    public final synchronized void flush() {
        // Pending entries must be written first, so that their index records are in the store
        // before it is serialized.
        this.flushEntries(true); // Save pending entries
        if (this.store != null) {
            this.saveData(this.store.serialize()); // Save the index
        }
        this.prepareWrite();
        if (this.persistent) { // Drop the cached block
            this.clearBlock();
        }
        // While not ready, flushEntries writes nothing, until initialize runs again.
        this.ready = false;
    }

    public abstract void saveData(final byte[] data);

    public abstract void prepareWrite();

    /**
     * Reopen dirty cache
     */
    public final void reopen() {
        // flush leaves the cache not ready, and initialize rebuilds the index from storage.
        this.flush();
        this.clearEntries();
        this.close();
        this.initialize();
    }

    public abstract void close();

    /**
     * Remove entry from store
     *
     * @param uri Entry uri
     */
    public final synchronized void removeEntry(final String uri) {
        this.store.removeEntry(uri);
        Object[] entry;
        // Keeps totalSize equal to the summed length of in-memory data.
        if ((entry = (Object[]) this.entries.get(uri)) != null) { // Entry already exists
            final byte[] data;
            if ((data = (byte[]) entry[1]) != null) {
                this.totalSize -= data.length;
            }
            this.entries.remove(uri); // Remove old entry
        }
    }

    /**
     * Store entry in cache
     *
     * @param uri         Entry uri
     * @param data        Entry data
     * @param transaction Transaction id
     * @return true if entry was stored
     */
    public final synchronized boolean put(final String uri, final byte[] data, final int transaction) {
        // A single entry larger than maxSize can never fit in a block.
        if (data.length > this.maxSize) {
            return false; // Entry could not be stored
        }
        // An existing uri, in memory or in the index, is kept unchanged, and the call still
        // reports success.
        if (this.contains(uri)) {
            return true;
        }
        return this.storeEntry(uri, data, transaction);
    }

    /**
     * Store entry in cache, remove existing entry
     *
     * @param uri         Entry uri
     * @param data        Entry data
     * @param transaction Transaction id
     * @return true if entry was stored
     */
    private boolean storeEntry(final String uri, final byte[] data, final int transaction) {
        Object[] entry;
        boolean replaced = false;
        if ((entry = (Object[]) this.entries.get(uri)) != null) {
            final byte[] oldData = (byte[]) entry[1];
            this.entries.remove(uri);
            this.totalSize -= oldData.length;
            replaced = true;
        }
        if (!replaced) {
            this.entries.remove(uri);
            this.store.removeEntry(uri);
        }
        // A non-final flush clears the entries and resets totalSize to 0. If the cache is not
        // ready, nothing is written and the entry is added anyway.
        if (data.length + this.totalSize > this.maxSize) {
            this.flushEntries(false); // Cache is full, write out current entries
        }
        (entry = new Object[3])[0] = uri;
        entry[1] = data;
        entry[2] = new int[]{transaction};
        this.entries.put(uri, entry);
        this.totalSize += data.length;
        return true;
    }

    private void flushEntries(final boolean finalFlush) {
        if (!this.ready) {
            return; // Cache is closed
        }
        Enumeration elements;
        if ((elements = this.entries.elements()) == null) {
            return;
        }
        int blockOffset = 0; // determines offset of entry within block
        int indexOffset;
        if (this.indexed) {
            indexOffset = this.getIndexBase();
        } else {
            indexOffset = 0;
        }
        final byte recordFlag = this.getRecordFlag();

        final ByteArrayOutputStream block = new ByteArrayOutputStream(this.totalSize);
        while (elements.hasMoreElements()) {
            final Object[] entry;
            final String s = (String) (entry = (Object[]) elements.nextElement())[0];
            final byte[] data = (byte[]) entry[1];
            int transaction = ((int[]) entry[2])[0];
            // Index record: 4-byte big-endian offset, 4-byte length, 4-byte transaction id, flag
            // byte, uri bytes. An offset of 300 is stored as 00 00 01 2C.
            final byte[] record = new byte[13 + s.getBytes().length];
            int length = data.length;
            int offset;
            if (this.indexed) {
                offset = indexOffset; // Offset of entry is continuation of last block
            } else {
                offset = blockOffset; // Offset of entry within new block
            }
            for (int i = 3; i >= 0; --i) {
                record[i] = (byte) (offset & 0xFF);
                offset >>= 8;
                record[i + 4] = (byte) (length & 0xFF); // Entry length
                length >>= 8;
                record[i + 8] = (byte) (transaction & 0xFF); // Transaction id
                transaction >>= 8;
            }
            record[12] = recordFlag; // Record flag
            System.arraycopy(s.getBytes(), 0, record, 13, s.getBytes().length); // Entry uri
            this.store.loadEntry(record); // Append index record
            // ByteArrayOutputStream does not fail here. The catch only satisfies the IOException
            // that write(byte[]) declares.
            try {
                block.write(data); // Append entry to block
            } catch (IOException ex) {
            }
            blockOffset += data.length; // Increment entry offset relative to block length
            indexOffset += data.length;
        }
        this.saveRecords(block.toByteArray(), this.indexed);
        // A cached block may now be stale.
        if (this.persistent) {
            this.clearBlock();
        }
        // On the final flush the entries stay in memory.
        if (!finalFlush) { // Cache was full: clear it and commit the written block
            this.clearEntries();
            this.commit();
            this.store.removeByType(this.getRecordFlag());
        }
    }

    public abstract int getIndexBase();

    public abstract byte getRecordFlag();

    public abstract void saveRecords(final byte[] p0, final boolean p1);

    public abstract void commit();

    /**
     * Check whether cache contains uri
     *
     * @param s Entry uri
     * @return true if the entry exists
     */
    public final synchronized boolean contains(final String s) {
        if (this.entries.containsKey(s)) {
            return true;
        }
        return this.store.hasEntry(s);
    }

    /**
     * Retrieve entry from cache
     *
     * @param s Entry uri
     * @return data of entry with matching uri, null if inexistent
     */
    public final synchronized byte[] getEntry(final String s) {
        Object[] entry;
        if ((entry = (Object[]) this.entries.get(s)) != null) {
            return (byte[]) entry[1];
        }
        final int[] fields;
        if ((fields = this.store.getFields(s)) == null) {
            return null; // Entry not found in store
        }
        // Index fields are block id, offset within the block, and length.
        final int length = fields[2];
        final byte[] block;
        if (this.persistent) {
            block = this.loadBlock((byte) fields[0], fields[1], length);
        } else {
            block = this.readBlock((byte) fields[0], fields[1], length);
        }
        // A missing or short read drops the entry from the index, so later lookups miss it at
        // once.
        if (block != null && block.length == length) {
            return block;
        }
        this.removeEntry(s);
        return null;
    }

    public abstract byte[] readBlock(final byte p0, final int p1, final int p2);

    /**
     * Retrieve transaction id of an entry
     *
     * @param s Entry uri
     * @return transaction id of entry with matching uri
     */
    public final synchronized int getEntrySize(final String s) {
        Object[] entry;
        if ((entry = (Object[]) this.entries.get(s)) != null) {
            return ((int[]) entry[2])[0];
        }
        return this.store.getIndex(s);
    }

    /**
     * Retrieve entry data from a block, caching the whole block
     *
     * @param block  Block id
     * @param offset Offset within block
     * @param length Length of entry
     * @return entry data, null if loading failed
     */
    private byte[] loadBlock(final byte block, final int offset, final int length) {
        if (this.cachedBlock != block) { // Block is not cached
            this.cachedData = null;
            // A length of -1 reads the whole block, which then serves all later lookups in that
            // block.
            if ((this.cachedData = this.readBlock(block, 0, -1)) == null) {
                this.clearBlock();
                return null; // Error
            }
            this.cachedBlock = block;
        }
        final byte[] dst = new byte[length]; // Entry found in cached block
        // An offset plus length past the cached block's end makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(this.cachedData, offset, dst, 0, length);
        return dst;
    }

    /**
     * Drop the cached block
     */
    private void clearBlock() {
        this.cachedData = null;
        this.cachedBlock = -128;
    }

    /**
     * Clear cache entries
     */
    private void clearEntries() {
        this.entries.clear();
        this.totalSize = 0;
        // Until setTotalSize runs again, flushes use offsets relative to each new block.
        this.indexed = false;
    }

    /**
     * Set the size already stored; entries are indexed after it when it is positive
     */
    private void setTotalSize(final int totalSize) {
        this.totalSize = totalSize;
        this.indexed = (this.totalSize > 0);
    }

}
