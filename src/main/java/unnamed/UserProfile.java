/*
 * Holds a user's profile as a stored object of type code 17: a status byte, a thumbnail id and
 * four strings. A new profile built from an id gets empty strings and a thumbnail id of -1, -1,
 * -1. A profile read from a DataInput takes its fields in the order toBytes writes them. toBytes
 * frames the fields as base data, a length, then the field bytes. Columns 0 and 1 both sort by the
 * payload hash.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserProfile extends StoredObject {
    public byte status;
    public AppInstanceId thumbnail;
    public String about;
    public String location;
    public String tag;
    public String displayName;

    /**
     * Copies the three parts of the given id into the base object.
     */
    public UserProfile(AppInstanceId oid) {
        super(oid.appId, oid.instId, oid.oId);

        status = 0;
        thumbnail = new AppInstanceId(-1, -1, -1L);
        // Empty strings rather than null let toBytes write a fresh profile, since writeUTF cannot
        // take null.
        about = "";
        location = "";
        tag = "";
        displayName = "";

        typeCode = 17;
    }

    public UserProfile(DataInput in) throws IOException {
        super(in);

        typeCode = 17;

        status = in.readByte();
        thumbnail = new AppInstanceId(in);
        about = in.readUTF();
        location = in.readUTF();
        tag = in.readUTF();
        displayName = in.readUTF();
    }

    /**
     * The payload holds the status byte, the thumbnail id as it writes itself, then the four
     * strings. It is copied out and the buffer reset, so the base data and a 4-byte length come
     * before it.
     */
    public byte[] toBytes() {

        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bOut);

            out.writeByte(status);
            thumbnail.writeTo(out);

            out.writeUTF(about);
            out.writeUTF(location);
            out.writeUTF(tag);
            out.writeUTF(displayName);

            byte[] bytes = bOut.toByteArray();
            bOut.reset();

            super.writeTo(out);
            out.writeInt(bytes.length);
            out.write(bytes);

            return bOut.toByteArray();

        } catch (Throwable e) {
            throw UserProfile.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Both columns return the same payload hash; any other column gives 0.
     */
    public long getValue(byte col) {

        switch (col) {
            case 0:
            case 1:
                return payload.computeHash();
            default:
                return 0;
        }
    }

    public byte getType() {
        return (2);
    }

    public String toString() {

        String[] names = {"Status", "Thumbnail OID", "About", "Location", "Tag", "Display Name"};

        Object[] values = {
                new Byte(status), thumbnail, about, location, tag, displayName
        };

        return (super.describeFields(names, values));
    }

    // passes the caught throwable on unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
