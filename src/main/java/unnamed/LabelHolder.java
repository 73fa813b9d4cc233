/*
 * Pairs a text label with an enabled flag that starts true.
 */
package unnamed;

public class LabelHolder {
    boolean enabled = true;
    public String label;

    public LabelHolder(String newLabel) {
        this.label = newLabel;
    }
}
