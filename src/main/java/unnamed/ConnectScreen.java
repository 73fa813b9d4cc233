/*
 * Runs the connection step. show builds a list with a status label and, if showProgress is set, a
 * sliding notice panel. It then resets the session, connects with this screen as the callback and
 * starts a ConnectingThread. The session answers through onResult or onError, which stop the
 * thread under the statusView lock and raise dialogs. The codes from those dialogs and from the
 * panel's Cancel key come back to handleCommand, and release stops the thread and clears the
 * fields.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

public class ConnectScreen extends Screen implements Callback {

	LockableList form = null;

	SelectionMenu connection = null;

	/**
	 * Static, so every instance shares it, and it is the lock object in onResult and onError;
	 * release sets it to null.
	 */
	public static Label statusView = null;

	SlidingPanel progressPanel;

	public ConnectingThread connectThread;

	/**
	 * Holds the Byte passed to onResult; case 12 hands it to the WelcomeScreen.
	 */
	Byte lastResult;

	public boolean loginOnStart = true;

	public boolean showProgress = true;

	public void release(int returnCode) {
		if (connectThread != null) {
			connectThread.stopped = true;
		}

		BraveLioMIDlet.renderThread.remove(statusView);

		form = null;
		connection = null;
		statusView = null;
		progressPanel = null;
		connectThread = null;

	}

	public void show(int returnCode, Object args) {
		form = new LockableList();
		statusView = new Label("");

		form.add(statusView);

		BraveLioMIDlet.renderThread.add(statusView);

		// Passing Boolean.FALSE shows only the label: no panel, no connect and no thread.
		if (args instanceof Boolean && !((Boolean) args).booleanValue()) {
			return;
		}

		if (showProgress) {
			// Style 2 selects the yellow palette; the 160 height is replaced by SlidingPanel,
			// which sizes itself from its wrapped text.
			progressPanel = new SlidingPanel(Fonts.defaultFont.getHeight() >> 1,
					MainCanvas.cellSize, (240 - Fonts.defaultFont
							.getHeight()), 160, "FYI, "
							+ "since mobichat is connecting for the first time "
							+ "it will take longer "
							+ "than usual.", "first connection", "", 2);

			// The right soft key issues command 13, handled below as a cancel;
			// setCloseOnKey(false) keeps the panel on screen when it is pressed.
			progressPanel.setSoftKeys(new FooterBar("", "Cancel"), 0, 13);

			progressPanel.setCloseOnKey(false);

			form.add(progressPanel);

			statusView.setBusy(true);
		}

		try {

			if (loginOnStart) {
				// Failures here are only printed, so the thread below still starts.
				BraveLioMIDlet.session.connector.disconnect();
				BraveLioMIDlet.session.reset();
				BraveLioMIDlet.session.connect(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.showProgress) {
			connectThread = new ConnectingThread();
			connectThread.start();
		}
	}

	public LockableList getForm() {
		return form;
	}

	public void handleCommand(int event) {
		switch (event) {
		// Raised from onResult; any waiting upgrade dialog is pushed once and then cleared.
		case 11:
			TextRenderer.showDialog("You're now connected to mobichat",
					"connected", BraveLioMIDlet.okChoice, 12, 12,
					1, false);

			if (BraveLioMIDlet.upgradeDialog != null) {
				BraveLioMIDlet.canvas.push(BraveLioMIDlet.upgradeDialog);
				BraveLioMIDlet.upgradeDialog = null;
			}

			break;
		// With a ttusername property set, logs in with that preset account through a new
		// LoginScreen; the break inside the try is reached only if connect does not throw.
		case 12:

			if (BraveLioMIDlet.instance.getAppProperty("ttusername") != null) {
				try {
					BraveLioMIDlet.session.reset();

					BraveLioMIDlet.session.saveCredentials(BraveLioMIDlet.instance
							.getAppProperty("ttusername"), BraveLioMIDlet.instance
							.getAppProperty("ttpassword"), true);

					BraveLioMIDlet.session.connect(new LoginScreen());
					break;
				} catch (Exception e) {

				}
			}

			// no preset account, or logging in with it failed
			ScreenStack.getInstance().pop(1);
			ScreenStack.getInstance().pushScreen(new WelcomeScreen(),
					lastResult, 1, BraveLioMIDlet.canvas);

			break;
		// Cancel drops the connection and reuses the code -1 error path.
		case 13:

			BraveLioMIDlet.session.connector.disconnect();

			onError((byte) -1, null);

			break;
		// Retry empties the screen stack and pushes this same instance again.
		case 14:
			ScreenStack.getInstance().clearAll();
			ScreenStack.getInstance().pushScreen(this, 1,
					BraveLioMIDlet.canvas);
			break;
		}
	}

	public void onResult(Object arg) {
		synchronized (statusView) {
			statusView.setBusy(false);

			BraveLioMIDlet.canvas.pop();

			connectThread.stopped = true;
			lastResult = (Byte) arg;
			this.handleCommand(11);
		}
	}

	/**
	 * Code -1, which cancel also sends, offers Retry (14); any other code offers Help with code
	 * 10, which handleCommand has no case for.
	 */
	public void onError(byte code, String message) {
		synchronized (statusView) {
			if (code == -1) {

				connectThread.stopped = true;
				statusView.setBusy(false);

				TextRenderer.showDialog(
						"You must allow "
								+ "mobichat to connect to the internet so you can send messages, "
								+ "see who's connected, use IM, post to you blog, etc, etc."
								+ " Select Retry to attempt connection again.",
						"be patient...", new FooterBar("Retry", "Exit"), 14,
						1, 0, false);

			} else {
				connectThread.stopped = true;
				statusView.setBusy(false);
				TextRenderer
						.showDialog(
								"mobichat couldn't connect you. Select Help to look over some information we have gathered that should hopefully get you connected",
								"sorry...", new FooterBar("Help", "Exit"), 10, 1, 0,
								false);
			}
		}
	}
}
