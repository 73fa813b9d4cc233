/*
 * Builds a sorted record store from the phone's contact list, with one entry per contact that has
 * a phone number, holding a name-based alias and one chosen number. The store is opened under a
 * fixed name and emptied first, then contacts are read one at a time through the PIM API. Another
 * thread can set running to false to stop the loop after the current contact. Every return leaves
 * running set back to true, so the next import starts unblocked.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.rms.RecordStoreException;

public class ContactImporter
{
    // the import loop keeps going only while this stays true
    public static boolean running = true;

    /**
     * Returns null when the store cannot be created or when contact access raises
     * SecurityException. Otherwise it returns the store, which may be partial when the contact
     * list fails to open or enumerate, or when the import is stopped.
     */
    public static IndexedRecordStore importContacts() {
        // table for storing IDs/aliases
        running = true;
        SortedRecordStore contactLookup = null;

        try
        {
            contactLookup = SortedRecordStore.create("tempstore", new ContactEntry2(-1, -1, -1L), true);
            // the store outlives an import: start without the last import's contacts
            while (contactLookup.getTypeCount() > 0) {
                contactLookup.remove((byte) 0, 0);
            }
        } catch (RecordStoreException e)
        {
            // A failure while creating leaves contactLookup null, so the method returns null
            // below. A failure while emptying leaves it set, and the import continues with
            // whatever old entries remain.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (CorruptStoreException e)
        {
            e.printStackTrace();
        }
        if (contactLookup == null) {
            return null;
        }

        PIMList pimList = null;

        PIMItem curItem;

        try
        {
            // The contacts are only read, so opening the list read-only is enough.
            pimList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);

        } catch (SecurityException e)
        {
            e.printStackTrace();
            running = true;
            return null;
        } catch (PIMException e)
        {
            e.printStackTrace();
            running = true;
            // When the list cannot be opened, the emptied store is returned rather than null. Only
            // SecurityException, above, yields null.
            return(contactLookup);
        }

        // lookup for phone numbers & IDs/aliases

        Enumeration contactEnum;

        try
        {
            contactEnum = pimList.items();
            while (contactEnum.hasMoreElements())
            {

                // The flag is checked once per contact. Entries already merged stay in the store
                // that is returned.
                if (!running) {
                    running = true;
                    return(contactLookup);
                }

                curItem = (Contact)contactEnum.nextElement();

                // calculate alias

                String firstName;

                // getStringArray throws IndexOutOfBoundsException when the contact has no NAME
                // value. That case is treated like a missing given name.
                try {
                firstName = curItem.getStringArray(Contact.NAME, 0)[Contact.NAME_GIVEN];
                } catch (IndexOutOfBoundsException e) {
                    firstName = null;
                }

                String lastName;

                try {
                    lastName = curItem.getStringArray(Contact.NAME, 0)[Contact.NAME_FAMILY];
                } catch (IndexOutOfBoundsException e) {
                    lastName = null;
                }

                // Example: given "Ann" and family "Lee" give "Ann Lee", only "Lee" gives "Lee",
                // and no name parts give "".
                String displayName = "";

                if (firstName != null) displayName += firstName;

                if (lastName != null) {
                    if (displayName.length() != 0) {
                        displayName += " ";
                    }

                    displayName += lastName;

                }

                ContactEntry2 newEntry = new ContactEntry2(-1, -1, -1L);

                newEntry.alias = displayName;

                int numberFields = curItem.countValues(Contact.TEL);

                String phoneNumber = "";

                // default will be the last number, but try to match on UK mobile...

                for (int i = 0; i < numberFields; i++) {
                    String number = (curItem.getString(Contact.TEL, i));

                    // Takes the first number that starts with +44, 07 or 44 and stops there. If
                    // none matches, the last number wins. Example: with numbers "0161…" then
                    // "07…", the second is used; with "0161…" then "0208…", "0208…" is used.
                    if (number.startsWith("+44") || number.startsWith("07") || number.startsWith("44"))
                    {
                        phoneNumber = number;
                        break;
                    } else {
                        phoneNumber = number;
                    }

                }

                if (phoneNumber == null) continue;

                // A contact with no TEL values keeps the empty string and is not stored.
                if (phoneNumber.length() == 0) continue;

                newEntry.number = phoneNumber;

                try
                {
                    // Counts the stored entries whose column-0 value equals this entry's, using
                    // the same bound for both ends of the range. With two such entries already
                    // stored, the alias gets "(2)" appended.
                    int matches =  contactLookup.countInRange((byte)0, newEntry.getValue((byte)0), newEntry.getValue((byte)0) );

                        if (matches > 0) {
                        newEntry.alias += "(" + matches + ")";
                    }

                    contactLookup.addOrMerge(newEntry);

                } catch (IOException e)
                {
                    // A store error affects only this contact. It is printed, and the loop goes on
                    // with the next contact.
                    e.printStackTrace();
                } catch (RecordStoreException e)
                {
                    e.printStackTrace();
                } catch (CorruptStoreException e)
                {
                    e.printStackTrace();
                }

            }
        } catch (PIMException e)
        {

            // An enumeration failure ends the loop but still returns what was stored so far.
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            running = true;
            return null;
        }

        running = true;
        return(contactLookup);
    }

}
