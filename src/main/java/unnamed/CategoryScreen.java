package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import com.bravelio.midlet.BraveLioMIDlet;

public class CategoryScreen extends Screen {
    LockableList form = null;
    int mode = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void release(int reason) {
        this.form = null;
    }

    public void show(int cause, Object data) {
        String text = "No help available yet.";
        // data names the help record as "help" plus its string form. Without that record the
        // placeholder text is shown.
        byte[] stored = new RecordStoreWrapper("help" + data).loadData();
        if (stored != null) {
            // The stored object must be a QuestionnaireRecord; its questions are shown separated
            // by blank lines.
            QuestionnaireRecord help = (QuestionnaireRecord) StoredObject.fromStream(new DataInputStream(new ByteArrayInputStream(stored)));
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < help.questions.length; i++) {
                buf.append(help.questions[i]).append("\n\n");
            }
            text = buf.toString();
        }
        this.form = new LockableList();
        this.form.add(new ScrollText(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight, text));
        this.form.add(new Label("help"));
        // Command 16 sits under the Back label in both layouts, and handleCommand acts only on it.
        if (mode == 1) {
            this.form.add(new FooterBar("Back", "Exit", 16, 1));
        } else {
            this.form.add(new FooterBar("", "Back", 0, 16));
        }
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        // Pops this screen and shows the stack again on the shared canvas.
        if (command == 16) {
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
    }
}
