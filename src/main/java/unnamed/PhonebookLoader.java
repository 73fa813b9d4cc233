/*
 * Imports the phonebook on its own thread and reports to the listener from that thread. It calls
 * onError with code 0 and a permission message when the import returns null, and otherwise calls
 * onResult with the imported store.
 */
package unnamed;

class PhonebookLoader extends Thread {
	private Callback listener;
	private final MessageService owner;

	public PhonebookLoader(MessageService owner, Callback listener){
		this.owner = owner;
		this.listener = listener;
	}

	public void run() {
		IndexedRecordStore contacts = ContactImporter.importContacts();

		if (contacts == null) {
			listener.onError((byte) 0, "You must allow pinglet to access your phonebook. " +
					"If you were not asked, your operator may have barred this.");
			return;
		}

		listener.onResult(contacts);
	}
}
