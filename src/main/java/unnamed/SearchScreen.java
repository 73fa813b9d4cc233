package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class SearchScreen extends Screen {
    LockableList form = null;
    LabeledTextField searchField = null;
    Label findTitle = null;
    AnimatedList searchList;

    /**
     * Expects show to have run, since findTitle is dereferenced. Widgets leave the render thread
     * before their references are dropped.
     */
    public void release(int mode) {
        this.form = null;
        BraveLioMIDlet.renderThread.remove(searchList);
        BraveLioMIDlet.renderThread.remove(findTitle);
        this.findTitle.setBusy(false);
        this.findTitle = null;
        this.searchField = null;
        this.searchList = null;
    }

    public void show(int mode, Object data) {
        this.form = new LockableList();
        this.findTitle = new Label("find");
        this.form.add(this.findTitle);
        BraveLioMIDlet.renderThread.add(this.findTitle);
        FooterBar footer = new FooterBar("Find", "Cancel", 11, 12);
        this.form.add(footer);
        ScrollText introText = new ScrollText(5, MainCanvas.topBarHeight, 230, -1, "To find someone enter a username, mobile number, email address or display name.");
        introText.setScrollable(false);
        this.form.add(introText);
        this.searchField = new LabeledTextField(0, 0, 60, 0, "", "Done", "Back", "Search for...");
        // Placed directly below the intro text, using its height.
        this.searchList = new AnimatedList(5, MainCanvas.topBarHeight + introText.getHeight2(), 250, MainCanvas.contentHeight);
        this.searchList.setHighlightColor(0xCEFF9C);
        BraveLioMIDlet.renderThread.add(this.searchList);
        this.searchList.addItem(this.searchField);
        this.form.add(this.searchList);

    }

    public LockableList getForm() {
        return this.form;
    }

    /**
     * 11 and 12 come from the footer's Find and Cancel. 14 and 15 come from the not-connected
     * dialog.
     */
    public void handleCommand(int command)
    {
        if (command == 11)
        {
            // Trimmed input under 3 characters is rejected before any connection check.
            if (searchField.getText().trim().length() < 3)
                TextRenderer.showDialog("Search terms must have at least 3 characters", "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
            else if (BraveLioMIDlet.session.isConnected()) {
                ScreenStack.getInstance().pushScreen(BraveLioMIDlet.searchContactScreen, searchField.getText().trim(), 1, BraveLioMIDlet.canvas);
            }
            else TextRenderer.showDialog("You have to be connected to add contacts. Connect now?", "disconnected", BraveLioMIDlet.yesNoChoice, 15, 14, 2, false);
        }
        else if (command == 12) {
            ScreenStack.getInstance().pop(2);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
        else if (command == 13) {
            ScreenStack.getInstance().pop(2);
            ContactEntry2 contact = new ContactEntry2(-1, -1, -1L);
            int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.contactEditScreen, contact, 1);
            ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callbackId));
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
        else if (command == 14) {
            ((BaseCanvas)BraveLioMIDlet.canvas).pop();

        }
        else if (command == 15) {
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
            // Runs the search after closing the dialog, without checking the connection again.
            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.searchContactScreen, searchField.getText().trim(), 1, BraveLioMIDlet.canvas);
        }
    }
}
