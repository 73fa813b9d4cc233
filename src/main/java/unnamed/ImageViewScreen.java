/*
 * Shows one decoded image centred on a 240 x 320 screen under a title, with an OK key that pops
 * back to the previous screen.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Image;

public class ImageViewScreen extends Screen {
    LockableList container = null;
    public Label title;

    public void release(int reason) {
        BraveLioMIDlet.renderThread.remove(this.title);
        this.container = null;
        this.title = null;
    }

    /**
     * o must be an Image.
     */
    public void show(int code, Object o) {
        Image img = (Image) o;
        // The image is centred but kept at least 5 pixels from the left and below the top bar plus
        // 8. A 300-wide image gives -30, so x becomes 5.
        int x = Math.max((240 - img.getWidth()) / 2, 5);
        int y = Math.max((320 - img.getHeight()) / 2, MainCanvas.topBarHeight + 8);
        this.container = new LockableList();
        this.title = new Label("View Image");
        this.container.add(this.title);
        // OK sends command 12, which is handled below.
        this.container.add(new FooterBar("OK", "", 12, 0));
        this.container.add(new ImageView(x, y, img));
    }

    public LockableList getForm() {
        return this.container;
    }

    public void handleCommand(int cmd) {
        switch (cmd) {
            case 12:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                return;
            default:
                return;
        }
    }
}
