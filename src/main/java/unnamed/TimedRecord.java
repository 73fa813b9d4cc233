package unnamed;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the stored records: the record's type code and its own id.
 */
public abstract class TimedRecord extends EncodedKey {
    public byte typeCode;
    public AppInstanceId payload;

    public TimedRecord(int appId, int instId, long oId) {
        payload = new AppInstanceId(appId, instId, oId);
    }

    public TimedRecord(DataInput in) throws IOException {
        // Only the id is read here, so the caller must already have read the type byte that
        // writeTo puts first.
        payload = new AppInstanceId(in);
    }

    /** Writes the type code, then the id. */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(typeCode);
        payload.writeTo(out);
    }
}
