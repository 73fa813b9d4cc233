/*
 * Shows the threads from the session's thread store as a list with a menu and footer, and turns
 * commands into actions on the selected thread. show builds the widgets and registers the list and
 * menu with the render thread, and release removes them. Deleting goes through a yes/no dialog
 * whose answers come back as commands 21 and 22. Viewing a profile sends a request answered
 * through onResult or onError, and selectedItem holds the contact between the request and the
 * reply.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class MessageThreadScreen extends Screen implements Callback {
    LockableList form = null;
    SelectionMenu menu = null;
    public SmoothScrollList list = null;
    Object selectedItem = null;
    Label title = null;

    // menu entries: command ids, labels, type flags and priorities, one column per entry
    static final int[] commandIds = {6, 19, 25, 18, 25, 23, 24, 20, -4, 9};

    static final String[] commandLabels = {
            "New message", "View", "Reply", "Reply", "Reply all", "View profile", "View group", "Delete", "Help", "Hide"
    };

    static final int[] commandTypes = {1, 2, 128, 64, 64, 32, 16, 2, 1, 1};

    /**
     * Unlike the three static arrays, this one belongs to the instance. It is passed to the menu
     * with them, so its entries must stay aligned with theirs by position.
     */
    int[] commandPriorities = {1, 5, 2, 2, -1, -1, -1, 4,  9, 0};

    /**
     * The mode is ignored. The list and menu only stop being drawn; their fields stay set.
     */
    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(list);
        BraveLioMIDlet.renderThread.remove(menu);
        form = null;
        title = null;
    }

    public void show(int mode, Object data) {
        Label.setBusy(false);

        // Places the content below the top bar and one line of title text, with 8 pixels of gap.
        // The second set of values, identical to the first, sizes the placeholder text.
        int startX = 5;
        int startY = MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8;
        int width = 230;
        int height = MainCanvas.contentHeight;

        int startX_ = 5;
        int startY_ = MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8;
        int width_ = 230;
        int height_ = MainCanvas.contentHeight;

        MessageThreadSource source = new MessageThreadSource(BraveLioMIDlet.session.threadStore);
        // ThreadList paints a full-width row background behind each item before the list draws
        // itself.
        list = new ThreadList(startX, startY, width, height, 4, source);
        list.setFixedCount(1);
        list.setHighlightColor(13565852);


        BraveLioMIDlet.renderThread.add(list);

        form = new LockableList();
        form.add(BraveLioMIDlet.accountTabs);

        Object item;

        title = new Label("messages");
        form.add(title);

        // Only the first item is checked. When it is missing, the placeholder text replaces the
        // list in the form, but the list is still reloaded, drawn by the render thread and bound
        // to the scroll bar and menu.
        item = source.getItem(0);

        if (item != null) {
            form.add(list);
        } else {
            ScrollText text = new ScrollText(startX_, startY_, width_, height_, "You haven't received any messages yet.");
            form.add(text);
        }

        list.reload();
        list.layoutItems();

        // A 6-pixel bar at x 234, at the right edge of the 240-pixel area, bound to the list and
        // starting 15 pixels below the title line.
        form.add(new ScrollBar(234, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6, MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 15, list));

        menu = new SelectionMenu(
                MessageThreadScreen.commandIds,
                MessageThreadScreen.commandLabels,
                MessageThreadScreen.commandTypes,
                commandPriorities, BraveLioMIDlet.selectCancelChoice, list);

        String menuLabel = "Menu";
        String backLabel = "Home";

        // The back key sends command 16, which handleCommand handles as the way home.
        FooterBar footer = new FooterBar(menuLabel, backLabel, -2, 16);
        BraveLioMIDlet.renderThread.add(menu);
        footer.setMenu(menu);

        form.add(footer);
        form.add(menu);

        // The menu starts hidden and disabled until the footer opens it.
        menu.setVisible(false);
        menu.setEnabled(false);
    }

    public LockableList getForm() {
        return(form);
    }

    public void handleCommand(int cmd) {
        switch (cmd) {
            // Empties the whole screen stack, then pushes the main menu through a registered
            // callback with mode 2 and shows it.
            case 16: {
                ScreenStack.getInstance().clearAll();

                int callbackId = CallbackRegistry.getInstance().registerCallback(
                        BraveLioMIDlet.mainMenuScreen,
                        2
                );

                ScreenStack.getInstance().push(
                        CallbackRegistry.getInstance().getCallback(callbackId));
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);

                break;
            }
            // Flips the selected thread's enabled flag and writes it back. If the write fails, the
            // error is only printed, the flag stays flipped in memory, and the list reloads either
            // way.
            case 17: {
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());
                thread.enabled = !thread.enabled;

                try {
                    BraveLioMIDlet.session.threadStore.addOrMerge(thread);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                list.reload();
                break;
            }
            // Same as command 25, except that loadMessage gets false instead of true.
            case 18: {
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());

                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.loadMessage(thread, false);
                break;
            }
            case 19: {
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());

                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.conversationScreen, thread, 1, BraveLioMIDlet.canvas);
                break;
            }
            // Yes in the dialog sends command 21 and No sends command 22.
            case 20: {
                TextRenderer.showDialog("Are you sure you want to delete this thread?", "deleting thread", BraveLioMIDlet.yesNoChoice, 21, 22, 1, false);
                break;
            }
            // The dialog is popped first, so the thread is read from the list's current selection.
            // On failure the list reloads and an error dialog shows; on success the list reloads
            // and a confirmation shows.
            case 21: {
                ((BaseCanvas)BraveLioMIDlet.canvas).pop();

                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());

                try {
                    BraveLioMIDlet.session.deleteThread(thread);
                } catch (Exception e) {
                    list.reload();
                    TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    break;
                }

                list.reload();

                TextRenderer.showDialog("This thread has been deleted.", "deleting thread", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                break;
            }
            case 22: {
                ((BaseCanvas)BraveLioMIDlet.canvas).pop();
                break;
            }
            // The title stays busy until onResult or onError. The main tabs switch to index 2 at
            // once, before the reply arrives.
            case 23: {
                title.setBusy(true);
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());
                selectedItem = thread.presence;

                BraveLioMIDlet.session.requestProfile(this, ((ContactRecord2)selectedItem).oid);

                BraveLioMIDlet.mainTabs.setSelectedIndex(2);
                break;
            }
            case 24: {
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());
                ContactRecord2 contact = thread.presence;

                BraveLioMIDlet.groupEditScreen.setActive(false);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupEditScreen, contact, 2, BraveLioMIDlet.canvas);

                break;
            }
            case 25: {
                PersistentRecord thread = (PersistentRecord)list.source.getObject(list.getSelectedIndex());

                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 1, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.loadMessage(thread, true);

                break;
            }
        }
    }

    /**
     * Expects a Vector whose element 1 is a StoredObject array. Only when its first element is a
     * UserProfile does the contact screen open, given the stored contact, that array and a flag.
     * The flag is true when the contact store has no entry whose column 7 equals the hash of the
     * contact's oid; a count of 0 gives true.
     */
    public void onResult(Object response) {
        Vector stack = new Vector();
        title.setBusy(false);

        Vector args = (Vector)response;
        StoredObject[] respA = (StoredObject[])args.elementAt(1);

        if (respA[0] instanceof UserProfile)
        {
            stack.addElement(selectedItem);
            stack.addElement(args.elementAt(1));

            int cmp = BraveLioMIDlet.session.contactStore.countInRange((byte) 7, ((ContactRecord2)selectedItem).oid.computeHash(), ((ContactRecord2)selectedItem).oid.computeHash());

            stack.addElement(new Boolean(cmp <= 0));

            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactScreen, stack, 1, BraveLioMIDlet.canvas);
        }
    }

    /**
     * Both arguments are ignored, and a fixed message is shown.
     */
    public void onError(byte errType, String errorMessage) {
        title.setBusy(false);
        TextRenderer.showDialog("We had some trouble getting that to work, try again in a bit.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
    }
}
