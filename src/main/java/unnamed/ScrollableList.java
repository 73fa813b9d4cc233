package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Displays a number of items in a long list which can be scrolled through,
 * loading only those items currently visible.
 */
public class ScrollableList extends ScreenItem implements Layout {
	/**
	 * A fixed window of slots: slot i holds source item scrollOffset + i, or null when no item
	 * exists there.
	 */
	protected ScreenItem[] items;

	/**
	 * The currently selected item index, eg. zero
	 * would select the top item in the list.
	 */
	int selectedIndex = 0;

	/**
	 * Defines the number of items that should not be counted when determining
	 * the number of scrollable items.
	 */
	int fixedCount = 0;

	/**
	 * The index of the top visible item
	 */
	int scrollOffset = 0;

	/**
	 * The list model for the scrollable list
	 */
	public ItemSource source;

	/**
	 * A failed first load is ignored, which leaves empty slots.
	 */
	public ScrollableList(final int x, final int y, final int w, final int h, final int itemCount, final ItemSource model) {
		setX(x);
		setY(y);
		setWidth(w);
		setHeight(h);
		items = new ScreenItem[itemCount];
		source = model;
		try {
			reload();
		} catch (final Exception ex) {
		}
	}

	public void reload() {
		synchronized (this) {
			for (int i = 0; i < items.length; i++) {
				try {
					// Any failure here, for example an index past the end, leaves the slot empty.
					items[i] = source.getItem(scrollOffset + i);
				}
				catch (final Exception ex) {
					items[i] = null;
				}
			}
			layoutItems();
		}
	}

	public boolean isFocusable() {
		return true;
	}

	public void paint(final Graphics g, final boolean highlight, final BaseCanvas canvas) {
		synchronized (this) {
			boolean hl = false;
			final int numItems = items.length;
			ScreenItem item = null;
			try {
				for (int i = 0; i < numItems; i++) {
					hl = i == selectedIndex;
					if (i <= items.length - 1) {
						item = items[i];
						if (item != null) {
							// Items laid out at y 240 or lower are not painted.
							if (item.getY() < 240) {
								item.paint(g, hl, canvas);
							}
						}
					}
				}
			} catch (final Exception ex) {
				System.out.println("paint went foom: " + ex.getClass().getName());
			}

			//Reset the clip to the full screen.
			g.setClip(0, 0, 240, 320);
		}
	}

	public void layoutItems() {
		synchronized (this) {
			int yy = 0;
			ScreenItem item = null;

			for (int i = 0; i < items.length; i++) {
				item = items[i];
				if (item != null) {
					item.setX(320);
					item.setY(240);
					item.setX(posX);
					item.setY(posY + yy);
					// Null slots take no space. With posY 40 and heights 20, 20 and 20, the items
					// land at 40, 60 and 80.
					yy += item.getHeight2();
				}
			}
		}
	}

	public boolean handleKey(final int code, final int action, final BaseCanvas canvas) {
		//Allow sub-component to handle key
		if (items[selectedIndex] != null) {
			if (items[selectedIndex].isFocusable() && items[selectedIndex].isVisible()) {
				if (items[selectedIndex].handleKey(code, action, canvas)) return true;
			}
		}

		// Handle list navigation
		switch (action) {
			case Canvas.UP:
				// Keypad 2 and 8 are not used for navigation here. They return false so another
				// handler can take them.
				if (code != Canvas.KEY_NUM2) {
					selectPrevious();
					return true;
				}
				break;
			case Canvas.DOWN:
				if (code != Canvas.KEY_NUM8) {
					selectNext();
					return true;
				}
				break;
		}
		return false;
	}

	public void selectNext() {
		//If the end of the list has not been reached
		if (selectedIndex < items.length - (1 + fixedCount)) {
			selectedIndex++;
			//If the item is null
			if (items[selectedIndex] == null) {
				// An empty slot holds no item, so the selection stays where it was.
				selectedIndex--;
			}
		}
		//Else scroll down as far as needed
		else if (scrollOffset < source.getCount() - (items.length - fixedCount)) {
			scrollOffset++;
			try {
				reload();
			} catch (final Exception ex) {
				scrollOffset--;
			}
			layoutItems();
		}
	}

	public void selectPrevious() {
		//If the top of the list has not been reached.
		if (selectedIndex > 0) {
			selectedIndex--;
		}
		else {
			if (scrollOffset > 0) {
				scrollOffset--;
				try {
					reload();
				} catch (final Exception ex) {
					scrollOffset++;
				}
			}
			// Layout runs even when the window could not scroll.
			layoutItems();
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public ScreenItem getRoot() {
		// This may be null when the selected slot is empty.
		return items[selectedIndex];
	}

	public int getMode() {
		return source.getCount();
	}

	public int getIndex() {
		return items.length - fixedCount;
	}

	public int getCount() {
		return scrollOffset;
	}

	/**
	 * Neither setter checks bounds or reloads. A new offset reaches the slots only after reload.
	 */
	public void setScrollOffset(final int offset) {
		scrollOffset = offset;
	}

	public void setSelectedIndex(final int index) {
		selectedIndex = index;
	}
	public void setFixedCount(final int i)
	{
		fixedCount = i;
	}
}
