/*
 * A focusable check box whose handleKey flips the checked state on a LEFT, RIGHT or FIRE game
 * action and returns true to mark the key as used. Any other code returns false. paint draws it in
 * white between saveState and restoreState.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CheckBox extends ScreenItem
{
protected boolean checked;
protected int spacing = 0x2;

public CheckBox( int x, int y, boolean initialChecked )
	{
	setX( x );
	setY( y );
	checked = initialChecked;
	setWidth(0x19);
	setHeight(0x19);
	}
	
public boolean isFocusable()
	{
	return true;
	}
	
public boolean handleKey( int key, int code, BaseCanvas parent )
	{
	switch ( code )
		{
		case Canvas.LEFT:
		case Canvas.RIGHT:
		case Canvas.FIRE:
			checked = !checked;
			return( true );
		}

	return false;
	}
	
public boolean isEnabled()
	{
	return true;
	}	

public void paint(Graphics dc, boolean focused, BaseCanvas baseCanvas )
	{
	saveState( dc );
	
	dc.setColor( 0xffffff );

	if( focused )
	dc.drawRect( posX - 0x2, posY - 0x2, 0x18, 0x18 );

	dc.drawRect( posX, posY, 0x14, 0x14 );

	// The checked mark is a 14-pixel square set 3 pixels in from the outline's corner.
	if( checked )	
	dc.fillRect( posX + 0x3, posY + 0x3, 0xe, 0xe );

	restoreState( dc );
	}
public boolean isChecked()
	{
	  return checked;
	}
}
