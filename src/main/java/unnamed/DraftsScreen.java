/*
 * Lists the session's saved drafts in an animated list with an options menu and acts on the
 * focused draft: expand or collapse it, open it in the message composer, or delete it after a
 * yes/no dialog. show builds all the widgets and adds the list and menu to the render thread.
 * release removes them and drops the references, so show must run before release. Commands reach
 * handleCommand from the options menu, the footer and the confirmation dialog.
 */
package unnamed;

public class DraftsScreen extends Screen {
    LockableList menu = null;
    SelectionMenu optionsMenu = null;
    AnimatedList messageList = null;
    MessageList draftStore = null;
    
    /**
     * The four option arrays run in parallel, one entry per menu line. Expand and Collapse both
     * send 17, which toggles the focused draft.
     */
    final static int[] COMMAND_IDS = new int[] { 18, 17, 17, 19, -4, 9 };
    final static String[] OPTION_LABELS = new String[] { "Edit", "Expand", "Collapse", "Delete", "Help", "Hide" };
    final static int[] OPTION_FLAGS = new int[] { 64, 4, 2, 64, 1, 1 };
    int[] OPTION_STATES = new int[] { -1, -1, -1, 4, 9, 0 };
    
    public DraftsScreen() {
	super();
    }
    
    /**
     * The widgets are removed from the render thread before their references are dropped, so
     * nothing keeps painting them.
     */
    public void release(int reason) {
	com.bravelio.midlet.BraveLioMIDlet.renderThread.remove(messageList);
	com.bravelio.midlet.BraveLioMIDlet.renderThread.remove(optionsMenu);
	messageList.stopAnimating();
	messageList = null;
	menu = null;
	draftStore = null;
    }
    
    public void show(int reason, Object data) {
	Label status;
	
	Label.setBusy(false);
	
	int titleFontHeight = Fonts.defaultFont.getHeight();
	
	status = new Label("messages");
	
	draftStore = new MessageList(com.bravelio.midlet.BraveLioMIDlet.session.drafts, 17, status);
	messageList = new AnimatedList(5, MainCanvas.topBarHeight + titleFontHeight + 8, 230,
		MainCanvas.contentHeight - Fonts.defaultFont.getHeight() - 16);
	
	messageList.setSource(draftStore, 10);
	messageList.setClipItems(false);
	messageList.setHighlightColor(0xCEFF9C);
	messageList.snapToSelected();
	
	com.bravelio.midlet.BraveLioMIDlet.renderThread.add(messageList);
	
	menu = new LockableList();
	// With no drafts, an explanatory text takes the list's place, but the scroll bar and options
	// menu below are still given the list.
	if(draftStore.getCount() > 0) {
	    menu.add(messageList);
	} else {
	    ScrollText scrollText;
	    scrollText = new ScrollText(5, MainCanvas.topBarHeight +
                    Fonts.defaultFont.getHeight() + 8,
		    230, MainCanvas.contentHeight, "You haven't saved any draft messages yet.");
	    menu.add(scrollText);
	}
	menu.add(com.bravelio.midlet.BraveLioMIDlet.accountTabs);
	
	menu.add(status);

	menu.add(new ScrollBar(234, MainCanvas.topBarHeight + Fonts.defaultFont.getHeight()
		+ 15, 6, MainCanvas.contentHeight - Fonts.defaultFont.getHeight()
		- 15, messageList));
	
	optionsMenu = new SelectionMenu(COMMAND_IDS, OPTION_LABELS, OPTION_FLAGS, OPTION_STATES, com.bravelio.midlet.BraveLioMIDlet.selectCancelChoice, messageList);
	SoftKeyBar footer;
	footer = new FooterBar("Menu", "Home", -2, 16);

	com.bravelio.midlet.BraveLioMIDlet.renderThread.add(optionsMenu);
	
	footer.setMenu(optionsMenu);
	menu.add(footer);
	menu.add(optionsMenu);
	// The options menu starts hidden and disabled; the footer holds it through setMenu.
	optionsMenu.setVisible(false);
	optionsMenu.setEnabled(false);
    }
    
    public LockableList getForm() {
	return menu;
    }
    
    public void handleCommand(int command) {
	switch(command) {
	    
	    case 0x10: // home
		// Clearing the stack first leaves the main menu as the only screen.
		ScreenStack.getInstance().clearAll();
		ScreenStack.getInstance().push(CallbackRegistry.getInstance().getCallback(
			CallbackRegistry.getInstance().registerCallback(com.bravelio.midlet.BraveLioMIDlet.mainMenuScreen, 2)));
		ScreenStack.getInstance().showOn(com.bravelio.midlet.BraveLioMIDlet.canvas);
		break;

	    case 17:
		draftStore.toggleSelection(messageList.getFocusIndex());
		messageList.refresh();
		messageList.layoutItems();
		messageList.snapToSelected();
		break;
	    case 18: // edit
		Envelope envelope;
		
		envelope = (Envelope)messageList.source.getObject(messageList.getFocusIndex());
		
		ScreenStack.getInstance().pushScreen(com.bravelio.midlet.BraveLioMIDlet.messageComposer, 1,
			com.bravelio.midlet.BraveLioMIDlet.canvas);
		com.bravelio.midlet.BraveLioMIDlet.messageComposer.setSubject(envelope.body);
		com.bravelio.midlet.BraveLioMIDlet.messageComposer.setBody(envelope.subject);
		com.bravelio.midlet.BraveLioMIDlet.messageComposer.editDraft(envelope);
		// Only the first attachment is passed to the composer.
		if (envelope.attachments.length > 0)
		    com.bravelio.midlet.BraveLioMIDlet.messageComposer.setAttachment(envelope.attachments[0]);
			
		break;
	    case 19: // trash
		// The dialog is given command 20, which the next case handles as the actual deletion.
		TextRenderer.showDialog("Are you sure you want to delete this draft?",
			"delete", com.bravelio.midlet.BraveLioMIDlet.yesNoChoice, 20, 0, 2, true);
			    break;
	    case 20: // actually delete
		Envelope msg = (Envelope)draftStore.getObject(messageList.getFocusIndex());
		try {
                    // A failed delete is only logged, and the list is refreshed either way.
                    com.bravelio.midlet.BraveLioMIDlet.session.deleteMessage( msg );
		} catch(Exception e) {
		    e.printStackTrace();
                }
		messageList.refresh();
		messageList.layoutItems();
		messageList.snapToSelected();
		break;
	}
    }

}
