/*
 * Turns ImAccount entries from the backing vector into list rows 230 wide and one font line high,
 * laid out by each entry's extra value. Extra 0 gives indent 3; extra 1 adds "(signing in)" with
 * indent 1; extra 2 passes 0 instead of 3 to computeSlot and uses indent 5. An index past the end,
 * or any other extra value, returns null.
 */
package unnamed;

import java.util.Vector;

public class SigninListModel extends VectorItemSource {

    public SigninListModel(Vector contactList) {
        super(contactList);
    }

    public ScreenItem getItem(int i) {
        ListRow row = null;
        if (i >= items.size()) {
            return row;
        }

        ImAccount e = (ImAccount) items.elementAt(i);
        
        int rowHeight = Fonts.defaultFont.getHeight();
        switch (e.extra) {
            case 0:
                row = new ListRow(0, 0, 230, rowHeight, 18, e.name,
                        ContactEntry2.computeSlot(e.group, 3));
                row.setIndent(3);
                break;
            case 1:
                row = new ListRow(0, 0, 230, rowHeight, 18, e.name, ContactEntry2.computeSlot(e.group, 3));
                row.setRightText("(signing in)");
                row.setIndent(1);
                break;
            case 2:
                row = new ListRow(0, 0, 230, rowHeight, 18, e.name,
                        ContactEntry2.computeSlot(e.group, 0));
                row.setIndent(5);
                break;
        }
        return row;
    }
}
