package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

/** The IM jobs from the main menu's IM cell, against the stand-in server's own IM accounts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ImJobsTest {

    /**
     * Runs once for the class. The tests then run in name order, and each one starts from the
     * screen, accounts and buddies the one before it left.
     */
    @BeforeClass
    public static void signUp() throws Exception {
        App.start("socket_ack_interval: 1"); // the app asks for what waits for it every second
        App.signUp("imma");
        // Each Jabber handle's password is its first three letters plus "pass", so "bob@jab" gets
        // "bobpass". The ICQ account "777" is the one test b signs in to with a wrong password.
        for (String h : new String[] {"bob@jab", "cat@jab", "dan@jab", "eve@jab"}) App.server.addImAccount(1, h, h.substring(0, 3) + "pass");
        App.server.addImAccount(2, "777", "icqpass");
    }



    /**
     * Accounts keep the order they were added in: 0 is Jabber and 1 is ICQ, until test i deletes
     * ICQ.
     */
    static ImAccount account(int i) {
        return (ImAccount) BraveLioMIDlet.session.imState.accounts.elementAt(i);
    }

    /** Waits until the account is in that sign-in state (0 out, 2 in). */
    static void awaitState(int i, int extra) throws Exception {
        // Polls for up to 10 s (100 × 100 ms). The assert afterwards makes a timeout fail with the
        // state actually reached.
        for (int n = 0; n < 100 && account(i).extra != extra; n++) Thread.sleep(100);
        assertEquals(extra, account(i).extra);
    }

    /** The rows ImContactsScreen lists (group headers and buddies), once they are as expected (waits up to 5 s). */
    static String buddies(String expected) throws Exception {
        String all = null;
        // The screen is looked up again on each pass because the list can be rebuilt. It returns
        // the last rows read, so a timeout fails with what was actually shown.
        for (int n = 0; n < 50 && !expected.equals(all); n++, Thread.sleep(100)) {
            ScrollableList list = App.waitFor(ImContactsScreen.class).contactList;
            all = "";
            // While the list is still null, the result is "" and the loop keeps waiting.
            for (int i = 0; list != null && i < list.source.getCount(); i++) {
                Object o = list.source.getObject(i);
                // Rows are either buddies or group headers. Any other row type throws
                // ClassCastException.
                all += (o instanceof ImContact ? ((ImContact) o).userName : ((LabelHolder) o).label) + ";";
            }
        }
        return all;
    }

    /** What reached the server's IM account from the app's (type:from:kind:text;), waiting up to 5 s for something. */
    static String received(String handle) throws Exception {
        String all = "";
        // Stops at the first poll that returns anything, so packets that arrive later are not
        // included.
        for (int n = 0; n < 50 && all.length() == 0; n++, Thread.sleep(100)) {
            for (Packet p : App.server.imAct(1, handle, null, -1, null)) {
                if (p.getByte(0) != Packet.R_ACTION && p.getByte(0) != Packet.R_FORWARD) continue; // not buddy lists
                DataInputStream in = p.body();
                // Read only to step past the sender id, which comes before the from field.
                new AppInstanceId(in);
                // Gives lines like "35:imma@jab:0:how are you?;", where the first number is the
                // packet type byte.
                all += p.getByte(0) + ":" + in.readUTF() + ":" + in.readByte() + ":" + in.readUTF() + ";";
            }
        }
        return all;
    }

    @Test
    public void a_addImAccountThenEditIt() throws Exception {
        App.action(Canvas.DOWN);            // the IM cell
        App.action(Canvas.FIRE);
        App.waitFor(ImAccountsScreen.class);
        // Key -6 is the soft key used here for Add, Done, OK and Yes; -7 is used for No and Back.
        App.key(-6);                        // Add
        ImServiceChoiceScreen poll = App.waitFor(ImServiceChoiceScreen.class);
        // Gives the service list time to fill before it is counted.
        Thread.sleep(500);
        // Three services are offered while no account exists yet.
        assertEquals(3, poll.imList.items.size());
        App.action(Canvas.FIRE);            // Jabber
        App.waitFor(ImAccountScreen.class);
        App.key(-6);                        // Done, with no username
        assertEquals("That username can't be blank!", App.dialog());
        App.key(-6);
        // The fields run username, password, one field skipped by two DOWNs, then alias.
        App.type("imma@jab");
        App.action(Canvas.DOWN);
        App.type("immpass");
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);
        App.type("Imma");
        App.key(-6);
        App.waitFor(ImAccountsScreen.class);
        assertEquals("Select 'Sign in' from the menu to start using IM.", App.dialog());
        App.key(-6);
        // The account keeps the service in name, the username in nickname and the password in
        // address.
        assertEquals("Jabber imma@jab immpass Imma 0", account(0).name + " " + account(0).nickname + " " + account(0).address + " " + account(0).alias + " " + account(0).extra);

        App.menu("Edit");
        App.waitFor(ImAccountScreen.class);
        // Four DOWNs from the top reach the alias field, matching the fields typed in when the
        // account was added.
        for (int i = 0; i < 4; i++) App.action(Canvas.DOWN);
        App.type("Imma J");
        App.key(-6);
        App.waitFor(ImAccountsScreen.class);
        assertEquals("Imma J", account(0).alias);
        // Editing replaces the account instead of adding a second one.
        assertEquals(1, BraveLioMIDlet.session.imState.accounts.size());
    }

    @Test
    public void b_wrongImPasswordGetsTheServersRefusal() throws Exception {
        App.menu("Add IM account");
        ImServiceChoiceScreen poll = App.waitFor(ImServiceChoiceScreen.class);
        Thread.sleep(500);
        assertEquals(2, poll.imList.items.size()); // Jabber is set up already
        App.action(Canvas.FIRE);            // ICQ
        App.waitFor(ImAccountScreen.class);
        App.type("777");
        App.action(Canvas.DOWN);
        App.type("wrong");
        App.key(-6);
        App.waitFor(ImAccountsScreen.class);
        App.key(-6);                        // "account ready"
        App.action(Canvas.DOWN);
        App.menu("Sign in");
        App.waitFor(ImContactsScreen.class);
        // The server's refusal is shown on the contacts screen, which opens on sign-in.
        assertEquals("Wrong IM username or password", App.dialog());
        App.key(-6);
        awaitState(1, 0);
    }

    @Test
    public void c_signIn() throws Exception {
        App.action(Canvas.LEFT);            // the accounts tab
        App.waitFor(ImAccountsScreen.class);
        App.menu("Sign in");                    // Jabber, the first row
        App.waitFor(ImContactsScreen.class);
        awaitState(0, 2);
        assertEquals(0, account(1).extra);
    }

    @Test
    public void d_contactRequestIsAnsweredToTheServer() throws Exception {
        // Kind 3 sent to imma is a contact request, in group "Default".
        App.server.imAct(1, "bob@jab", "imma@jab", 3, "Default");
        assertTrue(App.dialog(), App.dialog().startsWith("bob@jab has added you to their"));
        App.key(-6);                        // Yes
        assertEquals("You can start an IM chat with them at any time.", App.dialog());
        App.key(-6);
        assertEquals("Buddies;bob@jab;", buddies("Buddies;bob@jab;"));
        // zed is created only now, so it was not among the accounts set up before sign-in.
        App.server.addImAccount(1, "zed@jab", "zedpass");
        App.server.imAct(1, "zed@jab", "imma@jab", 3, "Default");
        assertTrue(App.dialog(), App.dialog().startsWith("zed@jab has added you to their"));
        App.key(-7);                        // No
        Thread.sleep(2000);
        // Saying No leaves no request waiting, and zed is never listed.
        assertTrue(BraveLioMIDlet.session.imState.pendingContacts.isEmpty());
        assertEquals("Buddies;bob@jab;", buddies("Buddies;bob@jab;"));
    }

    @Test
    public void e_addImContactThenFilter() throws Exception {
        App.server.imAct(1, "cat@jab", null, -1, null);
        App.menu("Add IM contact");
        // Two accounts exist, but only the one signed in is offered.
        ImAccountChoiceScreen help = App.waitFor(ImAccountChoiceScreen.class); // two accounts: choose one (only Jabber is signed in)
        assertEquals(1, help.accountList.items.size());
        App.action(Canvas.FIRE);
        App.waitFor(AddImContactScreen.class);
        App.key(-6);                        // Next, with no name
        assertEquals("You need to enter an IM contact", App.dialog());
        App.key(-6);
        App.type("cat@jab");
        App.key(-6);
        App.waitFor(ImContactsScreen.class);
        // The add request reaches cat as type 39, with group "Default".
        assertEquals("39:imma@jab:0:Default;", received("cat@jab"));
        // cat's kind 5 reply is what makes cat appear among the buddies.
        App.server.imAct(1, "cat@jab", "imma@jab", 5, "");
        assertEquals("Buddies;bob@jab;cat@jab;", buddies("Buddies;bob@jab;cat@jab;"));
        // Key 8 filters on "t", and only cat@jab contains a t.
        App.key('8');                       // filter "t"
        assertEquals("Buddies;cat@jab;", buddies("Buddies;cat@jab;"));
        // Key -8 clears the filter, which brings bob back.
        App.key(-8);
        assertEquals("Buddies;bob@jab;cat@jab;", buddies("Buddies;bob@jab;cat@jab;"));
    }

    @Test
    public void f_chatWithABuddyThenCloseIt() throws Exception {
        App.action(Canvas.DOWN);            // bob
        App.menu("Chat");
        App.waitFor(ChatScreen.class);
        // The composer opens as a TextBox. This waits up to 5 s for it.
        for (int i = 0; i < 50 && !(App.display().getCurrent() instanceof TextBox); i++) Thread.sleep(100);
        ((TextBox) App.display().getCurrent()).setString("how are you?"); // the composer is open: type, then Send
        // okCommand is not public, so it is read by reflection and sent straight to the composer,
        // as if Send were pressed.
        Field ok = TextInputScreen.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        LabeledTextField composer = App.waitFor(ChatScreen.class).composer;
        composer.commandAction((Command) ok.get(composer), composer.textBox);
        assertEquals("35:imma@jab:0:how are you?;", received("bob@jab"));
        App.server.imAct(1, "bob@jab", "imma@jab", 0, "fine thanks");
        String lines = "";
        for (int i = 0; i < 50 && lines.indexOf("fine") < 0; i++, Thread.sleep(100)) {
            lines = "";
            for (Object o : App.waitFor(ChatScreen.class).chatList.items) lines += ((ScrollText) o).getText() + ";";
        }
        // Your own line is labelled "me"; the other side's line is labelled with their handle.
        assertEquals("me: how are you?;bob@jab: fine thanks;", lines);
        App.action(Canvas.LEFT);            // the chats tab
        App.waitFor(ImChatScreen.class);
        assertEquals(1, BraveLioMIDlet.session.imState.getContactList().size());
        App.menu("End chat");
        App.waitFor(ImContactsScreen.class);
        // Ending the only chat leaves no chat listed.
        assertTrue(BraveLioMIDlet.session.imState.getContactList().isEmpty());
    }

    @Test
    public void g_blockAndDeleteImContacts() throws Exception {
        App.action(Canvas.DOWN);            // bob
        App.menu("Block IM contact");
        assertEquals("You have blocked bob@jab.", App.dialog());
        App.key(-6);
        Thread.sleep(2000);                 // the block reaches the server
        App.server.imAct(1, "bob@jab", "imma@jab", 0, "still there?");
        Thread.sleep(2500);
        // A line from a blocked buddy must not open a chat.
        assertNull(BraveLioMIDlet.session.imState.chats.get(BraveLioMIDlet.session.imState.findBuddy("bob@jab", account(0).id)));
        App.action(Canvas.DOWN);            // cat
        App.menu("Delete IM contact");
        App.key(-6);                        // Yes
        assertEquals("You have deleted cat@jab.", App.dialog());
        App.key(-6);
        // bob stays listed after being blocked; only the deleted cat goes.
        assertEquals("Buddies;bob@jab;", buddies("Buddies;bob@jab;"));
    }

    @Test
    public void h_statusShowsSignInStatesAndTheLastError() throws Exception {
        App.menu("Status");
        StatusScreen status = App.waitFor(StatusScreen.class);
        String shown = "";
        for (Object o : status.statusList.items) shown += (o instanceof ListRow ? ((ListRow) o).text + " " + ((ListRow) o).indent : ((ScrollText) o).getText()) + ";";
        // The ICQ refusal from test b is still the last error here, after the other tests in
        // between.
        assertEquals("Jabber 5;ICQ 3;Last error: Wrong IM username or password;", shown);
        App.key(-7);
        App.waitFor(ImContactsScreen.class);
    }

    @Test
    public void i_signOutThenDeleteAnAccount() throws Exception {
        App.action(Canvas.LEFT);
        App.waitFor(ImAccountsScreen.class);
        App.menu("Sign out");
        App.key(-6);                        // Yes
        awaitState(0, 0);
        // Signing out tells each buddy, so bob gets kind 3 with empty text.
        assertEquals("35:imma@jab:3:;", received("bob@jab")); // bob sees imma go offline
        App.action(Canvas.DOWN);            // ICQ
        App.menu("Delete");
        App.key(-6);                        // Yes
        assertEquals("You've deleted your ICQ details from talkbox", App.dialog());
        assertEquals(1, BraveLioMIDlet.session.imState.accounts.size());
    }

    @Test
    public void j_requestsMadeWhileSignedOutArePromptedInTurn() throws Exception {
        // These requests arrive while imma is signed out and must be prompted after the next
        // sign-in.
        for (String h : new String[] {"dan@jab", "eve@jab"}) App.server.imAct(1, h, "imma@jab", 3, "Default");
        Thread.sleep(3500);                 // the "deleted" notice goes
        App.menu("Sign in");
        App.waitFor(ImContactsScreen.class);
        // The prompts come one at a time, in the order the requests were sent.
        for (String h : new String[] {"dan@jab", "eve@jab"}) {
            Thread.sleep(2000);             // what the server sends has come
            assertTrue(App.dialog(), App.dialog().startsWith(h + " has added you to their"));
            App.key(-6);                    // Yes
        }
        assertEquals("Buddies;bob@jab;dan@jab;eve@jab;", buddies("Buddies;bob@jab;dan@jab;eve@jab;"));
    }

    @Test
    public void k_noToARequestPromptsTheNextOne() throws Exception {
        for (String h : new String[] {"cat@jab", "zed@jab"}) App.server.imAct(1, h, "imma@jab", 3, "Default");
        Thread.sleep(2000);
        assertTrue(App.dialog(), App.dialog().startsWith("cat@jab has added you to their"));
        App.key(-7);                        // No
        // Saying No brings up the next prompt at once.
        assertEquals("zed@jab has added you to their contact list. If you accept, they will be added to your IM contacts list", App.dialog());
        App.key(-6);                        // Yes
        assertEquals("You can start an IM chat with them at any time.", App.dialog());
        assertEquals("Buddies;bob@jab;dan@jab;eve@jab;zed@jab;", buddies("Buddies;bob@jab;dan@jab;eve@jab;zed@jab;"));
    }

    @Test
    public void l_endChatLeavesTheOtherChatListed() throws Exception {
        // Each incoming line opens its own chat, so two chats are listed.
        for (String h : new String[] {"dan@jab", "eve@jab"}) App.server.imAct(1, h, "imma@jab", 0, "hi");
        Thread.sleep(2000);
        App.action(Canvas.RIGHT);           // the chats tab
        App.waitFor(ImChatScreen.class);
        App.menu("End chat");               // the first of two
        App.waitFor(ImChatScreen.class);
        assertEquals(1, BraveLioMIDlet.session.imState.getContactList().size());
        App.menu("End chat");               // the one listed now
        App.waitFor(ImContactsScreen.class);
        assertTrue(BraveLioMIDlet.session.imState.getContactList().isEmpty());
    }

    @Test
    public void m_chatTabsWithNoChatTakeTheSessionsNews() throws Exception {
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);            // dan
        App.menu("Chat");
        LabeledTextField composer = App.waitFor(ChatScreen.class).composer;
        for (int i = 0; i < 50 && !(App.display().getCurrent() instanceof TextBox); i++) Thread.sleep(100);
        // backCommand is not public either; it leaves the composer without sending.
        Field back = TextInputScreen.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        composer.commandAction((Command) back.get(composer), composer.textBox);
        App.key(-7);                        // End chat
        App.waitFor(ImContactsScreen.class);
        App.action(Canvas.RIGHT);           // the chats tab, with none
        // Calls onError directly, the way the session reports a refused sign-in. The chats tab
        // must show the error even with no chat open.
        App.waitFor(ImChatScreen.class).onError((byte) 1, "Wrong IM username or password"); // as the session tells a refused sign-in
        assertEquals("Wrong IM username or password", App.dialog());
        App.key(-6);
        App.action(Canvas.RIGHT);           // the chat tab: dan's chat has ended
        App.waitFor(ChatScreen.class);
        App.server.imAct(1, "dan@jab", "imma@jab", 0, "back again");
        App.server.imAct(1, "eve@jab", "imma@jab", 0, "me too");
        // New lines must open chats again, for dan too, whose chat had ended.
        for (int i = 0; i < 50 && BraveLioMIDlet.session.imState.getContactList().size() < 2; i++) Thread.sleep(100);
        assertEquals(2, BraveLioMIDlet.session.imState.getContactList().size()); // eve's line too, after dan's
    }

    @Test
    public void n_yesThenNoToTheLastRequestNamesTheOneAdded() throws Exception {
        for (String h : new String[] {"fay@jab", "gus@jab"}) {
            App.server.addImAccount(1, h, "pass");
            App.server.imAct(1, h, "imma@jab", 3, "Default");
        }
        Thread.sleep(2000);
        assertTrue(App.dialog(), App.dialog().startsWith("fay@jab has added you to their"));
        App.key(-6);                        // Yes
        assertTrue(App.dialog(), App.dialog().startsWith("gus@jab has added you to their"));
        App.key(-7);                        // No
        // After Yes and then No to the last request, the dialog names the buddy who was added.
        assertEquals("fay@jab has been added to your contacts.", App.dialog());
    }
}
