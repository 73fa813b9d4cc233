/*
 * Builds the home screen: a two-row grid of six entries, a soft-key menu, and at most one pending
 * dialog at a time. Pending dialogs come first from pendingDialogs, which queueDialog() fills.
 * Otherwise they come from the session's pendingContacts, each asking whether to add back a user
 * who added this one. handleCommand() receives grid, soft-key and dialog commands; dialog answers
 * remove the shown panel from both the container and the canvas, then show the next one. The
 * screen is also the connect callback when IM is opened, so onResult() moves on to the IM contacts
 * or accounts screen.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreException;

public class MainMenuScreen extends Screen implements Callback
{
	private AnimatedList banner = null;
    private LockableList container = null;
    private Label titleBar = null;
    SelectionMenu softKeys = null;

    /**
     * Parallel soft-key menu arrays; Select sends 14, which fires the grid's current entry.
     */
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

    /**
     * Set on each buildMenu() call to a newly created MainMenuScreen and its registered callback
     * id.
     */
    public static int mainMenuId;

    public static MainMenuScreen mainMenuListener;

    GridPicker menuGrid;
    /**
     * Dialogs waiting to be shown, oldest first; queueing and taking the head both synchronize on
     * this vector.
     */
    Vector pendingDialogs = new Vector();

    /**
     * Removes the three items that show() placed on the render thread before the references are
     * dropped.
     */
    public void release(int from)
    {
        BraveLioMIDlet.renderThread.remove(banner);
        BraveLioMIDlet.renderThread.remove(softKeys);
        BraveLioMIDlet.renderThread.remove(titleBar);

        banner = null;
        container = null;
        titleBar = null;
        softKeys = null;
    }

    public void show(int from, Object param)
    {
        // The banner is created before buildSoftKeys(), which hands it to the menu.
        banner = new AnimatedList(0, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        banner.setHighlightColor(0xceff9c);
        BraveLioMIDlet.renderThread.add(banner);

        BraveLioMIDlet.mainTabs.setSelectedIndex(1);
        BraveLioMIDlet.settingsTabs.setSelectedIndex(0);
        BraveLioMIDlet.accountTabs.setSelectedIndex(1);

        // Clears the session callback while the main menu is up.
        BraveLioMIDlet.session.setCallback(null);

        // buildMenu must run first, because it creates the container that buildSoftKeys and
        // showPendingDialog add to.
        buildMenu();
        buildSoftKeys();
        showPendingDialog(true);
    }

    private void buildMenu()
    {
        container = new LockableList();
        container.add(new ColorBlock(0xffffff, 0, 0, 240, 320));

        // add main menu
        int myAccountId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.myAccountScreen, 0);

        int myWebId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.myWebScreen, 0);
        int messagingId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.messageThreadScreen, 0);

        mainMenuListener = new MainMenuScreen();
        mainMenuId = CallbackRegistry.getInstance().registerCallback(mainMenuListener, 0);

        int[][] menuIds;
        String[][] menuLabels;

        // Grid ids are either commands handled below (18 for Contacts, 11 for IM) or the callback
        // ids registered just above; the id and label arrays match by row and column.
        menuIds = new int[][]{{18, 11, myAccountId}, {messagingId, myWebId, -9}};
        menuLabels = new String[][]{{"Contacts", "IM", "My Account"}, {"Messaging", "My Web", "Help"}};

        titleBar = new Label("Main Menu");
        // The grid is given the title label, which is also added to the container and the render
        // thread.
        menuGrid = new GridPicker(10, MainCanvas.topBarHeight - 4, menuIds, menuLabels, titleBar);
   
        container.add(menuGrid);
        container.add(titleBar);
        
        BraveLioMIDlet.renderThread.add(titleBar);
    }

    private void buildSoftKeys()
    {
        softKeys = new SelectionMenu(softKeyActions, softKeyLabels, softKeyTypes, softKeyPriorities, BraveLioMIDlet.selectCancelChoice, banner);

        SoftKeyBar softKeysBar = new FooterBar("Menu", "Exit", -2, 1);

        softKeysBar.setMenu(softKeys);
        BraveLioMIDlet.renderThread.add(softKeys);

        container.add(softKeysBar);
        container.add(softKeys);

        softKeys.setVisible(false);
        softKeys.setEnabled(false);
    }

    /**
     * The dialog is built now and only queued. OK sends okCommand and Not now sends 19, which
     * shows the next queued dialog.
     */
    public void queueDialog(String title, String message, int okCommand)
    {
        synchronized (pendingDialogs)
        {
            SlidingPanel dialog = new SlidingPanel(Fonts.defaultFont.getHeight() >> 1, MainCanvas.cellSize, 240 - Fonts.defaultFont.getHeight(), 160, message, title, null, 2);
            dialog.setSoftKeys(new FooterBar("OK", "Not now"), okCommand, 19);
            dialog.setCloseOnKey(false);
            
            pendingDialogs.addElement(dialog);
        }
    }

    /**
     * usePane true adds the dialog to the container, as show() does while building the screen;
     * false pushes it onto the canvas, as command 19 does after a dialog is dismissed.
     */
    private void showPendingDialog(boolean usePane)
    {
        if (pendingDialogs.size() > 0)
        {
            synchronized (pendingDialogs)
            {
                ScreenItem dialog = (ScreenItem) pendingDialogs.elementAt(0);

                // Taking the head also removes it, so each queued dialog is shown once.
                pendingDialogs.removeElementAt(0);

                if (usePane)
                {
                    this.container.add(dialog);
                }
                else
                {
                    ((BaseCanvas) BraveLioMIDlet.canvas).push(dialog);
                }
            }
        }
        else if (BraveLioMIDlet.session.pendingContacts.size() > 0)
        {
            // The pending contact is only peeked here; commands 16 (Yes) and 17 (No) remove it
            // after the user answers.
            ContactEntry2 entry = (ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0);

            SlidingPanel dialog = new SlidingPanel(Fonts.defaultFont.getHeight() >> 1, MainCanvas.cellSize, 240 - Fonts.defaultFont.getHeight(), 160, ChoiceLabels.replacePlaceholder("User %1 has added you as a contact, would you like to add them also?", 1, entry.describe(), 0), "Add new contact", null, 2);
            dialog.setSoftKeys(BraveLioMIDlet.yesNoChoice , 16, 17);
            dialog.setCloseOnKey(false);

            if (usePane)
            {
                this.container.add(dialog);
            }
            else
            {
                ((BaseCanvas) BraveLioMIDlet.canvas).push(dialog);
            }
        }
    }

    public LockableList getForm()
    {
        return container;
    }

    public void handleCommand(int command)
    {

        switch (command)
        {
            case 18:
                // When the contact store's countInRange reports any entry, contacts open with a
                // RecentContactsList on tab 1; otherwise they open plain on tab 0.
                if (BraveLioMIDlet.session.contactStore.countInRange((byte) 6, 1L, Long.MAX_VALUE) > 0)
                {
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, new RecentContactsList(BraveLioMIDlet.session.contactStore), 0, BraveLioMIDlet.canvas);
                    BraveLioMIDlet.mainTabs.setSelectedIndex(1);
                }
                else
                {
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.contactsScreen, 0 , BraveLioMIDlet.canvas);
                    BraveLioMIDlet.mainTabs.setSelectedIndex(0);
                }

                break;

            case 11:
                // When already connected, the prompt is skipped and onResult runs directly;
                // otherwise Yes sends 12 and No sends 13.
                if (BraveLioMIDlet.session.isConnected())
                {
                    this.onResult(null);
                }
                else
                {
                    TextRenderer.showDialog("You need to be connected to use IM. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 12, 13, 2, false);
                }

                break;

            case 12:
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                titleBar.setBusy(true);

                try
                {
                    // This screen is passed as the callback, so the reply arrives at onResult or
                    // onError; a thrown exception is reported through onError using its class
                    // name.
                    BraveLioMIDlet.session.connect(this);
                }
                catch (Exception e)
                {
                    this.onError((byte) 0, e.getClass().getName());
                }

                break;

            case 13:
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();

                break;

            case 14:
                // simulate a fire key press on the menu grid
                this.menuGrid.handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);

                break;

            case 15:
                // Save errors are only printed.
                try
                {
                    BraveLioMIDlet.session.inbox.saveIfDirty();
                }
                catch (RecordStoreException e)
                {
                    e.printStackTrace();
                }

                break;

            case 16:
                try
                {
                    // The head entry gets a new key from IdGenerator before it is saved. On
                    // failure a dialog is shown and break leaves the entry queued. On success
                    // there is no break, so control falls into case 17, which removes the entry.
                    ContactEntry2 entry = (ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0);
                    entry.payload = IdGenerator.newKey();

                    BraveLioMIDlet.session.saveContact((ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    TextRenderer.showDialog("we were unable to add that contact, please try again later.", "Add new contact", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    break;
                }


            case 17:
                // The topmost canvas item is also removed from the container, since
                // showPendingDialog may have placed it there. Then the head contact is dropped,
                // and the next one, if any, is asked through a dialog wired to the same 16 and 17.
                container.items.removeElement(((BaseCanvas) BraveLioMIDlet.canvas).top());
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();

                BraveLioMIDlet.session.pendingContacts.removeElementAt(0);

                if (BraveLioMIDlet.session.pendingContacts.size() > 0)
                {
                    TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("User %1 has added you as a contact, would you like to add them also?", 1, ((ContactEntry2)BraveLioMIDlet.session.pendingContacts.elementAt(0)).describe(), 0), "Add new contact", BraveLioMIDlet.yesNoChoice, 16, 17, 2, false);
                }

                break;

            case 19:
                // Not now on a queued dialog closes it the same way, then shows the next one on
                // the canvas.
                container.items.removeElement(((BaseCanvas) BraveLioMIDlet.canvas).top());
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                this.showPendingDialog(false);

                break;

            case 20:
                // Closes the dialog, marks the title busy and hands the title to addContactScreen,
                // which is set to import mode and receives the sync results.
                container.items.removeElement(((BaseCanvas) BraveLioMIDlet.canvas).top());
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                titleBar.setBusy(true);                     

                BraveLioMIDlet.addContactScreen.titleLabel = titleBar;
                BraveLioMIDlet.addContactScreen.importing = true;

                BraveLioMIDlet.session.startSync(BraveLioMIDlet.addContactScreen);
            
                break;
        }
    }

    public void onResult(Object param)
    {
        // Clears the busy title and pops five levels. It then opens IM contacts on toolbar tab 1
        // when signed in, or the accounts screen on tab 0 otherwise.
        titleBar.setBusy(false);
        ScreenStack.getInstance().pop(5);

        int commandId;

        if (BraveLioMIDlet.session.imState.isSignedIn())
        {
            BraveLioMIDlet.mainToolbar.setSelectedIndex(1);
            commandId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.imContactsScreen, 0);
        }
        else
        {
            BraveLioMIDlet.mainToolbar.setSelectedIndex(0);
            commandId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.imAccountsScreen, 0);
        }

        ScreenCall command = CallbackRegistry.getInstance().getCallback(commandId);
        ScreenStack.getInstance().push(command);
        ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        BraveLioMIDlet.session.imState.setMode(2);
    }

    public void onError(byte result, String error)
    {
        // Clears the busy title before showing the error.
        titleBar.setBusy(false);
        TextRenderer.showDialog(error, "Oops...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }
}
