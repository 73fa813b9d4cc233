package unnamed;

/**
 * A TextInputScreen 230 pixels wide that tells option menus its flags through getCount().
 */
public abstract class LabeledItem extends TextInputScreen implements Countable {
	protected final int padding = 5;
	private int menuFlags = 1;

	public LabeledItem(int x, int y, int maxSize, int constraints, String text, String okLabel, String backLabel, String title) {
		// Width is fixed at 230; the height passed is 0.
		super(x, y, 230, 0, maxSize, constraints, text, okLabel, backLabel, title);
	}

	/** Sets the flags an option menu filters its options with */
	public void setHighlightIndex(int flags) {
		menuFlags = flags;
	}

	/**
	 * Stays 1 until setHighlightIndex is called.
	 */
	public int getCount() {
		return menuFlags;
	}
}
