package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * One frame of the protocol: [type:1][int 0][int body length][body].
 * The body is the arguments written in order by a DataOutputStream
 * (Strings as UTF, ids by AppInstanceId.writeTo, objects by toBytes).
 */
public class Packet {

    // client to server
    public static final byte END = 1, SESSION = 2, HELLO = 4, LOGIN = 6, OBJECT = 8, STATUS = 10,
            DEVICE = 12, METRIC = 14, TIMESTAMP = 16, QUERY = 18, SIGNUP = 20, LIST = 22, UPLOAD = 24,
            REQUEST = 26, EVENT = 28, IM_SIGNIN = 30, IM_SIGNOUT = 32, ACTION = 34, SIMPLE = 36;

    // server to client (R_END is END)
    public static final byte R_STAMP = 5, R_LOGIN = 7, R_OBJECT = 9, R_ERROR = 11, R_CODE = 13,
            R_COUNT = 17, R_QUERY = 19, R_SIGNUP = 21, R_LIST = 23, R_BATCH = 27, R_EVENT = 29,
            R_IM_SIGNIN = 31, R_DISCONNECT = 33, R_ACTION = 35, R_ROUTE = 37, R_FORWARD = 39;

    // the kinds of REQUEST (server queries)
    public static final byte Q_SEARCH = 1, Q_SERVICES = 2, Q_WEB_SERVICES = 3, Q_LIST = 4, Q_PROFILE = 5,
            Q_IMAGE = 6, Q_BLOG = 7;

    /**
     * The whole frame, with its 9-byte header.
     */
    private byte[] data;

    private Packet(byte[] data) {
        this.data = data;
    }

    /** Builds a packet of the given type whose body holds the arguments in order. */
    public static Packet build(int type, Object[] args) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the type, an int that is always 0, and a length int that stays 0 until encode
        // patches it.
        out.writeByte(type);
        out.writeInt(0);
        out.writeInt(0);
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            // Null is written as an empty UTF string, so a reader gets "" back, never null. byte[]
            // is written raw with no length. Any type not listed is cast to EncodedKey.
            if (a == null || a instanceof String) out.writeUTF(a == null ? "" : (String) a);
            else if (a instanceof Integer) out.writeInt(((Integer) a).intValue());
            else if (a instanceof Long) out.writeLong(((Long) a).longValue());
            else if (a instanceof Short) out.writeShort(((Short) a).shortValue());
            else if (a instanceof Byte) out.writeByte(((Byte) a).byteValue());
            else if (a instanceof Boolean) out.writeBoolean(((Boolean) a).booleanValue());
            else if (a instanceof AppInstanceId) ((AppInstanceId) a).writeTo(out);
            else if (a instanceof byte[]) out.write((byte[]) a);
            else out.write(((EncodedKey) a).toBytes());
        }
        Packet p = new Packet(bytes.toByteArray());
        // Must follow all writes, since the length comes from the final array size.
        p.encode();
        return p;
    }

    /** The arguments written as a body, for a REQUEST's args. */
    public static byte[] args(Object[] args) throws IOException {
        // Builds a throwaway frame and drops its 9-byte header. For example, one Integer gives a
        // 13-byte frame and a 4-byte result.
        byte[] b = build(0, args).toBytes(), a = new byte[b.length - 9];
        System.arraycopy(b, 9, a, 0, a.length);
        return a;
    }

    /**
     * Keeps the given array as the frame; it is expected to start with the 9-byte header.
     */
    public static Packet fromBytes(byte[] bytes) {
        return new Packet(bytes);
    }

    /** A control packet without body. */
    public static Packet create(int type) throws IOException {
        return build(type, new Object[0]);
    }

    public static Packet create(int appId, long accessId) throws IOException {
        return build(HELLO, new Object[] {new Integer(appId), new Long(accessId)});
    }

    public static Packet create(String username, String password) throws IOException {
        return build(LOGIN, new Object[] {username, password});
    }

    public static Packet createTerminator(int code) throws IOException {
        return build(END, new Object[] {new Integer(code)});
    }

    public static Packet device(int width, int height) throws IOException {
        return build(DEVICE, new Object[] {new Integer(width), new Integer(height)});
    }

    public static Packet wrap(StoredObject obj) throws IOException {
        return build(OBJECT, new Object[] {obj});
    }

    public static Packet status(AppInstanceId id, byte code, String text) throws IOException {
        return build(STATUS, new Object[] {id, new Byte(code), text});
    }

    public static Packet metric(byte metric, byte on, long since) throws IOException {
        return build(METRIC, new Object[] {new Byte(metric), new Byte(on), new Long(since)});
    }

    public static Packet timestamp(int type, long time) throws IOException {
        return build(TIMESTAMP, new Object[] {new Integer(type), new Long(time)});
    }

    public static Packet query(String mime, short width, short height) throws IOException {
        return build(QUERY, new Object[] {mime, new Short(width), new Short(height)});
    }

    public static Packet signUp(String user, String pass, String mobile, String email) throws IOException {
        return build(SIGNUP, new Object[] {user, pass, mobile, email});
    }

    public static Packet list(String username, String token) throws IOException {
        return build(LIST, new Object[] {username, token});
    }

    public static Packet upload(AppInstanceId id, byte category, int width, int height, int length, byte[] payload) throws IOException {
        return build(UPLOAD, new Object[] {id, new Byte(category), new Integer(width), new Integer(height), new Integer(length), payload});
    }

    public static Packet request(AppInstanceId id, byte kind, int start, int length, byte[] args) throws IOException {
        // args.length goes before the raw args bytes so the receiver can tell where they end.
        return build(REQUEST, new Object[] {id, new Byte(kind), new Integer(start), new Integer(length), new Integer(args.length), args});
    }

    public static Packet event(AppInstanceId id, String address, String text, byte type) throws IOException {
        return build(EVENT, new Object[] {id, address, text, new Byte(type)});
    }

    public static Packet imSignIn(AppInstanceId id, String user, String pass, String nick, String level, String memberId, String alias) throws IOException {
        return build(IM_SIGNIN, new Object[] {id, user, pass, nick, level, memberId, alias});
    }

    public static Packet imSignOut(AppInstanceId id) throws IOException {
        return build(IM_SIGNOUT, new Object[] {id});
    }

    public static Packet action(AppInstanceId id, String handle, byte type, String text) throws IOException {
        return build(ACTION, new Object[] {id, handle, new Byte(type), text});
    }

    public static Packet simple(byte command, AppInstanceId id, long value, byte status) throws IOException {
        return build(SIMPLE, new Object[] {new Byte(command), id, new Long(value), new Byte(status)});
    }

    /**
     * An index past the end throws EOFException rather than an array error.
     */
    public byte getByte(int index) throws EOFException {
        if (index >= data.length) throw new EOFException();
        return data[index];
    }

    /** Seals the header with the body length; the body itself is sent as it is. */
    public void encode() {
        // Big-endian into bytes 5..8; bytes 1..4 are left as written. For example, a 300-byte body
        // gives 00 00 01 2C.
        int len = data.length - 9;
        data[5] = (byte) (len >> 24);
        data[6] = (byte) (len >> 16);
        data[7] = (byte) (len >> 8);
        data[8] = (byte) len;
    }

    public byte[] toBytes() {
        // Returns the packet's own array, so changes to it show in the packet.
        return data;
    }

    /** The body, to read the arguments back in order. */
    public DataInputStream body() {
        // Each call gives a new stream positioned at the body's first byte.
        ByteBufferStream in = new ByteBufferStream();
        in.setBuffer(data);
        in.setPosition(9);
        return new DataInputStream(in);
    }
}
