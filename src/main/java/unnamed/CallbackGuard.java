package unnamed;

class CallbackGuard implements Callback 
{
    private final Callback listener;
    private final MessageService sender;

    CallbackGuard(MessageService senderRef, Callback target) {
        this.sender   = senderRef;
        this.listener = target;
    }

    public void onStatus(byte stage, String description) {
        if (listener != null) {
            listener.onStatus(stage, description);
        }
    }

    public void send(Object payload) {
        try {
            sender.request(Configuration.getInstance().username, Configuration.getInstance().password, listener);
        } catch (Exception err) {
            if (listener != null) {
                listener.onStatus((byte) -126, err.getClass().getName());
            }
        }
    }
}
