/*
 * Shows the add-contact menu and sends each choice on: one option goes to a search screen, one to
 * a blank contact editor and one to a phonebook sync, while the Back command returns to the
 * contacts tab. show builds the form and registers its animated parts with the render thread, and
 * release detaches them, so release has to follow show. A sync started here reports back through
 * onResult or onError, which act only while the importing flag is set. Back clears that flag, so a
 * reply that arrives later is ignored.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class AddContactScreen extends Screen implements Callback {
	LockableList menu = null;
	public Label titleLabel = null;
	AnimatedList optionList;
	/**
	 * Set when a sync starts and cleared when its reply arrives or Back is pressed; it stops a
	 * second sync from starting and gates onResult and onError.
	 */
	public boolean importing = false;

	public AddContactScreen() {
	}

	public void release(final int mode) {
		menu = null;
		BraveLioMIDlet.renderThread.remove(titleLabel);
		BraveLioMIDlet.renderThread.remove(optionList);
		// titleLabel is used here without a null check, so show must have run first.
		titleLabel.setEnabled(false);
		optionList = null;
		titleLabel = null;
	}

	public void show(final int mode, final Object data) {
		menu = new LockableList();
		titleLabel = new Label("add contact");
		BraveLioMIDlet.renderThread.add(titleLabel);
		final FooterBar fb = new FooterBar("Select", "Back", 11, 12);
		menu.add(fb);
		menu.add(titleLabel);
		final ScrollText st = new ScrollText(5, MainCanvas.topBarHeight, 230, 20 * 2, "Choose an option:");
		optionList = new AnimatedList(5, MainCanvas.topBarHeight + st.getHeight2(), 250, MainCanvas.contentHeight);
		optionList.setHighlightColor(0xCEFF9C);
		BraveLioMIDlet.renderThread.add(optionList);
		// Each option is one and a half font heights tall, e.g. 14 + (14 >> 1) = 21 pixels; the
		// fifth argument, 14 to 16, matches the cases in handleCommand.
		optionList.addItem(new WrappedLabel(0, 0, 100, (Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() >> 1)), 14, "find on pocketchat"));
		optionList.addItem(new WrappedLabel(0, 0, 100, (Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() >> 1)), 15, "add manually"));
		optionList.addItem(new WrappedLabel(0, 0, 100, (Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() >> 1)), 16, "import from phonebook"));
		optionList.snapToSelected();
		st.setScrollable(false);
		menu.add(st);
		menu.add(optionList);
	}

	public LockableList getForm() {
		return menu;
	}

	public void handleCommand(final int id) {
		ContactEntry2 ce;
		int idx;
		switch (id) {
			case 14:
				idx = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.searchScreen, 1);
				ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(idx));
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;

			case 15:
				// A new entry with every id set to -1 is handed to the edit screen as its data.
				ce = new ContactEntry2(-1, -1, -1);
				idx = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.contactEditScreen, ce, 1);
				ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(idx));
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;

			case 16:
				if (!importing) {
					importing = true;
					BraveLioMIDlet.session.startSync(this);
				}
				break;

			// Resets the stack to the contacts tab and reloads that tab's list so it reflects the
			// store.
			case 12:
				importing = false;
				ScreenStack.getInstance().clearAll();
				BraveLioMIDlet.mainTabs.setSelectedIndex(0);
				idx = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.contactsScreen, 2);
				ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(idx));
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				BraveLioMIDlet.contactsScreen.contactList.reload();
				break;

			case 17:
				ContactImporter.running = false;
				break;
		}
	}

	public void onResult(final Object object) {
		if (importing) {
			if (titleLabel != null) {
				titleLabel.setEnabled(false);
			}
			importing = false;
			final IndexedRecordStore store = (IndexedRecordStore) object;
			final int size = store.getTypeCount();
			// An empty store gets a dialog; otherwise the store itself is passed to the import
			// screen as its data.
			if (size == 0) {
				TextRenderer.showDialog("We have found no contacts to import.", "sorry...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			} else {
				ScreenStack.getInstance().pushScreen(
						BraveLioMIDlet.contactImportScreen, object, 1, BraveLioMIDlet.canvas
				);
			}
		}
	}

	public void onError(final byte subject, final String message) {
		if (importing) {
			if (titleLabel != null) {
				titleLabel.setEnabled(false);
			}
			importing = false;
			TextRenderer.showDialog(message, "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
		}
	}
}
