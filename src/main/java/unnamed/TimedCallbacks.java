/*
 * Static registry of callbacks that receive an error when a deadline passes, or all at once when
 * every pending call is failed. Five named slots each hold one callback with an absolute expiry.
 * Three parallel vectors map AppInstanceId keys to a callback and an expiry. expireEntries removes
 * each overdue callback and sends it code -127 with a timeout message; dispatchAndClear sends a
 * given error to every slot and entry and empties them. All state is static, so every caller
 * shares one registry.
 */
package unnamed;

import java.util.Vector;

public class TimedCallbacks {

    /**
     * Each slot's expiry is in absolute milliseconds; clearing a slot sets its handler to null and
     * its expiry to 0.
     */
    private static Callback firstHandler;
    private static long firstExpiry;
    private static Callback secondHandler;
    private static long secondExpiry;
    private static Callback thirdHandler;
    private static long thirdExpiry;
    private static Callback fourthHandler;
    private static long fourthExpiry;
    private static Callback fifthHandler;
    private static long fifthExpiry;
    /**
     * Index i of entries, handlers and expiries describes one registration, and every add or
     * remove touches all three so the indexes stay aligned.
     */
    private static Vector entries = new Vector();
    private static Vector handlers = new Vector();
    private static Vector expiries = new Vector();

    /**
     * expiry is a delay in milliseconds from now: 30000 set at time T fires on the first
     * expireEntries after the clock passes T + 30000. Setting the slot again replaces the callback
     * and restarts the delay.
     */
    public static void setFirstHandler(Callback callback, long expiry) {
        firstHandler = callback;
        firstExpiry = System.currentTimeMillis() + expiry;
    }

    public static void clearFirstHandler() {
        firstHandler = null;
        firstExpiry = 0;
    }

    public static Callback getFirstHandler() {
        return firstHandler;
    }

    public static void setSecondHandler(Callback callback, long expiry) {
        secondHandler = callback;
        secondExpiry = System.currentTimeMillis() + expiry;
    }

    public static void clearSecondHandler() {
        secondHandler = null;
        secondExpiry = 0;
    }

    public static Callback getSecondHandler() {
        return secondHandler;
    }

    public static void setThirdHandler(Callback callback, long expiry) {
        thirdHandler = callback;
        thirdExpiry = System.currentTimeMillis() + expiry;
    }

    public static void clearThirdHandler() {
        thirdHandler = null;
        thirdExpiry = 0;
    }

    public static Callback getThirdHandler() {
        return thirdHandler;
    }

    public static void setFourthHandler(Callback callback, long expiry) {
        fourthHandler = callback;
        fourthExpiry = System.currentTimeMillis() + expiry;
    }

    public static void clearFourthHandler() {
        fourthHandler = null;
        fourthExpiry = 0;
    }

    public static Callback getFourthHandler() {
        return fourthHandler;
    }

    public static void setFifthHandler(Callback callback, long expiry) {
        fifthHandler = callback;
        fifthExpiry = System.currentTimeMillis() + expiry;
    }

    public static void clearFifthHandler() {
        fifthHandler = null;
        fifthExpiry = 0;
    }

    public static Callback getFifthHandler() {
        return fifthHandler;
    }

    /**
     * Linear search by equals; an existing key has its callback and deadline replaced in place, so
     * each id appears at most once.
     */
    public static void register(AppInstanceId id, Callback caller, long expiry) {
        int position = 0;

        while (position < entries.size()) {
            AppInstanceId nextId = (AppInstanceId) entries.elementAt(position);

            if (id.equals(nextId)) {
                break;
            }
            ++position;
        }
        if (position == entries.size()) {
            entries.addElement(id);
            handlers.addElement(caller);
            expiries.addElement(new Long(System.currentTimeMillis() + expiry));
        } else {
            entries.setElementAt(id, position);
            handlers.setElementAt(caller, position);
            expiries.setElementAt(new Long(System.currentTimeMillis() + expiry), position);
        }
    }

    /**
     * Removes the matching registration, if any, without notifying its callback.
     */
    public static void unregister(AppInstanceId id) {
        int position = 0;

        while (position < entries.size()) {
            AppInstanceId nextId = (AppInstanceId) entries.elementAt(position);

            if (id.equals(nextId)) {
                removeEntry(position);
                break;
            }
            ++position;
        }
    }

    private static void removeEntry(int position) {
        entries.removeElementAt(position);
        handlers.removeElementAt(position);
        expiries.removeElementAt(position);
    }

