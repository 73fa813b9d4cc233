/*
 * Contact entry that reads and writes its four fields in one fixed order, with no superclass
 * header in its bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class Contact2 extends StoredObject {

	public byte type;
	public AppInstanceId oid;
	public String displayName;
	public byte readStatus;

	public Contact2(DataInput in) throws IOException {
		// The ids are fixed at zero; nothing about the stored object is read from the stream.
		super(0, 0, 0);

		type = in.readByte();
		oid = new AppInstanceId(in);
		displayName = in.readUTF();
		readStatus = in.readByte();
	}

	/**
	 * Writes the fields in the order the stream constructor reads them.
	 */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeByte(type);
			oid.writeTo(out);
			out.writeUTF(displayName);
			out.writeByte(readStatus);
			return buffer.toByteArray();
		} catch (Throwable t) {
			throw Contact2.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Answers 0 for every key.
	 */
	public long getValue(byte id) {
		return 0;
	}

	public byte getType() {
		return 0;
	}

	public String toString() {
		return super.describeFields(new String[] { "Contact Type", "Contact OID",
				"Display Name", "Read Status" }, new Object[] { new Byte(type),
				oid, displayName, new Byte(readStatus) }, false);
	}

	/**
	 * Rethrows any caught exception unchanged, checked ones included, without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
