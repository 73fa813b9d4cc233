/*
 * Stores a single byte array as record 1 of a named RMS record store and reads it back, opening
 * and closing the store on each call.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * A simple wrapper for javax.microedition.rms.RecordStore it makes adding and retrieving single records simpler.
 * Hides away some of the details like opening and closing record stores etc.
 */
public class RecordStoreWrapper {
	String storeName = "data";

	public RecordStoreWrapper() {
	}

	public RecordStoreWrapper(final String name) {
		storeName = name;
	}

	/**
	 * Overwrites record 1 of an existing store. If the store is missing, it is created and the
	 * data added. On any other record store error, such as record 1 not existing, the store is
	 * deleted and rebuilt the same way, so the data becomes the first record of a fresh store.
	 * Returns false only when that second attempt also fails.
	 */
	public synchronized boolean saveData(final byte[] data) {
		javax.microedition.rms.RecordStore r = null;
		try {
			try {
				r = RecordStore.openRecordStore(storeName, false);
				r.setRecord(1, data, 0, data.length);
				return true;
			} catch (final RecordStoreNotFoundException e) {
			} catch (final RecordStoreException ex) {
				if (r != null) {
					try {
						r.closeRecordStore();
					} catch (final Exception e) {
					}
				}
				r = null;
				try {
					RecordStore.deleteRecordStore(storeName);
				} catch (final Exception e) {
				}
			}
			try {
				r = RecordStore.openRecordStore(storeName, true);
				r.addRecord(data, 0, data.length);
				return true;
			} catch (final Exception e) {
			}
		} finally {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (final Exception e) {
				}
			}
		}

		return false;
	}

	public byte[] loadData() {
		javax.microedition.rms.RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(storeName, false);
			// Any failure, including a missing store or record, yields null.
			final byte[] data = r.getRecord(1);
			r.closeRecordStore();
			return data;
		} catch (final Exception e) {
			if (r != null) {
				try {
					r.closeRecordStore();
				} catch (final Exception ex) {
				}
			}
		}
		return null;
	}

	public void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (final Exception e) {
		}
	}
}
