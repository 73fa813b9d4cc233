/*
 * Builds a sign-up form and sends valid input to the session. handleCommand checks the fields on
 * OK (11) and returns to a new WelcomeScreen on Back (12). The session answers through onResult: a
 * Byte response queues two prompts on the main menu, shows it and logs in. Any other response
 * stores the credentials, runs the request queue and connects, with this screen passed again as
 * the callback.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.TextField;

public class SignUpScreen extends Screen implements Callback {
    AnimatedList panel = null;
    LockableList form = null;
    Label statusTitle = null;
    LabeledTextField usernameField;
    LabeledTextField passwordField;
    LabeledTextField confirmField;
    LabeledTextField mobileField;
    LabeledTextField emailField;
    ScrollTextPanel termsText;

    /**
     * The mode is ignored. The text fields keep their contents until show builds new ones.
     */
    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(panel);
        BraveLioMIDlet.renderThread.remove(statusTitle);
        panel = null;
        form = null;
        statusTitle = null;
    }

    public void show(int mode, Object data) {
        panel = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        panel.setHighlightColor(13565852);
        BraveLioMIDlet.renderThread.add(panel);
        form = new LockableList();

        // The third argument differs per field (15, 8, 8, 15, 128). The fourth is the TextField
        // constraint: 0 (ANY), PASSWORD, PHONENUMBER or EMAILADDR. The mobile field starts with
        // "+".
        usernameField = new LabeledTextField(0, 0, 15, 0, "", "Done", "Back", "username");
        passwordField = new LabeledTextField(0, 0, 8, TextField.PASSWORD, "", "Done", "Back", "password");
        confirmField = new LabeledTextField(0, 0, 8, TextField.PASSWORD, "", "Done", "Back", "confirm password");
        mobileField = new LabeledTextField(0, 0, 15, TextField.PHONENUMBER, "+", "Done", "Back", "mobile number (e.g. +44 for UK numbers)");
        emailField = new LabeledTextField(0, 0, 128, TextField.EMAILADDR, "", "Done", "Back", "email address");
        // Takes the panel's width so the text fits inside it; the height is given as -1.
        termsText = new ScrollTextPanel(0, 0, panel.getWidth2(), -1, "By clicking OK you agree to our T&C's on bravelio.com");

        termsText.setScrollable(false);

        panel.addItem(usernameField);
        panel.addItem(passwordField);
        panel.addItem(confirmField);
        panel.addItem(mobileField);
        panel.addItem(emailField);
        panel.addItem(termsText);

        form.add(panel);

        panel.setCyclic(false);

        statusTitle = new Label("join bravelio");
        form.add(statusTitle);

        BraveLioMIDlet.renderThread.add(statusTitle);

        FooterBar footer = new FooterBar("OK", "Back", 11, 12);
        form.add(footer);
    }

    public LockableList getForm() {return(form);}

    public void handleCommand(int cmd) {
        switch (cmd) {
            case 11: {
                // The checks run in a fixed order, and the first one that fails decides the
                // message. Example: username "ab" with every other field empty reports the length
                // rule, not the empty fields. "Alice" with the password "alice" fails the next
                // check, because case is ignored there.
                if (hasShortFields()) {
                    TextRenderer.showDialog("The password and user name must be at least 3 characters long.", "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
                    return;
                }

                if (usernameMatchesPassword()) {
                    TextRenderer.showDialog("Your user name and password can't be the same thing.", "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
                    return;
                }

                if (anyFieldEmpty()) {
                    TextRenderer.showDialog("You must fill in all the fields.", "error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
                    return;
                }

                if (!passwordsMatch()) {
                    TextRenderer.showDialog("Your passwords do not match.", "error", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                }

                // sign up

                try {
                    // The title is marked busy before the request. An exception thrown by signUp
                    // goes to onError with the exception's class name as the message.
                    statusTitle.setBusy(true);

                    BraveLioMIDlet.session.signUp(usernameField.getText(), passwordField.getText(), mobileField.getText(), emailField.getText(), this);

                } catch (Exception e) {
                    e.printStackTrace();
                    onError((byte) 0, e.getClass().getName());
                }
                break;
            }

            case 12: {
                // back to login

                ScreenStack.getInstance().clearAll();
                // The stack is emptied first, so Back leaves no sign-up screen beneath the welcome
                // screen.
                ScreenStack.getInstance().pushScreen(new WelcomeScreen(), 2, BraveLioMIDlet.canvas);
                break;
            }
        }
    }

    private boolean usernameMatchesPassword() {
        return usernameField.getText().toLowerCase().equals(passwordField.getText().toLowerCase());
    }

    private boolean hasShortFields() {
        return usernameField.getText().length() < 3 || passwordField.getText().length() < 3;
    }

    private boolean passwordsMatch() {
        return passwordField.getText().equals(confirmField.getText());
    }

    private boolean anyFieldEmpty() {
        return (usernameField.isEmpty() || passwordField.isEmpty() || confirmField.isEmpty() || mobileField.isEmpty() || emailField.isEmpty());
    }

    public void onResult(Object response) {
        if (response instanceof Byte) {
            statusTitle.setBusy(false);

            // Both prompts are queued before the main menu is pushed, so that screen has them when
            // it shows. They carry ids 11 and 20.
            BraveLioMIDlet.mainMenuScreen.queueDialog("Welcome to bravelio!", "To get started you should add your IM (e.g. MSN, Yahoo, AIM or ICQ) account. Add this now?",
                      11);

            BraveLioMIDlet.mainMenuScreen.queueDialog("Find friends on bravelio", "Import your phone contacts and we'll connect you with friends on bravelio. Import contacts now?",
                      20);

            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 1, BraveLioMIDlet.canvas);

            // login

            BraveLioMIDlet.session.login(usernameField.getText(), passwordField.getText(), false);
        } else {
            try {
                Configuration cfg = Configuration.getInstance();

                // Networking is switched off and the new credentials saved before the queue runs
                // and the session connects.
                cfg.networkEnabled = false;
                cfg.username = usernameField.getText();
                cfg.password = passwordField.getText();

                Configuration.save();
                RequestQueue queue = RequestQueue.getInstance();

                queue.processQueue();


                BraveLioMIDlet.session.connect(this);

            } catch (Exception e) {
                e.printStackTrace();
                onError((byte) 0, e.getClass().getName());
            }
        }
    }

    /**
     * Unlike the thread screen, this shows the given message text itself.
     */
    public void onError(byte errType, String errorMessage) {
        statusTitle.setBusy(false);
        TextRenderer.showDialog(errorMessage, "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
    }
}
