/*
 * A focusable button-like item that fills a grey box, gives it a white border when selected and
 * black otherwise, and draws its text centred inside. FIRE or key code -6 sends its commandId to
 * the container.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LabelItem extends ScreenItem {
	protected String text;
	protected int commandId;
	protected int padding = 2;

	public LabelItem(int absX, int absY, int w, int h, int commandId, String text) {
		this.posX = absX;
		this.posY = absY;
		this.width = w;
		this.height = h;
		this.commandId = commandId;
		this.text = text;
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean handleKey(int keyCode, int action, BaseCanvas container) {
		// Other keys return false, leaving them to the caller.
		if (action == Canvas.FIRE || keyCode == -6) {
			container.onCommand(commandId);
			return true;
		} else {
			return false;
		}
	}

	public boolean isEnabled() {
		return true;
	}

	public void paint(Graphics g, boolean selected, BaseCanvas container) {
		saveState( g );

		Font font = Fonts.defaultFont;
		g.setFont(font);

		g.setColor(0x9c9a9c);
		g.fillRect(posX, posY, width, height );

		g.setColor(0x000000);
		if (selected)
			g.setColor(0xffffff );

		g.drawRect(posX, posY, width, height);

		// Clips to the box so long text cannot spill outside; restoreState undoes the clip.
		g.setClip( posX, posY, width, height);

		g.setColor(0x000000);
		int fontHeight = g.getFont().getHeight();
		// Centres by placing the baseline at posY + height - padding - offsetY. For example,
		// height 20 and font height 14 give offsetY 3 and a baseline at posY + 15.
		int offsetY = (height - fontHeight) / 2;
		int textWidth = g.getFont().stringWidth(text);
		// With width 100 and text width 60, offsetX is 20, and the padding puts the text at posX +
		// 22.
		int offsetX =(width - textWidth) / 2;

		g.drawString( text, posX + padding + offsetX, posY + height - padding - offsetY, Graphics.BASELINE | Graphics.LEFT );

		restoreState(g);
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCommandId() {
		return commandId;
	}
}
