package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The session: the local stores, the connection to the server (connector) and
 * the handling of what the server sends.
 */
public class MessageService {

    public ServerLink connector;
    public SortedRecordStore contactStore, store, contacts, blogStore;
    public IndexedRecordStore inbox, messages, messageStore, drafts, threadStore, records;
    public ContactListModel4 accounts, accountStore;
    public ImState imState, feedManager;
    /** contacts that added this user (ContactEntry2) */
    public Vector pendingContacts = new Vector();
    public Hashtable contactIndex = new Hashtable();
    /** the upgrade URL */
    public String exitUrl;
    public Callback screen;
    public int unreadCount;
    private Callback listener;
    private Callback chatCallback;

    public MessageService(String user, String pass) throws RecordStoreException, IOException {
        if (user != null && pass != null) {
            Configuration.getInstance().username = user;
            Configuration.getInstance().password = pass;
        }
        contactStore = store = contacts = SortedRecordStore.create("contacts", new ContactEntry2(-1, -1, -1L), true);
        blogStore = SortedRecordStore.create("blogs", new BlogAccount(-1, -1, -1L), true);
        inbox = messages = messageStore = new IndexedRecordStore("inbox", new Envelope(-1, -1, -1L), true);
        drafts = new IndexedRecordStore("drafts", new Envelope(-1, -1, -1L), true);
        threadStore = records = new IndexedRecordStore("threads", new PersistentRecord(-1, -1, -1L), true);
        accounts = accountStore = new ContactListModel4(this);
        imState = feedManager = new ImState();
        connector = ServerLink.getInstance(this);
    }

