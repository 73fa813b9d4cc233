package unnamed;

/**
 * A contact's entry in a recipient or selection table keyed by its AppInstanceId.
 */
public class ContactState {
    /**
     * Both fields keep Java defaults until set: flags 0, displayName null.
     */
    public int flags;
    public String displayName;
}
