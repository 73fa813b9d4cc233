/*
 * Holds one conversation target (type, AppInstanceId, delivery method, reply-to byte, display
 * name, status) as a StoredObject with typeCode 101, and converts it to and from a fixed byte
 * layout. toBytes writes the fields in the same order the DataInput constructor reads them, so the
 * two must change together.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A conversation target stored as a record.
 */
public class ContactRecord extends StoredObject
{
    public byte targetType;
    public AppInstanceId targetOid;
    public byte deliveryMethod;
    public byte replyTo;
    public String displayName;
    public byte status;

    /**
     * Empty record for later filling; fields stay at Java defaults, including a null targetOid and
     * displayName.
     */
    public ContactRecord() { super(0,0,0); typeCode=101; }
    
    public ContactRecord( byte targetType
		    , int appId, int instId, long oId
                    , byte deliveryMethod, byte replyTo )
    {
        super(0,0,0);
	this.targetType = targetType;
	this.targetOid = new AppInstanceId( appId, instId, oId );
	this.deliveryMethod = deliveryMethod;
	this.replyTo = replyTo;
	// Starts with an empty name and status 0 so toBytes has values to write.
	this.displayName = "";
        this.status = 0;
        typeCode=101;
    }

   public ContactRecord( DataInput in )
	    throws IOException
    {
        super(0,0,0);
	// Read order must match the write order in toBytes: byte, AppInstanceId, byte, byte, UTF
	// string, byte.
	targetType 	= in.readByte();
	targetOid	= new AppInstanceId( in );
	deliveryMethod  = in.readByte();
	replyTo 	= in.readByte();
	displayName 	= in.readUTF();
        status          = in.readByte();
        typeCode=101;
    }

    public byte[] toBytes()
    {
	try
	{ 
	    // The stream writes into memory; any IOException is passed on unchecked through rethrow.
	    ByteArrayOutputStream bai = new ByteArrayOutputStream();    
	    DataOutputStream out = new DataOutputStream(bai);  
	    {/* write. */
		out.writeByte( targetType );
		targetOid.writeTo( out );
		out.writeByte( deliveryMethod );
		out.writeByte( replyTo );
		out.writeUTF( displayName );
                out.writeByte( status );
		return bai.toByteArray();
	    }
	}
	catch (java.io.IOException ioe)
	{ throw ContactRecord.<RuntimeException>rethrow(ioe); }
    }

    /**
     * Fields 0 and 1 both yield the hash of the inherited payload; any other field gives 0.
     */
    public long getValue( byte field ) {
        switch( field ) {
            case 0:
            case 1:
                return super.payload.computeHash();
            default:
                return 0L;
        }
    }
    
    public byte getType() { return 1; }

    public String toString()
    {
        // The two arrays are matched by position, so labels and values must stay in the same
        // order.
        return super.describeFields( new String[] {
             "Target Type", "Target OID"
                , "Delivery Method", "Reply To", "Display Name"
                , "Status" }
            , new Object[] { 
                new Byte(targetType), targetOid
                , new Byte(deliveryMethod), new Byte(replyTo)
                , displayName, new Byte(status)
            } );
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of type erasure the cast does nothing at run time, so the original checked
        // exception is thrown as-is while the caller only sees a RuntimeException type.
        throw (T) thrown;
    }

} /* end ContactRecord class */
