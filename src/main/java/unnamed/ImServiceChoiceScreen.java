package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;

/**
 * Lists the IM services so the user can pick one for a new account.
 */
public class ImServiceChoiceScreen extends Screen {
    LockableList form = null;
    AnimatedList imList;

    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(imList);
        this.form = null;
        this.imList = null;
    }

    public void show(int mode, Object data) {
        imList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        imList.setHighlightColor(0xCEFF9C);
        imList.setAnimated(true);
        BraveLioMIDlet.renderThread.add(imList);
        this.form = new LockableList();
        Label titleLabel = new Label("choose im");
        this.form.add(imList);
        this.form.add(titleLabel);
        // The ready message is turned on while choosing and turned off again by Back.
        BraveLioMIDlet.imAccountScreen.setShowReadyMessage(true);

        // Data that is not a StoredObject array gives an empty list. Every element must be a
        // ServiceDescriptor or the cast throws.
        if ((data instanceof StoredObject[])) {
            StoredObject[] arr = (StoredObject[]) data;
            for (int i = 0; i < arr.length; i++) {
                ServiceDescriptor service = (ServiceDescriptor) arr[i];
                // Each row registers its own callback carrying its service, so choosing a row
                // opens the account screen for that service.
                int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.imAccountScreen, service, 1);
                ListRow row = new ListRow(0, 0, 230, 24, callbackId, service.name, ContactEntry2.computeSlot(service.iconSet, 0));
                imList.addItem(row);
            }
        }

        FooterBar footer = new FooterBar("Select", "Back", 17, 16);
        this.form.add(footer);
    }

    public LockableList getForm() {
        return this.form;
    }


    public void handleCommand(int command) {
        switch (command) {
            case 16:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                BraveLioMIDlet.imAccountScreen.setShowReadyMessage(false);
                return;
            case 17:
                // Select is sent as a fire key to the list, so the highlighted row's callback
                // runs.
                imList.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
                return;
        }
    }
}
