package unnamed;

import java.util.Vector;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;

public class ImAccountChoiceScreen extends Screen {
    LockableList form = null;
    AnimatedList accountList;

    /**
     * Removes the list that show added to the render thread.
     */
    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(accountList);
        this.form = null;
        this.accountList = null;
    }

    public void show(int mode, Object data) {
        accountList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        accountList.setHighlightColor(0xCEFF9C);
        accountList.setAnimated(true);
        BraveLioMIDlet.renderThread.add(accountList);
        this.form = new LockableList();
        this.form.add(accountList);
        this.form.add(new Label("choose IM account"));

        Vector accounts = BraveLioMIDlet.session.imState.accounts;
        // Only accounts with extra == 2 are offered. Each row's command opens addImContactScreen
        // with that account.
        for (int i = 0; i < accounts.size(); i++) {
            ImAccount account = (ImAccount) accounts.elementAt(i);
            if (account.extra == 2) {
                int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.addImContactScreen, account, 1);
                accountList.addItem(new ListRow(0, 0, 230, 24, callbackId, account.name, ContactEntry2.computeSlot(account.group, 0)));
            }
        }

        this.form.add(new FooterBar("Select", "Back", 17, 16));
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        switch (command) {
            // Back pops this screen and redraws the one beneath.
            case 16:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                return;
            case 17:
                // Select is handled as a FIRE key press on the list.
                accountList.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
                return;
        }
    }
}
