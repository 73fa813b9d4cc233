/*
 * Adapts an IndexedRecordStore into rows of a list screen, optionally with a leading "Archived
 * contacts" header and optionally filtered by a SearchField's text. getItem, getObject and
 * getCount share one index mapping. With the header on, list index 0 is the header and index n
 * maps to store item n-1. With a non-empty query, items come from a key range built from the query
 * text instead of the whole store. createItem turns each record into a ListRow whose flags, status
 * icon and command depend on the contact's type and status.
 */
package unnamed;

public class ContactStoreList extends AbstractRecordAdapter {
    protected SearchField query = null;
    /**
     * When zero or more, this replaces the command of every contact row built by createItem.
     */
    public int commandOverride = -1;
    private boolean hasArchivedHeader = false;

    public void setHasArchivedHeader(boolean hasArchivedHeader) {
        this.hasArchivedHeader = hasArchivedHeader;
    }

    public ContactStoreList(IndexedRecordStore store) {
        super(store);
    }

    public ScreenItem getItem(int n) {
        if(hasArchivedHeader) {
            if(n == 0) {
                ListRow row = new ListRow(0, 0, 220, Fonts.defaultFont.getHeight() > 19 ? Fonts.defaultFont.getHeight() : 19, 31, "Archived contacts", 0x16);
                row.setIndent(1);
                return row;
            } else {
                // Shift past the header so that list index 1 reads store item 0.
                n--;
            }
        }

        try {
            if(query == null)
                return createItem(store.getAt(n));
            String s = query.getText();

            if(s == null || s.length() == 0)
                return createItem(store.getAt(n));

            // The range runs from the query text to the query text with "z" appended, so keys
            // beginning with the typed text fall between the two bounds.
            long l = EncodedKey.parseBase36(s);
            long l2 = EncodedKey.parseBase36(s + "z");

            return createItem(store.findItem((byte)0, l, l2, n));
        } catch(Exception e) {}

        return null;
    }

