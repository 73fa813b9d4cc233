package unnamed;

import java.util.Vector;

/**
 * Pages through the members of a group, fetched from the server.
 */
public class GroupMemberList extends PagedList {

   public GroupMemberList(ContactEntry2 group) {
      // Pages are keyed by the group's payload.
      this.owner = group.payload;
   }

   /** Each page the server sends starts with the group itself; the rows are the members after it. */
   public void onResult(Object result) {
      // Element 1 holds the page; dropping item 0 leaves only the members. An empty page array
      // throws NegativeArraySizeException.
      StoredObject[] page = (StoredObject[]) ((Vector) result).elementAt(1);
      StoredObject[] members = new StoredObject[page.length - 1];
      System.arraycopy(page, 1, members, 0, members.length);
      ((Vector) result).setElementAt(members, 1);
      super.onResult(result);
   }

   /** A member's row offers the group's menu items (1) and the member's (2). */
   public ScreenItem createRow(EncodedKey member) {
      ListRow row = (ListRow) super.createRow(member);
      row.setIndent(3);
      return row;
   }
}
