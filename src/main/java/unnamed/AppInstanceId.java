/*
 * Identifies an object by three numbers: appId, instId and oId. Equality compares all three.
 * writeTo emits two ints then a long, the exact order the DataInput constructor reads, so the two
 * must change together.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AppInstanceId {
  public int appId = -1;
  public int instId = -1;
  public long oId = -1L;

  public AppInstanceId(int appId, int instId, long oId) {
    this.appId = appId;
    this.instId = instId;
    this.oId = oId;
  }

  public AppInstanceId(DataInput in) throws IOException
  {
    this.appId = in.readInt();
    this.instId = in.readInt();
    this.oId = in.readLong();
  }

  public void writeTo(DataOutput out) throws IOException {
    out.writeInt(this.appId);
    out.writeInt(this.instId);
    out.writeLong(this.oId);
  }

  /**
   * A -1 in any field makes the id invalid, and so does all-zero: (0,0,0) fails even though no
   * field is -1.
   */
  public boolean isValid() {
    return (this.appId != -1) && (this.instId != -1) && (this.oId != -1L) && (
      (this.appId != 0) || (this.instId != 0) || (this.oId != 0L));
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof AppInstanceId))
      return false;
    return matches((AppInstanceId)obj);
  }

  public boolean matches(AppInstanceId other) {
    if (other == null)
      return false;
    return (other.appId == this.appId) 
            && (other.instId == this.instId) 
            && (other.oId == this.oId);
  }

  public int hashCode() {
    return (int)computeHash();
  }

  public long computeHash() {
    // appId * 2147483647 is int arithmetic and wraps before widening. For example appId=2 gives
    // -2, so with oId=1 and instId=3 the sum is -2+32767+3 = 32768. hashCode then keeps only the
    // low 32 bits.
    return Math.abs(this.appId * 2147483647 + this.oId * 32767L + this.instId);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("appId=").append(this.appId).append(", ");
    buf.append("instId=").append(this.instId).append(", ");
    buf.append("oId=").append(this.oId).append(", ");
    return buf.toString();
  }
}
