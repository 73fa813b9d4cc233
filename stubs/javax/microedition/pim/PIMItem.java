/* Stand-in for JSR-75 (the device phonebook), which MicroEmulator 2.0.4 lacks. */
package javax.microedition.pim;

public interface PIMItem {
    String[] getStringArray(int field, int index);

    int countValues(int field);

    String getString(int field, int index);
}
