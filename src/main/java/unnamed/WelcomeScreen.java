/*
 * A start screen offering login or sign-up. Both choices connect the session and request the same
 * image, passing this screen as the callback. The static lastChoice records which command came
 * last and is handed to the ServerImageScreen pushed on success. onError shows an apology dialog
 * instead.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class WelcomeScreen extends Screen implements Callback {
    
    LockableList menu = null;
    SelectionMenu softMenu = null;
    
    public Label loginStatus;
    AnimatedList optionList;
    
    /**
     * This is static, so handleCommand writes it and onResult reads it later, once the request
     * completes.
     */
    static int lastChoice = 0;
    
    Byte selectedOption;
    
    public WelcomeScreen() {
	super();
    }
    
    public void release(int reason) {
	menu = null;
	
	com.bravelio.midlet.BraveLioMIDlet.renderThread.remove(loginStatus);
	com.bravelio.midlet.BraveLioMIDlet.renderThread.remove(optionList);
	
	loginStatus = null;
	softMenu = null;
	optionList = null;
    }
    
    public void show(int reason, Object data) {
	selectedOption = (Byte)data;
	ScrollText status;
	
	menu = new LockableList();
	
	loginStatus = new Label("");
	menu.add(loginStatus);
	com.bravelio.midlet.BraveLioMIDlet.renderThread.add(loginStatus);
	
	status = new ScrollText(5, MainCanvas.topBarHeight, 230, -1, "What do you want to do?");
	
	optionList = new AnimatedList(5, MainCanvas.topBarHeight + status.getHeight2(), 250, MainCanvas.contentHeight);
	optionList.setHighlightColor(0xCEFF9C);
	
	com.bravelio.midlet.BraveLioMIDlet.renderThread.add(optionList);

	// Each row carries the command id it sends when chosen.
	optionList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), LOGIN_SELECT, "login"));
	optionList.addItem(new WrappedLabel(0, 0, 100, Fonts.defaultFont.getHeight(), SIGNUP_SELECT, "sign up for chatline"));
	optionList.snapToSelected();
	
	status.setScrollable(false);
	
	menu.add(status);
	menu.add(optionList);

	// The Select softkey sends SELECT, which forwards a FIRE press to the option list.
	FooterBar footer = new FooterBar("Select", "Exit", SELECT, 1);
	menu.add(footer);
    }
    
    public LockableList getForm() {
	return menu;
    }

    static final int LOGIN_SELECT		= 11;
    static final int SIGNUP_SELECT		= 12;
    
    static final int SELECT			= 13;
    
    public void handleCommand(int command) {
	// This is set before the switch, so it holds whichever command arrived most recently,
	// including SELECT.
	lastChoice = command;
	switch(command) {
		case LOGIN_SELECT:
		    loginStatus.setBusy(true);
		    loginStatus.setBusy(true);
		try {
		    com.bravelio.midlet.BraveLioMIDlet.session.connect();
		    com.bravelio.midlet.BraveLioMIDlet.session.request("image/png", (short)113, (short)26, this);
		} catch(Exception e) {
		    e.printStackTrace();
		    // A failed connect or request goes through the same onError path as a server error,
		    // with the exception's class name as the message.
		    onError((byte) 0, e.getClass().getName());
		}
		break;
		case SIGNUP_SELECT:
		    loginStatus.setBusy(true);
		    loginStatus.setBusy(true);
		try {
		    com.bravelio.midlet.BraveLioMIDlet.session.connect();
		    com.bravelio.midlet.BraveLioMIDlet.session.request("image/png", (short)113, (short)26, this);
		} catch(Exception e) {
		    e.printStackTrace();
		    onError((byte) 0, e.getClass().getName());
		}
		break;
		case SELECT:
		    optionList.handleKey(0, Canvas.FIRE, com.bravelio.midlet.BraveLioMIDlet.canvas);
		break;
	}
    }

    public void onResult(Object o) {
	// release may already have cleared loginStatus when the result arrives, hence the null check.
	if(loginStatus != null)
	{
	    loginStatus.setBusy(false);
	    loginStatus.setBusy(false);
        }
	ScreenStack.getInstance().pushScreen(new ServerImageScreen(lastChoice), o,
		0, com.bravelio.midlet.BraveLioMIDlet.canvas);
    }

    public void onError(byte code, String message) {
	if(loginStatus != null)
	{
	    loginStatus.setBusy(false);
	    loginStatus.setBusy(false);
        }
	// The message argument is not used; the dialog text is fixed.
	TextRenderer.showDialog("chatline can't log you in at the moment.",
		"sorry...", com.bravelio.midlet.BraveLioMIDlet.okChoice, 1, 0, 0, false);
    }
}
