package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.bravelio.midlet.BraveLioMIDlet;

import server.StubServer;

/** The contacts' groups tab: create a group, expand it, rename it, manage its members, message it, delete it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupJobsTest {

    /** Signs a user up on the server and holds them there as one of zoe's tt friends; returns their user id. */
    static AppInstanceId ttFriend(String name, long n) throws Exception {
        // Phone "+44" + n. n is also the contact's third id part, so each friend needs its own n.
        java.io.DataInputStream answer = App.server.signUp(name, "secret", "+44" + n, name + "@example.com").body();
        answer.readByte();
        answer.readUTF();
        // Type 2, as for dave in ContactJobsTest: a tt friend.
        ContactEntry2 friend = new ContactEntry2(4, 1, n);
        friend.type = 2;
        friend.tag = name;
        friend.contactId = new AppInstanceId(answer);
        App.server.hold("zoe", friend);
        return friend.contactId;
    }

    /** Presses OK (or Yes) on the dialog that comes up; returns its text. */
    static String ok() throws Exception {
        // Waits up to 10 s for the dialog; presses -6 and returns null even if none came.
        String text = App.dialog();
        App.key(-6);
        return text;
    }

    /** Says no to the prompts of a sign-in: add an IM account? import contacts? */
    static void noThanks() throws Exception {
        // At most two prompts; stops as soon as none is on top.
        for (int i = 0; i < 2 && ((BaseCanvas) BraveLioMIDlet.canvas).top() instanceof SlidingPanel; i++) {
            App.key(-7);
            Thread.sleep(500);
        }
    }

    /** The names of the rows, once the list has that many rows (groups, members), waiting up to 10 s. */
    static List<String> rows(ItemSource list, int count) throws Exception {
        // Waits until there are count rows and the last one is loaded. count must be at least 1,
        // since getObject(count - 1) is read. After 10 s it returns whatever is there, and the
        // assertion shows it.
        for (int i = 0; i < 100 && (list.getCount() != count || list.getObject(count - 1) == null); i++) Thread.sleep(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getObject(i);
            // Rows that are ContactEntry2 are named by describe, other rows by displayName.
            names.add(row instanceof ContactEntry2 ? ((ContactEntry2) row).describe() : row == null ? null : ((ContactRecord2) row).displayName);
        }
        return names;
    }

    /** The groups tab, from the main menu. */
    static ContactsScreen groupsTab() throws Exception {
        App.waitFor(MainMenuScreen.class);
        App.action(Canvas.FIRE);                // Contacts
        App.waitFor(ContactsScreen.class);
        // Two RIGHTs from the tab Contacts opens on.
        App.action(Canvas.RIGHT);
        App.action(Canvas.RIGHT);               // groups
        // The tab being left is a ContactsScreen too and would satisfy waitFor at once; the pause
        // lets the groups tab reach the top.
        Thread.sleep(300);
        return App.waitFor(ContactsScreen.class);
    }

    /** Starts the program again (on a new phone: with empty stores); zoe signs in, and the phone syncs with the server. */
    static void restart(boolean newPhone) throws Exception {
        App.restart(newPhone);
        if (newPhone) {
            // A new phone has empty stores, so the connect screen comes back and zoe's name is
            // needed as well as her password.
            App.waitFor(ConnectScreen.class);
            Thread.sleep(1000);
            App.key(-6);                        // connected: OK
            App.waitFor(WelcomeScreen.class);
            App.action(Canvas.FIRE);            // login
            App.waitFor(ServerImageScreen.class);
            App.key(-6);
            App.waitFor(LoginScreen.class);
            App.type("zoe");
            App.action(Canvas.DOWN);
        }
        App.waitFor(LoginScreen.class);
        App.type("secret");
        App.key(-6);                            // OK
        App.waitFor(MainMenuScreen.class);
        // 3 s for the sync before the prompts are answered.
        Thread.sleep(3000);                     // the sync
        noThanks();
    }

    @BeforeClass
    public static void signUpWithThreeTtFriends() throws Exception {
        // Its own server before App.start, which then keeps it, so the tt friends are held before
        // zoe signs up.
        App.server = new StubServer(0, null);
        new Thread(App.server).start();
        ttFriend("ann", 1);
        ttFriend("bob", 2);
        ttFriend("cat", 3);
        App.start();
        App.signUp("zoe");
        // Up to 10 s for ann, bob and cat to sync.
        for (int i = 0; i < 100 && BraveLioMIDlet.session.contactStore.getTypeCount() < 3; i++) Thread.sleep(100);
    }

    @Test
    public void a_refusesToFormAGroupWithNobodyInIt() throws Exception {
        ContactsScreen contacts = groupsTab();
        App.menu("Create group");
        App.waitFor(GroupNameScreen.class);
        App.type("empty");
        App.key(-6);                            // Done
        GroupCreateScreen create = App.waitFor(GroupCreateScreen.class);
        App.menu("Done");
        assertEquals("You need to select at least one person to be in your new group.", ok());
        App.key(-7);                            // Cancel
        App.waitFor(GroupNameScreen.class);
        App.key(-7);                            // Back
        contacts = App.waitFor(ContactsScreen.class);
        // An empty groups tab is a single row whose name reads null; every list below ends with
        // it.
        assertEquals(Arrays.asList((String) null), rows(contacts.model, 1));
    }

    @Test
    public void b_createsAGroupOfTtFriendsThatExpandsToItsMembersAndCollapses() throws Exception {
        ContactsScreen contacts = App.waitFor(ContactsScreen.class);
        App.menu("Create group");
        App.waitFor(GroupNameScreen.class);
        App.type("team");
        App.key(-6);                            // Done
        GroupCreateScreen create = App.waitFor(GroupCreateScreen.class);
        // ann first, then DOWN to bob.
        App.menu("Select");                 // ann
        App.action(Canvas.DOWN);
        App.menu("Select");                 // bob
        App.menu("Done");
        ok();                                   // form team group with these 2 ttfriends? Yes
        contacts = App.waitFor(ContactsScreen.class);
        ok();                                   // a group is born
        assertEquals(Arrays.asList("team", null), rows(contacts.model, 2));
        App.menu("Expand group");
        assertEquals(Arrays.asList("team", "ann", "bob", null), rows(contacts.model, 4));
        App.menu("Collapse group");
        assertEquals(Arrays.asList("team", null), rows(contacts.model, 2));
    }

    @Test
    public void c_renamesAddsAndRemovesMembersAndKeepsThemAfterARestart() throws Exception {
        ContactsScreen contacts = App.waitFor(ContactsScreen.class);
        App.menu("Manage group");
        GroupEditScreen edit = App.waitFor(GroupEditScreen.class);
        assertEquals(Arrays.asList("ann", "bob"), rows(edit.panel.source, 2));
        App.menu("Edit group name");
        App.waitFor(GroupNameScreen.class);
        App.type("crew");
        App.key(-6);                            // Done
        ok();                                   // group renamed
        edit = App.waitFor(GroupEditScreen.class);
        assertEquals(Arrays.asList("ann", "bob"), rows(edit.panel.source, 2));
        App.menu("Add to group");
        GroupCreateScreen create = App.waitFor(GroupCreateScreen.class);
        App.action(Canvas.DOWN);
        // Two DOWNs past ann and bob to cat.
        App.action(Canvas.DOWN);
        App.menu("Select");                 // cat
        App.menu("Done");
        assertEquals("crew group has grown by 1 ttfriends", ok());
        edit = App.waitFor(GroupEditScreen.class);
        assertEquals(Arrays.asList("ann", "bob", "cat"), rows(edit.panel.source, 3));
        App.menu("Remove contact");         // ann
        ok();                                   // are you sure? Yes
        ok();                                   // ttfriend removed
        assertEquals(Arrays.asList("bob", "cat"), rows(edit.panel.source, 2));
        App.key(-7);                            // Back

        restart(false);
        contacts = groupsTab();
        App.menu("Expand group");
        assertEquals(Arrays.asList("crew", "bob", "cat", null), rows(contacts.model, 4));
    }

    @Test
    public void d_newMessageOnAGroupIsAddressedToItAndReachesItsMembers() throws Exception {
        ContactsScreen contacts = App.waitFor(ContactsScreen.class);
        ContactEntry2 group = (ContactEntry2) contacts.model.getObject(0);
        App.menu("New message");
        MessageComposer composer = App.waitFor(MessageComposer.class);
        assertEquals(1, composer.recipients.size());
        // One recipient, the group itself, keyed by the group's payload rather than by its
        // members.
        assertEquals("crew", ((ContactState) composer.recipients.get(group.payload)).displayName);
        App.action(Canvas.DOWN);
        App.type("lunch?");
        App.menu("Send message");
        App.key(-6);                            // Yes
        assertEquals("This message has been sent.", ok());
        // bob and cat, the members left after c_, must each get the body.
        for (String member : new String[] {"bob", "cat"}) assertEquals("lunch?", MessagingJobsTest.message(member, "lunch?").body);
        App.waitFor(ContactsScreen.class);
    }

    @Test
    public void e_deletesAGroupEverywhere() throws Exception {
        ContactsScreen contacts = App.waitFor(ContactsScreen.class);
        App.menu("Delete group");
        assertEquals("Are you sure you want to delete crew group?", ok());
        ok();                                   // group deleted
        assertEquals(Arrays.asList((String) null), rows(contacts.model, 1));
        // A new phone has wiped stores, so an empty tab shows the deletion is held on the server
        // too.
        restart(true);
        contacts = groupsTab();
        assertEquals(Arrays.asList((String) null), rows(contacts.model, 1));
    }

    @Test
    public void f_aManyMemberGroupPagesOnceOnQuickPressesAndFromItsFirstMemberAfterARemoval() throws Exception {
        // A group held straight on the server: type 3, id 900, contactId 901. Its memberships are
        // 910..918 and the members' numbers 10..18.
        ContactEntry2 group = new ContactEntry2(4, 1, 900L);
        group.type = 3;
        group.tag = "many";
        group.contactId = new AppInstanceId(4, 1, 901L);
        App.server.hold("zoe", group);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            all.add("mem" + i);
            GroupMembership member = new GroupMembership(4, 2, 910L + i);
            member.groupOid = group.payload;
            member.memberOid = ttFriend("mem" + i, 10 + i);
            member.status = 1;
            App.server.hold("zoe", member);
        }
        restart(false);
        groupsTab();
        App.menu("Manage group");
        GroupEditScreen edit = App.waitFor(GroupEditScreen.class);
        // Up to 10 s until row 6 is loaded.
        for (int i = 0; i < 100 && edit.panel.source.getObject(6) == null; i++) Thread.sleep(100);
        final int down = BraveLioMIDlet.canvas.getKeyCode(Canvas.DOWN);
        // Eight presses from the first member reach the ninth, all queued before any page answer.
        App.display().callSerially(() -> { for (int i = 0; i < 8; i++) BraveLioMIDlet.canvas.keyPressed(down); }); // faster than the server answers
        // rows waits for 9 rows; a set of those 9 equal to 9 distinct names means each shows once
        // and none is null.
        assertEquals(new HashSet<>(all), new HashSet<>(rows(edit.panel.source, 9)));
        // The member selected after the presses is the one removed; the other 8 must remain.
        all.remove(((ContactRecord2) edit.panel.source.getObject(edit.panel.getIndex2())).displayName);
        App.menu("Remove contact");
        ok();                                   // are you sure? Yes
        ok();                                   // ttfriend removed
        assertEquals(new HashSet<>(all), new HashSet<>(rows(edit.panel.source, 8)));
    }
}
