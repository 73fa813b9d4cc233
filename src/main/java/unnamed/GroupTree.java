/*
 * Presents stored groups as a flat row list in which each expanded group is followed by its loaded
 * messages, paged in from the session eight at a time. Row positions are worked out by walking
 * entries on every call, so getCount, getAt and lookup must agree: a group row comes first, then
 * its matches when expanded. getAt starts a page load when it reaches an unloaded edge and returns
 * null until onResult merges the page into activeEntry and notifies the listener. expand may first
 * connect and log in, stepping loadStep through Byte results in onResult before it sends the page
 * request.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.io.IOException;
import java.util.Vector;
import javax.microedition.rms.RecordStoreException;

public class GroupTree implements Callback {
    /**
     * One PagingState per group record, in store order. The constructor and reload rebuild it,
     * discarding any expansion.
     */
    Vector entries;
    private SortedRecordStore store;
    Callback listener = null;
    /**
     * Group whose page request is pending. onResult writes the page into it and then clears it, so
     * only one load is tracked at a time.
     */
    PagingState activeEntry = null;
    Label header = null;
    SmoothScrollList listView = null;
    /**
     * True while a getAt load is in flight; after an append, onResult checks it to decide whether
     * to move the scroll offset.
     */
    public boolean loading = false;
    /**
     * 0 means a connection was just started and the next Byte result should log in. After that, a
     * Byte result sends the pending page request.
     */
    int loadStep = 0;
    /**
     * Exclusive bounds on the base-36 key that reload filters by. The defaults keep any key
     * strictly between 0 and Long.MAX_VALUE.
     */
    private long rangeStart = 0;
    private long rangeEnd = Long.MAX_VALUE;

    public void setHeader(Label header) {
        this.header = header;
    }

    public void setStatusBar(SmoothScrollList listView) {
        this.listView = listView;
    }

    public GroupTree(SortedRecordStore store, Callback listener) throws IOException, RecordStoreException {
        this.store = store;
        this.listener = listener;
        // Type-5 records with keys from 1 to Long.MAX_VALUE are the groups. Unlike reload, the
        // constructor does not apply the range filter.
        int entryCount = this.store.countInRange((byte) 5, 1, Long.MAX_VALUE);
        this.entries = new Vector();
        for (int i = 0; i < entryCount; i++) {
            this.entries.addElement(new PagingState((ContactEntry2) this.store.findItem((byte) 5, 1, Long.MAX_VALUE, i)));
        }
    }

    public void reload() {
        int entryCount = this.store.countInRange((byte) 5, 1, Long.MAX_VALUE);
        this.entries = new Vector();
        for (int i = 0; i < entryCount; i++) {
            try {
                PagingState state = new PagingState((ContactEntry2) this.store.findItem((byte) 5, 1, Long.MAX_VALUE, i));
                // The group's describe() text is parsed as a base-36 number. Entries that fail to
                // parse or fall outside the bounds are skipped.
                long key = EncodedKey.parseBase36(state.contact.describe());
                if (key > this.rangeStart && key < this.rangeEnd) {
                    this.entries.addElement(state);
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    public void setRange(long from, long to) {
        // Reloads only on a real change, since reloading drops all expanded state.
        if (this.rangeStart != from || this.rangeEnd != to) {
            this.rangeStart = from;
            this.rangeEnd = to;
            reload();
        }
    }

    public boolean isExpanded(AppInstanceId oid) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((TimedRecord) ((PagingState) this.entries.elementAt(i)).contact).payload.matches(oid)) {
                return ((PagingState) this.entries.elementAt(i)).expanded;
            }
        }
        return false;
    }

    public void expand(AppInstanceId oid) {
        for (int i = 0; i < this.entries.size(); i++) {
            PagingState state = (PagingState) this.entries.elementAt(i);
            if (((TimedRecord) state.contact).payload.matches(oid)) {
                // A group that is already expanded is left alone, so a second expand does not
                // reload it.
                if (state.expanded) {
                    return;
                }
                state.expanded = true;
                // active marks an append load, so onResult adds the page after the existing
                // matches.
                state.active = true;
                this.loading = false;
                this.activeEntry = state;
                try {
                    if (BraveLioMIDlet.session.isConnected()) {
                        // The first page starts at offset limit, which is 0 for a fresh group, and
                        // asks for 8 items.
                        BraveLioMIDlet.session.requestMessages(this, state.contact, state.limit, 8);
                    } else {
                        // When offline, the page request is put off. With loadStep 0, the Byte
                        // result from connect(this) triggers the login, and the next Byte result
                        // sends the request.
                        BraveLioMIDlet.session.connect();
                        this.loadStep = 0;
                        BraveLioMIDlet.session.connect(this);
                        return;
                    }
                } catch (Exception e) {
                    // A failed request undoes the expansion so the group can be expanded again.
                    state.expanded = false;
                    return;
                }
            }
        }
    }

    public void collapse(AppInstanceId oid) {
        for (int i = 0; i < this.entries.size(); i++) {
            PagingState state = (PagingState) this.entries.elementAt(i);
            if (((TimedRecord) state.contact).payload.matches(oid)) {
                if (!state.expanded) {
                    return;
                }
                state.expanded = false;
                // Clearing the matches and resetting count, limit and index returns the group to
                // its unloaded state for the next expand.
                state.matches.removeAllElements();
                state.count = 0;
                state.limit = 0;
                state.index = -1;
            }
        }
    }

    // Returns the row at the given position; starts a page load and returns null when the row is not loaded yet
    public EncodedKey getAt(int index) {
        int i = 0;
        int count = 0;
        PagingState lastEntry = null;
        // i is the row number of the current group row. Each pass adds one for the group, plus one
        // per loaded match when the group is expanded.
        while (count < this.entries.size()) {
            PagingState lastEntry2 = lastEntry;
            lastEntry = (PagingState) this.entries.elementAt(count);
            if (i == index) {
                // Landing on the row just after an expanded group whose end is not loaded loads
                // that previous group's next 8 items instead. Example: A is expanded with two
                // matches and B is collapsed, so the rows are A 0, its matches 1 and 2, and B 3.
                // Asking for row 3 loads more of A and returns null.
                if (lastEntry2 != null && lastEntry2.expanded && !lastEntry2.isEndLoaded()) {
                    if (this.header != null) {
                        this.header.setBusy(true);
                    }
                    BraveLioMIDlet.session.requestMessages(this, lastEntry2.contact, lastEntry2.limit, 8);
                    this.loading = true;
                    lastEntry2.active = true;
                    this.activeEntry = lastEntry2;
                    return null;
                } else if (lastEntry == null || !lastEntry.expanded || lastEntry.isStartLoaded()) {
                    return lastEntry.contact;
                } else {
                    if (this.header != null) {
                        this.header.setBusy(true);
                    }
                    // Prepend load of up to 8 items before the window: offset is count - 8,
                    // clipped at 0, so count 5 gives offset 0 and limit 5.
                    int limit = 8;
                    int offset = lastEntry.count - 8;
                    if (offset < 0) {
                        limit = 8 + offset;
                        offset = 0;
                    }
                    BraveLioMIDlet.session.requestMessages(this, lastEntry.contact, offset, limit);
                    this.loading = true;
                    // active false tells onResult to insert the page before the existing matches.
                    lastEntry.active = false;
                    this.activeEntry = lastEntry;
                    return null;
                }
            }
            if (lastEntry.expanded && lastEntry.matches.size() > 0) {
                int x = lastEntry.matches.size();
                int y = 0;
                while (x-- > 0) {
                    i++;
                    if (i == index) {
                        // Only the last match of the last group triggers an append load here; the
                        // other groups' ends are caught when the next group's row is reached.
                        if (x == 0 && this.entries.indexOf(lastEntry) == this.entries.size() - 1 && !lastEntry.isEndLoaded()) {
                            if (this.header != null) {
                                this.header.setBusy(true);
                            }
                            BraveLioMIDlet.session.requestMessages(this, lastEntry.contact, lastEntry.limit, 8);
                            this.loading = true;
                            lastEntry.active = true;
                            this.activeEntry = lastEntry;
                            return null;
                        }
                        return (EncodedKey) lastEntry.matches.elementAt(y);
                    }
                    y++;
                }
            }
            i++;
            count++;
        }
        // Past the last row, which includes the extra row getCount reports, null is returned and
        // no load starts.
        return null;
    }

    /**
     * Walks the rows like getAt but never starts a load. It returns the owning group's contact
     * both for a group row and for any of its matches.
     */
    public EncodedKey lookup(int index) {
        int entryCount = 0;
        int i = 0;
        while (entryCount < this.entries.size()) {
            PagingState curr = (PagingState) this.entries.elementAt(entryCount);
            if (i == index) {
                return curr.contact;
            }
            if (curr.expanded && curr.matches.size() > 0) {
                int x = curr.matches.size();
                int y = 0;
                while (x-- > 0) {
                    i++;
                    if (i == index) {
                        return curr.contact;
                    }
                    y++;
                }
            }
            i++;
            entryCount++;
        }
        return null;
    }

    public void onResult(Object data) {
        // Byte results come from connect and login: the first sends the login, and any later one
        // sends the pending page request.
        if (data instanceof Byte) {
            if (this.loadStep == 0) {
                try {
                    BraveLioMIDlet.session.login(Configuration.getInstance().username, Configuration.getInstance().password, this);
                } catch (Exception e) {
                    if (this.header != null) {
                        this.header.setBusy(false);
                        return;
                    }
                    return;
                }
                this.loadStep = 1;
                return;
            }
            BraveLioMIDlet.session.requestMessages(this, this.activeEntry.contact, this.activeEntry.limit, 8);
        } else {
            if (this.header != null) {
                this.header.setBusy(false);
            }
            if (data instanceof Vector) {
                Vector list = (Vector) data;
                // Element 0 is the result index as an Integer. Element 1 holds the owner record
                // first, then the matches.
                this.activeEntry.index = (Integer) list.elementAt(0);
                StoredObject[] items = (StoredObject[]) list.elementAt(1);
                ContactRecord2[] matches = new ContactRecord2[(items.length - 1)];
                for (int i = 0; i < matches.length; i++) {
                    matches[i] = (ContactRecord2) items[i + 1];
                    ((TimedRecord) matches[i]).payload = IdGenerator.newKey();
                }
                // The first record's oid becomes the group's target.
                this.activeEntry.target = ((ContactRecord2) items[0]).oid;
                boolean decrement = false;
                // Once the group holds 10 or more matches, each new item pushes one out from the
                // other end, so the loaded window stays bounded.
                if (this.activeEntry.matches.size() >= 10) {
                    decrement = true;
                }
                int i2;
                if (this.activeEntry.active) {
                    // Append case: count and limit hold the first and one-past-last offsets of the
                    // loaded window. Adding at the end raises limit, and dropping from the front
                    // raises count.
                    for (i2 = 0; i2 < matches.length; i2++) {
                        if (decrement) {
                            this.activeEntry.matches.removeElementAt(0);
                            this.activeEntry.count++;
                            this.listView.setScrollOffset(this.listView.getCount() - 1);
                        }
                        this.activeEntry.matches.addElement(matches[i2]);
                        this.activeEntry.limit++;
                    }
                    if (this.loading) {
                        this.listView.setScrollOffset(this.listView.getCount() + 1);
                    }
                } else {
                    for (i2 = 0; i2 < matches.length; i2++) {
                        if (decrement) {
                            this.activeEntry.matches.removeElementAt(this.activeEntry.matches.size() - 1);
                            this.activeEntry.limit--;
                            this.listView.setScrollOffset(this.listView.getCount() + 1);
                        }
                        // Prepend case: items are inserted in reverse so the page keeps its order
                        // at the front. Each insert lowers count, and each drop from the back
                        // lowers limit.
                        this.activeEntry.matches.insertElementAt(matches[(matches.length - 1) - i2], 0);
                        this.activeEntry.count--;
                    }
                }
                // Cleared so the next load can set its own entry.
                this.activeEntry = null;
            }
            this.loading = false;
            // The listener is called after every non-Byte result so it can lay out again; the null
            // carries no data.
            this.listener.onResult(null);
        }
    }

    /**
     * Only the busy marker is cleared; loading and activeEntry keep their values.
     */
    public void onError(byte errorCode, String message) {
        if (this.header != null) {
            this.header.setBusy(false);
        }
    }

    /**
     * Counts one row per group, plus its matches when expanded, plus one trailing row that getAt
     * answers with null. One collapsed group and one group expanded with 3 matches give 1 + 1 + 3
     * + 1 = 6.
     */
    public int getCount() {
        int length = 0;
        int i = 0;
        while (i < this.entries.size()) {
            length++;
            if (((PagingState) this.entries.elementAt(i)).expanded) {
                length += ((PagingState) this.entries.elementAt(i)).matches.size();
            }
            i++;
        }
        return length + 1;
    }

    /**
     * Matches on the payload key of the group record, not on object identity.
     */
    public PagingState findGroupState(ContactEntry2 contact) {
        int i = 0;
        while (i < this.entries.size()) {
            PagingState curr = (PagingState) this.entries.elementAt(i);
            if (((TimedRecord) curr.contact).payload.matches(((TimedRecord) contact).payload)) {
                return curr;
            }
            i++;
        }
        return null;
    }

    /**
     * Returns the group whose own payload, or any loaded match's payload, matches. Collapsed
     * groups are checked only by their own payload.
     */
    public ContactEntry2 findOwner(AppInstanceId payload) {
        int i = 0;
        while (i < this.entries.size()) {
            PagingState curr = (PagingState) this.entries.elementAt(i);
            if (((TimedRecord) curr.contact).payload.matches(payload)) {
                return curr.contact;
            }
            if (curr.expanded) {
                int j = 0;
                while (j < curr.matches.size()) {
                    if (((ContactRecord2) curr.matches.elementAt(j)).payload.matches(payload)) {
                        return curr.contact;
                    }
                    j++;
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Restores the full key range without reloading, and collapses each expanded group the same
     * way collapse does.
     */
    public void reset() {
        this.rangeStart = 0;
        this.rangeEnd = Long.MAX_VALUE;
        if (this.entries != null) {
            int i = 0;
            while (i < this.entries.size()) {
                PagingState curr = (PagingState) this.entries.elementAt(i);
                if (curr.expanded) {
                    curr.expanded = false;
                    curr.matches.removeAllElements();
                    curr.count = 0;
                    curr.limit = 0;
                    curr.index = -1;
                }
                i++;
            }
        }
    }
}
