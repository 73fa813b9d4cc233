/*
 * Shows the IM conversation with the selected contact. show() builds a LockableList holding either
 * a no-chats notice, or a pixel-scrolling list of chat messages with a scroll bar and a composer,
 * plus the title and the shared toolbar. handleCommand() acts on footer and composer codes: 15
 * returns to the main menu, 16 ends the current chat and picks the next screen, 17 sends the
 * composer text, and 19 opens the composer. The screen registers itself as the session callback,
 * so onResult() and onError() receive session replies while it is shown. refreshMessages()
 * rebuilds the list from imState's chats.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class ChatScreen extends Screen implements Callback
{
    LockableList container = null;
    SelectionMenu softKeys = null;
    Vector chats = null;
    AnimatedList chatList = null;
    LabeledTextField composer;
    private ScrollBar scrollBar = null;

    /**
     * Drops every widget reference so the next show() builds fresh ones; this screen adds nothing
     * to the render thread, so there is nothing to remove there.
     */
    public void release(int from)
    {
        softKeys = null;
        container = null;
        chats = null;
        chatList = null;
        composer = null;
        scrollBar = null;
    }

    public void show(int from, Object param)
    {
        // From here on, session results and errors are delivered to this screen's onResult and
        // onError.
        BraveLioMIDlet.session.setCallback(this);
        Label.setBusy(false);

        // The toolbar badge is derived from the selected contact's sequence, or is -1 when no
        // contact is selected.
        if (BraveLioMIDlet.session.imState.selectedContact != null)
        {
            BraveLioMIDlet.mainToolbar.setBadge(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.selectedContact.sequence, 0));
        }
        else
        {
            BraveLioMIDlet.mainToolbar.setBadge(-1);
        }
        BraveLioMIDlet.mainToolbar.setTabFlag(3, false);

        container = new LockableList();


        // A null chat vector selects the notice layout; chatList and composer then stay null, so
        // refreshMessages returns early and no footer key sends command 19.
        Vector activeChats = BraveLioMIDlet.session.imState.getChats();

        if (activeChats == null)
        {
            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight2() + 8, 230, MainCanvas.contentHeight, "There are no active chats.");
            container.add(message);

            // Only the right key sends a handled command here: 15, which handleCommand maps to the
            // main menu.
            FooterBar noticeBar = new FooterBar("", "Back", 0, 15);
            container.add(noticeBar);
        }
        else
        {
            chatList = new AnimatedList(5, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 8, 230, MainCanvas.contentHeight - Fonts.defaultFont.getHeight() * 2);
            chatList.setPixelScroll(true);

            refreshMessages();

            container.add(chatList);

            // The left key sends 19 (open the composer) and the right key sends 16 (end the chat),
            // matching the cases in handleCommand.
            FooterBar noticeBar = new FooterBar("Send new", "End chat", 19, 16);
            container.add(noticeBar);

            scrollBar = new ScrollBar(229, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6, 185, chatList);
            container.add(scrollBar);
        }

        // The title prefers the contact's note and falls back to userName when the note is null or
        // empty; with no selected contact it stays empty.
        String chatTitle = "";
        if(BraveLioMIDlet.session.imState.selectedContact != null)
        {
            chatTitle = BraveLioMIDlet.session.imState.selectedContact.note;
            if(chatTitle == null || chatTitle.length() == 0)
            {
                chatTitle = BraveLioMIDlet.session.imState.selectedContact.userName;
            }
        }
        Label title = new Label(chatTitle);
        title.setText(chatTitle);
        container.add(title);
        
        container.add(BraveLioMIDlet.mainToolbar);

        if (activeChats != null)
        {
            // Result code 17 makes the composer's Send land in handleCommand's send case.
            composer = new LabeledTextField(240, 320, 400, 0, "", "Send", "Cancel", "IM Chat");
            ((TextInputScreen)composer).setResultCode(17);

            container.add(composer);
        }
    }

    public LockableList getForm()
    {
        return this.container;
    }

    public void handleCommand(int command)
    {

        switch (command)
        {
            // Clears the whole stack so the main menu is pushed as the only screen.
            case 15:
                ScreenStack.getInstance().clearAll();
                int contactListId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.mainMenuScreen, 2);
                ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(contactListId));
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                break;

            case 16: // end session

                // Removes the selected contact's chat, then reopens the chat screen on toolbar tab
                // 2 if other chats remain, or falls back to the IM contacts screen on tab 1.
                if (BraveLioMIDlet.session.imState.selectedContact != null)
                {
                    BraveLioMIDlet.session.imState.removeChat(BraveLioMIDlet.session.imState.selectedContact);
                }

                BraveLioMIDlet.ensureSession();

                Screen targetScreen;

                if (BraveLioMIDlet.session.imState.hasChats())
                {
                    BraveLioMIDlet.mainToolbar.setSelectedIndex(2);
                    targetScreen = BraveLioMIDlet.imChatScreen;

                }
                else
                {
                    BraveLioMIDlet.mainToolbar.setSelectedIndex(1);
                    targetScreen = BraveLioMIDlet.imContactsScreen;
                }

                ScreenStack.getInstance().clearAll();
                int contactsScreenId = CallbackRegistry.getInstance().registerCallback(targetScreen, 2);
                ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(contactsScreenId));
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);

                break;

            case 17: // send

                ImContact sendTo = BraveLioMIDlet.session.imState.selectedContact;

                // Empty text is refused with a dialog before anything reaches the session.
                if (((TextInput) composer).getText().length() == 0)
                {
                    TextRenderer.showDialog("This message is empty, you can't send an empty message.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);

                    return;
                }

                try
                {
                    BraveLioMIDlet.session.sendMessage(sendTo.address, sendTo.userName, ((TextInput) composer).getText());
                }
                catch (Exception e)
                {
                    // On failure the method returns before the composer is cleared, so the typed
                    // text is kept for another try.
                    TextRenderer.showDialog(e.getMessage(), "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
                    e.printStackTrace();
                    return;
                }

                ((TextInput) composer).setText("");

                // Reloads the list from imState after the send.
                this.refreshMessages();

                break;

            case 19:

                // simulate a fire key press to open the composer
                composer.handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);

                break;

        }
    }

    public void onResult(Object data)
    {
        // Every result is shown as a notice; only a null result also rebuilds the message list.
        ImAccountsScreen.showNotice(data);

        if (data == null)
        {
            this.refreshMessages();
        }
    }

    /**
     * Session errors appear in a dialog titled IM Error.
     */
    public void onError(byte code, String error)
    {
        TextRenderer.showDialog(error, "IM Error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }

    public void refreshMessages()
    {
        // Clears the busy flag and tab 3's flag on every reload.
        Label.setBusy(false);
        BraveLioMIDlet.mainToolbar.setTabFlag(3, false);

        chats = BraveLioMIDlet.session.imState.getChats();

        if (chats == null || chatList == null)
        {
            return;
        }

        // The list is rebuilt from scratch. Each chat element must be a ScrollText, or the cast
        // throws. It is copied into a non-scrolling ScrollTextPanel that is 11 pixels narrower and
        // keeps the same text and colour.
        chatList.clearItems();

        for (int i = 0; i < chats.size(); i++)
        {
            ScrollText source = (ScrollText) chats.elementAt(i);
            ScrollText message = new ScrollTextPanel(0, 0, source.getWidth2() - 11, -1, source.getText());
            message.setTextColor(source.getTextColor());
            message.setScrollable(false);
            chatList.addItem(message);
        }

        // Otherwise the current scroll position is kept.
        if (chatList.getMode() > chatList.getIndex())
        {
            chatList.scrollToEnd();
        }
    }
}
