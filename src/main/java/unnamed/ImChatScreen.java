/*
 * Shows the list of open IM chats, or a text splash when there are none, and turns list and menu
 * commands into chat, end-chat, block, unblock and status actions. show registers this screen as
 * the session callback. Later, onResult and onError refresh the list; when no list was built,
 * onResult instead rebuilds the screen by popping and pushing it. The contacts vector read in show
 * is the one wrapped by the list model, and commands index it with the list's current position.
 * release unregisters the list and menu from the render thread and clears every field.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

public class ImChatScreen extends Screen implements Callback {
   private LockableList form = null;
   private SelectionMenu menu = null;
   private Vector contacts = null;
   private SmoothScrollList contactList = null;
   ImChatList model = null;
   /**
    * Filled in the static initializer at the end of the class.
    */
   static final int[] menuCommands;
   static final String[] menuLabels;
   static final int[] menuFlags;
   int[] menuPositions = {-1, -1, -1, 8, 8, -1, 9, 0};

   public void release(int cause) {
      BraveLioMIDlet.renderThread.remove(this.contactList);
      BraveLioMIDlet.renderThread.remove(this.menu);
      this.menu = null;
      this.form = null;
      this.contacts = null;
      this.contactList = null;
      this.model = null;
   }

   public void show(int cause, Object data) {
      BraveLioMIDlet.session.setCallback(this);
      Label.setBusy(false);
      // The toolbar badge is derived from the selected contact's sequence through
      // ContactEntry2.computeSlot; -1 is passed when no contact is selected.
      if(BraveLioMIDlet.session.imState.selectedContact != null) {
         BraveLioMIDlet.mainToolbar.setBadge(ContactEntry2.computeSlot(BraveLioMIDlet.session.imState.selectedContact.sequence, 0));
      } else {
         BraveLioMIDlet.mainToolbar.setBadge(-1);
      }

      BraveLioMIDlet.mainToolbar.setTabFlag(2, false);
      this.form = new LockableList();
      Label label = new Label("im chats");
      this.form.add(label);
      this.form.add(BraveLioMIDlet.mainToolbar);
      // With no chats, only the splash and a Home footer carrying command 16 are added; contacts,
      // contactList and menu stay null, which onResult checks.
      if(!BraveLioMIDlet.session.imState.hasChats()) {
         ScrollText splash = new ScrollText(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight2() + 8, 230, MainCanvas.contentHeight, "You\'re currently not chatting with anyone! To start a chat, click left to the \'IM contacts\' tab and select the person you would like to chat with.");
         this.form.add(splash);
         FooterBar info = new FooterBar("", "Home", 0, 16);
         this.form.add(info);
      } else {
         this.contacts = BraveLioMIDlet.session.imState.getContactList();
         this.contactList = new SmoothScrollList(5, MainCanvas.topBarHeight + BraveLioMIDlet.mainToolbar.getHeight2() + 8, 230, MainCanvas.contentHeight, 9, new ImChatList(this.contacts));
         BraveLioMIDlet.renderThread.add(this.contactList);
         this.contactList.setHighlightColor(13565852);
         this.contactList.layoutItems();
         this.contactList.layoutItems();
         this.form.add(this.contactList);
         this.menu = new SelectionMenu(menuCommands, menuLabels, menuFlags, this.menuPositions, new FooterBar("Select", "Cancel"), this.contactList);
         FooterBar footer = new FooterBar("Menu", "Home", -2, 16);
         BraveLioMIDlet.renderThread.add(this.menu);
         footer.setMenu(this.menu);
         this.form.add(footer);
         this.form.add(this.menu);
         // The scroll bar is tied to the contact list and placed at x 229, inside the list, which
         // starts at 5 and is 230 wide, so it ends at 235.
         this.form.add(new ScrollBar(229, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight() + 15, 6, 185, this.contactList));
         this.menu.setVisible(false);
         this.menu.setEnabled(false);
      }

   }

   public LockableList getForm() {
      return this.form;
   }

   public void handleCommand(int command) {
      ImContact contact1 = null;
      switch(command) {
      case 16:
         // Home empties the stack, registers the main menu screen with the callback registry, and
         // pushes the screen it gets back for the returned id.
         ScreenStack.getInstance().clearAll();
         int id = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.mainMenuScreen, 2);
         ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(id));
         ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
         return;
      case 17:
         ImContact chatContact;
         try {
            // An exception while reading the selected contact ends the command with no action.
            chatContact = (ImContact)this.contacts.elementAt(this.contactList.getIndex2());
         } catch (Exception e) {
            return;
         }

         // Switches the toolbar to tab 3 and clears the stack before opening the chat screen for
         // the chosen contact.
         BraveLioMIDlet.mainToolbar.setSelectedIndex(3);
         ScreenStack.getInstance().clearAll();
         BraveLioMIDlet.session.imState.setSelectedContact(chatContact);
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.chatScreen, 2, BraveLioMIDlet.canvas);
         return;
      case 18:
         contact1 = (ImContact)this.contacts.elementAt(this.contactList.getIndex2());
         BraveLioMIDlet.session.imState.removeChat(contact1);
         BraveLioMIDlet.ensureSession();
         // Once the last chat is removed, the IM contacts screen is opened on toolbar tab 1;
         // otherwise pop(5) followed by pushing this screen rebuilds it without the removed chat.
         if(!BraveLioMIDlet.session.imState.hasChats()) {
            BraveLioMIDlet.mainToolbar.setSelectedIndex(1);
            ScreenStack.getInstance().clearAll();
            ScreenStack.getInstance().pushScreen(BraveLioMIDlet.imContactsScreen, 2, BraveLioMIDlet.canvas);
            return;
         }

         ScreenStack.getInstance().pop(5);
         ScreenStack.getInstance().pushScreen(this, 1, BraveLioMIDlet.canvas);
         return;
      case 19:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.statusScreen, null, 2, BraveLioMIDlet.canvas);
         return;
      case 20:
         ImContact blockContact;
         try {
            blockContact = (ImContact)this.contacts.elementAt(this.contactList.getIndex2());
         } catch (Exception e) {
            return;
         }

         try {
            // Blocking and unblocking use the same session call with the flag true or false; any
            // exception swaps the success dialog for a failure dialog.
            BraveLioMIDlet.session.setBlocked(true, blockContact.userName, blockContact.address);
            TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You have blocked %1.", 1, blockContact.userName, 0), "IM contact blocked", BraveLioMIDlet.okChoice, 0, 0, 1, true);
         } catch (Exception e) {
            TextRenderer.showDialog("There was a problem blocking that user. Try again later.", "Block", BraveLioMIDlet.okChoice, 0, 0, 1, true);
         }

         return;
      case 21:
         try {
            contact1 = (ImContact)this.contacts.elementAt(this.contactList.getIndex2());
         } catch (Exception e) {
            return;
         }

         try {
            BraveLioMIDlet.session.setBlocked(false, contact1.userName, contact1.address);
            TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You have unblocked %1.", 1, contact1.userName, 0), "IM contact unblockd", BraveLioMIDlet.okChoice, 0, 0, 1, true);
         } catch (Exception e) {
            TextRenderer.showDialog("There was a problem unblocking that user. Try again later.", "Block", BraveLioMIDlet.okChoice, 0, 0, 1, true);
         }

         return;
      default:
      }
   }

   public void onResult(Object result) {
      // The result goes to ImAccountsScreen.showNotice before any refresh.
      ImAccountsScreen.showNotice(result);
      // With a list present, its model is reloaded and laid out in place; in the no-chats layout,
      // the screen is rebuilt so that a new chat can bring the list in.
      if(this.contactList != null) {
         this.contactList.reload();
         this.contactList.layoutItems();
      } else {
         ScreenStack.getInstance().pop(5);
         ScreenStack.getInstance().pushScreen(this, 1, BraveLioMIDlet.canvas);
      }

   }

   public void onError(byte code, String message) {
      // The error text is shown in a dialog; the list is refreshed if it exists, but the screen is
      // never rebuilt here.
      TextRenderer.showDialog(message, "IM Error", BraveLioMIDlet.okChoice, 0, 0, 0, true);
      if(this.contactList != null) {
         this.contactList.reload();
         this.contactList.layoutItems();
      }
   }

   static {
      // Entries are matched by index, e.g. index 0 pairs command 18 with "End chat" and flag 2.
      menuCommands = new int[]{18, 17, 20, 20, 19, -6, 9};
      menuLabels = new String[]{"End chat", "Chat", "Block IM contact", "Unblock IM contact", "Status", "Help", "Hide"};
      menuFlags = new int[]{2, 2, 4, 8, 2, 1, 1};
   }
}
