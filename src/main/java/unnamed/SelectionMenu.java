package unnamed;

/**
 * Simple extension to OptionMenu which only allows options to display (dynamically) based on the SELECTED bits in a parent layout item.
 */
public class SelectionMenu extends OptionMenu implements Animatable {

	/** Optional filter */
	private Layout source;

	/** The flag masks */
	private int[] flagMasks;
	private boolean[] optionShown;

	private int[] optionValues;
	private String[] optionLabels;
	int[] optionExtras;
	protected int[] visibleExtras = new int[] { 1,2,3,4,5};
	/** The option selected when the menu opens, -1 for OptionMenu's default */
	private int initialRow = -1;
	/**
	 * Construct a filter menu.
	 *
	 * @param codes the values for the masks
	 * @param labels the options labels
	 */
	public SelectionMenu(int[] codes, String[] labels, int[]masks, int[] extras, SoftKeyBar defaultCom, Layout source) {
		super( codes, labels, defaultCom);

		this.source = source;
		this.flagMasks = masks;
		this.optionValues = codes;
		this.optionLabels = labels;
		this.optionExtras = extras;
		// Each of codes, labels, masks and extras is read at the same index as flagMasks, so every
		// one must be at least as long as masks.
		optionShown = new boolean[flagMasks.length];

	}
     /**
	 * Applies the filter.
	 */
	public void refreshFilter() {
		if(source != null) {
			ScreenItem sn = source.getRoot();
			if(sn instanceof Countable) {
				applyFilter((Countable)sn);
			} else {
				applyDefaultFilter();
			}
		} else {
			applyDefaultFilter();
		}
	}

	/**
	 * Apply the filter to a specific hybrid list
	 *
	 * @param list
	 */
	private void applyFilter(Countable list) {
		int opts = 0;

		// Which ones are selected
		for(int i = 0; i < flagMasks.length; i++) {
			// An option shows when the count shares any bit with its mask; a count of 6 (binary
			// 110) shows mask 2 and hides mask 1.
			if((list.getCount() & flagMasks[i]) > 0) {
				optionShown[i] = true;
				opts++;
			} else {
				optionShown[i] = false;
			}
		}

		// What were the options
		rebuildOptions(opts);
	}

	/**
	 * opts2 must equal the number of true entries in optionShown, or the copy overruns or leaves
	 * null labels. Replaces the parent's codes and labels, keeping the original order.
	 */
	private void rebuildOptions( int opts2) {
		codes = new int[opts2];
		super.labels = new String[opts2];
visibleExtras = new int[opts2];
		int opts = 0;
		for(int i = 0; i < optionShown.length ; i++) {
			if(optionShown[i]) {
				super.labels[opts] = optionLabels[i];
				codes[opts] = optionValues[i];
				visibleExtras[opts] = optionExtras[i];
				opts++;
			}
		}
	}

	private void applyDefaultFilter() {
        int opts = 0;
        // By default on inbox
		for(int i = 0; i < flagMasks.length; i++) {
			// With no countable root, only options whose mask has bit 1 set are shown.
			if((1 & flagMasks[i]) > 0) {
				optionShown[i] = true;
				opts++;
			} else {
				optionShown[i] = false;
			}
		}

		// What were the options
		rebuildOptions(opts);

	}

	public void setInitialRow(int row) {
		initialRow = row;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Set after super.setEnabled, so this row is what stays selected; it is checked against
		// the filtered codes, not the full list.
		if (enabled && initialRow >= 0 && initialRow < codes.length) selected = initialRow;
	}

	public void tick() {
	}
}
