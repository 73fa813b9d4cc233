/*
 * Lists entries from a SortedRecordStore so the user can mark some of them, imports the marked
 * ones through the session, then offers to invite them. show builds a filterable scrolling table,
 * a scroll bar, a footer and a hidden selection menu, and registers the table, title and menu with
 * the render thread; release removes them again. handleCommand drives a chain of dialogs by
 * command code: 15 asks to confirm, 20 starts the import, onResult arms the wait panel with
 * command 24, and 24, 27, 22 and 23 lead through notices to the contacts screen.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class ContactImportScreen extends Screen implements Callback {

    SmoothScrollList contactTable = null;
    LockableList form = null;
    ImportContactList contactModel = null;
    SortedRecordStore importer = null;
    /**
     * The number of marked rows, saved by command 15 and substituted into the confirmation text.
     */
    private int selectedCount;
    Label title = null;
    SelectionMenu menu;
    /**
     * The four menu arrays are parallel: entry i has command menuCommands[i], label menuLabels[i],
     * type menuTypes[i] and priority menuPriorities[i]. Select and Deselect share command 19,
     * which toggles the mark.
     */
    int[] menuCommands = {15, 19, 19, 17, 18,
        -3, 9
    };
    String[] menuLabels = {"Done", "Select", "Deselect",
        "Select All", "Deselect All", "Help", "Hide"
    };
    int[] menuTypes = {1, 2, 4,
        8, 16, 1, 1
    };
    int[] menuPriorities = {-1,
        -1, -1,
        -1, -1,
        9, 0
    };
    /**
     * The wait panel shown during an import; onResult gives it soft keys and command 27 drops the
     * reference.
     */
    SlidingPanel alert = null;
    /**
     * True from command 20 until a result arrives or command 13 or 23 runs; onResult ignores
     * results while it is false.
     */
    boolean importing = false;
    /**
     * The ids returned by the import, read by command 22 to build the invitation.
     */
    AppInstanceId[] importedContacts;

    public void release(int reason) {
        // Undoes the three renderThread.add calls made in show.
        BraveLioMIDlet.renderThread.remove(this.contactTable);
        BraveLioMIDlet.renderThread.remove(this.title);
        BraveLioMIDlet.renderThread.remove(this.menu);
        this.form = null;
        this.contactTable = null;
        this.contactModel = null;
    }

    public void show(int mode, Object data) {
        // The store is kept so that command 13 can close it and command 20 can pass it to
        // importContacts.
        this.importer = (SortedRecordStore) data;
        this.contactModel = new ImportContactList(this.importer);

        this.contactTable = new SmoothScrollList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight, 7, this.contactModel);
        this.contactTable.setHighlightColor(13565852);
        BraveLioMIDlet.renderThread.add(this.contactTable);

        this.form = new LockableList();

        SearchField filterField = new SearchField(5, MainCanvas.contentHeight + 26,
                15, "");
        this.contactModel.setQuery(filterField);
        filterField.setTarget(this.contactTable);

        this.form.add(this.contactTable);
        this.title = new Label("import contacts");
        this.form.add(this.title);
        BraveLioMIDlet.renderThread.add(this.title);
        SoftKeyBar importBar = new FooterBar("Menu", "Cancel", -2, 13);

        this.menu = new SelectionMenu(menuCommands, menuLabels, menuTypes,
                menuPriorities, BraveLioMIDlet.selectCancelChoice, this.contactTable);
        importBar.setMenu(this.menu);
        // The menu is attached to the footer but starts hidden and disabled.
        this.menu.setEnabled(false);
        this.menu.setVisible(false);
        // The scroll bar sits at x 229, beside the 230-wide table it is given.
        this.form.add(new ScrollBar(229, MainCanvas.topBarHeight + 15, 6, 165 + Fonts.defaultFont.getHeight(), this.contactTable));
        BraveLioMIDlet.renderThread.add(this.menu);

        // Scrolling and selection are reset to the first row before layout, so every show starts
        // at the top of the list.
        this.contactTable.setScrollOffset(0);
        this.contactTable.setSelectedIndex(0);
        contactTable.layoutItems();

        this.form.add(importBar);
        this.form.add(filterField);
        this.form.add(menu);
    }

    public LockableList getForm() {
        return this.form;
    }

    /**
     * After a cancel, importing is false, so a late result is dropped and importedContacts keeps
     * its old value.
     */
    public void onResult(Object values) {
        if (importing) {
            title.setBusy(false);
            importing = false;
            importedContacts = (AppInstanceId[]) values;
            alert.setSoftKeys(BraveLioMIDlet.okChoice, 24, 24);
        }
    }

    public void onError(byte code, String message) {
    }

    public void handleCommand(int action) {
        // Cancel clears importing so that a late onResult is ignored, closes the record store and
        // pops this screen.
        if (action == 13) {
            this.importing = false;
            this.importer.close();
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        } else if (action == 15) {
            // If no row is marked, only a notice is shown and nothing is imported.
            this.selectedCount = this.contactModel.getMarkCount();
            if (selectedCount == 0) {
                TextRenderer.showDialog("You need to select a contact to import", "sorry...", BraveLioMIDlet.okChoice, 0, 0, 0, true);
            } else {
                // Codes 20 and 21 given here are the commands handled below that start the import
                // or close the dialog.
                TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("Import %1 contacts from your phonebook?", 1, null, selectedCount),
                        "importing contacts", BraveLioMIDlet.yesNoChoice, 20, 21, 1, false);
            }
        } else if (action == 19) {
            // Sets the row's mark to the opposite of its checkbox state, then reloads the table so
            // the checkbox redraws.
            this.contactModel.setMarked(this.contactTable.getSelectedIndex() + this.contactTable.getCount(),
                    !((LabeledCheckBox) this.contactTable.getRoot()).isChecked());
            this.contactTable.reload();
        } else if (action == 17) {
            // Select All and Deselect All only set the model's highlighted flag, which command 20
            // later passes to importContacts along with the store.
            this.contactModel.setHighlighted(true);
            this.contactTable.reload();
        } else if (action == 18) {
            this.contactModel.setHighlighted(false);
            this.contactTable.reload();
        } else if (action == 20) {
            // Set before importContacts is called so that its result is accepted by onResult.
            this.importing = true;
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
            this.title.setBusy(true);
            this.alert = new SlidingPanel(Fonts.defaultFont.getHeight()>>1,MainCanvas.cellSize,240-Fonts.defaultFont.getHeight(),MainCanvas.contentHeight,
                    "Please wait a moment while we import your contacts.", "importing contacts", "", 1);
            // The wait panel can't be dismissed by a key and gets an empty footer; onResult later
            // gives it an OK choice bound to command 24.
            this.alert.setCloseOnKey(false);
            this.alert.setSoftKeys(new FooterBar("", ""), 0, 0);
            ((BaseCanvas) BraveLioMIDlet.canvas).push(this.alert);
            BraveLioMIDlet.session.importContacts(this, this.importer, this.contactModel.highlighted);
        } else if (action == 21) {
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
        } else if (action == 22) {
            // The invitee count is the length of importedContacts cast to a short.
            InviteMessage inviteMsg = new InviteMessage(0, 0, 0);
            inviteMsg.inviteeCount = (short) this.importedContacts.length;
            inviteMsg.invitees = this.importedContacts;
            // A send failure is only printed and the flow still goes on to the contacts screen;
            // importedContacts is cleared only after a successful send.
            try {
                BraveLioMIDlet.session.sendInvite(inviteMsg);
                this.importedContacts = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
            // Commands 22 and 23 both reset the stack, select the first main tab and push the
            // contacts screen through a mode-2 callback; they differ only in the command, 40 or
            // 39, then sent to that screen.
            ScreenStack.getInstance().clearAll();
            BraveLioMIDlet.mainTabs.setSelectedIndex(0);
            int callerId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.contactsScreen, 2);
            ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callerId));
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            BraveLioMIDlet.contactsScreen.handleCommand(40);
        } else if (action == 23) {
            this.importing = false;
            ScreenStack.getInstance().clearAll();
            BraveLioMIDlet.mainTabs.setSelectedIndex(0);
            int callerId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.contactsScreen, 2);
            ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callerId));
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            BraveLioMIDlet.contactsScreen.handleCommand(39);
        } else if (action == 24) {
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
            // Reached from the OK choice that onResult put on the wait panel. The panel is popped,
            // and the OK on this notice leads to command 27.
            TextRenderer.showDialog("To enable SMS we have added international codes (e.g. +44 for UK). You might want to check these later.",
                    "contacts imported", BraveLioMIDlet.okChoice, 27, 27, 1, false);
        } else if (action == 27) {
            ((BaseCanvas) BraveLioMIDlet.canvas).pop();
            // The wait panel is gone, so its reference is dropped; the yes/no dialog that follows
            // leads to commands 22 and 23.
            this.alert = null;
            TextRenderer.showDialog("Invite contacts that are not already members to join pocketchat?",
                    "invite contacts", BraveLioMIDlet.yesNoChoice, 22, 23, 1, false);
        }
    }
}
