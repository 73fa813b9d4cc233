/*
 * Stand-in for the device phonebook (JSR-75 PIM), which MicroEmulator 2.0.4 lacks.
 * The contact list is read from a plain text file named by the system property
 * bravelio.phonebook, one entry a line: given name, family name, then phone numbers,
 * separated by commas. With no such file the list cannot be opened (PIMException).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM();
    }

    public PIMList openPIMList(int type, int mode) throws PIMException {
        final Vector entries = new Vector();
        String file = System.getProperty("bravelio.phonebook");
        if (file == null) {
            throw new PIMException("no phonebook");
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().length() > 0) {
                    entries.addElement(new Entry(line.split(",")));
                }
            }
            in.close();
        } catch (IOException e) {
            throw new PIMException(e.getMessage());
        }
        return new ContactList() {
            public Enumeration items() {
                return entries.elements();
            }
        };
    }

    static class Entry implements Contact {
        private final String[] fields;

        Entry(String[] fields) {
            this.fields = fields;
        }

        /**
         * Ignores field and index: any field gives the name array, family then given, where JSR-75
         * returns the field asked for.
         */
        public String[] getStringArray(int field, int index) {
            return new String[] {fields.length > 1 ? fields[1].trim() : "", fields[0].trim()};
        }

        public int countValues(int field) {
            return field == TEL ? Math.max(0, fields.length - 2) : 1;
        }

        public String getString(int field, int index) {
            return fields[2 + index].trim();
        }
    }
}
