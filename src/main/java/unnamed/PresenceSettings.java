/*
 * Carries four preference bytes as a stored object of type code 24, with byte serialisation,
 * sort-key values and a text dump. Objects are built either from field values or by reading a
 * DataInput in the same field order that toBytes writes. toBytes emits the base object's data,
 * then the length of the field bytes, then the field bytes themselves.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class PresenceSettings extends StoredObject {
    public byte presence;
    public byte profile;
    public byte discovery;
    public byte msisdn;

    public PresenceSettings(int _appId, int _instId, long _oId, byte presence, byte profile, byte discovery, byte msisdn) {

        super(_appId, _instId, _oId);

        this.presence = presence;
        this.profile = profile;
        this.discovery = discovery;
        this.msisdn = msisdn;

        typeCode = 24;
    }

    public PresenceSettings(DataInput in) throws IOException {

        super(in);

        // The four bytes are read in the order toBytes writes them: presence, profile, discovery,
        // msisdn.
        presence = in.readByte();
        profile = in.readByte();
        discovery = in.readByte();
        msisdn = in.readByte();

        typeCode = 24;
    }

    public byte [] toBytes() {

        try {

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bOut);

            out.writeByte(presence);
            out.writeByte(profile);
            out.writeByte(discovery);
            out.writeByte(msisdn);

            // The field bytes are copied out and the buffer is reset, so the base data can be
            // written ahead of them. The output is the base data, a 4-byte length (always 4 here),
            // then the four bytes.
            byte [] bytes = bOut.toByteArray();
            bOut.reset();

            super.writeTo(out);

            out.writeInt(bytes.length);
            out.write(bytes);

            return bOut.toByteArray();

        } catch (Throwable e) {

            // rethrowUnchecked always throws, so this throw is never reached with a value; it only
            // marks the end of the method.
            throw PresenceSettings.<RuntimeException>rethrowUnchecked(e);

        }

    }

    public long getValue(byte col) {
        switch (col) {
            case 0:
                // Puts presence in the upper byte and discovery in the lower one. Example:
                // presence 1 and discovery 2 give 256 | 2 = 258.
                return (presence << 8) | discovery;
            case 1:
                return payload.computeHash();
            default:
                return 0;
        }
    }

    /**
     * Returns the same type value as UserProfile.
     */
    public byte getType() {
        return(2);
    }

    public String toString() {

        String [] names = {"Presence", "Profile", "Discovery", "MSISDN"};

        Object [] values = {
                new Byte(presence), new Byte(profile), new Byte(discovery), new Byte(msisdn)
        };

        return(super.describeFields(names, values));
    }

    // passes the caught throwable on unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
