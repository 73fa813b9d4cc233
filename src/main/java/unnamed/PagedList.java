package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class PagedList extends PagedListModel {
   ConversationList conversationList = new ConversationList(null);

   public PagedList() {
      this.pageSize = 12;
   }

   public void loadFirstPage() {
      BraveLioMIDlet.session.fetchMessages(this, new AppInstanceId(0, 0, 0L), this.pageNumber * this.pageSize, this.pageSize);
   }

   public void loadNextPage() {
      BraveLioMIDlet.session.fetchMessages(this, new AppInstanceId(0, 0, 0L), (this.pageNumber + 1) * this.pageSize, this.pageSize);
   }

   public void loadPreviousPage() {
      BraveLioMIDlet.session.fetchMessages(this, new AppInstanceId(0, 0, 0L), (this.pageNumber - 1) * this.pageSize, this.pageSize);
   }

   public ScreenItem createRow(EncodedKey object) {
      return this.conversationList.createItem(object);
   }
}
