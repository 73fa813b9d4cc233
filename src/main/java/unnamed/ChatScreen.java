package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class ChatScreen extends BaseScreen implements ResultListener
{
    ItemContainer container = null;
    SoftKeyMenu softKeys = null;
    Vector chats = null;
    MessageList chatList = null;
    MessageComposer composer;
    private ScrollBar scrollBar = null;

    public void release(int from)
    {
        softKeys = null;
        container = null;
        chats = null;
        chatList = null;
        composer = null;
        scrollBar = null;
    }

    public void enter(int from, Object param)
    {
        BraveLioMIDlet.session.setCallback(this);
        Label.setBusy(false);

        if (BraveLioMIDlet.session.imState.selectedContact != null)
        {
            BraveLioMIDlet.mainToolbar.setSelected(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.selectedContact.sequence, 0));
        }
        else
        {
            BraveLioMIDlet.mainToolbar.setSelected(-1);
        }
        BraveLioMIDlet.mainToolbar.setVisibleAt(3, false);

        container = new ItemContainer();


        Vector activeChats = BraveLioMIDlet.session.imState.getChats();

        if (activeChats == null)
        {
            ScrollText message = new ScrollText(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight() + 8, 230, MainCanvas.contentHeight, "There are no active chats.");
            container.add(message);

            SoftKeyBar noticeBar = new SoftKeyBar("", "Back", 0, 15);
            container.add(noticeBar);
        }
        else
        {
            chatList = new MessageList(5, MainCanvas.topBarHeight + Fonts.bodyFont.getHeight() + 8, 230, MainCanvas.contentHeight - Fonts.bodyFont.getHeight() * 2);
            chatList.setScrollToEnd(true);
            chatList.setSelectable(false);

            refreshMessages();

            container.add(chatList);

            SoftKeyBar noticeBar = new SoftKeyBar("Send new", "End chat", 19, 16);
            container.add(noticeBar);

            scrollBar = new ScrollBar(229, MainCanvas.topBarHeight + Fonts.titleFont.getHeight() + 15, 6, 185, chatList);
            container.add(scrollBar);
        }

        String chatTitle = "";
        if(BraveLioMIDlet.session.imState.selectedContact != null)
        {
            chatTitle = BraveLioMIDlet.session.imState.selectedContact.alias;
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
            composer = new MessageComposer(240, 320, 400, 0, "", "Send", "Cancel", "IM Chat");
            ((ScreenItem)composer).setEnabled(false);
            ((CommandItem)composer).setResultCode(17);

            container.add(composer);
        }
    }

    public ItemContainer getContainer()
    {
        return this.container;
    }

    public void handleCommand(int command)
    {

        switch (command)
        {
            case 15:
                ScreenStack.getInstance().clearAll();
                int contactListId = CommandRegistry.getInstance().register(BraveLioMIDlet.contactList, 2);
                ScreenStack.getInstance().execute(CommandRegistry.getInstance().getCommand(contactListId));
                ScreenStack.getInstance().refresh(BraveLioMIDlet.canvas);
                break;

            case 16: // end session

                if (BraveLioMIDlet.session.imState.selectedContact != null)
                {
                    BraveLioMIDlet.session.imState.removeChat(BraveLioMIDlet.session.imState.selectedContact);
                }

                BraveLioMIDlet.ensureSession();

                BaseScreen targetScreen;

                if (BraveLioMIDlet.session.imState.hasPending())
                {
                    BraveLioMIDlet.mainToolbar.setState(2);
                    targetScreen = BraveLioMIDlet.notifyScreen;

                }
                else
                {
                    BraveLioMIDlet.mainToolbar.setState(1);
                    targetScreen = BraveLioMIDlet.chatScreen;
                }

                ScreenStack.getInstance().clearAll();
                int contactsScreenId = CommandRegistry.getInstance().register(targetScreen, 2);
                ScreenStack.getInstance().execute(CommandRegistry.getInstance().getCommand(contactsScreenId));
                ScreenStack.getInstance().refresh(BraveLioMIDlet.canvas);

                break;

            case 17: // send

                PendingContact sendTo = BraveLioMIDlet.session.imState.selectedContact;

                if (((TextInput) composer).getText().length() == 0)
                {
                    DialogHelper.showDialog("This message is empty, you can't send an empty message.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);

                    return;
                }

                try
                {
                    BraveLioMIDlet.session.sendMessage(sendTo.address, sendTo.userName, ((TextInput) composer).getText());
                }
                catch (Exception e)
                {
                    DialogHelper.showDialog(e.getMessage(), "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
                    e.printStackTrace();
                }

                ((TextInput) composer).setText("");

                this.refreshMessages();

                break;

            case 19:

                // simulate a fire key press to open the composer
                composer.handleKey(0, 8, BraveLioMIDlet.canvas);

                break;

        }
    }

    public void onResult(Object data)
    {
        ImAccountsScreen.showNotice(data);

        if (data == null)
        {
            this.refreshMessages();
        }
    }

    public void showError(byte result, String error)
    {
        DialogHelper.showDialog(error, "IM Error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }

    public void refreshMessages()
    {
        Label.setBusy(false);
        BraveLioMIDlet.mainToolbar.setVisibleAt(3, false);

        chats = BraveLioMIDlet.session.imState.getChats();

        if (chats == null)
        {
            return;
        }

        chatList.clear();

        for (int i = 0; i < chats.size(); i++)
        {
            ScrollText source = (ScrollText) chats.elementAt(i);
            ScrollText message = new ScrollTextPanel(0, 0, source.getWidth2() - 11, -1, source.getText());
            message.setTextColor(source.getTextColor());
            message.setScrollable(false);
            chatList.add(message);
        }

        if (chatList.getItemCount() > chatList.getCapacity())
        {
            chatList.scrollToBottom();
        }
    }
}
