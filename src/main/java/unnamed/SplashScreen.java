/*
 * Splash screen that shows a logo on a coloured background with a progress indicator. The
 * three-argument constructor also starts a DelayedTask on this screen. getForm rebuilds the form
 * on each call, and stopAnimation sets the task's cancelled flag.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class SplashScreen extends Screen {
    int nextCommand;
    int delay;
    String title;
    ProgressIndicator footer;
    DelayedTask animator = null;
    ImageView logo;

    public SplashScreen(String title) {
        this.title = title;
    }

    /**
     * nextCommand is the callback number registered for nextScreen, or 1 when there is none; 1 is
     * the command handleCommand treats as exiting.
     */
    public SplashScreen(String title, Screen nextScreen, int timeout) {
        if (nextScreen == null) {
            this.nextCommand = 1;
        } else {
            this.nextCommand = CallbackRegistry.getInstance().registerCallback(nextScreen, 2);
        }
        this.delay = timeout;
        this.title = title;
        // The task starts at once, before the screen is shown.
        this.animator = new DelayedTask(this);
        this.animator.start();
    }

    public void release(int reason) {
        this.title = null;
        this.logo = null;
        this.footer = null;
        this.animator = null;
    }

    public void show(int code, Object data) {
    }

    public LockableList getForm() {
        LockableList container = new LockableList();
        // Any exception leaves the form with whatever parts were added before it.
        try {
            this.logo = new ImageView(0, 0, this.title);
            ColorBlock bg = new ColorBlock(10870371, 0, 0, 240, 320);
            container.add(bg);
            container.add(this.logo);
            TextLabel beta = new TextLabel("Beta", 3, 3, Fonts.defaultFont);
            container.add(beta);
            this.footer = new ProgressIndicator(5, 295);
            // The indicator is centred on the 240-wide screen at y 295.
            this.footer.setX((240 - this.footer.getWidth2()) / 2);
            BraveLioMIDlet.renderThread.add(this.footer);
            container.add(this.footer);
        } catch (Exception e) {
        }
        return container;
    }

    public void handleCommand(int cmd) {
        if (cmd == 1) {
            // Ends the MIDlet.
            BraveLioMIDlet.instance.notifyDestroyed();
        }
    }

    public void stopAnimation() {
        // Does nothing when animator is null, that is for a splash built with the title-only
        // constructor or after release.
        if (this.animator != null) {
            this.animator.cancelled = true;
        }
    }
}
