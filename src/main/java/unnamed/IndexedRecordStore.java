/*
 * Keeps a sorted in-memory index over the records of one RMS record store. buckets holds one
 * Vector of RecordEntry per index type, ordered by the key the EncodedKey prototype gives for that
 * type, with ties in linked types ordered by a secondary key. Record 1 is a header holding the
 * codec class name, a store version and every bucket serialised. open reads the buckets back from
 * it, or falls back to load, which rebuilds them by decoding every other record, when that version
 * differs from the store's. add, set and remove change the store and the buckets together, and the
 * dirty flag makes saveIfDirty and close rewrite the header. Each operation opens the store
 * through ensureOpen and closes it afterwards unless keepOpen was set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class IndexedRecordStore {

    /**
     * One Vector per index type, sorted ascending by key. Every record has one entry in every
     * bucket.
     */
    protected Vector[] buckets = null;
    private String storeName = null;
    private EncodedKey codec = null;
    /**
     * Set by add and remove; saveIfDirty rewrites the header only while it is true.
     */
    private boolean dirty = false;
    private RecordStore store = null;
    /**
     * When true, closeStore leaves the store open between calls, and only close shuts it.
     */
    private boolean keepOpen = false;
    /**
     * Maps an index type (a Byte) to the type whose value becomes that index's secondary key.
     */
    Hashtable linkedTypes;

    public void saveIfDirty() throws RecordStoreException {
        if (dirty) {
            save();
            closeStore();
        }
    }

    /**
     * The header is read immediately, and any failure, checked or not, leaves the constructor
     * through rethrow.
     */
    protected IndexedRecordStore(String name, EncodedKey prototype, boolean shouldStayOpen) {
        storeName = name;
        codec = prototype;
        linkedTypes = prototype.getProperties();

        keepOpen = shouldStayOpen;
        open();
    }

    /**
     * Rebuilds every bucket from the records themselves. The number of buckets comes from the
     * codec, and the header record is skipped.
     */
    public synchronized void load() throws RecordStoreException {
        ensureOpen();
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

        buckets = new Vector[codec.getType()];

        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Vector();
        }

        while (enumeration.hasNextElement()) {
            int id = enumeration.nextRecordId();
            if (id == 1) {
                continue;
            } //skip the header record
            insertRecord(id, codec.fromBytes(store.getRecord(id)));
        }

        saveIfDirty();
        closeStore();
    }

    /**
     * Header layout: codec class name, version, bucket count as one byte, then each bucket's size
     * followed by its entries' bytes. RMS raises the store version on every write, so version + 1
     * is the value the store will have once this header write lands. That is what open compares
     * against.
     */
    private void save() {
        try {
            ensureOpen();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bas);

            out.writeUTF(codec.getClass().getName());
            out.writeInt(store.getVersion() + 1); // the version after the header is written
            out.writeByte(buckets.length);

            for (int type = 0; type < buckets.length; type++) {
                out.writeInt(buckets[type].size());

                for (int idx = 0; idx < buckets[type].size(); idx++) {
                    out.write(((RecordEntry) buckets[type].elementAt(idx)).toBytes());
                }
            }

            byte[] data = bas.toByteArray();

            // In a new, empty store the first added record gets id 1, which makes it the header.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable thrown) {
            throw IndexedRecordStore.<RuntimeException>rethrow(thrown);
        }
    }

    private void open() {
        try {
            try {
                ensureOpen();

                int idx;
                int count;
                buckets = new Vector[codec.getType()];

                for (idx = 0; idx < buckets.length; idx++) {
                    buckets[idx] = new Vector();
                }

                // An empty store gets a header with empty buckets before it is read back.
                if (store.getNumRecords() == 0) {
                    save();
                }

                byte[] header = store.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(header);
                DataInputStream dis = new DataInputStream(bis);

                String className = dis.readUTF();

                // A header written for a different codec class is rejected as corrupt.
                if (!className.equals(codec.getClass().getName())) {
                    throw new CorruptStoreException();
                }

                int version = dis.readInt();

                // A version mismatch means records changed after the last header write, so the
                // index is rebuilt from the records instead.
                if (version != store.getVersion()) {
                    load();
                    return;
                }

                count = dis.readByte();

                for (int type = 0; type < count; type++) {
                    int size = dis.readInt();

                    for (int i = 0; i < size; i++) {
                        buckets[type].addElement(new RecordEntry(dis));
                    }
                }
            } finally {
                closeStore();
            }
        } catch (Throwable thrown) {
            throw IndexedRecordStore.<RuntimeException>rethrow(thrown);
        }

    }

    public synchronized void add(EncodedKey record) throws RecordStoreException, IOException {
        try {
            ensureOpen();
            // The record id the store assigns becomes the entry's recordId in every bucket.
            insertRecord(store.addRecord(record.toBytes(), 0, record.toBytes().length), record);
            dirty = true;
        } finally {
            closeStore();
        }
    }

    /**
     * Returns the record whichItem places after the first key at or above fromKey. It throws
     * InvalidRecordIDException past the end or when that key exceeds toKey. Example: keys
     * [3,5,5,8], fromKey 5, whichItem 1 give first 1 and the entry at position 2 (key 5).
     */
    public synchronized EncodedKey findItem(byte indexType, long fromKey, long toKey, int whichItem) throws RecordStoreException {
        int first = 0;
        RecordEntry entry = null;
        int from = 0;

        try {
            ensureOpen();
            first = searchLower(buckets[indexType], from, buckets[indexType].size(), fromKey, false, first, entry);

            if (first + whichItem > buckets[indexType].size() - 1) {
                throw new InvalidRecordIDException();
            }
            entry = (RecordEntry) buckets[indexType].elementAt(first + whichItem);

            if (entry.key > toKey) {
                throw new InvalidRecordIDException();
            }

            byte[] record = store.getRecord(entry.recordId);
            return codec.fromBytes(record);
        } finally {
            closeStore();
        }
    }

    /**
     * Counts entries with key in [fromKey, toKey] as last - first + 1. Example: keys [3,5,5,8],
     * range 4 to 6: searchLower gives first 1 and searchLastIndex gives last 2, so the count is 2.
     * It returns 0 for an unknown type or an empty bucket.
     */
    public int countInRange(byte indexType, long fromKey, long toKey) {
        RecordEntry probe = null;
        int mid = 0;
        int last;
        int foundFirst;
        int first;
        int foundLast;

        int count = 0;

        if (buckets.length <= indexType) {
            return 0;
        }

        if (buckets[indexType].size() == 0) {
            return 0; //empty index
        }
        if (buckets[indexType].size() == 1) //single entry
        {
            if (((RecordEntry) buckets[indexType].elementAt(0)).key >= fromKey && ((RecordEntry) buckets[indexType].elementAt(0)).key <= toKey) {
                return 1;
            }
        }

        first = searchLower(buckets[indexType], 0, buckets[indexType].size(), fromKey, false, mid, probe);
        last = searchLastIndex(buckets[indexType], 0, buckets[indexType].size(), toKey, false, mid, probe);
        foundFirst = (searchLower(buckets[indexType], 0, buckets[indexType].size(), fromKey, true, mid, probe) != -1) ? 1 : 0;
        foundLast = (searchLastIndex(buckets[indexType], 0, buckets[indexType].size(), toKey, true, 0, probe) != -1) ? 1 : 0;

        if ((foundFirst != 0) || (foundLast != 0) || first != last || last != 0 || ((RecordEntry) buckets[indexType].elementAt(0)).key <= toKey) {
            count = last - first + 1;
        }

        return count;
    }

    /**
     * Decodes the record at position idx of the given bucket, which is its rank in that index's
     * key order.
     */
    public synchronized EncodedKey get(byte type, int idx) throws RecordStoreException {
        RecordEntry entry = null;
        try {
            ensureOpen();

            if (idx < 0 || idx > buckets[type].size() - 1) {
                throw new InvalidRecordIDException();
            }

            entry = (RecordEntry) buckets[type].elementAt(idx);
            byte[] record = store.getRecord(entry.recordId);
            return codec.fromBytes(record);
        } finally {
            closeStore();
        }
    }

    /**
     * Uses index type 0.
     */
    public synchronized EncodedKey getAt(int idx) throws RecordStoreException {
        return get((byte) 0, idx);
    }

    /**
     * The new bytes overwrite the record under the same id. The record is then removed from every
     * bucket and inserted again, because its keys may have changed.
     */
    public synchronized void set(byte type, int idx, EncodedKey record) throws RecordStoreException, IOException {
        if (idx < 0 || idx >= buckets[type].size()) {
            throw new InvalidRecordIDException();
        }

        try {
            ensureOpen();

            RecordEntry entry = (RecordEntry) buckets[type].elementAt(idx);
            int id = entry.recordId;
            store.setRecord(id, record.toBytes(), 0, record.toBytes().length);

            removeRecord(id);
            insertRecord(id, record);
        } finally {
            closeStore();
        }
    }

    /**
     * Deletes the record from the store and its entry from every bucket, not only the given one.
     */
    public synchronized void remove(byte type, int idx) throws RecordStoreException {
        try {
            ensureOpen();

            if (idx < 0 || idx > buckets[type].size() - 1) {
                throw new InvalidRecordIDException();
            }

            RecordEntry entry = (RecordEntry) buckets[type].elementAt(idx);
            int id = entry.recordId;
            store.deleteRecord(id);

            removeRecord(id);
            dirty = true;
        } finally {
            closeStore();
        }
    }

    private void ensureOpen() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(storeName, true);
        }
    }

    private void closeStore() throws RecordStoreException {
        if (store != null && !keepOpen) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Closes the store even when keepOpen is set, after writing the header if dirty. Failures are
     * printed, not thrown.
     */
    public void close() {

        try {
            saveIfDirty();

            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of records in bucket 0, which holds one entry per record.
     */
    public int getTypeCount() {
        return buckets[0].size();
    }

    /**
     * Places the new entry at the first position of its key, before any equal keys. For a linked
     * type whose key already exists, it instead runs a binary search on the secondary key inside
     * the run of equal keys, so that run stays ordered by secondaryKey.
     */
    public synchronized void insert(byte type, int recordId, EncodedKey record) {
        int mid = 0;
        RecordEntry probe = null;
        long key = record.getValue(type);

        int first = searchLower(buckets[type], 0, buckets[type].size(), key, false, mid, probe);

        if (linkedTypes != null && linkedTypes.containsKey(new Byte(type))) {
            long link = record.getValue(((Byte) linkedTypes.get(new Byte(type))).byteValue());

            int last = searchLastIndex(buckets[type], first, buckets[type].size(), key, false, mid, probe);

            int foundFirst = (searchLower(buckets[type], 0, buckets[type].size(), key, true, mid, probe) != -1) ? 1 : 0;
            int foundLast = (searchLastIndex(buckets[type], first, buckets[type].size(), key, false, mid, probe) != -1) ? 1 : 0;

            //there is another entry on this first key in the index so indexa secondary key 
            if (last - first > 0 || (last == first && foundFirst != 0 && foundLast != 0)) {
                int pos = searchUpper(buckets[type], first, last + 1, link, false, 0, probe);
                buckets[type].insertElementAt(new RecordEntry(recordId, key, link), pos);
                return;
            }

            buckets[type].insertElementAt(new RecordEntry(recordId, key, link), first);
            return;
        }

        buckets[type].insertElementAt(new RecordEntry(recordId, key), first);
    }

    // binary search on the primary key; returns the first position of the key (or its insertion point)
    public static int searchLower(Vector entries, int from, int to, long key, boolean exact, int mid, RecordEntry probe) {
        int half = from + to >> 1;

        if (half == from) {
            if (to == 0) {
                if (exact) {
                    return -1;
                }
                return entries.size();
            }

            RecordEntry last = (RecordEntry) entries.elementAt(to - 1);

            if (exact && last.key != key) {
                return -1;
            }
            if (last.key > key) {
                return from;
            }
            if (last.key == key) {
                for (int k = to - 1; k >= 0; k--) {
                    if (((RecordEntry) entries.elementAt(k)).key != key) {
                        return k + 1;
                    }
                }
                return 0;
            }
            return to;
        }

        RecordEntry pivot = (RecordEntry) entries.elementAt(half);

        if (key < pivot.key) {
            return searchLower(entries, from, half, key, exact, half, pivot);
        }
        return searchLower(entries, half, to, key, exact, half, pivot);
    }

    // same as searchLower, but on the secondary key
    public static int searchUpper(Vector entries, int from, int to, long key, boolean exact, int mid, RecordEntry probe) {
        int half = from + to >> 1;

        if (half == from) {
            if (to == 0) {
                if (exact) {
                    return -1;
                }
                return entries.size();
            }

            RecordEntry last = (RecordEntry) entries.elementAt(to - 1);

            if (exact && last.secondaryKey != key) {
                return -1;
            }
            if (last.secondaryKey > key) {
                return from;
            }
            if (last.secondaryKey == key) {
                for (int k = to - 1; k >= from; k--) {
                    if (((RecordEntry) entries.elementAt(k)).secondaryKey != key) {
                        return k + 1;
                    }
                }
                return from;
            }
            return to;
        }

        RecordEntry pivot = (RecordEntry) entries.elementAt(half);

        if (key < pivot.secondaryKey) {
            return searchUpper(entries, from, half, key, exact, half, pivot);
        }
        return searchUpper(entries, half, to, key, exact, half, pivot);
    }

    // binary search on the primary key; returns the last position holding the key
    public static int searchLastIndex(Vector entries, int from, int to, long key, boolean exact, int mid, RecordEntry probe) {
        int half = from + to >> 1;

        if (half == from) {
            if (to == 0) {
                if (exact) {
                    return -1;
                }
                return entries.size();
            }

            RecordEntry last = (RecordEntry) entries.elementAt(to - 1);

            if (exact && last.key != key) {
                return -1;
            }
            if (last.key > key) {
                return from;
            }
            if (last.key == key) {
                for (int k = from; k < entries.size(); k++) {
                    if (((RecordEntry) entries.elementAt(k)).key != key) {
                        return k - 1;
                    }
                }
                return entries.size() - 1;
            }
            return to - 1;
        }

        RecordEntry pivot = (RecordEntry) entries.elementAt(half);

        if (key < pivot.key) {
            return searchLastIndex(entries, from, half, key, exact, half, pivot);
        }
        if (key == pivot.key) {
            for (int k = half; k < entries.size(); k++) {
                if (((RecordEntry) entries.elementAt(k)).key != key) {
                    return k - 1;
                }
            }
            return entries.size() - 1;
        }
        return searchLastIndex(entries, half, to, key, exact, half, pivot);
    }

    /**
     * Stops after the first match in each bucket, since a record has one entry per bucket.
     */
    public void removeRecord(int recordId) {
        int type = 0;

        for (type = 0; type < buckets.length; type++) {

            for (int i = 0; i < buckets[type].size(); i++) {
                if (((RecordEntry) buckets[type].elementAt(i)).recordId == recordId) {
                    buckets[type].removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void insertRecord(int recordId, EncodedKey record) {
        for (byte type = 0; type < buckets.length; type++) {
            insert(type, recordId, record);
        }
    }

    /**
     * If deleting fails because this object still holds the store open, it closes the store and
     * tries again.
     */
    public void delete() {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            close();

            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, leaves here without
     * being declared. Callers write throw rethrow(t) so the compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
