/*
 * Builds and runs the editable "my account" screen for the user's own profile. show loads the
 * stored profile, or makes a new one if loading fails, and lays out a photo or placeholder, a name
 * row and three text fields in an animated list. It also registers that list, the title label and
 * a hidden action menu with the render thread. saveSettings writes any changed field back through
 * the session, and release calls it before dropping the widgets. handleCommand reacts to the Home,
 * Edit and photo commands issued from the soft keys and the menu.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class MyAccountScreen extends Screen {
	/**
	 * Scrolling list that holds, in order, the photo or placeholder, the username row, then the
	 * name, location and about fields.
	 */
	AnimatedList form = null;
	LockableList contents = null;
	SelectionMenu actionMenu = null;
	private UserProfile settings = null;
	Label titleLabel = null;
	LabeledTextField nameField;
	LabeledTextField locationField;
	LabeledTextField aboutField;
	/**
	 * These four arrays run in parallel, one column per action-menu row; both photo rows send
	 * command 11 and Edit sends 13, which handleCommand handles.
	 */
	int[] menuIds = { 11, 11, 13, -2, 9 };
	String[] menuLabels = { "Add photo" , "Change photo", "Edit", "Help", "Hide" };
	int[] menuTargets = { -1, -1, -1, 9, 0 };
	int[] menuTypes = { 4, 2, 1, 1, 1 };
	
	/**
	 * Mode 4 drops the screen without saving edits; every other mode saves first. Saving must come
	 * before the fields and settings are nulled, because saveSettings reads them.
	 */
	public void release(int aMode) {
		if (aMode != 4) {
			saveSettings();
		}
		BraveLioMIDlet.renderThread.remove(form);
		BraveLioMIDlet.renderThread.remove(titleLabel);
		BraveLioMIDlet.renderThread.remove(actionMenu);
		form = null;
		contents = null;
		actionMenu = null;
		settings = null;
		titleLabel = null;
	}
	
	/**
	 * Compares each of the three field texts with the loaded profile and calls saveProfile only if
	 * at least one differs. It needs show to have run, since settings and the fields are null
	 * before that. Any exception from the save is caught here, so callers never see it.
	 */
	public void saveSettings() {
		String name = ((TextInput)nameField).getText();
		String location = ((TextInput)locationField).getText();
		String about = ((TextInput)aboutField).getText();
		boolean changed = false;
		if (!settings.displayName.equals(name)) {
			settings.displayName = name;
			changed = true;
		}
		if (!settings.location.equals(location)) {
			settings.location = location;
			changed = true;
		}
		if (!settings.about.equals(about)) {
			settings.about = about;
			changed = true;
		}
		// if values changed resave...
		try {
			if (changed) {
				BraveLioMIDlet.session.saveProfile(settings, true);
			}
		} catch(Exception e) {
			
		}
	}
	
	public void show(int aMode, Object aPayload) {
		// The height leaves room for the settings tabs plus an 8-pixel gap.
		form = new AnimatedList(5 , MainCanvas.contentBottom + 5 , 230 , MainCanvas.contentHeight - BraveLioMIDlet.settingsTabs.getHeight2() - 8);
		form.setHighlightColor(0xceff9c);
		BraveLioMIDlet.renderThread.add(form);
		
		// obtain the settings
		try {
			settings = BraveLioMIDlet.session.loadSettings();
		} catch(IOException e) {
			Configuration cfg = Configuration.getInstance();
			// When loading throws IOException, a new profile keyed from the configuration is used,
			// so settings is never null after this.
			settings = new UserProfile(new AppInstanceId(cfg.sampleRate, cfg.sampleDepth, cfg.startTime));
		}
		
		// style starts at 1 and becomes 3 when a local photo exists or 5 when it doesn't. The same
		// value is passed to the frame, the title row indent and each field's highlight index.
		int style = 0x01;
		
		contents = new LockableList();
		Image img = ImageScaler.loadLocalProfImage();
		if (img != null) {
			style = style | 2;
			ImageItem imgItem = new ImageItem(0 , 2, img);
			imgItem.setFrame(style);
			form.addItem(imgItem);
		} else {
			style = style | 4;
			RoundedPanel placeholder = new RoundedPanel(0,0);
			form.addItem(placeholder);
		}
		
		int offline = 0;
		if (!BraveLioMIDlet.session.isConnected()) {
			offline = 1;
		}
		// The last argument is 1 when the session is offline and 0 when connected.
		ListRow titleRow = new ListRow(0, 0, form.getWidth2(), Fonts.defaultFont.getHeight(), 10, Configuration.getInstance().username, offline );
		titleRow.setEnabled2(false);
		titleRow.setIndent(style);
		form.addItem(titleRow);
		
		nameField = new LabeledTextField(0, 0, 60, 0, settings.displayName, "Done", "Back", "display name");
		// The about field is a wrapping panel given the list, while name and location are
		// single-line fields limited to 60.
		aboutField = new WrappedTextPanel(0, 0, 400, 0, settings.about, "Done", "Back", "about me");
		((WrappedTextPanel)aboutField).setList(form);
		locationField = new LabeledTextField(0, 0, 60, 0, settings.location, "Done", "Back", "current location");
		((LabeledItem)nameField).setHighlightIndex(style);

		((LabeledItem)aboutField).setHighlightIndex(style);
		((LabeledItem)locationField).setHighlightIndex(style);
		
		form.addItem(nameField);
		form.addItem(locationField);
		form.addItem(aboutField);
		
		form.setAnimated(true);
		form.setClipItems(false);
		form.snapToSelected();
		// Index 2 is the name field, because the image or placeholder is item 0 and the title row
		// is item 1.
		form.setSelectedIndex(2);
		form.snapToSelected();
		
		contents.add(form);
		contents.add(new ScrollBar(230 - 1,  MainCanvas.topBarHeight + Fonts.defaultFont.getHeight()  + 15,  6 , MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 15, form));
		
		titleLabel = new Label("my account" );
		contents.add(titleLabel);
		BraveLioMIDlet.renderThread.add(titleLabel);
		SoftKeyBar softKey = new FooterBar("Menu", "Home", -2, 12);
		actionMenu = new SelectionMenu(menuIds, menuLabels, menuTypes, menuTargets, BraveLioMIDlet.selectCancelChoice, form);
		BraveLioMIDlet.renderThread.add(actionMenu);
		softKey.setMenu(actionMenu);
		// The menu starts hidden and disabled; the footer's left key (-2) shows it.
		actionMenu.setEnabled(false);
		actionMenu.setVisible(false);
		
		contents.add(softKey);
		contents.add(BraveLioMIDlet.settingsTabs);
		
		contents.add(actionMenu);
	}
	
	public LockableList getForm() {
		return contents;
	}
	
	public void handleCommand(int aCmd) {
		// Home: pops this screen and shows the main menu.
		if (aCmd == 12) {
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 0, BraveLioMIDlet.canvas);
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
		} else if (aCmd == 13) {
			// Edit: hides the menu, then sends a FIRE key to the list root so the selected field
			// starts editing.
			actionMenu.setEnabled(false);
			actionMenu.setVisible(false);
			// enter edit mode
			this.form.getRoot().handleKey(0, Canvas.FIRE, BraveLioMIDlet.canvas);
		} else if (aCmd == 11) {
			// Saves pending edits before leaving for the add-photo screen, which is pushed through
			// a registered callback.
			saveSettings();
			BraveLioMIDlet.photoReviewScreen.setUploadAllowed(true);
			int _cb = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.addPhotoScreen, 1);
			ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(_cb));
			ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			((Canvas)BraveLioMIDlet.canvas).repaint();
		}
	}
	
}
