package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class StorageTest {

    /**
     * A message whose header holds one contact record and which carries one media record, so a
     * round trip covers the nested records.
     */
    private static Message message(long oId) {
        MessageRecord header = new MessageRecord(1, 1, oId, (byte) 0, (byte) 0, 1, 1, 7L, (byte) 3, "Ann", 0, 0, 0L,
                (byte) 1, new ContactRecord[] {new ContactRecord((byte) 2, 1, 1, 8L, (byte) 2, (byte) 0)}, 123L, (byte) 1);
        return new Message(1, 1, oId, header, "hi", 5, "hello", (byte) 1,
                new MediaRecord[] {new MediaRecord(1, 1, 9L, "image/png", 10)});
    }

    /**
     * Every envelope made here gets the thread id (1, 1, 5), so all of them count under that id's
     * hash on index 2.
     */
    private static Envelope envelope(long oId, long timestamp) {
        Envelope e = new Envelope(1, 1, oId);
        e.oid = new AppInstanceId(1, 1, 5L);
        e.timestamp = timestamp;
        return e;
    }

    @Test
    public void storesFindRecordsByIndexAfterReopen() throws Exception {
        Rms.install();
        ContactEntry2 bob = new ContactEntry2(1, 1, 30L);
        bob.displayName = "Bob";
        UserProfile ann = new UserProfile(new AppInstanceId(1, 1, 31L));
        ann.revision = 4;
        SortedRecordStore sorted = SortedRecordStore.create("contacts", new ContactEntry2(0, 0, 0L), false);
        sorted.add(bob);
        sorted.add(ann);
        sorted.close();

        Envelope older = envelope(41L, 100L), newer = envelope(42L, 200L);
        Message msg = message(43L);
        // A Message shares this store with envelopes; index 1 finds it by its own id's hash.
        IndexedRecordStore indexed = new IndexedRecordStore("mail", new Envelope(0, 0, 0L), false);
        indexed.add(older);
        indexed.add(msg);
        indexed.add(newer);
        indexed.close();

        // Reopened by name, so the lookups below must come from what close wrote.
        sorted = SortedRecordStore.create("contacts", new ContactEntry2(0, 0, 0L), false);
        assertEquals(bob, sorted.findEntry(bob.payload));
        assertEquals(ann, sorted.findEntry(ann.payload));
        // Index 0 of the sorted store is searched with the display name read as base 36.
        long name = EncodedKey.parseBase36("Bob");
        assertEquals(bob, sorted.findItem((byte) 0, name, name, 0));

        indexed = new IndexedRecordStore("mail", new Envelope(0, 0, 0L), false);
        long thread = older.oid.computeHash();
        assertEquals(2, indexed.countInRange((byte) 2, thread, thread));
        assertEquals(newer, indexed.findItem((byte) 2, thread, thread, 0)); // newest first on the linked index 5
        assertEquals(older, indexed.findItem((byte) 2, thread, thread, 1));
        long msgKey = msg.payload.computeHash();
        assertEquals(msg, indexed.findItem((byte) 1, msgKey, msgKey, 0));
    }

    @Test
    public void toBytesReadsBackAsSameRecord() throws Exception {
        StoredObject[] records = {
            new UserProfile(new AppInstanceId(1, 1, 50L)),
            message(51L),
            new TimeRecord(1, 1, 52L, (byte) 1, 2, 3, 4, 5, "UTC"),
            new PresenceSettings(1, 1, 53L, (byte) 1, (byte) 2, (byte) 3, (byte) 4),
            envelope(54L, 300L),
        };
        for (int i = 0; i < records.length; i++) {
            // Each record gets a distinct revision, so the round trip must carry it too.
            records[i].revision = 9 + i;
            StoredObject back = StoredObject.fromStream(
                    new DataInputStream(new ByteArrayInputStream(records[i].toBytes())));
            assertSame(records[i].getClass(), back.getClass());
            assertEquals(records[i], back); // StoredObject.equals compares the written bytes
        }
    }

    @Test
    public void sortedStoreFindsOnlyTheIdAskedForAmongIdsOfOneHash() throws Exception {
        Rms.install();
        SortedRecordStore store = SortedRecordStore.create("hashes", new ContactEntry2(0, 0, 0L), false);
        ContactEntry2 first = new ContactEntry2(1, 1, 1L), ann = new ContactEntry2(1, 1, 5L), bob = new ContactEntry2(1, 32768, 4L);
        first.alias = "first";
        ann.alias = "ann";
        bob.alias = "bob";                      // ann's and bob's ids hash alike, and so do first's and (1, 32768, 0)
        store.add(first);
        store.add(ann);
        // Lookups compare the whole id, not only its hash: bob's hash matches ann's, yet bob is
        // not stored.
        assertNull(store.findEntry(bob.payload));
        assertNull(store.findEntry(new AppInstanceId(1, 32768, 0L)));
        assertFalse(store.removeMatching(bob.payload));
        // bob must be added beside ann, not merged into her; the count of 3 checks it.
        store.addOrMerge(bob);
        assertEquals(3, store.getTypeCount());
        assertEquals(first, store.findEntry(first.payload));
        assertEquals(ann, store.findEntry(ann.payload));
        assertEquals(bob, store.findEntry(bob.payload));
    }

    @Test
    public void indexedStoreKeepsThreadsApartWhenTheirMessagesShareATimeAndReloads() throws Exception {
        Rms.install();
        Envelope newerInA = envelope(60L, 200L), inA = envelope(61L, 100L), inB = envelope(62L, 100L), alsoInB = envelope(63L, 100L);
        inB.oid = alsoInB.oid = new AppInstanceId(1, 1, 6L); // a thread whose hash follows inA's
        IndexedRecordStore indexed = new IndexedRecordStore("threads", new Envelope(0, 0, 0L), false);
        indexed.add(newerInA);
        indexed.add(inA);
        indexed.add(inB);
        indexed.add(alsoInB);
        // The second pass runs after load(), so the counts must also hold once read back.
        for (int pass = 0; pass < 2; pass++, indexed.load()) {
            long a = inA.oid.computeHash(), b = inB.oid.computeHash();
            assertEquals(2, indexed.countInRange((byte) 2, a, a));
            // inA is second because newerInA, at timestamp 200, comes first on this newest-first
            // index.
            assertEquals(inA, indexed.findItem((byte) 2, a, a, 1));
            assertEquals(2, indexed.countInRange((byte) 2, b, b));
        }
    }

    @Test
    public void profileConfigSkipsEmptyLinesAndEndsAfterAComment() {
        // The blank line is skipped, and the comment line ends reading with an empty string.
        ByteArrayInputStream in = new ByteArrayInputStream("6\n\n10\n# the end\n".getBytes());
        assertEquals("6", ProfileConfig.readLine(in));
        assertEquals("10", ProfileConfig.readLine(in));
        assertEquals("", ProfileConfig.readLine(in));
    }
}
