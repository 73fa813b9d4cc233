/*
 * A non-editable text input drawn as a grey box with a magnifying-glass icon. When a key changes
 * its text, it resets and reloads the list given to setTarget.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SearchField extends TextInput
{
	static Image icon;
	String label = null;
	ScrollableList target = null;
	
	public SearchField(int x, int y, int maxSize, String text)
	{
		// The height is the font height plus a quarter of it; for example, 16 + (16 >> 2) = 20 px.
		super(x, y, 230, Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() >> 2), maxSize, 0, text);
		
		try
		{
			// The icon is static and fetched once, so every search field shares it.
			if (icon == null)
				icon = BraveLioMIDlet.magnifyingGlassImage;
		}
		catch (Exception e) {}
		this.setWidth(230);
		this.editable = false;
	}
	
	public void paint(Graphics g, boolean selected, BaseCanvas c)
	{
		saveState(g);
		g.setColor(0x999999);
		g.drawRect(this.posX, this.posY - this.vOffset, 240 - 2*this.posX,
				this.height);
		g.drawImage(icon, this.posX - 5, 
				posY + this.height, Graphics.BOTTOM | Graphics.LEFT);

		g.setColor(0x333333);
		g.setFont(Fonts.defaultFont);
		g.drawString(value, this.posX + this.vOffset + icon.getWidth(), 
				posY + height - 3, Graphics.BOTTOM | Graphics.LEFT);
		restoreState(g);
	}
	
	public boolean handleKey(int keyCode, int action, BaseCanvas c)
	{
		boolean result = super.handleKey(keyCode, action, c);
		// Only keys the base input consumed trigger a refresh. The contact source is refiltered,
		// selection and scroll return to the top, and smooth lists are laid out again.
		if (target != null && result)
		{
			if (target.source instanceof ImContactList)
				((ImContactList)target.source).refresh();
			target.setSelectedIndex(0);
			target.setScrollOffset(0);
			target.reload();
			if (target instanceof SmoothScrollList)
				((SmoothScrollList)target).layoutItems();
		}
		return result;
	}
	
	public void setTarget(ScrollableList target)
	{
		this.target = target;
	}
}
