package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Defines the basic contract for components that can be drawn and handled in a
 * list component
 *
 */
public abstract class ScreenItem {

    /** Here's the position and dimensions of this item. */
    protected int posX, posY, width, height;

    boolean visible = true;
    protected boolean enabled = true;
    
    public abstract boolean isFocusable();


    /** Handles keyboard events sent to this object */
    public abstract boolean handleKey(int keyCode, int action,BaseCanvas canvas);

    

    public boolean isEnabled() {
        return enabled;
    }
    /** Paints this item to the graphics context. */
    public abstract void paint(Graphics g,boolean focused, BaseCanvas canvas);

    public boolean isVisible() {
        return visible;
    }

    public void setVisible( boolean v) {
        visible = v;
    }

    /**
     * The child's enabled state is kept opposite to this item's. Setting it through setEnabled
     * passes the change down a chain of children.
     */
    public void setEnabled( boolean e) {
        enabled = e;
        if(child != null) {
            child.setEnabled( !e);
        }
    }


private int savedColor;
	private Font savedFont;
	private int savedStroke;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	
	/**
     * Remembers the graphics state so that restoreState can put it back.
     */
	public void saveState(Graphics g) {
        savedColor = g.getColor();
        savedFont = g.getFont();
        savedStroke = g.getStrokeStyle();
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth= g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public void restoreState(Graphics g) {


		// Restoring the clip keeps clipping done inside an item from affecting later items.
		g.setFont( savedFont);

        g.setClip(clipX, clipY, clipWidth, clipHeight);

		
		g.setColor(savedColor);
		g.setStrokeStyle(savedStroke);
    }
    
    /**
     * @return the height of this item
     */
    public int getHeight2() {
        return height;
    }


    public void setHeight(int h ) {
        height = h;
    }

    public int getWidth2() {
        return width;
    }

    public void setWidth( int w) {
        width = w;
    }

    public int getX() {
        return posX;
    }


    public void setX( int x) {
        posX = x;
    }

    public int getY() {
        return posY;
    }

    public void setY( int y) {
        posY = y;
    }

     /** Item whose enabled state is kept opposite to this one's */
     ScreenItem child = null;
}
