package unnamed;

/**
 * Lists the message threads, newest first, one badge row per thread.
 */
public class MessageThreadSource extends AbstractRecordAdapter {

    public MessageThreadSource(IndexedRecordStore store) {
        super(store);
    }

    public ScreenItem createItem(EncodedKey key) {
        PersistentRecord thread = (PersistentRecord) key;
        // Rows are two font lines plus 8 pixels high. duration is multiplied by 1000 (as a long)
        // for TimeFormat.
        BadgeItem row = new BadgeItem(0, 0, 230, Fonts.defaultFont.getHeight() * 2 + 8, 19, thread.rank, thread.rank,
                thread.presence.displayName, thread.label, TimeFormat.format(thread.duration * 1000L),
                thread.flags != 0, thread.enabled);
        // the menu options it offers: new, view, delete and, for a group, reply/reply all/view group, else reply/view profile
        row.setRowIndex(thread.presence.type == 3 ? 1 | 2 | 64 | 16 : 1 | 2 | 128 | 32);
        return row;
    }

    public Object getObject(int index) {
        try {
            return store.getAt(index);
        } catch (Exception e) {
            // Any read failure gives null instead of an exception.
            return null;
        }
    }

    public void reset() {
    }
}
