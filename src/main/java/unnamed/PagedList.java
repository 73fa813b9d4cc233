/*
 * Paged model of twelve rows per page that asks the session for the owner's messages from a page
 * offset and builds each row through a ContactStoreList. For example, at pageNumber 2 the
 * next-page request starts at (2+1)*12 = 36 and the previous-page request starts at 12.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class PagedList extends PagedListModel {
   ContactStoreList conversationList = new ContactStoreList(null);
   /** Whose contacts are listed: (0,0,0) for the archived contacts, else a group */
   AppInstanceId owner = new AppInstanceId(0, 0, 0L);

   public PagedList() {
      this.pageSize = 12;
   }

   public void loadFirstPage() {
      BraveLioMIDlet.session.fetchMessages(this, this.owner, this.pageNumber * this.pageSize, this.pageSize);
   }

   public void loadNextPage() {
      BraveLioMIDlet.session.fetchMessages(this, this.owner, (this.pageNumber + 1) * this.pageSize, this.pageSize);
   }

   public void loadPreviousPage() {
      BraveLioMIDlet.session.fetchMessages(this, this.owner, (this.pageNumber - 1) * this.pageSize, this.pageSize);
   }

   public ScreenItem createRow(EncodedKey object) {
      return this.conversationList.createItem(object);
   }
}
