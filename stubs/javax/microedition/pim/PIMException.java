/* Stand-in for JSR-75 (the device phonebook), which MicroEmulator 2.0.4 lacks. */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
