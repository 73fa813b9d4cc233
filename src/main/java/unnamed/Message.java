/*
 * Stored message holding a header record, title, body, full body length and media attachments. The
 * stream constructor reads the superclass header and then these fields. toBytes writes them back,
 * framed by the superclass header and an int payload length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class Message extends StoredObject {

	public MessageRecord header;
	public String title;
	public int fullBodyLength;
	public String body;
	public byte attachmentCount;
	public MediaRecord[] attachments;

	public Message(int appId, int instanceId, long objectId, MessageRecord header,
			String title, int fullBodyLength, String body, byte attachmentCount,
			MediaRecord[] attachments) {
		super(appId, instanceId, objectId);
		this.header = header;
		this.title = title;
		this.fullBodyLength = fullBodyLength;
		this.body = body;
		this.attachmentCount = attachmentCount;
		this.attachments = attachments;
		this.typeCode = 2;
	}

	public Message(DataInput in) throws IOException {
		super(in);
		// The next object in the stream must be a MessageRecord, or the cast throws.
		header = (MessageRecord) StoredObject.fromStream(in);
		title = in.readUTF();
		fullBodyLength = in.readInt();
		body = in.readUTF();
		// The count is one signed byte, so at most 127 attachments; a negative value makes the
		// allocation throw.
		attachmentCount = in.readByte();
		attachments = new MediaRecord[attachmentCount];

		for (int x = 0; x < attachmentCount; x++) {
			attachments[x] = new MediaRecord(in);
		}
		this.typeCode = 2;
	}

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);

			out.write(header.toBytes());
			out.writeUTF(title);
			out.writeInt(fullBodyLength);
			out.writeUTF(body);
			// The reader trusts this count, so it must equal attachments.length for the bytes to
			// read back.
			out.writeByte(attachmentCount);

			for (int x = 0; x < attachments.length; x++) {
				out.write(attachments[x].toBytes());
			}

			// the header written by the superclass goes before the payload
			byte[] payload = buffer.toByteArray();
			buffer.reset();
			super.writeTo(out);
			out.writeInt(payload.length);
			out.write(payload);

			return buffer.toByteArray();
		} catch (Throwable t) {
			throw Message.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Key 0 hashes the header's sender oid and key 1 the superclass payload; other keys give 0.
	 */
	public long getValue(byte id) {
		switch (id) {
		case 0:
			return header.senderOid.computeHash();

		case 1:
			return this.payload.computeHash();
		}

		return 0;
	}

	public byte getType() {
		return 2;
	}

	public String toString() {
		return super.describeFields(new String[] { "Header", "Title",
				"Full Body Length", "Body", "Number Of Attachments",
				"Attachments" }, new Object[] { header, title,
				new Integer(fullBodyLength), body, new Byte(attachmentCount),
				attachments });
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
