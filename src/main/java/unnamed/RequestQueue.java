package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Outgoing packet queue shared through getInstance. Records stay queued until acknowledge confirms
 * the batch that buildPayload read.
 */
public class RequestQueue
{
    public static boolean enabled = true;

    private static RequestQueue instance;

    private Vector records;

    private int readIndex;

    // 0/1: hello packet pending/sent, 2/3: login packet pending/sent, 4: queued records are sent
    private int state;

    public Callback pendingListener;


    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }


    public RequestQueue() {
        if (enabled) {
            try {
                // A store that cannot be read leaves the queue empty rather than failing
                // construction.
                this.records = QueueRecord.loadAll();
            } catch (RecordStoreException e) {
                this.records = new Vector();
            }
        } else {
            this.records = new Vector();
        }
        this.state = 4;
    }


    public void restartHandshake() {
        this.state = 0;
    }


    public void enqueue(Packet packet)
            throws IOException {
        // Hello and login packets are never stored. Only the state changes, and buildPayload
        // rebuilds them from Configuration.
        switch (packet.getByte(0)) {
            case Packet.HELLO:
                this.state = 0;
                break;
            case Packet.LOGIN:

                this.state = 2;
                break;
            default:

                try {
                    QueueRecord record = new QueueRecord(packet.toBytes(), isPersistent(packet));

                    this.records.addElement(record);
                } catch (RecordStoreException e) {
                    throw new IOException(e.getMessage());
                }
        }
    }


    public void acknowledge() throws RecordStoreException {
        if ((this.state == 0) || (this.state == 2))
            return;
        if (this.state == 1) {

            // Once the hello is confirmed, log in next only when both credentials are set.
            if ((Configuration.getInstance().username != null) && (Configuration.getInstance().password != null)) {

                this.state = 2;
            } else {

                this.state = 4;
            }
        } else {
            if (this.state == 3) {

                this.state = 4;
                return;
            }


            // Sent records leave the vector and readIndex is reset before the store removals,
            // which may throw.
            Vector vector = new Vector();

            for (int i = 0; i < this.readIndex; i++) {

                vector.addElement(this.records.elementAt(0));
                this.records.removeElementAt(0);
            }


            this.readIndex = 0;


            for (int i = 0; i < vector.size(); i++) {

                ((QueueRecord) vector.elementAt(i)).remove();
            }
        }
    }


    /**
     * Rewinds reading so unconfirmed records go out again, and an unconfirmed hello or login is
     * rebuilt.
     */
    public void rollback() {
        this.readIndex = 0;
        if (this.state == 1) {
            this.state = 0;
        } else if (this.state == 3) {

            this.state = 2;
        }
    }


    private Packet nextRecord()
            throws RecordStoreException {
        if (this.readIndex >= this.records.size()) {
            return null;
        }
        // Advancing readIndex only marks the record as read. It stays queued until acknowledge.
        return Packet.fromBytes(((QueueRecord) this.records.elementAt(this.readIndex++)).getData());
    }


    /**
     * Drops every record and the store. A store that does not exist yet counts as already cleared.
     */
    public void processQueue() throws RecordStoreException {
        this.state = 4;
        this.readIndex = 0;
        this.records.removeAllElements();
        try {
            QueueRecord.clearStore();
        }
        catch (RecordStoreNotFoundException e) {
        }
    }


    public boolean isEmpty() {
        // A pending handshake counts as work even with no records.
        return (this.state == 4) && (this.records.isEmpty());
    }


    private static boolean isPersistent(Packet packet)
            throws EOFException {
        if (!enabled) {
            return false;
        }
        switch (packet.getByte(0)) {
            case Packet.OBJECT:
            case Packet.STATUS:
                return true;
        }
        return false;
    }


    public byte[] buildPayload(ConnectionWorker worker, int maxRecords, boolean withSession, int terminatorValue)
            throws IOException, RecordStoreException {
        // Building a payload confirms the previous batch, so a failed send must call rollback
        // before the next build.
        acknowledge();


        int written = 0;

        ByteArrayOutputStream out = new ByteArrayOutputStream();


        if (withSession) {
            out.write(worker.createSessionMessage().toBytes());
            maxRecords--;
        }


        // One slot is kept for the terminator and one for the session message. For example,
        // maxRecords 10 with a session leaves 8 records.
        maxRecords--;


        // During the handshake no queued records are sent. The payload is only the handshake
        // packets plus the terminator.
        if ((this.state == 0) || (this.state == 1)) {

            Packet packet = Packet.create((Configuration.getInstance()).appId,
                    (Configuration.getInstance()).accessId);

            packet.encode();

            out.write(packet.toBytes());

            this.state = 1;

        }
        else
        if ((this.state == 2) || (this.state == 3)) {

            // The listener is scheduled once with a 180000 ms delay, then cleared.
            if (this.pendingListener != null) {
                System.out.println(" AUTOMATIC HACK ");
                TimedCallbacks.setSecondHandler(pendingListener, 180000L);
                pendingListener = null;
            }

            Packet imagePacket = (Configuration.getInstance()).buildImageFormat();

            Packet loginPacket = Packet.create((Configuration.getInstance()).username,
                    (Configuration.getInstance()).password);

            imagePacket.encode();

            loginPacket.encode();

            out.write(imagePacket.toBytes());

            out.write(loginPacket.toBytes());

            this.state = 3;

        }
        else
        {
            // a limit of zero or less sends every queued record
            while ((maxRecords <= 0) || (written < maxRecords)) {
                Packet packet;

                if ((packet = nextRecord()) == null) {
                    break;
                }
                packet.encode();



                out.write(packet.toBytes());

                written++;
            }



            Packet packet = Packet.createTerminator(terminatorValue);
            packet.encode();

            out.write(packet.toBytes());

            return out.toByteArray();
        }


        Packet packet = Packet.createTerminator(terminatorValue);
        packet.encode();

        out.write(packet.toBytes());
        return out.toByteArray();
    }
}
