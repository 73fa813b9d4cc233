package unnamed;

/** Animates ConnectScreen's status while the first connection is made. */
public class ConnectingThread extends Thread {

    public volatile boolean stopped, cancelled, connected;

    public void run() {
        int dots = 0;
        while (!stopped && !cancelled && !connected) {
            Label view = ConnectScreen.statusView;
            // Cycles through zero to three dots every half second: with dots at 5, 5 % 4 gives
            // "connecting.".
            if (view != null) view.setText("connecting" + "...".substring(0, dots++ % 4));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the animation.
                return;
            }
        }
    }
}
