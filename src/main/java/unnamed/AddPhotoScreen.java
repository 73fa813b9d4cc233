/*
 * Runs a camera capture screen. show builds a titled list with a Capture/Cancel footer and, in
 * mode 1, starts the camera. Command 11 takes a 640x480 snapshot on a background thread, and
 * commands 12 or 13 pop the screen. A successful snapshot is registered for the photo review
 * screen and pushed onto the screen stack. A MediaException or SecurityException instead pops this
 * screen and shows a dialog. The static capturing flag blocks commands while a capture thread
 * runs.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.media.MediaException;

public class AddPhotoScreen extends Screen implements Runnable {

    LockableList form = null;
    Label title = null;
    /**
     * Static, so every instance shares it; handleCommand sets it before the capture thread starts
     * and run's finally block clears it.
     */
    private static boolean capturing = false;

    public void release(int cause) {
        this.form = null;
        this.title = null;
        try {
            // A failure while stopping the camera is swallowed so that release still frees memory
            // and resumes rendering.
            BraveLioMIDlet.stopCamera();
        } catch (Exception e) {
        }
        System.gc();
        BraveLioMIDlet.renderThread.unpause();
    }

    public void show(int mode, Object param) {
        // Paused here and resumed in release, so each show should be balanced by one release.
        BraveLioMIDlet.renderThread.pause();
        this.form = new LockableList();
        this.title = new Label("add photo");
        this.form.add(this.title);
        this.form.add(new FooterBar("Capture", "Cancel", 11, 12));
        if (mode == 1) {
            BraveLioMIDlet.startCamera();
        }
    }

    public LockableList getForm() {
        return this.form;
    }

    public void handleCommand(int command) {
        // While a snapshot is in progress every command is dropped, cancel included.
        if (capturing) {
            return;
        }
        switch (command) {
            case 11:
                // Set on the command thread before the new thread starts, so a second 11 that
                // arrives before run begins is still ignored.
                capturing = true;
                title.setBusy(true);
                System.gc();
                // The snapshot runs off the command thread; run resets capturing and the busy
                // indicator when it finishes.
                new Thread(this).start();
                return;
            case 12:
            case 13:
                ScreenStack.getInstance().pop(1);
                ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
                break;
        }

    }

    public void run() {
        try {
            System.gc();
            String imgFmt = "width=640&height=480";
            // Blocking call that returns the image bytes; the two exception types are handled
            // below.
            byte[] jpeg = BraveLioMIDlet.videoControl.getSnapshot(imgFmt);
            BraveLioMIDlet.videoControl.setVisible(false);
            System.gc();
            // Registers the review screen together with the snapshot bytes under mode 1, then
            // pushes the resulting callback onto the stack.
            int msgId = CallbackRegistry.getInstance().registerWithData(
                    BraveLioMIDlet.photoReviewScreen, jpeg, 1);
            ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(msgId));
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        } catch (MediaException e) {
            e.printStackTrace();
            // On failure this screen is popped and redrawn before the explanatory panel is pushed
            // onto the canvas.
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            TextItem dialog = new SlidingPanel(Fonts.defaultFont.getHeight()>>1,MainCanvas.cellSize,240-Fonts.defaultFont.getHeight(),160,
                    "Something has gone wrong with adding the picture. Try deleting a photo from your handset.", "photo not added", "", 1);
            dialog.setSoftKeys(BraveLioMIDlet.okChoice, 0, 0);
            ((BaseCanvas) BraveLioMIDlet.canvas).push(dialog);
        } catch (SecurityException e) {
            e.printStackTrace();
            ScreenStack.getInstance().pop(1);
            ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
            TextItem dialog = new SlidingPanel(Fonts.defaultFont.getHeight()>>1,MainCanvas.cellSize,240-Fonts.defaultFont.getHeight(),160,
                    "To add a photo you need to allow pocketchat to access your mobile's camera.", "photo not added", "", 1);
            dialog.setSoftKeys(BraveLioMIDlet.okChoice, 0, 0);
            ((BaseCanvas) BraveLioMIDlet.canvas).push(dialog);
        } finally {
            // Runs after success and after both handled failures, so a later Capture command is
            // accepted again.
            capturing = false;
            this.title.setBusy(false);
        }
    }
}
