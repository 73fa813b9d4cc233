/*
 * Edits four privacy choices: who can see the profile, and who can find the user by username,
 * email or mobile number. show preselects each selector from a 1-based stored Configuration value,
 * where 0 leaves the selector's default. Done (12) sends the four choices to the session, also
 * 1-based, and then pops like Back (11). release unregisters the form from the render thread.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class PrivacyScreen extends Screen {
  LockableList menu = null;

  SelectionMenu list = null;
  public Label title;
  OptionSelector emailSetting;
  OptionSelector usernameSetting;
  OptionSelector mobileSetting;
  OptionSelector profileSetting;
  AnimatedList form;

  public void release(int mode) {
    BraveLioMIDlet.renderThread.remove(this.form);
    this.menu = null;
    this.emailSetting = null;
    this.usernameSetting = null;
    this.mobileSetting = null;
    this.profileSetting = null;
    this.title = null;
    this.list = null;
  }

  public void show(int mode, Object params) {
    this.menu = new LockableList();

    this.form = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
    this.form.setHighlightColor(13565852);
    this.form.setPixelScroll(false);

    BraveLioMIDlet.renderThread.add(this.form);

    this.profileSetting = new OptionSelector(0, 0, ChoiceLabels.contactVisibilityOptions, "Who can see my profile?");

    // A stored value n selects index n-1, so orientation 2 selects the second option. orientation,
    // quality, compression and mode hold the profile, username, email and mobile choices.
    if (Configuration.getInstance().orientation > 0)
      this.profileSetting.setSelectedIndex(Configuration.getInstance().orientation - 1);
    this.form.addItem(this.profileSetting);

    this.usernameSetting = new OptionSelector(0, 0, ChoiceLabels.visibilityOptions, "Who can find me using my username?");

    if (Configuration.getInstance().quality > 0)
      this.usernameSetting.setSelectedIndex(Configuration.getInstance().quality - 1);
    this.form.addItem(this.usernameSetting);

    this.emailSetting = new OptionSelector(0, 0, ChoiceLabels.visibilityOptions, "Who can find me using my email address?");

    if (Configuration.getInstance().compression > 0)
      this.emailSetting.setSelectedIndex(Configuration.getInstance().compression - 1);
    this.form.addItem(this.emailSetting);

    this.mobileSetting = new OptionSelector(0, 0, ChoiceLabels.visibilityOptions, "Who can find me using my mobile number?");

    if (Configuration.getInstance().mode > 0)
      this.mobileSetting.setSelectedIndex(Configuration.getInstance().mode - 1);
    this.form.addItem(this.mobileSetting);

    this.title = new Label("Privacy");
    this.menu.add(this.form);
    this.menu.add(this.title);

    this.menu.add(new FooterBar("Done", "Back", 12, 11));
  }

  public LockableList getForm() {
    return this.menu;
  }

  public void handleCommand(int c) {
    switch (c) {
    case 12:
      try {
        // The argument order is email, profile, username, mobile, which differs from the order in
        // which show builds the selectors.
        BraveLioMIDlet.session.setPrivacy(
          (byte)(this.emailSetting.getSelectedIndex() + 1), 
          (byte)(this.profileSetting.getSelectedIndex() + 1), 
          (byte)(this.usernameSetting.getSelectedIndex() + 1), 
          (byte)(this.mobileSetting.getSelectedIndex() + 1));
      }
      catch (Exception ex) {
        TextRenderer.showDialog("Sorry, we were unable to send your settings to the server, you can try again, or you can select back and try again later.", 
          "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
        // Returning keeps the screen and its choices open, so the user can retry.
        return;
      }
      // With no break, a successful save falls through to case 11 and pops. When offline, the note
      // dialog is shown first.
      if (!BraveLioMIDlet.session.isConnected())
        TextRenderer.showDialog("Your changes will only take place once you go online.", "Note", BraveLioMIDlet.okChoice, 0, 0, 1, true);
    case 11:
      ScreenStack.getInstance().pop(1);
      ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
    }
  }
}
