/*
 * A stand-in for bravelio's own server, which can't be had: a small working
 * server for the protocol of unnamed.Packet, for tests and local runs.
 * Usage: java -cp <classes> server.StubServer <port> [datafile [upgrade|required <url>]]  (listens on 127.0.0.1)
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import unnamed.AppInstanceId;
import unnamed.BatchMessage;
import unnamed.BlogAccount;
import unnamed.ContactEntry2;
import unnamed.ContactRecord;
import unnamed.GroupMembership;
import unnamed.ImageRecord;
import unnamed.Message;
import unnamed.Packet;
import unnamed.PresenceSettings;
import unnamed.QuestionnaireRecord;
import unnamed.StoredObject;
import unnamed.UserProfile;

/**
 * Each connection runs on its own thread. Shared state is guarded by this object's monitor, and
 * replies to a client are held until it sends END.
 */
public class StubServer implements Runnable {

    static class User {
        String name, pass, mobile, email;
        AppInstanceId id;
        /** false once the user chose not to see other users' presence (metric 5, 0) */
        boolean presence = true;
    }

    /** One client connection: its user, what waits to be sent to it, its IM handle per IM service. */
    static class Conn {
        User user;
        final List<Packet> outbox = new ArrayList<>();
        final Map<AppInstanceId, String> im = new HashMap<>();
    }

    /** sync metric sent by the client -> class of the records it asks for */
    static final Map<Integer, Class<?>> SYNCED = new HashMap<>();
    static {
        SYNCED.put(3, ContactEntry2.class);
        SYNCED.put(2, BatchMessage.class);
        SYNCED.put(19, BlogAccount.class);
        SYNCED.put(14, UserProfile.class);
        SYNCED.put(15, QuestionnaireRecord.class);
    }
    /**
     * Indexed by digit; bit k of a mask lights seg[k] in captcha.
     */
    static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final ServerSocket socket;
    private final File file;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** records held per user name; "" holds those for everyone (help) */
    private final Map<String, List<StoredObject>> held = new LinkedHashMap<>();
    /**
     * One counter for record revisions and for every id next() hands out, saved with the data
     * file. Because revisions are global, a client's "since" works across its own and shared
     * records.
     */
    private long revision;
    private final Random random = new Random();
    private final Map<String, Conn> online = new HashMap<>();
    private final Map<AppInstanceId, ImageRecord> images = new HashMap<>();
    private final Map<AppInstanceId, List<Message>> posts = new HashMap<>();
    /** the services offered: IM (ServiceDescriptor) and blogs (ServiceInfo) */
    private final List<StoredObject> imServices = new ArrayList<>(), webServices = new ArrayList<>();
    /** IM accounts it holds, by "service/handle": password, buddies, contact requests waiting, who is signed in, blocks "a>b" */
    private final Map<String, String> imPasswords = new HashMap<>();
    private final Map<String, Set<String>> imBuddies = new HashMap<>(), imRequests = new HashMap<>();
    private final Map<String, Conn> imOnline = new HashMap<>();
    private final Set<String> imBlocked = new HashSet<>();
    /** when set, each client that connects is told a newer version is at this URL (required: it must upgrade) */
    public String upgradeUrl;
    public boolean upgradeRequired;

