package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/** Messaging jobs, from the main menu's Messaging cell, between zoe (the app) and bob (held by the server). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessagingJobsTest {
    /**
     * bob's id, as the server returned it when bob signed up.
     */
    static AppInstanceId bob;

    @BeforeClass
    public static void start() throws Exception {
        // This class starts its own server, so bob and zoe's held contacts exist before the app
        // signs zoe up.
        App.server = new StubServer(0, null);
        new Thread(App.server).start();
        DataInputStream in = App.server.signUp("bob", "secret", "+4472", "bob@example.com").body();
        // The sign-up reply starts with a byte and a string. Both are read and dropped to reach
        // bob's id.
        in.readByte();
        in.readUTF();
        bob = new AppInstanceId(in);
        ContactEntry2 friend = new ContactEntry2(1, 1, 901L);
        // Type 2 makes bob the tt friend. carl has no type and is reached by email, which test i
        // relies on.
        friend.type = 2;
        friend.tag = friend.displayName = "bob";
        friend.contactId = bob;
        // Held for zoe before she signs up, so both contacts are there on her first start.
        App.server.hold("zoe", friend);
        ContactEntry2 carl = new ContactEntry2(1, 1, 902L);
        carl.displayName = "carl";
        carl.email = "carl@example.com";
        App.server.hold("zoe", carl);
        App.start("socket_ack_interval: 1");          // the app asks the server for news each second
        App.signUp("zoe");
    }



    /** From the main menu to the messaging inbox. */
    static MessageThreadScreen messaging() throws Exception {
        // Presses back up to 20 times, 300 ms apart, until the main menu is on top of the stack.
        for (int i = 0; i < 20 && !(ScreenStack.getInstance().peek().screen instanceof MainMenuScreen); i++) {
            App.key(-7);
            Thread.sleep(300);
        }
        // There is no limit here: this keeps pressing until no first-run panel is on top.
        while (((BaseCanvas) BraveLioMIDlet.canvas).top() instanceof SlidingPanel) {
            App.key(-7);                              // "Not now" to the first-run prompts
            Thread.sleep(300);
        }
        App.action(Canvas.RIGHT);                     // the Messaging cell
        App.action(Canvas.FIRE);
        return App.waitFor(MessageThreadScreen.class);
    }

    @Test
    public void a_composeAndSendToATtFriend() throws Exception {
        compose("lunch at one?");
        App.menu("Send message");
        assertEquals("Send message?", App.dialog());
        App.key(-6);
        assertEquals("This message has been sent.", App.dialog());
        assertEquals("lunch at one?", message("bob", "lunch at one?").body);
    }

    @Test
    public void b_attachAPhoto() throws Exception {
        compose("");
        App.menu("Add picture");
        App.waitFor(AddPhotoScreen.class);
        App.key(-6);                                  // Capture
        App.waitFor(PhotoReviewScreen.class);
        App.key(-6);                                  // Keep
        App.waitFor(MessageComposer.class);
        App.menu("Send message");
        App.key(-6);
        assertEquals("This message has been sent.", App.dialog());
        Message m = message("bob", "");
        assertEquals(1, m.attachments.length);
        ImageRecord photo = null;
        for (StoredObject o : App.server.held("zoe")) {
            // If no held object matches the attachment's id, photo stays null and the next line
            // throws.
            if (o.payload.matches(m.attachments[0].mediaOid)) photo = (ImageRecord) o;
        }
        // The stored picture must decode to 160 pixels wide.
        assertEquals(160, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(photo.data)).getWidth());
    }

    @Test
    public void c_receiveAndRead() throws Exception {
        MessageThreadScreen inbox = messaging();
        Thread.sleep(2000);                           // the copies of what zoe sent have come, their tone over a second ago
        long played = ToneAlert.lastPlayTime;
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        // The photo and the MediaRecord below share the same id, so the attachment points at this
        // photo.
        ImageRecord photo = new ImageRecord(1, 7, 500L);
        photo.mimeType = "image/png";
        photo.data = png.toByteArray();
        photo.size = photo.data.length;
        App.server.send("bob", photo);
        // A reply-to id of -1s puts the message in a thread of its own.
        fromBob("are you in?", new MediaRecord[] {new MediaRecord(1, 7, 500L, "image/png", photo.size)}, new AppInstanceId(-1, -1, -1L));
        // Waits up to 10 s for the tone to play.
        for (int i = 0; i < 100 && ToneAlert.lastPlayTime == played; i++) Thread.sleep(100);
        assertTrue("the new-message sound played", ToneAlert.lastPlayTime != played);
        select(inbox.list, "are you in?");
        assertEquals(1, ((BadgeItem) inbox.list.getRoot()).count);    // the thread's message count
        App.action(Canvas.FIRE);                      // View
        ConversationScreen conversation = App.waitFor(ConversationScreen.class);
        assertEquals("are you in?", ((Envelope) conversation.messageList.source.getObject(0)).subject);
        App.menu("Message details");
        MessageDetailScreen details = App.waitFor(MessageDetailScreen.class);
        assertEquals("bob", details.message.sender.displayName);
        App.key(-7);
        App.waitFor(ConversationScreen.class);
        App.menu("View photo");
        App.waitFor(ImageViewScreen.class);
        App.key(-6);                                  // OK
        App.waitFor(ConversationScreen.class);
    }

    @Test
    public void d_replyForwardStarDelete() throws Exception {
        MessageThreadScreen inbox = messaging();
        select(inbox.list, "are you in?");
        App.action(Canvas.FIRE);
        ConversationScreen conversation = App.waitFor(ConversationScreen.class);
        Envelope original = (Envelope) conversation.messageList.source.getObject(0);
        // Starred here so the starred tab shows it at the end of this test.
        App.menu("Star");
        App.menu("Reply");
        App.waitFor(MessageComposer.class);
        App.type("yes, at one");
        App.menu("Send message");
        App.key(-6);
        assertEquals("This message has been sent.", App.dialog());
        App.key(-6);
        // The reply must name the original message as the one it answers.
        assertTrue(message("bob", "yes, at one").header.repliedTo.matches(original.oid));

        App.waitFor(ConversationScreen.class);
        // Waits for the reply to appear, so the conversation has both messages.
        for (int i = 0; i < 50 && conversation.messageList.source.getCount() < 2; i++) Thread.sleep(100);
        select(conversation.messageList, "are you in?");
        App.menu("Forward");
        App.waitFor(MessageComposer.class);
        App.action(Canvas.FIRE);
        App.waitFor(AddRecipientsScreen.class);
        App.action(Canvas.FIRE);
        App.key(-7);
        App.waitFor(MessageComposer.class);
        // Two DOWNs go past the forwarded title to the text field.
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.type("fyi");
        App.menu("Send message");
        App.key(-6);
        assertEquals("This message has been sent.", App.dialog());
        App.key(-6);
        Message forwarded = message("bob", "fyi");
        // The forward keeps the original's title and its photo.
        assertEquals("are you in?", forwarded.title);
        assertEquals(1, forwarded.attachments.length);

        App.waitFor(ConversationScreen.class);
        select(conversation.messageList, "yes, at one");
        // Captured before deleting, so the checks below can look for its payload.
        Envelope reply = (Envelope) conversation.messageList.source.getObject(conversation.messageList.getFocusIndex());
        App.menu("Delete");
        App.key(-6);
        Thread.sleep(1500);
        assertEquals(1, conversation.messageList.source.getCount());
        // The deleted reply must be gone from the inbox and from what the server holds for zoe.
        assertEquals(null, BraveLioMIDlet.session.inbox.findEntry(reply.payload));
        for (StoredObject o : App.server.held("zoe")) assertTrue(!o.payload.matches(reply.payload));

        App.key(-7);                                  // Back to the inbox
        App.waitFor(MessageThreadScreen.class);
        App.action(Canvas.LEFT);                      // the "starred" tab
        MessageViewScreen starred = App.waitFor(MessageViewScreen.class);
        assertEquals(1, starred.messageList.source.getCount());
        assertEquals("are you in?", ((Envelope) starred.messageList.source.getObject(0)).subject);
    }

    @Test
    public void e_draftSavedEditedAndSent() throws Exception {
        compose("see you there");
        App.menu("Save to drafts");
        assertEquals("This message will be saved in your drafts folder", App.dialog());
        App.key(-6);
        App.waitFor(MessageThreadScreen.class);
        App.action(Canvas.RIGHT);                     // the "drafts" tab
        DraftsScreen drafts = App.waitFor(DraftsScreen.class);
        assertEquals(1, drafts.messageList.source.getCount());
        App.menu("Edit");
        App.waitFor(MessageComposer.class);
        App.menu("Send message");
        App.key(-6);                                  // Yes: it is sent, and the drafts list shows again
        App.waitFor(DraftsScreen.class);
        assertEquals("see you there", message("bob", "see you there").body);
        // Sending a draft removes it from drafts.
        assertEquals(0, BraveLioMIDlet.session.drafts.getTypeCount());
    }

    @Test
    public void f_draftDeleted() throws Exception {
        compose("maybe not");
        App.menu("Save to drafts");
        App.key(-6);
        App.waitFor(MessageThreadScreen.class);
        App.action(Canvas.RIGHT);
        App.waitFor(DraftsScreen.class);
        App.menu("Delete");
        App.key(-6);
        assertEquals(0, BraveLioMIDlet.session.drafts.getTypeCount());
    }

    @Test
    public void g_sentTabListsWhatWasSent() throws Exception {
        messaging();
        App.action(Canvas.RIGHT);
        App.action(Canvas.RIGHT);                     // past "drafts", the "sent" tab
        MessageViewScreen sent = App.waitFor(MessageViewScreen.class);
        assertEquals(4, sent.messageList.source.getCount()); // what zoe sent and kept, none of bob's
        select(sent.messageList, "lunch at one?");
        select(sent.messageList, "see you there");
    }

    @Test
    public void h_noRecipientOrEmptyMessageGetTheCodesDialogs() throws Exception {
        messaging();
        App.menu("New message");
        App.waitFor(MessageComposer.class);
        App.menu("Send message");
        // The recipient is checked before the text, so an empty message with no recipient gets
        // this dialog.
        assertEquals("You can't send a message to no one!", App.dialog());
        App.key(-6);
        compose("");
        App.menu("Send message");
        assertEquals("This message is empty, you can't send an empty message.", App.dialog());
        App.key(-6);
    }

    @Test
    public void i_toANonFriendTheCodeOffersBroadcast() throws Exception {
        messaging();
        App.menu("New message");
        App.waitFor(MessageComposer.class);
        App.action(Canvas.FIRE);
        App.waitFor(AddRecipientsScreen.class);
        // carl is the second row, below bob.
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);                      // carl, by email
        App.key(-7);
        App.waitFor(MessageComposer.class);
        App.action(Canvas.DOWN);
        App.type("party on friday");
        App.menu("Send message");
        App.key(-6);
        assertTrue(App.dialog().startsWith("You can only send a message to ttfriends or one group at a time."));
        App.key(-6);                                  // Broadcast it: yes
        assertEquals("This message has been broadcasted.", App.dialog());
        // A broadcast is held under zoe, not under carl.
        assertEquals("carl", message("zoe", "party on friday").header.recipients[0].displayName);
    }

    @Test
    public void j_recipientsScreenPaintsPastItsFirstRow() throws Exception {
        messaging();
        App.menu("New message");
        App.waitFor(MessageComposer.class);
        App.action(Canvas.FIRE);                      // "to:"
        App.waitFor(AddRecipientsScreen.class);
        // Paints the whole canvas onto a 240×320 image. The test passes if nothing throws.
        BraveLioMIDlet.canvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()); // rows, soft keys, no exception
        App.key(-7);
    }

    @Test
    public void k_detailsSayBroadcastOnlyOfABroadcast() throws Exception {
        messaging();
        App.action(Canvas.RIGHT);
        App.action(Canvas.RIGHT);                     // the "sent" tab
        MessageViewScreen sent = App.waitFor(MessageViewScreen.class);
        for (String text : new String[] {"lunch at one?", "party on friday"}) {    // sent with Send, with Broadcast
            select(sent.messageList, text);
            App.menu("Message details");
            boolean broadcast = false;
            for (Object o : App.waitFor(MessageDetailScreen.class).detailsList.items) {
                broadcast |= o instanceof TextLabel && ((TextLabel) o).text.equals("Message type: broadcast");
            }
            // Only the message sent with Broadcast may say so.
            assertEquals(text.startsWith("party"), broadcast);
            App.key(-7);
            App.waitFor(MessageViewScreen.class);
        }
    }

    @Test
    public void l_deletingInAConversationUpdatesTheInboxRow() throws Exception {
        MessageThreadScreen inbox = messaging();
        AppInstanceId first = fromBob("first of two", new MediaRecord[0], new AppInstanceId(-1, -1, -1L));
        Thread.sleep(1100);                           // the second a second later, in the first's thread
        fromBob("second of two", new MediaRecord[0], first);
        // Waits until the inbox counts both messages under the first one's hash.
        for (int i = 0; i < 50 && BraveLioMIDlet.session.inbox.countInRange((byte) 2, first.computeHash(), first.computeHash()) < 2; i++) Thread.sleep(100);
        int rows = inbox.list.source.getCount();
        // Newest first: once "second of two" is gone, the thread's row shows "first of two".
        for (String text : new String[] {"second of two", "first of two"}) {
            select(inbox.list, text);                 // the thread's row shows its newest message
            App.action(Canvas.FIRE);
            select(App.waitFor(ConversationScreen.class).messageList, text);
            App.menu("Delete");
            App.key(-6);
            App.key(-7);
            inbox = App.waitFor(MessageThreadScreen.class);
        }
        // Deleting both messages removes the thread's row.
        assertEquals(rows - 1, inbox.list.source.getCount());
    }

    /** From the inbox, a new message to bob (the first tt friend) with that text. */
    static void compose(String text) throws Exception {
        messaging();
        App.menu("New message");
        App.waitFor(MessageComposer.class);
        App.action(Canvas.FIRE);                      // "to:"
        App.waitFor(AddRecipientsScreen.class);
        // bob is the first row.
        App.action(Canvas.FIRE);                      // tick bob
        App.key(-7);                                  // Back
        App.waitFor(MessageComposer.class);
        App.action(Canvas.DOWN);
        App.type(text);
    }

    /** bob sends zoe a message through the server (in replyTo's thread if valid); its id. */
    static AppInstanceId fromBob(String text, MediaRecord[] photos, AppInstanceId replyTo) throws Exception {
        Configuration cfg = Configuration.getInstance();
        ContactRecord[] to = {new ContactRecord((byte) 1, cfg.sampleRate, cfg.sampleDepth, cfg.startTime, (byte) 1, (byte) 0)};
        // nanoTime makes each message id different within the run.
        AppInstanceId id = new AppInstanceId(1, 7, System.nanoTime());
        MessageRecord header = new MessageRecord(id.appId, id.instId, id.oId, (byte) 0, (byte) 1, bob.appId, bob.instId, bob.oId,
                (byte) 1, "bob", replyTo.appId, replyTo.instId, replyTo.oId, (byte) 1, to, System.currentTimeMillis() / 1000, (byte) 2);
        App.server.send("bob", new Message(id.appId, id.instId, id.oId, header, "", text.length(), text, (byte) photos.length, photos));
        return id;
    }

    /** Moves the list's selection to the row whose object shows that text. */
    static void select(ScreenItem list, String text) throws Exception {
        // Ten UPs reach the top only if no more than ten rows are above the selection.
        for (int i = 0; i < 10; i++) App.action(Canvas.UP);
        // Checks at most 20 rows, moving DOWN after each check.
        for (int i = 0; i < 20; i++, App.action(Canvas.DOWN)) {
            // Only AnimatedList and SmoothScrollList are handled; any other list throws
            // ClassCastException.
            Object o = list instanceof AnimatedList ? ((AnimatedList) list).source.getObject(((AnimatedList) list).getFocusIndex())
                    : ((SmoothScrollList) list).source.getObject(((SmoothScrollList) list).getIndex2());
            // Rows are either records, matched by label, or envelopes, matched by subject.
            if (o instanceof PersistentRecord ? text.equals(((PersistentRecord) o).label) : text.equals(((Envelope) o).subject)) return;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The message with that text the server holds for a user, once it has arrived (waits up to 5 s). */
    static Message message(String user, String text) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (StoredObject o : App.server.held(user)) {
                // Only the first message of each batch is compared.
                if (o instanceof BatchMessage && ((BatchMessage) o).messages[0].body.equals(text)) return ((BatchMessage) o).messages[0];
            }
        }
        throw new AssertionError(user + " has no message " + text);
    }

    @Test
    public void m_deletingTheSenderFromTheirProfileDeletesThemEverywhere() throws Exception {
        MessageThreadScreen inbox = messaging();
        fromBob("still on?", new MediaRecord[0], new AppInstanceId(-1, -1, -1L));
        Thread.sleep(2000);
        select(inbox.list, "still on?");
        App.action(Canvas.FIRE);
        App.waitFor(ConversationScreen.class);
        App.menu("View profile");
        App.waitFor(ContactScreen.class);
        Thread.sleep(1000);                           // its photo is asked for
        App.menu("Delete contact");
        App.key(-6);                                  // Yes
        assertEquals("bob has been deleted.", App.dialog());
        boolean held = true;
        for (int i = 0; i < 50 && held; i++, Thread.sleep(100)) {
            held = false;
            // Polls for up to 5 s until no held contact is tagged "bob".
            for (StoredObject o : App.server.held("zoe")) held |= o instanceof ContactEntry2 && "bob".equals(((ContactEntry2) o).tag);
        }
        assertTrue("the server no longer holds bob", !held);
    }
}
