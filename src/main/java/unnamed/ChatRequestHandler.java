package unnamed;

import java.util.Vector;

class ChatRequestHandler implements Callback {
   private final MessageService owner;

   private ChatRequestHandler(MessageService owner1) {
      owner = owner1;
   }

   public void onError(byte op, String message) {
   }

   public void onResult(Object o) {
      StoredObject[] objectTextRecords = (StoredObject[])((Vector)o).elementAt(1);
      ImageRecord record = (ImageRecord)objectTextRecords[0];
      owner.uploadPhoto(record.data, false);
   }

   ChatRequestHandler(MessageService owner1, CallbackGuard row0) {
      this(owner1);
   }
}
