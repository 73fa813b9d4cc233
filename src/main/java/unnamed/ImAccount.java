/*
 * Holds an IM contact account: its AppInstanceId, names, address, block flag, group, type and
 * status text. writeTo and readFrom use the same field order (id, name, nickname, address,
 * blocked, flags, alias, group, type, statusText), so any reordering breaks data written earlier.
 * Errors in either method are printed and not thrown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ImAccount {
  public AppInstanceId id;
  public String name;
  public String nickname;
  public String address;
  public boolean blocked;
  public int flags;
  public String alias;
  public String statusText;
  public int group;
  public int type = 0;
  
  public int extra = 0;

  public ImAccount() {
    this.name = "";
    this.nickname = "";
    this.address = "";
    this.alias = "";
    this.statusText = "";
  }

  /**
   * Fields not reached before a read error keep their defaults, which are null for the strings
   * here, unlike the no-argument constructor.
   */
  public ImAccount(DataInputStream in) {
    readFrom(in);
  }
  
  public void writeTo(DataOutputStream os) {
    try {
      this.id.writeTo(os);
      os.writeUTF(this.name);
      os.writeUTF(this.nickname);
      os.writeUTF(this.address);
      os.writeBoolean(this.blocked);
      os.writeInt(this.flags);
      os.writeUTF(this.alias);
      os.writeInt(this.group);
      // type is stored as a single byte and readByte sign-extends it, so 200 comes back as -56.
      os.writeByte(this.type);
      os.writeUTF(this.statusText);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void readFrom(DataInputStream in) {
    try {
      this.id = new AppInstanceId(in);
      this.name = in.readUTF();
      this.nickname = in.readUTF();
      this.address = in.readUTF();
      this.blocked = in.readBoolean();
      this.flags = in.readInt();
      this.alias = in.readUTF();
      this.group = in.readInt();
      this.type = in.readByte();
      this.statusText = in.readUTF();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
