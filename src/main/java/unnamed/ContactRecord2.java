/*
 * A stored contact entry made of a type byte, an AppInstanceId and a display name, turned into
 * bytes and read back in that fixed order. The DataInput constructor reads exactly what toBytes
 * writes, so the two must change together. Both constructors pass zeros to the base fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactRecord2 extends StoredObject {
    public byte type;
    public AppInstanceId oid;
    public String displayName;

    public ContactRecord2(byte type, AppInstanceId oid, String displayName) {
        super(0, 0, 0L);
        this.type = type;
        this.oid = oid;
        this.displayName = displayName;
    }

    public ContactRecord2(DataInput in) throws IOException {
        super(0, 0, 0L);
        // Reads the byte, then the id, then the UTF string; this order must mirror toBytes.
        this.type = in.readByte();
        this.oid = new AppInstanceId(in);
        this.displayName = in.readUTF();
    }

    public byte[] toBytes() {
        byte[] byteArray;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeByte(this.type);
            this.oid.writeTo(out);
            out.writeUTF(this.displayName);
            byteArray = byteOut.toByteArray();
        } catch (Throwable th) {
            // Any failure leaves through sneakyThrow unchanged, including the NullPointerException
            // that writeUTF raises for a null displayName. The throw keyword only tells the
            // compiler that this path ends.
            throw ContactRecord2.<RuntimeException>sneakyThrow(th);
        }
        return byteArray;
    }

    /**
     * Returns 0 for whatever field is asked for.
     */
    public long getValue(byte field) {
        return 0;
    }

    /**
     * Reports type 0 whatever the type field holds.
     */
    public byte getType() {
        return (byte) 0;
    }

    public String toString() {
        // Labels and values are matched by position, so the two arrays must keep the same length
        // and order.
        return super.describeFields(new String[]{"Contact Type", "Contact OID", "Display Name"}, new Object[]{new Byte(this.type), this.oid, this.displayName}, false);
    }

    // Rethrows any exception unchanged, including checked ones that are not declared
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