    /** Deletes every RMS store of the application. */
    public static void clearAllStores() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (RecordStoreException e) {
            }
        }
    }

    /** Gets the application events: Integer codes, IM sign-in results (onResult) and IM disconnects (onError). */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** Gets the IM chat events: text, contact requests and null for "refresh". */
    public void setCallback(Callback callback) {
        chatCallback = callback;
    }

    void fire(int event) {
        if (listener != null) listener.onResult(new Integer(event));
    }

    private void tellChat(Object data) {
        if (chatCallback != null) chatCallback.onResult(data);
    }

    public void connect() throws RecordStoreException {
        connector.connect();
    }

    /** Connects; the callback then gets a Byte when the server has answered. */
    public void connect(Callback cb) throws RecordStoreException, IOException {
        connector.connect();
        connector.requestTimestamp(0, System.currentTimeMillis(), cb);
    }

    public void disconnect() throws IOException {
        connector.disconnect();
    }

    /** Goes offline, dropping the queued requests and waiting callbacks. */
    public void reset() {
        connector.resetConnection();
    }

    public boolean isConnected() {
        return connector.isActive();
    }

    public void login(String user, String pass, Callback cb) throws RecordStoreException, IOException {
        Configuration.getInstance().username = user;
        Configuration.getInstance().password = pass;
        connector.connect();
        connector.requestState(user, pass, cb);
    }

    public void login(String user, String pass, boolean keep) {
        saveCredentials(user, pass, keep);
        try {
            login(user, pass, (Callback) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCredentials(String user, String pass, boolean keep) {
        Configuration.getInstance().username = user;
        Configuration.getInstance().password = pass;
        Configuration.getInstance().proxyEnabled = keep;
        Configuration.save();
    }

    public String getUserName() {
        return Configuration.getInstance().username;
    }

    /** Signs up; the callback gets null on success. */
    public void signUp(String user, String pass, String mobile, String email, Callback cb) throws RecordStoreException, IOException {
        connector.connect();
        connector.sendFourPart(user, pass, mobile, email, cb);
    }

    /** Asks for the server's image (the captcha); the callback gets Vector[String, ImageRecord]. */
    public void request(String mime, short width, short height, Callback cb) throws IOException {
        connector.sendQuery(mime, width, height, cb);
    }

    /** Connects, then logs in with the saved credentials; the server then sends what changed since the last sync. */
    public void syncAll(Callback cb, boolean full) throws RecordStoreException, IOException {
        connect(new CallbackGuard(this, cb));
    }

    // ---- what the server sends (called by ServerLink) ----

    public void updateContact(ContactEntry2 contact) throws RecordStoreException, IOException {
        contactStore.addOrMerge(contact);
        fire(12);
    }

    public void saveContact(ContactEntry2 contact) throws RecordStoreException, IOException {
        updateContact(contact);
        connector.send(contact);
    }

    public void removeContact(ContactEntry2 contact) throws RecordStoreException {
        contactStore.removeMatching(contact.payload);
        fire(12);
    }

    public void addPending(ContactEntry2 contact) {
        pendingContacts.addElement(contact);
    }

    public void storeMessage(byte kind, String senderName, AppInstanceId senderId, byte senderType,
            String body, String title, MediaRecord[] attachments, AppInstanceId replyTo, byte status,
            AppInstanceId id, long time, byte replyType, ContactRecord[] recipients, boolean fromMe,
            int batchId) throws RecordStoreException, IOException {
        Envelope env = new Envelope(id.appId, id.instId, id.oId);
        env.oid = replyTo.isValid() ? replyTo : id;
        env.type = kind;
        env.status = status;
        env.flags = replyType;
        env.timestamp = time;
        env.subject = title;
        env.body = body;
        env.attachments = attachments;
        env.recipients = recipients;
        env.sender = new ContactRecord2(senderType, senderId, senderName);
        env.read = fromMe;
        inbox.add(env);
        fire(0);
    }

    public void addHelpItemSafe(QuestionnaireRecord help) throws IOException {
        new RecordStoreWrapper("help" + help.category).saveData(help.toBytes());
    }

    public void saveProfile(UserProfile profile, boolean send) throws IOException {
        new RecordStoreWrapper("profile").saveData(profile.toBytes());
        if (send) connector.send(profile);
    }

    public void updateBlog(BlogAccount blog) throws RecordStoreException, IOException {
        blogStore.addOrMerge(blog);
        accounts.reload();
    }

    public void removeBlog(BlogAccount blog) throws RecordStoreException {
        blogStore.removeMatching(blog.payload);
        accounts.reload();
    }

    /** A notice from the server: code 5 (upgrade available) or 6 (upgrade required) with its URL. */
    public void onStatusChanged(byte code, String reason, String url) {
        exitUrl = url;
        fire(code);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
        fire(13);
    }

    // ---- IM ----

    public void publish(String text, AppInstanceId account) {
        tellChat(text);
    }

    /** A buddy was added or changed. */
    public void postStatus(AppInstanceId account, String handle, String note, String group, byte type, byte flags) {
        PendingContact c = imState.findBuddy(handle, account);
        c.note = note;
        c.greeting = group;
        c.kind = type;
        c.flags = flags;
        tellChat(null);
    }

    /** An incoming chat message. */
    public void publishTo(String handle, AppInstanceId account, String text) {
        imState.chats.addElement(handle + ": " + text);
        Integer n = (Integer) imState.contactCounts.get(handle);
        imState.contactCounts.put(handle, new Integer(n == null ? 1 : n.intValue() + 1));
        fire(1);
        tellChat(null);
    }

    public void setPresenceFor(boolean online, String handle, AppInstanceId account) {
        imState.findBuddy(handle, account).flags = (byte) (online ? 1 : 0);
        tellChat(null);
    }

    /** A contact request: the chat screen shows it, else it waits in imState.pendingContacts. */
    public void notifyStatus(AppInstanceId account, String handle, byte level, String alias) {
        PendingContact c = new PendingContact();
        c.address = account;
        c.userName = handle;
        c.kind = level;
        c.greeting = alias;
        if (chatCallback != null) chatCallback.onResult(c);
        else imState.pendingContacts.addElement(c);
    }

    /** The IM account was disconnected. */
    public void notifyChange(AppInstanceId account, byte code, String text) {
        if (account.matches(imState.connection)) imState.connection = null;
        if (listener != null) listener.onError(code, text);
    }

    /** The result of an IM sign-in. */
    public void updateFeedAccess(AppInstanceId account, byte code, String text) {
        if (code == 0) imState.connection = account;
        if (listener != null) listener.onResult(account);
    }
}
