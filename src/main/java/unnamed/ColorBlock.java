/*
 * A non-focusable rectangle of one color that ignores every key. It paints with its own width2 and
 * height2 rather than the item's width and height, which its constructor never sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorBlock extends ScreenItem
{
	private int color; 
	private int width2;
	private int height2;
	
	public ColorBlock( int acolor, int x, int y, int x2, int y2 ) {
		color = acolor;
		posX = x;
		posY = y;
		width2 = x2;
		height2 = y2;
	}
	
	public boolean handleKey( int key, int code, BaseCanvas oparent )
	{
		return( false );
	}

	public boolean isFocusable()
	{
		return false;
	}
	
	public boolean isEnabled()
	{
		return true;
	}	

	public void paint(Graphics dc, boolean focused, BaseCanvas baseCanvas)
	{
		saveState( dc );
		dc.setColor( color );
		dc.fillRect( posX, posY, width2, height2 );
		restoreState( dc );
	}
}
