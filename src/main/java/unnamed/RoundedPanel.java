package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An empty rounded frame the size of a profile photo (83x125), shown when there is none.
 */
public class RoundedPanel extends ScreenItem {
	public RoundedPanel(int x, int y) {
		setX(x);
		setY(y);
		setWidth(83);
		setHeight(125);
	}

	public boolean isFocusable() {
		return false;
	}

	public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
		return false;
	}

	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		g.setColor(0x999999);
		// One pixel less than the size keeps the outline inside the 83x125 box.
		g.drawRoundRect(posX, posY, width - 1, height - 1, 10, 10);
	}
}
