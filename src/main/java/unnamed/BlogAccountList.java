/*
 * Keeps an in-memory Vector of the blog accounts in the session's blog store and refreshes it
 * after each change made through this class. add, update and remove write to the store and then
 * call reload, so items mirrors the store. addAccount instead saves an IM account through the
 * session and leaves items untouched.
 */
package unnamed;

public class BlogAccountList {
	/**
	 * A cache of all the items fetched from the data store
	 */
	java.util.Vector items;
	MessageService session;

	public BlogAccountList(final MessageService dataStore) {
		session = dataStore;
		reload();
	}

	public void add(final BlogAccount account) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		session.updateBlog(account);
		reload();
	}

	/** Adds an IM account (signed out). */
	public void addAccount(String name, AppInstanceId service, byte icons, String user, String pass, boolean remember,
			int signIn, String nick, String example) {
		ImAccount account = new ImAccount();
		account.id = service;
		account.name = name;
		account.group = icons;
		account.nickname = user;
		account.blocked = remember;
		// The password is kept only when remember is true; otherwise an empty string is saved.
		account.address = remember ? pass : "";
		account.flags = signIn;
		account.alias = nick;
		account.statusText = example;
		session.saveImAccount(account);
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

		final int size = session.blogStore.getTypeCount();
		if (items != null) {
			// The same Vector is reused, so a caller holding the result of getAccounts sees the
			// refreshed contents.
			items.removeAllElements();
		} else {
			items = new java.util.Vector();
		}
		for (int i = 0; i < size; i++) {
			try {
				items.addElement(session.blogStore.getAt(i));
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void remove(final BlogAccount account) throws javax.microedition.rms.RecordStoreException {
		session.blogStore.removeMatching(account.payload);
		reload();
	}

	public void update(final BlogAccount account) throws java.io.IOException, javax.microedition.rms.RecordStoreException {
		session.blogStore.addOrMerge(account);
		reload();
	}
}
