/*
 * Holds one contact entry: status and type bytes, a contact id, five text fields and a last-sent
 * time, kept on top of the StoredObject header. The stream constructor and toBytes read and write
 * the same field order. getValue turns a field index into a long key, mostly from describe(),
 * which picks the first non-empty name.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ContactEntry2 extends StoredObject {
    public byte status;
    public byte type;
    public AppInstanceId contactId = new AppInstanceId(0, 0, 0L);
    public String tag = "";
    public String number = "";
    public String email = "";
    public String alias = "";
    public String displayName = "";
    public long lastSent;

    public ContactEntry2(int appId, int instId, long oId) {
        super(appId, instId, oId);
        typeCode = 3;
    }

    /**
     * super(in) consumes the header first, then the own fields are read in exactly the order
     * toBytes writes them; changing either order breaks the other.
     */
    public ContactEntry2(DataInput in) throws IOException {
        super(in);
        typeCode = 3;
        status = in.readByte();
        type = in.readByte();
        contactId = new AppInstanceId(in);
        tag = in.readUTF();
        number = in.readUTF();
        email = in.readUTF();
        alias = in.readUTF();
        displayName = in.readUTF();
        lastSent = in.readLong();
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(tmp);
            out.writeByte(status);
            out.writeByte(type);
            contactId.writeTo(out);
            out.writeUTF(tag);
            out.writeUTF(number);
            out.writeUTF(email);
            out.writeUTF(alias);
            out.writeUTF(displayName);
            out.writeLong(lastSent);
            byte[] data = tmp.toByteArray();
            // The own fields are captured, then the buffer is cleared so the header can come
            // first, followed by a length prefix and the captured bytes.
            tmp.reset();
            super.writeTo(out);
            out.writeInt(data.length);
            out.write(data);
            return tmp.toByteArray();
        } catch (Throwable thrown) {
            // Any failure, including IOException from the streams, is rethrown unchecked.
            throw ContactEntry2.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * Returns 0 for an index outside 0 to 7 and for entries the index filters out: 2 keeps only
     * type 2 with a non-empty tag, 4 drops types 0 to 3, 5 keeps only types 1 and 3.
     */
    public long getValue(byte fieldIndex) {
        switch (fieldIndex) {
            case (byte) 0: {
                return EncodedKey.parseBase36(describe());
            }
            case (byte) 1: {
                return super.payload.computeHash();
            }
            case (byte) 2: {
                return (tag == null || tag.length() <= 0 || type != 2) ? 0 : EncodedKey.parseBase36(describe());
            }
            case (byte) 3: {
                return type;
            }
            case (byte) 4: {
                return (type == 0 || type == 1 || type == 3 || type == 2) ? 0 : EncodedKey.parseBase36(describe());
            }
            case (byte) 5: {
                return (type == 1 || type == 3) ? EncodedKey.parseBase36(describe()) : 0;
            }
            case (byte) 6: {
                // Subtracting from Long.MAX_VALUE reverses order: lastSent 200 gives MAX-200,
                // which is below MAX-100 for lastSent 100. Zero stays 0.
                return lastSent == 0 ? 0 : (Long.MAX_VALUE - lastSent);
            }
            case (byte) 7: {
                return contactId == null ? 0 : contactId.computeHash();
            }
        }
        return 0;
    }

    public byte getType() {
        return 8;
    }

    /**
     * Fallback order is alias, displayName, tag, number, email, then "no name".
     */
    public String describe() {
        if (alias != null && alias.length() > 0) {
            return alias;
        } else if (displayName != null && displayName.length() > 0) {
            return displayName;
        } else if (tag != null && tag.length() > 0) {
            return tag;
        } else if (number != null && number.length() > 0) {
            return number;
        } else if (email != null && email.length() > 0) {
            return email;
        }
        return "no name";
    }

    /**
     * Any i above 6 counts as 0: i=2, j=1 gives 39+10+1=50, and i=9, j=3 gives 42.
     */
    public static int computeSlot(int i, int j) {
        if (i > 6) {
            i = 0;
        }
        return 39 + (i * 5) + j;
    }

    public String toString() {
        return super.describeFields(new String[]{"Status", "Type", "Contact OID", "Tag", "Number", "Email", "Alias", "Display Name", "Last Sent"}, new Object[]{new Byte(status), new Byte(type), contactId, tag, number, email, alias, displayName, new Long(lastSent)});
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
