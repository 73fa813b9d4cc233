package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

/**
 * Settings screen for phone alerts and the hour window they may arrive in. Done sends the choices
 * to the server; Back leaves without sending.
 */
public class NotificationSettingsScreen extends Screen {
    LockableList form = null;
    SelectionMenu menu = null;
    public Label notificationsTitle;
    OptionSelector phoneAlertsChoice;
    OptionSelector endTimeChoice;
    OptionSelector startTimeChoice;
    LabeledCheckBox checkbox;
    AnimatedList settingsList;

    public void release(int mode) {
        BraveLioMIDlet.renderThread.remove(settingsList);
        BraveLioMIDlet.renderThread.remove(notificationsTitle);
        notificationsTitle = null;
        form = null;
        phoneAlertsChoice = null;
        endTimeChoice = null;
        startTimeChoice = null;
        checkbox = null;
    }

    public void show(int mode, Object data) {
        this.form = new LockableList();
        this.settingsList = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
        this.settingsList.setHighlightColor(0xCEFF9C);
        this.settingsList.setAnimated(true);
        BraveLioMIDlet.renderThread.add(this.settingsList);

        String[] onOff = ChoiceLabels.onOffOptions;
        phoneAlertsChoice = new OptionSelector(0, 0, onOff, "Phone alerts");
        // Index 0 stands for true, matching the index check when sending.
        phoneAlertsChoice.setSelectedIndex(Configuration.getInstance().vibrate ? 0 : 1);
        settingsList.addItem(phoneAlertsChoice);

        // Each hour's index equals its hour of day, so a selected index of 0..23 is stored and
        // sent as the hour itself.
        String[] hours = {"00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00","09:00",
                          "10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00",
                          "20:00","21:00","22:00","23:00"};
        startTimeChoice = new OptionSelector(0, 0, hours, "only alert me between..");
        int i = Configuration.getInstance().weekdayLimit;
        startTimeChoice.setSelectedIndex(i);
        settingsList.addItem(startTimeChoice);

        endTimeChoice = new OptionSelector(0, 0, hours, "and");
        int j = Configuration.getInstance().hourLimit;
        endTimeChoice.setSelectedIndex(j);
        settingsList.addItem(endTimeChoice);

        this.form.add(settingsList);
        notificationsTitle = new Label("notifications");
        this.form.add(notificationsTitle);

        this.settingsList.setSkipUnselectable(false);
        String timeNotice = ChoiceLabels.replacePlaceholder("We think your current time is %1. If this is incorrect, we might call you at the wrong time.", 1, TimeFormat.format(System.currentTimeMillis()),
                -1);

        this.settingsList.addItem(new ScrollText(0, 0, 230, -1, timeNotice));

        // The footer's commands 12 (Done) and 11 (Back) are the ones handleCommand acts on.
        FooterBar footer = new FooterBar("Done", "Back", 12,
                11);
        this.form.add(footer);

    }

    public LockableList getForm() {
        return this.form;
    }

    /**
     * 11 only closes the screen. 12 sends and then closes. A failed send keeps the screen open so
     * the user can retry. Other commands are ignored.
     */
    public void handleCommand(int command) {
        switch (command) {
            case 11:
                break;
            case 12:
                try {
                    // The break sits inside the try, so only a send that did not throw reaches the
                    // pop below.
                    BraveLioMIDlet.session.sendAlertSettings((phoneAlertsChoice.getSelectedIndex() == 0), startTimeChoice.getSelectedIndex(), endTimeChoice.getSelectedIndex(), "GMT");
                    break;
                } catch (Exception e) {
                    TextRenderer.showDialog("Sorry, we were unable to send your settings to the server, you can try again, or you can select back and try again later.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
                    return;
                }
            default:
                return;

        }
        ScreenStack.getInstance().pop(1);
        ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
        // Reached only after a send without error, and after the screen below is shown again.
        if (command == 12)
            if (!BraveLioMIDlet.session.isConnected()) TextRenderer.showDialog("Your changes will only take place once you go online.", "Note", BraveLioMIDlet.okChoice, 0, 0, 1, true);
    }
}
