package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class MainMenuScreen extends BaseScreen implements ResultListener
{
	private Banner banner = null;
    private ItemContainer container = null;
    private Label titleBar = null;
    SoftKeyMenu softKeys = null;

    static final int[] softKeyActions = {
        -4, 14, 9
    };

    static final String[] softKeyLabels = {
        "Help", "Select", "Hide"
    };

    static final int[] softKeyTypes = {
        1, 1, 1
    };

    static final int[] softKeyPriorities = {
        9, -1, 0
    };

    public static int mainMenuId;

    public static MainMenuHandler mainMenuListener;

    MenuGrid menuGrid;
    Vector pendingDialogs = new Vector();

    public void release(int from)
    {
        BraveLioMIDlet.renderThread.unregister(banner);
        BraveLioMIDlet.renderThread.unregister(softKeys);
        BraveLioMIDlet.renderThread.unregister(titleBar);

        banner = null;
        container = null;
        titleBar = null;
        softKeys = null;
    }

    public void enter(int from, Object param)
    {
        banner = new Banner(0, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        banner.setAccentColor(0xceff9c);
        BraveLioMIDlet.renderThread.register(banner);

        BraveLioMIDlet.mainTabs.selectTab(1);
        BraveLioMIDlet.settingsTabs.selectTab(0);
        BraveLioMIDlet.accountTabs.selectTab(1);

        BraveLioMIDlet.session.setCallback((ResultListener) null);

        buildMenu();
        buildSoftKeys();
        showPendingDialog(true);
    }

    private void buildMenu()
    {
        container = new ItemContainer();
        container.add(new FilledRect(0xffffff, 0, 0, 240, 320));

        // add main menu
        int settingsIndex = CommandRegistry.getInstance().register(BraveLioMIDlet.accountScreen, 0);

        int contactListIndex = CommandRegistry.getInstance().register(BraveLioMIDlet.myWebScreen, 0);
        int shoutboardIndex = CommandRegistry.getInstance().register(BraveLioMIDlet.messagingScreen, 0);

        mainMenuListener = new MainMenuHandler();
        mainMenuId = CommandRegistry.getInstance().register(mainMenuListener, 0);

        int[][] menuIds;
        String[][] menuLabels;

        menuIds = new int[][]{{18, 11, settingsIndex}, {shoutboardIndex, contactListIndex, -9}};
        menuLabels = new String[][]{{"Contacts", "IM", "My Account"}, {"Messaging", "My Web", "Help"}};

        titleBar = new Label("Main Menu");
        menuGrid = new MenuGrid(10, MainCanvas.topBarHeight - 4, menuIds, menuLabels, titleBar);
   
        container.add(menuGrid);
        container.add(titleBar);
        
        BraveLioMIDlet.renderThread.register(titleBar);
    }

    private void buildSoftKeys()
    {
        softKeys = new SoftKeyMenu(softKeyActions, softKeyLabels, softKeyTypes, softKeyPriorities, BraveLioMIDlet.selectCancelChoice, banner);

        KeyBar softKeysBar = new SoftKeyBar("Menu", "Exit", -2, 1);

        softKeysBar.setMenu(softKeys);
        BraveLioMIDlet.renderThread.register(softKeys);

        container.add(softKeysBar);
        container.add(softKeys);

        softKeys.setVisible(false);
        softKeys.setEnabled(false);
    }

    public void queueDialog(String text, String question, int selectedResult)
    {
        synchronized (pendingDialogs)
        {
            Dialog dialog = new MessageDialog(Fonts.titleFont.getHeight() >> 1, MainCanvas.cellSize, 240 - Fonts.titleFont.getHeight(), 160, question, text, null, 2);
            dialog.setChoices(new SoftKeyBar("OK", "Not now"), selectedResult, 19);
            dialog.setAutoClose(false);
            
            pendingDialogs.addElement(dialog);
        }
    }

    private void showPendingDialog(boolean usePane)
    {
        if (pendingDialogs.size() > 0)
        {
            synchronized (pendingDialogs)
            {
                ScreenItem dialog = (ScreenItem) pendingDialogs.elementAt(0);

                pendingDialogs.removeElementAt(0);

                if (usePane)
                {
                    this.container.add(dialog);
                }
                else
                {
                    ((BaseCanvas) BraveLioMIDlet.canvas).showDialog(dialog);
                }
            }
        }
        else if (BraveLioMIDlet.session.pendingContacts.size() > 0)
        {
            ContactEntry2 entry = (ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0);

            Dialog dialog = new MessageDialog(Fonts.titleFont.getHeight() >> 1, MainCanvas.cellSize, 240 - Fonts.titleFont.getHeight(), 160, TextFormat.replacePlaceholder("User %1 has added you as a contact, would you like to add them also?", 1, entry.getName(), 0), "Add new contact", null, 2);
            dialog.setChoices(BraveLioMIDlet.yesNoChoice , 16, 17);
            dialog.setAutoClose(false);

            if (usePane)
            {
                this.container.add(dialog);
            }
            else
            {
                ((BaseCanvas) BraveLioMIDlet.canvas).showDialog(dialog);
            }
        }
    }

    public ItemContainer getContainer()
    {
        return container;
    }

    public void handleCommand(int command)
    {

        switch (command)
        {
            case 18:
                if (BraveLioMIDlet.session.messageStore.countMessages((byte) 6, 1L, Long.MAX_VALUE) > 0)
                {
                    ScreenStack.getInstance().openWith(BraveLioMIDlet.homeScreen, new InboxQuery(BraveLioMIDlet.session.messageStore), 0, BraveLioMIDlet.canvas);
                    BraveLioMIDlet.mainTabs.selectTab(1);
                }
                else
                {
                    ScreenStack.getInstance().open(BraveLioMIDlet.homeScreen, 0 , BraveLioMIDlet.canvas);
                    BraveLioMIDlet.mainTabs.selectTab(0);
                }

                break;

            case 11:
                if (BraveLioMIDlet.session.isConnected())
                {
                    this.openConversation(null);
                }
                else
                {
                    DialogHelper.showDialog("You need to be connected to use IM. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 12, 13, 2, false);
                }

                break;

            case 12:
                ((BaseCanvas) BraveLioMIDlet.canvas).dismissDialog();
                titleBar.showProgress(true);

                try
                {
                    BraveLioMIDlet.session.connect(this);
                }
                catch (Exception e)
                {
                    this.showError((byte) 0, e.getClass().getName());
                }

                break;

            case 13:
                ((BaseCanvas) BraveLioMIDlet.canvas).dismissDialog();

                break;

            case 14:
                // simulate a fire key press on the menu grid
                this.menuGrid.handleKey(0, 8, BraveLioMIDlet.canvas);

                break;

            case 15:
                try
                {
                    BraveLioMIDlet.session.storage.recordStore.flush();
                }
                catch (RecordStoreException e)
                {
                    e.printStackTrace();
                }

                break;

            case 16:
                try
                {
                    ContactEntry2 entry = (ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0);
                    ((StoredRecord) entry).key = IdGenerator.newKey();

                    BraveLioMIDlet.session.sendContact((ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            case 17:
                ((BaseCanvas) BraveLioMIDlet.canvas).dismissDialog();

                BraveLioMIDlet.session.pendingContacts.removeElementAt(0);

                if (BraveLioMIDlet.session.pendingContacts.size() > 0)
                {
                    DialogHelper.showDialog(TextFormat.replacePlaceholder("User %1 has added you as a contact, would you like to add them also?", 1, ((ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0)).getName(), 0), "Add new contact", BraveLioMIDlet.yesNoChoice, 16, 17, 2, false);
                }

                break;

            case 19:
                ((BaseCanvas) BraveLioMIDlet.canvas).dismissDialog();
                this.showPendingDialog(false);

                break;

            case 20:
                ((BaseCanvas) BraveLioMIDlet.canvas).dismissDialog();
                titleBar.showProgress(true);                     

                BraveLioMIDlet.friendScreen.titleBar = titleBar;
                BraveLioMIDlet.friendScreen.keepStack = true;

                BraveLioMIDlet.session.openScreen(BraveLioMIDlet.friendScreen);
            
                break;
        }
    }

    public void openConversation(Object param)
    {
        titleBar.showProgress(false);
        ScreenStack.getInstance().pop(5);

        int commandId;

        if (BraveLioMIDlet.session.imState.isActive())
        {
            BraveLioMIDlet.mainToolbar.setState(1);
            commandId = CommandRegistry.getInstance().register(BraveLioMIDlet.chatScreen, 0);
        }
        else
        {
            BraveLioMIDlet.mainToolbar.setState(0);
            commandId = CommandRegistry.getInstance().register(BraveLioMIDlet.feedScreen, 0);
        }

        Command2 command = CommandRegistry.getInstance().getCommand(commandId);
        ScreenStack.getInstance().execute(command);
        ScreenStack.getInstance().refresh(BraveLioMIDlet.canvas);
        BraveLioMIDlet.session.imState.setMode(2);
    }

    public void showError(byte result, String error)
    {
        titleBar.showProgress(false);
        DialogHelper.showDialog(error, "Oops...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }
}
