/* Stand-in for JSR-75 (the device phonebook), which MicroEmulator 2.0.4 lacks. */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Declares only items(); the JSR-75 PIMList also has close, getName and more.
 */
public interface PIMList {
    Enumeration items() throws PIMException;
}
