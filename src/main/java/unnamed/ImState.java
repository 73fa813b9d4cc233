package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** The IM state of the session (MessageService's imState, also named feedManager). */
public class ImState {
    /** the IM account signed in, or null */
    public AppInstanceId connection;
    /** IM buddies (PendingContact), as the server lists them */
    public Vector buddies = new Vector();
    /** contact requests (PendingContact) waiting for an answer */
    public Vector pendingContacts = new Vector();
    /** chat lines, "handle: text" */
    public Vector chats = new Vector();
    /** unread chat lines per handle (Integer) */
    public Hashtable contactCounts = new Hashtable();

    PendingContact findBuddy(String handle, AppInstanceId account) {
        for (int i = 0; i < buddies.size(); i++) {
            PendingContact c = (PendingContact) buddies.elementAt(i);
            if (c.userName.equals(handle) && c.address.matches(account)) return c;
        }
        PendingContact c = new PendingContact();
        c.userName = handle;
        c.address = account;
        buddies.addElement(c);
        return c;
    }
}
