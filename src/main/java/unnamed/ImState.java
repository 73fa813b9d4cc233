package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The IM state of the session (MessageService's imState). */
public class ImState {
    /** An IM error: its code and text. */
    public static class Notice {
        public byte code;
        public String text;

        Notice(byte code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /** the IM account signed in, or null */
    public AppInstanceId connection;
    /** IM buddies (ImContact), as the server lists them */
    public Vector buddies = new Vector();
    /** contact requests (ImContact) waiting for an answer */
    public Vector pendingContacts = new Vector();
    /** chat lines (ScrollText) per buddy */
    public Hashtable chats = new Hashtable();
    /** unread chat lines per buddy (Integer) */
    public Hashtable contactCounts = new Hashtable();
    /** the IM accounts (ImAccount; extra 0 signed out, 1 signing in, 2 signed in) */
    public Vector accounts = new Vector();
    /** the buddy chosen; the one whose chat is open */
    public ImContact selectedContact, active;
    /** the last IM error, or null */
    public Notice lastError;
    public int mode;
    /** collapsed buddy groups, by name */
    private Hashtable collapsed = new Hashtable();

    /**
     * Never returns null. When no buddy matches this handle and account, a new buddy is added and
     * returned. Stored buddies need a non-null userName.
     */
    ImContact findBuddy(String handle, AppInstanceId account) {
        for (int i = 0; i < buddies.size(); i++) {
            ImContact c = (ImContact) buddies.elementAt(i);
            if (c.userName.equals(handle) && c.address.matches(account)) return c;
        }
        ImContact c = new ImContact();
        c.userName = handle;
        c.address = account;
        buddies.addElement(c);
        return c;
    }

    /**
     * Returns null when no account matches.
     */
    ImAccount findAccount(AppInstanceId id) {
        for (int i = 0; i < accounts.size(); i++) {
            if (((ImAccount) accounts.elementAt(i)).id.matches(id)) return (ImAccount) accounts.elementAt(i);
        }
        return null;
    }

    void addLine(ImContact c, String text) {
        Vector lines = (Vector) chats.get(c);
        // A buddy's line vector is created on its first line.
        if (lines == null) chats.put(c, lines = new Vector());
        lines.addElement(new ScrollText(0, 0, 230, -1, text));
    }

    public boolean hasChats() {
        return !chats.isEmpty();
    }

    /** The chat lines of the selected buddy, or null. */
    public Vector getChats() {
        return selectedContact == null ? null : (Vector) chats.get(selectedContact);
    }

    /** The buddies with a chat. */
    public Vector getContactList() {
        Vector v = new Vector();
        // The order follows the Hashtable's key order, not the order in which chats started.
        for (Enumeration e = chats.keys(); e.hasMoreElements();) v.addElement(e.nextElement());
        return v;
    }

    /**
     * Also drops the unread count. active is cleared only when it is this chat; selectedContact is
     * left as it is.
     */
    public void removeChat(ImContact c) {
        chats.remove(c);
        contactCounts.remove(c);
        if (c == active) active = null;
    }

    /**
     * c must not be null, because Hashtable rejects null keys. Afterwards getChats() returns a
     * vector for c.
     */
    public void setSelectedContact(ImContact c) {
        selectedContact = active = c;
        contactCounts.remove(c);
        if (chats.get(c) == null) chats.put(c, new Vector());
    }

    /** The IM accounts, or null when there are none. */
    public Vector getAccounts() {
        return accounts.isEmpty() ? null : accounts;
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }

    public boolean isSignedIn() {
        return hasState(2);
    }

    public boolean isSigningIn() {
        return hasState(1);
    }

    /**
     * True when any account is in this state, so one signed-in account makes isSignedIn() true.
     */
    private boolean hasState(int state) {
        for (int i = 0; i < accounts.size(); i++) {
            if (((ImAccount) accounts.elementAt(i)).extra == state) return true;
        }
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Forgets an account's buddies and marks it signed out. */
    public void disconnect(AppInstanceId account) {
        // Iterates backwards so that removing an element does not skip the next one.
        for (int i = buddies.size() - 1; i >= 0; i--) {
            if (((ImContact) buddies.elementAt(i)).address.matches(account)) buddies.removeElementAt(i);
        }
        if (account.matches(connection)) connection = null;
        ImAccount a = findAccount(account);
        if (a != null) a.extra = 0;
    }

    /** The online (or blocked) buddies whose handle holds the filter, each group under its header (LabelHolder); a collapsed group shows its header only. */
    public Vector getOnlineContacts(String filter) {
        // names keeps groups in first-seen order, which the Hashtable does not. A null greeting is
        // grouped under "". Buddies with flags 0 are skipped. Matching is case-sensitive, and ""
        // matches all.
        Vector names = new Vector();
        Hashtable groups = new Hashtable();
        for (int i = 0; i < buddies.size(); i++) {
            ImContact c = (ImContact) buddies.elementAt(i);
            String g = c.greeting == null ? "" : c.greeting;
            if (c.flags == 0 || c.userName.indexOf(filter) < 0) continue;
            if (!groups.containsKey(g)) {
                groups.put(g, new Vector());
                names.addElement(g);
            }
            ((Vector) groups.get(g)).addElement(c);
        }
        Vector v = new Vector();
        for (int i = 0; i < names.size(); i++) {
            v.addElement(new LabelHolder((String) names.elementAt(i)));
            Vector members = (Vector) groups.get(names.elementAt(i));
            // A collapsed group adds its header only.
            for (int j = 0; !collapsed.containsKey(names.elementAt(i)) && j < members.size(); j++) v.addElement(members.elementAt(j));
        }
        return v;
    }

    public boolean isExpanded(LabelHolder header) {
        return !collapsed.containsKey(header.label);
    }

    /** Expands or collapses a buddy group. */
    public void selectAccount(String group) {
        // remove returns null only when the group was not collapsed, so each call toggles it:
        // expanded, collapsed, expanded.
        if (collapsed.remove(group) == null) collapsed.put(group, group);
    }
}
