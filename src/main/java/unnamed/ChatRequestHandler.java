/*
 * Callback that takes the first record in element 1 of a result Vector and passes its image data
 * to the owning MessageService's uploadPhoto; errors are ignored.
 */
package unnamed;

import java.util.Vector;

class ChatRequestHandler implements Callback {
   private final MessageService owner;

   ChatRequestHandler(MessageService owner) {
      this.owner = owner;
   }

   public void onError(byte op, String message) {
   }

   public void onResult(Object o) {
      StoredObject[] objectTextRecords = (StoredObject[])((Vector)o).elementAt(1);
      ImageRecord record = (ImageRecord)objectTextRecords[0];
      owner.uploadPhoto(record.data, false);
   }
}
