/*
 * Runs a contact search for a query string and lets the user act on one result. show builds a list
 * whose data source is a ContactSearch that fills it. It also adds a "Searching..." panel, a title
 * label and a hidden action menu. handleCommand maps menu and soft-key commands to going back,
 * requesting the selected contact's profile, saving it as a new contact, or opening a blank
 * contact editor. Profile requests pass this screen as the callback, so onResult and onError
 * finish them.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class SearchContactScreen extends Screen implements Callback {
	public SmoothScrollList resultList = null;
	private LockableList contents = null;
	ScrollTextPanel searchingLabel = null;
	SelectionMenu actionMenu;
	Label titleLabel = null;
	/**
	 * These arrays run in parallel, one column per menu row: View profile sends 11, Add contact
	 * 12, New search 13.
	 */
	int[] menuIds = { 11, 12, 13, -3, 9 };
	String[] menuLabels = { "View profile" , "Add contact", "New search", "Help", "Hide" };
	int[] menuTypes = { 1, 1, 1, 1, 1 };
	int[] menuCodes = { 5, 6, -1, 9, 0 };
	
	public void release(int aMode) {
		BraveLioMIDlet.renderThread.remove(actionMenu);
		BraveLioMIDlet.renderThread.remove(resultList);
		BraveLioMIDlet.renderThread.remove(titleLabel);

		resultList = null;
		contents = null;
		contents = null;
		searchingLabel = null;
	}
	
	public void show(int aMode, Object aPayload) {
		// aPayload == search string
		String query = (String)aPayload;
		// Built first because the result list's top is placed below it: topBarHeight + 8 + this
		// panel's height.
		searchingLabel = new ScrollTextPanel(5, MainCanvas.topBarHeight, 230, -1, "Searching...");
		searchingLabel.setEnabled(false);
		contents = new LockableList();
		ContactSearch contactSearch = new ContactSearch();
		
		titleLabel = new Label("find" );
		
		resultList = new SmoothScrollList(5, MainCanvas.topBarHeight + 8 + searchingLabel.getHeight2(), 230, MainCanvas.contentHeight, 8, contactSearch);
		resultList.setHighlightColor(0xceff9c);

		// The search gets the list to fill and the title label, plus the query passed in as the
		// payload.
		contactSearch.search(resultList, this.titleLabel, query);
				
		BraveLioMIDlet.renderThread.add(resultList);
		contents.add(resultList);
		contents.add(searchingLabel);
		
		BraveLioMIDlet.renderThread.add(titleLabel);
		SoftKeyBar softKey = new FooterBar("Menu", "Back", -2, 13);
		actionMenu = new SelectionMenu(menuIds, menuLabels, menuTypes, menuCodes, BraveLioMIDlet.selectCancelChoice, resultList);
		softKey.setMenu(actionMenu);
		actionMenu.setEnabled(false);
		actionMenu.setVisible(false);
		BraveLioMIDlet.renderThread.add(actionMenu);
		
		contents.add(softKey);
		contents.add(actionMenu);
		contents.add(titleLabel);
	}
	
	public LockableList getForm() {
		return contents;
	}
	
	public void handleCommand(int aCmd) {
		switch (aCmd) {
		case 13:
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			break;	
		case 11:
			// View profile: when online, it enables the title label and requests the selected
			// record's profile asynchronously; when offline, it asks the user with a yes/no
			// dialog.
			if (BraveLioMIDlet.session.isConnected()) {
				titleLabel.setEnabled(true);
				ContactRecord2 r = (ContactRecord2)resultList.source.getObject(resultList.getIndex2());
				BraveLioMIDlet.session.requestProfile(this, r.oid);
			} else {
				TextRenderer.showDialog("Sorry, you have to be online to view a profile, go online now?", "View profile", BraveLioMIDlet.yesNoChoice, 14, 0, 2, true);
			}
			break;
		// Add contact: builds a new entry under a fresh key, copies the selected record's name
		// into both displayName and tag, and stores its oid as contactId.
		case 12:
			ContactRecord2 record = (ContactRecord2)resultList.source.getObject(resultList.getIndex2());
			AppInstanceId newId = IdGenerator.newKey();
			ContactEntry2 entry = new ContactEntry2(newId.appId, newId.instId, newId.oId);
			entry.displayName = record.displayName;
			entry.tag = record.displayName;
			entry.contactId = record.oid;
			entry.type = record.type;
			try {
				BraveLioMIDlet.session.saveContact(entry);
			} catch(Exception e) {
				TextRenderer.showDialog("we were unable to add that contact, please try again later.", "add contact", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				// On a save failure the screen stays put after the error dialog.
				break;
			}
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			// Only after a successful save does it go back and report the added name, substituted
			// for %1.
			TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has been added to your list of ttfriends.",1,entry.displayName,0), "add contact", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			break;
		// Same request as command 11 but without the connection check.
		case 14:
			titleLabel.setEnabled(true);
			ContactRecord2 r = (ContactRecord2)resultList.source.getObject(resultList.getIndex2());
			BraveLioMIDlet.session.requestProfile(this, r.oid);
			break;
		case 15:
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			break;
		case 16:
			// Replaces this screen with the contact editor for an empty entry whose ids are all
			// -1.
			ScreenStack.getInstance().pop(1);
			ContactEntry2 newEntry = new ContactEntry2(-1, -1, -1);
			int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.contactEditScreen, newEntry, 1);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			break;
		}
	}
	
	/**
	 * Passes three things to the contact screen: the record selected now, element 1 of the profile
	 * reply, and TRUE. It then clears the busy title label.
	 */
	public void onResult(Object aResult) {
		Vector params = new Vector();
		params.addElement((ContactRecord2)resultList.source.getObject(resultList.getIndex2()));
		params.addElement(((Vector)aResult).elementAt(1));
		params.addElement(new Boolean(true));
		int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.contactScreen, params, 1);
		ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
		ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		titleLabel.setEnabled(false);
	}
	
	/**
	 * The only response to a failed request is disabling the title label set in command 11 or 14.
	 */
	public void onError(byte anError, String aMessage) {
		titleLabel.setEnabled(false);
	}
}
