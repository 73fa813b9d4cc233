/*
 * Wraps a callback so that a successful result starts a login with the configured username and
 * password, handing the wrapped listener on to receive the login outcome, while errors go straight
 * to the listener when one is set.
 */
package unnamed;

class CallbackGuard implements Callback 
{
    private final Callback listener;
    private final MessageService sender;

    CallbackGuard(MessageService senderRef, Callback target) {
        this.sender   = senderRef;
        this.listener = target;
    }

    public void onError(byte stage, String description) {
        if (listener != null) {
            listener.onError(stage, description);
        }
    }

    public void onResult(Object payload) {
        try {
            sender.login(Configuration.getInstance().username, Configuration.getInstance().password, listener);
        } catch (Exception err) {
            if (listener != null) {
                // A login that throws is reported as stage -126 with the exception's class name as
                // the description.
                listener.onError((byte) -126, err.getClass().getName());
            }
        }
    }
}
