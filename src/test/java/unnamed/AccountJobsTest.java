package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/** Issue 9: first connection, sign up, sign in, help, exit, server prompts; from the program's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    static int port;

    @BeforeClass
    public static void startWithTheServerStopped() throws Exception {
        // Port 0 gets a free port, which is kept and then closed, so the app starts with nothing
        // listening there; a_ opens a server on the same port later.
        App.server = new StubServer(0, null);
        port = App.server.getPort();
        App.server.close();
        App.start();
    }

    /** The dialog on top of the canvas (waits up to 10 s for one whose text holds the given words). */
    static TextItem dialog(String words) throws Exception {
        // 100 tries 100 ms apart gives the 10 s limit.
        for (int i = 0; i < 100; i++) {
            ScreenItem top = BraveLioMIDlet.canvas.top();
            if (top instanceof SlidingPanel && ((TextItem) top).text.indexOf(words) >= 0) {
                return (TextItem) top;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + words + "\", top is " + BraveLioMIDlet.canvas.top());
    }

    @Test
    public void a_firstConnectionFailsThenRetrySucceedsOnceTheServerIsBack() throws Exception {
        App.waitFor(ConnectScreen.class);
        // Gives the first connection time to start before it is cancelled.
        Thread.sleep(1000);
        App.key(-7);                        // Cancel the first connection
        TextItem retry = dialog("Select Retry");
        assertEquals("Retry", retry.softKeys.leftLabel);
        // The dialog underneath, at index 1, offers Help.
        assertEquals("Help", ((TextItem) BraveLioMIDlet.canvas.items.elementAt(1)).softKeys.leftLabel);
        App.server = new StubServer(port, null);
        new Thread(App.server).start();
        App.key(-6);                        // Retry
        dialog("now connected");
        App.key(-6);
        App.waitFor(WelcomeScreen.class);
    }

    @Test
    public void b_signInRefusesBlankFieldsAndAWrongPassword() throws Exception {
        // amy's password here is "other"; c_ needs the name to be taken and d_ signs in with it.
        App.server.signUp("amy", "other", "+4470", "a@example.com");
        App.action(Canvas.FIRE);            // "login"
        App.waitFor(ServerImageScreen.class);
        App.key(-6);
        App.waitFor(LoginScreen.class);
        App.key(-6);
        dialog("username can't be blank");
        App.key(-6);
        App.type("amy");
        App.key(-6);
        dialog("password can't be blank");
        App.key(-6);
        App.action(Canvas.DOWN);
        App.type("wrong");
        App.key(-6);
        dialog("Wrong username or password");
        App.key(-6);
        App.key(-7);                        // Back
        App.waitFor(WelcomeScreen.class);
    }

    @Test
    public void c_signUpChecksItsFieldsThenTheServerRefusesATakenName() throws Exception {
        App.action(Canvas.DOWN);            // "sign up"
        App.action(Canvas.FIRE);
        App.waitFor(ServerImageScreen.class);
        App.key(-6);
        App.waitFor(SignUpScreen.class);
        App.key(-6);
        dialog("at least 3 characters");
        App.key(-6);
        App.type("secret");
        App.action(Canvas.DOWN);
        App.type("secret");
        App.key(-6);
        dialog("can't be the same");
        App.key(-6);
        App.action(Canvas.UP);
        App.type("amy");
        App.key(-6);
        dialog("fill in all the fields");
        App.key(-6);
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        // Password, phone and email in turn; "secreT" differs only in case from the confirmation
        // "secret", so the check should report a mismatch.
        for (String field : new String[] {"secreT", "+4471234", "amy@example.com"}) {
            App.type(field);
            App.action(Canvas.DOWN);
        }
        App.key(-6);
        dialog("do not match");
        App.key(-6);
        for (int i = 0; i < 3; i++) {
            App.action(Canvas.UP);
        }
        App.type("secret");
        App.key(-6);
        dialog("That username is taken");
        App.key(-6);
        App.key(-7);                        // Back
        App.waitFor(WelcomeScreen.class);
    }

    @Test
    public void d_signInWithTheRightOnesAndAutomaticallyReachesTheMainMenu() throws Exception {
        App.action(Canvas.UP);              // "login"
        App.action(Canvas.FIRE);
        App.waitFor(ServerImageScreen.class);
        App.key(-6);
        App.waitFor(LoginScreen.class);
        App.type("amy");
        App.action(Canvas.DOWN);
        App.type("other");
        App.action(Canvas.DOWN);
        // Ticking this option is what lets g_ sign in without the screens.
        App.action(Canvas.FIRE);            // "sign me in automatically"
        App.key(-6);
        App.waitFor(MainMenuScreen.class);
        // Signing in automatically turns on the proxy setting.
        assertTrue(Configuration.getInstance().proxyEnabled);
    }

    /** The text of the help screen on top. */
    static String help() throws Exception {
        return ((ScrollText) App.waitFor(CategoryScreen.class).getForm().items.elementAt(0)).getText();
    }

    @Test
    public void e_helpListsTheServersItemsForItsTopicOrSaysThereAreNone() throws Exception {
        // Two welcome prompts appear after the first sign-in, and both get "Not now".
        App.key(-7);                        // "Not now" to the two welcome prompts
        App.key(-7);
        App.action(Canvas.RIGHT);           // the Help cell: topic 6
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
        String text = help();
        assertTrue(text, text.indexOf("Pick an item with the arrow keys") >= 0);
        App.key(-7);                        // Back
        App.waitFor(MainMenuScreen.class);
        // The Menu opens with Hide selected at the top; UP wraps round to Help at the bottom.
        App.key(-6);                        // Menu (Hide selected, at the top), Help: topic 3
        App.action(Canvas.UP);              // round to the bottom option
        App.action(Canvas.FIRE);
        assertEquals("No help available yet.", help());
        App.key(-7);
        App.waitFor(MainMenuScreen.class);
    }

    @Test
    public void f_exitAsksAreYouSureNoStaysYesEndsTheMidlet() throws Exception {
        App.key(-7);                        // Exit
        dialog("Are you sure?");
        App.key(-7);                        // No
        App.key(-7);                        // Exit
        dialog("Are you sure?");
        App.key(-6);                        // Yes
        Thread.sleep(1000);
        // After Yes the current MIDlet is no longer this one.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BraveLioMIDlet);
    }

    @Test
    public void g_withAutomaticallyTickedTheNextStartSignsInInTheBackground() throws Exception {
        // Relies on the automatic sign-in ticked in d_.
        App.restart(false);
        App.waitFor(MainMenuScreen.class);
    }

    @Test
    public void h_anotherUserAddsThisUserAndYesAddsThemBack() throws Exception {
        App.server.signUp("bob", "bobpass", "+4472", "bob@example.com");
        Configuration cfg = Configuration.getInstance();
        // A contact for amy built from this phone's stored ids and sent as bob, so the next
        // start's sync brings his request.
        ContactEntry2 amy = new ContactEntry2(1, 2, 99);
        amy.type = 1;
        amy.contactId = new AppInstanceId(cfg.sampleRate, cfg.sampleDepth, cfg.startTime);
        amy.displayName = amy.tag = "amy";
        App.server.send("bob", amy);
        App.key(-7);                        // Exit, Yes; the next start's sync brings bob's request
        App.key(-6);
        App.restart(false);
        App.waitFor(MainMenuScreen.class);
        dialog("User bob has added you");
        App.key(-6);                        // Yes
        Thread.sleep(2000);
        boolean added = false;
        for (StoredObject o : App.server.held("amy")) {
            // Passes only if the server now holds for amy a ContactEntry2 for bob with status 0.
            added |= o instanceof ContactEntry2 && ((ContactEntry2) o).status == 0 && "bob".equals(((ContactEntry2) o).displayName);
        }
        assertTrue(added);
    }

    @Test
    public void i_aNewerVersionIsOfferedAndYesOpensItsUrlThenExits() throws Exception {
        final StringBuffer opened = new StringBuffer();
        // The emulator reports the opened URL as a message, so it is collected here.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                opened.append(title).append(text);
            }
        });
        App.server.upgradeUrl = "http://example.com/bravelio.jad";
        App.restart(true);
        App.waitFor(ConnectScreen.class);
        dialog("A new version of bravelio is available");
        App.key(-6);                        // Yes
        Thread.sleep(1000);
        assertTrue(opened.toString(), opened.indexOf("http://example.com/bravelio.jad") >= 0);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BraveLioMIDlet);
    }

    @Test
    public void j_aRequiredVersionSaysSoWithOkAndExit() throws Exception {
        App.server.upgradeRequired = true;
        App.restart(true);
        TextItem required = dialog("You need to upgrade");
        assertEquals("OK", required.softKeys.leftLabel);
        assertEquals("Exit", required.softKeys.rightLabel);
    }

    @Test
    public void k_withTheServerDownAWaitingCallbackStillTimesOut() throws Exception {
        App.server.close();
        App.restart(false);
        App.waitFor(ConnectScreen.class);
        Thread.sleep(1000);
        SessionTest.Results waiting = new SessionTest.Results();
        TimedCallbacks.register(new AppInstanceId(1, 1, 1L), waiting, 500L);
        // A callback with nothing to answer it fails with -127 after its 500 ms.
        assertEquals("error -127", waiting.next());
    }

    @Test
    public void l_onAPhoneWhoseStorageIsFullTheStartEndsWithoutACrash() throws Exception {
        final RecordStoreManager rms = MIDletBridge.getRecordStoreManager();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        // Every openRecordStore throws RecordStoreFullException; other calls pass through, with
        // InvocationTargetException unwrapped so callers see the real exception.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore")) throw new RecordStoreFullException();
                    try {
                        return method.invoke(rms, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        final StringBuffer errors = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                errors.append(title).append(text);
            }
        });
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // each failed start prints its trace
        try {
            App.restart(true);                  // a new phone whose storage is full
            Thread.sleep(1000);
        } finally {
            // Restored in finally so later tests get normal storage and stderr even if the restart
            // throws.
            System.setErr(err);
            emulator.setRecordStoreManager(rms);
        }
        // A full store must not show any message, and the MIDlet must still be running.
        assertEquals("", errors.toString());
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof BraveLioMIDlet);
    }

    /** Issue 32: fields that sign-up refuses are not kept as the sign-in name and password. */
    @Test
    public void ca_aSignUpRefusedForItsFieldsKeepsTheSavedSignIn() throws Exception {
        App.action(Canvas.DOWN);            // "sign up"
        App.action(Canvas.FIRE);
        App.waitFor(ServerImageScreen.class);
        App.key(-6);
        App.waitFor(SignUpScreen.class);
        App.type("ab");
        App.key(-6);
        dialog("at least 3 characters");
        App.key(-6);
        App.key(-7);                        // Back
        App.waitFor(WelcomeScreen.class);
        // The refused "ab" does not replace the saved name "amy" from the earlier tests.
        assertEquals("amy", Configuration.getInstance().username);
    }
}
