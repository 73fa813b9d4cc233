package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Type code 28, indexed by category (key 0) and by the owner's hash (key 1).
 */
public class QuestionnaireRecord extends StoredObject {
	/**
	 * The identifier for the category of questions.
	 */
	public byte category;
	public byte questionCount;
	/**
	 * The question index number in the list of all questions.
	 */
	public short[] questionNumbers;
	public String[] questions;

	public QuestionnaireRecord(final int appId, final int instId, final long oId) {
		super(appId, instId, oId);
		typeCode = 28;
	}

	/**
	 * Reads the child fields in the order toBytes writes them. super(in) must already have
	 * consumed the parent header.
	 */
	public QuestionnaireRecord(final DataInput in) throws IOException {
		super(in);
		category = in.readByte();
		questionCount = in.readByte();
		// The count is a signed byte, so a stored count above 127 reads as negative and array
		// creation throws.
		questionNumbers = new short[questionCount];
		questions = new String[questionCount];
		for (int c = 0; c < questionCount; c++) {
			questionNumbers[c] = in.readShort();
		}
		// The count is written twice. This second copy is read and discarded, so both loops rely
		// on the first one.
		in.readByte();
		for (int c = 0; c < questionCount; c++) {
			questions[c] = in.readUTF();
		}
		typeCode = 28;
	}

	public byte[] toBytes() {
		try {
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(byteStream);
			out.writeByte(category);
			out.writeByte(questionCount);
			// These loops follow the array lengths, not questionCount. Both arrays must hold
			// exactly questionCount entries, or the reader misparses the bytes.
			for (int c = 0; c < questionNumbers.length; c++) {
				out.writeShort(questionNumbers[c]);
			}
			out.writeByte(questionCount);
			for (int c = 0; c < questions.length; c++) {
				out.writeUTF(questions[c]);
			}
			// The child bytes are buffered first so their length can follow the parent header. The
			// layout is parent fields, then an int length, then the child bytes.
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
			throw QuestionnaireRecord.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * Any key type other than 0 or 1 yields 0.
	 */
	public long getValue(final byte keyType) {
		switch (keyType) {
			//Indexed by the category and by the owner.
			case 0:
				return category;
			case 1:
				return super.payload.computeHash();
		}

		return 0;
	}

	public byte getType() {
		return 2;
	}

	public String toString() {
		final String[] names = {
			"Category", "Number Of Questions", "Question Numbers", "Questions"
		};
		final Object[] values = {
			new Byte(category), new Byte(questionCount), questionNumbers, questions 
		};
		return super.describeFields(names, values);
	}

	/**
	 * Rethrows the given exception without wrapping it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast lets a checked IOException escape without a throws clause. The return
		// type lets callers write "throw".
		throw (T) thrown;
	}
}
