/*
 * Plain field holder for one instant-messaging contact or pending contact request.
 */
package unnamed;

public class ImContact {

    public byte kind;
    public String userName;
    public String note;
    public AppInstanceId address;
    public int sequence;
    public String greeting;
    public byte flags;
}
