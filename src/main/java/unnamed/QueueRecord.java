/*
 * Queue entries of bytes that live either in memory or in the "queue" record store. Each record
 * gets an id from a static counter rising from Integer.MIN_VALUE; stored records carry that id as
 * a 4-byte big-endian prefix, which matches, compare and readInt use to find and order them.
 * loadAll rebuilds id-only records from the store in id order and lifts the counter past each id
 * seen; getData and remove then look their record up by id. Store access in the constructor,
 * getData, remove and clearStore is serialized on one static lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class QueueRecord implements RecordComparator, RecordFilter
{
    private static final Object lock = new Object();
    
    /**
     * Starting at the smallest int lets plain signed comparison of ids follow creation order.
     */
    private static int nextId = Integer.MIN_VALUE;
    private int id;
    private boolean persisted;
    private byte[] data;
    
    /**
       Creates a record. When persisted is true the data is written,
       prefixed by the record id, to the "queue" record store;
       otherwise it is kept in memory.
    */
    public QueueRecord(byte[] data, boolean persisted) throws RecordStoreException
    {
        this.id = (nextId ++);
        this.persisted = persisted;
        if (persisted){
            byte[] tempData;
            
            try{
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytesOut);
                // The prefix is written big-endian by writeInt, as readInt expects when reading it
                // back.
                out.writeInt(this.id);
                out.write(data);
                tempData = bytesOut.toByteArray();
            }
            catch (IOException e) {
                throw new RuntimeException("Problem using DataOutputStream chained to a ByteArrayOutputStream in com.hotxt.hmp.connection.Record.<init>");
            }
            
            RecordStore rs = null;

            synchronized(lock) {
                try{
                    // The store is opened, creating it if needed, and closed for each write, so no
                    // handle stays open between calls.
                    rs = RecordStore.openRecordStore("queue", true);
                    rs.addRecord(tempData, 0, tempData.length);
                }
                finally{
                    if (rs != null)
                        rs.closeRecordStore();
                }
                
            }
        }
        else{
            // In-memory records keep a reference to the caller's array.
            this.data = data;
        }
    }

    /**
       For enumeration purposes only.
     */
    private QueueRecord(int id)
    {
        // Lifts the counter past any loaded id, so records created after loadAll get larger ids
        // and sort after the stored ones.
        if (id >= nextId)
            nextId = id+1;
        
        this.id = id;
        this.persisted = true;
    }
    
    
    public static Vector loadAll() throws RecordStoreException
    {
        RecordStore rs = null;
        RecordEnumeration rsEnum = null;
        Vector result = new Vector();
        
        try{
            rs = RecordStore.openRecordStore("queue", true);

            // An empty store gives an empty Vector.
            if (rs.getNumRecords() == 0)
                return result;
            
            // records are ordered by the id stored in their first four bytes
            rsEnum = rs.enumerateRecords(null, new QueueRecord(Integer.MIN_VALUE), false);
            
            while (rsEnum.hasNextElement()){
                // Each loaded record holds only its id; its bytes are read later by getData.
                result.addElement( new QueueRecord( readInt(rsEnum.nextRecord(), 0) ));
            }
            
        }
        finally{
            if (rsEnum != null)
                rsEnum.destroy();
            
            if (rs != null)
                rs.closeRecordStore();
        }
        
        return result;
    }

    /**
     * Deletes the whole store; the constructor and loadAll recreate it because they open it with
     * create set.
     */
    public static void clearStore() throws RecordStoreException
    {
        synchronized(lock) {
            RecordStore.deleteRecordStore("queue");
        }
    }
    

    public byte[] getData() throws RecordStoreException
    {
        if (persisted){
            RecordStore rs = null;
            RecordEnumeration rsEnum = null;
            
            synchronized(lock){
                try{
                    rs = RecordStore.openRecordStore("queue", true);
                    // This record acts as the filter, so the enumeration yields the stored record
                    // whose prefix equals this id.
                    rsEnum = rs.enumerateRecords(this, null, false);
                    byte[] tempData = rsEnum.nextRecord();
                    // Strips the 4-byte id prefix to return the payload as it was passed in.
                    byte[] newData = new byte[tempData.length - 4];
                    System.arraycopy(tempData, 4, newData, 0, newData.length);
                    return newData;
                }
                finally{
                    if (rsEnum != null)
                        rsEnum.destroy();
                    
                    if (rs != null)
                        rs.closeRecordStore();
                }
            }
        }
        else{
            return this.data;
        }
    } // getData

    public void remove() throws RecordStoreException
    {
        if (persisted){
            RecordStore rs = null;
            RecordEnumeration rsEnum = null;

            synchronized(lock){
                try{
                    rs = RecordStore.openRecordStore("queue", true);
                    rsEnum = rs.enumerateRecords(this, null, false);
                    // Deletes the first record whose prefix matches this id.
                    rs.deleteRecord(rsEnum.nextRecordId());
                }
                finally{
                    if (rsEnum != null)
                        rsEnum.destroy();
                    
                    if (rs != null)
                        rs.closeRecordStore();
                }
            }
        }
        else{
            // no-op
        }
    } // remove

    /**
     * Orders ascending by the stored id prefix, returning the RecordComparator constants.
     */
    public int compare(byte[] rec1, byte[] rec2)
    {
        int id1i;
        
        int id2i;

        {
            id1i = readInt(rec1, 0);
            id2i = readInt(rec2, 0);

            if (id1i < id2i)
                return PRECEDES;
            else if (id1i > id2i)
                return FOLLOWS;
            else
                return EQUIVALENT;
        }
    }

    public boolean matches(byte[] rec)
    {
        return readInt(rec, 0) == id;
    }

    /**
     * Example: bytes 0x80, 0x00, 0x00, 0x01 give 0x80000001, which is Integer.MIN_VALUE + 1.
     */
    private static final int readInt(byte b[], int offset)
    {
        return (((b[offset+0] & 0xff) << 24)
                | ((b[offset+1] & 0xff) << 16)
                | ((b[offset+2] & 0xff) << 8)
                | ((b[offset+3] & 0xff)));
    }
    
    
} // QueueRecord
