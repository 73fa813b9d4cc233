package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/** My Account (profile, photo) and its settings tab, from the program's start; the tests build on each other. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    /**
     * This runs once for the class, and every test continues from where the previous one, by name
     * order, left the app.
     */
    @BeforeClass
    public static void signUp() throws Exception {
        App.start();
        App.signUp("amy");
    }

    /** The screen on top, once it is of that class and its items are on the canvas. */
    static <T extends Screen> T on(Class<T> type) throws Exception {
        T screen = App.waitFor(type);
        // waitFor matches only the screen's class, and this pause lets its items reach the canvas
        // before keys are sent.
        Thread.sleep(300);
        return screen;
    }

    static MyAccountScreen myAccount() throws Exception {
        on(MainMenuScreen.class);
        App.action(Canvas.DOWN);            // the grid's third cell
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
        return on(MyAccountScreen.class);
    }

    /** Opens the n-th row of My Account's settings tab (0 notifications ... 4 connection). */
    static void openSetting(int n) throws Exception {
        myAccount();
        App.action(Canvas.RIGHT);
        on(AccountSettingsScreen.class);
        // Each DOWN moves one row from the first; n = 2 opens privacy.
        for (int i = 0; i < n; i++) App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
    }

    /** The dialog on top of the canvas (waits up to 5 s for one), or null. */
    static TextItem dialog() throws Exception {
        // BaseCanvas.items is private, so reflection reads it. Element 0 is the item drawn on top,
        // and elementAt(0) throws if the canvas holds no items.
        Field items = BaseCanvas.class.getDeclaredField("items");
        items.setAccessible(true);
        for (int i = 0; i < 50; i++) {
            Object top = ((Vector<?>) items.get(BraveLioMIDlet.canvas)).elementAt(0);
            // Dialogs are SlidingPanels, and the cast assumes each is also a TextItem.
            if (top instanceof SlidingPanel) return (TextItem) top;
            Thread.sleep(100);
        }
        return null;
    }

    /** The record of that kind the server holds for the user (waits up to 5 s for it). */
    static <T> T held(String user, Class<T> type) throws Exception {
        for (int i = 0; i < 50; i++) {
            // The server receives records asynchronously, so this polls. It returns the first held
            // record of that class.
            for (StoredObject o : App.server.held(user)) {
                if (type.isInstance(o)) return type.cast(o);
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void a_profileFieldsAreSavedOnLeavingAndReachTheServer() throws Exception {
        myAccount();
        App.type("Amy Pond");               // display name
        App.action(Canvas.DOWN);
        App.type("Leadworth");              // current location
        App.key(-7);                        // Home
        on(MainMenuScreen.class);
        UserProfile onServer = held("amy", UserProfile.class);
        assertEquals("Amy Pond", onServer.displayName);
        assertEquals("Leadworth", onServer.location);
    }

    @Test
    public void b_photoFromTheCameraIsUploadedAndShowsOnTheProfile() throws Exception {
        myAccount();
        App.key(-6);                        // Menu: Hide, Help, Edit, Add photo
        App.action(Canvas.UP);              // round to the bottom option
        App.action(Canvas.FIRE);
        on(AddPhotoScreen.class);
        App.key(-6);                        // Capture
        on(PhotoReviewScreen.class);
        App.key(-6);                        // Keep
        on(MyAccountScreen.class);
        assertEquals("Your profile now has a photo", dialog().text);
        App.key(-6);                        // OK
        // This waits up to 5 s for the photo to be stored locally before leaving, so the reopened
        // screen can show it.
        for (int i = 0; i < 50 && ImageScaler.loadLocalProfImage() == null; i++) Thread.sleep(100);
        App.key(-7);
        MyAccountScreen screen = myAccount();
        // With a photo, the form's first item is an ImageItem.
        assertTrue(screen.form.items.elementAt(0) instanceof ImageItem);
        App.key(-7);
    }

    @Test
    public void ba_aProfileEditAfterThePhotoKeepsThePhotoOnTheServer() throws Exception {
        myAccount();
        App.action(Canvas.DOWN);
        App.type("Gretna");                 // current location
        App.key(-7);                        // Home: the phone sends its profile, which never learned the photo's id
        on(MainMenuScreen.class);
        // held() may still return the earlier profile, so this polls until the one with "Gretna"
        // is there, then checks its thumbnail.
        for (int i = 0; i < 50 && !"Gretna".equals(held("amy", UserProfile.class).location); i++) Thread.sleep(100);
        assertTrue(held("amy", UserProfile.class).thumbnail.isValid()); // and bob's View profile shows it (z_)
    }

    @Test
    public void c_notificationChoicesAreSentAndKept() throws Exception {
        openSetting(0);
        NotificationSettingsScreen screen = on(NotificationSettingsScreen.class);
        // Choice index 0 means alerts on and is sent as active 1. The time choices send their
        // index as the hour: index 1 goes as startTime 1, index 23 as endTime 23.
        assertEquals(1, screen.phoneAlertsChoice.getSelectedIndex());
        App.action(Canvas.RIGHT);           // phone alerts: On
        App.action(Canvas.DOWN);
        App.action(Canvas.RIGHT);           // only between 01:00 ...
        App.action(Canvas.DOWN);
        App.action(Canvas.LEFT);            // ... and 23:00
        App.key(-6);                        // Done
        on(AccountSettingsScreen.class);
        TimeRecord onServer = held("amy", TimeRecord.class);
        assertEquals(1, onServer.active);
        assertEquals(1, onServer.startTime);
        assertEquals(23, onServer.endTime);
        App.key(-7);
        openSetting(0);
        screen = on(NotificationSettingsScreen.class);
        assertEquals(0, screen.phoneAlertsChoice.getSelectedIndex());
        assertEquals(1, screen.startTimeChoice.getSelectedIndex());
        assertEquals(23, screen.endTimeChoice.getSelectedIndex());
        App.key(-7);                        // Back
        on(AccountSettingsScreen.class);
        App.key(-7);                        // Home
    }

    /** Sends a message to oneself: the server's copy arrives as a new message. */
    static void newMessage() throws Exception {
        int count = BraveLioMIDlet.session.inbox.getTypeCount();
        BraveLioMIDlet.session.sendMessage("amy", "", "hi", new MediaRecord[0], (byte) 1, new ContactRecord[0], (byte) 2);
        // This waits up to 10 s for the server's copy to grow the inbox count.
        for (int i = 0; i < 100 && BraveLioMIDlet.session.inbox.getTypeCount() == count; i++) Thread.sleep(100);
        assertTrue(BraveLioMIDlet.session.inbox.getTypeCount() > count);
        Thread.sleep(1100);                 // ToneAlert plays at most once a second
    }

    @Test
    public void d_soundChoiceDecidesWhetherANewMessagePlaysTheTone() throws Exception {
        openSetting(1);
        SoundSettingsScreen screen = on(SoundSettingsScreen.class);
        assertTrue(screen.soundItem.isChecked());
        App.action(Canvas.FIRE);            // sound off
        App.key(-6);                        // Done
        on(AccountSettingsScreen.class);
        // This is taken before the message. With sound off it must stay equal, and with sound back
        // on it must grow.
        long played = ToneAlert.lastPlayTime;
        newMessage();
        assertEquals(played, ToneAlert.lastPlayTime);

        App.key(-7);
        openSetting(1);
        screen = on(SoundSettingsScreen.class);
        assertFalse(screen.soundItem.isChecked());
        App.action(Canvas.FIRE);            // sound on
        App.key(-6);
        on(AccountSettingsScreen.class);
        newMessage();
        assertTrue(ToneAlert.lastPlayTime > played);
        App.key(-7);
    }

    @Test
    public void e_privacyChoicesAreSentAndKept() throws Exception {
        openSetting(2);
        on(PrivacyScreen.class);
        App.action(Canvas.DOWN);
        App.action(Canvas.RIGHT);           // who can find me using my username: no one
        App.key(-6);                        // Done
        on(AccountSettingsScreen.class);
        // "No one" is row 1 of the choice, but it is sent as discovery 2.
        assertEquals(2, held("amy", PresenceSettings.class).discovery);
        App.key(-7);
        openSetting(2);
        PrivacyScreen screen = on(PrivacyScreen.class);
        assertEquals(1, screen.usernameSetting.getSelectedIndex());
        assertEquals(0, screen.profileSetting.getSelectedIndex());
        App.key(-7);                        // Back
        on(AccountSettingsScreen.class);
        App.key(-7);
    }

    @Test
    public void f_dataUsageShowsTheTransportsCountAndResetsIt() throws Exception {
        // This counter is shown in whole KB by integer division: 5000 gives "Total: 4KB". Above
        // 1024 it cannot show 0.
        long total = Configuration.getInstance().lastSyncTime;
        assertTrue(total > 1024);
        openSetting(3);
        DataUsageScreen screen = on(DataUsageScreen.class);
        assertEquals("Total: " + total / 1024 + "KB", ((TextLabel) screen.form.items.elementAt(1)).text);
        App.key(-6);                        // Menu: Hide, Reset counter, Done
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
        assertEquals("Are you sure you want to reset your total counter?", dialog().text);
        App.key(-6);                        // Yes
        // The counter is already zero when the confirmation dialog appears.
        assertEquals(0, Configuration.getInstance().lastSyncTime);
        assertEquals("Counter reset.", dialog().text);
        App.key(-6);
        App.key(-7);                        // Cancel
        on(AccountSettingsScreen.class);
        App.key(-7);
    }

    @Test
    public void g_presenceSwitchIsSentAndKept() throws Exception {
        openSetting(3);
        DataUsageScreen screen = on(DataUsageScreen.class);
        // Index 1 is "don't show". RIGHT selects showing, which lands in
        // Configuration.notifications.
        assertEquals(1, screen.usageSelector.getSelectedIndex());
        App.action(Canvas.RIGHT);           // show other users' presence
        App.key(-6);                        // Menu: Done
        App.action(Canvas.UP);              // round to the bottom option
        App.action(Canvas.FIRE);
        on(AccountSettingsScreen.class);
        assertTrue(Configuration.getInstance().notifications);
        App.key(-7);
        openSetting(3);
        screen = on(DataUsageScreen.class);
        App.action(Canvas.RIGHT);           // don't show
        App.key(-6);
        App.action(Canvas.UP);
        App.action(Canvas.FIRE);
        on(AccountSettingsScreen.class);
        // StubServer keeps users and their presence private, so reflection reads them. This waits
        // up to 5 s for presence to clear.
        Field users = StubServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Object amy = ((Map<?, ?>) users.get(App.server)).get("amy");
        Field presence = amy.getClass().getDeclaredField("presence");
        presence.setAccessible(true);
        for (int i = 0; i < 50 && presence.getBoolean(amy); i++) Thread.sleep(100);
        assertFalse(presence.getBoolean(amy));
        App.key(-7);
    }

    @Test
    public void h_disconnectGoesOfflineAndConnectComesBack() throws Exception {
        openSetting(4);
        ConnectionSettingsScreen screen = on(ConnectionSettingsScreen.class);
        assertFalse(screen.keepSignedInBox.isChecked());
        App.action(Canvas.FIRE);            // always keep me signed in
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);            // Disconnect now
        // Disconnect acts at once, before Done.
        assertFalse(BraveLioMIDlet.session.isConnected());
        App.key(-6);                        // Done: kept, but offline
        assertEquals("Your changes will only take place once you go online.", dialog().text);
        // The keep-signed-in choice is saved even while offline.
        assertTrue(Configuration.getInstance().proxyEnabled);
        App.key(-6);
        App.key(-7);
        openSetting(4);
        screen = on(ConnectionSettingsScreen.class);
        assertTrue(screen.keepSignedInBox.isChecked());
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);            // Connect now
        assertEquals("Connected.", dialog().text);
        assertTrue(BraveLioMIDlet.session.isConnected());
        App.key(-6);
        App.key(-7);
        on(AccountSettingsScreen.class);
        App.key(-7);
    }

    @Test
    public void y_afterARestartTheUserIsSignedInAutomaticallyAndKeepsTheProfile() throws Exception {
        on(MainMenuScreen.class);
        // This relies on keep-signed-in from h_ and waits up to 10 s for the automatic sign-in.
        App.restart(false);
        for (int i = 0; i < 100 && !BraveLioMIDlet.session.isConnected(); i++) Thread.sleep(100);
        on(MainMenuScreen.class);
        assertTrue(BraveLioMIDlet.session.isConnected());
        MyAccountScreen screen = myAccount();
        assertEquals("Amy Pond", ((TextInput) screen.nameField).getText());
        assertTrue(screen.form.items.elementAt(0) instanceof ImageItem);
        App.key(-7);
    }
    @Test
    public void ya_afterTheRestartCurrentSessionIsAtMostTheTotalSinceTheReset() throws Exception {
        openSetting(3);
        DataUsageScreen screen = on(DataUsageScreen.class);
        String session = ((TextLabel) screen.form.items.elementAt(0)).text, total = ((TextLabel) screen.form.items.elementAt(1)).text;
        // Non-digits are stripped, so "Total: 12KB" compares as 12. The total has counted since
        // f_'s reset.
        assertTrue(session + " " + total, Long.parseLong(session.replaceAll("\\D", "")) <= Long.parseLong(total.replaceAll("\\D", "")));
        App.key(-7);                        // Cancel
        on(AccountSettingsScreen.class);
        App.key(-7);
    }
    @Test
    public void z_onAnotherPhoneBobCannotFindAmyByNameButSeesHerPhotoInViewProfile() throws Exception {
        Configuration cfg = Configuration.getInstance();
        ContactEntry2 amy = new ContactEntry2(1, 1, 99L);
        // This is built before restart(true), from the values Configuration still holds for amy's
        // phone.
        amy.contactId = new AppInstanceId(cfg.sampleRate, cfg.sampleDepth, cfg.startTime);
        amy.tag = "amy";
        // The contact is held before bob signs up, so his first sync brings it.
        App.server.hold("bob", amy);        // bob's contact, as if added on the web
        App.restart(true);
        App.signUp("bob");
        App.action(Canvas.UP);
        App.action(Canvas.UP);
        App.action(Canvas.FIRE);            // Contacts
        on(ContactsScreen.class);
        BraveLioMIDlet.canvas.onCommand(11); // Menu: Add contact
        on(AddContactScreen.class);
        App.action(Canvas.FIRE);            // find
        on(SearchScreen.class);
        App.type("amy");
        App.key(-6);                        // Find
        // e_ set amy's username discovery to no one, so the search finds nothing.
        assertEquals("Sorry, we couldn't find any tt users that match your entry. Add them manually?", dialog().text);
        App.key(-7);                        // No
        App.key(-7);                        // Cancel
        on(AddContactScreen.class);
        App.key(-7);                        // Back
        on(ContactsScreen.class);
        BraveLioMIDlet.canvas.onCommand(36); // Menu: View profile
        ContactScreen profile = on(ContactScreen.class);
        // The photo loads asynchronously, so this waits up to 5 s for it to replace the blank
        // image. It is b_'s photo, which ba_ kept on the server.
        for (int i = 0; i < 50 && profile.imageItem.getImage() == BraveLioMIDlet.blankImage; i++) Thread.sleep(100);
        assertEquals(160, profile.imageItem.getImage().getWidth());
    }
    @Test
    public void zz_onAnotherPhoneAmysProfileComesFromTheServer() throws Exception {
        App.restart(true);
        on(ConnectScreen.class);
        Thread.sleep(1000);
        App.key(-6);                        // "connected": OK
        on(WelcomeScreen.class);
        App.action(Canvas.FIRE);            // login
        on(ServerImageScreen.class);
        App.key(-6);
        on(LoginScreen.class);
        App.type("amy");
        App.action(Canvas.DOWN);
        App.type("secret");
        App.key(-6);                        // OK
        on(MainMenuScreen.class);
        App.key(-7);                        // no IM account now
        App.key(-7);                        // no import now
        Thread.sleep(1500);
        MyAccountScreen screen = myAccount();
        assertEquals("Amy Pond", ((TextInput) screen.nameField).getText());
        // "Gretna" is the last location sent, in ba_. After restart(true) it can only have come
        // from the server.
        assertEquals("Gretna", ((TextInput) screen.locationField).getText());
    }

    /** Issue 32: Done while Connect now waits still tells the answer. */
    @Test
    public void i_doneBeforeConnectNowIsAnsweredStillSaysConnected() throws Exception {
        // By name order this runs after h_ and before y_, while amy is still signed in on this
        // phone.
        openSetting(4);
        on(ConnectionSettingsScreen.class);
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);            // Disconnect now
        // Both key presses run in one call on the event thread, so Done is handled before Connect
        // now gets its answer.
        App.display().callSerially(new Runnable() {
            public void run() {
                BraveLioMIDlet.canvas.keyPressed(BraveLioMIDlet.canvas.getKeyCode(Canvas.FIRE)); // Connect now
                BraveLioMIDlet.canvas.keyPressed(-6);                                           // Done
            }
        });
        AccountJobsTest.dialog("Connected.");
        assertTrue(BraveLioMIDlet.session.isConnected());
        App.key(-6);
        on(AccountSettingsScreen.class);
        Thread.sleep(3000);                 // the "once you go online" note closes itself
        App.key(-7);
    }

    /** Issue 32: the settings tab's menu leaves the render thread with the tab. */
    @Test
    public void j_homeFromTheSettingsTabReleasesItsMenu() throws Exception {
        myAccount();
        App.action(Canvas.RIGHT);
        // The settings tab's menu is the form's last item. After Home, the render thread must no
        // longer list it as a listener.
        Object menu = on(AccountSettingsScreen.class).getForm().items.lastElement();
        App.key(-7);                        // Home
        on(MainMenuScreen.class);
        assertFalse(BraveLioMIDlet.renderThread.listeners.contains(menu));
    }
}
