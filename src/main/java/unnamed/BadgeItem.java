/*
 * Paints one focusable row with a title and optional count at top left, a right-aligned headline,
 * a caption along the bottom and a grey bottom border. FIRE sends actionId to the canvas's
 * onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BadgeItem extends ScreenItem implements Countable
{
	String title;
	String caption;
	String text;
	public boolean highlighted;
	boolean bold;
	int actionId;
	int rank;
	int count;
	private int menuFlags;
	
	public BadgeItem(int x, int y, int w, int h, int actionId, int rank, int count,
			String title, String caption, String text, boolean highlighted, boolean bold)
	{
		setX(x);
		setY(y);
		setWidth(w);
		setHeight(h);
		this.highlighted = highlighted;
		this.bold = bold;
		this.title = title;
		this.text = text;
		this.caption = caption;
		this.actionId = actionId;
		this.rank = rank;
		this.count = count;
	}

	public boolean isFocusable()
	{
		return true;
	}
	
	public boolean handleKey(int keyCode, int action, BaseCanvas canvas)
	{
		if (action == Canvas.FIRE)
		{
			canvas.onCommand(actionId);
			return true;
		}
		return false;
	}
	
	public void paint(Graphics g, boolean selected, BaseCanvas canvas)
	{	
		int margin = 4;
		g.setColor(0x999999);
		
		// bottom border
		g.drawLine(0, posY + height, 240, posY + height);
		String headline = text;
		if (bold) {
			// When bold, a fixed prefix goes before the text, and this longer string is the one
			// measured and drawn.
			headline = "~17~ " + text;
		}
		int headlineWidth = Fonts.defaultFont.stringWidth(headline);
		g.setColor(0x333333);
		// The caption gets the width left after three margins and the headline, and is ellipsized
		// to fit. For example, a 230 px row with a 50 px headline leaves 230 - 12 - 50 = 168 px.
		g.drawString(TextUtil.ellipsize(caption, Fonts.defaultFont, 
			this.width - (margin*3) - headlineWidth), this.posX + margin, posY + this.height - margin, 
			Graphics.LEFT | Graphics.BOTTOM);
		// An unhighlighted headline keeps the dark grey set for the caption.
		if (highlighted)
			g.setColor(0x67BA03);
		TextRenderer.drawTextRightAligned(g, headline, Fonts.defaultFont,
			this.posX + this.width - margin, posY + margin);
		String countText = "(" + count + ")";
		if (count == 0)
			countText = "";
		// The clip keeps the title clear of the count and the headline. drawText returns the
		// title's drawn width, which places the count one pixel after it. A zero count shows
		// nothing.
		TextRenderer.setClipRight(this.width - headlineWidth - 
				g.getFont().stringWidth(countText) - margin*2);
		int newWidth = TextRenderer.drawText(g, title, Fonts.defaultFont,
			this.posX + margin, posY + margin, true);
		// display the count.
		TextRenderer.drawText(g, countText, Fonts.defaultFont,
			this.posX + margin + newWidth+1, posY + margin);
	}
	
	public void setRowIndex(int menuFlags)
	{
		this.menuFlags = menuFlags;
	}
	
	/**
	 * Returns the value last given to setRowIndex, not the count field.
	 */
	public int getCount()
	{
		return menuFlags;
	}
}
