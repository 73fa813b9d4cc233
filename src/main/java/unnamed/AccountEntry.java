/*
 * Reads and writes a record with three text fields: tag, password and email. The DataInput
 * constructor lets the base class read its part first and then reads the three fields. toBytes
 * emits the base header, then the body length, then the body. getValue returns a long for key 0 or
 * key 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class AccountEntry extends StoredObject {
   public String tag;
   public String password;
   public String email;

   public AccountEntry(DataInput input) throws IOException {
      super(input);
      // The fields are read in the same order toBytes writes them into the body.
      this.tag = input.readUTF();
      this.password = input.readUTF();
      this.email = input.readUTF();
      super.typeCode = 1;
   }

   public byte[] toBytes() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeUTF(this.tag);
         out.writeUTF(this.password);
         out.writeUTF(this.email);
         // The body is copied out before reset() so the same buffer, still wrapped by out, can be
         // refilled with header, length and body in that order.
         byte[] body = buffer.toByteArray();
         buffer.reset();
         super.writeTo(out);
         out.writeInt(body.length);
         out.write(body);
         return buffer.toByteArray();
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves this method as an undeclared throw.
         throw AccountEntry.<RuntimeException>rethrow(thrown);
      }
   }

   public long getValue(byte key) {
      switch(key) {
      case 0:
         // Key 0 gives EncodedKey.parseBase36 of the tag, key 1 the payload's computeHash(), and
         // every other key 0.
         return EncodedKey.parseBase36(this.tag);
      case 1:
         return super.payload.computeHash();
      default:
         return 0L;
      }
   }

   public byte getType() {
      return 2;
   }

   public String toString() {
      return super.describeFields(new String[]{"Tag", "Password", "Email"}, new Object[]{this.tag, this.password, this.email});
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Erasure makes the cast to T unchecked, so the original Throwable propagates unchanged; the
      // RuntimeException return type only lets callers write throw.
      throw (T)thrown;
   }
}
