/*
 * Builds an edit form for the ContactEntry2 passed to show, and acts on the commands from its soft
 * keys, its menu and the dialogs it opens. show adds a read-only username row when the contact has
 * a tag and always adds a nickname field. Phone and email fields are added only for contact types
 * 0 and 2. A contact whose payload is not valid gets an "add contact" layout with Done/Cancel; any
 * other contact gets Menu/Back and a SelectionMenu. release writes the field text back into the
 * shared contact and saves it unless the reason is 2, then detaches everything from the render
 * thread. onResult and onError finish the profile request started by commands 15 and 16.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

public class ContactEditScreen extends Screen implements Callback {

	// Screen elements
	AnimatedList form = null;
	LockableList panel = null;
	SelectionMenu menu = null;

	// Information about current state
	private ContactEntry2 contact = null;

	LabeledTextField nicknameField;
	LabeledTextField emailField;
	LabeledTextField phoneField;
	LabeledTextField usernameField;

	Label titleHeading = null;

	/**
	 * These four arrays are parallel, so index i of each describes one menu entry: entry 0 is id
	 * 25, "New message", flag 2, action 1. Ids such as 25, 26, 27, 13 and 23 match command
	 * branches in handleCommand.
	 */
	int[] menuIds = { 25, 27, 26, 11, 15, 13, 20, 23, 24, -2, 9 };
	String[] menuLabels = { "New message", "New SMS", "New email", "Edit", "View profile", "Delete contact", "Invite to bravelio", "Block", "Unblock", "Help", "Hide" };
	int[] menuFlags = { 2, 4, 8, 16, 1024, 64, 512, 128, 256, 1, 1 };
	int[] menuActions = { 1, 1, 1, -1, 5, 4, -1, 8, 8, 9, 0 };

	public void release(int reason) {

		// Reason 2 skips writing back and saving. For any other reason, only fields that exist are
		// copied into the contact before it is saved and the contact list reloads. Exceptions are
		// swallowed so the teardown below still runs.
		if (reason != 2) {
			try {
				if (nicknameField != null) {
					contact.alias = nicknameField.getText();
				}
				nicknameField = null;
				if (emailField != null) {
					contact.email = emailField.getText();
				}
				emailField = null;
				if (phoneField != null) {
					contact.number = phoneField.getText();
				}
				phoneField = null;

				BraveLioMIDlet.session.saveContact(contact);

				if (BraveLioMIDlet.contactsScreen.contactList != null) {
					BraveLioMIDlet.contactsScreen.contactList.reload();
				}
			} catch (Exception ex) {
			}
		}

		// Items are removed from the render thread before their references are dropped, so the
		// thread is not left painting orphaned items.
		BraveLioMIDlet.renderThread.remove(form);
		BraveLioMIDlet.renderThread.remove(menu);
		BraveLioMIDlet.renderThread.remove(titleHeading);

		form = null; // disconnect objects we won't need after this
		panel = null; // disconnect objects we won't need after this
		usernameField = null; // disconnect objects we won't need after this
		titleHeading = null; // disconnect objects we won't need after this
		contact = null; // disconnect objects we won't need after this
		menu = null; // disconnect objects we won't need after this
	}

	public void show(int flags, Object args) {

		form = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);

		// set a highlight color
		form.setHighlightColor(0xceff9c);

		BraveLioMIDlet.renderThread.add(form);

		form.setCyclic(false);

		contact = (ContactEntry2) args;

		// The highlight bits line up with menuFlags. 64|1 covers Delete contact, Help and Hide,
		// 1024 is View profile, 256 Unblock, 128 Block, 512 Invite, and 2, 4, 8 and 16 are
		// message, SMS, email and Edit. With a tag and status bit 8 clear, flag = 0x41|0x480 =
		// 0x4C1, and the username row gets 0x4C3.
		int flag = 65;

		panel = new LockableList();

		// Status bit 8 is the one that command 23 (Block) sets and command 24 clears, so it picks
		// Unblock (0x100) or Block (0x80) here.
		if ((contact.tag != null) && (contact.tag.length() != 0)) {
			if ((contact.status & 8) > 0) {
				flag |= 0x500;
			} else {
				flag |= 0x480;
			}
			// The username row is disabled, so isFocusable returns false and handleKey ignores
			// keys. It is displayed but cannot be edited.
			usernameField = new LabeledTextField(0, 0, 60, 0, contact.tag, "Done", "Back", "username");
			usernameField.setHighlightIndex(flag | 2);
			usernameField.setEnabled(false);
			form.addItem(usernameField);
		} else {
			// A contact of type 0 or 2 with no tag gets the Invite bit and a fixed hint row in the
			// slot the username row would use.
			if ((contact.type == 2) || (contact.type == 0)) {
				flag |= 0x200;
				ScrollText noUsernameText = new ScrollText(0, 0, 230, -1, "Know the username? Find them in search.");
				noUsernameText.setScrollable(false);
				form.addItem(noUsernameText);
			}
		}

		// Nicknames
		nicknameField = new LabeledTextField(0, 0, 60, TextField.INITIAL_CAPS_WORD, contact.alias, "Done", "Back", "nickname");
		form.addItem(nicknameField);
		nicknameField.setHighlightIndex(flag | 0x10);

		if ((contact.type == 2) || (contact.type == 0)) {
			// phone numbers
			phoneField = new LabeledTextField(0, 0, 60, TextField.PHONENUMBER, contact.number, "Done", "Back", "mobile number (e.g. +44 for UK numbers)");
			form.addItem(phoneField);
			// The SMS bit 4 and email bit 8 are added only when the matching field already has
			// text, so empty fields do not offer those actions.
			if (phoneField.getText().length() > 0) {
				// field filled
				phoneField.setHighlightIndex(flag | 4 | 0x10);
			} else {
				phoneField.setHighlightIndex(flag | 0x10);
			}

			emailField = new LabeledTextField(0, 0, 60, TextField.EMAILADDR, contact.email, "Done", "Back", "email address");
			form.addItem(emailField);

			if (emailField.getText().length() > 0) {
				// field filled
				emailField.setHighlightIndex(flag | 8 | 0x10);
			} else {
				emailField.setHighlightIndex(flag | 0x10);
			}
		}

		// Index 1 is the nickname field whenever a username or hint row sits at index 0.
		form.setSelectedIndex(1);
		form.snapToSelected();
		panel.add(form);

		// progress bar
		panel.add(new ScrollBar(229, MainCanvas.topBarHeight + 15, 6, MainCanvas.contentHeight, form));

		// screen title
		if (!contact.payload.isValid()) {
			// A payload that is not valid marks a contact not stored yet.
			titleHeading = new Label("add contact");
		} else {
			titleHeading = new Label("contact details");
		}
		panel.add(titleHeading);

		BraveLioMIDlet.renderThread.add(titleHeading);

		// The new-contact footer sends 12 for Done and 17 for Cancel. The stored-contact footer
		// sends -2 for Menu and 12 for Back, and its menu starts hidden and disabled until opened.
		if (!contact.payload.isValid()) {
			FooterBar softKeys = new FooterBar("Done", "Cancel", 12, 17);
			panel.add(softKeys);
		} else {
			FooterBar commandForm = new FooterBar("Menu", "Back", -2, 12);
			menu = new SelectionMenu(menuIds, menuLabels, menuFlags, menuActions, BraveLioMIDlet.selectCancelChoice, form);
			BraveLioMIDlet.renderThread.add(menu);
			commandForm.setMenu(menu);
			menu.setEnabled(false);
			menu.setVisible(false);
			panel.add(commandForm);
			panel.add(menu);
		}
	}

	public LockableList getForm() {
		return panel;
	}

	public void handleCommand(int command) {
		String error = null;

		// Command 12 validates the input before leaving the screen. Each later check overwrites an
		// earlier error, so only the last failing rule is reported. For example, email "a@b" with
		// phone "0123" fails the phone check because the number does not start with '+'.
		if (command == 12) {
			if ((contact.type == 2) || (contact.type == 0)) {
				if ((emailField != null) && (emailField.getText().length() != 0) && (emailField.getText().indexOf('@') < 0)) {
					error = "Your email address seems to be wrong. Check that you entered it correctly.";
				}
				if ((phoneField != null) && (phoneField.getText().length() != 0) && ((phoneField.getText().charAt(0) != '+') || (phoneField.getText().length() < 6))) {
					error = "Your phone number seems to be wrong. Check that you entered it correctly. Remember it must be in international format.";
				}
				// A contact with no tag needs a phone number or an email. One with a username may
				// leave both empty.
				if (((contact.tag == null) || (contact.tag.length() == 0)) && (phoneField.getText().length() == 0) && (emailField.getText().length() == 0)) {
					error = "You need to set at least a phone number or email address for a contact!";
				}
			}
			if (error != null) {
				TextRenderer.showDialog(error, "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
				BraveLioMIDlet.contactsScreen.contactList.reload();
				return;
			}
			// For a new contact, the stack is cleared back to the contacts tab and the contact is
			// kept as the pending invitee. The invite dialog then answers with 21 for yes and 37
			// for no.
			if (!contact.payload.isValid()) {
				BraveLioMIDlet.mainTabs.setSelectedIndex(0);

				ContactsScreen.pendingInvitee = contact;
				BraveLioMIDlet.contactsScreen.contactList.reload();
				ScreenStack.getInstance().clearAll();
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, 1, BraveLioMIDlet.canvas);
				TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Invite %1 to bravelio?", 1, ContactsScreen.pendingInvitee.describe(), -1), "Contact added", BraveLioMIDlet.yesNoChoice, 21, 37, 1, true);
				return;
			}
			// An existing contact just pops this screen; release then handles the write-back.
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (command == 11) {
			// Edit hides the menu and sends a FIRE key press to the form's root item.
			menu.setEnabled(false);
			menu.setVisible(false);
			this.form.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
		} else if (command == 13) {
			// The confirmation dialog answers with 14 for yes and 22 for no.
			TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Are you sure you want to delete %1?", 1, contact.describe(), 0), "delete", BraveLioMIDlet.yesNoChoice, 14, 22, 0, false);
		} else if (command == 14) {
			try {
				// If deletion fails, the confirmation dialog is popped off the canvas and an error
				// is shown, leaving this screen in place.
				BraveLioMIDlet.session.deleteContact(contact);
				BraveLioMIDlet.contactsScreen.contactList.reload();
			} catch (Exception ex) {
				((BaseCanvas)BraveLioMIDlet.canvas).pop();
				TextRenderer.showDialog("There was a problem deleting that contact. Try again later.", "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}
			// The name is read before the two pops, which remove this screen and the confirmation.
			String name = contact.describe();
			ScreenStack.getInstance().pop(2);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("%1 has been deleted.", 1, name, 0), "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
		} else if (command == 15) {
			// Offline, the dialog's yes answer is command 16, which requests the profile without
			// checking the connection. The heading stays busy until onResult or onError.
			if (BraveLioMIDlet.session.isConnected()) {
				titleHeading.setBusy(true);
				BraveLioMIDlet.session.requestProfile(this, contact.contactId);
			} else {
				TextRenderer.showDialog("Sorry, you have to be online to view a profile, go online now?", "View profile", BraveLioMIDlet.yesNoChoice, 16, 0, 2, true);
			}
		} else if (command == 16) {
			titleHeading.setBusy(true);
			BraveLioMIDlet.session.requestProfile(this, contact.contactId);
		} else if (command == 17) {
			// Cancel pops two screens.
			ScreenStack.getInstance().pop(2);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (command == 20) {
			TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Invite %1 to bravelio?", 1, "this contact", 0), "sending invitation", BraveLioMIDlet.yesNoChoice, 21, 22, 1, false);
		} else if (command == 21) {
			ContactsScreen.pendingInvitee = contact; // the contacts screen's invite sends it
			BraveLioMIDlet.contactsScreen.handleCommand(21);
		} else if (command == 22) {
			((BaseCanvas)BraveLioMIDlet.canvas).pop();
		} else if (command == 23) {
			// Block sets bit 8, saves, and then reuses the command 12 path to validate and leave
			// the screen. A failed save is only printed.
			contact.status |= 8;
			try {
				BraveLioMIDlet.session.saveContact(contact);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			BraveLioMIDlet.contactsScreen.contactList.reload();
			this.handleCommand(12);
		} else if (command == 24) {
			// Unblock sets bit 4 and clears bit 8 before the same save-and-leave path.
			contact.status |= 4;
			contact.status &= ~8;
			try {
				BraveLioMIDlet.session.saveContact(contact);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			BraveLioMIDlet.contactsScreen.contactList.reload();
			this.handleCommand(12);
		} else if (command == 26) {
			// Each message command opens the composer and adds this contact keyed by its payload.
			// Command 26 (email) uses flags 1, 27 (SMS) uses 2 and 25 (message) uses 4.
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
			ContactState record = new ContactState();
			record.flags = 1;
			record.displayName = contact.describe();
			BraveLioMIDlet.messageComposer.recipients.put(contact.payload, record);
		} else if (command == 27) {
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
			ContactState record = new ContactState();
			record.flags = 2;
			record.displayName = contact.describe();
			BraveLioMIDlet.messageComposer.recipients.put(contact.payload, record);
		} else if (command == 25) {
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
			ContactState record = new ContactState();
			record.flags = 4;
			record.displayName = contact.describe();
			BraveLioMIDlet.messageComposer.recipients.put(contact.payload, record);
		}
	}

	/**
	 * The payload is expected to be a Vector. Element 1 is forwarded to the contact screen as
	 * [contact, element 1, false], and the busy state and menu are cleared afterward.
	 */
	public void onResult(Object payload) {
		final Vector response = new Vector();
		response.addElement(contact);
		response.addElement(((Vector) payload).elementAt(1));
		response.addElement(new Boolean(false));

		ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactScreen, response, 1, BraveLioMIDlet.canvas);
		titleHeading.setBusy(false);

		menu.setVisible(false);
		menu.setEnabled(false);
	}

	/**
	 * A failed profile request only clears the busy indicator.
	 */
	public void onError(byte code, String message) {
		titleHeading.setBusy(false);
	}
}
