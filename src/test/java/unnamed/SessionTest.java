package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import server.StubServer;

public class SessionTest {

    /** Collects what a Callback gets: results, or "error <code>". */
    static class Results extends LinkedBlockingQueue<Object> implements Callback {
        public void onResult(Object result) {
            // LinkedBlockingQueue rejects null, and next() uses null for a timeout, so a null
            // result is kept as the string "null".
            add(result == null ? "null" : result);
        }

        public void onError(byte code, String message) {
            // The message is dropped, and tests compare only "error " plus the code.
            add("error " + code);
        }

        Object next() throws InterruptedException {
            // This returns null if nothing arrives within 20 seconds.
            return poll(20, TimeUnit.SECONDS);
        }
    }

    @Test
    public void signsUpSignsInAndSyncsContacts() throws Exception {
        Rms.install();
        StubServer server = new StubServer(0, null);
        new Thread(server).start();
        Configuration cfg = Configuration.getInstance();
        cfg.socketPorts = new short[] {(short) server.getPort()};
        cfg.readTimeout = 1;
        MessageService session = new MessageService(null, null);
        Results events = new Results(), results = new Results();
        session.setListener(events);

        session.signUp("ann", "secret", "+4471", "ann@example.com", results);
        assertEquals("null", results.next());

        ContactEntry2 bob = new ContactEntry2(1, 1, 77L);
        bob.displayName = "Bob";
        // The contact is held before the first login, so that login's sync brings it to the
        // contact store.
        server.hold("ann", bob);

        session.login("ann", "wrong", results);
        // A wrong password comes back as error code 10, not as a result.
        assertEquals("error 10", results.next());
        session.login("ann", "secret", results);
        assertEquals(new Byte((byte) 0), results.next());

        // Event 12 marks the finished sync, and the contact lookup below depends on it.
        assertEquals(new Integer(12), events.next());
        assertEquals("Bob", ((ContactEntry2) session.contactStore.findEntry(bob.payload)).displayName);
        session.disconnect();
        server.close();
    }
}
