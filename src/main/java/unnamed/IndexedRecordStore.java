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

    protected Vector[] buckets = null;
    private String storeName = null;
    private EncodedKey codec = null;
    private boolean dirty = false;
    private RecordStore store = null;
    private boolean keepOpen = false;
    Hashtable linkedTypes;

    public void saveIfDirty() throws RecordStoreException {
        if (dirty) {
            save();
            closeStore();
        }
    }

    protected IndexedRecordStore(String name, EncodedKey sortOn, boolean shouldStayOpen) {
        storeName = name;
        codec = sortOn;
        linkedTypes = sortOn.getProperties();

        keepOpen = shouldStayOpen;
        open();
    }

    public synchronized void load() throws RecordStoreException {
        ensureOpen();
        RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
        Object o = null;

        int idx = 0;
        buckets = new Vector[codec.getType()];

        for (int ii = 0; ii < buckets.length; ii++) {
            buckets[ii] = new Vector();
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

    private void save() {
        try {
            ensureOpen();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream __dos = new DataOutputStream(bas);

            __dos.writeUTF(codec.getClass().getName());
            __dos.writeInt(store.getVersion() + 1); // the version after the header is written
            __dos.writeByte(buckets.length);

            for (int ii = 0; ii < buckets.length; ii++) {
                __dos.writeInt(buckets[ii].size());

                for (int idx = 0; idx < buckets[ii].size(); idx++) {
                    __dos.write(((RecordEntry) buckets[ii].elementAt(idx)).toBytes());
                }
            }

            byte[] data = bas.toByteArray();

            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Throwable undeclared) {
            throw IndexedRecordStore.<RuntimeException>rethrow(undeclared);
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

                if (store.getNumRecords() == 0) {
                    save();
                }

                byte[] header = store.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(header);
                DataInputStream dis = new DataInputStream(bis);

                String className = dis.readUTF();

                if (!className.equals(codec.getClass().getName())) {
                    throw new CorruptStoreException();
                }

                int version = dis.readInt();

                if (version != store.getVersion()) {
                    load();
                    return;
                }

                count = dis.readByte();

                for (int ii = 0; ii < count; ii++) {
                    int size = dis.readInt();

                    for (int idx2 = 0; idx2 < size; idx2++) {
                        buckets[ii].addElement(new RecordEntry(dis));
                    }
                }
            } finally {
                closeStore();
            }
        } catch (Throwable undeclared) {
            throw IndexedRecordStore.<RuntimeException>rethrow(undeclared);
        }

    }

    public synchronized void add(EncodedKey record) throws RecordStoreException, IOException {
        try {
            ensureOpen();
            insertRecord(store.addRecord(record.toBytes(), 0, record.toBytes().length), record);
            dirty = true;
        } finally {
            closeStore();
        }
    }

    public synchronized EncodedKey findItem(byte indexType, long firstTime, long secondTime, int whichItem) throws RecordStoreException {
        int rc = 0;
        RecordEntry a = null;
        Object o = null;
        int c = 0;

        try {
            ensureOpen();
            rc = searchLower(buckets[indexType], c, buckets[indexType].size(), firstTime, false, rc, a);

            if (rc + whichItem > buckets[indexType].size() - 1) {
                throw new InvalidRecordIDException();
            }
            a = (RecordEntry) buckets[indexType].elementAt(rc + whichItem);

            if (a.key > secondTime) {
                throw new InvalidRecordIDException();
            }

            byte[] record = store.getRecord(a.recordId);
            return codec.fromBytes(record);
        } finally {
            closeStore();
        }
    }

    public int countInRange(byte indexType, long firstTimef, long secondTime) {
        RecordEntry p = null;
        int ii = 0;
        int a;
        int b;
        int e;
        int f;

        int j = 0;

        if (buckets.length <= indexType) {
            return 0;
        }

        if (buckets[indexType].size() == 0) {
            return 0; //empty index
        }
        if (buckets[indexType].size() == 1) //single entry
        {
            if (((RecordEntry) buckets[indexType].elementAt(0)).key >= firstTimef && ((RecordEntry) buckets[indexType].elementAt(0)).key <= secondTime) {
                return 1;
            }
        }

        e = searchLower(buckets[indexType], 0, buckets[indexType].size(), firstTimef, false, ii, p);
        a = searchLastIndex(buckets[indexType], 0, buckets[indexType].size(), secondTime, false, ii, p);
        b = (searchLower(buckets[indexType], 0, buckets[indexType].size(), firstTimef, true, ii, p) != -1) ? 1 : 0;
        f = (searchLastIndex(buckets[indexType], 0, buckets[indexType].size(), secondTime, true, 0, p) != -1) ? 1 : 0;

        if ((b != 0) || (f != 0) || e != a || a != 0 || ((RecordEntry) buckets[indexType].elementAt(0)).key <= secondTime) {
            j = a - e + 1;
        }

        return j;
    }

    public synchronized EncodedKey get(byte type, int idx) throws RecordStoreException {
        Object a = null;
        try {
            ensureOpen();

            if (idx < 0 || idx > buckets[type].size() - 1) {
                throw new InvalidRecordIDException();
            }

            a = (RecordEntry) buckets[type].elementAt(idx);
            byte[] record = store.getRecord(((RecordEntry) a).recordId);
            return codec.fromBytes(record);
        } finally {
            closeStore();
        }
    }

    public synchronized EncodedKey getAt(int idx) throws RecordStoreException {
        return get((byte) 0, idx);
    }

    public synchronized void set(byte type, int idx, EncodedKey record) throws RecordStoreException, IOException {
        if (idx < 0 || idx >= buckets[type].size()) {
            throw new InvalidRecordIDException();
        }

        try {
            ensureOpen();

            RecordEntry a = (RecordEntry) buckets[type].elementAt(idx);
            int id = a.recordId;
            store.setRecord(id, record.toBytes(), 0, record.toBytes().length);

            removeRecord(id);
            insertRecord(id, record);
        } finally {
            closeStore();
        }
    }

    public synchronized void remove(byte type, int idx) throws RecordStoreException {
        try {
            ensureOpen();

            if (idx < 0 || idx > buckets[type].size() - 1) {
                throw new InvalidRecordIDException();
            }

            RecordEntry a = (RecordEntry) buckets[type].elementAt(idx);
            int id = a.recordId;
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

    public int getTypeCount() {
        return buckets[0].size();
    }

    public synchronized void insert(byte idx, int recordId, EncodedKey record) {
        int d = 0;
        RecordEntry e = null;
        long key = record.getValue(idx);

        int ii = searchLower(buckets[idx], 0, buckets[idx].size(), key, false, d, e);

        if (linkedTypes != null && linkedTypes.containsKey(new Byte(idx))) {
            long link = record.getValue(((Byte) linkedTypes.get(new Byte(idx))).byteValue());

            int a = 0;
            int b = searchLastIndex(buckets[idx], ii, buckets[idx].size(), key, false, a, e);

            int c = (searchLower(buckets[idx], 0, buckets[idx].size(), key, true, a, e) != -1) ? 1 : 0;
            int f = (searchLastIndex(buckets[idx], ii, buckets[idx].size(), key, false, a, e) != -1) ? 1 : 0;

            //there is another entry on this first key in the index so indexa secondary key 
            if (b - ii > 0 || (b == ii && c != 0 && f != 0)) {
                int portaldata = searchUpper(buckets[idx], ii, b + 1, link, false, 0, e);
                buckets[idx].insertElementAt(new RecordEntry(recordId, key, link), portaldata);
                return;
            }

            buckets[idx].insertElementAt(new RecordEntry(recordId, key, link), ii);
            return;
        }

        buckets[idx].insertElementAt(new RecordEntry(recordId, key), ii);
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

    public void removeRecord(int rec) {
        RecordEntry a = null;
        Object o = null;
        int idx = 0;

        for (idx = 0; idx < buckets.length; idx++) {

            for (int ii = 0; ii < buckets[idx].size(); ii++) {
                if (((RecordEntry) buckets[idx].elementAt(ii)).recordId == rec) {
                    buckets[idx].removeElementAt(ii);
                    break;
                }
            }
        }
    }

    public void insertRecord(int a, EncodedKey record) {
        for (byte ii = 0; ii < buckets.length; ii++) {
            insert(ii, a, record);
        }
    }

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

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
