package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.TextField;

/**
 * Adds a new IM account (show given a ServiceDescriptor), or edits or signs in an existing
 * ImAccount. On the draft, blocked holds Remember Password, address the saved password, flags the
 * sign-in choice and alias the IM nickname.
 */
public class ImAccountScreen extends Screen {
    LockableList form = null;
    ScreenItem primaryField = null;
    LabeledTextField passwordField = null;
    LabeledCheckBox rememberPasswordCheckbox = null;
    OptionSelector signInChoice = null;
    LabeledTextField nicknameField = null;
    ServiceDescriptor imAccount = null;
    ImAccount accountDraft = null;
    AnimatedList contentList;
    boolean editMode = false;
    boolean passwordSaved = false;
    boolean showReadyMessage = false;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.showReadyMessage = false;
    }

    /**
     * Sign-in mode, with the password marked as saved.
     */
    public void setEditModeAndSaved(boolean editMode) {
        this.editMode = editMode;
        this.passwordSaved = editMode;
        this.showReadyMessage = false;
    }

    /**
     * Plain edit mode that shows the account-ready hint after Done.
     */
    public void setShowReadyMessage(boolean showReadyMessage) {
        this.showReadyMessage = showReadyMessage;
        this.editMode = false;
        this.passwordSaved = false;
    }

    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(contentList);
        this.form = null;
        this.primaryField = null;
        this.passwordField = null;
        this.rememberPasswordCheckbox = null;
        this.signInChoice = null;
        this.nicknameField = null;
        this.accountDraft = null;
        this.imAccount = null;
    }

    public void show(int mode, Object data) {
        // Fields set by an earlier show are cleared only by release. If data is neither type and
        // nothing is left over, building the title below throws.
        if ((data instanceof ServiceDescriptor))
            this.imAccount = ((ServiceDescriptor) data);
        else if ((data instanceof ImAccount)) {
            this.accountDraft = ((ImAccount) data);
        }

        this.contentList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        this.contentList.setHighlightColor(0xCEFF9C);
        this.contentList.setAnimated(true);
        BraveLioMIDlet.renderThread.add(this.contentList);

        this.form = new LockableList();
        String title;
        if (this.imAccount != null)
            title = this.imAccount.name;
        else
            title = this.accountDraft.name;
        Label titleLabel = new Label(title);

        String[] startupOptions = ChoiceLabels.startupOptions;
        // New account: the Remember Password box is created checked but is not added to the list
        // below.
        if (this.accountDraft == null) {
            primaryField = new LabeledTextField(0, 0, 400, 0, "", "OK", "Back", imAccount.exampleText);
            ((LabeledTextField) primaryField).getTextBox().setTitle(imAccount.exampleText);

            passwordField = new LabeledTextField(0, 0, 400, TextField.PASSWORD, "", "OK", "Back", "Password");


            rememberPasswordCheckbox = new LabeledCheckBox(0, 0, 0, true, "Remember Password", true);


            signInChoice = new OptionSelector(0, 0, startupOptions, "Sign in");

            nicknameField = new LabeledTextField(0, 0, 400, 0, "", "OK", "Back", "IM nickname (optional)");
        } else {
            // In sign-in mode the username is read-only text, so handleCommand skips its blank
            // check and never casts it.
            if (!editMode) {
                primaryField = new LabeledTextField(0, 0, 400, 0, accountDraft.nickname, "OK", "Back", accountDraft.statusText);
            } else {
                primaryField = new TextLabel(accountDraft.nickname, 0, 0, Fonts.defaultFont);
            }

            passwordField = new LabeledTextField(0, 0, 400, TextField.PASSWORD, accountDraft.address, "OK", "Back", "Password");

            // A password not marked remembered is never prefilled.
            if (!accountDraft.blocked) {
                ((TextInput) passwordField).setText("");
            }

            rememberPasswordCheckbox = new LabeledCheckBox(0, 0, 0, accountDraft.blocked, "Remember Password", true);

            signInChoice = new OptionSelector(0, 0, startupOptions, "Sign in");
            // flags is the saved sign-in choice index.
            signInChoice.setSelectedIndex(accountDraft.flags);

            nicknameField = new LabeledTextField(0, 0, 400, 0, accountDraft.alias, "OK", "Back", "IM nickname (optional)");
        }


        contentList.addItem(primaryField);

        contentList.addItem(passwordField);

        if (accountDraft != null) {
            contentList.addItem(rememberPasswordCheckbox);
        }

        contentList.addItem(signInChoice);

        contentList.addItem(nicknameField);

        contentList.setSkipUnselectable(false);




        this.form.add(contentList);
        this.form.add(titleLabel);

        FooterBar footer;
        // Sign-in mode puts the cursor on the password row (index 1).
        if (editMode) {
            footer = new FooterBar("Sign in", "Cancel", 17, 16);
            contentList.setSelectedIndex(1);
            contentList.snapToSelected();
        } else {
            footer = new FooterBar("Done", "Cancel", 17, 16);
        }
        this.form.add(footer);
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        String errMsg = null;
        switch (command) {
            case 17:
                // validation
                if ((!editMode) && (((LabeledTextField) primaryField).getText().length() == 0)) {
                    errMsg = "That username can't be blank!";
                } else if ((((TextInput) passwordField).getText().length() == 0) && (rememberPasswordCheckbox.isChecked())) {
                    errMsg = "That password can't be blank!";
                }
                if (errMsg != null) {
                    TextRenderer.showDialog(errMsg, "IM Accounts", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                }

                if (this.accountDraft == null) {
                    BraveLioMIDlet.session.blogAccounts.addAccount(imAccount.name, ((TimedRecord) imAccount).payload, imAccount.iconSet, ((LabeledTextField) primaryField).getText(),
                            ((TextInput) passwordField).getText(), rememberPasswordCheckbox.isChecked(),
                            signInChoice.getSelectedIndex(), ((TextInput) nicknameField).getText(), this.imAccount.exampleText);
                } else {
                    if (!editMode) {
                        this.accountDraft.nickname = ((LabeledTextField) primaryField).getText();
                    }
                    this.accountDraft.blocked = rememberPasswordCheckbox.isChecked();
                    // An unchecked box keeps the old stored password rather than clearing it.
                    if (this.accountDraft.blocked) {
                        this.accountDraft.address = ((TextInput) passwordField).getText();
                    }
                    this.accountDraft.flags = signInChoice.getSelectedIndex();
                    this.accountDraft.alias = ((TextInput) nicknameField).getText();
                    if (this.imAccount != null) {
                        this.accountDraft.statusText = this.imAccount.exampleText;
                    }
                    BraveLioMIDlet.session.saveImAccount(this.accountDraft);
                }

                // The account is saved again, then signed in with the stored password if
                // remembered, else the typed one. A failure shows a dialog and stays on this
                // screen.
                if (editMode) {
                    BraveLioMIDlet.session.saveImAccount(this.accountDraft);
                    try {
                        if (this.accountDraft.blocked)
                            BraveLioMIDlet.session.signIn(this.accountDraft.id, this.accountDraft.nickname, this.accountDraft.address, this.accountDraft.alias);
                        else
                            BraveLioMIDlet.session.signIn(this.accountDraft.id, this.accountDraft.nickname, ((TextInput) this.passwordField).getText(), this.accountDraft.alias);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TextRenderer.showDialog("There was a problem signing in. Try again later.", "IM Accounts", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                        return;
                    }
                    BraveLioMIDlet.imAccountScreen.setEditMode(false);
                }
                // If imAccountScreen is this screen, setEditMode above has cleared editMode, so
                // this branch runs instead of falling through.
                if (!editMode) {
                    // Rebuilds the stack with only the accounts screen.
                    ScreenStack.getInstance().clearAll();
                    int feedId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.imAccountsScreen, 2);
                    ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(feedId));
                    ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                    if (this.showReadyMessage) {
                        TextRenderer.showDialog("Select 'Sign in' from the menu to start using IM.", "account ready", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    }
                    break;
                }
                // still in sign-in mode: continue with the cancel handling below
            case 16:
                // Leaving sign-in mode resets extra to 0 and returns to the accounts screen on
                // toolbar tab 0; otherwise one screen is popped.
                if (this.editMode) {
                    accountDraft.extra = 0;
                    ScreenStack.getInstance().clearAll();
                    int feedId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.imAccountsScreen, 2);
                    ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(feedId));
                    ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                    BraveLioMIDlet.mainToolbar.setSelectedIndex(0);

                } else {
                    ScreenStack.getInstance().pop(1);
                    ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                }
                break;
        }
    }
}
