package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

/**
 * The splash screen's timer: after owner.delay ms it sends owner.nextCommand (the id of
 * the next screen) to the canvas, unless cancelled.
 */
public class DelayedTask extends Thread {
    SplashScreen owner;
    boolean cancelled = false;

    public DelayedTask(SplashScreen owner) {
        this.owner = owner;
    }

    /**
     * An interrupt only ends the wait early. The command is still sent unless cancelled was set
     * before the wait ended.
     */
    public void run() {
        try {
            Thread.sleep(owner.delay);
        } catch (InterruptedException e) {
        }
        if (!cancelled) {
            BraveLioMIDlet.canvas.onCommand(owner.nextCommand);
        }
    }
}
