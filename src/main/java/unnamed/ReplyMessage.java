/*
 * A reply read from a DataInput as status, sender id, sender name, subject and text, with the
 * inherited ids left at zero and type code 0x67. getValue and getType return 0 for every argument.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReplyMessage extends StoredObject {
	public byte status;
	public AppInstanceId senderOid;
	public String senderName;
	public String subject;
	public String text;

	public ReplyMessage(DataInput source) throws IOException {
		super(0, 0, 0L);
		status = source.readByte();
		senderOid = new AppInstanceId(source);
		senderName = source.readUTF();
		subject = source.readUTF();
		text = source.readUTF();

		typeCode = 0x67;
	}

	/**
	 * Writes only those five fields, in read order, with no inherited header or length prefix. The
	 * array is taken before close, which a ByteArrayOutputStream does not need.
	 */
	public byte[] toBytes() throws IOException {
		byte[] result = null;
		DataOutputStream mdos = null;

		try {
			ByteArrayOutputStream temp = new ByteArrayOutputStream();

			mdos = new DataOutputStream(temp);

			mdos.writeByte(status);
			senderOid.writeTo(mdos);
			mdos.writeUTF(senderName);
			mdos.writeUTF(subject);
			mdos.writeUTF(text);

			result = temp.toByteArray();
		} finally {
			if (mdos != null) {
				mdos.close();
			}
		}

		return result;
	}

	public long getValue(byte which) {
		return 0;
	}

	public byte getType() {
		return 0x0;
	}
}
