/*
 * Shows a captured photo, scaled to width 230 and centred, with a footer that depends on the mode.
 * Command 11 either uploads the bytes as the profile photo and returns to the account screen, or,
 * when uploads are off, hands them to the message composer. Commands 12 and 13 drop the bytes,
 * restart the camera and return to the previous screen. A static busy flag, shared by all
 * instances, ignores commands while command 11 runs.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Image;

public class PhotoReviewScreen extends Screen {

    /**
     * Chooses which branch command 11 takes; it is set through setUploadAllowed and defaults to
     * true.
     */
    private boolean uploadAllowed = true;
    private static boolean busy = false;
    LockableList form;
    Label title;
    private byte[] imageData;

    public void release(int reason) {
        form = null;
        title = null;
        imageData = null;
    }

    public void show(int mode, Object imageObj) {
        // Resumes the shared render thread, which the capture screen pauses in its show.
        BraveLioMIDlet.renderThread.unpause();

        imageData = (byte[]) imageObj;
        // If scaling returns null, only the title and footer are shown.
        Image img = ImageScaler.scaleToWidth(imageData, 230);
        ImageItem imageItem = null;
        if (img != null) {
            // Height 172 gives a top of (320-172)/2 = 74 unless topBarHeight + 10 is larger; width
            // 230 gives x = (240-230)/2 = 5.
            int imgTop = Math.max((320 - img.getHeight()) / 2, MainCanvas.topBarHeight + 10);
            imageItem = new ImageItem((240 - img.getWidth()) / 2, imgTop, img);
        }

        title = new Label("photo capture");
        this.form = new LockableList();
        this.form.add(title);

        if (imageItem != null) {
            this.form.add(imageItem);
        }

        // In mode 3 the Edit label is paired with 12 and Back with 11; in any other mode Keep gets
        // 11 and Try again gets 12.
        if (mode == 3) {
            this.form.add(new FooterBar("Edit", "Back", 12, 11));
        } else {
            this.form.add(new FooterBar("Keep", "Try again", 11, 12));
        }
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int action) {
        if (busy) {
            return;
        }
        switch (action) {
            case 11:
                try {
                    busy = true;
                    this.title.setBusy(true);
                    BraveLioMIDlet.renderThread.unpause();
                    // Upload path: after uploadPhoto the stack is cleared, the account screen is
                    // pushed through a mode-2 callback, and a confirmation panel is shown on top.
                    if (this.uploadAllowed) {
                        BraveLioMIDlet.session.uploadPhoto(this.imageData, true);
                        ScreenStack.getInstance().clearAll();
                        int callerId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.myAccountScreen, 2);
                        ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(callerId));
                        ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                        TextItem dialog = new SlidingPanel(Fonts.defaultFont.getHeight()>>1,MainCanvas.cellSize,240-Fonts.defaultFont.getHeight(),160,
                                "Your profile now has a photo", "photo added", "", 1);
                        dialog.setSoftKeys(BraveLioMIDlet.okChoice, 0, 0);
                        ((BaseCanvas) BraveLioMIDlet.canvas).push(dialog);
                    } else {
                        // Message path: the bytes go to the shared lock field, the composer body
                        // gets a size suffix in whole kilobytes (50000 bytes gives 48k by integer
                        // division), and two screens are popped.
                        BraveLioMIDlet.lock = imageData;
                        BraveLioMIDlet.messageComposer.bodyField.setSuffix(" ~25~ (" + this.imageData.length / 1024 + "k)");
                        BraveLioMIDlet.messageComposer.enablePhotoCommands();
                        ScreenStack.getInstance().pop(1);
                        ScreenStack.getInstance().pop(1);
                        ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                    }
                    // Reached only when nothing above threw; the bytes are dropped to free memory.
                    imageData = null;
                    System.gc();
                } finally {
                    busy = false;
                    if (title != null) {
                        this.title.setBusy(false);
                    }
                }
                break;
            case 12:
                // Command 12 pauses rendering and then falls through into 13's shared path, while
                // 13 alone leaves the render thread running.
                BraveLioMIDlet.renderThread.pause();
            case 13:
                imageData = null;
                BraveLioMIDlet.startCamera();
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                break;
        }
    }

    public void setUploadAllowed(boolean uploadAllowed) {
        this.uploadAllowed = uploadAllowed;
    }
}
