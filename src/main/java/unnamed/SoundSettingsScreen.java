/*
 * Shows an "alerts" screen with a single Sound checkbox. The checkbox starts checked when the
 * configured channelCount is above -1, the same value ToneAlert treats as silent. Done (12) saves
 * the settings and leaves the screen, and Back (11) leaves without saving.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class SoundSettingsScreen extends Screen {

	// Screen elements
	LockableList panel = null;

	StarRatingItem volumeItem;
	LabeledCheckBox soundItem;
	StarRatingItem unusedItem;
	public Label alertsHeading;

	AnimatedList form;

	public void release(int reason) {
		BraveLioMIDlet.renderThread.remove(form);
		alertsHeading = null;
		panel = null;
		volumeItem = null; // disconnect objects we won't need after this
		unusedItem = null; // disconnect objects we won't need after this
		soundItem = null;
	}

	public void show(int flags, Object args) {
		panel = new LockableList();

		form = new AnimatedList(5, MainCanvas.topBarHeight, 230, MainCanvas.contentHeight);
		form.setHighlightColor(0xceff9c);
		BraveLioMIDlet.renderThread.add(form);

		volumeItem = new StarRatingItem(0, 0, Configuration.getInstance().channelCount, "volume");
		unusedItem = null;

		soundItem = new LabeledCheckBox(0, 0, 0, Configuration.getInstance().channelCount > -1, "Sound", false);
		form.addItem(soundItem);

		alertsHeading = new Label("alerts");

		panel.add(alertsHeading);
		panel.add(form);
		panel.add(new FooterBar("Done", "Back", 12, 11));
	}

	public LockableList getForm() {
		return panel;
	}

	public void handleCommand(int command) {
		boolean shown;

		switch (command) {
			case 11:
				break;
			case 12:
				try {
					byte volume = (byte) (unusedItem != null ? unusedItem.getValue() : 0);
					// The sound byte is 1 when checked, -1 when unchecked and 0 when no checkbox
					// exists.
					byte sound = (byte) (soundItem != null ? (soundItem.isChecked() ? 1 : -1) : 0);
					byte messages = (byte) 0;
					BraveLioMIDlet.session.saveSettings(volume, sound, messages);
				} catch (Exception ex) {
					// A failed save keeps the user on this screen, because it returns before the
					// pop.
					TextRenderer.showDialog("Sorry, we were unable to save your settings, you can try again, or you can select back and try again later.", "Ooops...", BraveLioMIDlet.okChoice, 0, 0, 1, true);
					return;
				}
				break;
			default:
				// Unknown commands are ignored and do not pop the screen.
				return;
		}

		ScreenStack.getInstance().pop(1);
		ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);

		shown = false;
		
		// Only a save made while offline shows the note.
		if (command == 12) {
			shown = !BraveLioMIDlet.session.isConnected();
			if (shown) {
				TextRenderer.showDialog("Your changes will only take place once you go online.", "Note", BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}
		}
	}
}
