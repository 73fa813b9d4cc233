package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * The connection thread: keeps a socket to the server open, sends the request
 * queue's batches, hands each packet of the replies to the ServerLink, and on
 * failure backs off by the reconnect intervals, trying the next port.
 */
public class ConnectionWorker implements Runnable {

    private ServerLink link;
    private RequestQueue queue;
    private Handler handler;
    private volatile boolean running = true;
    private boolean acknowledged;
    private boolean waiting;
    private boolean slowMode;
    private int failures;
    private int port;
    private long sentAt;

    /**
     * The thread starts here, after link and queue are set, so run sees both.
     */
    public ConnectionWorker(ServerLink link, RequestQueue queue) throws RecordStoreException {
        this.link = link;
        this.queue = queue;
        new Thread(this).start();
    }

    /** True once the server has answered on the current socket. */
    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Ends a back-off wait at once. */
    public synchronized void forceRetryNow() {
        // The next back-off starts again at the first interval, and notify ends any wait in
        // progress.
        failures = 0;
        notify();
    }

    public synchronized void shutdown() {
        running = false;
        notify();
    }

    /** While set (IM sign-ins pending) the server may take long to answer. */
    public void setSlowMode(boolean slow) {
        slowMode = slow;
    }

    public Packet createSessionMessage() throws IOException {
        return Packet.create(Packet.SESSION);
    }

    public void run() {
        Configuration cfg = Configuration.getInstance();
        while (running) {
            try {
                TimedCallbacks.expireEntries();
                if (handler == null) {
                    short[] ports = cfg.socketPorts;
                    // Each failure moves port on, cycling through socketPorts. The mask reads the
                    // short as unsigned.
                    handler = new Transport(this, cfg.socketHost, ports[port % ports.length] & 0xFFFF, cfg.sessionPrefix);
                    // Every new socket starts the handshake again.
                    queue.restartHandshake();
                    waiting = false;
                }
                handler.receive();
                long now = System.currentTimeMillis();
                // Only one batch is out at a time. It is sent when the queue has work or nothing
                // was sent for readTimeout seconds, and no other is sent until END clears waiting.
                if (!waiting && (!queue.isEmpty() || now - sentAt > cfg.readTimeout * 1000L)) {
                    sentAt = now;
                    waiting = true;
                    handler.sendBatch(0, queue);
                } else if (waiting && now - sentAt > (slowMode ? 180000L : 30000L)) {
                    throw new IOException("no reply");
                } else {
                    Thread.sleep(20);
                }
            } catch (SecurityException e) {
                running = false;
                link.listener.fire(4);
            } catch (Exception e) {
                // Unacknowledged requests go back to the queue so they are sent on the next
                // socket.
                queue.rollback();
                acknowledged = false;
                if (handler != null) handler.reset();
                handler = null;
                port++;
                // With intervals 5, 10, 30 the waits are 5 s, then 10 s, then 30 s for every later
                // failure until a reply resets failures.
                long delay = 1000L * cfg.reconnectIntervals[Math.min(failures++, cfg.reconnectIntervals.length - 1)];
                synchronized (this) {
                    try {
                        // running is checked under the same lock that shutdown uses, so a shutdown
                        // just before the wait is not missed.
                        if (running) wait(delay);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        if (handler != null) handler.reset();
    }

    /** Hands one packet from the server to the ServerLink. */
    public void handleMessage(Packet p) throws RecordStoreException, IOException {
        DataInputStream in = p.body();
        // The first byte selects the reply type; a type not listed is ignored.
        switch (p.getByte(0)) {
            case Packet.END:
                // END closes a reply: the socket counts as answered, the next batch may go, and
                // the back-off restarts.
                acknowledged = true;
                waiting = false;
                failures = 0;
                break;
            case Packet.R_STAMP:
                // Java evaluates arguments left to right, so these reads follow the field order of
                // each packet.
                link.setStamp(in.readLong(), in.readInt());
                break;
            case Packet.R_LOGIN:
                link.handleLoginResult(in.readByte(), in.readUTF(), new AppInstanceId(in), in.readByte());
                break;
            case Packet.R_OBJECT:
                link.dispatch(StoredObject.fromStream(in));
                break;
            case Packet.R_ERROR:
                link.notifyError(in.readByte(), in.readUTF(), in.readUTF());
                break;
            case Packet.R_CODE:
                link.notifyCode(in.readInt());
                break;
            case Packet.R_COUNT:
                link.handleCount(in.readByte(), in.readUTF(), in.readLong(), in.readInt(), in.readByte());
                break;
            case Packet.R_QUERY:
                link.deliverReply(in.readByte(), in.readUTF(), in.readUTF(),
                        in.readBoolean() ? (ImageRecord) StoredObject.fromStream(in) : null);
                break;
            case Packet.R_SIGNUP:
                link.handleIdentity(in.readByte(), in.readUTF(), new AppInstanceId(in));
                break;
            case Packet.R_LIST:
                link.handleResult(in.readByte(), in.readUTF());
                break;
            case Packet.R_BATCH: {
                AppInstanceId id = new AppInstanceId(in);
                byte flags = in.readByte();
                byte status = in.readByte();
                String text = in.readUTF();
                int count = in.readInt();
                int score = in.readInt();
                StoredObject[] objects = new StoredObject[in.readInt()];
                for (int i = 0; i < objects.length; i++) objects[i] = StoredObject.fromStream(in);
                link.handleBatch(id, flags, status, text, count, score, objects);
                break;
            }
            case Packet.R_EVENT:
                link.dispatchEvent(new AppInstanceId(in), in.readUTF(), in.readUTF(), in.readByte());
                break;
            case Packet.R_IM_SIGNIN:
                link.handleImSignIn(new AppInstanceId(in), in.readByte(), in.readUTF());
                break;
            case Packet.R_DISCONNECT:
                link.handleImDisconnect(new AppInstanceId(in), in.readByte(), in.readUTF());
                break;
            case Packet.R_ACTION:
                link.routeAction(new AppInstanceId(in), in.readUTF(), in.readByte(), in.readUTF());
                break;
            case Packet.R_ROUTE:
                link.routeMessage(new AppInstanceId(in), in.readByte(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readByte());
                break;
            case Packet.R_FORWARD:
                link.forwardAction(new AppInstanceId(in), in.readUTF(), in.readByte(), in.readUTF());
                break;
        }
    }
}
