package unnamed;

import java.util.Hashtable;

public class ListItemFactory extends PagedList {

	Hashtable entries = null;
	boolean allSelected = false;
	
	public ListItemFactory(Hashtable entries){
		super();
		this.entries = entries;
	}
	
	/**
	 * countFlags marks the row's contents: 1 email, 2 number, 4 tag for type 2 and unknown types;
	 * types 1 and 3 set 8, type 7 sets 0x10, type 4 sets none.
	 */
	public ScreenItem createRow(EncodedKey obj) {
		int h = Fonts.defaultFont.getHeight()*2;
		CheckboxList ci = null;
		ContactEntry2 c = (ContactEntry2)obj;
		int countFlags = 0;
		switch (c.type){
		case 1:
			countFlags |= 8;
			break;
		case 2:
			if (c.number != null && c.number.length() > 0)countFlags |= 2;
			if (c.email != null && c.email.length() > 0)countFlags |= 1;
			if (c.tag != null && c.tag.length() > 0) countFlags |= 4;
			break;
		case 3:
			countFlags |= 8;
			break;
		case 4:
			break;
		case 7:
			countFlags |= 0x10;
			break;
		default:
			if (c.number != null && c.number.length() > 0)countFlags |= 2;
			if (c.email != null && c.email.length() > 0)countFlags |= 1;
			if (c.tag != null && c.tag.length() > 0) countFlags |= 4;
		}
		// Rows with no stored state start with flags 0.
		ContactState state = (ContactState)entries.get(c.payload);
		int value = 0;if (state != null)value = state.flags;
		
		ci = new CheckboxList(0,0,220, h, c.describe(), countFlags
				,value, entries, c.payload, (c.status&8)>0, c.type == 3);
		if (allSelected) ci.setExtraFlags(16);
		else ci.setExtraFlags(8);
		return ci;
	}

}
