/*
 * Holds a source and target id pair, a pending flag and its owning MessageService.
 */
package unnamed;

class Link {
    public AppInstanceId source;
    public AppInstanceId target;
    public boolean pending;

    private final MessageService owner;

    Link(MessageService owner) {
        this.owner = owner;
    }
}
