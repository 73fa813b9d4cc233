package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Several messages delivered together, each read as a whole StoredObject.
 */
public class BatchMessage extends StoredObject {
    public int batchId;
    public Message[] messages;

    public BatchMessage(DataInput in) throws IOException {
        super(in);
        batchId = in.readInt();
        messages = new Message[in.readInt()];
        for (int i = 0; i < messages.length; i++) {
            // Each entry must be a Message; any other stored type fails this cast.
            messages[i] = (Message) StoredObject.fromStream(in);
        }
        typeCode = 22;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bOut);
        out.writeInt(batchId);
        out.writeInt(messages.length);
        for (int i = 0; i < messages.length; i++) {
            out.write(messages[i].toBytes());
        }
        // The body is built first so its length can be written before it. The buffer is then reset
        // and reused for the header, the length and the body, in that order.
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
