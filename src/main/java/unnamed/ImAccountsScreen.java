/*
 * Shows the IM accounts held by the shared session and turns menu and soft-key command numbers
 * into sign-in, sign-out, add, edit, delete and status actions. show rebuilds the form each time
 * the screen appears. With no accounts it shows a help text and an Add/Home footer; otherwise it
 * shows a scrolling account list with a popup menu. release takes those widgets off the render
 * thread and drops them. Delete and sign-out first open a yes/no dialog whose answer comes back
 * into handleCommand as another command number. Because show registers the screen as the session
 * callback, onResult, onError and onSendResult receive service lists, notices and sign-in
 * completions.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An account's extra field is the sign-in marker used throughout: 0 means idle, and it is set to 1
 * when a sign-in starts and back to 0 on sign-out or when onSendResult matches its ticket.
 */
public class ImAccountsScreen extends Screen implements Callback {

    LockableList form = null;
    SelectionMenu menu = null;
    Label header = null;
    SmoothScrollList accountList = null;

    /**
     * Read from the session in show and onResult. The handlers index it with the list's selected
     * row, so it must list accounts in the same order as the list model.
     */
    Vector accounts;

    // list position of the account awaiting delete confirmation, -1 when none
    int pendingDeleteIndex = -1;

    /**
     * The four menu arrays are parallel, with entry i of each describing one menu item. menuIds
     * holds the command number that reaches handleCommand, for example 18 for "Sign in" and 19 for
     * "Delete"; SelectionMenu interprets menuKinds and menuTargets.
     */
    static final int[] menuIds = {
        21, 26, 18, 24, 17, 22, 19, 23, -6, 9
    };

    static final String[] menuLabels = {
        "Sign in to all", "Sign out of all", "Sign in", "Sign out", "Add IM account", "Edit", "Delete", "Status", "Help", "Hide"
    };

    static final int[] menuKinds = {
        2, 4, 2, 4, 1, 1, 1, 1, 1, 1
    };

    int[] menuTargets = {
        -1, -1, -1, -1, -1, -1, 4, -1, 9, 0
    };

    /**
     * Undoes show, so that the render thread stops drawing the header, list and menu; show must
     * run again before any handler uses these fields.
     */
    public void release(int reason) {
        BraveLioMIDlet.renderThread.remove(header);
        BraveLioMIDlet.renderThread.remove(accountList);
        BraveLioMIDlet.renderThread.remove(menu);

        menu = null;
        form = null;
        header = null;
        accounts = null;
        accountList = null;
    }

    public void show(int mode, Object param) {
        // Registering here routes session results to this screen instead of whichever screen
        // registered before.
        BraveLioMIDlet.session.setCallback(this);
        Label.setBusy(false);

        // Same badge rule as showNotice: a slot computed from the last IM error code, or -1 for no
        // badge.
        if (BraveLioMIDlet.session.imState.lastError != null) {
            // update the toolbar's status icon
            BraveLioMIDlet.mainToolbar.setBadge(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.lastError.code, 0));
        } else {
            BraveLioMIDlet.mainToolbar.setBadge(-1);
        }

        // A fresh form is built on every show, so nothing from an earlier visit is reused.
        form = new LockableList();
        header = new Label("im accounts");
        BraveLioMIDlet.renderThread.add(header);

