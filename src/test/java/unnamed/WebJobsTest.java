package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/** Issue 13: the my web jobs from the main menu's My Web cell, against the stand-in server's web services. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebJobsTest {

    /**
     * Tests run in name order, with ba_ between b_ and c_. Each starts on the screen and with the
     * accounts the one before left, so renaming a test can break the chain.
     */
    @BeforeClass
    public static void signUp() throws Exception {
        App.start();
        App.signUp("webb");
        App.action(Canvas.RIGHT);           // My Web
        App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
    }

    /** Waits up to 10 s for a dialog whose text holds the words; OK closes it. */
    static void dialog(String words) throws Exception {
        // 100 polls of 100 ms make the 10 s limit.
        for (int i = 0; i < 100; i++) {
            ScreenItem top = BraveLioMIDlet.canvas.top();
            // Only a SlidingPanel on top counts, and its text need only contain the words.
            if (top instanceof SlidingPanel && ((TextItem) top).text.indexOf(words) >= 0) {
                // -6 is the left soft key, which takes the dialog's OK.
                App.key(-6);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + words + "\", top is " + BraveLioMIDlet.canvas.top());
    }

    /** Opens the screen's menu and fires the row with that label. */
    static void menu(OptionMenu menu, String label) throws Exception {
        App.key(-6);
        while (!menu.labels[menu.selected].equals(label)) App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
    }

    /** From the my web list: set up (Add, or the menu's row), the n-th web service. */
    static WebAccountScreen setUp(int n) throws Exception {
        MyWebScreen inbox = App.waitFor(MyWebScreen.class);
        // With no accounts the list has no menu, and the left soft key is Add.
        if (inbox.menu == null) App.key(-6);
        else menu(inbox.menu, "Set up account");
        App.waitFor(WebServiceChoiceScreen.class);
        Thread.sleep(300);
        // n counts rows from the top: 0 Blogger, 1 WordPress, 2 LiveJournal, 3 Flickr, 4 the
        // service g_ adds.
        for (int i = 0; i < n; i++) App.action(Canvas.DOWN);
        App.action(Canvas.FIRE);
        return App.waitFor(WebAccountScreen.class);
    }

    /**
     * Account names in list order, each ended by ';', as "Blogger;WordPress;". The result is empty
     * when there are no accounts.
     */
    static String names() {
        String names = "";
        for (int i = 0; i < BraveLioMIDlet.session.blogAccounts.getAccounts().size(); i++) {
            names += ((BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(i)).name + ";";
        }
        return names;
    }

    @Test
    public void a_setUpChecksItsFieldsAndTheServerRefusesABadLogin() throws Exception {
        setUp(0);                           // Blogger: username, password
        App.key(-6);                        // Done
        dialog("username can't be blank");
        App.type("bob");
        App.action(Canvas.DOWN);
        App.type("pw");
        App.key(-6);
        dialog("password is too short");
        assertEquals("", names());
    }

    @Test
    public void b_twoAccountsOfDifferentServicesShowInTheList() throws Exception {
        // Still on a_'s Blogger screen, in the password field it refused as too short.
        App.type("pw12345");
        App.key(-6);
        dialog("You can start posting to Blogger");
        setUp(1);                           // WordPress: URL, username, password
        App.type("http://bob.example.org");
        App.action(Canvas.DOWN);
        App.type("bob");
        App.action(Canvas.DOWN);
        App.type("pw12345");
        App.key(-6);
        dialog("You can start posting to WordPress");
        assertEquals("Blogger;WordPress;", names());
        assertEquals("http://bob.example.org", ((BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(1)).postUrl);
    }

    @Test
    public void ba_aRefusedEditShowsTheReasonAndKeepsTheAccount() throws Exception {
        MyWebScreen inbox = App.waitFor(MyWebScreen.class);
        menu(inbox.menu, "Edit account");   // Blogger
        App.waitFor(WebAccountScreen.class);
        App.action(Canvas.DOWN);
        App.type("ab");                     // the password
        App.key(-6);                        // Done
        dialog("password is too short");
        App.key(-7);                        // Cancel
        App.waitFor(MyWebScreen.class);
        // The refused edit must leave the old password both on the phone and in what the server
        // holds.
        assertEquals("pw12345", ((BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(0)).userPassword);
        for (StoredObject o : App.server.held("webb")) {
            if (o instanceof BlogAccount && ((BlogAccount) o).name.equals("Blogger")) assertEquals("pw12345", ((BlogAccount) o).userPassword);
        }
    }

    @Test
    public void c_anEmailAccountIsKeptOnThePhoneAndNeedsAName() throws Exception {
        setUp(3);                           // Flickr: e-mail address and name
        App.type("bob@flickr.example");
        App.key(-6);
        dialog("name can't be blank");
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.type("My photos");
        App.key(-6);
        App.key(-7);                        // "post now?" No
        // Names stay sorted, so the new account is at index 1, between Blogger and WordPress.
        assertEquals("Blogger;My photos;WordPress;", names());
        assertEquals("bob@flickr.example", ((BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(1)).emailAddress);
    }

    @Test
    public void d_editAndDeleteSurviveARestart() throws Exception {
        MyWebScreen inbox = App.waitFor(MyWebScreen.class);
        App.action(Canvas.DOWN);            // My photos
        menu(inbox.menu, "Edit account");
        App.waitFor(WebAccountScreen.class);
        App.action(Canvas.DOWN);
        App.type("Holiday photos");
        App.key(-6);
        dialog("changes to your account details have been saved");
        inbox = App.waitFor(MyWebScreen.class);
        menu(inbox.menu, "Delete account");  // Blogger
        App.key(-6);
        dialog("deleted from bravelio");
        assertEquals("Holiday photos;WordPress;", names());
        App.key(-7);                        // Home
        App.waitFor(MainMenuScreen.class);
        App.key(-7);                        // Exit
        App.key(-6);
        Thread.sleep(1000);
        App.restart(false);                 // the same phone, its stores kept
        App.waitFor(LoginScreen.class);
        Thread.sleep(1500);
        App.type("secret");                 // the password
        App.key(-6);
        App.waitFor(MainMenuScreen.class);
        App.key(-7);                        // no IM account now
        App.key(-7);                        // no import now
        Thread.sleep(1000);
        App.action(Canvas.FIRE);            // My Web
        App.waitFor(MyWebScreen.class);
        // The edit and the delete are still there after the restart.
        assertEquals("Holiday photos;WordPress;", names());
    }

    @Test
    public void e_aNewPostGoesThroughTheServerToTheChosenAccount() throws Exception {
        MyWebScreen inbox = App.waitFor(MyWebScreen.class);
        App.action(Canvas.DOWN);            // WordPress
        menu(inbox.menu, "New post");
        MessageComposer composer = App.waitFor(MessageComposer.class);
        App.type("Hello");
        App.action(Canvas.DOWN);
        App.type("My first post");
        menu(composer.optionsMenu, "Send post");
        App.key(-6);                        // "post this to your blog?" Yes
        dialog("This post has been made to your blog");
        AppInstanceId wordPress = ((BlogAccount) BraveLioMIDlet.session.blogAccounts.getAccounts().elementAt(1)).payload;
        // Up to 50 polls of 100 ms, 5 s in all, for the post to reach the server.
        for (int i = 0; i < 50 && App.server.posts(wordPress).isEmpty(); i++) Thread.sleep(100);
        List<Message> posts = App.server.posts(wordPress);
        assertEquals(1, posts.size());
        // The second field's text is the body; "Hello" went to the first.
        assertEquals("My first post", posts.get(0).body);
    }

    /** Issue 23: a quick press of the same key after a delete at the end starts a new letter. */
    @Test
    public void f_aKeyPressedQuicklyAfterADeleteTypesANewLetter() throws Exception {
        WebAccountScreen screen = setUp(2);  // LiveJournal: Journal, password
        // '2' then clear (-8) empties the field. The next '2', pressed at once, must give a fresh
        // 'a', not cycle on to 'b'.
        App.key('2');
        App.key(-8);
        App.key('2');
        assertEquals("a", screen.usernameField.getText());
    }

    /** Issue 32: a service that asks only for a URL is set up with it. */
    @Test
    public void g_aServiceAskingOnlyForAUrlIsSetUp() throws Exception {
        App.key(-7);                        // Cancel f_'s LiveJournal, Back to the list
        App.key(-7);
        // Reflection reaches StubServer's make and webServices to add a Homepage service that asks
        // only for a URL. setUp(4) picks it as the fifth row.
        Method make = StubServer.class.getDeclaredMethod("make", int.class, AppInstanceId.class, Object[].class);
        make.setAccessible(true);
        Field services = StubServer.class.getDeclaredField("webServices");
        services.setAccessible(true);
        ((List<Object>) services.get(App.server)).add(make.invoke(null, 127, new AppInstanceId(3, 1, 5),
                new Object[] {"Homepage", new AppInstanceId(3, 2, 5), (byte) 1, (byte) 1, (byte) 1, "", ""}));
        setUp(4);
        App.type("http://webb.example.org");
        App.key(-6);                        // Done
        dialog("You can start posting to Homepage");
    }
}
