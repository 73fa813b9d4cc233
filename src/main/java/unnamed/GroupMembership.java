/*
 * Stored record that links a group id to a member id, with role and status bytes and type code
 * 0x13. The stream constructor reads fields in the same order toBytes writes them: status, group
 * id, role, member id. toBytes serialises the fields into a buffer, then reuses that buffer to
 * write the base header, the payload length and the payload. getValue supplies numeric keys
 * derived from the id hashes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class GroupMembership extends StoredObject {

    public AppInstanceId groupOid;
    public AppInstanceId memberOid;
    public byte role;
    public byte status;

    public GroupMembership(int appId, int instId, long oId) {
        super(appId, instId, oId);
        // Both constructors set the type code, so records report 0x13 whether built from ids or
        // read from a stream.
        this.typeCode = 0x13;
    }

    public GroupMembership(DataInput in) throws IOException {
        super(in);
        this.typeCode = 0x13;
        this.status = in.readByte();
        this.groupOid = new AppInstanceId(in);
        this.role = in.readByte();
        this.memberOid = new AppInstanceId(in);
    }

    /**
     * The payload length is only known once the fields are written, so they go into the buffer
     * first; reset then reuses the same stream for the final layout of header, int length and
     * payload.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.writeByte(this.status);
            this.groupOid.writeTo(out);
            out.writeByte(this.role);
            this.memberOid.writeTo(out);

            byte[] payload = baos.toByteArray();
            baos.reset();

            super.writeTo(out);
            out.writeInt(payload.length);
            out.write(payload);

            return baos.toByteArray();
        } catch (Throwable thrown) {
            // Any exception, including a checked IOException, is rethrown unchanged through the
            // generic helper, so toBytes needs no throws clause.
            throw GroupMembership.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Attribute 0 multiplies the two id hashes, 2 and 3 give each id's hash alone, and 1 hashes
     * the base payload; any other number gives 0.
     */
    public long getValue(byte attrNo) {
        switch (attrNo) {
            case 0:
                return this.groupOid.computeHash() * this.memberOid.computeHash();
            case 1:
                return super.payload.computeHash();
            case 2:
                return this.groupOid.computeHash();
            case 3:
                return this.memberOid.computeHash();
        }
        return 0L;
    }

    public byte getType() {
        return 4;
    }

    public String toString() {
        String[] fnames = {"Status", "Group OID", "Member OID"};
        Object[] fields = {new Byte(this.status), this.groupOid, this.memberOid};
        return super.describeFields(fnames, fields);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
