/*
 * Stored message envelope. The stream constructor reads the superclass header and then the fields,
 * with each array led by an int count, in the same order toBytes writes them. toBytes puts the
 * superclass header and an int payload length before the payload. getValue derives numeric keys
 * from hashes and the timestamp.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Envelope extends StoredObject {
	public AppInstanceId oid = new AppInstanceId(0, 0, 0);
	public byte type;
	public byte flags;
	public long timestamp;
	public String subject = "";
	public MediaRecord[] attachments = new MediaRecord[0];
	public ContactRecord[] recipients = new ContactRecord[0];
	public boolean read;
	public boolean flagged;
	/**
	 * These defaults, including a sender whose oid is all -1, let a newly built envelope serialize
	 * without null fields.
	 */
	public ContactRecord2 sender = new ContactRecord2((byte) 0, new AppInstanceId(-1,
			-1, -1), "");
	public byte status;
	public String body = "";

	public Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		// Builds a new table on every call, holding one Byte-to-Byte entry.
		properties.put(new Byte((byte) 2), new Byte((byte) 5));
		return properties;
	}

	public Envelope(DataInput in) throws IOException {
		super(in);
		oid = new AppInstanceId(in);
		type = in.readByte();
		status = in.readByte();
		read = in.readBoolean();
		flagged = in.readBoolean();
		flags = in.readByte();
		timestamp = in.readLong();
		subject = in.readUTF();
		body = in.readUTF();
		sender = new ContactRecord2(in);

		// A negative count makes the array allocation throw NegativeArraySizeException.
		int count = in.readInt();
		attachments = new MediaRecord[count];

		for (int x = 0; x < count; x++) {
			attachments[x] = new MediaRecord(in);
		}

		count = in.readInt();
		recipients = new ContactRecord[count];

		for (int x = 0; x < count; x++) {
			recipients[x] = new ContactRecord(in);
		}

		typeCode = 126;
	}

	public Envelope(int appId, int instanceId, long objectId) {
		super(appId, instanceId, objectId);
		typeCode = 126;
	}

	public byte[] toBytes() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);

			oid.writeTo(out);
			out.writeByte(type);
			out.writeByte(status);
			out.writeBoolean(read);
			out.writeBoolean(flagged);
			out.writeByte(flags);
			out.writeLong(timestamp);
			out.writeUTF(subject);
			out.writeUTF(body);

			out.write(sender.toBytes());

			out.writeInt(attachments.length);

			for (int x = 0; x < attachments.length; x++) {
				out.write(attachments[x].toBytes());
			}

			out.writeInt(recipients.length);

			for (int x = 0; x < recipients.length; x++) {
				out.write(recipients[x].toBytes());
			}

			out.flush();

			// the header written by the superclass goes before the payload
			byte[] payload = buffer.toByteArray();
			// Reset after copying the payload, so the same stream builds the framed result.
			buffer.reset();
			super.writeTo(out);
			out.writeInt(payload.length);
			out.write(payload);

			return buffer.toByteArray();
		} catch (Throwable t) {
			throw Envelope.<RuntimeException>sneakyThrow(t);
		}
	}

	public byte getType() {
		return 6;
	}

	/**
	 * Keys 3 to 5 use Long.MAX_VALUE minus timestamp, so a later time gives a smaller value.
	 * Timestamps 1000 and 2000 give MAX-1000 and MAX-2000, so ascending order puts the later one
	 * first. Keys 3 and 4 give 0 for unread or unflagged envelopes, and unknown keys give 0.
	 */
	public long getValue(byte id) {
		switch (id) {
		case 1:
			return this.payload.computeHash();
		case 2:
			return oid.computeHash();
		case 3:
			return read ? (Long.MAX_VALUE - timestamp) : 0;
		case 4:
			return flagged ? (Long.MAX_VALUE - timestamp) : 0;
		case 5:
			return (Long.MAX_VALUE - timestamp);
		default:
			return 0;
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
