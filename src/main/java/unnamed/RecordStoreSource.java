package unnamed;

public class RecordStoreSource extends ContactStoreList {

	public RecordStoreSource(final IndexedRecordStore contactsStore) {
		super(contactsStore);
	}

	/**
	 * Type 2 records. With no query text, all keys from 1 up. With text, keys from
	 * parseBase36(text) to parseBase36(text + "z"). getCount uses the same bounds, so its count
	 * and these indices agree. Any failure gives null.
	 */
	public Object getObject(final int index) {
		try {
			if (query == null) {
				return store.findItem((byte) 2, 1, Long.MAX_VALUE, index);
			} else {
				final String prefixStr = query.getText();
				if (prefixStr == null || prefixStr.length() == 0) {
					return store.findItem((byte) 2, 1, Long.MAX_VALUE, index);
				} else {
					final long min = EncodedKey.parseBase36(prefixStr);
					final long max = EncodedKey.parseBase36(prefixStr + "z");
					return store.findItem((byte) 2, min, max, index);
				}
			}
		} catch (final Exception ex) {
		}
		return null;
	}

	public ScreenItem getItem(final int index) {
		// A null from getObject is passed on to createItem as is.
		return createItem((EncodedKey) getObject(index));
	}

	public int getCount() {
		if (query == null) {
			return store.countInRange((byte) 2, 1, Long.MAX_VALUE);
		} else {
			final String prefixStr = query.getText();
			if (prefixStr == null || prefixStr.length() == 0) {
				return store.countInRange((byte) 2, 1, Long.MAX_VALUE);
			} else {
				final long min = EncodedKey.parseBase36(prefixStr);
				final long max = EncodedKey.parseBase36(prefixStr + "z");
				return store.countInRange((byte) 2, min, max);
			}
		}
	}
}
