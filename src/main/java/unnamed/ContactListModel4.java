package unnamed;

public class ContactListModel4 {
	/**
	 * A cache of all the items fetched from the data store
	 */
	java.util.Vector items;
	MessageService store;

	public ContactListModel4(final MessageService dataStore) {
		store = dataStore;
		reload();
	}

	public void add(final BlogAccount conv) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		store.updateBlog(conv);
		reload();
	}

	/** Adds an IM account (signed out). */
	public void addAccount(String name, AppInstanceId service, byte icons, String user, String pass, boolean remember,
			int signIn, String nick, String example) {
		ContactEntry a = new ContactEntry();
		a.id = service;
		a.name = name;
		a.group = icons;
		a.nickname = user;
		a.blocked = remember;
		a.address = remember ? pass : "";
		a.flags = signIn;
		a.alias = nick;
		a.statusText = example;
		store.saveImAccount(a);
	}

	public java.util.Vector getAccounts() {
		return items;
	}

	public BlogAccount findAccount(final AppInstanceId id) {
		BlogAccount v;
		for (int i = 0; i < items.size(); i++) {
			v = (BlogAccount) items.elementAt(i);
			if (((TimedRecord) v).payload.matches(id)) {
				return v;
			}
		}

		return null;
	}

	/**
	 * Fetches and caches all items stored in the data store
	 */
	public void reload() {

		final int size = store.blogStore.getTypeCount();
		if (items != null) {
			items.removeAllElements();
		} else {
			items = new java.util.Vector();
		}
		for (int i = 0; i < size; i++) {
			try {
				items.addElement(store.blogStore.getAt(i));
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void remove(final BlogAccount conv) throws javax.microedition.rms.RecordStoreException {
		store.blogStore.removeMatching(((TimedRecord) conv).payload);
		reload();
	}

	public void update(final BlogAccount conv) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		store.blogStore.addOrMerge(conv);
		reload();
	}
}
