/*
 * Keeps a sorted in-memory list of RecordEntry objects mirrored in the RecordStoreManager store
 * and loaded once through getInstance. Entries are added through the store, which assigns their
 * id. They are removed, or handed out for a flush, according to their type value. A level counter
 * guards flush, removeEntryById and discardPending: flush runs only for a higher type and raises
 * level, while the other two act only when type equals level.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class PendingList {
	private static PendingList instance;

	/**
	 * Static and assigned only in getInstance, so getInstance must run before any entry is
	 * inserted or removed.
	 */
	private static RecordStoreManager store;
	private Vector entries;
	public int level; 
	public boolean dirty = false;
	
	// Loads the collection from the store on first use.
	public static final PendingList getInstance() {
		if (instance == null) {
			store = RecordStoreManager.getInstance();
			instance = store.loadFavorites();
			Sorter.sortVector(instance.entries);
		}
		return instance;
	}
	
	
	public PendingList(int itemCount) {
		entries = new Vector(itemCount, 10);
	}


	public final synchronized RecordEntry createEntry(int type, String info, String name, int x, int y, String[][] buf) {
		// Nonzero types are stored with a leading byte 1 and are not returned. Type 0 uses byte 0,
		// resets level and returns the record.
		if(type != 0) {
			insertEntry(new RecordEntry((byte) 1, type, info, name, x, y, buf));
			return null;
		} else {
			RecordEntry record = new RecordEntry((byte) 0, type, info, name, x, y, buf);
			insertEntry(record);
			level = 0;
			return record;
		}
	}


	private synchronized void insertEntry(final RecordEntry entry) {
		int recordId = store.addFavorite(entry);
		
		// A return of -1 from the store means the entry was not saved, so it is not added to the
		// list.
		if(recordId == -1) {
			return;
		}
		entry.kind = recordId;
		entries.addElement(entry);
		Sorter.sortVector(PendingList.instance.entries);
	}


	public final synchronized boolean removeEntry(final RecordEntry entry) {
		if (entries.removeElement(entry)) {
			entry.type = store.updateFavorite(entry);
			return true;
		}
		return false;
	}

	public final synchronized boolean removeEntryById(final int type, final int id) {
		if (type == level) {
			for (int i=entries.size()-1; i >= 0; --i) {
				final RecordEntry e = (RecordEntry) entries.elementAt(i);
				if (e.key == id) {
					entries.removeElementAt(i);
					e.type = store.removeFavorite(e);
					return true;
				}
			}
		}
		return false;
	}


	public final synchronized boolean flush(final int type, final CommandList removeIds, final CommandList toAdd, final CommandList toDelete) {
		if (type > level) {
			level = type;
			dirty = true;

			final int size = entries.size();
			for (int i=0; i<size; i++) {
				if (((RecordEntry) entries.elementAt(i)).type == 0) {
					toAdd.append(entries.elementAt(i));
				} else if (((RecordEntry) entries.elementAt(i)).type == 1) {
					// Type 1 entries contribute only their key, as a string.
					toDelete.append(String.valueOf(((RecordEntry) entries.elementAt(i)).key));
				}
			}

			return store.collectFavoriteIds(removeIds);
		}
		return false;
	}

	
	public final synchronized boolean discardPending(final int type) {
		if (type == level) {
			// Iterates backwards so that removing an element does not skip the next one.
			for (int i = entries.size() - 1; i >= 0; --i) {
				if (((RecordEntry) entries.elementAt(i)).type == 0) {
					removeEntry((RecordEntry) entries.elementAt(i));
				}
			}
			return store.clearFavorites();
		}
		return false;
	}

	
	public final Enumeration entries() {
		return entries.elements();
	}
	
	public final RecordEntry entryAt(final int id) {
		return (RecordEntry) entries.elementAt(id);
	}
	
	/**
	 * Appends without saving to the store or re-sorting.
	 */
	public final void addEntry(final RecordEntry entry) {
		entries.addElement(entry);
	}
}
