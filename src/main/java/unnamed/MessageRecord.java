/*
 * A stored message record holding the sender, the reply target, the recipients, the send time and
 * type bytes, built either from values or from a DataInput. The DataInput constructor and toBytes
 * use the same field order: status, reply type, sender id, sender object type, sender name,
 * replied-to id, recipient count, each recipient, send time, message type. toBytes puts the
 * inherited header in front of the length-prefixed body. getValue gives hash values for selectors
 * 0 and 1.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageRecord extends StoredObject {
	public byte status;
	public byte replyType;
	public AppInstanceId senderOid;
	public byte senderObjectType;
	public String senderDisplayName;
	public AppInstanceId repliedTo;
	public byte recipientCount;
	public ContactRecord[] recipients;
	public long timeSent;
	public byte messageType;

	public MessageRecord(
		int appId,
		int instId,
		long oId,

		byte aStatus,
		byte aReplyType,

		int senderAppId,
		int senderInstId,
		long senderOid,
		byte aSenderObjectType,
		String aSenderDisplayName,

		int replyAppId,
		int replyInstId,
		long replyOid,

		byte aRecipientCount,
		ContactRecord[] someRecipients,

		long aTimeSent,
		byte aMessageType
	) {
		super(appId, instId, oId);

		status = aStatus;
		replyType = aReplyType;
		this.senderOid = new AppInstanceId(senderAppId, senderInstId, senderOid);
		senderObjectType = aSenderObjectType;
		senderDisplayName = aSenderDisplayName;
		repliedTo = new AppInstanceId(replyAppId, replyInstId, replyOid);
		recipientCount = aRecipientCount;
		recipients = someRecipients;
		timeSent = aTimeSent;
		messageType = aMessageType;

		// Both constructors set type code 14, overriding anything the super constructor set.
		typeCode = 14;
	}


	public MessageRecord(DataInput input) throws IOException {
		super(input);

		status = input.readByte();
		replyType = input.readByte();

		senderOid = new AppInstanceId(input);
		senderObjectType = input.readByte();

		senderDisplayName = input.readUTF();

		repliedTo = new AppInstanceId(input);
		recipientCount = input.readByte();

		// The array is sized from the count byte just read, and one ContactRecord is read for each
		// entry.
		recipients = new ContactRecord[recipientCount];
		for (int i = 0; i < recipientCount; i++) {
			recipients[i] = new ContactRecord(input);
		}

		timeSent = input.readLong();
		messageType = input.readByte();

		typeCode = 14;
	}

	public byte[] toBytes() throws IOException {
		DataOutputStream mdos;
		byte[] messageBytes;

		ByteArrayOutputStream temp = new ByteArrayOutputStream();

		mdos = new DataOutputStream(temp);
		mdos.writeByte(status);
		mdos.writeByte(replyType);

		senderOid.writeTo(mdos);

		mdos.writeByte(senderObjectType);

		mdos.writeUTF(senderDisplayName);
		repliedTo.writeTo(mdos);
		mdos.writeByte(recipientCount);

		// The loop writes recipients.length records after the count byte, while the reader reads
		// recipientCount of them, so the two must be equal for the bytes to read back.
		for (int i = 0; i < recipients.length; i++) {
			mdos.write(recipients[i].toBytes());
		}

		mdos.writeLong(timeSent);
		mdos.writeByte(messageType);

		// the common header goes first, then the length and bytes of this record's body
		messageBytes = temp.toByteArray();
		// reset empties the buffer but keeps mdos attached to it, so the same stream then writes
		// the header, a 4-byte length and the body. A 40-byte body, for example, gives the header,
		// then 40 as an int, then the 40 bytes.
		temp.reset();

		writeTo(mdos);
		mdos.writeInt(messageBytes.length);
		mdos.write( messageBytes );

		return temp.toByteArray();
	}

	/**
	 * Selector 0 gives the sender id's hash, 1 gives the inherited payload's hash, and any other
	 * value gives 0.
	 */
	public long getValue(byte which) {
		long value;
		switch (which) {
			case 0:
				value = senderOid.computeHash();
				break;
			case 1:
				value = payload.computeHash();
				break;
			default:
				value = 0;
		}

		return value;
	}

	public byte getType() {
		return 0x2;
	}

	public String toString() {
		return describeFields(
			new String[]{
				"Status", "Reply Type", "Sender OID", "Sender Object Type", "Sender Display Name", "Replied To", "Number Of Recipients",
				"Recipients", "Time Sent", "Message Type"
			},
			new Object[]{
				new Byte(status), new Byte(replyType), senderOid, new Byte(senderObjectType), senderDisplayName, repliedTo,
				new Byte(recipientCount), recipients,
				new Long(timeSent), new Byte(messageType)
			}
		);
	}
}