    public ScreenItem createItem(EncodedKey rc) {
        ContactEntry2 contact;
        ListRow item;
        String label;
        int flags = 0, commandId = -1, statusIcon = -1;

        if(rc instanceof ContactRecord2) {
            ContactRecord2 contactRecord = (ContactRecord2)rc;
            // These records get a plain row with no command and icon 0. Row height is the font
            // height, but at least 19 pixels.
            ListRow row = new ListRow(0, 0, 220, Fonts.defaultFont.getHeight() > 19 ? Fonts.defaultFont.getHeight() : 19, 0, contactRecord.displayName, 0);
            row.setIndent(row.getCount() & ~0x20);
            row.setIndent(row.getCount() & ~0x4000);
            return row;
        }

        contact = (ContactEntry2)rc;
        label = contact.describe();
        statusIcon = -1;
        commandId = -1;

        switch(contact.type) {
            case 0:
            case 2:
                // Types 0 and 2 open the contact editor. The first non-empty field among tag,
                // number and email picks the starting icon and flags.
                flags |= 0x40 | 0x200;
                commandId = CallbackRegistry.getInstance().registerWithData(com.bravelio.midlet.BraveLioMIDlet.contactEditScreen, contact, 1);
                
                if(contact.tag != null && contact.tag.length() > 0) {
                    flags |= 0x60;
                    statusIcon = 1;
                } else if(contact.number != null && contact.number.length() > 0) {
                    flags |= 8 | 0x80;
                    statusIcon = 12;
                } else if(contact.email != null && contact.email.length() > 0) {
                    flags |= 8;
                    flags |= 0x100;
                    statusIcon = 11;
                }
                
                // A tag overrides the icon chosen above. Watched payloads use icon 2 when status
                // bit 8 is set and 0 when it is not; unwatched ones use 3 and 1.
                if(contact.tag != null && contact.tag.length() > 0) {
                    // all tags have last delivery status as well as whether they're local
                    if(com.bravelio.midlet.BraveLioMIDlet.session.isWatching(((TimedRecord)contact).payload)) {
                        if((contact.status & 8) > 0) {
                            flags |= 4;
                            statusIcon = 2;
                        } else {
                            flags |= 2;
                            statusIcon = 0;
                        }
                    } else {
                        if((contact.status & 8) > 0) {
                            flags |= 4;
                            statusIcon = 3;
                        } else {
                            flags |= 2;
                            statusIcon = 1;
                        }
                    }
                    flags |= 0x4000;
                } else if(contact.number != null && contact.number.length() > 0) {
                    flags |= 0x4000;
                } else if(contact.email != null && contact.email.length() > 0) {
                    flags |= 0x4000;
                }
                break;
            case 1:
                // Types 1 and 3 use the fixed command 32. Type 4 gets only icon 13 and no command.
                flags |= 0x10;
                if((contact.status & 8) > 0) {
                    flags |= 4;
                    statusIcon = 9;
                } else {
                    flags |= 2;
                    statusIcon = 8;
                }
                commandId = 32;
                break;
            case 3:
                flags |= 0x10;
                flags |= 0x800;
                statusIcon = 10;
                commandId = 32;
                break;
            case 4:
                statusIcon = 13;
                break;
            // Any unlisted type registers the editor command and then falls through into case 7's
            // flags. Case 7 itself arrives with commandId -1 and uses the web account screen when
            // contactIndex has the contact, else command 0.
            default:
                commandId = CallbackRegistry.getInstance().registerWithData(com.bravelio.midlet.BraveLioMIDlet.contactEditScreen, contact, 1);
            case 7:
                if(commandId == -1) {
                    if(com.bravelio.midlet.BraveLioMIDlet.session.contactIndex.get(contact.contactId) != null)
                        commandId = CallbackRegistry.getInstance().registerWithData(com.bravelio.midlet.BraveLioMIDlet.webAccountScreen, contact, 1);
                    else
                        commandId = 0;
                }
                flags |= 0x4000;
                flags |= 0x80000;
                flags |= 0x200;
                // Status bit 8 picks flag 4 and icon 14; otherwise flag 2 and icon 13 are used.
                if((contact.status & 8) > 0) {
                    flags |= 4;
                    statusIcon = 14;
                } else {
                    flags |= 2;
                    statusIcon = 13;
                }
                break;
        }

        if(commandOverride > -1)
            commandId = commandOverride;
        
        // Only a type 2 contact with no tag, number or email reaches this point with icon -1 and
        // gets 13. A type 0 contact in the same state keeps -1.
        if(statusIcon == -1) {
            if(contact.type == 2 && (contact.type != 1 && contact.type != 3)) {
                statusIcon = 13;
            }
        }

        item = new ListRow(0, 0, 220, Fonts.defaultFont.getHeight() > 19 ? Fonts.defaultFont.getHeight() : 19, commandId, label, statusIcon);
        // Bit 1 is set on every row built here from a ContactEntry2.
        item.setIndent(flags | 1);

        return item;
    }
    

    public void setQuery(SearchField query) {
        this.query = query;
    }

    public Object getObject(int n) {
        try {
            // This uses the same index mapping as getItem but returns the raw record. The header
            // has no record, so index 0 gives null.
            if(hasArchivedHeader) {
                if(n == 0) {
                    return null;
                }
                n--;
            }

            if(query == null)
                return store.getAt(n);
            String s = query.getText();
            if(s == null || s.length() == 0)
                return store.getAt(n);

            long l = EncodedKey.parseBase36(s);
            long l2 = EncodedKey.parseBase36(s + "z");

            return store.findItem((byte)0, l, l2, n);
        } catch(Exception e) {}

        return null;
    }

    public void reset() {
    }

    public int getCount() {
        int count = 0;

        // For example, with the header on and three matching items the count is 4.
        if(hasArchivedHeader) {
            count++;
        }

        if(query == null) {
            // An empty store reports 0 even with the header on, so the header appears only
            // alongside at least one item.
            if(store.getTypeCount() == 0)
                return 0;
            return store.getTypeCount() + count;
        }
        String s = query.getText();
        if(s == null || s.length() == 0)
            return store.getTypeCount() + count;

        long l = EncodedKey.parseBase36(s);
        long l2 = EncodedKey.parseBase36(s + "z");

        // These are the same bounds as in getItem, so the count matches the rows getItem can
        // return.
        if(store.countInRange((byte)0, l, l2) == 0)
            return 0;
        return store.countInRange((byte)0, l, l2) + count;
    }
}
