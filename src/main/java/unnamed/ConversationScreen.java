/*
 * Shows one message thread as an expandable list with a pop-up action menu, and turns menu and
 * soft-key commands into thread actions. show builds the list, header, scroll bar, menu and footer
 * and registers the animated parts with the render thread; release removes and drops them, so
 * commands and callbacks only work between the two. Deleting and opening an address first show a
 * yes/no dialog that is given a follow-up command number: 19 passes 20, and 26 passes 27. Image
 * and profile requests finish later in onResult or onError, which clear the busy marker set on the
 * header when the request started.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

public class ConversationScreen extends Screen implements Callback {
    LockableList container = null;
    SelectionMenu menu = null;
    public AnimatedList messageList = null;
    MessageList chatView = null;
    Label headerTitle;
    /**
     * Sender of the focused message, kept from the profile request until onResult builds the
     * contact screen from it.
     */
    private ContactRecord2 selectedContact;
    /**
     * Set by onShow and cleared by onHide. Command 28 reads it to choose between the web-address
     * prompt and expand/collapse.
     */
    boolean visible = false;
    /**
     * Parallel to menuLabels and menuFlags: entry i of each describes one menu row, so all three
     * must keep 13 entries in the same order. Expand and Collapse share command 17, and Star and
     * Remove star share 25.
     */
    static final int[] menuCommands = {23, 26, 17, 17, 21, 24, 18, 25, 25, 22, 19, -4, 9};
    static final String[] menuLabels = {"Reply", "Go to web address", "Expand", "Collapse", "Message details", "View profile", "Forward", "Star", "Remove star", "View photo", "Delete", "Help", "Hide"};
    static final int[] menuFlags = {1, 128, 4, 2, 1, 1, 1, 16, 32, 8, 1, 256, 512};
    /**
     * Handed to SelectionMenu alongside the three parallel arrays, and also holds 13 entries.
     */
    int[] menuCommandIndexes = {2, -1, -1, -1, 5, -1, -1, 3, -1, -1, 4, 9, 0};

    /**
     * Unregisters the animated parts before dropping them. After this, show must run again before
     * any command is handled.
     */
    public void release(int reason) {
        BraveLioMIDlet.renderThread.remove(this.messageList);
        BraveLioMIDlet.renderThread.remove(this.menu);
        BraveLioMIDlet.renderThread.remove(this.headerTitle);
        this.container = null;
        this.chatView = null;
        this.menu = null;
        this.headerTitle = null;
        this.messageList = null;
    }

    public void show(int code, Object data) {
        Label.setBusy(false);
        this.headerTitle = new Label("Conversation");
        // Group view over the session inbox that shares the header label.
        this.chatView = new MessageList(BraveLioMIDlet.session.inbox, 28, this.headerTitle);
        this.chatView.setGroupMode();
        this.messageList = new AnimatedList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight);
        this.chatView.setOverlay(this.messageList);
        // data must be a PersistentRecord; its payload picks the thread to display.
        this.chatView.setThread(((PersistentRecord) data).payload);
        this.chatView.setView(this.messageList);
        // The list takes the view as its source only after the view has its overlay, thread and
        // target list.
        this.messageList.setSource(this.chatView, 8);
        this.messageList.setClipItems(false);
        this.messageList.setHighlightColor(13565852);
        this.messageList.setFixedHeight(Fonts.defaultFont.getHeight() + 10);
        // Toggles row 0, then refreshes, lays out and scrolls so the focused row is on screen; the
        // same three calls follow each change below.
        this.chatView.toggleSelection(0);
        this.messageList.refresh();
        this.messageList.layoutItems();
        this.messageList.snapToSelected();
        BraveLioMIDlet.renderThread.add(this.messageList);
        this.container = new LockableList();
        this.container.add(this.messageList);
        this.container.add(this.headerTitle);
        BraveLioMIDlet.renderThread.add(this.headerTitle);
        // The bar sits just right of the 230-wide list (x 234, 6 wide) and starts 15 pixels below
        // the top bar plus one font line.
        ScrollBar statusBar = new ScrollBar(234, (MainCanvas.topBarHeight + Fonts.defaultFont.getHeight()) + 15, 6, (MainCanvas.contentHeight - Fonts.defaultFont.getHeight()) - 15, this.messageList);
        this.container.add(statusBar);
        this.menu = new SelectionMenu(menuCommands, menuLabels, menuFlags, this.menuCommandIndexes, BraveLioMIDlet.selectCancelChoice, this.messageList);
        // Command 16 set here is handled below by reloading the thread list and popping this
        // screen.
        SoftKeyBar footerBar = new FooterBar("Menu", "Back", -2, 16);
        BraveLioMIDlet.renderThread.add(this.menu);
        footerBar.setMenu(this.menu);
        this.container.add(footerBar);
        this.container.add(this.menu);
        // The menu starts hidden and disabled; it is attached to the footer above.
        this.menu.setVisible(false);
        this.menu.setEnabled(false);
    }

    public LockableList getForm() {
        return this.container;
    }

    public void handleCommand(int cmd) {
        // 28 is resolved by visibility: it becomes 26, the web-address prompt, when visible is
        // set, and 17, expand/collapse, otherwise.
        if (cmd == 28) {
            cmd = this.visible ? 26 : 17;
        }
        switch (cmd) {
            case 16:
                // The thread list is reloaded and laid out before the pop, so the screen beneath
                // shows current data.
                BraveLioMIDlet.messageThreadScreen.list.reload();
                BraveLioMIDlet.messageThreadScreen.list.layoutItems();
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                return;
            case 17:
                // When toggling returns false and the focused item is not below the scroll
                // position, the list scrolls one step down.
                if (!this.chatView.toggleSelection(this.messageList.getFocusIndex()) && !this.messageList.isItemBelowScroll()) {
                    this.messageList.scrollDown();
                }
                this.messageList.refresh();
                this.messageList.layoutItems();
                this.messageList.snapToSelected();
                return;
            case 18:
                Envelope forwarded = (Envelope) this.messageList.source.getObject(this.messageList.getFocusIndex());
                // The composer is pushed first, then filled with the subject and only the first
                // attachment, if there is one.
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.setSubject(forwarded.subject);
                if (forwarded.attachments.length > 0) {
                    BraveLioMIDlet.messageComposer.setAttachment(forwarded.attachments[0]);
                    return;
                }
                return;
            case 19:
                // Asks first; the dialog carries command 20, which does the deletion.
                TextRenderer.showDialog("Are you sure you want to delete this message?", "delete", BraveLioMIDlet.yesNoChoice, 20, 0, 2, true);
                return;
            case 20:
                Envelope removed = (Envelope) this.chatView.getObject(this.messageList.getFocusIndex());
                try {
                    // A failed delete is only printed, and the list is refreshed either way.
                    BraveLioMIDlet.session.deleteMessage(removed);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
                this.messageList.refresh();
                this.messageList.layoutItems();
                this.messageList.snapToSelected();
                return;
            case 21:
                Envelope msg = (Envelope) this.chatView.getObject(this.messageList.getFocusIndex());
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageDetailScreen, msg, 1, BraveLioMIDlet.canvas);
                return;
            case 22:
                this.headerTitle.setBusy(true);
                Envelope target = (Envelope) this.messageList.source.getObject(this.messageList.getFocusIndex());
                // Needs at least one attachment. The image is requested to fit 230 wide by 310
                // minus the top bar and one font line, and the answer arrives in onResult or
                // onError.
                BraveLioMIDlet.session.requestImage(this, target.attachments[0].mediaOid, "image/png", (short) 230, (short) (310 - (MainCanvas.topBarHeight + Fonts.defaultFont.getHeight())));
                return;
            case 23:
                Envelope repliedTo = (Envelope) this.messageList.source.getObject(this.messageList.getFocusIndex());
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.setupReply(repliedTo, true);
                return;
            case 24:
                this.headerTitle.setBusy(true);
                // Kept in selectedContact because onResult needs the sender once the profile
                // arrives.
                this.selectedContact = ((Envelope) this.messageList.source.getObject(this.messageList.getFocusIndex())).sender;
                BraveLioMIDlet.session.requestProfile(this, this.selectedContact.oid);
                return;
            case 25:
                Envelope markEnvelope = (Envelope) this.messageList.source.getObject(this.messageList.getFocusIndex());
                try {
                    // Bit 16 of type follows the read flag: |= 16 sets it and &= -17 (every bit
                    // but 16) clears it. So type 3 becomes 19 when marked read and 3 again when
                    // unread.
                    markEnvelope.read = !markEnvelope.read;
                    if (markEnvelope.read) {
                        markEnvelope.type |= 16;
                    } else {
                        markEnvelope.type &= -17;
                    }
                    // If this fails, a dialog is shown and the list is not refreshed.
                    BraveLioMIDlet.session.updateMessage(markEnvelope);
                } catch (Exception t) {
                    TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                }
                this.messageList.refresh();
                this.messageList.layoutItems();
                return;
            case 26:
                // The dialog carries command 27, which opens the address.
                TextRenderer.showDialog("This action may close bravelio. Continue?", "Are you sure?", BraveLioMIDlet.yesNoChoice, 27, 0, 2, true);
                return;
            case 27:
                // The address is the selected text of the list's root row, normalised before
                // opening. A ConnectionNotFoundException shows the error dialog instead.
                String url = ((SelectionRow) this.messageList.getRoot()).getSelectedText();
                try {
                    BraveLioMIDlet.openUrl(TextUtil.normalizeUrl(url));
                    return;
                } catch (ConnectionNotFoundException exx2) {
                    TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                }
            default:
                return;
        }
    }

    public void onShow() {
        if (!this.visible) {
            // The menu's initial row is 0 here and 1 in onHide, in step with visible.
            this.menu.setInitialRow(0);
            this.visible = true;
        }
    }

    public void onHide() {
        if (this.visible) {
            this.menu.setInitialRow(1);
            this.visible = false;
        }
    }

    public void onResult(Object data) {
        this.headerTitle.setBusy(false);
        Vector v = new Vector();
        this.headerTitle.setBusy(false);
        // data is a Vector whose element 1 is a StoredObject array. The type of its first item
        // tells whether an image or a profile has arrived.
        if (((StoredObject[]) ((Vector) data).elementAt(1))[0] instanceof ImageRecord) {
            ImageRecord record = (ImageRecord) ((StoredObject[]) ((Vector) data).elementAt(1))[0];
            // The record bytes are decoded and shown on a new ImageViewScreen.
            Image img = Image.createImage(record.data, 0, record.data.length);
            ScreenStack.getInstance().pushScreen(new ImageViewScreen(), img, 1, BraveLioMIDlet.canvas);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            return;
        }
        if (((StoredObject[]) ((Vector) data).elementAt(1))[0] instanceof UserProfile) {
            // The contact screen receives the contact, the whole result array and a Boolean. The
            // Boolean is true when the contact store holds no type-7 record keyed exactly by the
            // hash of the contact's id.
            v.addElement(this.selectedContact);
            v.addElement(((Vector) data).elementAt(1));
            v.addElement(new Boolean(BraveLioMIDlet.session.contactStore.countInRange((byte) 7, this.selectedContact.oid.computeHash(), this.selectedContact.oid.computeHash()) <= 0));
            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactScreen, v, 1, BraveLioMIDlet.canvas);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
    }

    public void onError(byte errorCode, String message) {
        this.headerTitle.setBusy(false);
        // The same message is shown whichever request failed.
        TextRenderer.showDialog("There was a problem getting the image from the server, have a go later.", "Ooops", BraveLioMIDlet.okChoice, 0, 0, 2, true);
    }
}
