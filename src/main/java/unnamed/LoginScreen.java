/*
 * Builds a username, password and auto-login form, checks and saves the credentials on OK, and
 * starts a full sync with itself as the Callback, so onResult or onError picks the next screen.
 * The static firstRun flag changes the footer and what happens around the sync. On a first run,
 * networking is switched off and the queue flushed before syncing, and welcome dialogs are queued
 * afterwards. The optional SplashScreen callback has its animation stopped once an outcome
 * arrives.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

/* 
 * Login screen.
 */
public class LoginScreen extends Screen implements Callback
{
	AnimatedList form;
	LockableList container;
	LabeledTextField usernameField;
	LabeledTextField passwordField;
	LabeledCheckBox autoLoginBox;
	Label loginPanel;

	SplashScreen callback = null;
	public static boolean firstRun = false;
	private boolean credentialsChanged = false;
	
	public LoginScreen(SplashScreen callback)
	{
		this.callback = callback;
	}
	
	public LoginScreen() { }
	
	/**
	 * Unregisters the form and busy label from the render thread and drops all references, so show
	 * must run again before the screen is reused.
	 */
	public void release(int reason)
	{
		BraveLioMIDlet.renderThread.remove(form);
		form = null;
		container = null;
		BraveLioMIDlet.renderThread.remove(loginPanel);
		usernameField = null;
		passwordField = null;
		this.autoLoginBox = null;
		loginPanel = null;
		callback = null;
	}
	
	public void show(int reason, Object state)
	{
		this.form = new AnimatedList(5, MainCanvas.topBarHeight + 8, 230, 
			MainCanvas.contentHeight);
		
		form.setHighlightColor(0xCEFF9C);
		form.setCyclic(true);
		this.form.setAnimated(false);
		BraveLioMIDlet.renderThread.add(this.form);
		
		/* Build container to hold form and busy label. */
		container = new LockableList();
		
		loginPanel = new Label("login");
		BraveLioMIDlet.renderThread.add(loginPanel);
		container.add(form);
		container.add(loginPanel);

		usernameField = new LabeledTextField(0, 0, 400, 0, 
			BraveLioMIDlet.session.getUserName(), "OK","Back", "Username");
		passwordField = new LabeledTextField(0, 0, 400, TextField.PASSWORD, 
				"", "OK","Back", "Password");

		autoLoginBox =  new LabeledCheckBox(0, 0, 0, false, "Sign me into chatloop automatically", true);

		form.addItem(this.usernameField);
		form.addItem(this.passwordField);
		form.addItem(this.autoLoginBox);
		// After the first run the username is fixed, so it is disabled and focus starts on the
		// password field (index 1).
		if (!firstRun)
		{
			this.usernameField.setEnabled(false);
			this.form.setSelectedIndex(1);
			this.form.snapToSelected();
		}
		
		FooterBar f = null;
		// OK sends 12. Back sends 14 (the welcome screen) on a first run; otherwise Exit sends 1.
		if (firstRun)
			f = new FooterBar("OK", "Back", 12, 14);
		else 
			f = new FooterBar("OK", "Exit", 12, 1);
		
		container.add(f);
		
	}
	
	public LockableList getForm()
	{
		return container;
	}
	
