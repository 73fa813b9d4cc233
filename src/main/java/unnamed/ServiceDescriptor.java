package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type code 21, indexed by the base-36 key of the name (key 0) and by the owner's hash (key 1).
 */
public class ServiceDescriptor extends StoredObject {
	public String name;
	public byte loginFields;
	public byte presenceSupport;
	public AppInstanceId logo;
	public byte iconSet;
	public String exampleText;

	/**
	 * The field order must match toBytes.
	 */
	public ServiceDescriptor(final DataInput input) throws IOException {
		super(input);
		name = input.readUTF();
		loginFields = input.readByte();
		presenceSupport = input.readByte();
		logo = new AppInstanceId(input);
		iconSet = input.readByte();
		exampleText = input.readUTF();
		typeCode = 21;
	}

	public byte[] toBytes() {
		try {
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(byteStream);
			// name and exampleText must be non-null. writeUTF throws NullPointerException on null,
			// and only IOException is caught below.
			out.writeUTF(name);
			out.writeByte(loginFields);
			out.writeByte(presenceSupport);
			logo.writeTo(out);
			out.writeByte(iconSet);
			out.writeUTF(exampleText);
			// The child fields are buffered so their int length can be written after the parent
			// header and ahead of the fields themselves.
			final byte[] childBytes = byteStream.toByteArray();
			byteStream.reset();
			super.writeTo(out);
			out.writeInt(childBytes.length);
			out.write(childBytes);
			return byteStream.toByteArray();
		}
		// The data is written to memory, so this is not expected to happen;
		// any failure is passed on to the caller unchanged.
		catch (final IOException e) {
			throw ServiceDescriptor.<RuntimeException>rethrow(e);
		}
	}

	public long getValue(final byte keyType) {
		switch (keyType) {
			//This is a service descriptor, so there is only two
			//properties: the principle name and the owner.
			case 0:
				// A null name gives Long.MAX_VALUE. Names that agree in their first 11 characters,
				// ignoring case and skipped characters, share a key, so "Mail" and "MAIL" match.
				return EncodedKey.parseBase36(name);
			case 1:
				return super.payload.computeHash();
		}

		return 0;
	}

	public byte getType() {
		return 2;
	}

	public String toString() {
		final String[] fields = {
			"Name", "Login Fields", "Presence Support", "Logo OID", "Icon Set", "Example text"
		};
		final Object[] values = {
			name, new Byte(loginFields), new Byte(presenceSupport), logo, new Byte(iconSet), exampleText 
		};
		return super.describeFields(fields, values);
	}

	/**
	 * Rethrows the given exception without wrapping it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast lets a checked IOException escape without a throws clause.
		throw (T) thrown;
	}
}
