package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The persisted settings, kept in the RMS store "config".
 */
public class Configuration {

    private static Configuration instance;

    public String username, password, httpHost = "127.0.0.1", httpSignupHost = "127.0.0.1",
            socketHost = "127.0.0.1", socketSignupHost = "127.0.0.1";
    /**
     * ConnectionWorker tries the port lists in turn and reads each port as unsigned: a port of
     * 40000 is stored as -25536 and masked back to 40000.
     */
    public short[] httpPorts = {8080}, httpSignupPorts = {8080}, socketSignupPorts = {8081}, socketPorts = {8081};
    public boolean networkEnabled = true, cacheEnabled = true, proxyEnabled, debugLogging, secure,
            notifications, vibrate;
    public int appId, instanceId, keySequence, sampleRate, sampleDepth, sessionPrefix, lastConnectTime,
            imageWidth, imageHeight, cacheSize, channelCount, hourLimit, weekdayLimit;
    public long accessId, startTime, contactsRevision, helpRevision, blogsRevision, profileRevision, messagesRevision,
            sessionId, lastSyncTime;
    /**
     * readTimeout is in seconds. After that long without sending, ConnectionWorker sends a batch
     * even with an empty queue; 30 gives 30000 ms.
     */
    public byte readTimeout = 30, orientation, quality, compression, mode;
    /** reconnect intervals in seconds */
    public byte[] reconnectIntervals = {5, 10, 30};

    /**
     * Created on first use from the stored record; an unreadable record yields defaults.
     */
    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
            byte[] data = new RecordStoreWrapper("config").loadData();
            if (data != null) {
                try {
                    instance.read(new DataInputStream(new ByteArrayInputStream(data)));
                } catch (IOException e) {
                    // A fresh instance replaces the partly read one, so stored and default fields
                    // are never mixed.
                    instance = new Configuration();
                }
            }
        }
        return instance;
    }

    public static void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            getInstance().write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // On a write error nothing is saved, and the stored record stays as it was.
            return;
        }
        new RecordStoreWrapper("config").saveData(bytes.toByteArray());
    }

    /** The DEVICE packet sent before each login. */
    public Packet buildImageFormat() throws IOException {
        return Packet.device(imageWidth, imageHeight);
    }

    /**
     * Record layout, which read must follow in the same order: six strings with presence flags,
     * four port lists, seven booleans, thirteen ints, nine longs, five bytes, then the intervals.
     * A new field goes in the same place in both methods.
     */
    private void write(DataOutputStream out) throws IOException {
        String[] s = {username, password, httpHost, httpSignupHost, socketHost, socketSignupHost};
        for (int i = 0; i < s.length; i++) {
            // A flag marks null, since writeUTF cannot take one.
            out.writeBoolean(s[i] != null);
            if (s[i] != null) out.writeUTF(s[i]);
        }
        short[][] ports = {httpPorts, httpSignupPorts, socketSignupPorts, socketPorts};
        for (int i = 0; i < ports.length; i++) {
            // Each length is one signed byte, so a list must stay within 127 entries to read back.
            out.writeByte(ports[i].length);
            for (int j = 0; j < ports[i].length; j++) out.writeShort(ports[i][j]);
        }
        boolean[] b = {networkEnabled, cacheEnabled, proxyEnabled, debugLogging, secure, notifications, vibrate};
        for (int i = 0; i < b.length; i++) out.writeBoolean(b[i]);
        int[] n = {appId, instanceId, keySequence, sampleRate, sampleDepth, sessionPrefix, lastConnectTime,
                imageWidth, imageHeight, cacheSize, channelCount, hourLimit, weekdayLimit};
        for (int i = 0; i < n.length; i++) out.writeInt(n[i]);
        long[] l = {accessId, startTime, contactsRevision, helpRevision, blogsRevision, profileRevision, messagesRevision, sessionId, lastSyncTime};
        for (int i = 0; i < l.length; i++) out.writeLong(l[i]);
        out.write(new byte[] {readTimeout, orientation, quality, compression, mode});
        out.writeByte(reconnectIntervals.length);
        out.write(reconnectIntervals);
    }

    private void read(DataInputStream in) throws IOException {
        String[] s = new String[6];
        for (int i = 0; i < s.length; i++) s[i] = in.readBoolean() ? in.readUTF() : null;
        username = s[0]; password = s[1]; httpHost = s[2]; httpSignupHost = s[3]; socketHost = s[4]; socketSignupHost = s[5];
        short[][] ports = new short[4][];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = new short[in.readByte()];
            for (int j = 0; j < ports[i].length; j++) ports[i][j] = in.readShort();
        }
        httpPorts = ports[0]; httpSignupPorts = ports[1]; socketSignupPorts = ports[2]; socketPorts = ports[3];
        networkEnabled = in.readBoolean(); cacheEnabled = in.readBoolean(); proxyEnabled = in.readBoolean();
        debugLogging = in.readBoolean(); secure = in.readBoolean(); notifications = in.readBoolean(); vibrate = in.readBoolean();
        appId = in.readInt(); instanceId = in.readInt(); keySequence = in.readInt(); sampleRate = in.readInt();
        sampleDepth = in.readInt(); sessionPrefix = in.readInt(); lastConnectTime = in.readInt(); imageWidth = in.readInt();
        imageHeight = in.readInt(); cacheSize = in.readInt(); channelCount = in.readInt(); hourLimit = in.readInt();
        weekdayLimit = in.readInt();
        accessId = in.readLong(); startTime = in.readLong(); contactsRevision = in.readLong(); helpRevision = in.readLong();
        blogsRevision = in.readLong(); profileRevision = in.readLong(); messagesRevision = in.readLong(); in.readLong();
        lastSyncTime = in.readLong();
        readTimeout = in.readByte(); orientation = in.readByte(); quality = in.readByte(); compression = in.readByte();
        mode = in.readByte();
        // Uses the same one-byte count as write, with a range of 0 to 127.
        reconnectIntervals = new byte[in.readByte()];
        in.readFully(reconnectIntervals);
    }
}
