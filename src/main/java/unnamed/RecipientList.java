/*
 * List model that builds a check box row per contact, with the options offered derived from the
 * contact's type and filled-in fields, and the current choice read from the shared entries table
 * keyed by contact payload. setLoaded either fills that table for each stored contact or empties
 * it, and the allSelected flag it sets changes the extra flags on rows built afterwards.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;

/**
 * Contact list model whose rows keep their check state in a shared table.
 */
 public class RecipientList extends ContactStoreList {
    Hashtable entries = null;
    boolean allSelected = false;
    public RecipientList(IndexedRecordStore store,Hashtable entries) {
    	super(store);
        this.entries = entries;
    }
    public ScreenItem createItem(EncodedKey key){
        int height = Fonts.defaultFont.getHeight() * 2;
        ContactEntry2 contact = (ContactEntry2)key;
        int flags = 0;
        // Types 0 and 2 get one bit per non-empty field: number 2, email 1, tag 4, so a number and
        // email without a tag give 3. Types 1 and 3 get 8, type 8 gets 0x20, all others 0x10.
        switch (contact.type) {
            case 0:
            case 2:
                if (contact.number != null && contact.number.length() > 0)
                    flags |= 2;
                if (contact.email != null && contact.email.length() > 0)
                    flags |= 1;
                if (contact.tag != null && contact.tag.length() > 0)
                    flags |= 4;
                break;
            case 1:
                    flags |= 8;
                break;
            case 3:
                    flags |= 8;
                break;
            case 4:
                    flags |= 0x10;
                break;
            case 7:
                    flags |= 0x10;
                break;
                
                case 8:
                        flags |= 0x20;
                    break;                
            default:
                flags |= 0x10;
                break;
        }
        ContactState state = (ContactState)entries.get(contact.payload);
        // A contact missing from the table starts with no flags set.
        int curflags = (state == null ? 0 : state.flags);
        CheckboxList row = new CheckboxList(0,0,220,height,contact.describe(),flags,curflags,entries,contact.payload,(contact.status & 8) > 0,contact.type == 3);
        // Rows built after setLoaded(true) get extra flag 16, others 8.
        if (allSelected)
            row.setExtraFlags(16);
        else
            row.setExtraFlags(8);
        return row;
    }
    public void setLoaded(boolean allSelected) {
        if (allSelected) {
            this.allSelected = true;
            int count = BraveLioMIDlet.session.contactStore.getTypeCount();
            for (int i=0; i<count; i++) {
                ContactEntry2 contact;
                try {
                    // A contact that cannot be read is logged and skipped, leaving it out of the
                    // table.
                    contact = (ContactEntry2)BraveLioMIDlet.session.contactStore.getAt(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                ContactState state = new ContactState();
                state.flags = CheckboxList.flagsFor(contact);
                state.displayName = contact.describe();
                entries.put(contact.payload,state);
                    
            }
            
        }
        else {
            // Empties the shared table, so rows built afterwards start with no flags.
            entries.clear();
            this.allSelected = false;
        }
    }
    
}
