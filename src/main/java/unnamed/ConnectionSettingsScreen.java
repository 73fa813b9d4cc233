/*
 * Builds and drives a small connection settings form. show assembles a scrolling AnimatedList with
 * a keep-signed-in check box and a connect/disconnect row, plus a header Label and a footer bar,
 * and registers the list and header with the render thread. handleCommand reacts to the ids wired
 * into those widgets: 12 saves the check box into Configuration and closes the screen, 11 just
 * closes it, and 13 toggles the session connection. Connection attempts report back through
 * onResult or onError, which clear the header's busy state and relabel the connect row. release
 * undoes the render-thread registration.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.io.IOException;

/**
 * Settings screen for auto login and the connection.
 */

 public class ConnectionSettingsScreen extends Screen implements Callback {
    LockableList menu = null;
    SelectionMenu signInItem = null;
    public Label header;
    LabeledCheckBox keepSignedInBox;
    WrappedLabel connectButton;
    AnimatedList settingsScreen;
    /**
     * Removes the two widgets that show added to the render thread and drops the references;
     * callbacks that arrive afterwards see connectButton as null.
     */
    public void release(int index) {
        BraveLioMIDlet.renderThread.remove(settingsScreen);
        BraveLioMIDlet.renderThread.remove(header);
        keepSignedInBox = null;
        connectButton = null;
        menu = null;
    }
    public void show(int index,Object data){
        menu = new LockableList();
        // The list sits under the top bar and spans the content height, 230 pixels wide starting
        // at x 5.
        settingsScreen = new AnimatedList(5,MainCanvas.topBarHeight,230,MainCanvas.contentHeight);
        settingsScreen.setHighlightColor(0xceff9c);
        settingsScreen.setSkipUnselectable(true);
        BraveLioMIDlet.renderThread.add(settingsScreen);
        String[] selections=ChoiceLabels.transportOptions;
        settingsScreen.addItem( new TextLabel("Auto login",0,0,Fonts.defaultFont));
        // The check box starts from Configuration's proxyEnabled flag, and case 12 of
        // handleCommand writes it back to that same flag.
        keepSignedInBox=new LabeledCheckBox(0,0,0,Configuration.getInstance().proxyEnabled,"Always keep me signed in",true);
        settingsScreen.addItem(keepSignedInBox);
        settingsScreen.addItem( new TextLabel("Connection:",0,0,Fonts.defaultFont));
        // The label is chosen from the session state when the screen is shown; case 13 and the
        // callbacks keep it in step afterwards, and the id 13 on this row selects that case.
        if (BraveLioMIDlet.session.isConnected())
            connectButton=new WrappedLabel(0,0,230,Fonts.defaultFont.getHeight(),13,"Disconnect now");
        else
            connectButton=new WrappedLabel(0,0,230,Fonts.defaultFont.getHeight(),13,"Connect now");
        settingsScreen.addItem(connectButton);
        this.header = new Label("Connection");
        BraveLioMIDlet.renderThread.add(header);
        menu.add(this.header);
        settingsScreen.setSkipUnselectable(true);
        // Index 0 is the "Auto login" text, so index 1 starts the selection on the check box.
        settingsScreen.setSelectedIndex(1);
        settingsScreen.snapToSelected();

        menu.add(settingsScreen);
        // The footer's ids 12 and 11 select the save-and-close and close branches of
        // handleCommand.
        menu.add(new FooterBar("Done","Cancel",12,11));
    }
    public LockableList getForm() {
        return menu;
    }
    public void handleCommand(int commandId){
        switch (commandId) {
            case 12:
                Configuration.getInstance().proxyEnabled=keepSignedInBox.isChecked();
                try {
                    // If saving throws, the dialog is shown and the method returns, so the screen
                    // stays open.
                    Configuration.save();        
                }
                catch (Exception e){
                TextRenderer.showDialog("Sorry, we were unable to save your settings, you can try again, or you can select back and try again later.","Ooops...",BraveLioMIDlet.okChoice,0,0,1,true);
                    return;
                }
            // Case 12 also reaches here after a successful save, since it has no break.
            case 11:
                // Pops this screen and redraws the one underneath.
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                // Only after a successful save while offline is the user told the change waits for
                // a connection.
                if (commandId == 12 && !BraveLioMIDlet.session.isConnected())
                    TextRenderer.showDialog("Your changes will only take place once you go online.","Note",BraveLioMIDlet.okChoice,0,0,1,true);
                break;
            case 13:
                if (BraveLioMIDlet.session.isConnected()) {
                    // A failing disconnect is ignored and the row still switches back to "Connect
                    // now".
                    try {
                        BraveLioMIDlet.session.disconnect();
                    }
                    catch (Exception e) {
                    }
                    this.connectButton.setText("Connect now");
                }
                else
                    try {
                        // This screen is the callback; the busy marker and "Connecting..." are set
                        // only if connect returns without throwing, otherwise nothing visible
                        // changes.
                        BraveLioMIDlet.session.connect(ConnectionSettingsScreen.this);
                        this.header.setBusy(true);
                        this.connectButton.setText("Connecting...");
                    } catch (Exception e47) {
                    }
                break;
        }
    }
    public void onResult(Object result) {
        header.setBusy(false);
        // connectButton is null once release has run, so a late result must not touch it.
        if (connectButton != null)
            this.connectButton.setText("Disconnect now");
        TextRenderer.showDialog("Connected.","Success!",BraveLioMIDlet.okChoice,0,0,1,true);
    }
    public void onError(byte errorCode, String errorText) {        
        header.setBusy(false);
        if (connectButton != null)
            this.connectButton.setText("Connect now");
        TextRenderer.showDialog("We couldn't connect you.","Ooops...",BraveLioMIDlet.okChoice,0,0,1,true);
    }
    
}
