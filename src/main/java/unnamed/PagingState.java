/*
 * Holds the paging position for one ContactEntry2: an index, limit and count plus a Vector of
 * matches. States with expanded false report both ends loaded.
 */
package unnamed;

import java.util.Vector;

public class PagingState {
	ContactEntry2 contact;
	int index;
	int limit;
	int count;
	boolean expanded;
	boolean active;
	Vector matches;
	public AppInstanceId target;
	
	public PagingState(ContactEntry2 contact){
		this.contact = contact;
		this.index = -1;
		this.matches = new Vector();
		this.expanded = false;
		this.active = true;
	}
	/**
	 * An expanded state counts its end as loaded while index has not passed limit.
	 */
	public boolean isEndLoaded() {
		if (!expanded)
			return true;
		else if (index <= limit)
			return true;
		else
			return false;
	}
	public boolean isStartLoaded() {
		if (!expanded)
			return true;
		else if (count == 0)
			return true;
		else
			return false;
	}
}
