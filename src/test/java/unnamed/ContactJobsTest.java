package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

/** The contact jobs from the main menu's Contacts cell, for cora, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactJobsTest {
    /**
     * Id of the first user found; b_ checks that the contact added from the search matches it.
     */
    static AppInstanceId davina0;

    /** Signs a user up on the server; returns their id. */
    static AppInstanceId user(String name) throws Exception {
        DataInputStream answer = App.server.signUp(name, "pw", "+4470", name + "@example.com").body();
        // The sign-up answer holds a byte and a string, then the id. Only as far as the id is
        // read.
        answer.readByte();
        answer.readUTF();
        return new AppInstanceId(answer);
    }

    /** cora's contacts: dave (a bravelio user she messaged, with a profile and photo) and emma (by hand); users davina0..11. */
    @BeforeClass
    public static void signUp() throws Exception {
        App.start();
        // dave is 501 and emma 502; d_ expects emma's invitee to be AppInstanceId(1, 1, 502).
        ContactEntry2 dave = new ContactEntry2(1, 1, 501);
        // Type 2 with a contactId: dave shows in the tt friends tab, and emma, made by hand, does
        // not.
        dave.type = 2;
        dave.tag = "dave";
        dave.contactId = user("dave");
        // lastSent makes dave the only one in the recent tab in a_.
        dave.lastSent = 1000;
        App.server.hold("cora", dave);
        ContactEntry2 emma = new ContactEntry2(1, 1, 502);
        emma.alias = "emma";
        emma.number = "+4479990";
        App.server.hold("cora", emma);
        UserProfile profile = new UserProfile(dave.contactId);
        profile.displayName = "Dave Dee";
        profile.location = "Leeds";
        profile.about = "I like boats";
        App.server.hold("dave", profile);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 83 × 125 is what e_ checks the profile image against.
        ImageIO.write(new BufferedImage(83, 125, BufferedImage.TYPE_INT_RGB), "png", png);
        App.server.uploadPhoto("dave", png.toByteArray());
        davina0 = user("davina0");
        // davina0..11: 12 names with "davi" in them, two more than the page of 10 that b_ checks.
        for (int i = 1; i < 12; i++) user("davina" + i);
        // This leaves cora on the main menu, where the chain of tests starts.
        App.signUp("cora");
    }



    /** cora's contact of that name on the server once its status is as given (-1: any), waiting up to 5 s; else null. */
    static ContactEntry2 onServer(String name, int status) throws Exception {
        // The sleep sits in the update, so each failed pass waits 100 ms; 50 passes make 5 s. The
        // result is also null when no contact ever has that name.
        for (int i = 0; i < 50; i++, Thread.sleep(100)) {
            for (StoredObject o : App.server.held("cora")) {
                if (o instanceof ContactEntry2 && ((ContactEntry2) o).describe().equals(name)
                        && (status < 0 || ((ContactEntry2) o).status == status)) return (ContactEntry2) o;
            }
        }
        return null;
    }

    /** The last invitation cora sent, as the server holds it. */
    static InviteMessage invite() throws Exception {
        // Gives the invitation 1.5 s to reach the server. When there are several, the last
        // InviteMessage held wins.
        Thread.sleep(1500);
        InviteMessage last = null;
        for (StoredObject o : App.server.held("cora")) {
            if (o instanceof InviteMessage) last = (InviteMessage) o;
        }
        return last;
    }

    /** The names the screen's list shows. */
    static String names(ContactsScreen s) {
        String all = "";
        for (int i = 0; i < s.model.getCount(); i++) {
            Object o = s.model.getObject(i);
            // e.g. "dave;emma;", trailing ";" included. Rows that are not contacts show by
            // toString.
            all += (o instanceof ContactEntry2 ? ((ContactEntry2) o).describe() : o) + ";";
        }
        return all;
    }

    /** Presses LEFT or RIGHT and returns the tab that opens. */
    static ContactsScreen tab(int action) throws Exception {
        App.action(action);
        return App.waitFor(ContactsScreen.class);
    }

    @Test
    public void a_browseAndFilter() throws Exception {
        // Tests run in name order, each starting from the screen the one before left.
        App.action(Canvas.FIRE);                // Contacts: "recent", as dave was messaged
        ContactsScreen s = App.waitFor(ContactsScreen.class);
        assertTrue(s.model instanceof RecentContactsList);
        assertEquals("dave;", names(s));
        s = tab(Canvas.LEFT);                   // all
        assertEquals("dave;emma;", names(s));
        // As on a phone keypad, '3' once is "d" and twice is "e" (see c_).
        App.key('3');                           // filter "d"
        assertEquals("d", s.filterField.getText());
        assertEquals("dave;", names(s));
        App.key(-8);
        s = tab(Canvas.LEFT);                   // tt friends
        assertEquals("dave;", names(s));
        s = tab(Canvas.LEFT);                   // my web: none, the "coming soon" text
        assertTrue(s.model instanceof WebContactList);
        assertTrue(s.content.items.elementAt(1) instanceof ScrollText);
        // the server keeps more contacts than the device: nothing in the client sets this count, the test does
        Configuration.getInstance().cacheSize = 5;
        tab(Canvas.RIGHT);
        s = tab(Canvas.RIGHT);                  // all, headed by "Archived contacts"
        // FIRE on the header opens the archived list, a PagedList.
        App.action(Canvas.FIRE);
        Thread.sleep(1500);
        s = App.waitFor(ContactsScreen.class);
        assertTrue(s.model instanceof PagedList);
        assertEquals("dave;emma;", names(s));
        // Back to 0, so later tests see no archive until m_ sets it again.
        Configuration.getInstance().cacheSize = 0;
        App.key(-7);
        App.waitFor(ContactsScreen.class);
        App.key(-7);                            // Home
        App.waitFor(MainMenuScreen.class);
    }

    @Test
    public void b_findAndAddUser() throws Exception {
        App.action(Canvas.FIRE);
        App.waitFor(ContactsScreen.class);
        App.menu("Add contact");
        App.waitFor(AddContactScreen.class);
        App.key(-6);                            // find
        App.waitFor(SearchScreen.class);
        App.type("da");
        App.key(-6);
        // Two characters are refused; "davi" below is accepted.
        assertEquals("Search terms must have at least 3 characters", App.dialog());
        App.key(-6);
        App.type("davi");
        App.key(-6);
        SearchContactScreen found = App.waitFor(SearchContactScreen.class);
        Thread.sleep(1500);
        // All 12 davinas are counted, and 10 are loaded on the first page.
        assertEquals(12, found.resultList.source.getCount());
        assertEquals(10, ((ContactSearch) found.resultList.source).pageItems.size());
        App.menu("View profile");
        App.waitFor(ContactScreen.class);
        App.key(-7);
        App.waitFor(SearchContactScreen.class);
        App.menu("Add contact");
        assertEquals("davina0 has been added to your list of ttfriends.", App.dialog());
        assertTrue(onServer("davina0", -1).contactId.matches(davina0));
        // cora's contacts now: dave, emma and davina0.
        assertEquals(3, BraveLioMIDlet.session.contactStore.getTypeCount());
        App.key(-6);
        App.key(-7);                            // leave the search
        App.waitFor(AddContactScreen.class);
        App.key(-7);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void c_addByHandAndEdit() throws Exception {
        App.menu("Add contact");
        App.waitFor(AddContactScreen.class);
        App.action(Canvas.DOWN);                // add manually
        App.key(-6);
        App.waitFor(ContactEditScreen.class);
        App.type("fred");
        App.action(Canvas.DOWN);
        App.type("+4475551");
        App.action(Canvas.DOWN);
        // No "@", so the email check fails.
        App.type("fred.example.com");
        App.key(-6);                            // Done
        assertEquals("Your email address seems to be wrong. Check that you entered it correctly.", App.dialog());
        App.key(-6);
        App.type("fred@example.com");
        App.key(-6);
        assertEquals("Invite fred to bravelio?", App.dialog());
        App.key(-7);                            // not now
        assertEquals("fred@example.com", onServer("fred", -1).email);

        ContactsScreen s = App.waitFor(ContactsScreen.class);
        App.key('3');
        App.key('3');                           // filter "e"
        assertEquals("emma;", names(s));
        App.action(Canvas.FIRE);                // edit emma
        App.waitFor(ContactEditScreen.class);
        App.type("emma b");
        App.action(Canvas.DOWN);
        // No leading "+", so not in international format.
        App.type("0779");
        App.key(-7);                            // Back saves
        assertEquals("Your phone number seems to be wrong. Check that you entered it correctly. "
                + "Remember it must be in international format.", App.dialog());
        App.key(-6);
        App.type("+44779");
        App.key(-7);
        App.waitFor(ContactsScreen.class);
        assertEquals("+44779", onServer("emma b", -1).number);
        App.key(-8);
    }

    @Test
    public void d_blockUnblockInviteDelete() throws Exception {
        ContactsScreen s = App.waitFor(ContactsScreen.class);
        // The all tab now: davina0 from b_, emma renamed and fred added in c_.
        assertEquals("dave;davina0;emma b;fred;", names(s));
        App.menu("Block");                          // dave
        // Block gives status 8, Unblock 0; onServer waits for each.
        assertEquals(8, onServer("dave", 8).status);
        App.menu("Unblock");
        assertEquals(0, onServer("dave", 0).status);
        App.action(Canvas.DOWN);
        // Two steps from dave, past davina0.
        App.action(Canvas.DOWN);                // emma b
        App.menu("Invite to bravelio");
        assertEquals("Invite emma b to bravelio?", App.dialog());
        App.key(-6);
        assertTrue(invite().invitees[0].matches(new AppInstanceId(1, 1, 502)));
        App.key(-6);
        App.menu("Delete contact");
        assertEquals("Are you sure you want to delete emma b?", App.dialog());
        App.key(-6);
        assertEquals("emma b has been deleted.", App.dialog());
        App.key(-6);
        assertEquals("dave;davina0;fred;", names(s));
        // The deletion may reach the server after the dialog, so up to 3 s more before the check.
        for (int i = 0; i < 30 && onServer("emma b", -1) != null; i++) Thread.sleep(100);
        assertEquals(null, onServer("emma b", -1));
    }

    @Test
    public void e_viewProfile() throws Exception {
        // After the deletion, two UPs reach dave at the top.
        App.action(Canvas.UP);
        App.action(Canvas.UP);                  // dave
        App.menu("View profile");
        ContactScreen p = App.waitFor(ContactScreen.class);
        Thread.sleep(1500);
        assertNotSame(BraveLioMIDlet.blankImage, p.imageItem.getImage());
        assertEquals(83, p.imageItem.getImage().getWidth());
        assertEquals(125, p.imageItem.getImage().getHeight());
        String fields = "";
        for (Object o : p.screen.items) {
            if (o instanceof LabeledTextField) fields += ((LabeledTextField) o).getText() + ";";
        }
        assertEquals("Dave Dee;Leeds;I like boats;", fields);
        App.key(-7);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void f_importFromPhonebook() throws Exception {
        App.menu("Add contact");
        App.waitFor(AddContactScreen.class);
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);                // import, with no phonebook
        App.key(-6);
        assertEquals("We have found no contacts to import.", App.dialog());
        App.key(-6);
        File book = File.createTempFile("phonebook", ".txt");
        book.deleteOnExit();
        // Gina has no "+"; Hal has two numbers, 01234 and 07700002; Ivy is never marked. Expected:
        // +447700001, +447700002, and nothing for Ivy.
        Files.write(book.toPath(), "Gina,Gee,447700001\nHal,Aitch,01234,07700002\nIvy,Eye,+447700003\n".getBytes());
        // The import reads this property; unset, the first try above found nothing.
        System.setProperty("bravelio.phonebook", book.getPath());
        App.key(-6);
        ContactImportScreen imp = App.waitFor(ContactImportScreen.class);
        assertEquals(3, imp.contactModel.getCount());
        App.action(Canvas.FIRE);                // mark Gina
        App.action(Canvas.DOWN);
        App.menu("Select");                         // mark Hal
        App.menu("Done");
        assertEquals("Import 2 contacts from your phonebook?", App.dialog());
        App.key(-6);
        Thread.sleep(1000);
        App.key(-6);                            // imported
        App.key(-6);                            // international codes
        assertEquals("Invite contacts that are not already members to join pocketchat?", App.dialog());
        App.key(-6);
        assertEquals("We have invited your contacts to join bravelio!", App.dialog());
        assertEquals("+447700002", onServer("Hal Aitch", -1).number);
        assertEquals("+447700001", onServer("Gina Gee", -1).number);
        InviteMessage sent = invite();
        assertEquals(2, sent.invitees.length);
        // Gina comes first of the two invitees.
        assertTrue(sent.invitees[0].matches(onServer("Gina Gee", -1).payload));
        assertEquals(null, onServer("Ivy Eye", -1));
    }

    @Test
    public void g_contactsAndRecentSurviveARestart() throws Exception {
        // Waits up to 5 s.
        for (int i = 0; i < 50 && BraveLioMIDlet.canvas.top() instanceof SlidingPanel; i++) Thread.sleep(100); // the invitation's note closes
        App.key('3');                           // filter "d"
        // With filter "d": UP selects dave, then DOWN selects davina0.
        for (int i = 0; i < 2; i++) {           // dave, then davina0 (added on the phone)
            App.action(i == 0 ? Canvas.UP : Canvas.DOWN);
            App.menu("New message");
            App.waitFor(MessageComposer.class);
            App.action(Canvas.DOWN);
            App.type("hi");
            App.menu("Send message");
            App.key(-6);                        // Yes
            assertEquals("This message has been sent.", App.dialog());
            App.key(-6);
            App.waitFor(ContactsScreen.class);
        }
        // RMS is kept, so the login asks only for the password.
        App.restart(false);
        App.waitFor(LoginScreen.class);
        App.type("secret");                     // the password
        App.key(-6);
        App.waitFor(MainMenuScreen.class);
        Thread.sleep(2000);
        App.action(Canvas.FIRE);
        App.waitFor(ContactsScreen.class);
        // Most recently messaged first, so davina0 now comes before dave.
        assertEquals("davina0;dave;", names(App.waitFor(ContactsScreen.class))); // recent
        assertEquals("dave;davina0;fred;Gina Gee;Hal Aitch;", names(tab(Canvas.LEFT)));
    }

    @Test
    public void h_anImportedLocalNumberIsInternationalSoItsDetailsCloseWithBack() throws Exception {
        // Four DOWNs from dave: davina0, fred, Gina Gee, Hal Aitch.
        for (int i = 0; i < 4; i++) App.action(Canvas.DOWN);   // Hal Aitch, 07700002 in the phonebook
        App.action(Canvas.FIRE);
        App.waitFor(ContactEditScreen.class);
        // Had the number stayed 07700002, Back would bring up c_'s international-format dialog
        // instead of the list.
        App.key(-7);                            // Back saves
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void i_quickPressesDownTheFoundUsersShowEachOnce() throws Exception {
        App.menu("Add contact");
        App.waitFor(AddContactScreen.class);
        App.key(-6);                            // find
        App.waitFor(SearchScreen.class);
        App.type("davi");
        App.key(-6);
        ContactSearch search = (ContactSearch) App.waitFor(SearchContactScreen.class).resultList.source;
        // Up to 5 s for the first page of 10.
        for (int i = 0; i < 50 && search.pageItems.size() < 10; i++) Thread.sleep(100);
        final int down = BraveLioMIDlet.canvas.getKeyCode(Canvas.DOWN);
        // All 11 presses run in one event-thread task, before any page answer; the rows must still
        // come out in order, each once.
        App.display().callSerially(() -> { for (int i = 0; i < 11; i++) BraveLioMIDlet.canvas.keyPressed(down); }); // faster than the server answers
        Thread.sleep(1500);
        String names = "", all = "";
        for (int i = 0; i < 12; i++) {
            Object row = search.getObject(i);
            // A missing row prints "null" and fails the comparison.
            names += (row == null ? null : ((ContactRecord2) row).displayName) + ";";
            all += "davina" + i + ";";
        }
        assertEquals(all, names);
        App.key(-7);                            // leave the search
        App.waitFor(SearchScreen.class);
        App.key(-7);
        App.waitFor(AddContactScreen.class);
        App.key(-7);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void j_aSecondImportOffersEachPhonebookContactOnce() throws Exception {
        App.menu("Add contact");
        App.waitFor(AddContactScreen.class);
        App.action(Canvas.DOWN);
        App.action(Canvas.DOWN);                // import, from the phonebook of f_
        App.key(-6);
        // Still 3 after f_ imported two of them: none is offered twice.
        assertEquals(3, App.waitFor(ContactImportScreen.class).contactModel.getCount());
        App.key(-7);                            // Cancel
        App.waitFor(AddContactScreen.class);
        App.key(-7);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void k_aSwipeToTheRightTurnsToTheTabOnTheLeftThoughItDriftsUp() throws Exception {
        App.display().callSerially(new Runnable() {
            public void run() {
                // +60 across and -10 up: mostly rightward, drifting up.
                BraveLioMIDlet.canvas.pointerPressed(60, 200);
                BraveLioMIDlet.canvas.pointerDragged(120, 190);
                BraveLioMIDlet.canvas.pointerReleased(120, 190);
            }
        });
        Thread.sleep(1000);
        // tt friends: only the bravelio users.
        assertEquals("dave;davina0;", names(App.waitFor(ContactsScreen.class)));   // tt friends, left of all
    }

    @Test
    public void l_blockingFromAProfileShowsTheProfileAgain() throws Exception {
        App.menu("View profile");               // dave
        App.waitFor(ContactScreen.class);
        Thread.sleep(1500);
        App.menu("Block");
        assertEquals(8, onServer("dave", 8).status);
        App.key(-7);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void m_withArchivedContactsTheRecipientsScreenTicksThemAll() throws Exception {
        Configuration.getInstance().cacheSize = 50; // as in a_: the server keeps more contacts than the device
        App.menu("New message");
        App.waitFor(MessageComposer.class);
        App.action(Canvas.FIRE);                // "to:"
        AddRecipientsScreen to = App.waitFor(AddRecipientsScreen.class);
        Configuration.getInstance().cacheSize = 0;
        // Every contact, archived ones included, becomes a recipient parameter.
        assertEquals(BraveLioMIDlet.session.contactStore.getTypeCount(), to.params.size());
    }
}
