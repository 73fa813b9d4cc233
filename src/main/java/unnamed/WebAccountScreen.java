/*
 * Shows a form for setting up or editing a web or blog account and handles its Done and Cancel
 * commands. show picks the mode from the payload type, then builds input fields. For a new service
 * they come from its configuration bits; for an existing account, from whichever stored values are
 * non-empty. Done either stores an email-style account locally at once or validates the fields and
 * submits them to the session. In that case onResult stores the server's reply and onError handles
 * failure. Both then return to the web accounts list in mode 2.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

public class WebAccountScreen extends Screen implements Callback {
	LockableList contents = null;	
	
	LabeledTextField emailField = null;
	LabeledTextField usernameField = null;
	LabeledTextField passwordField = null;
	LabeledTextField urlField = null;
	LabeledTextField nameField = null;
	Label titleLabel = null;
	ScrollTextPanel infoLabel = null;
	ServiceInfo account = null;
	BlogAccount blogAccount = null;
	AnimatedList form;
	/**
	 * isNewAccount decides add versus update and which stack moves Cancel and Done make.
	 * hasChanged is reset only in show, and Done sets it when a submitted field differs from the
	 * stored one.
	 */
	boolean isNewAccount = false;
	boolean hasChanged = false;
	
	boolean awaitingReply = false;
	
	/**
	 * Removes the list and title from the render thread and drops every widget and account
	 * reference.
	 */
	public void release(int aMode) {
		contents = null;
		usernameField = null;
		passwordField = null;
		urlField = null;
		emailField = null;
		blogAccount = null;
		account = null;
		BraveLioMIDlet.renderThread.remove(form);
		BraveLioMIDlet.renderThread.remove(titleLabel);
		titleLabel = null;
		nameField = null;
		infoLabel = null;
	}
	
	public void show(int aMode, Object aDetails) {
		hasChanged = false;
		// A ServiceInfo means a new account for that service. A BlogAccount, or a ContactEntry2
		// whose contactId is looked up among the stored accounts, means editing.
		if (aDetails instanceof ServiceInfo) { // a available account 
			account = (ServiceInfo)aDetails;
			isNewAccount = true;
		} else if (aDetails instanceof BlogAccount) {
			isNewAccount = false;
			blogAccount = (BlogAccount)aDetails;
		} else if (aDetails instanceof ContactEntry2) {
			isNewAccount = false;
			blogAccount = BraveLioMIDlet.session.blogAccounts.findAccount(((ContactEntry2)aDetails).contactId);
		}
		form = new AnimatedList(5 , MainCanvas.topBarHeight + 8 , 230 , MainCanvas.contentHeight);
		form.setHighlightColor(0xceff9c);
		form.setAnimated(true);
		BraveLioMIDlet.renderThread.add(form);
		
		contents = new LockableList();
		
		String title;
		
		if (account != null) {
			title = account.name;
		} else if (blogAccount != null) {
			title = blogAccount.name;
		} else {
			title = "New account";
		}
		titleLabel = new Label(title);
		BraveLioMIDlet.renderThread.add(titleLabel);

		String inputLabel;
		String inputValue;
		if (blogAccount == null) {
			// the service configuration bits select which input fields are shown
			if ( (account.configuration & 0x20) > 0) {
				infoLabel = new ScrollTextPanel(0, 0, 230, 1, account.inputHelp);
				infoLabel.setEnabled(false);
			} else {
				if ( (account.configuration & 8) > 0) {
					inputLabel = "Email";
					inputValue = "";
					// A non-blank inputText from the service replaces the default label, for both
					// the email and the username field.
					if ( (null != account.inputText) && (!"".equals(account.inputText.trim())) ) {
						inputLabel = account.inputText;
					}
					emailField = new LabeledTextField(0, 0, 400, 0, inputValue, "OK", "Back", inputLabel);
				}
				if ( (account.configuration & 2) > 0) {
					inputLabel = "Username";
					inputValue = "";
					if ( (null != account.inputText) && (!"".equals(account.inputText.trim())) ) {
						inputLabel = account.inputText;
					}
					usernameField = new LabeledTextField(0, 0, 400, 0, inputValue, "OK", "Back", inputLabel);
				}
				if ( (account.configuration & 4) > 0) {
					passwordField = new LabeledTextField(0, 0, 400, TextField.PASSWORD, "", "OK", "Back", "Password");
				}
				if ( (account.configuration & 1) > 0) {
					urlField = new LabeledTextField(0, 0, 400, 0, "http://", "OK", "Back", "URL");
				}			
				if ( (account.configuration & 0x10) > 0) {
					nameField = new LabeledTextField(0, 0, 400, 0, "", "OK", "Back", "Name");
				}
			}
		} else {
			// When editing, only values already stored get a field, so an empty stored URL, for
			// example, cannot be entered here.
			if ( (blogAccount.emailAddress != null) && (blogAccount.emailAddress.length() > 0) ) {
				emailField = new LabeledTextField(0, 0, 400, 0, blogAccount.emailAddress, "OK", "Back", "Username");				
			}
			if ( (blogAccount.userName != null) && (blogAccount.userName.length() > 0) ) {
				usernameField = new LabeledTextField(0, 0, 400, 0, blogAccount.userName, "OK", "Back", "Username");
				((TextInputScreen)usernameField).getTextBox().setTitle("Username");
			}
			if ( (blogAccount.userPassword != null) && (blogAccount.userPassword.length() > 0) ) {
				passwordField = new LabeledTextField(0, 0, 400, TextField.PASSWORD, blogAccount.userPassword, "OK", "Back", "Password");
			}
			if ( (blogAccount.url != null) && (blogAccount.url.length() > 0) ) {
				urlField = new LabeledTextField(0, 0, 400, 0, blogAccount.url, "OK", "Back", "URL");
			}
			if ( (blogAccount.name != null) && (blogAccount.name.length() > 0) ) {
				nameField = new LabeledTextField(0, 0, 400, 0, blogAccount.name, "OK", "Back", "Name");
			}
		}
		
		FooterBar footer;
		if (infoLabel != null) {
			form.addItem(infoLabel);
			form.setPixelScroll(true);
			// The info-only form gets no Done key: its left label is empty and sends command 0,
			// and Cancel sends 16.
			footer = new FooterBar("", "Cancel", 0, 16);
		} else {
			if (urlField != null) {
				form.addItem(urlField);
				// The service help text follows the URL field and again follows the email field,
				// so both are shown when both fields exist.
				if ( (blogAccount == null) && (account !=null) && (account.inputHelp != null) && (account.inputHelp.length() > 0) ) {
					ScrollText helpText = new ScrollText(0, 0, 230, -1, account.inputHelp);
					helpText.setScrollable(false);
					form.setAnimated(true);
					form.addItem(helpText);
				}
			}
			if (emailField != null) {
				form.addItem(emailField);
				if ( (blogAccount == null) && (account !=null) && (account.inputHelp != null) && (account.inputHelp.length() > 0) ) {
					ScrollText helpText = new ScrollText(0, 0, 230, -1, account.inputHelp);
					helpText.setScrollable(false);
					form.setAnimated(true);
					form.addItem(helpText);
				}
			}
			if (usernameField != null) {
				form.addItem(usernameField);
			}
			if (passwordField != null) {
				form.addItem(passwordField);
			}
			if (nameField != null) {
				form.addItem(nameField);
			}
				
			footer = new FooterBar("Done", "Cancel",17,16);
		}
		form.setClipItems(false);
		contents.add(form);
		contents.add(titleLabel);
		contents.add(footer);
		contents.add(new ScrollBar(230 - 1,  MainCanvas.topBarHeight  + 8,  6 , MainCanvas.contentHeight, form));
	}
	
	public LockableList getForm() {
		return contents;
	}
	
	public void handleCommand(int aCmd) {
		String missingFieldError = null;
		BlogAccount target = blogAccount;
		switch(aCmd) {
		case 18:
			// Command 18 only clears awaitingReply.
			awaitingReply = false;
			break;
		case 16:
			// Cancel on a new account pops two screens; on an existing one it reloads the
			// accounts, clears the stack and reopens the accounts list.
			if (isNewAccount) {
				ScreenStack.getInstance().pop(2);
				ScreenStack.getInstance().showOn(BraveLioMIDlet.canvas);
			} else {
				BraveLioMIDlet.session.blogAccounts.reload();
				ScreenStack.getInstance().clearAll();
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 2, BraveLioMIDlet.canvas);
			}
			break;
		case 17:
			// An email field selects the local path: nothing is sent to the server, and the
			// account is stored and shown straight away.
			if (emailField != null) {
				// check for required fields blank details are considered the same as no details, simple validation...

				if (nameField != null && ((TextInput)nameField).getText().length() == 0) {
					TextRenderer.showDialog("That name can't be blank!", "Web accounts", BraveLioMIDlet.okChoice, 0, 0, 1, true);
					return;
				}
				if (isNewAccount) {
					AppInstanceId id = IdGenerator.newKey();
					target = new BlogAccount(0, 0, 0);
					target.payload = id;
				}
				// Every field is reset, so an edited email account loses any stored URL, username
				// and password. The email text becomes blogId, postUrl and emailAddress.
				target.name = "";
				target.url = "";
				target.userName = "";
				target.userPassword = "";
				target.emailAddress = "";
				target.blogId = "";
				target.postUrl = "";				
				target.blogId = ((TextInput)emailField).getText();
				target.postUrl = ((TextInput)emailField).getText();
				target.emailAddress = ((TextInput)emailField).getText();
				if (nameField != null) {
					target.name = ((TextInput)nameField).getText();
				} else {
					target.name = "email account";
				}
				if (account != null) {
					target.oid = account.payload;
				}
				// If add or update throws, it returns and stays on this screen; a failed save is
				// only printed and the flow goes on.
				try {
					if (isNewAccount) {
						BraveLioMIDlet.session.blogAccounts.add(target);
					} else {
						BraveLioMIDlet.session.blogAccounts.update(target);
					}
				} catch(Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					BraveLioMIDlet.session.save(target);
				} catch(Exception e) {
					e.printStackTrace();
				}
				ScreenStack.getInstance().clearAll();
				ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 2, BraveLioMIDlet.canvas);
				
				if (isNewAccount) {
					BraveLioMIDlet.myWebScreen.selectedAccount = target;
					// A new email account becomes the list's selected account, and the user is
					// asked whether to post now.
					TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You can start posting to %1 at any time. Would you like to post now?", 1,target.name,0), ChoiceLabels.replacePlaceholder("%1 account set up.", 1,target.name,0), BraveLioMIDlet.yesNoChoice, 23, 22, 1, false);
				} else {
					TextRenderer.showDialog("The changes to your account details have been saved.", "details changed", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				}
				return;
			}
			
			// Username is checked before password, so only the first blank field is reported.
			if (usernameField != null && ((TextInput)usernameField).getText().length() == 0) {
				missingFieldError = "That username can't be blank!";
			} else if (passwordField != null && ((TextInput)passwordField).getText().length() == 0) {
				missingFieldError = "That password can't be blank!";
			}
			if (missingFieldError != null) {
				TextRenderer.showDialog(missingFieldError, "Web accounts", BraveLioMIDlet.okChoice, 0, 0, 1, true);
				return;
			}

			// A new account starts with empty strings, so the equals checks below never compare
			// against null.
			if (isNewAccount) {
				AppInstanceId id = IdGenerator.newKey();
				target = new BlogAccount(0, 0, 0);
				target.payload = id;
				target.name = "";
				target.url = "";
				target.userName = "";
				target.userPassword = "";
				target.emailAddress = "";
				target.blogId = "";
				target.postUrl = "";				
			}
			
			// For an existing account, target is blogAccount itself, so these assignments change
			// the stored object before the server replies.
			if ( (usernameField != null) && (!target.userName.equals(((TextInput)usernameField).getText())) ) {
				hasChanged = true;
				target.userName = ((TextInput)usernameField).getText();
			}
			
			if ( (passwordField != null) && (!target.userPassword.equals(((TextInput)passwordField).getText())) ) {
				hasChanged = true;
				target.userPassword = ((TextInput)passwordField).getText();
			}
			
			if ( (urlField != null) && (!target.url.equals(((TextInput)urlField).getText())) ) {
				hasChanged = true;
				target.url = ((TextInput)urlField).getText();
			}

			if (emailField != null) {
				target.emailAddress = ((TextInput)emailField).getText();
			}
			
			// New accounts are submitted under the service's payload and existing ones under their
			// own oid. The title label stays enabled until onResult or onError.
			if (isNewAccount) { 
				target.oid = account.payload;
				titleLabel.setEnabled(true);
				BraveLioMIDlet.session.submitAccount(this, account.payload, target.userName, target.userPassword, target.url); 
			} else {

				// When nothing changed, no request is sent: the screen returns to the list and
				// reports the details as saved.
				if (!hasChanged) {
					ScreenStack.getInstance().clearAll();
					ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 2, BraveLioMIDlet.canvas);
					TextRenderer.showDialog("The changes to your account details have been saved.", "details changed", BraveLioMIDlet.okChoice, 0, 0, 1, true);
					break;
				}

				// update
				titleLabel.setEnabled(true);
				BraveLioMIDlet.session.submitAccount(this, target.oid, target.userName, target.userPassword, target.url);				
			}
			break;
		}
	}
	
	/**
	 * Expects a Vector whose element 1 is an array with the ReplyMessage first. For a new account,
	 * a fresh BlogAccount is filled here, not the target built in handleCommand.
	 */
	public void onResult(Object aResult) {
		if (aResult instanceof Vector) {
			Vector parts = (Vector)aResult;
			StoredObject[] recordSet = (StoredObject[])parts.elementAt(1);
			ReplyMessage reply = (ReplyMessage)recordSet[0];
			if (blogAccount == null) {
				blogAccount = new BlogAccount(-1, -1, -1);
			}
			
			if (usernameField != null) { blogAccount.userName = ((TextInput)usernameField).getText(); }
			if (passwordField != null) { blogAccount.userPassword = ((TextInput)passwordField).getText(); }
			if (urlField != null) { blogAccount.url = ((TextInput)urlField).getText(); }
			
			// The reply's text, senderName, subject, status and senderOid become the account's
			// blogId, name, postUrl, status and oid.
			blogAccount.blogId = reply.text;
			blogAccount.name = reply.senderName;
			blogAccount.postUrl = reply.subject;
			blogAccount.status = reply.status;
			blogAccount.oid = reply.senderOid;
			try {
				if (isNewAccount) {
					BraveLioMIDlet.session.blogAccounts.add(blogAccount);
				} else {
					BraveLioMIDlet.session.blogAccounts.update(blogAccount);
				}
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				BraveLioMIDlet.session.save(blogAccount);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 2, BraveLioMIDlet.canvas);
			
			if (isNewAccount) {
				TextRenderer.showDialog(ChoiceLabels.replacePlaceholder("You can start posting to %1 at any time.", 1,reply.senderName,0), ChoiceLabels.replacePlaceholder("%1 account set up.", 1,reply.senderName,0), BraveLioMIDlet.okChoice, 0, 0, 1, true);
			}
		}
		
		// release sets titleLabel to null, so this check covers a reply arriving after the screen
		// was released.
		if (null != titleLabel) {
			titleLabel.setEnabled(false);			
		}
	}
	
	/**
	 * Error 15 on an existing account still stores the edited values that handleCommand copied
	 * into blogAccount, then returns to the list. Any other error shows the session's message.
	 */
	public void onError(byte anError, String aMessage) {
		titleLabel.setEnabled(false);
		if ( (anError == 15) && (!isNewAccount)) {
			try {
				if (isNewAccount) {
					BraveLioMIDlet.session.blogAccounts.add(blogAccount);
				} else {
					BraveLioMIDlet.session.blogAccounts.update(blogAccount);
				}
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				BraveLioMIDlet.session.save(blogAccount);
			} catch(Exception e) {
				e.printStackTrace();
			}
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(BraveLioMIDlet.myWebScreen, 2, BraveLioMIDlet.canvas);
		} else {
			TextRenderer.showDialog(aMessage, "sorry...", BraveLioMIDlet.okChoice, 0, 0, 0, true);		
		}
	}
	
}
