/*
 * Runs a compose screen for messages and blog posts. show() builds a form with a recipient field,
 * an optional subject field and a body field, plus an options menu, and handleCommand() reacts to
 * menu and dialog choices by numeric code. Recipients live in the recipients table, keyed by id,
 * with a ContactState whose flag bits say how each one is addressed. Sending expands each set bit
 * into a ContactRecord and passes the records to the session; buildMessage() packs the same data
 * into an Envelope for drafts. A pending picture waits as raw bytes in the MIDlet's static lock
 * field, and the static commandStates array is changed in place by the setup methods and reset by
 * release(). setPostMode() must run before show(), and show() before setupReply, setupPost,
 * editDraft, setBody or setSubject.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.InvalidRecordIDException;

public class MessageComposer extends Screen
{
    /**
     * Root list returned by getForm(): it holds the form, the title label, the footer bar and the
     * options menu, in that order.
     */
    LockableList        container;
    /**
     * Built in show() from the four parallel command arrays; it stays hidden and disabled until
     * the footer's Menu key opens it.
     */
    SelectionMenu       optionsMenu;
    AnimatedList        composeForm;
    RecipientField    toField;
    public WrappedTextPanel         bodyField;
    LabeledTextField    subjectField;
    Label               titleLabel;
    /**
     * Cleared only before the add-recipients screen is pushed; nothing in this class reads it.
     */
    boolean             needsRefresh;
    /**
     * Set by setupReply and reset by show(); when true, sending uses the sendMessage overload that
     * also takes replyAddress.
     */
    boolean             isReply = false;
    /**
     * Read by show() to choose the labels and to add a subject field, so it must be set before
     * show(); only release() clears it.
     */
    boolean             isPost = false;
    /**
     * Passed to sendMessage only when isReply is true; loadMessage, setupReply and setupPost all
     * write it.
     */
    AppInstanceId       replyAddress;
    /**
     * Payload of the draft being edited. After a successful save or send, the matching draft is
     * removed and this is reset to null.
     */
    AppInstanceId       draftId = null;
    /**
     * Maps AppInstanceId to ContactState. Flag bits 1, 2, 4, 8, 0x10 and 0x20 each produce one
     * outgoing record, and the same table is handed to RecipientField and to the add-recipients
     * screen, so their changes land here.
     */
    public Hashtable    recipients;
    /**
     * -1 means not chosen. Command 26 sets 1, command 27 turns -1 into 0, and the value is sent as
     * a byte. It goes back to -1 when validation or sending fails.
     */
    int                 sendMode = -1;
    /**
     * Existing media record set by setAttachment; it is sent only when there are no fresh picture
     * bytes in the lock field.
     */
    private MediaRecord attachment;

    /**
     * Parallel with commandLabels, commandStates and commandTypes: index i describes one menu
     * entry. Three entries share command 25, and help and hide use -3 and 9.
     */
    final static int commandIds[]             = { 24,             25,                  25,          25,             19,     18,            20,             21,             22,               29,            17,               -3,     9      };

    final static String commandLabels[]    = { "Send message", "Broadcast message", "Send post", "Send message", "Edit",  "Add contact",    "Add picture ",         "Edit picture",     "Remove picture",                          "Add subject",   "Save to drafts",    "Help",      "Hide"   };

    /**
     * Static, so it outlives each screen and is shared by every instance. The setup methods write
     * into it directly; for example, setupPost sets entry 2 to 1 and entries 0, 1, 5, 9 and 10 to
     * 8.
     */
    final static int commandStates[]          = { 1,              8,                   8,           8,              2,      1,             16,             4,              4,                1,             1,                1,      1      };
    /**
     * Per-instance type codes: -1 for the ordinary entries, 9 for Help and 0 for Hide.
     */
    int  commandTypes[]           = { -1,             -1,                  -1,          -1,             -1,     -1,            -1,             -1,             -1,               -1,            -1,               9,      0      };

    /**
     * Takes both animated widgets off the render thread and drops the widget references. It writes
     * the declared starting values back into commandStates and clears isPost and the pending
     * picture bytes, so the next compose starts as a plain message without a picture. Entry 4 is
     * left alone because nothing here changes it.
     */
    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(composeForm);
        BraveLioMIDlet.renderThread.remove(optionsMenu);
        optionsMenu = null;
        composeForm = null;
        toField = null;
        bodyField = null;
        container = null;
        subjectField = null;
        commandStates[0] = 1;
        commandStates[1] = 8;
        commandStates[2] = 8;
        commandStates[3] = 8;
    
        commandStates[5] = 1;
        commandStates[6] = 16;
        commandStates[7] = 4;
        commandStates[8] = 4;
 

        commandStates[9] = 1;
        commandStates[10] = 1;
        isPost = false;
        BraveLioMIDlet.lock = null;
    }

    /**
     * Called once a picture is attached: sets Add picture to 8 and Edit and Remove picture to 1.
     * disablePhotoCommands below applies the opposite values.
     */
    public void enablePhotoCommands() { 
        commandStates[6] = 8;
        commandStates[7] = 1;
        commandStates[8] = 1;
    }

    private void disablePhotoCommands() { 
        commandStates[6] = 1;
        commandStates[7] = 8;
        commandStates[8] = 8;
    }

    /**
     * Rebuilds every widget on each call and replaces the recipients table, so recipients from an
     * earlier compose are gone. The reply, post and draft setup methods have to run after this.
     */
    public void show(int style, Object data) {
        isReply = false;
        disablePhotoCommands();

		recipients = new Hashtable();
		sendMode = -1;
		// The form sits at x 5, eight pixels below the top bar, is 230 wide and as tall as the
		// content area.
		composeForm = new AnimatedList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight);
		composeForm.setHighlightColor(0xCEFF9C);
		composeForm.setCyclic(false);
		BraveLioMIDlet.renderThread.add(composeForm);
		container = new LockableList();
		if (isPost) titleLabel = new Label("new post");
		else titleLabel = new Label("new message");
		container.add(composeForm);
		container.add(titleLabel);
		// The menu is built over the static state arrays and given composeForm as its target.
		optionsMenu = new SelectionMenu(commandIds, commandLabels, commandStates, commandTypes, new FooterBar("Select", "Cancel"), composeForm);
		SoftKeyBar buttons = new FooterBar("Menu", "Back", -2, 16);
		BraveLioMIDlet.renderThread.add(optionsMenu);
		buttons.setMenu(optionsMenu);
		container.add(buttons);
		container.add(optionsMenu);
		// The menu starts hidden and disabled; the footer bar's Menu key is wired to it just
		// above.
		optionsMenu.setVisible(false);
		optionsMenu.setEnabled(false);

		// In message mode the subject field stays null until command 29, setSubject or a reply
		// with a subject creates it.
		if (isPost) subjectField = new LabeledTextField(0, 0, 400, 0, "", "Done", "Back", "subject:");
		// The to-field gets the recipients table so it shows the same entries that sending reads.
		toField = new RecipientField(0, 0, 20, 0, "Done", "Back", "to:", 18, recipients);

		if (isPost) bodyField = new WrappedTextPanel(0, 0, 400, 0, "", "Done", "Back", "post:");
		else bodyField = new WrappedTextPanel(0, 0, 400, 0, "", "Done", "Back", "message:");

		bodyField.setList(composeForm);
		((LabeledItem) toField).setHighlightIndex(3);
		((LabeledItem) bodyField).setHighlightIndex(3);
		// The null check is needed because a subject field exists here only in post mode.
		if (subjectField != null) ((LabeledItem) subjectField).setHighlightIndex(3);

		// Item order is to, then subject in post mode, then body. insertItem(..., 1) elsewhere
		// relies on this to place a late subject between to and body.
		composeForm.addItem(toField);
		if (isPost) {
			composeForm.addItem(subjectField);
			((LabeledItem) bodyField).setHighlightIndex(3);
		}
		composeForm.addItem(bodyField);
		composeForm.layoutItems();
	}

    public LockableList getForm() {
        return container;
    }

	/**
	 * Dispatches on command codes from the menu and from dialogs. Dialogs opened here name
	 * follow-up codes, for example yes leads to 26 or 27 and no to 28. Branches 17, 23, 26, 27 and
	 * 28 start by popping the canvas's top item.
	 */
	public void handleCommand(int command) {
		// Cancel: drops any pending picture bytes, pops the compose screen and redraws whatever
		// lies beneath it.
		if (command == 15) {
			BraveLioMIDlet.lock = null;
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (command == 16) {
			// Asks before saving; yes leads to 17 and no to 15, which discards.
			TextRenderer.showDialog("Save this in your Drafts folder?", "Save to drafts?", BraveLioMIDlet.yesNoChoice, 17, 15, 1, false);
		} else if (command == 17) {
			((BaseCanvas) BraveLioMIDlet.canvas).pop();
			// buildMessage never includes the picture, so when picture bytes are pending the user
			// is warned first; yes continues to 30.
			if (BraveLioMIDlet.lock != null) TextRenderer.showDialog("Your photo won't be saved with your message. Continue?", "FYI...", BraveLioMIDlet.yesNoChoice, 30, 28, 1, false);
			else {
				BraveLioMIDlet.lock = null;
				handleCommand(30);
			}
		} else if (command == 30) {
			// Saves the draft built from the form, then deletes the previous copy when an existing
			// draft was being edited, so a re-save does not leave two copies. On failure the
			// screen stays open and draftId is kept.
			try {
				BraveLioMIDlet.session.saveDraft(this.buildMessage());
				if (null != draftId) BraveLioMIDlet.session.drafts.removeMatching(draftId);
			} catch (Exception e) {
				e.printStackTrace();
				TextRenderer.showDialog("There was a problem saving this message. Try again later.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}
			// draftId is cleared only after both the save and the removal succeed.
			draftId = null;
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			TextRenderer.showDialog("This message will be saved in your drafts folder", "saved to drafts", new FooterBar("OK", ""), 0, 0, 1, true);
		} else if (command == 18) {
			needsRefresh = false;
			// The add-recipients screen is registered with this recipients table, so its
			// selections are written straight into it.
			int callbackKey = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.addRecipientsScreen, recipients, 1);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackKey));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (command == 19) {
			// Edit is handled by sending a FIRE key press to the form's root item.
			composeForm.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
		} else if (command == 20) {
			// Upload is switched off on the review screen before the add-photo screen is pushed.
			BraveLioMIDlet.photoReviewScreen.setUploadAllowed(false);
			int callbackKey = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.addPhotoScreen, 1);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackKey));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			((Canvas) BraveLioMIDlet.canvas).repaint();
		} else if (command == 21) {
			// Pushes the add-photo screen and then the review screen with the current picture
			// bytes. The review screen ends up on top, and add-photo lies beneath it.
			int callbackKey = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.addPhotoScreen, 3);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackKey));
			int photoKey = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.photoReviewScreen, BraveLioMIDlet.lock, 3);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(photoKey));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			((Canvas) BraveLioMIDlet.canvas).repaint();
		} else if (command == 22) {
			// Yes leads to 23, which deletes the picture; no leads to 28.
			TextRenderer.showDialog("Delete picture?", "Picture", new FooterBar("Yes", "No"), 23, 28, 1, false);
		} else if (command == 23) {
			((BaseCanvas) BraveLioMIDlet.canvas).pop();
			// Resets the picture menu entries and clears the body suffix that setAttachment sets
			// before dropping the picture bytes.
			disablePhotoCommands();
			bodyField.setSuffix("");
			BraveLioMIDlet.lock = null;
			TextRenderer.showDialog("You've deleted the photo", "photo deleted", new FooterBar("OK", ""), 0, 0, 1, true);
		} else if (command == 24) { // send message
			// Checks for recipients and content first, then blocks pictures when any recipient has
			// the SMS bit 2. Yes on the confirmation leads to 26.
			if (!validateSend()) return;
			if (hasSmsRecipient(recipients) && BraveLioMIDlet.lock != null) {
				TextRenderer.showDialog("You can't send photos to SMS contacts. Remove any SMS contacts and try again.", "sorry...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
				return;
			}
			String message = "Send message?";
			if (isReply) message = "Send message?";
			TextRenderer.showDialog(message, "sending", BraveLioMIDlet.yesNoChoice, 26, 28, 1, false);
		} else if (command == 25) { // broadcast message
			// Broadcast and Send post share this path: the same checks apply, post mode only
			// changes the dialog text, and yes leads to 27.
			if (!validateSend()) return;
			if (hasSmsRecipient(recipients) && BraveLioMIDlet.lock != null) {
				TextRenderer.showDialog("You can't send photos to SMS contacts. Remove any SMS contacts and try again.", "sorry...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
				return;
			}
			String message = "FYI, when you send a Broadcast message to a number of friends, they won't see who else you've sent it to. Broadcast message?";
			String hdr = "broadcasting";
			if (hasSmsRecipient(recipients)) message = "FYI, when you send a Broadcast message to a number of friends, they won't see who else you've sent it to. Broadcast message?";
			if (isPost) {
				message = "Are you sure you want to post this to your blog?";
				hdr = "posting";
			}
			TextRenderer.showDialog(message, hdr, BraveLioMIDlet.yesNoChoice, 27, 28, 1, false);
		} else if (command == 27) {
			((BaseCanvas) BraveLioMIDlet.canvas).pop();
			// Broadcast send. sendMode is -1 both when this comes from the menu and when it comes
			// from command 26's fallback dialog, because 26 resets it, so it becomes 0 here.
			if (sendMode == -1) sendMode = 0;

			// Fresh picture bytes win over a stored attachment record. The bytes are saved as an
			// image/jpeg record under a new key; a save failure is only printed, and the record is
			// still attached. A 20000-byte picture gives one MediaRecord of size 20000.
			MediaRecord[] attachments;
			if (BraveLioMIDlet.lock == null) {
				if (attachment == null) {
					attachments = new MediaRecord[0];
				} else {
					attachments = new MediaRecord[1];
					attachments[0] = attachment;
				}
			} else {
				byte[] image = (byte[]) BraveLioMIDlet.lock;
				int size = image.length;
				AppInstanceId id = IdGenerator.newKey();
				ImageRecord imageRecord = new ImageRecord(id.appId, id.instId, id.oId);
				imageRecord.data = image;
				imageRecord.mimeType = "image/jpeg";
				imageRecord.size = size;
				try {
					BraveLioMIDlet.session.saveImage(imageRecord);
				} catch (Exception e) {
					e.printStackTrace();
				}
				attachments = new MediaRecord[1];
				attachments[0] = new MediaRecord(id.appId, id.instId, id.oId, "image/jpeg", size);
			}

			// Each recipient is looked up in the contact store. The id sent is the contact's
			// contactId if it is valid, otherwise the contact's payload, and for keys not in the
			// store the table key itself. Known contacts get lastSent stamped and merged back. Any
			// exception returns from handleCommand before anything is sent, and no dialog is
			// shown.
			Enumeration iterator = recipients.keys();
			Vector entries = new Vector();
			while (iterator.hasMoreElements()) {
				ContactRecord rec = new ContactRecord();
				AppInstanceId key = (AppInstanceId) iterator.nextElement();
				ContactState entry = (ContactState) recipients.get(key);
				try {
					ContactEntry2 contact = (ContactEntry2) BraveLioMIDlet.session.contactStore.findEntry(key);
					AppInstanceId id;
					if (contact == null){ // Not in the contact list
						id = key;
						if (!isPost) {
							ContactEntry2 byContactId = null;
							try {
								// For an unknown recipient outside post mode, a type-7 item found
								// by the key's hash also gets its lastSent time updated.
								byContactId = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, id.computeHash(), id.computeHash(), 0);
							} catch (InvalidRecordIDException ex) {
							}
							if (byContactId != null) {
								byContactId.lastSent = System.currentTimeMillis();
								BraveLioMIDlet.session.contactStore.addOrMerge(byContactId);
							}
						}
					} else {
						if (contact.contactId != null && contact.contactId.isValid()) {
							id = contact.contactId;
						} else {
							id = ((TimedRecord) contact).payload;
						}
						contact.lastSent = System.currentTimeMillis();
						BraveLioMIDlet.session.contactStore.addOrMerge(contact);
					}

					// One record is added per set bit. Bit 4 gives type 2; bit 8 gives type 1, or
					// 3 when the contact's type is 3; bits 1 and 2 give type 0 with fifth argument
					// 4 or 2; 0x10 gives type 7; and 0x20 gives type 8. Flags 0x0C produce two
					// records for the same id.
					if ((entry.flags & 4) > 0) {
						rec = new ContactRecord((byte) 2, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact!= null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 8) > 0) {
						byte type;
						if (contact != null && contact.type == 3) type = 3;
						else type = 1;
						rec = new ContactRecord(type, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 1) > 0) {
						rec = new ContactRecord((byte) 0, id.appId, id.instId, id.oId, (byte) 4, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 2) > 0) {
						rec = new ContactRecord((byte) 0, id.appId, id.instId, id.oId, (byte) 2, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 0x10) > 0) {
						rec = new ContactRecord((byte) 7, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 0x20) > 0) {
						rec = new ContactRecord((byte) 8, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
				} catch (Exception e) {
					return;
				}
			}
			// Records keep insertion order, entry by entry and bit by bit within each entry.
			ContactRecord[] records = new ContactRecord[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				records[i] = (ContactRecord) entries.elementAt(i);
			}

			String subject = "";
			// The subject stays empty unless a subject field was created.
			if (subjectField != null)  subject = ((TextInput) subjectField).getText();

			try {
				// The reply overload adds replyAddress. sendMode is narrowed to a byte, so 0 or 1
				// is sent.
				if (isReply) BraveLioMIDlet.session.sendMessage(BraveLioMIDlet.session.getUserName(), subject,  ((TextInput) bodyField).getText(), attachments, (byte) sendMode, replyAddress, records, (byte) 2);
				else BraveLioMIDlet.session.sendMessage(BraveLioMIDlet.session.getUserName(), subject,  ((TextInput) bodyField).getText(), attachments, (byte) sendMode, records, (byte) 2);
			} catch (Exception e) {
				// On failure sendMode is reset so the next attempt starts fresh; the picture bytes
				// and draftId are kept for the retry.
				sendMode = -1;
				TextRenderer.showDialog("There was a problem sending this message. Try again later.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}
			// The default text is the broadcast one; sendMode 1 switches it to "sent", and post
			// mode replaces both text and header.
			String message = "This message has been broadcasted.";
			String hdr = "message sent";
			if (sendMode == 1) message = "This message has been sent.";
			if (isPost) {
				message = "This post has been made to your blog";
				hdr = "posted";
			}
			// The compose screen is closed before the result dialog. When the session is offline,
			// the dialog offers to connect, with code 2 on yes.
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			if (!BraveLioMIDlet.session.isConnected()) {
				TextRenderer.showDialog("This message will be sent next time you connect. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 2, 0, 2, true);
			} else {
				TextRenderer.showDialog(message, hdr, BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}

			// A sent draft is removed from the drafts store. The extra pop and push then leave the
			// drafts screen on top.
			if (draftId != null) {
				try {
					BraveLioMIDlet.session.drafts.removeMatching(draftId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				draftId = null;
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.draftsScreen, 1, BraveLioMIDlet.canvas);
			}
			// Clears the picture bytes and the attachment so the next compose starts without them.
			BraveLioMIDlet.lock = null;
			attachment = null;
		} else if (command == 26) {
			((BaseCanvas) BraveLioMIDlet.canvas).pop();
			// Direct send requires that no recipient has bit 1 or 2. Otherwise the user is offered
			// a broadcast through 27, and sendMode goes back to -1 so that 27 will pick 0.
			sendMode = 1;
			if (!isFriendsOnly(recipients)) {
				TextRenderer.showDialog("You can only send a message to ttfriends or one group at a time. So this message can't be sent. Broadcast it?", "sorry...", BraveLioMIDlet.yesNoChoice, 27, 28, 1, false);
				sendMode = -1;
				return;
			}
			if (sendMode == -1) sendMode = 0;

			// Builds the attachments, resolves the recipients and expands the flag bits exactly as
			// in command 27.
			MediaRecord[] attachments;
			if (BraveLioMIDlet.lock == null) {
				if (attachment == null) {
					attachments = new MediaRecord[0];
				} else {
					attachments = new MediaRecord[1];
					attachments[0] = attachment;
				}
			} else {
				byte[] image = (byte[]) BraveLioMIDlet.lock;
				int size = image.length;
				AppInstanceId id = IdGenerator.newKey();
				ImageRecord imageRecord = new ImageRecord(id.appId, id.instId, id.oId);
				imageRecord.data = image;
				imageRecord.mimeType = "image/jpeg";
				imageRecord.size = size;
				try {
					BraveLioMIDlet.session.saveImage(imageRecord);
				} catch (Exception e) {
					e.printStackTrace();
				}

				attachments = new MediaRecord[1];
				attachments[0] = new MediaRecord(id.appId, id.instId, id.oId, "image/jpeg", size);
			}

			Enumeration iterator = recipients.keys();
			Vector entries = new Vector();
			while (iterator.hasMoreElements()) {
				ContactRecord rec = new ContactRecord();
				AppInstanceId key = (AppInstanceId) iterator.nextElement();
				ContactState entry = (ContactState) recipients.get(key);
				try {
					ContactEntry2 contact = (ContactEntry2) BraveLioMIDlet.session.contactStore.findEntry(key);
					AppInstanceId id;
					if (contact == null){ // Not in the contact list
						id = key;
						if (!isPost) {
							ContactEntry2 byContactId = null;
							try {
								byContactId = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, id.computeHash(), id.computeHash(), 0);
							} catch (InvalidRecordIDException ex) {
							}
							if (byContactId != null) {
								byContactId.lastSent = System.currentTimeMillis();
								BraveLioMIDlet.session.contactStore.addOrMerge(byContactId);
							}
						}
					} else {
						if (contact.contactId != null && contact.contactId.isValid()) {
							id = contact.contactId;
						} else {
							id = ((TimedRecord) contact).payload;
						}
						contact.lastSent = System.currentTimeMillis();
						BraveLioMIDlet.session.contactStore.addOrMerge(contact);
					}

					if ((entry.flags & 4) > 0) {
						rec = new ContactRecord((byte) 2, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact!= null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 8) > 0) {
						byte type;
						if (contact != null && contact.type == 3) type = 3;
						else type = 1;
						rec = new ContactRecord(type, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 1) > 0) {
						rec = new ContactRecord((byte) 0, id.appId, id.instId, id.oId, (byte) 4, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 2) > 0) {
						rec = new ContactRecord((byte) 0, id.appId, id.instId, id.oId, (byte) 2, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 0x10) > 0) {
						rec = new ContactRecord((byte) 7, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
					if ((entry.flags & 0x20) > 0) {
						rec = new ContactRecord((byte) 8, id.appId, id.instId, id.oId, (byte) 1, (byte) 0);
						if (contact != null) rec.displayName = contact.describe();
						else rec.displayName = entry.displayName;
						entries.addElement(rec);
					}
				} catch (Exception e) {
					return;
				}
			}
			ContactRecord[] records = new ContactRecord[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				records[i] = (ContactRecord) entries.elementAt(i);
			}

			String subject = "";
			if (subjectField != null)  subject = ((TextInput) subjectField).getText();

			try {
				if (isReply) BraveLioMIDlet.session.sendMessage(BraveLioMIDlet.session.getUserName(), subject,  ((TextInput) bodyField).getText(), attachments, (byte) sendMode, replyAddress, records, (byte) 2);
				else BraveLioMIDlet.session.sendMessage(BraveLioMIDlet.session.getUserName(), subject,  ((TextInput) bodyField).getText(), attachments, (byte) sendMode, records, (byte) 2);
			} catch (Exception e) {
				sendMode = -1;
				TextRenderer.showDialog("There was a problem sending this message. Try again later.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}
			String message = "This message has been broadcasted.";
			String hdr = "message sent";
			// On this path sendMode stays 1, so the success text reads "This message has been
			// sent." unless this is a post.
			if (sendMode == 1) message = "This message has been sent.";
			if (isPost) {
				message = "This post has been made to your blog";
				hdr = "posted";
			}
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			if (!BraveLioMIDlet.session.isConnected()) {
				TextRenderer.showDialog("This message will be sent next time you connect. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 2, 0, 2, true);
			} else {
				TextRenderer.showDialog(message, hdr, BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}

			if (draftId != null) {
				try {
					BraveLioMIDlet.session.drafts.removeMatching(draftId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				draftId = null;
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.draftsScreen, 1, BraveLioMIDlet.canvas);
			}
			// Clears the picture bytes and the attachment here too, matching the broadcast path.
			BraveLioMIDlet.lock = null;
			attachment = null;
		} else if (command == 28) {
			((BaseCanvas) BraveLioMIDlet.canvas).pop();
		} else if (command == 29) {
			// Inserts an empty subject at index 1, between to and body, and sets menu entry 9 to
			// 8, the same value used once a subject exists.
			subjectField = new LabeledTextField(0, 0, 400, 0, "", "Done",  "Back", "subject:");
			((LabeledItem) subjectField).setHighlightIndex(3);
			composeForm.insertItem(subjectField, 1);
			commandStates[9] = 8;
		}
	}

	/**
	 * Returns true as soon as any entry has bit 2 set; an empty table gives false.
	 */
	private boolean hasSmsRecipient(Hashtable recips) {
		Enumeration iterator = recips.keys();
		while (iterator.hasMoreElements()) {
			ContactState entry = (ContactState) recips.get((AppInstanceId) iterator.nextElement());
			if ((entry.flags & 2) > 0) return true;
		}
		return false;
	}

    /**
     * An entry with bit 1 or bit 2 makes this false; an empty table, or entries with only bits
     * such as 4 or 8, give true.
     */
    private boolean isFriendsOnly(Hashtable recips) {
        Enumeration iterator = recips.keys();
        while (iterator.hasMoreElements()) {
            ContactState entry = (ContactState) recips.get((AppInstanceId) iterator.nextElement());
            if ((entry.flags & 1) > 0) return false;
            if ((entry.flags & 2) > 0) return false;
        }
        return true;
    }

    /**
     * Builds the draft Envelope. The body text goes into env.subject and the subject text into
     * env.body; setupReply reads env.body back as the subject, so the two must stay in step. The
     * attachments are empty in both branches, which is why command 17 warns about photos. The
     * timestamp is in seconds, and the sender uses an all -1 id.
     */
    public Envelope buildMessage() {
        Envelope env = new  Envelope(-1, -1, -1L);
        env.timestamp = System.currentTimeMillis()/1000;
        env.subject = ((TextInput) bodyField).getText();
        if (subjectField != null && ((TextInput) subjectField).getText().length() > 0) env.body = ((TextInput) subjectField).getText();

        MediaRecord[] attachments;
        if (BraveLioMIDlet.lock == null) {
            attachments = new MediaRecord[0];
        } else {
            attachments = new MediaRecord[0];
        }
        env.attachments = attachments;

        Enumeration iterator = recipients.keys();
        Vector entries = new Vector();
        while (iterator.hasMoreElements()) {
            ContactRecord rec = new ContactRecord();
            AppInstanceId key = (AppInstanceId) iterator.nextElement();
            ContactState entry = (ContactState) recipients.get(key);
            // Recipients keep the raw table key as targetOid and are not resolved against the
            // contact store. Bit 4 maps to method 1 type 2, bit 8 to method 1 type 1, bit 1 to
            // method 4 type 2, bit 2 to method 2 type 2, 0x20 to type 8 and 0x10 to type 7.
            // Because editDraft maps type 2 back to bit 4, saved bits 1 and 2 return as bit 4.
            if ((entry.flags & 4) > 0) {
                rec = new ContactRecord();
                rec.deliveryMethod = 1;
                rec.targetType = 2;
                rec.targetOid = key;
                rec.displayName = entry.displayName;
                rec.replyTo = 0;
                entries.addElement(rec);
            }
            if ((entry.flags & 8) > 0) {
                rec = new ContactRecord();
                rec.deliveryMethod = 1;
                rec.targetOid = key;
                rec.targetType = 1;
                rec.displayName = entry.displayName;
                entries.addElement(rec);
            }
			if ((entry.flags & 1) > 0) {
				rec = new ContactRecord();
				rec.deliveryMethod = 4;
				rec.targetType = 2;
				rec.targetOid = key;
				rec.displayName = entry.displayName;
				entries.addElement(rec);
			}
            if ((entry.flags & 2) > 0) {
                rec = new ContactRecord();
                rec.deliveryMethod = 2;
                rec.targetType = 2;
                rec.targetOid = key;
                rec.displayName = entry.displayName;
                entries.addElement(rec);
            }
            if ((entry.flags & 0x20) > 0) {
                rec = new ContactRecord();
                rec.deliveryMethod = 1;
                rec.targetType = 8;
                rec.targetOid = key;
                rec.displayName = entry.displayName;
                entries.addElement(rec);
            }
            if ((entry.flags & 0x10) > 0) {
                rec = new ContactRecord();
                rec.deliveryMethod = 1;
                rec.targetType = 7;
                rec.targetOid = key;
                rec.displayName = entry.displayName;
                entries.addElement(rec);
            }
        }
        ContactRecord[] records = new ContactRecord[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            records[i] = (ContactRecord) entries.elementAt(i);
        }
        env.recipients = records;
        env.sender = new ContactRecord2((byte) 0, new AppInstanceId(-1, -1, -1L), BraveLioMIDlet.session.getUserName());
        return env;
    }

    /**
     * Needs show() to have created bodyField first.
     */
    public void setBody(String text) {
        bodyField.setText(text);
    }

    /**
     * Creates a subject field with the given text at index 1 and sets menu entry 9 to 8, as
     * command 29 does.
     */
    public void setSubject(String text) {
        subjectField = new LabeledTextField(0, 0, 400, 0, text, "Done",  "Back", "subject:");
        ((LabeledItem) subjectField).setHighlightIndex(3);
        composeForm.insertItem(subjectField, 1);
        commandStates[9] = 8;
    }

    /**
     * The stored record is sent only when no picture bytes are pending. The marker suffix on the
     * body field is cleared by command 23.
     */
    public void setAttachment(MediaRecord rec) {
        this.attachment = rec;
        bodyField.setSuffix(" ~25~ ");
    }

    /**
     * Finds the original envelope in the inbox by type 2 and the payload's hash, then hands it to
     * setupReply. A lookup failure is only printed and leaves the form unchanged. When this is a
     * reply, setupReply overwrites replyAddress with the envelope's oid.
     */
    public void loadMessage(PersistentRecord rec, boolean isReply) {
        if(isReply) {
            replyAddress = rec.payload;
        }
        try {
            Envelope env = (Envelope) BraveLioMIDlet.session.inbox.findItem((byte) 2, rec.payload.computeHash(), rec.payload.computeHash(), 0);
            setupReply(env, isReply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a reply, this locks the to-field, sets Add contact (entry 5) to 8, selects item 1,
     * retitles the screen and carries the original subject over from env.body. Recipients are then
     * written into the table of the MIDlet's shared composer instance.
     */
    public void setupReply(Envelope env, boolean reply) {
        isReply = reply;
        if (reply) {
            ((LabeledItem) toField).setHighlightIndex(1);
            toField.setActionIndex(0);
            commandStates[5] = 8;
            ((LabeledTextField) toField).setEnabled(false);
            composeForm.setSelectedIndex(1);
                composeForm.refresh();
            replyAddress = env.oid;
            titleLabel.setText("reply");
            ((LabeledTextField) toField).setEnabled(false);

            if (env.body != null && env.body.length() > 0) {
                subjectField = new LabeledTextField(0, 0, 400, 0, env.body, "Done",  "Back", "subject:");
                ((LabeledItem) subjectField).setHighlightIndex(3);
                composeForm.insertItem(subjectField, 1);
                commandStates[9] = 8;
            }

        }
        ContactRecord[] recips;
        // When a reply is made to an envelope whose status is not 0, the reply goes to every
        // original recipient, with any entry matching the id built from Configuration's
        // sampleRate, sampleDepth and startTime replaced by the original sender. Otherwise the
        // only recipient is the sender.
        if (env.status != 0 && reply) {
            recips = new ContactRecord[env.recipients.length];
            for (int i = 0; i < recips.length; i++) {
                if (env.recipients[i].targetOid.matches(new AppInstanceId(Configuration.getInstance().sampleRate, Configuration.getInstance().sampleDepth, Configuration.getInstance().startTime))) {
                    recips[i] = new ContactRecord(env.sender.type, env.sender.oid.appId, env.sender.oid.instId, env.sender.oid.oId, (byte) 0, (byte) 1);
                    recips[i].displayName = env.sender.displayName;
                } else {
                    recips[i] = env.recipients[i];
                }
            }
            commandStates[1] = 8;
            commandStates[0] = 1;
        } else {
            recips = new ContactRecord[1];
            recips[0] = new ContactRecord(env.sender.type, env.sender.oid.appId, env.sender.oid.instId, env.sender.oid.oId, (byte) 0, (byte) 0);
            recips[0].displayName = env.sender.displayName;
            commandStates[0] = 1;
            commandStates[1] = 8;
            commandStates[3] = 8;
        }

        for (int i = 0; i < recips.length; i++) {
            ContactState entry = new ContactState();
            // A target type of 1 becomes bit 8 and every other type becomes bit 4, so a reply
            // never restores bits 1, 2, 0x10 or 0x20.
            switch (recips[i].targetType) {
                case 1:
                    entry.flags = 8;
                    break;
                case 2:
                    entry.flags = 4;
                    break;
                default:
                    entry.flags = 4;
                    break;
            }
            entry.displayName = recips[i].displayName;
            BraveLioMIDlet.messageComposer.recipients.put(recips[i].targetOid, entry);
        }
    }

	/**
	 * Reopens a saved draft. Its payload becomes draftId, so saving or sending later removes the
	 * old copy. The same self-to-sender replacement as setupReply is applied, and target types are
	 * mapped back to bits, 7 and 8 included. The broadcast entry is then recomputed.
	 */
	public void editDraft(Envelope env) {
		draftId = ((TimedRecord) env).payload;
		ContactRecord[] recips = new ContactRecord[env.recipients.length];
		for (int i = 0; i < recips.length; i++) {
			if (env.recipients[i].targetOid.matches(new AppInstanceId(Configuration.getInstance().sampleRate, Configuration.getInstance().sampleDepth, Configuration.getInstance().startTime))) {
				recips[i] = new ContactRecord(env.sender.type, env.sender.oid.appId, env.sender.oid.instId, env.sender.oid.oId, (byte) 0, (byte) 1);
				recips[i].displayName = env.sender.displayName;
			} else {
				recips[i] = env.recipients[i];
			}
		}

		for (int i = 0; i < recips.length; i++) {
			ContactState entry = new ContactState();
			switch (recips[i].targetType) {
				case 1:
					entry.flags = 8;
					break;
				case 2:
					entry.flags = 4;
					break;
				case 7:
					entry.flags = 16;
					break;
				case 8:
					entry.flags = 32;
					break;
				default:
					entry.flags = 4;
					break;
			}
			entry.displayName = recips[i].displayName;
			BraveLioMIDlet.messageComposer.recipients.put(recips[i].targetOid, entry);
		}
		updateBroadcastState(BraveLioMIDlet.messageComposer.recipients);
	}

    /**
     * Sets the composer up to post to one blog account. The to-field is locked and entries 0, 1,
     * 5, 9 and 10 are set to 8 while Send post (entry 2) is set to 1, which leaves only the shared
     * command 25 for sending. isReply stays false, so replyAddress is not used when sending.
     */
    public void setupPost(BlogAccount account) {
        ((LabeledItem) toField).setHighlightIndex(1);
        toField.setActionIndex(0);
        commandStates[5] = 8;
        ((LabeledTextField) toField).setEnabled(false);
        commandStates[5] = 8;
        commandStates[9] = 8;
        composeForm.setSelectedIndex(1);
        composeForm.refresh();
        replyAddress = account.payload;

        ContactRecord[] recips = new ContactRecord[1];
        recips[0] = new ContactRecord((byte) 7, account.payload.appId, account.payload.instId, account.payload.oId, (byte) 0, (byte) 0);
        // The account name gets a leading space in the displayed recipient name.
        recips[0].displayName = " " + account.name;
        commandStates[0] = 8;
        commandStates[1] = 8;
        commandStates[2] = 1;

        commandStates[10] = 8;

        ContactState entry = new ContactState();
        // Bit 16 (0x10) makes the send path produce a single type-7 record for the account.
        entry.flags = 16;
        entry.displayName = recips[0].displayName;
        BraveLioMIDlet.messageComposer.recipients.put(account.payload, entry);
    }

    /**
     * Only has an effect if called before show(); release() turns it off again.
     */
    public void setPostMode() {
        isPost = true;
    }

    /**
     * The parameter shadows the field. Broadcast (entry 1) becomes 1 when there are two or more
     * recipients, or one recipient whose flags are exactly 8. One entry with flags 4 gives 8, one
     * with flags 8 gives 1, and an empty table gives 8.
     */
    public void updateBroadcastState(Hashtable recipients) {
        if (recipients.size() == 0) {
            commandStates[1] = 8;
            return;
        } else if (recipients.size() == 1 && ((ContactState) recipients.get(recipients.keys().nextElement())).flags != 8) {
          commandStates[1] = 8;
          return;
        } else {
          commandStates[1] = 1;
        }
    }

    /**
     * An empty recipient table is reported first. An empty body fails only when no picture bytes
     * are pending, and a stored attachment record does not count as content. On failure an OK
     * dialog is shown and sendMode is reset to -1.
     */
    private boolean validateSend() {
        String fail = null;
        String header = null;
        if (recipients.size() == 0) {
            fail = "You can't send a message to no one!";
            header = "no recipient";
        } else if (((TextInput) bodyField).getText().length() == 0 && BraveLioMIDlet.lock == null) {
            fail = "This message is empty, you can't send an empty message.";
            header = "no message";
        }

        if (fail != null) {
            TextRenderer.showDialog(fail, header, new FooterBar("OK", ""), 0, 0, 1, true);
            sendMode = -1;
            return false;
        }
        return true;
    }
}
