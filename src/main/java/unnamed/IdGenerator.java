package unnamed;

public class IdGenerator  {

    /** Placed in the upper 32 bits of each generated sequence number. */
    public static long sessionPrefix;


    /**
     * The prefix fills the upper 32 bits and the incremented sequence the lower ones: prefix 2 and
     * sequence 5 give 0x200000005.
     */
    public static AppInstanceId newKey() {
        return new AppInstanceId(Configuration.getInstance().appId,Configuration.getInstance().instanceId,
                ( sessionPrefix << 32) | ++Configuration.getInstance().keySequence);
    }
}
