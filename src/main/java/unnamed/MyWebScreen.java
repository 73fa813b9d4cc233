package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class MyWebScreen extends Screen implements Callback {
    AnimatedList accountList = null;
    LockableList form = null;
    TabStrip unusedItem = null;
    SelectionMenu menu = null;
    Label webTitle;
    BlogAccount selectedAccount = null;

    private boolean searching;

    /**
     * The four menu arrays are parallel by index: entry 3, "Delete account", has command 12, type
     * 1 and priority 4.
     */
    int[] menuCommandIds = {11, 20, 18, 12, -5, 9};

    String[] menuLabels = {"Set up account", "New post", "Edit account", "Delete account", "Help", "Hide"};

    int[] menuCommandTypes = {1, 1, 1, 1, 1, 1};

    int[] menuCommandPriorities = {-1, 1, -1, 4, 9, 0};

    /**
     * Destroys the account screen, removing unnecessary elements from the renderThread and deleting some internal
     * references.
     *
     * @param mode Ignored here
     */
    public void release(int mode) {
        // Takes off the render thread what show added there.
        BraveLioMIDlet.renderThread.remove(accountList);
        BraveLioMIDlet.renderThread.remove(webTitle);
        BraveLioMIDlet.renderThread.remove(menu);
        form = null;
        accountList = null;
        unusedItem = null;
        webTitle = null;
        selectedAccount = null;
    }

    public void show(int mode, Object data) {
        int rowHeight = Fonts.defaultFont.getHeight();
        this.form = new LockableList();
        this.webTitle = new Label("my web");
        BraveLioMIDlet.renderThread.add(this.webTitle);

        BraveLioMIDlet.session.blogAccounts.reload();
        // With no accounts, only the intro text is shown, with Add (command 11) and Home (command
        // 16).
        if ((BraveLioMIDlet.session.blogAccounts.getAccounts() == null) || (BraveLioMIDlet.session.blogAccounts.getAccounts().size() == 0)) {
            ScrollText introText = new ScrollText(5 , 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight,"Select add to enter the details of your account and start posting from bravelio. FYI, it may take a minute for the screen to load.");
            this.form.add(introText);
            FooterBar footer = new FooterBar("Add", "Home", 11, 16);
            this.form.add(footer);
            this.form.add(this.webTitle);
        } else {
            this.accountList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
            this.accountList.setHighlightColor(0xCEFF9C);
            BraveLioMIDlet.renderThread.add(this.accountList);

            Vector accounts = BraveLioMIDlet.session.blogAccounts.getAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                BlogAccount account = (BlogAccount) accounts.elementAt(i);
                // Rows are added in the order of getAccounts(), so a focus index maps straight to
                // an account.
                ListRow row = new ListRow(0, 0, 230, rowHeight, 20, account.name, 13);
                this.accountList.addItem(row);
                row.setIndent(1);
            }

            SoftKeyBar footer = new FooterBar("Menu", "Home", -2, 16);
            this.menu = new SelectionMenu(this.menuCommandIds, this.menuLabels, this.menuCommandTypes, this.menuCommandPriorities, BraveLioMIDlet.selectCancelChoice, this.accountList);
            footer.setMenu(this.menu);
            // The menu starts hidden and disabled; the footer it is set on (command -2) owns it.
            this.menu.setVisible(false);
            this.menu.setEnabled(false);
            BraveLioMIDlet.renderThread.add(this.menu);
            this.form.add(this.accountList);
            this.form.add(footer);
            this.form.add(new ScrollBar(229, 15 + MainCanvas.topBarHeight, 6, MainCanvas.contentHeight - 15, this.accountList));
            this.form.add(this.webTitle);
            this.form.add(this.menu);
        }
    }

    public LockableList getForm() {
        return this.form;
    }


    public void handleCommand(int command) {
        BlogAccount current = null;
        if (this.accountList != null) {
            // The account comes from the focused row, which relies on the rows and getAccounts()
            // staying in the same order. With no list, current stays null.
            current = (BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(this.accountList.getFocusIndex());
        }
        switch (command) {
            case 11: // set up account
                if (BraveLioMIDlet.session.isConnected()) { // connected
                    // Asks for the first 30 blog services; the title follows that request by its
                    // id.
                    AppInstanceId appId = BraveLioMIDlet.session.requestAppInstance(this, 0, 30);
                    this.webTitle.track(appId);
                } else {
                    // Yes leads to command 21 (connect now), no to 0.
                    TextRenderer.showDialog("You must be connected to set up an account. Connect now?", "Ooops...", BraveLioMIDlet.yesNoChoice, 21, 0, 0, false);
                }
                break;
            case 20: // new post
                BraveLioMIDlet.messageComposer.setPostMode();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 2, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.setupPost(current);
                break;
            case 23:
                BraveLioMIDlet.messageComposer.setPostMode();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.messageComposer, 2, BraveLioMIDlet.canvas);
                BraveLioMIDlet.messageComposer.setupPost(this.selectedAccount);
                break;
            case 12: //delete
                // Yes leads to command 13, no to 19.
                TextRenderer.showDialog("Are you sure you want to delete this account from bravelio?", "Delete account", BraveLioMIDlet.yesNoChoice, 13, 19, 0, false);
                break;
            case 13: // delete confirmed
                try {
                    BraveLioMIDlet.session.deleteAccount(current);
                } catch (Exception e) {
                    ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                    TextRenderer.showDialog("There was a problem deleting this account. Try again later.", "Delete account", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    break;
                }
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                // On success the stack is cleared and this screen is pushed again, so show runs
                // again with the reloaded accounts.
                ScreenStack.getInstance().clearAll();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 1, BraveLioMIDlet.canvas);
                TextRenderer.showDialog("This account account has been deleted from bravelio!", "account deleted", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                break;
            case 18: // edit account
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.webAccountScreen,current,1,BraveLioMIDlet.canvas);
                break;
            case 21: // connect now
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                this.webTitle.setBusy(true);
                try {
                    // Set before connecting, so onResult treats the first answer as the connect
                    // reply and goes on to ask for the services.
                    searching = true;
                    BraveLioMIDlet.session.connect(this);
                } catch (Exception e) {
                    // A failed connect is reported through onError, which clears the busy state.
                    onError((byte) 0, e.getClass().getName());
                }
                break;
            case 19: // delete declined
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                break;
            case 22:
                ((BaseCanvas) BraveLioMIDlet.canvas).pop();
                break;

            case 16: // home
                ScreenStack.getInstance().clearAll();
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 2, BraveLioMIDlet.canvas);
                break;
        }
    }


    public void onResult(Object data) {
        try {
            // While searching, this answer is the connect reply: the service list is asked for
            // next.
            if (this.searching == true)
            {
                AppInstanceId appId = BraveLioMIDlet.session.requestAppInstance(this, 0, 30);
                this.webTitle.track(appId);
            }
            else
            {
                // data is Vector[count, records]; element 1 is the record array.
                TimedRecord[] array = (TimedRecord[]) ((Vector) data).elementAt(1);
                    ScreenStack.getInstance().pushScreen(BraveLioMIDlet.webServiceChoiceScreen, array, 1, BraveLioMIDlet.canvas);
            }
        } finally {
            // Cleared in finally, so the next answer is taken as the service list, and the busy
            // mark clears even if the cast fails.
            this.searching = false;
            this.webTitle.setBusy(false);
        }
    }

    public void onError(byte code, String message) {
        this.searching = false;
        this.webTitle.setBusy(false);
        // Every error, including a failed connect, is shown as a time-out.
        TextRenderer.showDialog("Search timed out", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
    }
}
