/*
 * Feeds list rows from the shared BraveLioMIDlet.groupTree, which supplies both the count and the
 * entries. When a query field is present, getItem limits the tree to a key range built from the
 * query text and rebuilds that range only when the text changes. createView turns ContactEntry2
 * entries into group rows and ContactRecord2 entries into member rows, with display flags set
 * through setIndent.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class ContactTreeModel extends ContactStoreList {
    String cachedKey = null;
    int rowHeight = 0;

    public ContactTreeModel(IndexedRecordStore store) {
        super(store);
    }

    public int getCount() {
        return BraveLioMIDlet.groupTree.getCount();
    }

    public ScreenItem getItem(int index) {
        try {
            if (query == null) {
                EncodedKey obj = BraveLioMIDlet.groupTree.getAt(index);
                return createView(obj, index);
            }
            // cachedKey keeps repeated getItem calls for the same query text from resetting the
            // range each time.
            if (cachedKey == null || !cachedKey.equals(query.getText())) {
                cachedKey = query.getText();
                String key = query.getText();
                // An empty query restores the full range from 0 to Long.MAX_VALUE.
                if (key == null || key.length() == 0) {
                    BraveLioMIDlet.groupTree.setRange(0L, Long.MAX_VALUE);
                    EncodedKey th = BraveLioMIDlet.groupTree.getAt(index);
                    return createView(th, index);
                } else {
                    long startValue = EncodedKey.parseBase36(key);
                    // The range runs from the query's parsed value to that of the query with "z"
                    // appended, for example "ab" to "abz".
                    long endValue = EncodedKey.parseBase36(key + "z");
                    BraveLioMIDlet.groupTree.setRange(startValue, endValue);
                }
            }
            EncodedKey th = BraveLioMIDlet.groupTree.getAt(index);
            return createView(th, index);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getObject(int index) {
        return BraveLioMIDlet.groupTree.getAt(index);
    }

    public ScreenItem createView(EncodedKey entry, int index) {
        IconTextItem result = null;
        ContactEntry2 conversation;
        if (entry instanceof ContactEntry2) {
            conversation = (ContactEntry2)entry;
            ListRow row = (ListRow)super.createItem(conversation);
            result = new IconTextItem(row);
            result.setOffsetX(17);

            // An expanded group gets mode 1 and bit 0x1000, a collapsed one mode 0 and 0x2000.
            // Each setIndent call ORs more bits onto the value from getCount.
            if (BraveLioMIDlet.groupTree.isExpanded(((TimedRecord)entry).payload)) {
                result.setMode(1);
                result.setIndent(result.getCount() | 0x1000);
            } else {
                result.setMode(0);
                result.setIndent(result.getCount() | 0x2000);
            }
            if (conversation.type == 1) {
                // Type 1 adds 0x0400, 0x0001 and 0x40000, plus 0x0004 when status bit 8 is set,
                // otherwise 0x0002.
                result.setIndent(result.getCount() | 0x0400 | 0x0001 | 0x00040000 | (((conversation.status & 8) > 0) ? 0x0004 : 0x0002));
            } else if (conversation.type == 3) {
                result.setIndent(result.getCount() | 0x0400 | 0x0001 | 0x00020000);
            }
            return result;
        } else if (entry instanceof ContactRecord2) {
            ContactRecord2 contact = (ContactRecord2)entry;
            boolean contactIsWatching = false;
            ContactEntry2 ce = null;
            try {
                // Index 7 holds the contactId hash (see ContactEntry2.getValue), so this finds the
                // entry for this contact. findItem runs only after the count shows a match. Any
                // lookup failure leaves contactIsWatching false.
                if (BraveLioMIDlet.session.contactStore.countInRange((byte) 7, contact.oid.computeHash(), contact.oid.computeHash()) > 0) {
                    ce = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem((byte) 7, contact.oid.computeHash(), contact.oid.computeHash(), 0);
                }
                if (ce != null && BraveLioMIDlet.session.isWatching(ce.payload)) {
                    contactIsWatching = true;
                }
            } catch (Exception ee) {
            }
            rowHeight = Fonts.defaultFont.getHeight();
            if (contact.type == 2) {
                // When the contact is its group's target, the icon is 4 if watched and 5 if not;
                // otherwise it is 0 or 1. Other types get a narrower row and icon -1.
                result = new IconTextItem(0, 0, 220, rowHeight, 36, contact.displayName, contact.oid.matches(BraveLioMIDlet.groupTree.findGroupState(BraveLioMIDlet.groupTree.findOwner(contact.payload)).target) ? (contactIsWatching?4:5) : (contactIsWatching?0:1));
            } else {
                result = new IconTextItem(0, 0, 205, rowHeight, 36, contact.displayName, -1);
            }
            ContactEntry2 owner = BraveLioMIDlet.groupTree.findOwner(contact.payload);
            // 0x10000 marks a contact that is not the group's target, 0x20000 or 0x40000 follows
            // the owner's type, and 0x0001 is always set.
            result.setIndent((contact.oid.matches(BraveLioMIDlet.groupTree.findGroupState(BraveLioMIDlet.groupTree.findOwner(contact.payload)).target) ? 0x00000000 : 0x00010000) | (owner.type == 3 ? 0x00020000 : 0x00040000) | 0x0001);
            result.setMode(2);
            return result;
        }
        return null;
    }
}
