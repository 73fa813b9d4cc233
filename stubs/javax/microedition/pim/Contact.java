/* Stand-in for JSR-75 (the device phonebook), which MicroEmulator 2.0.4 lacks. */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int NAME = 106;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int TEL = 115;
}
