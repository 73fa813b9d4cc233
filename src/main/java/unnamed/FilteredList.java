/*
 * Adapts an indexed record store into a list of check-box rows, optionally narrowed by the text of
 * a search field. getCount, getItem and getObject query key type 2 of the store over the same
 * range. With no filter, or an empty filter text, the range is every key from 1 up to
 * Long.MAX_VALUE. Otherwise it runs from the base-36 value of the typed text to that of the text
 * with "z" appended. createItem turns each found record into a row whose check state comes from
 * the session's following status for the stored group.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class FilteredList extends AbstractRecordAdapter {
   protected SearchField filter;
   private ContactEntry2 group = null;

   protected FilteredList(IndexedRecordStore rowStore, ContactEntry2 group) {
      super(rowStore);
      this.group = group;
   }

   public int getCount() {
      if(this.filter == null) {
         return super.store.countInRange((byte)2, 1L, Long.MAX_VALUE);
      } else {
         String text = this.filter.getText();
         if(text != null && text.length() != 0) {
            long low = EncodedKey.parseBase36(text);
            // The upper bound parses the typed text with a trailing "z", e.g. "ab" gives the range
            // parseBase36("ab") to parseBase36("abz").
            long high = EncodedKey.parseBase36(text + "z");
            return super.store.countInRange((byte)2, low, high);
         } else {
            return super.store.countInRange((byte)2, 1L, Long.MAX_VALUE);
         }
      }
   }

   public ScreenItem getItem(int row) {
      try {
         if(this.filter == null) {
            return this.createItem(super.store.findItem((byte)2, 1L, Long.MAX_VALUE, row));
         } else {
            String text = this.filter.getText();
            if(text != null && text.length() != 0) {
               long low = EncodedKey.parseBase36(text);
               long high = EncodedKey.parseBase36(text + "z");
               return this.createItem(super.store.findItem((byte)2, low, high, row));
            } else {
               return this.createItem(super.store.findItem((byte)2, 1L, Long.MAX_VALUE, row));
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   public ScreenItem createItem(EncodedKey row) {
      // A row that is not a ContactEntry2 throws ClassCastException here.
      ContactEntry2 record = (ContactEntry2)row;
      // The label text is "~", then 0 if the session is watching the record's payload or 1 if not,
      // then "~" and the record's description.
      LabeledCheckBox panel = new LabeledCheckBox(0, 0, 19, BraveLioMIDlet.session.isFollowing(record, this.group), "~" + "" + (BraveLioMIDlet.session.isWatching(record.payload)?0:1) + "~" + record.describe(), false);
      panel.setFlags(5, 3);
      return panel;
   }

   public Object getObject(int row) {
      try {
         if(this.filter == null) {
            return super.store.findItem((byte)2, 1L, Long.MAX_VALUE, row);
         } else {
            String text = this.filter.getText();
            if(text != null && text.length() != 0) {
               long low = EncodedKey.parseBase36(text);
               long high = EncodedKey.parseBase36(text + "z");
               return super.store.findItem((byte)2, low, high, row);
            } else {
               return super.store.findItem((byte)2, 1L, Long.MAX_VALUE, row);
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   public void reset() {
   }

   public void setFilter(SearchField filter1) {
      this.filter = filter1;
   }
}
