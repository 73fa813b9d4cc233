package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One entry of an IndexedRecordStore index: the RMS record id and its sort keys.
 */
public class RecordEntry {
    public int recordId;
    public long key;
    public long secondaryKey;

    public RecordEntry(int recordId, long key, long secondaryKey) {
        this.recordId = recordId;
        this.key = key;
        this.secondaryKey = secondaryKey;
    }

    /**
     * secondaryKey defaults to 0.
     */
    public RecordEntry(int recordId, long key) {
        this(recordId, key, 0L);
    }

    /**
     * Reads in the same order toBytes writes.
     */
    public RecordEntry(DataInput in) throws IOException {
        this(in.readInt(), in.readLong(), in.readLong());
    }

    /**
     * 20 bytes: int record id, long key, long secondaryKey.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(recordId);
        out.writeLong(key);
        out.writeLong(secondaryKey);
        return bytes.toByteArray();
    }
}
