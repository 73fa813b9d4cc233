package unnamed;

/**
 * Pages through the members of a group, fetched from the server.
 */
public class PagedListPanel extends PagedList {

   public PagedListPanel(ContactEntry2 group) {
      this.owner = group.payload;
   }
}
