package unnamed;

public class PendingContact {

    public byte kind;
    public String userName;
    public String note;
    public AppInstanceId address;
    public int sequence;
    public String greeting;
    public byte flags;
}