	public void handleCommand(int commandId)
	{
		/* On user submitting login form, show busy animation and fire sync. */
		if (commandId == 12)
		{
			if (((TextInput)this.usernameField).getText().length() == 0)
			{
				TextRenderer.showDialog("That username can't be blank!", "Account", 
					BraveLioMIDlet.okChoice, 0, 0, 0, true);
				return;
			}
			else if (((TextInput)this.passwordField).getText().length() == 0)
			{
				TextRenderer.showDialog("That password can't be blank!", "Account", 
					BraveLioMIDlet.okChoice, 0, 0, 0, true);
				return;
			}
			
			// credentialsChanged records that auto-login was chosen without a proxy; onError skips
			// its proxy fallback when it is set.
			if (this.autoLoginBox.isChecked() && 
					!Configuration.getInstance().proxyEnabled)
			{
				this.credentialsChanged = true;
			}
			BraveLioMIDlet.session.saveCredentials(((TextInput)this.usernameField).getText(), 
					((TextInput)this.passwordField).getText(), this.autoLoginBox.isChecked());
			loginPanel.setBusy(true);
			loginPanel.setVisible(true);
			// A failure here reaches onError with code 0 and the exception class name. Code 0
			// falls through to the plain message dialog.
			try
			{
				Configuration.save();
				// A first run saves networkEnabled off, flushes the request queue and drops the
				// connection before syncing.
				if (firstRun)
				{
					Configuration.getInstance().networkEnabled = false;
					Configuration.save();
					RequestQueue.getInstance().processQueue();
					BraveLioMIDlet.session.connector.disconnect();
					BraveLioMIDlet.session.syncAll(this, false);
				} else {
					BraveLioMIDlet.session.syncAll(this, false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				onError((byte) 0, e.getClass().getName());
			}
		
		}
		else if (commandId == 13)
		{
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 
				0, BraveLioMIDlet.canvas);
		}
		else if (commandId == 14)
		{
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(new WelcomeScreen(), 0, BraveLioMIDlet.canvas);
		}
	}

	public void onResult(Object param)
	{
		// Marks the connect thread, if there is one, as connected and stops the splash animation.
		if (BraveLioMIDlet.connectScreen.connectThread != null)
			BraveLioMIDlet.connectScreen.connectThread.connected = true;
		if (callback != null)
			callback.stopAnimation();
		// Two dialogs, with action ids 11 and 20, are queued on the main menu before it is pushed
		// onto a cleared stack.
		if (firstRun)
		{
			ScreenStack.getInstance().clearAll();
			BraveLioMIDlet.mainMenuScreen.queueDialog("Welcome to chatloop!", 
					"To get started you should add your IM (e.g. MSN, Yahoo, AIM or ICQ) account. Add this now?", 
					11);
			BraveLioMIDlet.mainMenuScreen.queueDialog("Find friends on chatloop", 
					"Import your phone contacts and we'll connect you with friends on chatloop. " +
					"Import contacts now?", 
					20);
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 0, BraveLioMIDlet.canvas);
		}
		else
		{
			try
			{
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.mainMenuScreen, 0, BraveLioMIDlet.canvas);
				BraveLioMIDlet.session.imState.setMode(1);
			}
			catch (Exception e) { }
		}
	}
	
	public void onError(byte resultCode, String message)
	{
		if (loginPanel != null)
		{
			loginPanel.setBusy(false);
			loginPanel.setVisible(false);
		}
		
		// Code -125 only hides the busy label; no dialog or screen change follows.
		if (resultCode == -125)
			return;
		
		// The splash callback is cleared after use, so the connect screen is pushed at most once.
		if (callback != null)
		{
			callback.stopAnimation();
			callback = null;
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.connectScreen, new Boolean(false),
				1, BraveLioMIDlet.canvas);	
		}
		
		// With a proxy, code 10 is treated as changed credentials. The queue is flushed, the link
		// dropped, the proxy turned off and saved, and the stack reset to this screen under the
		// error dialog.
		if (Configuration.getInstance().proxyEnabled && 
				resultCode == 10 && 
				!credentialsChanged  && !firstRun)
		{			
			try {
				RequestQueue.getInstance().processQueue();
			} catch (RecordStoreException e) {				
			}
			BraveLioMIDlet.session.connector.disconnect();
			
			Configuration.getInstance().proxyEnabled = false;
			try
			{
				Configuration.save();
			}
			catch (Exception e) { }

			firstRun = false;
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(this, 
					1, BraveLioMIDlet.canvas);
			TextRenderer.showDialog("We can't log you in because you " +
					"have changed your username or password.", 
					"sorry...",	 BraveLioMIDlet.okChoice, 0, 0, 0, true);
		}
		else if ((resultCode & ~0x7f) != 0)
		{
			// This branch is reached by any negative code, because the sign-extended byte keeps
			// bits above 0x7f. For example, -126 lands here, while 10 without a proxy does not.
			// sampleRate holds the appId that ServerLink stores after login or sign-up: at 0 the
			// dialog offers Exit, otherwise Continue.
			if (Configuration.getInstance().sampleRate == 0)
			{
				TextRenderer.showDialog("chatloop couldn't connect you. Select Help for tips on connecting, or try again later..", 
						"sorry...",	 
						new FooterBar("Help", "Exit"), 10, -1,0, false);
			}
			else
			{
				TextRenderer.showDialog("chatloop couldn't connect you. Select Help for tips on connecting, or continue offline.", 
						"sorry...",	 
						new FooterBar("Help", "Continue"), 10, -8, 0, false);
			}
		}
		else {
			// Codes 0 to 127 that reach this point show the given message unchanged.
			TextRenderer.showDialog(message, "sorry...", BraveLioMIDlet.okChoice, 0,0,0, true);
		}
	}
}