    public StubServer(int port, String dataFile) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        file = dataFile == null ? null : new File(dataFile);
        // This runs before the help items below are held, so those replace the loaded copies.
        if (file != null && file.exists()) load();
        String[][] im = {{"Jabber", "user@server"}, {"ICQ", "123456789"}, {"AIM", "screen name"}};
        for (int i = 0; i < im.length; i++) {
            imServices.add(make(21, new AppInstanceId(2, 1, i + 1), im[i][0], (byte) 1, (byte) 1, new AppInstanceId(2, 2, i + 1), (byte) i, im[i][1]));
        }
        // Configuration bits as checkBlog reads them: 1 asks for a URL, 2 for a username, 4 for a
        // password. Flickr's 8|0x10 sets none of these, so checkBlog accepts any entry for it.
        Object[][] web = {{"Blogger", 2 | 4, "", ""}, {"WordPress", 1 | 2 | 4, "", ""}, {"LiveJournal", 2 | 4, "Journal", ""},
                {"Flickr", 8 | 0x10, "", "Email your photos to your Flickr upload address."}};
        for (int i = 0; i < web.length; i++) {
            webServices.add(make(127, new AppInstanceId(3, 1, i + 1), web[i][0], new AppInstanceId(3, 2, i + 1), (byte) 1,
                    (byte) (int) (Integer) web[i][1], (byte) 1, web[i][2], web[i][3]));
        }
        // help items per topic (see MainCanvas: 1 contact ... 6 settings and main menu, 7 connection), for everyone; none for 3 and 4
        String[][] help = {{"1", "Edit a contact's name, mobile or email; it is saved when you leave.", "View profile shows their photo and about."},
                {"2", "LEFT and RIGHT switch between all, recent, groups, my web and tt friends.", "Add contact finds people on bravelio by name."},
                {"5", "Add your IM account, then sign in to chat with your buddies.", "Status shows which IM accounts are signed in."},
                {"6", "Pick an item with the arrow keys and press Select.", "My Account holds your profile and your settings."},
                {"7", "Check that your phone lets bravelio use the internet.", "Ask your operator whether your plan includes internet access."}};
        for (String[] h : help) {
            // Fields: topic, text count, the numbers 1..n, the count again, then the texts. Topic
            // 1 with two texts gives 1, 2, 1, 2, 2, text, text.
            List<Object> f = new ArrayList<Object>(java.util.Arrays.asList((byte) Integer.parseInt(h[0]), (byte) (h.length - 1)));
            // q is a short, so each number goes in as a Short, not an Integer.
            for (short q = 1; q < h.length; q++) f.add(q);
            f.add((byte) (h.length - 1));
            f.addAll(java.util.Arrays.asList(h).subList(1, h.length));
            // Each start holds these again under new revisions, replacing saved copies with the
            // same id and kind, so every client syncs them once more.
            hold("", make(28, new AppInstanceId(4, 1, Integer.parseInt(h[0])), f.toArray()));
        }
    }

    /** Adds an IM account to the IM service with that id (1..3). */
    public synchronized void addImAccount(long service, String handle, String password) {
        // Uses the same "service/handle" key that imSignIn builds from service.oId; an existing
        // password is replaced.
        imPasswords.put(service + "/" + handle, password);
    }

    /** Another IM user's client: the server's IM account signs in (once) and acts as imAction says (type -1: nothing); returns what reached it. */
    public synchronized List<Packet> imAct(long service, String handle, String to, int type, String text) throws IOException {
        AppInstanceId id = new AppInstanceId(2, 1, service);
        Conn c = imOnline.get(service + "/" + handle);
        // This Conn has no user and no socket, so watching() passes it and its outbox is read
        // here. If the sign-in is refused, it isn't kept: imAction does nothing and the next call
        // tries again.
        if (c == null) imSignIn(c = new Conn(), id, handle, imPasswords.get(service + "/" + handle));
        if (type >= 0) imAction(c, id, to, (byte) type, text);
        // Copied and then cleared, so each call returns only what arrived since the call before.
        List<Packet> got = new ArrayList<>(c.outbox);
        c.outbox.clear();
        return got;
    }

    public static void main(String[] args) throws IOException {
        // Set before any AWT class loads, so captcha drawing needs no display.
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        // Both arguments are needed; any word but "required" makes the upgrade optional.
        if (args.length > 3) {
            server.upgradeRequired = args[2].equals("required");
            server.upgradeUrl = args[3];
        }
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        try {
            while (true) {
                // accept() throws once close() closes the socket, and that ends this loop.
                final Socket s = socket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void close() throws IOException {
        socket.close();
    }

    /** Holds a record for a user ("" = for everyone) under the next revision, replacing one of its kind with the same id. */
    public synchronized void hold(String user, StoredObject obj) throws IOException {
        obj.revision = ++revision;
        List<StoredObject> list = held.get(user);
        if (list == null) held.put(user, list = new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            // The i-- keeps the element shifted into slot i from being skipped. Only a record of
            // the same class with a matching id is replaced.
            if (list.get(i).payload.matches(obj.payload) && list.get(i).getClass() == obj.getClass()) list.remove(i--);
        }
        // Appended, so list order is hold order; profile() and inGroup() rely on the last matching
        // record winning.
        list.add(obj);
        // Every hold rewrites the whole data file.
        save();
    }

    /** Another user's client uploads their profile photo. */
    public void uploadPhoto(String user, byte[] data) throws IOException {
        // For an unknown user the image is still kept, but no profile changes.
        upload(find(user), (byte) 1, data);
    }

    /** What the server holds for a user (and for everyone), as it would sync them. */
    public synchronized List<StoredObject> held(String user) {
        return records(user);
    }

    /** Takes a record from a user as if that user's client sent it (a message goes to its recipients). */
    public void send(String from, StoredObject obj) throws IOException {
        receive(find(from), obj);
    }

    private void serve(Socket s) {
        User user = null;
        Conn conn = new Conn();
        try (Socket closing = s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            while (true) {
                // Each frame has a 9-byte header whose bytes 5..8 give the body length,
                // big-endian. For example, 00 00 01 2C means 300 body bytes, 309 in all.
                byte[] frame = new byte[9];
                // readFully throws at end of stream, which ends the loop when the client goes
                // away.
                in.readFully(frame);
                int len = ((frame[5] & 0xFF) << 24) | ((frame[6] & 0xFF) << 16) | ((frame[7] & 0xFF) << 8) | (frame[8] & 0xFF);
                byte[] all = new byte[9 + len];
                System.arraycopy(frame, 0, all, 0, 9);
                in.readFully(all, 9, len);
                Packet p = Packet.fromBytes(all);
                DataInputStream body = p.body();
                List<Packet> out = new ArrayList<>();
                // A kind not listed here gets no reply. Its body was already read whole, so the
                // stream stays in step.
                switch (p.getByte(0)) {
                    case Packet.HELLO:
                        body.readInt();
                        // A zero client id asks for a new one, which is sent as both a long and an
                        // int.
                        if (body.readLong() == 0) {
                            long id = next();
                            out.add(Packet.build(Packet.R_STAMP, new Object[] {id, (int) id}));
                        }
                        break;
                    case Packet.TIMESTAMP: {
                        int type = body.readInt();
                        // The upgrade notice goes ahead of the count reply; kind 6 means the
                        // client must upgrade, 5 that it may.
                        if (upgradeUrl != null) {
                            out.add(Packet.build(Packet.R_ERROR, new Object[] {(byte) (upgradeRequired ? 6 : 5), "A new version is out", upgradeUrl}));
                        }
                        out.add(Packet.build(Packet.R_COUNT, new Object[] {(byte) 0, "", 0L, (int) next(), (byte) type}));
                        break;
                    }
                    case Packet.QUERY: {
                        String mime = body.readUTF();
                        ImageRecord image = new ImageRecord(0, 0, next());
                        image.mimeType = mime;
                        image.width = body.readShort();
                        image.height = body.readShort();
                        // Always five digits: 10000 plus 0..89999.
                        String code = String.valueOf(10000 + random.nextInt(90000));
                        image.data = captcha(code, image.width, image.height);
                        image.size = image.data.length;
                        out.add(Packet.build(Packet.R_QUERY, new Object[] {(byte) 0, "", code, true, image}));
                        break;
                    }
                    case Packet.SIGNUP:
                        out.add(signUp(body.readUTF(), body.readUTF(), body.readUTF(), body.readUTF()));
                        break;
                    case Packet.LOGIN: {
                        User u = find(body.readUTF());
                        // The password is read only when the name is known. Bytes left unread
                        // belong to this packet's body alone.
                        user = u != null && u.pass.equals(body.readUTF()) ? u : null;
                        conn.user = user;
                        // A later login under the same name replaces this entry. The cleanup after
                        // the loop removes an entry only while it is still this connection.
                        if (user != null) online.put(user.name, conn);
                        out.add(Packet.build(Packet.R_LOGIN, user == null
                                ? new Object[] {(byte) 10, "Wrong username or password", new AppInstanceId(0, 0, 0), (byte) 0}
                                : new Object[] {(byte) 0, "", user.id, (byte) 0}));
                        break;
                    }
                    case Packet.METRIC: {
                        byte metric = body.readByte();
                        Class<?> type = SYNCED.get((int) metric);
                        byte on = body.readByte();
                        long since = body.readLong();
                        if (metric == 5 && user != null) user.presence = on == 1;
                        // Sends every held record of the requested class, own and shared, that is
                        // newer than the client's sync point.
                        if (user != null && type != null) {
                            for (StoredObject o : records(user.name)) {
                                if (type.isInstance(o) && o.revision > since) out.add(Packet.build(Packet.R_OBJECT, new Object[] {o}));
                            }
                        }
                        break;
                    }
                    case Packet.OBJECT:
                        // Records from a connection that has not logged in are dropped.
                        if (user != null) receive(user, StoredObject.fromStream(body));
                        break;
                    case Packet.REQUEST: {
                        AppInstanceId id = new AppInstanceId(body);
                        byte kind = body.readByte();
                        int start = body.readInt(), length = body.readInt();
                        body.readInt();
                        out.add(query(user, id, kind, start, length, body));
                        break;
                    }
                    case Packet.UPLOAD: {
                        AppInstanceId id = new AppInstanceId(body);
                        byte category = body.readByte();
                        body.readInt();
                        body.readInt();
                        byte[] data = new byte[body.readInt()];
                        body.readFully(data);
                        out.add(batch(id, 0, "", 1, upload(user, category, data)));
                        break;
                    }
                    case Packet.SIMPLE:
                        body.readByte();
                        // Drops every record with that id, of any kind.
                        if (user != null) drop(user.name, new AppInstanceId(body));
                        break;
                    case Packet.IM_SIGNIN:
                        out.addAll(imSignIn(conn, new AppInstanceId(body), body.readUTF(), body.readUTF()));
                        break;
                    case Packet.ACTION:
                        imAction(conn, new AppInstanceId(body), body.readUTF(), body.readByte(), body.readUTF());
                        break;
                    case Packet.IM_SIGNOUT:
                        imSignOut(conn, new AppInstanceId(body));
                        break;
                    case Packet.END:
                        // Done under the lock because push() fills outboxes from other threads.
                        synchronized (this) {
                            out.addAll(conn.outbox);
                            conn.outbox.clear();
                        }
                        out.add(Packet.create(Packet.END));
                        break;
                }
                // Replies pile up until END and then go out in one write, so pushed packets reach
                // a client only at its next END.
                for (Packet reply : out) replies.write(reply.toBytes());
                if (p.getByte(0) == Packet.END) {
                    s.getOutputStream().write(replies.toByteArray());
                    s.getOutputStream().flush();
                    replies.reset();
                }
            }
        } catch (IOException e) {
            // the client went away
        }
        synchronized (this) {
            // Removed only if no later login replaced this connection.
            if (conn.user != null && online.get(conn.user.name) == conn) online.remove(conn.user.name);
        }
        // The keys are copied because imSignOut removes from conn.im. A failure on one service
        // doesn't stop the others.
        for (AppInstanceId service : new ArrayList<>(conn.im.keySet())) {
            try {
                imSignOut(conn, service);
            } catch (IOException e) {
            }
        }
    }

    /** Builds a record as the client reads it: [type][id][revision][length][fields]. */
    static StoredObject make(int type, AppInstanceId id, Object... fields) throws IOException {
        // The revision goes out as 0 and hold sets it later. Reading the bytes back yields the
        // StoredObject subclass for that type.
        byte[] body = Packet.args(fields);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        id.writeTo(out);
        out.writeLong(0);
        out.writeInt(body.length);
        out.write(body);
        return StoredObject.fromStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** A user as a ContactRecord2 (type 102, no header). */
    static byte[] ref(byte type, AppInstanceId id, String name) throws IOException {
        return Packet.args(new Object[] {(byte) 102, type, id, name});
    }

    /** The reply to a REQUEST or UPLOAD: status, total count and the records (as bytes). */
    static Packet batch(AppInstanceId id, int status, String text, int count, List<byte[]> records) throws IOException {
        // count is the total, while records.size() covers only this page. With 25 found, start 20
        // and length 10, it sends count 25 and 5 records.
        List<Object> args = new ArrayList<>(java.util.Arrays.asList(id, (byte) 0, (byte) status, text, count, 0, records.size()));
        args.addAll(records);
        return Packet.build(Packet.R_BATCH, args.toArray());
    }

    private synchronized Packet query(User user, AppInstanceId id, byte kind, int start, int length, DataInputStream args) throws IOException {
        List<byte[]> found = new ArrayList<>();
        switch (kind) {
            case Packet.Q_SEARCH: {
                String text = args.readUTF().toLowerCase();
                for (User u : users.values()) {
                    // Leaves out the searcher and users hidden by discovery 2. Empty text matches
                    // every name.
                    if (u != user && u.name.toLowerCase().contains(text) && findable(u)) found.add(ref((byte) 2, u.id, u.name));
                }
                break;
            }
            case Packet.Q_SERVICES:
            case Packet.Q_WEB_SERVICES:
                for (StoredObject o : kind == Packet.Q_SERVICES ? imServices : webServices) found.add(o.toBytes());
                break;
            case Packet.Q_PROFILE: {
                AppInstanceId who = new AppInstanceId(args);
                for (User u : users.values()) {
                    if (u.id.matches(who)) found.add(profile(u).toBytes());
                }
                break;
            }
            case Packet.Q_IMAGE: {
                ImageRecord image = images.get(new AppInstanceId(args));
                if (image != null) found.add(image.toBytes());
                break;
            }
            case Packet.Q_BLOG:
                return checkBlog(id, new AppInstanceId(args), args.readUTF(), args.readUTF(), args.readUTF());
            case Packet.Q_LIST: {
                byte[] head = user == null ? null : list(user, new AppInstanceId(args), found);
                // No head (the contact list, an id no contact has, or no login) falls through to
                // the plain page below, which has no head.
                if (head == null) break;
                // The head goes first on every page and isn't counted. A start past the end gives
                // only the head.
                List<byte[]> page = new ArrayList<>(found.subList(Math.min(start, found.size()), Math.min(start + length, found.size())));
                page.add(0, head);
                return batch(id, 0, "", found.size(), page);
            }
        }
        // An empty result is status 1, except for a search, which answers status 0 with no
        // records.
        if (found.isEmpty() && kind != Packet.Q_SEARCH) return batch(id, 1, "Nothing found", 0, found);
        return batch(id, 0, "", found.size(), found.subList(Math.min(start, found.size()), Math.min(start + length, found.size())));
    }

    /** The records under an id: a group's members, a contact's or thread's messages; (0,0,0): the contacts. Returns the group or contact itself, which heads each page. */
    private byte[] list(User user, AppInstanceId of, List<byte[]> found) throws IOException {
        byte[] head = null;
        for (StoredObject o : records(user.name)) {
            // oId 0 lists every contact except type 3. Any other id makes the matching contact the
            // head instead of a row.
            if (o instanceof ContactEntry2 && (of.oId == 0 ? ((ContactEntry2) o).type != 3 : o.payload.matches(of))) {
                if (of.oId == 0) found.add(o.toBytes());
                else head = ref((byte) 3, of, ((ContactEntry2) o).tag);
            } else if (o instanceof BatchMessage) {
                for (Message m : ((BatchMessage) o).messages) {
                    // A message is listed when the batch id, its sender or the message it replied
                    // to matches.
                    if (o.payload.matches(of) || m.header.senderOid.matches(of) || m.header.repliedTo.matches(of)) found.add(m.toBytes());
                }
            }
        }
        for (User u : users.values()) {
            if (inGroup(user.name, of, u.id)) found.add(ref((byte) 1, u.id, u.name));
        }
        return head;
    }

    /** False when the user chose that no one finds them by username (PresenceSettings.discovery 2). */
    private boolean findable(User u) {
        for (StoredObject o : records(u.name)) {
            if (o instanceof PresenceSettings && ((PresenceSettings) o).discovery == 2) return false;
        }
        return true;
    }

    /** The latest profile a user sent, or a new one with the name. */
    private UserProfile profile(User u) {
        UserProfile p = null;
        for (StoredObject o : records(u.name)) {
            // The last match wins; since hold appends, that is the latest one held.
            if (o instanceof UserProfile) p = (UserProfile) o;
        }
        if (p == null) {
            // Not held here; only a category 1 upload holds it.
            p = new UserProfile(u.id);
            p.displayName = u.name;
        }
        return p;
    }

    /** Keeps an image; category 1 makes it the user's profile photo. */
    private synchronized List<byte[]> upload(User user, byte category, byte[] data) throws IOException {
        ImageRecord image = new ImageRecord(1, 2, next());
        // A PNG file's second byte is 'P'; anything else is labelled JPEG.
        image.mimeType = data.length > 1 && data[1] == 'P' ? "image/png" : "image/jpeg";
        image.data = data;
        image.size = data.length;
        // Images live only in memory, since save() doesn't write them.
        images.put(image.payload, image);
        if (category == 1 && user != null) {
            UserProfile p = profile(user);
            p.thumbnail = image.payload;
            hold(user.name, p);
        }
        return java.util.Collections.singletonList(image.toBytes());
    }

    /** Checks a blog account against the fields its service asks for; answers with a ReplyMessage (type 103, no header). */
    private Packet checkBlog(AppInstanceId id, AppInstanceId service, String user, String pass, String url) throws IOException {
        for (StoredObject o : webServices) {
            unnamed.ServiceInfo s = (unnamed.ServiceInfo) o;
            if (!o.payload.matches(service)) continue;
            String error = (s.configuration & 2) != 0 && user.trim().length() == 0 ? "The username is missing"
                    : (s.configuration & 4) != 0 && pass.length() < 4 ? "The password is too short"
                    : (s.configuration & 1) != 0 && !url.matches("https?://[^/]+\\.[^/]+.*") ? "That URL is not valid" : null;
            if (error != null) return batch(id, 1, error, 0, new ArrayList<byte[]>());
            String postUrl = (s.configuration & 1) != 0 ? url : "http://" + s.name.toLowerCase() + ".example/" + user;
            return batch(id, 0, "", 1, java.util.Collections.singletonList(
                    Packet.args(new Object[] {(byte) 103, (byte) 1, service, s.name, postUrl, user + "@" + s.name})));
        }
        return batch(id, 1, "No such service", 0, new ArrayList<byte[]>());
    }

    private synchronized void drop(String user, AppInstanceId id) throws IOException {
        List<StoredObject> list = held.get(user);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).payload.matches(id)) list.remove(i--);
        }
        save();
    }

    /** The connection, unless its user chose not to see other users' presence. */
    private static Conn watching(Conn c) {
        // null stays null, and a connection with no user (as in imAct) counts as watching.
        return c != null && c.user != null && !c.user.presence ? null : c;
    }

    private synchronized void push(Conn to, Packet p) {
        if (to != null) to.outbox.add(p);
    }

    private synchronized List<Packet> imSignIn(Conn conn, AppInstanceId service, String handle, String pass) throws IOException {
        String me = service.oId + "/" + handle;
        List<Packet> out = new ArrayList<>();
        if (!imPasswords.containsKey(me)) imPasswords.put(me, pass); // standing for the IM networks: a handle's first sign-in makes its account
        if (!pass.equals(imPasswords.get(me))) {
            out.add(Packet.build(Packet.R_IM_SIGNIN, new Object[] {service, (byte) 10, "Wrong IM username or password"}));
            return out;
        }
        conn.im.put(service, handle);
        // A newer sign-in of the same handle takes over here. The older connection's sign-out then
        // does nothing.
        imOnline.put(me, conn);
        out.add(Packet.build(Packet.R_IM_SIGNIN, new Object[] {service, (byte) 0, ""}));
        for (String b : buddies(me)) {
            out.add(buddy(service, b));
            // Each online buddy who watches presence is told, with action 2, that this handle came
            // on.
            push(watching(imOnline.get(service.oId + "/" + b)), Packet.build(Packet.R_ACTION, new Object[] {service, handle, (byte) 2, ""}));
        }
        // Requests still waiting are sent again at every sign-in until they are accepted or
        // declined.
        for (String from : set(imRequests, me)) out.add(Packet.build(Packet.R_FORWARD, new Object[] {service, from, (byte) 0, from}));
        return out;
    }

    private synchronized void imSignOut(Conn conn, AppInstanceId service) throws IOException {
        // Removed first, so it leaves conn.im even when another connection now holds the handle.
        String handle = conn.im.remove(service), me = service.oId + "/" + handle;
        if (handle == null || imOnline.get(me) != conn) return;
        imOnline.remove(me);
        // Action 3 tells watching buddies that the handle went off.
        for (String b : buddies(me)) push(watching(imOnline.get(service.oId + "/" + b)), Packet.build(Packet.R_ACTION, new Object[] {service, handle, (byte) 3, ""}));
    }

    /** An IM action from conn's handle to another: 0 message, 1 block, 2 unblock, 3 contact request, 4 remove, 5 accept, 6 decline. */
    private synchronized void imAction(Conn conn, AppInstanceId service, String to, byte type, String text) throws IOException {
        String from = conn.im.get(service);
        if (from == null) return;
        String me = service.oId + "/" + from, them = service.oId + "/" + to;
        Conn other = imOnline.get(them);
        switch (type) {
            case 0:
                // "a>b" means a blocked b. A message to a handle that isn't signed in is lost.
                if (!imBlocked.contains(them + ">" + me)) push(other, Packet.build(Packet.R_ACTION, new Object[] {service, from, (byte) 0, text}));
                break;
            case 1:
                imBlocked.add(me + ">" + them);
                break;
            case 2:
                imBlocked.remove(me + ">" + them);
                break;
            case 3:
                // Requests go only to accounts that exist. The request is kept and shown again
                // when they sign in.
                if (!imPasswords.containsKey(them)) break;
                set(imRequests, them).add(from);
                push(other, Packet.build(Packet.R_FORWARD, new Object[] {service, from, (byte) 0, text}));
                break;
            case 4:
                // Both sides lose each other, with no notice sent.
                buddies(me).remove(to);
                buddies(them).remove(from);
                break;
            case 5:
                // Counts only if that request was waiting. Both sides then get a buddy entry
                // showing the current online state.
                if (!set(imRequests, me).remove(to)) break;
                buddies(me).add(to);
                buddies(them).add(from);
                push(conn, buddy(service, to));
                push(other, buddy(service, from));
                break;
            case 6:
                set(imRequests, me).remove(to);
                break;
        }
    }

    private Set<String> buddies(String key) {
        return set(imBuddies, key);
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        // Creates the set on first lookup; LinkedHashSet keeps the order in which items were
        // added.
        if (!map.containsKey(key)) map.put(key, new LinkedHashSet<String>());
        return map.get(key);
    }

    /** A buddy as the client's buddy list reads it, online (1) or not (0). */
    private Packet buddy(AppInstanceId service, String handle) throws IOException {
        return Packet.build(Packet.R_ROUTE, new Object[] {service, (byte) 1, "", handle, handle, "Buddies",
                (byte) (imOnline.containsKey(service.oId + "/" + handle) ? 1 : 0)});
    }

    private synchronized long next() {
        return ++revision;
    }

    private synchronized User find(String name) {
        return users.get(name);
    }

    public synchronized Packet signUp(String name, String pass, String mobile, String email) throws IOException {
        // Names are case-sensitive here, though search ignores case.
        if (users.containsKey(name)) {
            return Packet.build(Packet.R_SIGNUP, new Object[] {(byte) 1, "That username is taken", new AppInstanceId(0, 0, 0)});
        }
        User u = new User();
        u.name = name;
        u.pass = pass;
        u.mobile = mobile;
        u.email = email;
        u.id = new AppInstanceId(1, 1, next());
        users.put(name, u);
        save();
        return Packet.build(Packet.R_SIGNUP, new Object[] {(byte) 0, "", u.id});
    }

    private synchronized List<StoredObject> records(String name) {
        List<StoredObject> all = new ArrayList<>();
        if (held.containsKey("")) all.addAll(held.get(""));
        if (held.containsKey(name)) all.addAll(held.get(name));
        return all;
    }

    /** Holds what a client sends; a message goes, as a batch, to the sender's and each recipient's sync (and now to those online). */
    private synchronized void receive(User from, StoredObject obj) throws IOException {
        if (obj instanceof ImageRecord) images.put(obj.payload, (ImageRecord) obj);
        // Every blog account received gets status bit 1 set.
        if (obj instanceof BlogAccount) ((BlogAccount) obj).status |= 1;
        if (obj instanceof UserProfile && !((UserProfile) obj).thumbnail.isValid()) ((UserProfile) obj).thumbnail = profile(from).thumbnail; // the photo id is the server's
        if (obj instanceof unnamed.InviteMessage) obj.payload = new AppInstanceId(0, 0, next()); // each invitation is kept (the app sends them all as 0,0,0)
        if (obj instanceof ContactEntry2) {
            // a contact the user added: no longer pending; a user added who doesn't know them gets "added you" (status 0x10)
            ContactEntry2 c = (ContactEntry2) obj;
            c.status &= ~0x10;
            for (User u : users.values()) {
                // Skips the sender, users the contact doesn't name, and users who already hold a
                // contact for the sender.
                if (u == from || !u.id.matches(c.contactId) || knows(u.name, from.id)) continue;
                StoredObject added = make(3, new AppInstanceId(1, 3, next()), (byte) 0x10, (byte) 1, from.id, from.name, "", "", "", from.name, 0L);
                hold(u.name, added);
                push(online.get(u.name), Packet.build(Packet.R_OBJECT, new Object[] {added}));
            }
        }
        if (!(obj instanceof Message)) {
            hold(from.name, obj);
            push(online.get(from.name), Packet.build(Packet.R_OBJECT, new Object[] {obj})); // back at once, so the sender's sync point passes it
            return;
        }
        Message m = (Message) obj;
        // Always set to the logged-in sender, whatever the client put there.
        m.header.senderOid = from.id;
        for (ContactRecord r : m.header.recipients) {
            for (StoredObject o : records(from.name)) {
                // Adds one post per matching blog account and recipient.
                if (r.targetType == 7 && o instanceof BlogAccount && o.payload.matches(r.targetOid)) posts(o.payload).add(m);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Batch body: a fresh counter value, count 1, then the message.
        out.writeInt((int) next());
        out.writeInt(1);
        out.write(m.toBytes());
        // Kept under the message's own id, so holding it again for a user replaces that user's
        // earlier copy.
        StoredObject batch = make(22, m.payload, bytes.toByteArray());
        for (User u : users.values()) {
            boolean to = u == from;
            // Goes to the sender, to each direct recipient, and to each member of a group, held by
            // the sender, that a recipient names.
            for (ContactRecord r : m.header.recipients) to |= u.id.matches(r.targetOid) || inGroup(from.name, r.targetOid, u.id);
            if (!to) continue;
            // Each user gets its own copy because hold() sets the revision on the object itself;
            // one shared object would carry only the last revision.
            StoredObject b = copy(batch);
            hold(u.name, b);
            push(online.get(u.name), Packet.build(Packet.R_OBJECT, new Object[] {b}));
        }
    }

    /** The posts sent to a blog account (a post is a message to a type 7 recipient, one of the sender's blog accounts). */
    public synchronized List<Message> posts(AppInstanceId account) {
        // Creates an empty list on first request; the list returned is the one kept.
        if (!posts.containsKey(account)) posts.put(account, new ArrayList<Message>());
        return posts.get(account);
    }

    /** Whether the user's group has that member (the last membership record for them says so). */
    private boolean inGroup(String user, AppInstanceId group, AppInstanceId member) {
        boolean in = false;
        for (StoredObject o : records(user)) {
            // The last matching record decides: status 1 means in, anything else out.
            if (o instanceof GroupMembership && ((GroupMembership) o).groupOid.matches(group) && ((GroupMembership) o).memberOid.matches(member)) {
                in = ((GroupMembership) o).status == 1;
            }
        }
        return in;
    }

    /** Whether the user holds a contact for that id. */
    private boolean knows(String user, AppInstanceId id) {
        for (StoredObject o : records(user)) {
            if (o instanceof ContactEntry2 && ((ContactEntry2) o).contactId.matches(id)) return true;
        }
        return false;
    }

    private static StoredObject copy(StoredObject obj) throws IOException {
        return StoredObject.fromStream(new DataInputStream(new ByteArrayInputStream(obj.toBytes())));
    }

    /** Draws the code as seven-segment digits with some noise, as PNG. */
    static byte[] captcha(String code, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        Random r = new Random();
        for (int i = 0; i < 10; i++) {
            g.setColor(new Color(r.nextInt(0xFFFFFF)));
            g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
        }
        g.setColor(Color.BLACK);
        // For example, w=120, h=40 and five digits give dw=20, t=4, hh=18. Digits start at x=4,
        // 26, ..., 92 and end by 112, and y jitters 1..3, so the bottom bar ends by 39.
        int dw = w / (code.length() + 1), t = Math.max(2, h / 10), hh = (h - 4) / 2;
        for (int i = 0; i < code.length(); i++) {
            // Only digits may be drawn, since charAt - '0' indexes DIGITS.
            int x = 4 + i * (dw + 2), y = 2 + r.nextInt(3) - 1, m = DIGITS[code.charAt(i) - '0'];
            int[][] seg = {{x, y, dw, t}, {x + dw - t, y, t, hh}, {x + dw - t, y + hh, t, hh}, {x, y + 2 * hh - t, dw, t},
                    {x, y + hh, t, hh}, {x, y, t, hh}, {x, y + hh - t / 2, dw, t}};
            for (int k = 0; k < 7; k++) {
                if ((m & (1 << k)) != 0) g.fillRect(seg[k][0], seg[k][1], seg[k][2], seg[k][3]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private synchronized void save() throws IOException {
        if (file == null) return;
        // Written in order: revision, users, then each name's held list; load() reads the same
        // order. IM accounts, posts and images aren't written.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(revision);
            out.writeInt(users.size());
            for (User u : users.values()) {
                out.writeUTF(u.name);
                out.writeUTF(u.pass);
                out.writeUTF(u.mobile);
                out.writeUTF(u.email);
                u.id.writeTo(out);
            }
            out.writeInt(held.size());
            for (Map.Entry<String, List<StoredObject>> e : held.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeInt(e.getValue().size());
                for (StoredObject o : e.getValue()) out.write(o.toBytes());
            }
        }
    }

    /**
     * Not synchronized; it runs only from the constructor, before any thread starts.
     */
    private void load() throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            revision = in.readLong();
            for (int n = in.readInt(); n > 0; n--) {
                User u = new User();
                u.name = in.readUTF();
                u.pass = in.readUTF();
                u.mobile = in.readUTF();
                u.email = in.readUTF();
                u.id = new AppInstanceId(in);
                users.put(u.name, u);
            }
            for (int n = in.readInt(); n > 0; n--) {
                List<StoredObject> list = new ArrayList<>();
                held.put(in.readUTF(), list);
                for (int k = in.readInt(); k > 0; k--) list.add(StoredObject.fromStream(in));
            }
        }
    }
}
