/*
 * Builds and drives a screen for managing one contact group. show assembles a LockableList form
 * from a title label, a paged list of group members, a scroll bar, a footer bar and a hidden
 * selection menu, and registers the drawable parts with the render thread. release removes them
 * again and clears every field. handleCommand maps menu and dialog codes to screen pushes,
 * confirmation dialogs and saves through the session. The active flag, set before show, chooses
 * between the full and the alternate menu.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class GroupEditScreen extends Screen {
   LockableList menu = null;
   SelectionMenu optionList = null;
   Label titleBar = null;
   SmoothScrollList panel = null;
   ContactEntry2 group;
   boolean active = true;
   /**
    * menuCodes, menuLabels, menuFlags and menuArgs are parallel arrays matched by index; the
    * alternate menu also takes menuArgs.
    */
   int[] menuCodes = new int[]{12, 11, 14, -3, 9};
   String[] menuLabels = new String[]{"Edit group name", "Add to group", "Remove contact", "Help", "Hide"};
   int[] menuFlags = new int[]{1, 1, 2, 1, 1};
   int[] menuArgs = new int[]{-1, -1, 4, 9, 0};
   int[] altCodes = new int[]{17, 18, -3, 9};
   String[] altLabels = new String[]{"Block", "Add to contacts", "Help", "Hide"};
   int[] altFlags = new int[]{1, 1, 1, 1};

   public void release(int code) {
      try {
         BraveLioMIDlet.renderThread.remove(this.optionList);
         BraveLioMIDlet.renderThread.remove(this.titleBar);
         BraveLioMIDlet.renderThread.remove(this.panel);
      } catch (Exception e) {
         // A failed removal is ignored so the fields below are still cleared.
         ;
      }

      this.menu = null;
      this.titleBar = null;
      this.panel = null;
      // active goes back to true, so the next show builds the full menu unless setActive(false) is
      // called first.
      this.active = true;
      this.optionList = null;
      this.group = null;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void show(int code, Object target) {
      this.menu = new LockableList();
      this.titleBar = new Label("manage group");
      BraveLioMIDlet.renderThread.add(this.titleBar);
      this.menu.add(this.titleBar);
      if (target instanceof ContactEntry2) {
         this.group = (ContactEntry2)target;
      } else if (target instanceof ContactRecord2) {
         AppInstanceId newId = IdGenerator.newKey();
         this.group = new ContactEntry2(newId.appId, newId.instId, newId.oId);
         this.group.type = 1;
         this.group.contactId = ((ContactRecord2)target).oid;
         this.group.tag = ((ContactRecord2)target).displayName;
      } else {
         // Any other target returns with only the title added, leaving panel and optionList null.
         return;
      }

      PagedListModel model = new GroupMemberList(this.group);
      model.pageSize = 7;
      this.panel = new SmoothScrollList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight, 7, model);
      this.panel.setHighlightColor(13565852);
      BraveLioMIDlet.renderThread.add(this.panel);
      // bind links the model to the list and the title label before layout runs.
      model.bind(this.panel, this.titleBar);
      this.panel.layoutItems();
      this.panel.layoutItems();
      this.menu.add(this.panel);
      SoftKeyBar footer = new FooterBar("Menu", "Back", -2, 13);
      this.menu.add(new ScrollBar(229, MainCanvas.topBarHeight + 8, 6, MainCanvas.contentHeight, this.panel));
      if (this.active) {
         this.optionList = new SelectionMenu(this.menuCodes, this.menuLabels, this.menuFlags, this.menuArgs, BraveLioMIDlet.selectCancelChoice, this.panel);
      } else {
         this.optionList = new SelectionMenu(this.altCodes, this.altLabels, this.altFlags, this.menuArgs, BraveLioMIDlet.selectCancelChoice, this.panel);
      }

      footer.setMenu(this.optionList);
      // The option menu starts hidden and disabled and is reached through the footer's soft key.
      this.optionList.setEnabled(false);
      this.optionList.setVisible(false);
      BraveLioMIDlet.renderThread.add(this.optionList);
      this.menu.add(footer);
      this.menu.add(this.optionList);
   }

   public LockableList getForm() {
      return this.menu;
   }

   public void handleCommand(int command) {
      switch(command) {
      case 11:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupCreateScreen, this.group, 2, BraveLioMIDlet.canvas);
         break;
      case 12:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.groupNameScreen, this.group, 2, BraveLioMIDlet.canvas);
         break;
      case 13:
         ScreenStack.getInstance().pop(1);
         ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
         // Going back also reloads the group tree and refreshes the contacts screen.
         BraveLioMIDlet.groupTree.reload();
         BraveLioMIDlet.contactsScreen.refresh();
         break;
      case 14:
         // The member is the one at panel.getIndex2(); the dialog's two choices come back as
         // commands 15 and 16.
         TextRenderer.showDialog(ChoiceLabels.replacePlaceholder(ChoiceLabels.replacePlaceholder("are you sure you want to remove %1 from %2 group", 1, ((ContactRecord2)this.panel.source.getObject(this.panel.getIndex2())).displayName, 0), 2, this.group.describe(), 0), "removing ttfriend", BraveLioMIDlet.yesNoChoice, 15, 16, 0, false);
         break;
      case 15:
         ((BaseCanvas)BraveLioMIDlet.canvas).pop();
         // The index is read again here, so the list selection must not change while the dialog is
         // open.
         ContactRecord2 removed = (ContactRecord2)this.panel.source.getObject(this.panel.getIndex2());
         String message = ChoiceLabels.replacePlaceholder(ChoiceLabels.replacePlaceholder("%1 has been removed from %2 group.", 1, removed.displayName, 0), 2, this.group.describe(), 0);

         try {
            BraveLioMIDlet.session.removeFromGroup(removed.oid, this.group.payload);
         } catch (Exception e) {
            TextRenderer.showDialog("There was a problem removing that ttfriend. Try again later.", "removing ttfriend", BraveLioMIDlet.okChoice, 0, 0, 1, true);
            // On failure the success dialog and the refresh are skipped.
            break;
         }

         TextRenderer.showDialog(message, "ttfriend removed", BraveLioMIDlet.okChoice, 0, 0, 1, true);
         this.refresh();
         break;
      case 16:
         ((BaseCanvas)BraveLioMIDlet.canvas).pop();
         break;
      case 17:
         try {
            BraveLioMIDlet.session.saveContact(this.group);
         } catch (Exception e) {
            ;
         }

         // The group is saved once as it stands, then bit 8 is set in status and the group is
         // saved again.
         this.group.status = (byte)(this.group.status | 8);

         try {
            BraveLioMIDlet.session.saveContact(this.group);
            break;
         } catch (Exception e) {
            e.printStackTrace();
            break;
         }
      case 18:
         try {
            BraveLioMIDlet.session.saveContact(this.group);
         } catch (Exception e) {
            ;
         }
      }

   }

   public void refresh() {
      ((PagedListModel)this.panel.source).refresh();
   }
}
