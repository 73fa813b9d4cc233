/*
 * Stored record holding an active byte, start, end, client and server times as ints, and a
 * timezone string, with type code 0x1b. The stream constructor reads the fields in the order
 * toBytes writes them. toBytes builds the payload first, then rewrites the buffer as base header,
 * payload length and payload. getValue gives a packed attribute 0, the base payload hash for 1,
 * and 0 otherwise.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class TimeRecord extends StoredObject {

    public byte active;
    public int startTime;
    public int endTime;
    public int clientTime;
    public int serverTime;
    public String timezone;

    public TimeRecord(int appId, int instId, long oId,
            byte active, int startTime, int endTime, int clientTime, int serverTime, String timezone) {
        super(appId, instId, oId);
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
        this.clientTime = clientTime;
        this.serverTime = serverTime;
        this.timezone = timezone;
        this.typeCode = 0x1b;
    }

    public TimeRecord(DataInput in) throws IOException {
        super(in);
        this.active = in.readByte();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.clientTime = in.readInt();
        this.serverTime = in.readInt();
        this.timezone = in.readUTF();
        this.typeCode = 0x1b;
    }

    /**
     * Payload size is 1 byte for active, four 4-byte ints, and writeUTF's 2-byte length plus the
     * encoded timezone, so a 3-character ASCII zone makes a 22-byte payload.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.writeByte(this.active);
            out.writeInt(this.startTime);
            out.writeInt(this.endTime);
            out.writeInt(this.clientTime);
            out.writeInt(this.serverTime);
            out.writeUTF(this.timezone);

            byte[] payload = baos.toByteArray();
            baos.reset();

            super.writeTo(out);
            out.writeInt(payload.length);
            out.write(payload);

            return baos.toByteArray();
        } catch (Throwable thrown) {
            // Any exception is rethrown unchanged through the generic helper, so toBytes declares
            // no checked exception.
            throw TimeRecord.<RuntimeException>rethrow(thrown);
        }
    }

    public long getValue(byte attrNo) {
        switch (attrNo) {
            case 0:

                // The shifts happen in int arithmetic before widening to long; active 1, start 2
                // and end 3 give 65536 | 512 | 3 = 66051.
                return this.active << 16 | this.startTime << 8 | this.endTime;
            case 1:
                return super.payload.computeHash();

        }
        return 0;
    }

    public byte getType() {
        return 2;
    }

    public String toString() {
        String[] fnames = {"Active", "Start Time", "End Time", "Client Time", "Server Time", "Timezone"};
        Object[] fields = {new Byte(this.active), new Integer(this.startTime), new Integer(this.endTime), 
            new Integer(this.clientTime), new Integer(this.serverTime), this.timezone};
        return super.describeFields(fnames, fields);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
