package unnamed;

import java.util.Hashtable;

public abstract class EncodedKey {
	/**
	 * Encodes up to the first 11 characters of the given string
	 * as a base-36 long. The digits 1-9 and the letters A-Z
	 * (case-insensitive) contribute to the long value; other
	 * characters are skipped.
	 *
	 * @param str the string to be parsed
	 * @return the 36-base encoded long
	 */
	public static long parseBase36(final String str) {
		//A null string maps to the largest key.
		if (str == null) {
			return Long.MAX_VALUE;
		}
		final int max = 11;
		final int base = 36;
		long longValue = 0;
		final int len = str.length();
		int digit, ch;
		for (int i = 0; i < max && i < len; i++) {
			ch = Character.toUpperCase(str.charAt(i));
			// '0' fails this test, so it is skipped like any other character. Digits map to 1-9
			// and letters map to 11-36.
			if (ch > '0' && ch <= '9') {
				digit = ch - '0';
			} else if (ch >= 'A' && ch <= 'Z') {
				digit = ch - 'A' + 11;
			} else {
				digit = -1;
			}
			if (digit != -1) {
				// Position i carries a weight of 36^(11-i), so "A" alone gives 11 * 36^11. The
				// largest possible sum stays below Long.MAX_VALUE.
				longValue += digit * pow(base, max - i);
			}
		}
		return longValue;
	}

	/**
	 * Raises a given integer into the power of another
	 * @param base the integer to be raised
	 * @param exp the integer to be the exponent
	 * @return a long value of "base" raised to "exp" 
	 */
	public static long pow(final int base, final int exp) {
		// A negative exponent also returns 1, because the loop never runs.
		if (exp == 0) {
			return 1;
		}
		long value = 1;
		for (int i = 0; i < exp; i++) {
			value *= base;
		}
		return value;
	}

	public abstract byte[] toBytes() throws java.io.IOException;
	public abstract EncodedKey fromBytes(byte[] bytes);

	public abstract byte getType();
	public abstract long getValue(byte keyType);

	public Hashtable getProperties() {
		return null;
	}
}
