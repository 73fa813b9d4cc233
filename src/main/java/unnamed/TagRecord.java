package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class TagRecord extends StoredObject {
    public String tag;

    public TagRecord(DataInput in) throws IOException {
        super(in);
        tag = in.readUTF();
        // Set here rather than read from the stream.
        typeCode = 13;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bOut);
        out.writeUTF(tag);
        // The tag is written first only to learn its length; reset() empties the same buffer, so
        // the result is header, int length, then the tag.
        byte[] bytes = bOut.toByteArray();
        bOut.reset();
        super.writeTo(out);
        out.writeInt(bytes.length);
        out.write(bytes);
        return bOut.toByteArray();
    }

    public long getValue(byte col) {
        return 0;
    }

    public byte getType() {
        return 0;
    }
}
