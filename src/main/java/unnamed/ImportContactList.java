package unnamed;

/**
 * Phonebook contacts offered for import. A contact's check mark is kept in
 * its record's status (1 = marked), so the import reads the choice from the store.
 */
public class ImportContactList extends ContactStoreList {
    /** Set by "select all", cleared when a contact is unmarked */
    public boolean highlighted = false;

    public ImportContactList(SortedRecordStore store) {
        super(store);
    }

    public ScreenItem createItem(EncodedKey key) {
        ContactEntry2 entry = (ContactEntry2) key;
        // The check state comes from the record's status, not from the list.
        LabeledCheckBox row = new LabeledCheckBox(0, 0, 19, entry.status != 0, entry.describe(), false);
        row.setFlags(1 | 4 | 8 | 16, 1 | 2 | 8 | 16); // marked: Deselect, else Select
        return row;
    }

    public int getMarkCount() {
        int count = 0;
        // Counts marks across the whole store, not only the visible rows. Records that fail to
        // load are skipped.
        for (int i = 0; i < store.getTypeCount(); i++) {
            try {
                if (((ContactEntry2) store.getAt(i)).status != 0) {
                    count++;
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    public void setMarked(int index, boolean marked) {
        mark((ContactEntry2) getObject(index), marked);
        // Unmarking any contact clears highlighted. Marking never sets it, even when every contact
        // ends up marked.
        if (!marked) {
            highlighted = false;
        }
    }

    public void setHighlighted(boolean all) {
        highlighted = all;
        // Records that fail to load are skipped silently; highlighted is set either way.
        for (int i = 0; i < store.getTypeCount(); i++) {
            try {
                mark((ContactEntry2) store.getAt(i), all);
            } catch (Exception e) {
            }
        }
    }

    private void mark(ContactEntry2 entry, boolean marked) {
        // The status is written back to the store. If the write fails, the entry's in-memory
        // status has still changed.
        entry.status = (byte) (marked ? 1 : 0);
        try {
            ((SortedRecordStore) store).addOrMerge(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
