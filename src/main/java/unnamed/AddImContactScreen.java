/*
 * Adds a user-entered username as an IM contact to the ImAccount passed to show. show builds an
 * animated list holding one username field, plus a title and a footer whose Next and Cancel send
 * commands 17 and 16. show must run before getForm or handleCommand, and release unregisters the
 * list from the render thread and drops every reference. On command 17 a non-empty name goes to
 * the session, then the stack is rebuilt around the IM contacts screen and a confirmation dialog
 * appears.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class AddImContactScreen extends Screen {
  LockableList menu = null;
  AnimatedList list;
  LabeledTextField input;
  ImAccount contact;

  public void release(int mode) {
    BraveLioMIDlet.renderThread.remove(this.list);
    this.menu = null;
    this.list = null;
    this.input = null;
    this.contact = null;
  }

  public void show(int mode, Object params) {
    // params must be an ImAccount, because its id names the account the contact is added to.
    this.contact = ((ImAccount)params);

    this.list = new AnimatedList(5, MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight);
    this.list.setHighlightColor(13565852);
    this.list.setAnimated(true);
    BraveLioMIDlet.renderThread.add(this.list);

    this.menu = new LockableList();

    Label title = new Label("add IM contact");
    this.menu.add(this.list);
    this.menu.add(title);

    this.input = new LabeledTextField(0, 0, 400, 0, "", "OK", "Back", "Username");
    this.list.addItem(this.input);

    FooterBar footer = new FooterBar("Next", "Cancel", 17, 16);
    this.menu.add(footer);
  }

  public LockableList getForm() {
    return this.menu;
  }

  public void handleCommand(int c) {
    switch (c) {
    case 16:
      // Cancel discards this screen and redraws whatever lies beneath it on the stack.
      ScreenStack.getInstance().pop(1);
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
      break;
    case 17:
      String username = this.input.getText();
      // An empty name shows a dialog and returns, so nothing is sent and the screen stays open.
      if (username.length() == 0) {
        TextRenderer.showDialog("You need to enter an IM contact", "empty", BraveLioMIDlet.okChoice, 0, 0, 1, true);
        return;
      }
      try {
        // Exceptions from the session are only printed, and the steps below still run.
        BraveLioMIDlet.session.addContact(this.contact.id, this.input.getText(), "Default");
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      // Clearing first leaves the IM contacts screen as the only stack entry after the push.
      ScreenStack.getInstance().clearAll();
      int callbackId = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.imContactsScreen, 2);
      ScreenCall cmd = CallbackRegistry.getInstance().getCallback(callbackId);
      ScreenStack.getInstance().push(cmd);
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
      TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You've added %1 to your IM contacts.", 1, username, 0), "IM contact added", BraveLioMIDlet.okChoice, 0, 0, 1, true);
    }
  }
}
