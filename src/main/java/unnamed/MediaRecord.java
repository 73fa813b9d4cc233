/*
 * Holds a media reference: an AppInstanceId, a MIME type string and an int size. Every constructor
 * gives the base class zero ids and keeps the media's own id in mediaOid. toBytes writes only
 * these three fields, without the base header or length prefix, and the DataInput constructor
 * reads the same three fields back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class MediaRecord extends StoredObject {
   public AppInstanceId mediaOid;
   public String mimeType;
   public int size;

   public MediaRecord(int appId, int instId, long oId, String mimeType, int size) {
      super(0, 0, 0L);
      this.mediaOid = new AppInstanceId(appId, instId, oId);
      this.mimeType = mimeType;
      this.size = size;
      super.typeCode = 100;
   }

   /**
    * mediaOid and mimeType stay null here, so both must be set before toBytes.
    */
   public MediaRecord() {
      super(0, 0, 0L);
      super.typeCode = 100;
   }

   public MediaRecord(DataInput input) throws IOException {
      super(0, 0, 0L);
      this.mediaOid = new AppInstanceId(input);
      this.mimeType = input.readUTF();
      this.size = input.readInt();
      super.typeCode = 100;
   }

   public byte[] toBytes() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         this.mediaOid.writeTo(out);
         out.writeUTF(this.mimeType);
         out.writeInt(this.size);
         return buffer.toByteArray();
      } catch (Throwable thrown) {
         // Write failures are rethrown unchecked through rethrow.
         throw MediaRecord.<RuntimeException>rethrow(thrown);
      }
   }

   public long getValue(byte key) {
      // Every key maps to 0.
      return 0L;
   }

   public byte getType() {
      return 0;
   }

   public String toString() {
      return super.describeFields(new String[]{"Media OID", "MIME Type", "Size"}, new Object[]{this.mediaOid, this.mimeType, new Integer(this.size)}, false);
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The erased cast lets the original Throwable propagate unchanged.
      throw (T)thrown;
   }
}
