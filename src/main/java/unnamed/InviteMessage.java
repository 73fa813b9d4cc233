/*
 * Adds a list of AppInstanceId invitees to the StoredObject header. It is read back from a
 * DataInput and written out as a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public class InviteMessage extends StoredObject {
	public short inviteeCount;
	public AppInstanceId[] invitees;

	public InviteMessage(int appId, int instId, int oId) {
		super(appId, instId, oId);	
		typeCode = 26;
	}

	public InviteMessage(DataInput source) throws IOException {
		super(source);
		inviteeCount = source.readShort();
		invitees = new AppInstanceId[inviteeCount];
		for (int i = 0; i < inviteeCount; i++)
			invitees[i] = new AppInstanceId(source);
		typeCode = 26;
	}

	/**
	 * The body (the count, then each invitee) is built first so its length is known. The buffer is
	 * then reset and refilled with the header, the body length as an int, and the body.
	 */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeShort(inviteeCount);
			for (int i = 0; i < invitees.length; i++)
				invitees[i].writeTo(dout);
			byte[] body = bout.toByteArray();
			bout.reset();
			super.writeTo(dout);
			dout.writeInt(body.length);
			dout.write(body);
			return bout.toByteArray();
		} catch (Throwable t) {
			// T is inferred as RuntimeException, so a checked IOException from the writes leaves
			// unwrapped without needing a throws clause.
			throw InviteMessage.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * Kind 0 gives the invitee count, kind 1 the payload hash, and any other kind 0.
	 */
	public long getValue(byte kind) {
		switch (kind) {
		case 0:		
			return inviteeCount;
		case 1:
			return this.payload.computeHash();
		default:
			return 0L;
		}
	}

	public byte getType() {
		return 2;
	}

	public String toString() {
		return super.describeFields(new String[] {
			"Number Of Invitees", "Invitees"
		}, new Object[] { 
			new Short(inviteeCount), invitees
		});
	}

	// rethrows the given throwable unchanged, without wrapping it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
