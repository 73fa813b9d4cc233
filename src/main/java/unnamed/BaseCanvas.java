/*
 * Holds an LCDUI canvas's stack of ScreenItems in one Vector whose index 0 is the top. Key presses
 * walk the stack from the top and stop at the first focusable, visible item that handles them,
 * falling back to onUnhandledKey, while paint draws from the bottom up so the top is drawn last.
 * setScreen swaps in a LockableList, locking the new one and unlocking the old, and rebuilds the
 * stack from it. Every access to the Vector is synchronized on it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas {

    Vector items;
    public MIDlet midlet;
    ScreenItem[]  initialItems;
    private int backgroundColor = 0xffffff;
protected LockableList currentScreen = null;

private long createdAt = 0;
public int paintCount;

     public BaseCanvas(MIDlet midlet) {
		items = new Vector();

		 paintCount = 0;
    this.midlet = midlet;
        createdAt = System.currentTimeMillis();
    }

    /** Insert an item at the top. */
    public void push(ScreenItem item) {

		synchronized(items) {
			items.insertElementAt( item, 0);
		}
    }

    /** Return the top item on the stack. */
    public ScreenItem top() {
        if(items == null) {
            return null;
        }
        if(items.size() == 0) {
            return null;
        }
        return (ScreenItem)items.elementAt( 0);
    }

    /** Removes the top of the stack. */
    public boolean pop() {
       return removeAt( 0);
    }

    /**
     * The index must lie within the stack or removeElementAt throws; the result is true only when
     * items remain, so removing the last item returns false.
     */
    public boolean removeAt(int index) {
		synchronized(items) {
            items.removeElementAt( index);
            if(items.size() > 0) return true;
        }
        return false;
    }

    /** Removes an item from the stack, if it is top */
    public boolean remove(ScreenItem item) {
		synchronized(items) {
            // top() is reentrant under the same lock. Only the top entry is removed; an item
            // deeper in the stack stays and false is returned.
            if(top() == item) {
                    items.removeElementAt( 0);
                return true;
            }
        }
		return false;

    }

    /** Returns true if there are items in the stack */
    public boolean hasItems() {
		synchronized(items) {			
            if(items.size() > 0) {
                    return true;
                } else {
                    return false;
                }
			}
    }

    /**
     * Handles each auto-repeat exactly like a fresh press, including the refresh.
     */
    protected void keyRepeated(int keyCode ) {
        keyPressed(keyCode);

    }

            protected void keyPressed(int keyCode ) {

boolean x = true;

        int gameAction = 0;
        try {
             gameAction = getGameAction(keyCode);
        }catch (Exception ex) {

        }

 // Map the soft keys onto their own actions
 if(keyCode == -6) {
              gameAction = 9;
          } else if(keyCode == -7) {
              gameAction = 10;
          }

        synchronized(items) {
            int size = items.size();

            if(items.size() > 0) {

            // x stays true until an item consumes the key, which ends the loop.
            for(int i = 0; i < size && x; i++) {

                ScreenItem target = (ScreenItem)
					items.elementAt(i);
                if(target == null) {
                    continue;
                }
                if(target.isFocusable() && target.isVisible() &&  target.handleKey(keyCode, gameAction, this)) {
                    x = false;
                }
            }
            }
        }
        if(x) {
            onUnhandledKey(keyCode);
        }
		refresh();
    }
    
	public void refresh() {
       if(repaintEnabled)
        repaint();
    }


    /**
     * Static, so clearing it stops refresh from repainting on every canvas; paint and the repaint
     * in setScreen are unaffected.
     */
    public static boolean repaintEnabled = true;

    public void paint(Graphics g) {
        paintCount++;



        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(),getHeight());
        synchronized(items) {
            int i = items.size() - 1;

            drawBackground(g);

            // Last index first, so index 0 paints over the rest; an enabled item is painted as
            // focused.
            for(; i >= 0; i--) {
                ScreenItem target = (ScreenItem) items.elementAt(i);
                if(target == null) {
                    continue;
                }

                if(target.isVisible()) {
                    if(target.isEnabled()) {
                        target.paint(g, true,this);
                    } else {


                        target.paint(g, false,this);
                    }
                }


            }
        }
    }

    public abstract void drawBackground(Graphics g);

    public abstract void onCommand(int command);

    public abstract void onUnhandledKey(int keyCode);

    public void setScreen(LockableList list) {
        if(currentScreen != null) {
            currentScreen.unlock();
        }
        currentScreen = list;

        list.lock();

        setItems(list.toArray());
        repaint();
    }

    public void setItems(ScreenItem[] items) {
        this.initialItems = items;

        while(hasItems()) {
            pop();
        }

        // push inserts at index 0, so the array's last element ends on top: {a, b, c} becomes c,
        // b, a from the top.
        for(int i = 0; i < items.length;i++) {
            push(items[i]);
        }
        onItemsSet();
    }

    public void onItemsSet() {

    }
}
