package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class MessageViewScreen extends unnamed.Screen implements Callback {
	LockableList listPanel = null;
	SelectionMenu menu = null;
	boolean collapsed = false;
	public AnimatedList messageList = null;
	MessageList adapter = null;
	Label header = null;
	// menu entries, one per index across the four arrays
	static final int[] MENU_COMMANDS = {18, 23, 17, 17, 21, 21, 22, 25, 19, -4, 9};
	static final String[] MENU_LABELS = {"Forward", "Go to web address", "Collapse", "Expand", "Star", "Remove star",
			"Message details", "View photo", "Delete", "Help", "Hide"};
	static final int[] MENU_FLAGS = {1, 128, 2, 4, 16, 32, 1, 8, 1, 256, 512};
	/**
	 * Must keep eleven entries so each index lines up with the three arrays above.
	 */
	int[] menuGroups = {-1, -1, -1, -1, 3, 3, -1, -1, 4, 9, 0};

	/**
	 * Takes the list and menu off the render thread, then drops every view reference; show()
	 * builds them again.
	 */
	public void release(int callType) {
		BraveLioMIDlet.renderThread.remove(messageList);
		BraveLioMIDlet.renderThread.remove(menu);
		listPanel = null;
		adapter = null;
		messageList = null;
		menu = null;
		header = null;
	}

	/**
	 * A Boolean true in callData selects sent and group mode and the starred empty text; anything
	 * else, null included, selects draft mode.
	 */
	public void show(int callType, Object callData) {
		Label.setBusy(false);
		int rowHeight = Fonts.defaultFont.getHeight();
		header = new Label("messages");
		adapter = new MessageList(BraveLioMIDlet.session.inbox, 26, header);
		if (callData instanceof Boolean && ((Boolean) callData).booleanValue()){
			adapter.setSentMode();
			adapter.setGroupMode();			
		}else{
			adapter.setDraftMode();
		}
		messageList = new AnimatedList(5,
				MainCanvas.topBarHeight + rowHeight + 8, 230, MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 16);
		messageList.setSource(adapter, 10);
		messageList.setCyclic(false);
		messageList.setHighlightColor(0xceff9c);
		messageList.snapToSelected();
		adapter.setOverlay(messageList);
		messageList.refresh();
		messageList.layoutItems();
		messageList.setFixedHeight(Fonts.defaultFont.getHeight() + 10);
		// Snaps again now that the rows are laid out and their fixed height is set.
		messageList.snapToSelected();
		BraveLioMIDlet.renderThread.add(messageList);

		listPanel = new LockableList();
		// With no messages a scroll text stands in for the list, and no menu or scroll bar is
		// built, so menu stays null.
		if (adapter.getCount() > 0){
			listPanel.add(messageList);
		}else{
			String empty = null;
			if (callData instanceof Boolean && ((Boolean) callData).booleanValue()){
				empty = "You haven't starred any messages yet.";
			}else{
				empty = "You haven't sent any messages yet. To send one, you first need to add a contact.";
			}
			ScrollText description = new ScrollText(5, MainCanvas.topBarHeight
					+ Fonts.defaultFont.getHeight() + 8, 230,
					MainCanvas.contentHeight, empty);
			listPanel.add(description);
		}
		listPanel.add(BraveLioMIDlet.accountTabs);
		listPanel.add(header);
		if (adapter.getCount() > 0){
			ScrollBar progressbar = new ScrollBar(234,
					MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6,
					MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 15,
					messageList);
			listPanel.add(progressbar);
			menu = new SelectionMenu(MENU_COMMANDS,
					MENU_LABELS,
					MENU_FLAGS,
					menuGroups,
					BraveLioMIDlet.selectCancelChoice, messageList);
			SoftKeyBar footerBar = new FooterBar("Menu", "Home",
					-2,
					16);
			BraveLioMIDlet.renderThread.add(menu);
			footerBar.setMenu(menu);

			listPanel.add(footerBar);
			listPanel.add(menu);
			// The menu starts hidden and disabled; it is attached to the footer bar above.
			menu.setVisible(false);
			menu.setEnabled(false);
		}else{
			FooterBar footerBar = new FooterBar("", "Home",
					0,
					16);
			listPanel.add(footerBar);
		}
	}

	public LockableList getForm() {
		return listPanel;
	}

	public void handleCommand(int commandId) {
		// Command 26 toggles: it becomes 23 when collapsed, 17 otherwise.
		if (commandId == 26){
			if (collapsed)
				commandId = 23;
			else
				commandId = 17;
		}
		switch (commandId) {
		case 16: {
			// back to the home screen
			ScreenStack.getInstance().clearAll();
			int callbackId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.contactsScreen, 2);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			break;
		}
		case 17: {
			adapter.toggleSelection(messageList.getFocusIndex());
			if (!messageList.isItemBelowScroll())
				messageList.scrollDown();
			messageList.refresh();
			messageList.layoutItems();
			messageList.snapToSelected();
			break;
		}
		case 18: {
			// Assumes the focused row is an Envelope; only its first attachment is carried over.
			Envelope envelope = (Envelope) messageList.source.getObject(messageList.getFocusIndex());
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
			BraveLioMIDlet.messageComposer.setSubject(envelope.subject);
			if (envelope.attachments.length > 0) {
				BraveLioMIDlet.messageComposer.setAttachment(envelope.attachments[0]);
			}
		}
		break;

		case 23: {
			SelectionRow row = (SelectionRow)messageList.getRoot();
			String url = row.getSelectedText();
			// Only asks for confirmation; the dialog is given command 24, which opens the selected
			// text.
			TextRenderer.showDialog("This action may close bravelio. Continue?", "Are you sure?", BraveLioMIDlet.yesNoChoice, 24, 0, 2, true);
		}
		break;
		case 24:
			// The selected text is read again here; nothing is carried over from case 23.
			SelectionRow row = (SelectionRow)messageList.getRoot();
			String url = row.getSelectedText();
			try {
				url = TextUtil.normalizeUrl(url);
				BraveLioMIDlet.instance.openUrl(url);
			} catch (ConnectionNotFoundException e) {
				TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}
			break;
		case 19:
			// Deletion happens only through command 20, handed to the confirmation dialog.
			TextRenderer.showDialog("Are you sure you want to delete this message?", "delete", BraveLioMIDlet.yesNoChoice, 20, 0, 2, true);
			break;
		case 20:{
			//delete message here
			Envelope message = (Envelope)adapter.getObject(messageList.getFocusIndex());
			// Store failures are only printed; the list is refreshed either way.
			try {
				BraveLioMIDlet.session.deleteMessage(message);
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CorruptStoreException e) {
				e.printStackTrace();
			}
			messageList.scrollUp();
			messageList.refresh();
			messageList.layoutItems();
			messageList.snapToSelected();
			break;
		}
		case 21: {
			Envelope envelope = (Envelope) adapter.getObject(messageList.getFocusIndex());
			try {
				// read doubles as the star state, and bit 0x10 of flags is kept in step with it
				// before saving.
				envelope.read = !envelope.read;
				if (envelope.read){
					envelope.flags |= 0x10;
				}else{
					envelope.flags &= ~0x10;
				}
				BraveLioMIDlet.session.updateMessage(envelope);
			} catch (Exception e) {
				e.printStackTrace();
				TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}
			messageList.refresh();
			messageList.layoutItems();
		}
		break;
		case 22: {
			Envelope envelope = (Envelope)adapter.getObject(messageList.getFocusIndex());
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageDetailScreen, envelope, 1, BraveLioMIDlet.canvas);
		}
		break;
		case 25: {
			// fetch the first attachment of this message
			header.setBusy(true);

			Envelope message = (Envelope) messageList.source.getObject(messageList.getFocusIndex());
			// Assumes at least one attachment. The height leaves room for the top bar and one text
			// line, e.g. 310 - 30 - 20 = 260. The reply comes back through onResult or onError.
			BraveLioMIDlet.session.requestImage(this, message.attachments[0].mediaOid,
					"image/png", (short)230,
					(short)(310
							- MainCanvas.topBarHeight
							- Fonts.defaultFont.getHeight()));
		}
		break;
		}
	}

	/**
	 * collapsed decides the menu's first row: 0 after entering, 1 after exiting; each call acts
	 * only on a change of state.
	 */
	public void enterSelection() {
		if (!collapsed) {
			menu.setInitialRow(0);
			collapsed = true;
		}
	}

	public void exitSelection() {
		if (collapsed) {
			menu.setInitialRow(1);
			collapsed = false;
		}
	}

	/**
	 * Expects a Vector whose element 1 is a StoredObject array; only an ImageRecord in slot 0 is
	 * shown, anything else is dropped.
	 */
	public void onResult(Object imageObj) {
		header.setBusy(false);
		header.setBusy(false);
		Vector replies = (Vector)imageObj;
		StoredObject[] data = (StoredObject[])replies.elementAt(1);
		if (data[0] instanceof ImageRecord){
			ImageRecord entry = (ImageRecord)((StoredObject[])replies.elementAt(1))[0];
			Image img = Image.createImage(entry.data, 0, entry.data.length);
			ScreenStack.getInstance().pushScreen(new ImageViewScreen(), img, 1, BraveLioMIDlet.canvas);
		}
	}

	public void onError(byte errorCode, String errorMessage) {
		// Clears the busy mark set in case 25 before reporting.
		header.setBusy(false);
		TextRenderer.showDialog("There was a problem getting the image from the server, have a go later.", "Ooops", BraveLioMIDlet.okChoice, 0, 0, 2, true);
	}
}
