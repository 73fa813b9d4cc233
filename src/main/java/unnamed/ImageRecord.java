/*
 * Stored image record that holds a MIME type, height, width, a declared size and the raw bytes,
 * with type code 0x17. The stream constructor reads the header fields and then exactly size bytes,
 * in chunks of at most 4096. toBytes writes the same fields in the same order, prefixed by the
 * base header and the payload length. getValue derives attribute 0 from the MIME type and
 * attribute 1 from the base payload hash.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ImageRecord extends StoredObject {
    public String mimeType;
    public short height;
    public short width;
    public int size;
    public byte[] data;

    public ImageRecord(int appId, int instId, long oId) {
        super(appId, instId, oId);
        this.typeCode = 0x17;
    }
    
    public ImageRecord(DataInput in) throws IOException {
        super(in);
        this.mimeType = in.readUTF();
        this.height = in.readShort();
        this.width = in.readShort();
        this.size = in.readInt();
        // A negative size would make the chunk array size negative below, so it is rejected before
        // any allocation.
        if (this.size < 0) {
            throw new IOException("Image(DataInputStream) constructor read a negative payload size");
        }
        // The chunked read needs InputStream.read, so the DataInput passed in must also be an
        // InputStream, or this cast throws ClassCastException.
        InputStream stream = (InputStream) in;
        // For size 10000 the chunk is 4096 and the reads ask for 4096, 4096 and then 1808 bytes. A
        // short read just loops for the remainder. Size 0 skips the loop and leaves data as an
        // empty array.
        int chunkSize = Math.min(this.size, 4096);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        for (int n = 0; n < this.size; ){
            int m = stream.read(chunk, 0, Math.min(chunk.length, this.size - n));
            // Reaching end of stream before size bytes have arrived means the record is truncated.
            if (m == -1){
                throw new EOFException("Image(DataInputStream) constructor cannot fill payload byte array");
            }
            buffer.write(chunk, 0, m);
            n += m;
        }
        this.data = buffer.toByteArray();
        this.typeCode = 0x17;
    }
    
    public byte[] toBytes(){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            out.writeUTF(this.mimeType);
            out.writeShort(this.height);
            out.writeShort(this.width);
            // size is written as stored, not taken from data.length, so the two must agree for the
            // record to read back.
            out.writeInt(this.size);
            out.write(this.data);

            byte[] payload = baos.toByteArray();
            baos.reset();

            super.writeTo(out);
            out.writeInt(payload.length);
            out.write(payload);

            return baos.toByteArray();
        } catch (Throwable thrown) {
            throw ImageRecord.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Attribute numbers other than 0 and 1 yield 0.
     */
    public long getValue(byte attrNo) {
        switch (attrNo) {
            case 0:
                return EncodedKey.parseBase36(this.mimeType);
            case 1:
                return super.payload.computeHash();

        }
        return 0L;
    }
    
    public byte getType(){
        return 2;
    }
    
    public String toString(){
        String[] fnames = {"MIME Type", "Height", "Width", "Size", "Data"};
        Object[] fields = {this.mimeType, new Short(this.height), new Short(this.width), 
            new Integer(this.size), new Integer(this.data.length)};
        return super.describeFields(fnames, fields);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
