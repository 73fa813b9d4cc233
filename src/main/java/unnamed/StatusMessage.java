/*
 * Holds a presence byte and a status text as a stored object of type code 5. It can only be built
 * by reading a DataInput, in the order toBytes writes. toBytes frames the fields as base data, a
 * length, then the field bytes. Every sort-key column gives 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StatusMessage extends StoredObject {
    public byte presence;
    public String statusMessage;

    public StatusMessage(DataInput in) throws IOException {
    
        super(in);
        
        presence = in.readByte();
        // readUTF reads a 2-byte length followed by modified UTF-8 bytes, matching writeUTF in
        // toBytes.
        statusMessage = in.readUTF();
        
        typeCode = 5;
    }
    
    public byte [] toBytes() {
    
        try {
    
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bOut);
            
            out.writeByte(presence);
            out.writeUTF(statusMessage);
            
            // The field bytes are copied out before the reset so the base data can go first.
            // Example: the status "hi" gives a 5-byte payload: 1 presence byte, a 2-byte length
            // and 2 characters. A null status makes writeUTF throw, and that exception is
            // rethrown.
            byte [] bytes = bOut.toByteArray();
            bOut.reset();
            
            super.writeTo(out);
            
            out.writeInt(bytes.length);
            out.write(bytes);
            
            return bOut.toByteArray();

        } catch (Throwable e) {
    
            throw StatusMessage.<RuntimeException>rethrowUnchecked(e);

        }
    
    }

    /**
     * Returns 0 for every column, so no column can tell two status messages apart.
     */
    public long getValue(byte col) {
        return(0);
    }

    
    public byte getType() {
        return(0);
    }
    
    public String toString() {
    
        String [] names = {"Presence", "Status Message"};
        
        Object [] values = {
            new Byte(presence), statusMessage
        };
        
        return(super.describeFields(names, values));
    }

    // passes the caught throwable on unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
