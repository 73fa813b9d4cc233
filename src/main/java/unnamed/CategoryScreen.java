package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class CategoryScreen extends Screen {
    LockableList form = null;
    AnimatedList helpList;
    int mode = 0;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void release(int reason) {
        BraveLioMIDlet.renderThread.remove(helpList);
        this.form = null;
        this.helpList = null;
    }

    public void show(int cause, Object data) {
        helpList = new AnimatedList(5, 8 + MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        helpList.setHighlightColor(0xCEFF9C);
        BraveLioMIDlet.renderThread.add(helpList);
        this.form = new LockableList();
        this.form.add(helpList);
        this.form.add(new Label("help"));

        QuestionnaireRecord help = BraveLioMIDlet.session.getHelpItem(((Integer) data).intValue());
        if (help == null) {
            helpList.addItem(new ScrollText(0, 0, 230, -1, "No help available yet."));
        } else {
            for (int i = 0; i < help.questions.length; i++) {
                helpList.addItem(new ScrollText(0, 0, 230, -1, help.questions[i]));
            }
        }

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
        if (command == 16) {
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        }
    }
}
