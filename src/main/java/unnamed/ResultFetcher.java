/*
 * Runs one connector request on its own thread and publishes the returned id through a volatile
 * field; getResult spins until that field is set. On any exception the result becomes the id (-1,
 * -1, -1) so that waiters return, and the handler's onError gets code 0 with the exception's class
 * name and message.
 */
package unnamed;

class ResultFetcher implements Runnable {

    private byte kind;
    private Object[] args;
    private int start;
    private int length;
    private Callback handler;
    private volatile AppInstanceId result;
    private final MessageService owner;

    public AppInstanceId getResult() {
        while(this.result == null){}
        return result;
    }

    public ResultFetcher(MessageService owner, byte kind, Object[] args, int start, int length, Callback handler) {
        this.owner = owner;
        this.kind = kind;
        this.args = args;
        this.start = start;
        this.length = length;
        this.handler = handler;
    }

    public void run() {
        try{
            this.result = this.owner.connector.request(kind, start, length, Packet.args(args), this.handler);
            this.owner.connect();
        }catch(Exception e){
            result = new AppInstanceId(-1, -1, -1L);
            handler.onError((byte) 0, e.getClass().getName() + " " + e.getMessage());
        }
    }
}
