/*
 * Edits a group name with one text field. A null argument means a new group: Done sends 11, which
 * pushes the group-create screen with the typed name. A non-null group is prefilled with its
 * alias, or with its tag when the alias is empty, and Done sends 13 to rename and save it. Back
 * (12) pops this screen. onResult hands the first party's display name on to listener.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class GroupNameScreen extends Screen implements Callback {

	// Screen elements
	AnimatedList form = null;
	LockableList panel = null;

	Label title = null;

	ContactEntry2 group = null;

	LabeledTextField nameField;

	boolean isNewGroup = false;

	ListRow listener;

	public void release(int reason) {
		BraveLioMIDlet.renderThread.remove(form);
		BraveLioMIDlet.renderThread.remove(title);
		form = null; // disconnect objects we won't need after this
		panel = null; // disconnect objects we won't need after this
		nameField = null; // disconnect objects we won't need after this

		group = null; // disconnect objects we won't need after this
		listener = null; // disconnect objects we won't need after this
		
		title = null; // disconnect objects we won't need after this
	}

	public void show(int flags, Object args) {
		group = (ContactEntry2) args;

		form = new AnimatedList(5, MainCanvas.topBarHeight + 1, 230, MainCanvas.contentHeight - Fonts.defaultFont.getHeight());
		form.setHighlightColor(0xceff9c);
		BraveLioMIDlet.renderThread.add(form);

		panel = new LockableList();

		// The group argument picks one of three cases: null creates a group, an empty alias falls
		// back to the tag as the starting text, and otherwise the alias is edited.
		if (group == null) {
			nameField = new LabeledTextField(0, 0, 60, 0, "", "OK", "Back", "group name");
			title = new Label("create a group");
			isNewGroup = true;
		} else if (group.alias.equals("")) {
			nameField = new LabeledTextField(0, 0, 60, 0, group.tag, "OK", "Back", "group name");
			title = new Label("edit group name");
			isNewGroup = false;
		} else {
			nameField = new LabeledTextField(0, 0, 60, 0, group.alias, "OK", "Back", "group name");
			title = new Label("edit group name");
			isNewGroup = false;
		}

		form.addItem(nameField);
		panel.add(form);
		panel.add(title);

		BraveLioMIDlet.renderThread.add(title);

		FooterBar softKeys;
		if (group == null) {
			softKeys = new FooterBar("Done", "Back", 11, 12);
		} else {
			softKeys = new FooterBar("Done", "Back", 13, 12);
		}
		panel.add(softKeys);
	}

	public LockableList getForm() {
		return panel;
	}

	public void handleCommand(int command) {
		if (command == 12) {
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (command == 11) {
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupCreateScreen, nameField.getText(), 1, BraveLioMIDlet.canvas);
		} else if (command == 13) {
			// Only group types 1 and 3 take the typed name. A group of any other type is saved
			// with its alias unchanged.
			if (group.type == 1) {
				group.alias = nameField.getText();
			} else if (group.type == 3) {
				group.alias = nameField.getText();
			}
			try {
				BraveLioMIDlet.session.saveContact(group);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The name is read before popping, and the confirmation dialog reports it afterward.
			String name = group.alias;

			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);

			// Offline, the yes answer of either dialog is command 2. Both the contact list and the
			// group edit screen refresh in every case.
			if (BraveLioMIDlet.session.isConnected()) {
				TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("This group is now called %1.", 1, name, 0), "group renamed", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			} else {
				if (isNewGroup) {
					TextRenderer.showDialog("This will only be visible when you go online. Go online now?", "forming group", BraveLioMIDlet.yesNoChoice, 2, 0, 2, true);
				} else {
					TextRenderer.showDialog("You need to be connected for the name change to be made everywhere else. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 2, 0, 2, true);
				}
			}
			BraveLioMIDlet.contactsScreen.contactList.reload();
			BraveLioMIDlet.groupEditScreen.refresh();
		}
	}

	public void onError(byte errorCode, String error) {
	}

	/**
	 * Non-Vector results are ignored. Element 1 must be a StoredObject array whose first entry is
	 * a ContactRecord2.
	 */
	public void onResult(Object result) {
		if (result instanceof Vector) {
			final Vector resultArray = (Vector) result;
			final StoredObject[] parties = (StoredObject[]) resultArray.elementAt(1);


			final ContactRecord2 current = (ContactRecord2) parties[0];

			// hand the name on to the listener
			listener.setText(current.displayName);
		}
	}

}
