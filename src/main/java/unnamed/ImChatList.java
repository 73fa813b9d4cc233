/*
 * Builds a ListRow on demand for each ImContact in the backing vector. The row is labelled with
 * the contact's note, or with the user name when the note is null or empty, and is null past the
 * end.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class ImChatList extends VectorItemSource
{
	int rowHeight;
	public ImChatList(Vector v)
	{
		super(v);
	}
	
	public ScreenItem getItem(int index)
	{
		ScreenItem item;
		if (index >= super.items.size())
			return null;
		ImContact contact = ((ImContact) super.items.elementAt(index));
		String label = contact.note;
		rowHeight = Fonts.defaultFont.getHeight();
	
		if (label == null || label.length() == 0)
			label = contact.userName;
		ListRow row = new ListRow(0, 0, 230, rowHeight, 
				17, label, 
				ContactEntry2.computeSlot(contact.sequence, 0));
		item = row;
		
		// A positive unread count in the session's contactCounts table turns the row green and
		// shows "(n)" on the right. A zero or absent count leaves the row plain.
		if (BraveLioMIDlet.session.imState.contactCounts.get(contact) != null)
		{
			Integer val = (Integer) BraveLioMIDlet.session.imState.contactCounts.get(contact);
			if (val.intValue() > 0)
			{
				row.setTextColor(0x67BA03);
				row.setRightText("(" + val.toString() + ")");
			}
		}
				
		// Contacts with flags 3 get a deeper indent and a second icon slot.
		if (contact.flags == 3)
		{
			row.setIndent(11);
			row.setIconIndex(ContactEntry2.computeSlot(contact.sequence, 2));
		}
		else
			row.setIndent(7);
		
		return item;
	} 
}
