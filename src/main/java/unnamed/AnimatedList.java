/*
 * Shows a vertical, scrollable list of ScreenItems, stacking them by height and tracking a focused
 * index and a pixel scroll offset. handleKey sends keys either to focus stepping (scrollUp,
 * scrollDown) or to plain pixel scrolling, and each of these ends in layoutItems. layoutItems
 * repositions the items and rebuilds the start and end tables that the scroll code reads by focus
 * index. With an ItemSource, only a window of source items is held; it grows a page at a time at
 * either end and is trimmed to at most twice the page size.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AnimatedList extends ScreenItem implements Layout, Animatable {

    protected Vector items = new Vector();
    /**
     * Content-relative top pixel of each item, kept parallel to items and rebuilt by layoutItems,
     * so it must be rebuilt after any change to items.
     */
    protected Vector itemStarts = new Vector();
    protected Vector itemEnds = new Vector();
    protected int focus = 0;
    /**
     * Pixels of content above the top edge of the view; layoutItems subtracts it from each item's
     * y.
     */
    protected int scrollOffset = 0;
    protected int totalHeight = 0;
    public boolean clipItems = true;
    boolean skipUnselectable = false;
    boolean pixelScroll = false;
    public ItemSource source;
    /**
     * Items fetched per load; -1 until setSource supplies it.
     */
    private int pageSize = -1;
    /**
     * With a source, items holds source indices from firstIndex up to but not including endIndex,
     * so list index i is source index firstIndex + i.
     */
    private int firstIndex = 1;
    private int endIndex = 0;
    /**
     * Total height of items dropped from the front while paging down; getCount adds it back so the
     * position covers the whole source.
     */
    private int hiddenHeight = 0;
    private int itemsHeight = 0;
    /**
     * Height assumed for each unloaded source item when estimating content height; taken from the
     * first item measured unless setFixedHeight sets it.
     */
    private int itemHeight = -1;
    public boolean cyclic = false;
	private boolean animating = false;
	private int highlightColor = 0xCEFF9C;
	
	
	public AnimatedList(int x, int y, int width, int height) {
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
	}
	
	public void stopAnimating(){
		animating = false;
	}
	
	/**
	 * On an empty list every index is out of range and throws.
	 */
	public void setSelectedIndex(int index) {
		if(index >= 0 && index < items.size()) {
			focus = index;
			layoutItems();
		} else {
			throw new ArrayIndexOutOfBoundsException("Focus outside of range available range.");
		}
	}

	public void snapToSelected() {
		if (itemStarts.size() == 0) return; // an empty list (no drafts, nothing starred or sent)
		// Puts the focused item's top edge at the top of the view.
		scrollOffset = ((Integer)itemStarts.elementAt(focus)).intValue();
		layoutItems();
	}

	public void refresh() {
		if(source != null) reload(false);
	}
	
	/**
	 * With forceTop, or when nothing is loaded, restarts at source item 0 and stops at the first
	 * null. Otherwise it refetches the same source window so changed contents show, keeping focus
	 * and scroll position.
	 */
	public void reload(boolean forceTop) {
		// firstIndex points at the first loaded item of the source
		if(items.size()==0 || forceTop) {
			firstIndex = 0;
			endIndex = 0;
			scrollOffset = 0;
			hiddenHeight = 0;
			items.removeAllElements();
			System.out.print("getting more manual");

			for(int i=0;i<pageSize;i++) {
				ScreenItem item = source.getItem(i);
				if(item == null) {
					break;
				}
				items.addElement(item);
					endIndex++;
					if(items.size()>pageSize*2) {
						items.removeElementAt(0);
						firstIndex++;
					}
			}
		} else {
			items.removeAllElements();
			for(int i=firstIndex;i<endIndex;i++) {
				ScreenItem item = source.getItem(i);
				if(item == null) {
					break;
				}
				items.addElement(item);
			}
		}
		layoutItems();
	}
	
	private void computeTotalHeight() {
		itemsHeight = 0;
		for(int i=0;i<items.size();i++) {
			ScreenItem item = (ScreenItem) items.elementAt(i);
			if(itemHeight == -1) {
				itemHeight = item.getHeight2();
			}
			itemsHeight += item.getHeight2();
		}
	}
	
	/**
	 * Moves focus on when the focused item's bottom is already in view; otherwise scrolls 20
	 * pixels so a tall item is fully shown before focus leaves it.
	 */
	public void scrollDown() {
		boolean add = false;
		
		if(((Integer)itemEnds.elementAt(focus)).intValue() <= scrollOffset+getHeight2()) {
			// At the last loaded item, pulls up to pageSize more from endIndex. Each overflow past
			// pageSize*2 drops the front item, adds its height to hiddenHeight and decrements
			// focus to keep the same item. Example: pageSize 10, 20 items, focus 19: ten adds
			// leave focus 9, firstIndex 10, endIndex 30, then focus 10 is source item 20.
			if(focus>=items.size()-1) {
				if(source==null) {
					return;
				}
				if(source.getCount()<=endIndex) {
					return;
				}
				int added = 0;
				for(int i=0;i<pageSize;i++) {
					ScreenItem item = source.getItem(endIndex);
					if(item == null) {
						break;
					}
					endIndex++;
					// An x of 240 or more keeps the new item unpainted until layoutItems places
					// it.
					item.setX(250);
					items.addElement(item);
					added++;
					if(items.size()>pageSize*2) {
						ScreenItem oldItem = (ScreenItem)items.elementAt(0);
						int oldHeight = oldItem.getHeight2();
						hiddenHeight += oldHeight;
						items.removeElementAt(0);
						focus--;
						firstIndex++;
					}
				}
				if(added > 0) {
					focus++;
					add = true;
				}
				// Must run before the table lookups below, which would otherwise lack entries for
				// the new focus.
				layoutItems();
			} else {
				// Searches forward for a focusable item; if none is left, focus stays and the view
				// only creeps down 20 pixels until the content bottom.
				if(skipUnselectable) {
					int offset = 1;
					while(focus+offset <= items.size()-1) {
						ScreenItem item = (ScreenItem)items.elementAt(focus+offset);
						if(item.isFocusable()) {
							break;
						}
						offset++;
					}
					if(focus+offset > items.size()-1) {
                            if(scrollOffset < (totalHeight - getHeight2())) {
                                scrollOffset += 20;
                            }
                            layoutItems();
                            return;
					}
					focus += offset;
				} else {
					focus++;
				}
			}
			
			ScreenItem item = (ScreenItem)items.elementAt(focus);
	        // Scrolling is skipped only when the new item lies strictly inside the view.
	        // Otherwise, e.g. with a 200-pixel view, an item spanning 180 to 230 and offset 0, the
	        // offset becomes 30.
	        if(((Integer)itemEnds.elementAt(focus)).intValue() - scrollOffset < getHeight2()
	        && ((Integer)itemStarts.elementAt(focus)).intValue() > scrollOffset) {
	        	// if last item was added
	        	if(add) {
	        		layoutItems();
	        	}
	            // no need to scroll
	            return;
	        } else {
	            // the total selected item height is smaller than screen height
	            if(item.getHeight2() < getHeight2()) {
	                // align the item's bottom with the bottom of the view
	                scrollOffset = ((Integer)itemEnds.elementAt(focus)).intValue() - getHeight2();
	            } else {
	                // Taller than the view: its top is shown first and the 20-pixel steps reveal
	                // the rest.
	                scrollOffset = ((Integer)itemStarts.elementAt(focus)).intValue();
	            }
	        }
		} else {
		        scrollOffset += 20;
		}
		layoutItems();
	}

	/**
	 * Mirror of scrollDown: steps focus up when the focused item's top is in view, else scrolls up
	 * 20 pixels, never below 0.
	 */
	public void scrollUp() {
		boolean add = false;
		if(((Integer)itemStarts.elementAt(focus)).intValue() >= scrollOffset) {
			if(focus<=0) {
				if(source==null) {
					return;
				}
				if(firstIndex<=0) {
					return;
				}
				int added = 0;
				// Each earlier item is inserted at index 0 and its height taken from hiddenHeight.
				// An overflow drops the last item and raises focus. Example: full window of 20,
				// pageSize 10, firstIndex 10, focus 0: focus reaches 10, firstIndex 0, endIndex
				// 20, then focus 9 is source item 9.
				for(int i=0;i<pageSize&&firstIndex!=-1;i++) {
					
					ScreenItem item = source.getItem(firstIndex-1);
					if(item == null) {
						break;
					}
					item.setX(250);
					
					items.insertElementAt(item, 0);
					
					hiddenHeight -= item.getHeight2();
					if(hiddenHeight<0) {
						hiddenHeight = 0;
					}
					
					firstIndex--;
					added++;
					if(items.size()>pageSize*2) {
						items.removeElementAt(items.size()-1);
						endIndex--;
						focus++;
					}
				}
				
				if(added > 0) {
					focus--;
					add = true;
				}
				layoutItems();
			} else {
				// Searches backward for a focusable item; if none, focus stays and the view creeps
				// up 20 pixels.
				if(skipUnselectable) {
					int offset = 1;
					while(focus-offset >= 0) {
						ScreenItem item = (ScreenItem)items.elementAt(focus-offset);
						if(item.isFocusable()) {
							break;
						}
						offset++;
					}
					if(focus-offset < 0) {
							if(scrollOffset>0) {
								scrollOffset -= 20;
								if(scrollOffset<0) {
									scrollOffset = 0;
								}
							}
							layoutItems();
							return;
					}
					focus -= offset;
				} else {
					focus--;
				}
			}
			ScreenItem item = (ScreenItem)items.elementAt(focus);
			if(((Integer)itemEnds.elementAt(focus)).intValue() - scrollOffset < getHeight2()
			&& ((Integer)itemStarts.elementAt(focus)).intValue() > scrollOffset) {
				// no need to scroll
				if(add) {
					layoutItems();
				}
				return;
			} else {
					// the total selected item height is smaller than screen height
					if(item.getHeight2() < getHeight2()) {
						// align the item's top with the top of the view
						scrollOffset = ((Integer)itemStarts.elementAt(focus)).intValue();
					} else {
						// Taller than the view and reached moving up, so its bottom is shown.
						scrollOffset = ((Integer)itemEnds.elementAt(focus)).intValue() - getHeight2();
					}
				}
			} else {
				scrollOffset -= 20;
				if(scrollOffset < 0) {
					scrollOffset = 0;
				}
			}
		layoutItems();
	}
	
	/**
	 * Steps 20 pixels, clamped so the view bottom never passes the content bottom; content shorter
	 * than the view stays put.
	 */
	public void scrollPixelDown() {
        if(scrollOffset < (totalHeight - super.height)) {
            scrollOffset += 20;
            if(scrollOffset > (totalHeight - super.height)) {
                scrollOffset = (totalHeight - super.height);
            }
        }
        layoutItems();
	}
	
	public void scrollPixelUp() {
        if(scrollOffset > 0) {
            scrollOffset -= 20;
            if(scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
        layoutItems();
	}

	public boolean isFocusable() {
		return true;
	}
	
	/**
	 * False on an empty list lets the caller use the key.
	 */
	public boolean handleKey(int keyCode, int gameAction, BaseCanvas canvas) {
		if(items.size()==0) {
			return false;
		}
		// Repairs a focus left out of range, for example after items were cleared and refilled.
		if(focus < 0 || focus >= items.size()) {
			focus = 0;
			snapToSelected();
		}
		// do not pass keys to children if pixelScroll is used
		if(!pixelScroll && ((ScreenItem)items.elementAt(focus)).isFocusable()
		&& ((ScreenItem)items.elementAt(focus)).isVisible()
		&& ((ScreenItem)items.elementAt(focus)).handleKey(keyCode,gameAction, canvas)) {
			return true;
		}
		switch (gameAction) {
	        case Canvas.UP:
    			// Number keys 2 and 8 can map to the UP and DOWN game actions; they are left
    			// unconsumed for the caller.
    			if(keyCode!=Canvas.KEY_NUM2) {
    				if(pixelScroll) {
    					scrollPixelUp();
    				} else {
    				    scrollUp();
    				}
    				return true;
    			}
    			break;
			case Canvas.DOWN:
				if(keyCode!=Canvas.KEY_NUM8) {
					if(pixelScroll) {
						scrollPixelDown();
					} else {
					    scrollDown();
					}
					return true;
				}
				break;
		}
		return false;
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	/**
	 * In focus mode a full-width highlight is drawn behind the focused item; with clipping, items
	 * pushed to x 240 or beyond are skipped.
	 */
	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		Enumeration itemEnum = null;
		ScreenItem item;
		itemEnum = items.elements();
		int i=0;
		while(itemEnum.hasMoreElements()) {
			item = (ScreenItem)itemEnum.nextElement();
			boolean isFocused2 = false;
			if(i==focus && !pixelScroll) {
				isFocused2 = true;
			}
			if(!clipItems || item.getX()<240) {
				if(isFocused2) {
					g.setColor(highlightColor);
					g.fillRect(posX, item.getY(), width, item.getHeight2());
				}
				item.paint(g, isFocused2, canvas);
			}
			i++;
		}
	}
	
	/**
	*	Computes Y positions for items based on their heights.
	*   This has to be invoked after any modification to
	*   items' heights or addition/removal.
	*/
	public void layoutItems() {
		totalHeight = 0;
		
		ScreenItem item;
		
		itemStarts = new Vector();
		itemEnds = new Vector();
		
		for(int j=0;j<items.size();j++) {
			item = (ScreenItem)items.elementAt(j);
			item.setX(super.posX);
			// Example: posY 40, scrollOffset 30 and heights 20, 25, 30 give y values 10, 30 and
			// 55, so only the third lies inside the view.
			item.setY(super.posY + totalHeight - scrollOffset);
			if(clipItems) {
				// Only the top edge is tested: an item partly above the view is hidden whole,
				// while one starting inside is drawn even if it runs past the bottom.
				if(item.getY() < super.posY || item.getY() > super.posY + super.height) {
					item.setX(240);
				}
			}
			itemStarts.addElement(new Integer(totalHeight));
			itemEnds.addElement(new Integer(totalHeight + item.getHeight2()));
			totalHeight += item.getHeight2();
				
		}
		computeTotalHeight();
	}
	
	public void addItem(ScreenItem item) {
		items.addElement(item);
		layoutItems();
	}
	
	public void clearItems() {
	    items.removeAllElements();
	    layoutItems();
	}
	
	/**
	 * With a source, converts the list index to a source index.
	 */
	public int getFocusIndex() {
		if(source==null) {
			return focus;
		}
		return focus+firstIndex;
	}

	public void setClipItems(boolean clip) {
		this.clipItems = clip;
	}
	
	/**
	 * Null when focus does not index a loaded item, as on an empty list.
	 */
	public ScreenItem getRoot() {
		try {
			return (ScreenItem) items.elementAt(focus);
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Scroll position in pixels; with a source, hidden heights are added, e.g. offset 120 plus
	 * hidden 300 gives 420.
	 */
	public int getCount() {
		if(source==null) {
			return scrollOffset;
		}
		return scrollOffset+hiddenHeight;
	}
	public int getIndex() {
		return super.height;
	}
	
	/**
	 * Content height; with a source, loaded heights plus itemHeight per unloaded item, e.g. 500 +
	 * (100 - 20) * 25 = 2500.
	 */
	public int getMode() {
		if(source==null) {
			return totalHeight;
		}
		return itemsHeight+((source.getCount()-items.size())*itemHeight);
	}

	public void setSkipUnselectable(boolean skip) {
	    this.skipUnselectable = skip;
	}

	public void setPixelScroll(boolean pixelScroll) {
		this.pixelScroll = pixelScroll;
	}
	
	public void scrollToEnd() {
		scrollOffset = totalHeight-super.height;
		if(scrollOffset < 0) scrollOffset = 0;
		layoutItems();
	}
	
	/**
	 * refresh loads the first page only when no items are held yet.
	 */
	public void setSource(ItemSource source, int pageSize) {
		this.source = source;
		this.pageSize = pageSize;
		refresh();
		layoutItems();
	}

	public void insertItem(ScreenItem item, int index) {
		items.insertElementAt(item, index);
		layoutItems();
	}

	/**
	 * True when the focused item extends past the view bottom; needs a laid-out, non-empty list.
	 */
	public boolean isItemBelowScroll() {
		return ((Integer)itemEnds.elementAt(focus)).intValue() - scrollOffset > getHeight2();
	}

	public void setHighlightColor(int color) {
		highlightColor = color;
	}

	public void setAnimated(boolean animated) {
		animating = animated;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setFixedHeight(int height) {
		itemHeight = height;
	}

	public void tick() {
	}
}
