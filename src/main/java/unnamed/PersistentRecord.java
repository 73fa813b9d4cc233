/*
 * A storable record with type code 15 that is read from a DataInput and serialized again by
 * toBytes. toBytes writes its own fields into a block first. It then writes the base record, the
 * block's length and the block, giving a base header followed by a length-prefixed body. getValue
 * supplies keys for three key types, with duration turned into a descending order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersistentRecord extends StoredObject {
   public String label = "";
   public ContactRecord2 presence = new ContactRecord2((byte)0, new AppInstanceId(0, 0, 0L), "");
   public long duration;
   public int rank;
   public int flags;
   public boolean enabled;
   public byte kind2;
   public AppInstanceId address = null;

   public PersistentRecord(DataInput input) throws IOException {
      super(input);
      this.kind2 = input.readByte();
      this.label = input.readUTF();
      this.presence = new ContactRecord2(input);
      this.duration = input.readLong();
      this.flags = input.readInt();
      this.rank = input.readInt();
      this.enabled = input.readBoolean();
      this.address = new AppInstanceId(input);
      this.typeCode = 15;
   }

   public PersistentRecord(int appId, int instId, long oId) {
      super(appId, instId, oId);
      this.typeCode = 15;
   }

   public byte[] toBytes() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream os = new DataOutputStream(buffer);
         os.writeByte(this.kind2);
         os.writeUTF(this.label);
         os.write(this.presence.toBytes());
         os.writeLong(this.duration);
         os.writeInt(this.flags);
         os.writeInt(this.rank);
         os.writeBoolean(this.enabled);
         this.address.writeTo(os);
         os.flush();
         byte[] subData = buffer.toByteArray();
         // Resetting discards the field bytes already copied into subData, so the same stream can
         // build the final layout.
         buffer.reset();
         // Base-class data comes first, then an int length, e.g. a 40-byte body is written as 4
         // length bytes followed by those 40.
         super.writeTo(os);
         os.writeInt(subData.length);
         os.write(subData);
         return buffer.toByteArray();
      } catch (Throwable t) {
         // Any throwable is rethrown unchecked, so the method needs no throws clause.
         throw PersistentRecord.<RuntimeException>rethrow(t);
      }
   }

   public byte getType() {
      return 3;
   }

   public long getValue(byte keyType) {
      switch(keyType) {
      case 0:
         // Subtracting from Long.MAX_VALUE reverses the order, e.g. duration 10 gives MAX-10,
         // which sorts before MAX-5 for duration 5; a zero or negative duration maps to
         // Long.MAX_VALUE.
         return this.duration > 0L?Long.MAX_VALUE - this.duration:Long.MAX_VALUE;
      case 1:
         return payload.computeHash();
      case 2:
         // The same reversal applies only when enabled; every disabled record gets Long.MAX_VALUE.
         return this.enabled?Long.MAX_VALUE - this.duration:Long.MAX_VALUE;
      default:
         return 0L;
      }
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
