package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

/**
 * List model for the IM contacts: contact rows and expandable group header rows.
 */

public class ImContactList extends VectorItemSource {
	int rowHeight;
	SearchField filter = null;

	public ImContactList() {
		super(BraveLioMIDlet.session.imState.getOnlineContacts(""));
		rowHeight = Fonts.defaultFont.getHeight();
	}

	/**
	 * Returns null past the end. ImContact rows and LabelHolder group headers are told apart by
	 * type; any other element also gives null.
	 */
	public ScreenItem getItem(int i) {
		ListRow item = null;
		if (i >= items.size()) return null;
		Object stored = items.elementAt(i);
		if (stored instanceof ImContact){
			ImContact pendingitem = (ImContact)stored;
			//calculate extra label
			String msg = pendingitem.note;
			if (msg == null || msg.length() == 0) msg = pendingitem.userName;
			// The base icon comes from slot 0. Kinds outside 2 to 6 keep no extra icon.
			int flags = ContactEntry2.computeSlot(pendingitem.sequence, 0);
			item = new ListRow(0,0, 230, rowHeight, 17, msg, flags);
			item.setIndent(1);
			item.setOffsetX(19);

			switch(pendingitem.kind){
				case 2:
					flags = ContactEntry2.computeSlot(pendingitem.sequence, 3);
					item.setIconIndex(flags);
					break;
				case 3:
					flags = ContactEntry2.computeSlot(pendingitem.sequence, 0);
					item.setIconIndex(flags);
					break;
				case 4:
					flags = ContactEntry2.computeSlot(pendingitem.sequence, 1);
					item.setIconIndex(flags);
					break;
				case 5:
					flags = ContactEntry2.computeSlot(pendingitem.sequence, 3);
					item.setIconIndex(flags);
					break;
				case 6:
					flags = ContactEntry2.computeSlot(pendingitem.sequence, 1);
					item.setIconIndex(flags);
					break;
			}
			// Flags 3 replaces the icon chosen by kind with slot 2.
			if (pendingitem.flags == 3){
				item.setIndent(11);
				flags = ContactEntry2.computeSlot(pendingitem.sequence, 2);
				item.setIconIndex(flags);
			}else{
				item.setIndent(13);
			}
		}else if (stored instanceof LabelHolder){
			LabelHolder headeritem = (LabelHolder)stored;
			// Expanded and collapsed headers differ only in icon (31 or 30) and indent.
			if (BraveLioMIDlet.session.imState.isExpanded(headeritem)){
				item = new ListRow(0, 0, 230, rowHeight, 24, headeritem.label, 31);
				item.setIndent(33);
			}else{
				item = new ListRow(0, 0, 230, rowHeight, 24, headeritem.label, 30);
				item.setIndent(17);
			}
		}
		return item;
	}

	/**
	 * Rebuilds the items from ImState, so expand or collapse and filter changes show only after
	 * this call. An empty filter matches every name.
	 */
	public void refresh() {
		if(filter != null && filter.getText() !=null){
			items = BraveLioMIDlet.session.imState.getOnlineContacts(filter.getText());
		}else{
			items = BraveLioMIDlet.session.imState.getOnlineContacts("");
		}
	}
	
	public void setFilter(SearchField item){
		filter = item;
	}
}
