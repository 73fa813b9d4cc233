/*
 * A record store that extends the indexed store with lookup by key hash and room-making on a full
 * store. add evicts the last record of storeType and retries. addOrMerge gives a record a new key
 * or overwrites its existing slot in type 1. findIndex and findEntry search type 1 for the last
 * position holding the key's hash, then walk backwards over records with that hash until one
 * matches. The public methods other than setStoreType are synchronized, so these steps do not
 * interleave between threads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class SortedRecordStore extends IndexedRecordStore {
    private byte storeType = 0;

    protected SortedRecordStore(String name, EncodedKey prototype, boolean keepOpen) {
        super(name, prototype, keepOpen);
    }

    public static SortedRecordStore create(String name, EncodedKey prototype, boolean keepOpen) throws RecordStoreException, IOException {
        return new SortedRecordStore(name, prototype, keepOpen);
    }

    // When the store is full, drop the last record of the current type and retry
    public synchronized void add(EncodedKey record) throws RecordStoreException, IOException {
        try {
            super.add(record);
        } catch (RecordStoreFullException e) {
            try {
                // Up to three records are evicted, and a fourth full failure propagates to the
                // caller. storeType is 0 unless setStoreType was called.
                remove(storeType, getTypeCount() - 1);
                super.add(record);
            } catch (RecordStoreFullException ex) {
                try {
                    remove(storeType, getTypeCount() - 1);
                    super.add(record);
                } catch (RecordStoreFullException ignore) {
                    remove(storeType, getTypeCount() - 1);
                    super.add(record);
                }
            }
        }
    }

    public synchronized TimedRecord addOrMerge(TimedRecord item) throws RecordStoreException, IOException {
        // An item without a valid key gets a fresh one and is added. Otherwise the existing record
        // with the same key is overwritten in place, so each key keeps one record in type 1.
        if (item.payload.isValid() == false) {
            item.payload = IdGenerator.newKey();
            add(item);
        } else {
            int pos = findIndex(item.payload);
            if (pos == -1) {
                add(item);
            } else {
                set((byte) 1, pos, item);
            }
        }
        // Returns the same item, now carrying its new key if one was assigned.
        return item;
    }

    public synchronized boolean removeMatching(final AppInstanceId key) throws RecordStoreException {
        int pos = findIndex(key);
        if (pos == -1) {
            return false;
        }
        remove((byte) 1, pos);
        return true;
    }

    public synchronized int findIndex(final AppInstanceId target) throws RecordStoreException {
        long hash = target.computeHash();
        // The backward walk below relies on equal hashes being adjacent and idx being the last of
        // them.
        int idx = searchLastIndex(super.buckets[1], 0, super.buckets[1].size(), hash, true, 0, null);
        if (idx == -1) {
            return -1;
        }
        TimedRecord current = (TimedRecord) get((byte) 1, idx);
        int foundIdx = -1;
        long currentHash = 0;
        // idx is decremented before the check, so a match returns idx + 1, the position of
        // current. For example, with equal hashes at 6 and 7 and the target at 6, the result is 6.
        do {
            idx--;
            currentHash = current.payload.computeHash();
            if (currentHash != hash) {
                break;
            }
            if (current.payload.matches(target)) {
                return idx + 1;
            }
            try {
                current = (TimedRecord) get((byte) 1, idx);
            } catch (Exception err) {
                // A failed read ends the search with -1.
                foundIdx = -1;
                break;
            }
        } while ((currentHash == hash) && (idx >= 0));
        return foundIdx;
    }

    public synchronized TimedRecord findEntry(final AppInstanceId searchKey) throws RecordStoreException {
        long hash = searchKey.computeHash();
        int idx = searchLastIndex(super.buckets[1], 0, super.buckets[1].size(), hash, true, 0, null);
        if (idx == -1) {
            return null;
        }
        TimedRecord current = (TimedRecord) get((byte) 1, idx);
        TimedRecord result = null;
        long currentHash = 0;

        do {
            idx = idx - 1;
            currentHash = current.payload.computeHash();
            if (currentHash != hash) {
                break;
            }
            if (current.payload.matches(searchKey)) {
                return current;
            }

            // Stops before reading below index 0.
            if (idx < 0) {
                break;
            }
            current = (TimedRecord) get((byte) 1, idx);
        } while ((currentHash == hash) && (idx >= 0));

        // Stays null when no record with the same hash matches the key.
        return result;
    }

    /**
     * Selects which type add evicts from when the store is full.
     */
    public void setStoreType(byte type) {
        this.storeType = type;
    }
}
