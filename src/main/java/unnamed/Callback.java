package unnamed;

public interface Callback
{
    void onResult(Object result);

    /**
     * Receives a failure as a byte code and a message.
     */
    void onError(byte code, String message);
}
