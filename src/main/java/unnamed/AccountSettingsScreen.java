/*
 * Builds a "my account" settings screen with five list entries, each carrying a command id from 14
 * to 18, and routes commands from that list, its pop-up menu and the footer to other screens. show
 * creates the widgets, registers the header, list and menu with the render thread, and collects
 * them in a form. release unregisters those three and drops the references, so getForm returns
 * null until show has run. handleCommand turns the list's Select command into the id of the
 * highlighted entry and then dispatches on that id.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class AccountSettingsScreen extends Screen {
   LockableList form = null;
   SelectionMenu menu = null;
   public Label header;
   AnimatedList settingsList;
   /**
    * Static, so the last command handled is shared by every instance and survives release.
    */
   static int currentCommand = 0;
   Byte accountType;
   /**
    * These four arrays are read by index together: index i gives one SelectionMenu entry's
    * command, label, type and position, so they must stay the same length (three here).
    */
   int[] menuCommands;
   String[] menuLabels;
   int[] menuTypes;
   int[] menuPositions;

   public AccountSettingsScreen() {
      this.menuCommands = new int[]{-7, 13, 9};
      this.menuLabels = new String[]{"Help", "Select", "Hide"};
      this.menuTypes = new int[]{1, 1, 1};
      this.menuPositions = new int[]{9, -1, 0};
   }

   public void release(int cause) {
      BraveLioMIDlet.renderThread.remove(this.header);
      BraveLioMIDlet.renderThread.remove(this.settingsList);
      BraveLioMIDlet.renderThread.remove(this.menu);
      this.form = null;
      this.menu = null;
      this.header = null;
      this.settingsList = null;
   }

   public void show(int cause, Object data) {
      // A data value that is not a Byte throws ClassCastException; null is kept as null.
      this.accountType = (Byte)data;
      this.form = new LockableList();
      this.header = new Label("my account");
      this.form.add(this.header);
      BraveLioMIDlet.renderThread.add(this.header);
      // The list starts one font line below the content bottom, is 250 wide and is as tall as the
      // content area.
      this.settingsList = new AnimatedList(5, MainCanvas.contentBottom + Fonts.defaultFont.getHeight(), 250, MainCanvas.contentHeight);
      this.settingsList.setHighlightColor(13565852);
      BraveLioMIDlet.renderThread.add(this.settingsList);
      // The fifth constructor argument is the command id that case 13 of handleCommand reads back
      // through getCommandId, so these ids must match the case labels there.
      this.settingsList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), 14, "notifications"));
      this.settingsList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), 15, "alerts"));
      this.settingsList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), 16, "privacy"));
      this.settingsList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), 17, "data usage"));
      this.settingsList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), 18, "connection"));
      this.settingsList.snapToSelected();
      this.form.add(this.settingsList);
      this.form.add(BraveLioMIDlet.settingsTabs);
      FooterBar footer = new FooterBar("Menu", "Home", -2, 12);
      SelectionMenu smenu = new SelectionMenu(this.menuCommands, this.menuLabels, this.menuTypes, this.menuPositions, BraveLioMIDlet.selectCancelChoice, this.settingsList);
      this.menu = smenu;
      footer.setMenu(smenu);
      // The menu is created hidden and disabled; footer.setMenu above links it to the footer.
      smenu.setEnabled(false);
      smenu.setVisible(false);
      BraveLioMIDlet.renderThread.add(smenu);
      this.form.add(footer);
      this.form.add(smenu);
   }

   public LockableList getForm() {
      return this.form;
   }

   public void handleCommand(int command) {
      // Set before dispatch, so after case 13's recursive call it holds the entry's own id.
      currentCommand = command;
      switch(command) {
      case 12:
         // One screen is popped before the main menu screen is pushed.
         ScreenStack.getInstance().pop(1);
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 0, BraveLioMIDlet.canvas);
         return;
      case 13:
         // Re-dispatches with the highlighted entry's id, e.g. with "privacy" highlighted, 13
         // becomes 16 and the privacy screen is pushed; the cast assumes getRoot returns a
         // WrappedLabel.
         this.handleCommand(((WrappedLabel)this.settingsList.getRoot()).getCommandId());
         break;
      case 14:
         // The dialog is shown and the notification settings screen is still pushed after it.
         TextRenderer.showDialog("Sorry your alerts have been disabled.", "Security", BraveLioMIDlet.okChoice, 0, 0, 0, true);
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.notificationSettingsScreen, 1, BraveLioMIDlet.canvas);
         break;
      case 15:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.soundSettingsScreen, 1, BraveLioMIDlet.canvas);
         break;
      case 16:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.privacyScreen, 1, BraveLioMIDlet.canvas);
         break;
      case 17:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.dataUsageScreen, 1, BraveLioMIDlet.canvas);
         break;
      case 18:
         ScreenStack.getInstance().pushScreen(BraveLioMIDlet.connectionSettingsScreen, 1, BraveLioMIDlet.canvas);
         break;
      default:
         break;
      }

   }
}
