/*
 * Builds a sample screen: show creates an animated list of badge rows and option selectors, a
 * title label, a Menu/Back footer and a hidden SelectionMenu, registers the list and menu with the
 * render thread and collects all four in commandBar, which getForm hands to the canvas. release
 * takes the list and menu off the render thread. handleCommand reacts to three command codes.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

/**
 * Test screen showing sample list items and a menu.
 */
public class TestScreen extends Screen{
	LockableList commandBar = null;

    SelectionMenu menu = null;
    Label titleLabel;
    AnimatedList list;

    static final int[] menuGroups = { 0,0, 0,  0};


    static final String[] menuLabels = { "Expand", "Collapse","Help","Exit" };

    static final int[] menuEnabled = { 1,1,1,1};


    /**
     * Passed as SelectionMenu's extras; menuGroups become its option codes and menuEnabled its
     * flag masks, and a mask of 1 passes the default filter, which tests bit 1.
     */
    int[] menuDefaults = new int[] {
        -1, -1,9, 0};

			SlidingPanel pendingDialog=null;

	public TestScreen() {

	}
	/**
	 * Stops rendering the list and menu.
	 *
	 * @param reason
	 */
	public void release(int reason) {

        BraveLioMIDlet.renderThread.remove( list);
        BraveLioMIDlet.renderThread.remove( menu);

        // Until show runs again, getForm returns null.
        commandBar = null;
	}

	/**
	 * Builds the list, footer and menu.
	 *
	 * @param reason
	 * @param arg
	 */
	public void show(int reason, Object arg) {

        // Make list
        list = new AnimatedList(5,MainCanvas.topBarHeight + 8, 230, MainCanvas.contentHeight);
        list.setHighlightColor(0xCEFF9C);
        list.setAnimated( true);
        BraveLioMIDlet.renderThread.add( list);

		commandBar = new LockableList();
        titleLabel = new Label("test screen");
        commandBar.add(list);
        commandBar.add(titleLabel);

		// One and a half font heights: with a 12-pixel font, 12 + 6 = 18, and each badge row is
		// twice that, 36.
		int rowHeight = (Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() >> 1));

        list.addItem( new BadgeItem(0,0,230,rowHeight << 1,17 ,3,4,"~1 title", "teaser teaser teaster sdfj skdfjn thn asjdn","DATE",true,true));
        list.addItem( new BadgeItem(0,0,230,rowHeight << 1,17 ,3,4,"~1 title", "teaser teaser teaster sdfj skdfjn thn asjdn","DATE",false,false));
        list.addItem( new BadgeItem(0,0,230,rowHeight << 1,17 ,3,4,"~1 title", "teaser teaser teaster sdfj skdfjn thn asjdn","DATE",true,false));
        list.addItem( new BadgeItem(0,0,230,rowHeight << 1,18 ,3,4,"~1 title", "TEST INVITES","NOW!",true,false));

        String[] opts = new String[] {"JACK", "THE", "MOXLEY"};

        list.addItem(new OptionSelector(0, 0, opts, "TIT"));
        list.addItem(new OptionSelector(0, 0, opts, ""));
        list.addItem(new OptionSelector(0, 0, opts, ""));

        menu = new SelectionMenu(
         menuGroups, menuLabels, menuEnabled, menuDefaults, new FooterBar("Select", "Cancel"), list);

        SoftKeyBar footer = new FooterBar( "Menu","Back",-2,16);

        BraveLioMIDlet.renderThread.add( menu);
		footer.setMenu(menu);
		commandBar.add(footer);
        commandBar.add(menu);

        // Starts hidden and disabled, so on first display only the list and footer are drawn and
        // active.
        menu.setVisible(false);
        menu.setEnabled(false);
	}


	/**
	 * Show the command bar.
	 *
	 * @return the command bar
	 */
	public LockableList getForm() {
		return commandBar;
	}
	/**
	 * Do commands.
	 *
	 * @param cmd
	 */
	public void handleCommand(int cmd) {
		switch (cmd) {
		case 16:
			{
				// Replace the whole stack with the contact list
				ScreenStack.getInstance().clearAll();
				int handle = CallbackRegistry.getInstance().registerCallback(BraveLioMIDlet.mainMenuScreen, 2);
				// The stack was just cleared, so this push gives the main menu a count of 1 and
				// ScreenStack.push shows it before showOn installs its form.
				ScreenStack.getInstance().push(CallbackRegistry.getInstance().
						getCallback(handle));
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
				break;
			}
		case 17:
			// Each command 17 grows the title by one letter, e.g. "test screen" becomes "test
			// screenE".
			titleLabel.setText(titleLabel.getText() + "E");
			break;
		case 18:
			// Adds sample contacts
			for (int i = 0; i < 5; i++) {
				ImContact stub = new ImContact();
				stub.userName = "NEWCON" + i;
				BraveLioMIDlet.session.pendingContacts.addElement(stub);
			}
			break;
		default:
			break;
		}
	}
}
