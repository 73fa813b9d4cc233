/*
 * Builds a read-only detail view of one message: its date and time, its subject, a broadcast
 * marker, and the sender and each recipient with a status icon. These sit in a scrollable list
 * with a scroll bar and a Help/Back footer. show expects the Envelope as its data and rebuilds
 * every field, and release drops them again. Command 17 starts a fetch through the session; the
 * header label is enabled while it runs and disabled again in onResult or onError. Back pops this
 * screen off the stack.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class MessageDetailScreen extends Screen implements Callback {
	 LockableList menu = null;
	 SelectionMenu contactChoice = null;
	 Label header = null;
	 Envelope message = null;
	 SmoothScrollList messageList = null;
	 AnimatedList detailsList = null;
	 static final int[] MENU_COMMANDS = {17, -4, 9};
	 static final String[] MENU_LABELS = {"Show read receipts", "Help", "Hide"};
	 static final int[] MENU_TYPES = {1, 1, 1};
	 int[] menuStates = {-1, 9, 0};

	public MessageDetailScreen() {
	}

	public void release(final int mode) {
		BraveLioMIDlet.renderThread.remove(header);
		BraveLioMIDlet.renderThread.remove(contactChoice);
		header = null;
		menu = null;
		message = null;
		messageList = null;
		detailsList = null;
		contactChoice = null;
	}

	public void show(final int mode, final Object data) {
		final int itemHeight = Fonts.defaultFont.getHeight();
		detailsList = new AnimatedList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight - Fonts.defaultFont.getHeight());
		
		detailsList.setClipItems(false);
		detailsList.setPixelScroll(true);
		message = (Envelope) data;
		menu = new LockableList();
		header = new Label("message details");
		BraveLioMIDlet.renderThread.add(header);
		menu.add(detailsList);
		menu.add(header);

		// The timestamp is multiplied by 1000 before formatting, so it is taken to be in seconds.
		detailsList.addItem(new TextLabel(TimeFormat.formatDate(message.timestamp * 1000) + " " + TimeFormat.formatTime(message.timestamp * 1000, true), 0, 0, Fonts.defaultFont));
		if (message.body != null && message.body.length() > 0) {
			detailsList.addItem(new TextLabel("subject: " + message.body, 0, 0, Fonts.defaultFont));
		}
		if (message.status == 0) { //broadcast.
			detailsList.addItem(new TextLabel("Message type: broadcast", 0, 0, Fonts.defaultFont));
		}
		String title = "from:";
		ListRow lr;
		// Equal low and high bounds count only records in index 7 whose value is exactly this
		// hash. When one exists and the session is watching it, the sender gets icon 0; otherwise
		// the sender gets icon 1.
		if (BraveLioMIDlet.session.contactStore.countInRange((byte) 7, message.sender.oid.computeHash(), message.sender.oid.computeHash()) > 0) {
			try {
				final TimedRecord t = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, message.sender.oid.computeHash(), message.sender.oid.computeHash(), 0);
				if (BraveLioMIDlet.session.isWatching(t.payload)) {
					lr = new ListRow(0, 0, 230, itemHeight, 0, message.sender.displayName, 0);
				}
				else {
					lr = new ListRow(0, 0, 230, itemHeight, 0, message.sender.displayName, 1);
				}
			} catch (final Exception ex) {
				lr = new ListRow(0, 0, 230, itemHeight, 0, message.sender.displayName, 1);
			}
		}
		else {
			lr = new ListRow(0, 0, 230, itemHeight, 0, message.sender.displayName, 1);
		}
		lr.setTitle(title);
		lr.setSubtitle(title);
		detailsList.addItem(lr);
		int iconType = 0;
		for (int i = 0; i < message.recipients.length; i++) {
			// Recipient status picks the icon: 1 gives 8, 3 gives 10, 2 repeats the sender's watch
			// check for 0 or 1, and any other value gives 0. For example, a recipient with status
			// 2 who is a watched contact gets icon 0.
			switch (message.recipients[i].status) {
		default: //Not sent.
			iconType = 0;
			break;
		case 1: //Sent.
			iconType = 8;
			break;
		case 2: //Received.
			if (BraveLioMIDlet.session.contactStore.countInRange((byte) 7, message.recipients[i].targetOid.computeHash(), message.recipients[i].targetOid.computeHash()) > 0) {
				try {
					final TimedRecord t = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, message.recipients[i].targetOid.computeHash(), message.recipients[i].targetOid.computeHash(), 0);
					if (BraveLioMIDlet.session.isWatching(t.payload)) {
						iconType = 0;
					}
					else {
						iconType = 1;
					}
				} catch (final Exception ex) {
					iconType = 1;
				}
			}
			else {
				iconType = 1;
			}
			break;
		case 3: //Unable to send.
			iconType = 10;
			break;
			}
			lr = new ListRow(0, 0, 230, itemHeight, 0, message.recipients[i].displayName, iconType);
			// Only the first recipient row carries the to: title, so the recipient rows read as
			// one group.
			if (i == 0) {
				lr.setTitle("to:");
			}
			lr.setSubtitle(title);
			detailsList.addItem(lr);
		}
		menu.add(messageList);
		// The bar sits at the right edge at x 234 and is tied to detailsList, so it follows that
		// list's scrolling.
		menu.add(new ScrollBar(234, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6, MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 15, detailsList));
		//Menu.
		final FooterBar f = new FooterBar("Help", "Back", -4, 16);
		menu.add(f);
	}

	public LockableList getForm() {
		return menu;
	}

	public void handleCommand(final int id) {
		switch (id) {
			case 17:
				header.setEnabled(true);
				BraveLioMIDlet.session.fetchMessages(this, ((TimedRecord) message).payload, 0, 255);
				break;

			case 16:
				ScreenStack.getInstance().pop(1);
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;
		}
	}

	public void onResult(final Object obj) {
		header.setEnabled(false);
		//The second element of the vector holds the fetched records.
		if (obj instanceof Vector) {
			TimedRecord[] revisions = (TimedRecord[]) ((Vector)obj).elementAt(1);
			for(int i =0; i < revisions.length; i ++) {
				Contact2 recipient = (Contact2) revisions[i];
			}
		}
	}

	public void onError(final byte code, final String text) {
		header.setEnabled(false);
	}
}
