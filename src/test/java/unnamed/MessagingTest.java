package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import server.StubServer;

public class MessagingTest {

    /** Waits for the session event with that code, skipping others. */
    static void await(SessionTest.Results events, int code) throws InterruptedException {
        // Events other than code are dropped. A null means next() waited 20 s with nothing, and
        // assertNotNull fails instead of the loop running forever.
        for (Object e = events.next(); !new Integer(code).equals(e); e = events.next()) assertNotNull(e);
    }

    @Test
    public void sentMessageReachesTheRecipientsInboxBySync() throws Exception {
        Rms.install();
        // The test reads the port back with getPort and runs the server on its own thread, so
        // signUp and login below can reach it.
        StubServer server = new StubServer(0, null);
        new Thread(server).start();
        Configuration cfg = Configuration.getInstance();
        cfg.socketPorts = new short[] {(short) server.getPort()};
        cfg.readTimeout = 1;
        cfg.contactsRevision = cfg.messagesRevision = 0; // a device that has synced nothing
        MessageService session = new MessageService(null, null);
        SessionTest.Results events = new SessionTest.Results(), results = new SessionTest.Results();
        session.setListener(events);

        session.signUp("ann", "secret", "+4471", "ann@example.com", results);
        assertEquals("null", results.next());
        session.signUp("bob", "secret", "+4472", "bob@example.com", results);
        assertEquals("null", results.next());
        // This is read right after bob's sign-up, from the values Configuration holds at that
        // moment.
        AppInstanceId bob = new AppInstanceId(cfg.sampleRate, cfg.sampleDepth, cfg.startTime);
        ContactEntry2 contact = new ContactEntry2(1, 1, 78L);
        contact.contactId = bob;
        // The contact is held before ann logs in, so her first sync carries it.
        server.hold("ann", contact);
        session.login("ann", "secret", results);
        assertEquals(new Byte((byte) 0), results.next());
        await(events, 12); // ann's sync is done

        session.sendMessage("ann", "hi", "lunch at one?", new MediaRecord[0], (byte) 1,
                new ContactRecord[] {new ContactRecord((byte) 1, bob.appId, bob.instId, bob.oId, (byte) 0, (byte) 0)}, (byte) 2);
        await(events, 0); // the server has it: ann's own copy came back
        session.disconnect();

        cfg.messagesRevision = 0; // bob's device has synced nothing yet
        session.login("bob", "secret", results);
        assertEquals(new Byte((byte) 0), results.next());
        // Bob's first sync brings ann's message, and only then is the inbox read.
        await(events, 0);
        Envelope received = (Envelope) session.inbox.getAt(0);
        assertEquals("lunch at one?", received.subject);
        assertEquals("ann", received.sender.displayName);
        assertFalse(received.read);
        session.disconnect();
        server.close();
        // Configuration is a shared singleton, so this resets it for other tests.
        cfg.contactsRevision = cfg.messagesRevision = 0;
    }
}
