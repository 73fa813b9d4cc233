/*
 * A non-focusable scroll bar that reads its range from a Layout. getMode gives the total and is
 * reread by hasProgress on each paint; getIndex, taken once in the constructor, sets the thumb
 * size; getCount gives the position on each paint. paint draws nothing while the total is 0 or no
 * larger than that thumb amount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollBar extends ScreenItem
{
	private int total;
	private int done;
	private int position;
	
	private int thumbHeight; 
	private int thumbOffset;
	Layout source = null;

	
	public ScrollBar(int x, int y, int width, int height, Layout source)
	{
		setX( x );
		setY( y );
		setWidth(width);
		setHeight(height);
		this.source = source;
		
		total = source.getMode();
		done = source.getIndex();
		position = 0;
	}
	
	public boolean isFocusable()
	{
		return( false );
	}
	
	public boolean handleKey(int key, int code, BaseCanvas parent)
	{
		return( false );
	}

	
	/**
	 * Whether there is anything for the bar to show.
	 */
	public boolean hasProgress()
	{
	total = source.getMode();
		
	if( done >= total )
			return ( false );
	
	if( total == 0 )
			return( false );
	
	return true;
	}
	
	public void paint(Graphics dc, boolean focused, BaseCanvas baseCanvas)
	{
	if( ! hasProgress() )
		return;
	
	dc.setColor( 0x999999 );
	dc.fillRect( posX, posY, width, height );
	
	position = source.getCount();
	if ( source instanceof ScrollableList ) {
		ScrollableList scrollableList = (ScrollableList)source;
		if ( scrollableList.source instanceof ContactSearch ) {
			ContactSearch search = ((ContactSearch)scrollableList.source);
			// For a list fed by a ContactSearch, the search's page offset is added to the
			// position.
			position += search.getPageOffset();
		}
	}

	// Thumb size and offset scale to the bar height. With height 200, total 20, done 5 and
	// position 10, the thumb is 50 tall and starts 100 down.
	thumbHeight = done * height / total; 
	thumbOffset = position * height / total; 

	dc.setColor( 0x67ba03 );	
	dc.fillRect(posX, posY+thumbOffset, width, thumbHeight);
	dc.setColor( 0xa5de63 );		
	for( int i = 0; i < 3; i++ )
		                dc.fillRect(posX+1, posY+thumbOffset+1+i*2, width-2, 1);
	dc.fillRect(posX+2, posY+thumbOffset+7, width-4, 1 );
	for( int i = 0; i < 3; i++)
		                dc.fillRect(posX+1, posY+thumbOffset+thumbHeight-2-i*2, width-2, 1);
	}
	
}
