package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;

public class WebServiceChoiceScreen extends Screen {
    LockableList form = null;
    AnimatedList serviceList;

    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(serviceList);
        this.form = null;
        this.serviceList = null;
    }

    public void show(int mode, Object data) {
        serviceList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        serviceList.setHighlightColor(0xCEFF9C);
        serviceList.setAnimated(true);
        // release removes this list again, so each show must be followed by a release.
        BraveLioMIDlet.renderThread.add(serviceList);
        this.form = new LockableList();
        this.form.add(serviceList);
        this.form.add(new Label("choose web service"));

        // data must be a TimedRecord[] whose elements are all ServiceInfo, or the casts throw.
        TimedRecord[] arr = (TimedRecord[]) data;
        for (int i = 0; i < arr.length; i++) {
            ServiceInfo service = (ServiceInfo) arr[i];
            // Each row carries its own callback id bound to its service; the row id is 13.
            int callbackId = CallbackRegistry.getInstance().registerWithData(BraveLioMIDlet.webAccountScreen, service, 1);
            serviceList.addItem(new ListRow(0, 0, 230, 24, callbackId, service.name, 13));
        }

        this.form.add(new FooterBar("Select", "Back", 17, 16));
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        switch (command) {
            case 16:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                return;
            case 17:
                // OK sends FIRE to the selected row, the same as pressing the centre key on it.
                serviceList.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
                return;
        }
    }
}
