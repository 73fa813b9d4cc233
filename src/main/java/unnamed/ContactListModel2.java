package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;

/**
 * Contact list model whose rows keep their check state in a shared table.
 */
 public class ContactListModel2 extends ConversationList {
    Hashtable entries = null;
    boolean loaded = false;
    public ContactListModel2(IndexedRecordStore obj,Hashtable entries) {
    	super(obj);
        this.entries = entries;
    }
    public ScreenItem createItem(EncodedKey key){
        int height = Fonts.lineFont.getHeight() * 2;
        ContactEntry2 fulls = (ContactEntry2)key;
        int flags = 0;
        switch (fulls.type) {
            case 0:
            case 2:
                if (fulls.number != null && fulls.number.length() > 0)
                    flags |= 2;
                if (fulls.email != null && fulls.email.length() > 0)
                    flags |= 1;
                if (fulls.tag != null && fulls.tag.length() > 0)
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
        ContactState state = (ContactState)entries.get(fulls.payload);
        int curflags = (state == null ? 0 : state.flags);
        CheckboxList row = new CheckboxList(0,0,220,height,((ContactEntry2)key).describe(),flags,curflags,entries,((TimedRecord)fulls).payload,(fulls.status & 8) > 0,fulls.type == 3);
        if (loaded)
            row.setExtraFlags(16);
        else
            row.setExtraFlags(8);
        return row;
    }
    public void setLoaded(boolean loaded) {
        if (loaded) {
            this.loaded = true;
            int count = BraveLioMIDlet.session.store.getTypeCount();
            for (int i=0; i<count; i++) {
                ContactEntry2 fulls;
                try {
                    fulls = (ContactEntry2)BraveLioMIDlet.session.store.getAt(i);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                ContactState state = new ContactState();
                state.flags = CheckboxList.flagsFor(fulls);
                state.displayName = fulls.describe();
                entries.put(fulls.payload,state);
                    
            }
            
        }
        else {
            entries.clear();
            this.loaded = false;
        }
    }
    
}
