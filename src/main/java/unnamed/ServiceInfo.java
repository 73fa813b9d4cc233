/*
 * Stored description of a service, read field by field from a DataInput after the superclass part.
 * toBytes writes it back as the superclass header followed by a length-prefixed body, and the
 * constructor fixes typeCode at 127.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceInfo extends StoredObject {

    public String name;
    public AppInstanceId logo;
    public byte apiType;
    public byte configuration;
    public byte status;
    public String inputText;
    public String inputHelp;

    /**
     * Fields must be read in the order toBytes writes them.
     */
    public ServiceInfo(DataInput input)
    throws IOException {
        super(input);
        name = input.readUTF();
        logo = new AppInstanceId(input);
        apiType = input.readByte();
        configuration = input.readByte();
        status = input.readByte();
        inputText = input.readUTF();
        inputHelp = input.readUTF();
        super.typeCode = 127;
    }

    public byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            output.writeUTF(name);
            logo.writeTo(output);
            output.writeByte(apiType);
            output.writeByte(configuration);
            output.writeByte(status);
            output.writeUTF(inputText);
            output.writeUTF(inputHelp);
            // The body is captured first, then the buffer is emptied so the superclass header
            // comes before a 4-byte body length and the body bytes.
            byte[] serviceBytes = buffer.toByteArray();
            buffer.reset();
            super.writeTo(output);
            output.writeInt(serviceBytes.length);
            output.write(serviceBytes);
            return buffer.toByteArray();
        } catch (Throwable ex) {
            // Errors such as a null string, or one over 65535 encoded bytes in writeUTF, are
            // thrown unchanged and undeclared.
            throw ServiceInfo.<RuntimeException>rethrow(ex);
        }
    }

    /**
     * Returns 0 for every index; getType likewise always returns 0.
     */
    public long getValue(byte index) {
        return 0;
    }

    public byte getType() {
        return 0;
    }

    public String toString() {
        return describeFields(new String[]{"Name", "Logo OID", "API Type", "Configuration", "Status", "Input Text", "Input Help"}, new Object[]{name,  logo, new Byte(apiType), new Byte(configuration), new Byte(status), inputText, inputHelp});
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
