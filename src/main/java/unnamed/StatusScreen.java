package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class StatusScreen extends Screen {
    LockableList form = null;
    AnimatedList statusList;

    public void release(int mode) {
        // Every list added to the render thread in show must be removed here, or it keeps being
        // ticked after the screen goes.
        BraveLioMIDlet.renderThread.remove(statusList);
        this.form = null;
        this.statusList = null;
    }

    public void show(int mode, Object data) {
        statusList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        statusList.setHighlightColor(0xCEFF9C);
        BraveLioMIDlet.renderThread.add(statusList);
        this.form = new LockableList();
        this.form.add(statusList);
        this.form.add(new Label("IM status"));

        // One row per account, then an error row only when there is a last error.
        ItemSource rows = new SigninListModel(BraveLioMIDlet.session.imState.accounts);
        for (int i = 0; i < rows.getCount(); i++) {
            statusList.addItem(rows.getItem(i));
        }
        if (BraveLioMIDlet.session.imState.lastError != null) {
            statusList.addItem(new ScrollText(0, 0, 230, -1, "Last error: " + BraveLioMIDlet.session.imState.lastError.text));
        }

        // The left key gets no label and id 0; only 16 (Back) is handled.
        this.form.add(new FooterBar("", "Back", 0, 16));
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        if (command == 16) {
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
    }
}
