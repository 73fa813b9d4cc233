/*
 * Sleeps in one-second steps while ScreenStack.pending is true, then ends.
 */
package unnamed;

class KeepAliveThread extends Thread {

    private KeepAliveThread() {
    }

    public void run() {
        Runtime.getRuntime();
        while (ScreenStack.pending) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
    }
}
