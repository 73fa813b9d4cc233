package unnamed;

import java.util.Hashtable;

/**
 * Hands out the ids under which screens are opened through the canvas'
 * onCommand. The ids start above every command code the screens use.
 */
public class CallbackRegistry {
    private static CallbackRegistry instance = null;
    private Hashtable calls = new Hashtable();
    private int nextId = 1000;

    public static CallbackRegistry getInstance() {
        if (instance == null) instance = new CallbackRegistry();
        return instance;
    }

    public int registerCallback(Screen screen, int mode) {
        return registerWithData(screen, null, mode);
    }

    public int registerWithData(Screen screen, Object param, int mode) {
        calls.put(new Integer(nextId), new ScreenCall(screen, param, mode));
        // Ids rise by one per registration and are never reused, not even after reset.
        return nextId++;
    }

    /** @return the call registered under id, or null */
    public ScreenCall getCallback(int id) {
        return (ScreenCall) calls.get(new Integer(id));
    }

    public void reset() {
        // nextId is kept, so ids handed out before a reset now map to null.
        calls.clear();
    }
}
