/*
 * A stand-in for bravelio's own server, which can't be had: a small working
 * server for the protocol of unnamed.Packet, for tests and local runs.
 * Usage: java -cp <classes> server.StubServer <port> [datafile]  (listens on 127.0.0.1)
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import unnamed.AppInstanceId;
import unnamed.BatchMessage;
import unnamed.BlogAccount;
import unnamed.ContactEntry2;
import unnamed.ContactRecord;
import unnamed.ImageRecord;
import unnamed.Message;
import unnamed.Packet;
import unnamed.QuestionnaireRecord;
import unnamed.StoredObject;
import unnamed.UserProfile;

public class StubServer implements Runnable {

    static class User {
        String name, pass, mobile, email;
        AppInstanceId id;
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
    static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final ServerSocket socket;
    private final File file;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** records held per user name; "" holds those for everyone (help) */
    private final Map<String, List<StoredObject>> held = new LinkedHashMap<>();
    private long revision;
    private final Random random = new Random();

    public StubServer(int port, String dataFile) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        file = dataFile == null ? null : new File(dataFile);
        if (file != null && file.exists()) load();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        new StubServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null).run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        try {
            while (true) {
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

    /** Holds a record for a user ("" = for everyone) under the next revision, replacing one with the same id. */
    public synchronized void hold(String user, StoredObject obj) throws IOException {
        obj.revision = ++revision;
        List<StoredObject> list = held.get(user);
        if (list == null) held.put(user, list = new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).payload.matches(obj.payload)) list.remove(i--);
        }
        list.add(obj);
        save();
    }

    private void serve(Socket s) {
        User user = null;
        try (Socket closing = s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream replies = new ByteArrayOutputStream();
            while (true) {
                byte[] frame = new byte[9];
                in.readFully(frame);
                int len = ((frame[5] & 0xFF) << 24) | ((frame[6] & 0xFF) << 16) | ((frame[7] & 0xFF) << 8) | (frame[8] & 0xFF);
                byte[] all = new byte[9 + len];
                System.arraycopy(frame, 0, all, 0, 9);
                in.readFully(all, 9, len);
                Packet p = Packet.fromBytes(all);
                DataInputStream body = p.body();
                List<Packet> out = new ArrayList<>();
                switch (p.getByte(0)) {
                    case Packet.HELLO:
                        body.readInt();
                        if (body.readLong() == 0) {
                            long id = next();
                            out.add(Packet.build(Packet.R_STAMP, new Object[] {id, (int) id}));
                        }
                        break;
                    case Packet.TIMESTAMP: {
                        int type = body.readInt();
                        out.add(Packet.build(Packet.R_COUNT, new Object[] {(byte) 0, "", 0L, (int) next(), (byte) type}));
                        break;
                    }
                    case Packet.QUERY: {
                        String mime = body.readUTF();
                        ImageRecord image = new ImageRecord(0, 0, next());
                        image.mimeType = mime;
                        image.width = body.readShort();
                        image.height = body.readShort();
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
                        user = u != null && u.pass.equals(body.readUTF()) ? u : null;
                        out.add(Packet.build(Packet.R_LOGIN, user == null
                                ? new Object[] {(byte) 10, "Wrong username or password", new AppInstanceId(0, 0, 0), (byte) 0}
                                : new Object[] {(byte) 0, "", user.id, (byte) 0}));
                        break;
                    }
                    case Packet.METRIC: {
                        Class<?> type = SYNCED.get((int) body.readByte());
                        body.readByte();
                        long since = body.readLong();
                        if (user != null && type != null) {
                            for (StoredObject o : records(user.name)) {
                                if (type.isInstance(o) && o.revision > since) out.add(Packet.build(Packet.R_OBJECT, new Object[] {o}));
                            }
                        }
                        break;
                    }
                    case Packet.OBJECT:
                        if (user != null) receive(user, StoredObject.fromStream(body));
                        break;
                    case Packet.REQUEST:
                    case Packet.UPLOAD:
                        out.add(Packet.build(Packet.R_BATCH, new Object[] {new AppInstanceId(body), (byte) 0, (byte) 1,
                                "Not available", 0, 0, 0}));
                        break;
                    case Packet.END:
                        out.add(Packet.create(Packet.END));
                        break;
                }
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
    }

    private synchronized long next() {
        return ++revision;
    }

    private synchronized User find(String name) {
        return users.get(name);
    }

    private synchronized Packet signUp(String name, String pass, String mobile, String email) throws IOException {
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

    /** Holds what a client sends; a message batch is also held for each recipient. */
    private synchronized void receive(User from, StoredObject obj) throws IOException {
        hold(from.name, obj);
        if (obj instanceof BatchMessage) {
            for (Message m : ((BatchMessage) obj).messages) {
                for (ContactRecord r : m.header.recipients) {
                    for (User u : users.values()) {
                        if (u.id.matches(r.targetOid) && u != from) hold(u.name, copy(obj));
                    }
                }
            }
        }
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
        int dw = w / (code.length() + 1), t = Math.max(2, h / 10), hh = (h - 4) / 2;
        for (int i = 0; i < code.length(); i++) {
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
