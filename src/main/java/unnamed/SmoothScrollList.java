package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A ScrollableList which fills the selected row with a highlight colour.
 */
public class SmoothScrollList extends ScrollableList implements Animatable {
	private int highlightColor = 0xCEFF9C;

	public SmoothScrollList(final int x, final int y, final int w, final int h, final int itemCount, final ItemSource model) {
		super(x, y, w, h, itemCount, model);
	}

	public void setHighlightColor(final int color) {
		highlightColor = color;
	}

	/** @return the index in the source of the selected item */
	public int getIndex2() {
		// selectedIndex counts from the first visible row: offset 10 with row 2 selected gives
		// item 12.
		return scrollOffset + selectedIndex;
	}

	public void paint(final Graphics g, final boolean highlight, final BaseCanvas canvas) {
		final ScreenItem item = getRoot();
		if (item != null) {
			// The fill goes first so super.paint draws the row on top of the highlight.
			g.setColor(highlightColor);
			g.fillRect(posX, item.getY(), width, item.getHeight2());
		}
		super.paint(g, highlight, canvas);
	}

	public void tick() {
	}
}
