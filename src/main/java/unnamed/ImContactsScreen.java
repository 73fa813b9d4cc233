/*
 * Lists the user's IM contacts and offers a soft-key menu of contact actions. show() picks one of
 * five layouts from imState: no accounts, signing in, not signed in, signed in with nobody online,
 * or the full contact list with a scroll bar and a filter field wired to the list's ImContactList
 * source. handleCommand() first looks up the contact under the list cursor, then runs the chosen
 * action through the session and reports the outcome in a dialog. Deleting takes two steps:
 * command 21 opens a yes/no dialog, and its answers come back as 22 or 23. As the session
 * callback, onResult() pushes the screen again after a reply.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;

public class ImContactsScreen extends Screen implements Callback
{
    LockableList container = null;
    SelectionMenu softKeys = null;

    String selectedName;
    SmoothScrollList contactList = null;
    SearchField filterField = null;

    /**
     * The four arrays run in parallel, ten entries each, and are passed together to SelectionMenu.
     * Expand and Collapse share command 24, which handleCommand treats as a single toggle on the
     * account under the cursor.
     */
    static final int[] commandIds =
    {
        18,
        17, 24, 24,
        19, 20,
        21,
        25, -6,
        9
    };

    static final String[] commandLabels =
    {
        "Add IM contact", "Chat",     "Expand",  "Collapse",
        "Block IM contact", "Unblock IM contact",  "Delete IM contact",  "Status",
        "Help",    "Hide"
    };

    static final int[] commandTypes =
    {
        1, 8, 16, 32,
        4, 2, 8, 1, 1, 1
    };
    int[] commandPriorities =
    {
        -1, -1, -1, -1, 8, 8, 4, -1, 9, 0
    };

    /**
     * Render-thread entries are removed before the fields are nulled, so remove() receives the
     * same objects that show() added.
     */
    public void release(int reason)
    {

        BraveLioMIDlet.renderThread.remove(contactList);
        BraveLioMIDlet.renderThread.remove(softKeys);

        softKeys = null;
        container = null;
        contactList = null;
        filterField = null;
    }

    public void show(int mode, Object param)
    {
        BraveLioMIDlet.session.setCallback(this);
        Label.setBusy(false);

        // Same badge rule as the chat screen: derived from the selected contact's sequence, or -1
        // when none is selected.
        if (BraveLioMIDlet.session.imState.selectedContact != null)
        {
            BraveLioMIDlet.mainToolbar.setBadge(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.selectedContact.sequence, 0));
        }
        else
        {
            BraveLioMIDlet.mainToolbar.setBadge(-1);
        }

        container = new LockableList();

        Label titleLabel = new Label("im contacts");
        container.add(titleLabel);


        // Branch order matters: the signing-in check must come before the plain not-signed-in
        // check, because both conditions hold while sign-in is under way.
        if (!BraveLioMIDlet.session.imState.hasAccounts())
        {
            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8 + 0, 230, MainCanvas.contentHeight, "Hey there! You need to set up an account to use IM.");
            container.add(message);

            // The right key sends 16, which handleCommand maps to the main menu.
            FooterBar noticeBar = new FooterBar("", "Home", 0, 16);
            container.add(noticeBar);
        }
        else if (BraveLioMIDlet.session.imState.isSigningIn() && !BraveLioMIDlet.session.imState.isSignedIn())
        {

            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8, 230, MainCanvas.contentHeight, "Signing in...");
            container.add(message);

            FooterBar noticeBar = new FooterBar("", "Home", 0, 16);
            container.add(noticeBar);
        }
        else if (!BraveLioMIDlet.session.imState.isSignedIn())
        {
            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8, 230, MainCanvas.contentHeight, "You are not signed to any accounts, sorry!");
            container.add(message);

            FooterBar noticeBar = new FooterBar("", "Home", 0, 16);
            container.add(noticeBar);
        }
        else if (BraveLioMIDlet.session.imState.isSignedIn() && BraveLioMIDlet.session.imState.getOnlineContacts("").size() == 0)
        {
            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8, 230, MainCanvas.contentHeight, "You are signed in but no one is online, sorry!");
            container.add(message);

            // No list exists in this layout, so the menu is given null in place of a list.
            softKeys = new SelectionMenu(commandIds, commandLabels, commandTypes, commandPriorities, new FooterBar("Select", "Cancel"), null);
            SoftKeyBar softKeysBar = new FooterBar("Menu", "Home", -2, 16);

            BraveLioMIDlet.renderThread.add(softKeys);
            softKeysBar.setMenu(softKeys);
            container.add(softKeysBar);

            // Both layouts that build the menu start it hidden and disabled; it is reached through
            // the footer's setMenu link.
            softKeys.setVisible(false);
            softKeys.setEnabled(false);
        }
        else
        {
            ImContactList inbox = new ImContactList();

            // The list draws its rows from a new ImContactList, which is later also given the
            // filter field.
            contactList = new SmoothScrollList(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight2() + 8, 230, MainCanvas.contentHeight, 8, inbox);

            BraveLioMIDlet.renderThread.add(contactList);
            contactList.setHighlightColor(0xceff9c);
            // reload() followed by layoutItems() is the same sequence that command 24 runs after
            // refreshing the source.
            contactList.reload();
            contactList.layoutItems();

            container.add(contactList);

            softKeys = new SelectionMenu(commandIds, commandLabels, commandTypes, commandPriorities, new FooterBar("Select", "Cancel"), contactList);
            SoftKeyBar softKeysBar = new FooterBar("Menu", "Home", -2, 16);

            BraveLioMIDlet.renderThread.add(softKeys);
            softKeysBar.setMenu(softKeys);
            container.add(softKeysBar);

            ScrollBar contactScroll = new ScrollBar(229, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6, 165, contactList);

            container.add(contactScroll);

            // Worked placement: with the list at y 40, a content height of 200, and a field and
            // soft key bar each 20 high, the field's y is 40 + 200 - 20 - 20 - 12 = 188.
            filterField = new SearchField(5, 0, 15, "");
            // place the filter field at the bottom of the list, above the soft keys
            filterField.setY(contactList.getY() + MainCanvas.contentHeight - filterField.getHeight2() - softKeysBar.getHeight2() - 12);
            container.add(filterField);

            // The link runs both ways: the field targets the list, and the list's source filters
            // by the field.
            filterField.setTarget(contactList);
            inbox.setFilter(filterField);

            softKeys.setVisible(false);
            softKeys.setEnabled(false);
        }

        container.add(BraveLioMIDlet.mainToolbar);

        container.add(softKeys);

    }

    public LockableList getForm()
    {
        return container;
    }

    public void handleCommand(int command)
    {
        // selectedContact stays null when there is no list (any non-list layout) or when the
        // lookup at the cursor throws; commands that need no contact still run.
        ImContact selectedContact = null;

        try
        {
            selectedContact = (ImContact)contactList.source.getObject(contactList.getIndex2());
        }
        catch (Exception e)
        {
        }

        switch (command)
        {
            // Home: the stack is cleared and only the main menu is pushed.
            case 16:
                ScreenStack.getInstance().clearAll();
                int contactListId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.mainMenuScreen, 2);
                ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(contactListId));
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                break;

            case 17: // chat
                ScreenStack.getInstance().clearAll();
                // The contact is selected and the toolbar moved to tab 3 before the chat screen is
                // pushed; then a simulated fire key opens that screen's composer.
                BraveLioMIDlet.session.imState.setSelectedContact(selectedContact);
                BraveLioMIDlet.mainToolbar.setSelectedIndex(3);
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.chatScreen, 2, BraveLioMIDlet.canvas);
                // simulate a fire key press to open the composer
                BraveLioMIDlet.chatScreen.composer.handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);

                break;

            case 18:  // create new contact

                // Adding a contact needs a signed-in account. With exactly one account, that
                // account is passed straight to the add screen; otherwise the user picks one
                // first.
                if (!BraveLioMIDlet.session.imState.isSignedIn())
                {
                    TextRenderer.showDialog("You must be signed into at least one account to add a contact.", "IM Information", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    break;
                }
                else if (BraveLioMIDlet.session.imState.accounts.size() == 1)
                {
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.addImContactScreen, BraveLioMIDlet.session.imState.accounts.elementAt(0), 1, BraveLioMIDlet.canvas);
                }
                else
                {
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imAccountChoiceScreen, 1, BraveLioMIDlet.canvas);
                }

                break;

            case 19:

                // Any exception here, a missing selection included, shows the block error dialog
                // in place of the confirmation.
                try
                {
                    BraveLioMIDlet.session.setBlocked(true, selectedContact.userName, selectedContact.address);

                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You have blocked %1.", 1, selectedContact.userName, 0), "IM contact blocked", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }
                catch (Exception ex)
                {
                    TextRenderer.showDialog("There was a problem blocking that user. Try again later.", "Block", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }

                break;

            case 20:

                try
                {
                    BraveLioMIDlet.session.setBlocked(false, selectedContact.userName, selectedContact.address);

                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You have unblocked %1.", 1, selectedContact.userName, 0), "IM contact unblockd", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }
                catch (Exception ex)
                {
                    TextRenderer.showDialog("There was a problem unblocking that user. Try again later.", "Block", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }

                break;

            case 21:

                // Yes answers with command 22 and No with 23. The name is stored in selectedName
                // so that the message after deletion can use it.
                TextRenderer.showDialog(
                    ChoiceLabels.replacePlaceholder(
                    ChoiceLabels.replacePlaceholder("Are you sure you want to delete %1 from %2?", 1, selectedContact.userName, 0),
                    2,
                    TextRenderer.findContactName(selectedContact.address),
                    0),
                    "delete", BraveLioMIDlet.yesNoChoice,
                    22,
                    23,
                    2, false);

                selectedName = selectedContact.userName;

                break;

            case 22:

                ((BaseCanvas) BraveLioMIDlet.canvas).pop();

                // After the dialog is popped, the contact is blocked first and then removed. The
                // success text uses the selectedName stored by command 21, while the calls use the
                // contact looked up on this call.
                try
                {
                    BraveLioMIDlet.session.setBlocked(true, selectedContact.userName, selectedContact.address);
                    BraveLioMIDlet.session.removeContact(selectedContact.address, selectedContact.userName, selectedContact.greeting);
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You have deleted %1.", 1, selectedName, 0), "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }
                catch (Exception ex)
                {
                    TextRenderer.showDialog("I couldn't delete that contact, try again later.", "delete", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                }

                break;

            // No: only the confirmation dialog is closed.
            case 23:
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();

                break;

            case 24:
                // expand or collapse
                BraveLioMIDlet.session.imState.selectAccount(((LabelHolder)contactList.source.getObject(contactList.getIndex2())).label);
                ((ImContactList)contactList.source).refresh();
                // After selectAccount toggles the header's account, the source is refreshed and
                // the list is reloaded and laid out again so its rows match.
                contactList.reload();
                contactList.layoutItems();

                break;

            case 25:
                // Opens the status screen on top of this one with no parameter.
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.statusScreen, null, 2, BraveLioMIDlet.canvas);

                break;
        }
    }


    /**
     * Whether or not a list exists, the reply pops five stack levels, pushes this screen again,
     * and shows the reply as a notice.
     */
    public void onResult(Object data)
    {
        if (contactList == null)
        {
            ScreenStack.getInstance().pop(5);
            ScreenStack.getInstance().pushScreen(this, 1, BraveLioMIDlet.canvas);
            ImAccountsScreen.showNotice(data);
        }
        else
        {
            ScreenStack.getInstance().pop(5);
            ScreenStack.getInstance().pushScreen(this, 1, BraveLioMIDlet.canvas);
            ImAccountsScreen.showNotice(data);
        }


    }


    /**
     * Session errors appear in a dialog titled IM Error.
     */
    public void onError(byte result, String error)
    {
        TextRenderer.showDialog(error, "IM Error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }
}