        if (!BraveLioMIDlet.session.imState.hasAccounts()) {
            ScrollText doc = new ScrollText(5,
                    MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8,
                    230,
                    MainCanvas.contentHeight,
                    "Select 'Add' to enter your account details and start using IM. FYI, it may take a minute for the set up screen to load.");
            form.add(doc);

            // The soft keys send 17 (add an account) and 16 (home), which are handled in
            // handleCommand.
            FooterBar footer = new FooterBar("Add", "Home", 17, 16);
            form.add(footer);
            form.add(header);
            form.add(BraveLioMIDlet.mainToolbar);
        } else {
            accounts = BraveLioMIDlet.session.imState.getAccounts();

            // The list starts below the toolbar's height rather than one font line, because the
            // toolbar is on the form in this branch.
            accountList = new SmoothScrollList(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight2() + 8, 230, MainCanvas.contentHeight, 8,
                    new SigninListModel(BraveLioMIDlet.session.imState.getAccounts()));
            BraveLioMIDlet.renderThread.add(accountList);

            accountList.setHighlightColor(0xCEFF9C);
            accountList.setSelectedIndex(0);
            accountList.layoutItems();

            form.add(accountList);
            form.add(header);
            form.add(BraveLioMIDlet.mainToolbar);

            // The menu works over the account list; it stays hidden and disabled until the
            // footer's Menu key, linked by setMenu, opens it.
            menu = new SelectionMenu(menuIds, menuLabels, menuKinds, menuTargets, new FooterBar("Select", "Cancel"), accountList);
            SoftKeyBar footer2 = new FooterBar("Menu", "Home", -2, 16);
            BraveLioMIDlet.renderThread.add(menu);
            footer2.setMenu(menu);
            form.add(footer2);
            form.add(menu);
            menu.setVisible(false);
            menu.setEnabled(false);
        }
    }

    public LockableList getForm() {
        return form;
    }

    public void handleCommand(int command) {
        int size;

        switch (command) {
            case 16:
                // Home empties the screen stack first, so going back cannot return here.
                ScreenStack.getInstance().clearAll();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 2, BraveLioMIDlet.canvas);
                break;

            case 17:
                // The service list requested here arrives in onResult as a Vector. The header is
                // given the request so it can show activity until onResult or onError clears its
                // busy state.
                AppInstanceId request = BraveLioMIDlet.session.requestServices(this, 0, 60);
                header.track(request);
                break;

            case 18:
                ImAccount selected = (ImAccount) accounts.elementAt(accountList.getSelectedIndex());

                // A non-zero marker means a sign-in is already under way or done, so a repeated
                // Sign in does nothing.
                if (selected.extra != 0) {
                    return;
                }

                ((ListRow) accountList.getRoot()).setRightText("(signing in)");
                // The marker is set before branching, so it stays 1 even when the account screen
                // is opened instead of signing in.
                selected.extra = 1;

                // A blocked account with a stored address signs in straight away, then the
                // toolbar's second tab and the contacts screen replace this screen. Any other
                // account opens the account screen in edit mode so its details can be completed
                // first.
                if (selected.blocked && selected.address.length() > 0) {
                    try {
                        BraveLioMIDlet.session.signIn(selected.id, selected.nickname, selected.address, selected.alias);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BraveLioMIDlet.mainToolbar.setSelectedIndex(1);
                    ScreenStack.getInstance().pop(1);
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imContactsScreen, 1, BraveLioMIDlet.canvas);
                } else {
                    BraveLioMIDlet.imAccountScreen.setEditMode(true);
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imAccountScreen, selected, 1, BraveLioMIDlet.canvas);
                }
                break;

            case 19:
                // Command 19 runs twice. The first pass shows a confirmation whose yes answer
                // sends 19 again and whose no answer sends 20, and records the row. The second
                // pass, seen through pendingDeleteIndex, disconnects and deletes the account on
                // the currently selected row. The name is read first so the message can still show
                // it after deletion.
                String accName = ((ImAccount) accountList.source.getObject(accountList.getSelectedIndex())).name;

                if (pendingDeleteIndex > -1) {
                    try {
                        BraveLioMIDlet.session.imState.disconnect(((ImAccount) accountList.source.getObject(accountList.getSelectedIndex())).id);
                        BraveLioMIDlet.session.deleteAccount((ImAccount) accountList.source.getObject(accountList.getSelectedIndex()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Re-pushing this screen on an empty stack makes show rebuild the list without
                    // the deleted account.
                    ScreenStack.getInstance().clearAll();
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imAccountsScreen, 2, BraveLioMIDlet.canvas);

                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You've deleted your %1 details from talkbox", 1,
                            accName, 0), "account deleted", BraveLioMIDlet.okChoice, 0, 0, 1, true);

                    pendingDeleteIndex = -1;
                } else {
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Are you sure you want to delete your %1 details from talkbox?", 1,
                            accName, 0), "deleting account", BraveLioMIDlet.yesNoChoice, 19, 20, 2, false);

                    pendingDeleteIndex = accountList.getIndex2();
                }
                break;

            case 20:
                // Cancel: forget the pending row and pop the confirmation off the canvas.
                pendingDeleteIndex = -1;
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                break;

            case 21:
                // Starts sign-in for every idle account. Accounts lacking details each get a new
                // account screen pushed, so several can stack. Example: three idle accounts, one
                // without an address, give two signIn calls and one pushed screen.
                size = accounts.size();

                for (int idx = 0; idx < size; idx++) {
                    ImAccount account = (ImAccount) accounts.elementAt(idx);

                    if (account.extra == 0) {
                        account.extra = 1;

                        if (account.blocked && account.address.length() > 0) {
                            try {
                                BraveLioMIDlet.session.signIn(account.id, account.nickname, account.address, account.alias);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BraveLioMIDlet.imAccountScreen.setEditMode(true);

                            ImAccountScreen ls = new ImAccountScreen();
                            ls.setEditModeAndSaved(true);

                            ScreenStack.getInstance().pushScreen(ls, account, 1, BraveLioMIDlet.canvas);
                        }
                    }
                }

                // Reloading lets rows pick up the changed markers.
                accountList.reload();
                accountList.layoutItems();
                break;

            case 22:
                BraveLioMIDlet.imAccountScreen.setShowReadyMessage(false);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imAccountScreen, accounts.elementAt(accountList.getSelectedIndex()), 2, BraveLioMIDlet.canvas);
                break;

            case 23:
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.statusScreen, null, 2, BraveLioMIDlet.canvas);
                break;

            case 24:
                // The yes answer of this dialog sends command 25.
                TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Are you sure you want to sign out of %1?", 1,
                        ((ImAccount) accounts.elementAt(accountList.getSelectedIndex())).name, 0), "Sign out", BraveLioMIDlet.yesNoChoice, 25, 0, 2, true);
                break;

            case 25:
                ((ListRow) accountList.getRoot()).setRightText("");
                selected = (ImAccount) accounts.elementAt(accountList.getSelectedIndex());
                selected.extra = 0;
                BraveLioMIDlet.session.imState.disconnect(selected.id);

                try {
                    BraveLioMIDlet.session.signOut(selected.id);
                    accountList.reload();
                    accountList.layoutItems();
                } catch (Exception e) {
                    TextRenderer.showDialog("There was a problem signing out. Try again later.", "Sign out", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }
                break;

            case 26:
                // The yes answer sends command 27.
                TextRenderer.showDialog("Are you sure you want to sign out of IM?", "signing out", BraveLioMIDlet.yesNoChoice, 27, 0, 2, true);
                break;

            case 27:
                // Only accounts with a non-zero marker are signed out. The loop stops at the first
                // exception, and accounts before that point are already reset.
                try {
                    for (int idx = 0; idx < accounts.size(); idx++) {
                        ImAccount account = (ImAccount) accounts.elementAt(idx);

                        if (account.extra != 0) {
                            account.extra = 0;
                            BraveLioMIDlet.session.imState.disconnect(account.id);
                            BraveLioMIDlet.session.signOut(account.id);
                        }
                    }

                    accountList.reload();
                    accountList.layoutItems();
                } catch (Exception e) {
                    TextRenderer.showDialog("There was a problem signing out. Try again later.", "signing out", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }
                break;
        }
    }

    /**
     * Every result first goes through showNotice. A Vector is the reply to requestServices, and
     * its element 1 holds the service array.
     */
    public void onResult(Object obj) {
        showNotice(obj);

        if (obj instanceof Vector) {
            header.setBusy(false);
            accounts = BraveLioMIDlet.session.imState.getAccounts();

            // With no accounts in the session, the whole service array goes to the service
            // chooser.
            if (accounts == null) {
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imServiceChoiceScreen, ((Vector) obj).elementAt(1), 2, BraveLioMIDlet.canvas);
                return;
            }

            // The services are keyed by payload, and keys equal to existing account ids are then
            // removed. Example: services A, B and C with an account for A leave B and C.
            Hashtable h = new Hashtable();
            StoredObject[] services = (StoredObject[]) ((Vector) obj).elementAt(1);

            for (int i = 0; i < services.length; i++) {
                ServiceDescriptor service = (ServiceDescriptor) services[i];
                h.put(service.payload, service);
            }

            // remove accounts already defined
            for (int i = 0; i < accounts.size(); i++) {
                ImAccount account = (ImAccount) accounts.elementAt(i);

                if (h.containsKey(account.id)) {
                    h.remove(account.id);
                }
            }

            if (h.size() == 0) {
                TextRenderer.showDialog("You already have accounts set up for every account type we support!", "IM",
                        BraveLioMIDlet.okChoice, 0, 0, 1, true);

                return;
            }

            // A second pass over the array keeps the services in their original order; j ends
            // equal to h.size().
            StoredObject[] available = new StoredObject[h.size()];
            int j = 0;

            for (int i = 0; i < services.length; i++) {
                if (h.containsKey(((ServiceDescriptor) services[i]).payload)) {
                    available[j++] = services[i];
                }
            }

            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imServiceChoiceScreen, available, 2, BraveLioMIDlet.canvas);
        } else if (obj == null && accountList != null) {
            accountList.reload();
        }
    }

    public void onError(byte code, String message) {
        // The busy state is cleared on every error; the dialog appears only when a message came
        // with the error.
        header.setBusy(false);

        if (message != null) {
            TextRenderer.showDialog("We are having some problems and are unable to add an account right now, try again later.", "IM Error",
                    BraveLioMIDlet.okChoice, 0, 0, 0, true);
        }
    }

    /**
     * Static so that it needs no instance of this screen. Only the first queued contact request is
     * shown, and it is not removed from the queue here. The dialog sends 4 for yes and 5 for no,
     * and it is skipped while a SlidingPanel is on top.
     */
    public static void showNotice(Object message) {
        if (BraveLioMIDlet.session.imState.lastError != null) {
            // update the toolbar's status icon
            BraveLioMIDlet.mainToolbar.setBadge(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.lastError.code, 0));
        } else {
            BraveLioMIDlet.mainToolbar.setBadge(-1);
        }

        if (message instanceof ImContact) {
            BraveLioMIDlet.session.imState.pendingContacts.addElement(message);
        }
        if (!BraveLioMIDlet.session.imState.pendingContacts.isEmpty()) {
            ImContact contact = (ImContact) BraveLioMIDlet.session.imState.pendingContacts.elementAt(0);

            // Locks on the MIDlet instance so that checking the canvas top and pushing the dialog
            // happen as one step.
            synchronized (BraveLioMIDlet.instance) {
                if (!(((BaseCanvas) BraveLioMIDlet.canvas).top() instanceof SlidingPanel)) {
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder(ChoiceLabels.replacePlaceholder("%1 has added you to their %2. If you accept, they will be added to your IM contacts list.",
                            1, contact.userName, 0), 2, TextRenderer.findContactName(contact.address), 0),
                            "IM Information", BraveLioMIDlet.yesNoChoice, 4, 5, 1, false);
                }
            }
        }
        // A plain String result is shown as an information notice.
        if (message instanceof String) {
            TextRenderer.showDialog((String) message, "IM Information",
                    BraveLioMIDlet.okChoice, 0, 0, 1, true);
        }
    }

    public void onSendResult(AppInstanceId ticket) {
        // Resets only the first account whose id matches the ticket, then reloads the list; a
        // failed reload is printed and ignored.
        for (int idx = 0; idx < accounts.size(); idx++) {
            if (((ImAccount) accounts.elementAt(idx)).id.matches(ticket)) {
                ((ImAccount) accounts.elementAt(idx)).extra = 0;
                break;
            }
        }
        try {
            accountList.reload();
            accountList.layoutItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