    /**
     * Returns the callback without removing it; gives null when the id is not registered.
     */
    public static Callback findHandler(AppInstanceId id) {
        int position = 0;
        while (position < entries.size()) {
            AppInstanceId nextId = (AppInstanceId) entries.elementAt(position);

            if (id.equals(nextId)) {
                return (Callback) handlers.elementAt(position);
            }
            ++position;
        }
        return null;
    }

    /**
     * Empties only the id registrations; the five slots are left as they are.
     */
    public static void clearEntries() {
        entries.removeAllElements();
        handlers.removeAllElements();
        expiries.removeAllElements();
    }

    public static void clearAll() {
        TimedCallbacks.clearEntries();
        fifthHandler = null;
        fourthHandler = null;
        thirdHandler = null;
        secondHandler = null;
        firstHandler = null;

        fifthExpiry = 0;
        fourthExpiry = 0;
        thirdExpiry = 0;
        secondExpiry = 0;
        firstExpiry = 0;
    }

    /**
     * Each overdue slot is cleared before its callback runs, so a callback that sets the same slot
     * again keeps its new registration.
     */
    public static void expireEntries() {
        long now = System.currentTimeMillis();

        if (firstHandler != null && firstExpiry < now) {
            Callback listener = firstHandler;
            clearFirstHandler();
            notifyTimeout(listener);
        }
        if (secondHandler != null && secondExpiry < now) {
            Callback listener = secondHandler;
            clearSecondHandler();
            notifyTimeout(listener);
        }
        if (thirdHandler != null && thirdExpiry < now) {
            Callback listener = thirdHandler;
            clearThirdHandler();
            notifyTimeout(listener);
        }
        if (fourthHandler != null && fourthExpiry < now) {
            Callback listener = fourthHandler;
            clearFourthHandler();
            notifyTimeout(listener);
        }
        if (fifthHandler != null && fifthExpiry < now) {
            Callback listener = fifthHandler;
            clearFifthHandler();
            notifyTimeout(listener);
        }
        // After removeEntry the index steps back so that the element which moved into position i
        // is checked next. With index 0 overdue, i goes 0, -1, 0, and the former index 1 is
        // examined. Entries with a null callback are removed without notice.
        int i = 0;
        while (i < entries.size()) {
            Callback caller = (Callback) handlers.elementAt(i);
            if (caller != null) {
                Long expiry = (Long)expiries.elementAt(i);
                // The comparison is strict, so an entry whose deadline equals the current time
                // waits for the next pass.
                if (expiry.longValue() < now) {
                    removeEntry(i);
                    // Removed before notifying, so the callback can register the same id again
                    // without it being removed afterwards.
                    notifyTimeout(caller);
                    --i;
                }
            } else {
                removeEntry(i);
                --i;
            }
            ++i;
        }
    }

    /**
     * Fails every id registration with the given error, removing each one before its onError runs;
     * the slots are not touched.
     */
    public static void dispatchAll(byte errCode, String errMsg) {
        int i = 0;
        while (i < entries.size()) {
            Callback caller = (Callback) handlers.elementAt(i);
            if (caller != null) {
                removeEntry(i);
                caller.onError(errCode, errMsg);
                --i;
            } else {
                removeEntry(i);
                --i;
            }
            ++i;
        }
    }

    /**
     * Slots are failed in order from first to fifth, each cleared before its onError runs, and
     * then all id registrations are failed through dispatchAll.
     */
    public static void dispatchAndClear(byte errCode, String errMsg) {
        if (firstHandler != null) {
            Callback listener = firstHandler;
            clearFirstHandler();
            listener.onError(errCode, errMsg);
        }
        if (secondHandler != null) {
            Callback listener = secondHandler;
            clearSecondHandler();
            listener.onError(errCode, errMsg);
        }
        if (thirdHandler != null) {
            Callback listener = thirdHandler;
            clearThirdHandler();
            listener.onError(errCode, errMsg);
        }
        if (fourthHandler != null) {
            Callback listener = fourthHandler;
            clearFourthHandler();
            listener.onError(errCode, errMsg);
        }
        if (fifthHandler != null) {
            Callback listener = fifthHandler;
            clearFifthHandler();
            listener.onError(errCode, errMsg);
        }
        TimedCallbacks.dispatchAll(errCode, errMsg);
    }

    /**
     * Every expiry, whether of a slot or an id registration, reports code -127 with the text
     * "Search timed out".
     */
    private static void notifyTimeout(Callback caller) {
        caller.onError((byte) -127, "Search timed out");
    }
}
