/*
 * Stores a blog account: an AppInstanceId, seven strings and a status byte, serialized with
 * DataInput and DataOutputStream. The numeric constructor passes its ids to the base class. The
 * DataInput constructor lets the base class read first and then reads each field in the order
 * toBytes writes it. toBytes emits the base header, an int body length and the body. getValue
 * returns a long for key 0 or key 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class BlogAccount extends StoredObject {
   /**
    * oid has no default, unlike the string fields, so an object built with the numeric constructor
    * needs it set before toBytes is called.
    */
   public AppInstanceId oid;
   /**
    * The strings start as "" so writeUTF always gets a non-null value unless a caller assigns
    * null.
    */
   public String name = "";
   public String url = "";
   public String userName = "";
   public String userPassword = "";
   public String emailAddress = "";
   public byte status;
   public String blogId = "";
   public String postUrl = "";

   public BlogAccount(int appId, int instId, long oId) {
      super(appId, instId, oId);
      super.typeCode = 18;
   }

   public BlogAccount(DataInput input) throws IOException {
      super(input);
      this.oid = new AppInstanceId(input);
      this.name = input.readUTF();
      this.url = input.readUTF();
      this.userName = input.readUTF();
      this.userPassword = input.readUTF();
      this.emailAddress = input.readUTF();
      // status is one raw byte between the emailAddress and blogId strings, so field order matters
      // here as much as field type.
      this.status = input.readByte();
      this.blogId = input.readUTF();
      this.postUrl = input.readUTF();
      super.typeCode = 18;
   }

   public byte[] toBytes() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         this.oid.writeTo(out);
         out.writeUTF(this.name);
         out.writeUTF(this.url);
         out.writeUTF(this.userName);
         out.writeUTF(this.userPassword);
         out.writeUTF(this.emailAddress);
         out.writeByte(this.status);
         out.writeUTF(this.blogId);
         out.writeUTF(this.postUrl);
         // The body is captured before the buffer is reset, so its length can be written ahead of
         // it after the base header.
         byte[] body = buffer.toByteArray();
         buffer.reset();
         super.writeTo(out);
         out.writeInt(body.length);
         out.write(body);
         return buffer.toByteArray();
      } catch (Throwable thrown) {
         // Checked or unchecked, every failure is rethrown without being declared.
         throw BlogAccount.<RuntimeException>rethrow(thrown);
      }
   }

   public long getValue(byte key) {
      switch(key) {
      case 0:
         // Key 0 gives EncodedKey.parseBase36 of name, key 1 the payload hash, and any other key
         // 0.
         return EncodedKey.parseBase36(this.name);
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
      // The label array and value array are matched by index, so both must change together; status
      // is boxed as a Byte to fit the Object array.
      return super.describeFields(new String[]{"Blog Transport", "Name", "URL", "User Name", "Password", "E-Mail Address", "Status", "Blog ID", "Post URL"}, new Object[]{this.oid, this.name, this.url, this.userName, this.userPassword, this.emailAddress, new Byte(this.status), this.blogId, this.postUrl});
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast to an erased T rethrows the Throwable as it is.
      throw (T)thrown;
   }
}
