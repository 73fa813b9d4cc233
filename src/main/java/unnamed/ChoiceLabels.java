/*
 * Holds fixed label arrays for settings choices, plus a helper that fills one numbered "%n" marker
 * in a text template.
 */
package unnamed;

public class ChoiceLabels {
    public static final String[] startupOptions = {"Never", "When bravelio starts up", "When IM starts"};
    public static final String[] showHideOptions = {"show", "don't show"};
    public static final String[] visibilityOptions = {"everyone", "no one"};
    public static final String[] contactVisibilityOptions = {"everyone", "only my contacts", "no one"};
    public static final String[] connectionOptions = {"Connect", "Disconnect"};
    public static final String[] yesNoOptions = {"Yes", "No"};
    public static final String[] onOffOptions = {"On", "Off"};
    public static final String[] transportOptions = {"HTTP", "Socket"};

    // Replaces the first "%index" marker with the replacement text, or with the number when there is none
    public static String replacePlaceholder(String source, int index, Object replacement, int number) {
        // The marker is "%" plus the index, so index 2 looks for "%2". Only its first occurrence
        // is replaced, and the source must contain it, because indexOf returns -1 otherwise and
        // substring then throws.
        String old = new StringBuffer().append("%").append(index).toString();
        int p = source.indexOf(old);
        // With a null replacement the number is written instead: "Hi %1!" with index 1, null and 5
        // gives "Hi 5!".
        if (replacement == null) {
            return new StringBuffer().append(source.substring(0, p)).append(number).append(source.substring(old.length() + p)).toString();
        }
        return new StringBuffer().append(source.substring(0, p)).append(replacement.toString()).append(source.substring(old.length() + p)).toString();
    }
}
