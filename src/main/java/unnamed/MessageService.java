package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
    public SortedRecordStore contactStore, blogStore;
    public SortedRecordStore inbox, drafts, threadStore;
    public BlogAccountList blogAccounts;
    public ImState imState;
    /** contacts that added this user (ContactEntry2) */
    public Vector pendingContacts = new Vector();
    public Hashtable contactIndex = new Hashtable();
    /** the upgrade URL */
    public String exitUrl;
    public Callback screen;
    public int unreadCount;
    private Callback listener;
    private Callback chatCallback;
    /** group memberships being edited */
    private Vector links = new Vector();

    public MessageService(String user, String pass) throws RecordStoreException, IOException {
        // With a null user or pass the saved credentials stay as they are.
        if (user != null && pass != null) {
            Configuration.getInstance().username = user;
            Configuration.getInstance().password = pass;
        }
        contactStore = SortedRecordStore.create("contacts", new ContactEntry2(-1, -1, -1L), true);
        blogStore = SortedRecordStore.create("blogs", new BlogAccount(-1, -1, -1L), true);
        inbox = SortedRecordStore.create("inbox", new Envelope(-1, -1, -1L), true);
        drafts = SortedRecordStore.create("drafts", new Envelope(-1, -1, -1L), true);
        threadStore = SortedRecordStore.create("threads", new PersistentRecord(-1, -1, -1L), true);
        blogAccounts = new BlogAccountList(this);
        imState = new ImState();
        byte[] data = new RecordStoreWrapper("imaccounts").loadData();
        // With nothing stored, a single zero byte gives an account count of 0, so nothing is read.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[1] : data));
        // The count is one signed byte followed by the accounts, as saveImAccounts writes them, so
        // at most 127 accounts fit.
        for (int n = in.readByte(); n > 0; n--) imState.accounts.addElement(new ImAccount(in));
        // The link is made last, once the stores and imState it is handed with this session exist.
        connector = ServerLink.getInstance(this);
    }

    /** Deletes every RMS store of the application. */
    public static void clearAllStores() {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores.
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                // A store that fails to delete, for example one still open, is skipped and the
                // rest are still deleted.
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
        // Event codes sent here: 0 message stored, 1 chat message, 5/6 upgrade notice, 12 contacts
        // changed, 13 unread count.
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
        // Credentials are saved first, so they are kept even if connecting fails; that failure is
        // only printed.
        saveCredentials(user, pass, keep);
        try {
            login(user, pass, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCredentials(String user, String pass, boolean keep) {
        Configuration.getInstance().username = user;
        Configuration.getInstance().password = pass;
        // The keep choice is stored in proxyEnabled.
        Configuration.getInstance().proxyEnabled = keep;
        Configuration.save();
    }

    public String getUserName() {
        // Never returns null; an unset name gives "".
        return Configuration.getInstance().username == null ? "" : Configuration.getInstance().username;
    }

    /** Signs up; the callback gets null on success. */
    public void signUp(String user, String pass, String mobile, String email, Callback cb) throws RecordStoreException, IOException {
        connector.connect();
        connector.sendSignUp(user, pass, mobile, email, cb);
    }

    /** Asks for the server's image (the captcha); the callback gets Vector[String, ImageRecord]. */
    public void request(String mime, short width, short height, Callback cb) throws IOException {
        connector.sendQuery(mime, width, height, cb);
    }

    /** Connects, then logs in with the saved credentials; the server then sends what changed since the last sync. */
    public void syncAll(Callback cb, boolean full) throws RecordStoreException, IOException {
        // The callback is wrapped in CallbackGuard before connect hands it to the timestamp
        // request.
        connect(new CallbackGuard(this, cb));
    }

    // ---- what the server sends (called by ServerLink) ----

    public void updateContact(ContactEntry2 contact) throws RecordStoreException, IOException {
        contactStore.addOrMerge(contact);
        fire(12);
    }

    public void saveContact(ContactEntry2 contact) throws RecordStoreException, IOException {
        // Stored and announced locally first, then sent to the server.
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
        // A reply joins the thread of replyTo; otherwise the message's own id starts a new thread.
        env.oid = replyTo.isValid() ? replyTo : id;
        env.type = kind;
        env.status = status;
        env.flags = replyType;
        env.timestamp = time;
        env.subject = body; // Envelope keeps the text in subject and the subject line in body
        env.body = title;
        env.attachments = attachments;
        env.recipients = recipients;
        env.sender = new ContactRecord2(senderType, senderId, senderName);
        env.flagged = fromMe;
        inbox.addOrMerge(env);
        // The thread is looked up after the inbox merge, under the thread id chosen above.
        PersistentRecord thread = (PersistentRecord) threadStore.findEntry(env.oid);
        if (thread == null) {
            thread = new PersistentRecord(env.oid.appId, env.oid.instId, env.oid.oId);
            thread.address = env.oid;
            // For a message sent by this user the thread shows its first recipient; without
            // recipients, or when incoming, it shows the sender.
            thread.presence = fromMe && recipients.length > 0 ? new ContactRecord2(recipients[0].targetType, recipients[0].targetOid, recipients[0].displayName) : env.sender;
        }
        thread.label = body;
        thread.duration = time;
        // rank is the thread's message count, recounted after the merge above so it includes this
        // message; deleteMessage decrements it.
        thread.rank = inbox.countInRange((byte) 2, env.oid.computeHash(), env.oid.computeHash());
        // Only an incoming message sets flags to 1; a sent one leaves the stored flags unchanged.
        if (!fromMe) thread.flags = 1;
        threadStore.addOrMerge(thread);
        fire(0);
    }

    public void addHelpItemSafe(QuestionnaireRecord help) throws IOException {
        // Each category gets its own store, e.g. category 3 is kept in "help3".
        new RecordStoreWrapper("help" + help.category).saveData(help.toBytes());
    }

    public void saveProfile(UserProfile profile, boolean send) throws IOException {
        new RecordStoreWrapper("profile").saveData(profile.toBytes());
        if (send) connector.send(profile);
    }

    public void updateBlog(BlogAccount blog) throws RecordStoreException, IOException {
        blogStore.addOrMerge(blog);
        blogAccounts.reload();
    }

    public void removeBlog(BlogAccount blog) throws RecordStoreException {
        blogStore.removeMatching(blog.payload);
        blogAccounts.reload();
    }

    /** A notice from the server: code 5 (upgrade available) or 6 (upgrade required) with its URL. */
    public void onStatusChanged(byte code, String reason, String url) {
        // The URL is set before firing, so the listener can read exitUrl.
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
    public void updateBuddy(AppInstanceId account, String handle, String note, String group, byte type, byte flags) {
        ImContact c = imState.findBuddy(handle, account);
        c.note = note;
        c.greeting = group;
        c.kind = type;
        c.flags = flags;
        tellChat(null);
    }

    /** An incoming chat message. */
    public void onChatMessage(String handle, AppInstanceId account, String text) {
        ImContact c = imState.findBuddy(handle, account);
        imState.addLine(c, handle + ": " + text);
        Integer n = (Integer) imState.contactCounts.get(c);
        // The active conversation gets no count; for others the first message gives 1, later ones
        // add 1.
        if (c != imState.active) imState.contactCounts.put(c, new Integer(n == null ? 1 : n.intValue() + 1));
        fire(1);
        tellChat(null);
    }

    public void setPresenceFor(boolean online, String handle, AppInstanceId account) {
        // Presence is stored in flags: 1 online, 0 offline; setBlocked uses 3 for blocked.
        imState.findBuddy(handle, account).flags = (byte) (online ? 1 : 0);
        tellChat(null);
    }

    /** A contact request: the chat screen shows it, else it waits in imState.pendingContacts. */
    public void onContactRequest(AppInstanceId account, String handle, byte level, String alias) {
        ImContact c = new ImContact();
        c.address = account;
        c.userName = handle;
        c.kind = level;
        c.greeting = alias;
        // A chat screen gets the request at once; without one it is queued.
        if (chatCallback != null) chatCallback.onResult(c);
        else imState.pendingContacts.addElement(c);
    }

    /** The IM account was disconnected. */
    public void onImDisconnect(AppInstanceId account, byte code, String text) {
        imState.disconnect(account);
        imState.lastError = new ImState.Notice(code, text);
        if (listener != null) listener.onError(code, text);
    }

    /** The result of an IM sign-in. */
    public void onImSignIn(AppInstanceId account, byte code, String text) {
        if (code == 0) imState.connection = account;
        else imState.lastError = new ImState.Notice(code, text);
        ImAccount a = imState.findAccount(account);
        // extra becomes 2 after a successful sign-in and 0 after a failed one.
        if (a != null) a.extra = code == 0 ? 2 : 0;
        // A failure goes to the chat screen's onError. Success, or failure with no chat screen,
        // goes to tellChat, which does nothing without a callback.
        if (code != 0 && chatCallback != null) chatCallback.onError(code, text);
        else tellChat(null);
    }

    // ---- contacts ----

    /** Deletes a contact here and on the server. */
    public void deleteContact(ContactEntry2 contact) throws RecordStoreException, IOException {
        removeContact(contact);
        // This is the same delete request that deleteMessage, deleteThread and deleteAccount send.
        connector.sendSimple((byte) 1, contact.payload, (byte) 1);
    }

    /** Whether the id is one of this user's contacts. */
    public boolean isWatching(AppInstanceId id) {
        try {
            return contactStore.findEntry(id) != null;
        } catch (RecordStoreException e) {
            // A store error is reported as not a contact.
            return false;
        }
    }

    /** Reads the phonebook in the background; the callback gets the store of its contacts. */
    public void startSync(Callback cb) {
        new PhonebookLoader(this, cb).start();
    }

    /** Adds the marked phonebook contacts (all if all), here and on the server; the callback gets their ids. */
    public void importContacts(Callback cb, SortedRecordStore from, boolean all) {
        Vector ids = new Vector();
        try {
            for (int i = 0; i < from.getTypeCount(); i++) {
                ContactEntry2 c = (ContactEntry2) from.getAt(i);
                // A non-zero status marks a contact chosen for import; it is cleared to 0 before
                // saving.
                if (all || c.status != 0) {
                    c.status = 0;
                    // Each imported contact gets a new key, which is also what the callback
                    // receives.
                    c.payload = IdGenerator.newKey();
                    // "07123456789" becomes "+447123456789" and "447123456789" becomes
                    // "+447123456789"; other numbers are kept as they are.
                    if (c.number.startsWith("07")) c.number = "+44" + c.number.substring(1);
                    else if (c.number.startsWith("44")) c.number = "+" + c.number;
                    saveContact(c);
                    ids.addElement(c.payload);
                }
            }
        } catch (Exception e) {
            cb.onError((byte) 0, e.getMessage());
            return;
        }
        AppInstanceId[] result = new AppInstanceId[ids.size()];
        ids.copyInto(result);
        cb.onResult(result);
    }

    public void sendInvite(InviteMessage invite) throws IOException {
        connector.send(invite);
    }

    // ---- messages ----

    public void saveDraft(Envelope draft) throws RecordStoreException, IOException {
        drafts.addOrMerge(draft);
    }

    /** Saves a changed message (read, flagged) here and on the server. */
    public void updateMessage(Envelope msg) throws RecordStoreException, IOException {
        inbox.addOrMerge(msg);
        connector.send(msg);
    }

    public void deleteMessage(Envelope msg) throws RecordStoreException, IOException {
        inbox.removeMatching(msg.payload);
        drafts.removeMatching(msg.payload);
        PersistentRecord thread = (PersistentRecord) threadStore.findEntry(msg.oid);
        if (thread != null) {
            // When the thread's last message goes, the thread goes too.
            thread.rank--;
            if (thread.rank <= 0) {
                threadStore.removeMatching(thread.payload);
            } else {
                // Otherwise the thread takes its text and time from the first remaining message in
                // its range. Text comes from subject, which holds the message text, as in
                // storeMessage.
                Envelope newest = (Envelope) inbox.findItem((byte) 2, msg.oid.computeHash(), msg.oid.computeHash(), 0);
                thread.label = newest.subject;
                thread.duration = newest.timestamp;
                threadStore.addOrMerge(thread);
            }
        }
        // The server delete is sent only after the local stores have changed; a store error skips
        // it.
        connector.sendSimple((byte) 1, msg.payload, (byte) 1);
    }

    public void deleteThread(PersistentRecord thread) throws RecordStoreException, IOException {
        threadStore.removeMatching(thread.payload);
        connector.sendSimple((byte) 1, thread.payload, (byte) 1);
    }

    /** Sends a message's photo; the server keeps it for requestImage. */
    public void saveImage(ImageRecord image) throws IOException {
        connector.send(image);
    }

    public void sendMessage(String from, String subject, String body, MediaRecord[] attachments, byte mode,
            ContactRecord[] to, byte type) throws IOException {
        sendMessage(from, subject, body, attachments, mode, new AppInstanceId(-1, -1, -1L), to, type);
    }

    /** Sends a message; the server delivers it to the sync of each recipient (and of the sender). */
    public void sendMessage(String from, String subject, String body, MediaRecord[] attachments, byte mode,
            AppInstanceId replyTo, ContactRecord[] to, byte type) throws IOException {
        AppInstanceId id = IdGenerator.newKey();
        Configuration cfg = Configuration.getInstance();
        // sampleRate, sampleDepth and startTime together are this user's id, as loadSettings,
        // setPrivacy and sendAlertSettings also use them.
        MessageRecord header = new MessageRecord(id.appId, id.instId, id.oId, mode, mode, cfg.sampleRate,
                cfg.sampleDepth, cfg.startTime, (byte) 1, from, replyTo.appId, replyTo.instId, replyTo.oId,
                (byte) to.length, to, System.currentTimeMillis() / 1000, type);
        // The length passed is body.length(), a count of chars.
        connector.send(new Message(id.appId, id.instId, id.oId, header, subject, body.length(), body,
                (byte) attachments.length, attachments));
    }

    // ---- profile and settings ----

    public UserProfile loadSettings() throws IOException {
        byte[] data = new RecordStoreWrapper("profile").loadData();
        Configuration cfg = Configuration.getInstance();
        // With no stored profile, a fresh one is made for this user's id.
        return data == null ? new UserProfile(new AppInstanceId(cfg.sampleRate, cfg.sampleDepth, cfg.startTime))
                : (UserProfile) StoredObject.fromStream(new DataInputStream(new ByteArrayInputStream(data)));
    }

    public void setPrivacy(byte presence, byte profile, byte discovery, byte msisdn) throws IOException {
        Configuration cfg = Configuration.getInstance();
        // The four privacy levels are kept in compression, orientation, quality and mode.
        cfg.compression = presence;
        cfg.orientation = profile;
        cfg.quality = discovery;
        cfg.mode = msisdn;
        Configuration.save();
        connector.send(new PresenceSettings(cfg.sampleRate, cfg.sampleDepth, cfg.startTime, presence, profile, discovery, msisdn));
    }

    /** Sound settings: volume, sound (1 on, -1 silent: ToneAlert plays no more), message alerts. */
    public void saveSettings(byte volume, byte sound, byte messages) {
        Configuration cfg = Configuration.getInstance();
        // Only sound is kept, in channelCount.
        cfg.channelCount = sound;
        Configuration.save();
    }

    /** Phone alerts on or off between two hours; kept and sent to the server. */
    public void sendAlertSettings(boolean on, int start, int end, String zone) throws IOException {
        Configuration cfg = Configuration.getInstance();
        cfg.vibrate = on;
        // The start hour is kept in weekdayLimit and the end hour in hourLimit; the sent time is
        // in seconds.
        cfg.weekdayLimit = start;
        cfg.hourLimit = end;
        Configuration.save();
        connector.send(new TimeRecord(cfg.sampleRate, cfg.sampleDepth, cfg.startTime, (byte) (on ? 1 : 0), start, end,
                (int) (System.currentTimeMillis() / 1000), 0, zone));
    }

    public void send(byte metric, byte on) throws IOException {
        connector.sendMetric(metric, on);
    }

    /** Uploads the profile photo (send), or keeps the photo the server stored (ChatRequestHandler). */
    public void uploadPhoto(byte[] data, boolean send) {
        try {
            // The uploaded bytes are not stored here; only an unsent photo is kept in
            // "localProfImage".
            if (send) connector.uploadBytes((byte) 1, 0, 0, data, new ChatRequestHandler(this));
            else new RecordStoreWrapper("localProfImage").saveData(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- blog and IM accounts ----

    /** Has the server check a blog account; the callback gets Vector[count, {ReplyMessage}]. */
    public void submitAccount(Callback cb, AppInstanceId service, String user, String pass, String url) {
        ask(Packet.Q_BLOG, cb, 0, 1, new Object[] {service, user, pass, url});
    }

    public void save(StoredObject obj) throws IOException {
        connector.send(obj);
    }

    public void deleteAccount(BlogAccount blog) throws RecordStoreException, IOException {
        blogAccounts.remove(blog);
        connector.sendSimple((byte) 1, blog.payload, (byte) 1);
    }

    /** Keeps an IM account in imState.accounts and the store "imaccounts". */
    public void saveImAccount(ImAccount account) {
        // An account already in the list, by equals, is not added twice, but the list is still
        // saved.
        if (!imState.accounts.contains(account)) imState.accounts.addElement(account);
        saveImAccounts();
    }

    public void deleteAccount(ImAccount account) {
        imState.accounts.removeElement(account);
        saveImAccounts();
    }

    private void saveImAccounts() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // write keeps only the low 8 bits of the size, the one byte the constructor reads back.
        bytes.write(imState.accounts.size());
        for (int i = 0; i < imState.accounts.size(); i++) {
            ((ImAccount) imState.accounts.elementAt(i)).writeTo(new DataOutputStream(bytes));
        }
        new RecordStoreWrapper("imaccounts").saveData(bytes.toByteArray());
    }

    // ---- groups (Link: source = member, target = group; pending = not sent yet) ----

    /** Starts editing a group: the memberships added before count as sent. */
    public void ensureRelations(ContactEntry2 group) {
        // Every link is marked as sent, whatever group it belongs to.
        for (int i = 0; i < links.size(); i++) ((Link) links.elementAt(i)).pending = false;
    }

    public boolean isFollowing(ContactEntry2 contact, ContactEntry2 group) {
        return findLink(contact.contactId, group.payload) != null;
    }

    public void toggleFollow(ContactEntry2 contact, ContactEntry2 group) {
        // Each call adds a new pending link, even if one already exists; findLink returns the
        // first.
        Link l = new Link(this);
        l.source = contact.contactId;
        l.target = group.payload;
        l.pending = true;
        links.addElement(l);
    }

    public void toggleBlock(ContactEntry2 contact, ContactEntry2 group) {
        Link l = findLink(contact.contactId, group.payload);
        // An unsent link is just dropped; a sent one is withdrawn on the server with status 0.
        links.removeElement(l);
        try {
            // A send failure is ignored; the link has already been removed locally.
            if (!l.pending) sendMembership(l.source, l.target, (byte) 0);
        } catch (IOException e) {
        }
    }

    /** The members added to the group since it was opened. */
    public int countRelations(AppInstanceId group) {
        int n = 0;
        for (int i = 0; i < links.size(); i++) {
            Link l = (Link) links.elementAt(i);
            if (l.pending && l.target.matches(group)) n++;
        }
        return n;
    }

    /** Saves the group (a new one gets its id) and sends its new members. */
    public void resendRelations(ContactEntry2 group) throws RecordStoreException, IOException {
        // The id is taken before saving, because links still point at the id the group had before.
        AppInstanceId old = group.payload;
        saveContact(group);
        for (int i = 0; i < links.size(); i++) {
            Link l = (Link) links.elementAt(i);
            // Links of the old id are moved to the group's current id; only pending ones are sent,
            // with status 1.
            if (!l.target.matches(old)) continue;
            l.target = group.payload;
            if (l.pending) sendMembership(l.source, l.target, (byte) 1);
        }
    }

    public void removeFromGroup(AppInstanceId member, AppInstanceId group) throws IOException {
        // Status 0 is sent even when no local link matches.
        links.removeElement(findLink(member, group));
        sendMembership(member, group, (byte) 0);
    }

    private Link findLink(AppInstanceId member, AppInstanceId group) {
        for (int i = 0; i < links.size(); i++) {
            Link l = (Link) links.elementAt(i);
            if (l.source.matches(member) && l.target.matches(group)) return l;
        }
        return null;
    }

    private void sendMembership(AppInstanceId member, AppInstanceId group, byte status) throws IOException {
        // Every membership change is a new record with a fresh id.
        AppInstanceId id = IdGenerator.newKey();
        GroupMembership m = new GroupMembership(id.appId, id.instId, id.oId);
        m.groupOid = group;
        m.memberOid = member;
        m.status = status;
        connector.send(m);
    }

    // ---- server queries: the callback gets Vector[Integer count, StoredObject[]] ----

    private AppInstanceId ask(byte kind, Callback cb, int start, int length, Object[] args) {
        ResultFetcher f = new ResultFetcher(this, kind, args, start, length, cb);
        // run is called on the calling thread, not started as a new thread.
        f.run();
        // Callers use this id to follow the request, as MyWebScreen does with its title.
        return f.getResult();
    }

    /** Users whose name holds the text (ContactRecord2). */
    public AppInstanceId search(Callback cb, String name, int start, int length) {
        return ask(Packet.Q_SEARCH, cb, start, length, new Object[] {name});
    }

    /** The IM services (ServiceDescriptor). */
    public AppInstanceId requestServices(Callback cb, int start, int length) {
        return ask(Packet.Q_SERVICES, cb, start, length, new Object[0]);
    }

    /** The blog services (ServiceInfo). */
    public AppInstanceId requestAppInstance(Callback cb, int start, int length) {
        return ask(Packet.Q_WEB_SERVICES, cb, start, length, new Object[0]);
    }

    /** The records under an id: a group's members (ContactRecord2, the group first), a contact's or a thread's messages. */
    public void fetchMessages(Callback cb, AppInstanceId id, int start, int length) {
        ask(Packet.Q_LIST, cb, start, length, new Object[] {id});
    }

    public void requestMessages(Callback cb, ContactEntry2 group, int start, int length) {
        fetchMessages(cb, group.payload, start, length);
    }

    /** A user's profile (UserProfile). */
    public void requestProfile(Callback cb, AppInstanceId user) {
        ask(Packet.Q_PROFILE, cb, 0, 1, new Object[] {user});
    }

    /** An image the server holds (ImageRecord). */
    public void requestImage(Callback cb, AppInstanceId image, String mime, short width, short height) {
        ask(Packet.Q_IMAGE, cb, 0, 1, new Object[] {image, mime, new Short(width), new Short(height)});
    }

    // ---- IM outgoing ----

    /** Signs in to an IM account; the answer comes to onImSignIn. */
    public void signIn(AppInstanceId account, String user, String pass, String nick) throws RecordStoreException, IOException {
        connector.connect();
        // The three extra sign-in fields are sent empty.
        connector.sendImSignIn(account, user, pass, nick, "", "", "");
    }

    public void signOut(AppInstanceId account) throws IOException {
        connector.sendImSignOut(account);
    }

    public void sendMessage(AppInstanceId account, String to, String text) throws IOException {
        connector.sendAction(account, to, (byte) 0, text);
        // The line is echoed only after sendAction returns; if the send throws, nothing is added.
        imState.addLine(imState.findBuddy(to, account), "me: " + text);
    }

    public void setBlocked(boolean block, String handle, AppInstanceId account) throws IOException {
        connector.sendAction(account, handle, (byte) (block ? 1 : 2), "");
        // flags 3 marks a blocked buddy, 0 an unblocked one.
        imState.findBuddy(handle, account).flags = (byte) (block ? 3 : 0);
    }

    /** Asks to add an IM contact; the server forwards the request. */
    public void addContact(AppInstanceId account, String handle, String group) throws IOException {
        connector.sendAction(account, handle, (byte) 3, group);
    }

    public void removeContact(AppInstanceId account, String handle, String group) throws IOException {
        connector.sendAction(account, handle, (byte) 4, group);
        // The buddy is dropped locally without waiting for the server's answer.
        imState.buddies.removeElement(imState.findBuddy(handle, account));
        tellChat(null);
    }

    public void answerContactRequest(AppInstanceId account, String handle, String group, boolean accept) throws IOException {
        connector.sendAction(account, handle, (byte) (accept ? 5 : 6), group);
    }
}
