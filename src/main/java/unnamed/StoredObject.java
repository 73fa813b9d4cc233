package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Base class for stored objects that carry a revision.
* To get an object from a stream, use {@link #fromStream(java.io.DataInput)}.
*/

public abstract class StoredObject extends TimedRecord {
  /**
   * Written after the base fields by writeTo, at the place the stream constructor reads it.
   */
  public long revision;

  public StoredObject(int appId, int instId, long oId){
    super(appId, instId, oId);
  }

  /**
  * Reads the object from a stream.
  * @param stream incoming raw stream of bytes
  */
  public StoredObject(DataInput stream)throws IOException{
    super(stream);
    revision = stream.readLong();
    // This trailing int is consumed and dropped; writeTo here writes nothing after the revision.
    stream.readInt(); // read but not kept
  }

  /**
  * Create object of type matching with the object stored in byte array
  */
  public EncodedKey fromBytes(byte[] b){
    ByteArrayInputStream bstream = new ByteArrayInputStream(b);
    DataInputStream dstream = new DataInputStream(bstream);
    return StoredObject.fromStream(dstream);
  }

  /**
  * Recreates a StoredObject from a stream, chosen by its leading type byte.
  * Unknown types result in an IllegalArgumentException; read errors are
  * passed on unchanged.
  * @param stream incoming raw stream of bytes
  */
  public static StoredObject fromStream(DataInput stream){
    try{
      // Codes are not contiguous; a new code needs a class whose stream constructor reads the rest
      // of the record.
      byte objType = stream.readByte();
      switch(objType){
        case 1:
          return new AccountEntry(stream);
        case 2:
          return new Message(stream);
        case 3:
          return new ContactEntry2(stream);
        case 5:
          return new StatusMessage(stream);
        case 13:
          return new TagRecord(stream);
        case 14:
          return new MessageRecord(stream);
        case 15:
          return new PersistentRecord(stream);
        case 17:
          return new UserProfile(stream);
        case 18:
          return new BlogAccount(stream);
        case 19:
          return new GroupMembership(stream);
        case 21:
          return new ServiceDescriptor(stream);
        case 22:
          return new BatchMessage(stream);
        case 23:
          return new ImageRecord(stream);
        case 24:
          return new PresenceSettings(stream);
        case 26:
          return new InviteMessage(stream);
        case 27:
          return new TimeRecord(stream);
        case 28:
          return new QuestionnaireRecord(stream);
        case 102:
          return new ContactRecord2(stream);
        case 103:
          return new ReplyMessage(stream);
        case 126:
          return new Envelope(stream);
        case 127:
          return new ServiceInfo(stream);
        default:
          throw new IllegalArgumentException("HotxtObject.fromStream bad type "+objType);
      }
    }catch(Throwable e){
      // The throw is only for the compiler; rethrow never returns, and an IOException reaches the
      // caller unwrapped.
      throw StoredObject.<RuntimeException>rethrow(e);
    }
  }

  /**
  * Writes the object to stream
  * @param stream send the object here
  */

  public void writeTo(DataOutputStream stream)throws IOException{
    super.writeTo(stream);
    stream.writeLong(revision);
  }

  public String toString(){
    return describe();
  }

  /**
  * Describes the object: payload, revision and object type.
  */
  private String describe(){
    StringBuffer sb = new StringBuffer();
    sb.append(payload.toString()).append("\t");
    sb.append("revision: ").append(revision).append("\t");
    sb.append("objectType: ").append(typeCode).append("\t");
    return sb.toString();
  }

  /**
  * Describes object fields as field name/values. Includes object details supplied by
  * {@link #describe()}. Objects in the arrays are assumed to have respective "names"
  * provided in the name array
  * @param fieldNames the field names
  * @param values the values for each field
  * @return object with details of supplied values
  */
  public String describeFields(String[] fieldNames, Object[] values){
	  return describeFields(fieldNames, values, true);
  }

  /**
  * Describes object fields as field name/values
  * Objects in the arrays are assumed to have respective "names"
  * provided in the name array
  * @param fieldNames the field names
  * @param values the values for each field
  * @param detail whether to also include object details supplied by {@link #describe()}
  * @return object with details of supplied values
  */
  public String describeFields(String[] fieldNames, Object[] values, boolean detail){
    StringBuffer sb = new StringBuffer();
    if (detail) sb.append(describe());
    for (int i=0; i<fieldNames.length; i++){
      sb.append("<").append(fieldNames[i]).append(": (").append(formatValue(values[i])).append(")>");
    }
    return sb.toString();
  }

  /**
   * Arrays print as type[length] {items}, e.g. an int[] holding 3 and 4 gives "int[2] {3, 4}".
   * Other values print their short class name and toString. value must not be null, since the
   * fallback calls getClass().
   */
  private static String formatValue(Object value){
    int len;
    StringBuffer sb = new StringBuffer();
    if (value instanceof byte[]){
      byte[] valueBytes = (byte[])value;
      sb.append("byte["). append(valueBytes.length). append("] {");
      for (int i=0; i<valueBytes.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueBytes[i]);
      }
      sb.append("}");
    }else if (value instanceof short[]){
      short[] valueInts = (short[])value;
      sb.append("short["). append(valueInts.length). append("] {");
      for (int i=0; i<valueInts.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueInts[i]);
      }
      sb.append("}");
    }else if (value instanceof int[]){
      int[] valueInts = (int[])value;
      sb.append("int["). append(valueInts.length). append("] {");
      for (int i=0; i<valueInts.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueInts[i]);
      }
      sb.append("}");
    }else if (value instanceof long[]){
      long[] valueInts = (long[])value;
      sb.append("long["). append(valueInts.length). append("] {");
      for (int i=0; i<valueInts.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueInts[i]);
      }
      sb.append("}");
    }else if (value instanceof String[]){
      String[] valueStrs = (String[])value;
      sb.append("String["). append(valueStrs.length). append("] {");
      for (int i=0; i<valueStrs.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueStrs[i]);
      }
      sb.append("}");
    }else if (value instanceof AppInstanceId[]){
      AppInstanceId[] valueData = (AppInstanceId[])value;
      sb.append("OID["). append(valueData.length). append("] {");
      for (int i=0; i<valueData.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueData[i].toString());
      }
      sb.append("}");
    }else if (value instanceof ContactRecord[]){
      ContactRecord[] valueData = (ContactRecord[])value;
      sb.append("Recipient["). append(valueData.length). append("] {");
      for (int i=0; i<valueData.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueData[i].toString());
      }
      sb.append("}");
    }else if (value instanceof MediaRecord[]){
      MediaRecord[] valueData = (MediaRecord[])value;
      sb.append("Attachment["). append(valueData.length). append("] {");
      for (int i=0; i<valueData.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueData[i].toString());
      }
      sb.append("}");
    }else if (value instanceof Message[]){
      Message[] valueData = (Message[])value;
      sb.append("Message["). append(valueData.length). append("] {");
      for (int i=0; i<valueData.length; i++){
        if (i > 0)sb.append(", ");
        sb.append(valueData[i].toString());
      }
      sb.append("}");
    }else{
      String name = value.getClass().getName();
      // Strips the package, so unnamed.Envelope prints as Envelope.
      if ((len = name.lastIndexOf('.')) != -1) name = name.substring(len+1);
      sb.append(name).append(" {").append(value.toString()).append("}");
    }
    return sb.toString();
  }

  /**
  * Compares this object with the given object. The objects are
  * equal if-and-only-if the objects are both StoredObjects (or derived),
  * and the byte arrays respresenting the objects are identical.
  */

  public boolean equals(Object obj){
    if (!(obj instanceof StoredObject)) return false;
    int i;
    byte[] ownBytes;
    byte[] otherBytes;
    try{
      ownBytes = this.toBytes();
      otherBytes = ((StoredObject)obj).toBytes();
    }catch(IOException e){
      return false;
    }
    if (ownBytes.length != otherBytes.length) return false;
    for (i=0; i<ownBytes.length; i++){
      if (ownBytes[i] != otherBytes[i]) return false;
    }
    return true;
  }

  // passes a checked exception on without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
