/*
 * Bordered text box that wraps its text once, to the width minus both paddings. It scrolls those
 * lines with UP and DOWN and turns soft keys into canvas commands. paint draws an optional title
 * over two line heights and clips the lines to the padded area below it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends ScreenItem {

	protected int padding;

	protected int scrollIndex;
	String text;

	protected String[] lines;

	protected Font font;

	protected String title = null;

	Image image = null;

	protected Image backgroundImage = null;

	protected boolean closeOnKey = true;

	private int leftKeyCode, rightKeyCode;

	protected SoftKeyBar softKeys = null;

	protected boolean scrollable = true;

	public TextItem(int x, int y, int width, int height,
			String text) {
		super.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.text = text;
		this.font = Fonts.defaultFont;
		this.padding = 5;
		this.scrollIndex = 0;

		// Wrapped only here, so later changes to text or width leave lines unchanged.
		lines = TextUtil.wrapText(text, this.width - (padding << 1), font);
	}

	public boolean isFocusable() {
		return true;
	}

	/**
	 * Always returns true, so no key passes on from this item.
	 */
	public boolean handleKey(int key, int action, BaseCanvas canvas) {

		switch (action) {
		case Canvas.UP:

			if (scrollable && scrollIndex > 0) {
				scrollIndex--;
			}
			break;
		case Canvas.DOWN:
			// scrollIndex stays between 0 and lines.length - 1, so the last line can still reach
			// the top.
			if (scrollable && scrollIndex < lines.length - 1) {
				scrollIndex++;
			}
			break;
		case Canvas.FIRE:
			// FIRE closes the item only when it has no soft keys.
			if (softKeys == null) {
				canvas.pop();
			}
			break;
		}

		// soft keys
		if (softKeys != null) {
			// -7 sends the right key's code and -6 the left key's. With soft keys set, every key
			// is consumed, and the item pops only if closeOnKey is true.
			switch (key) {
			case -7:

				canvas.onCommand(rightKeyCode);

				if (closeOnKey) {
					canvas.pop();
				}

				return true;

			case -6:

				canvas.onCommand(leftKeyCode);

				if (closeOnKey) {
					canvas.pop();
				}

				return true;
			default:
				return true;
			}
		} else {
			if (key == -6 || key == -7) {
				if (closeOnKey) {
					canvas.pop();
				}

			}
		}

		return true;

	}

	public boolean isEnabled() {
		return true;
	}

	public void paint(Graphics g, boolean selected, BaseCanvas canvas) {

		saveState(g);

		g.setClip(0, 0, 240, 320);

		if (backgroundImage == null) {
			g.setColor(0xffffff);
			g.fillRect(super.posX, posY, width, height);

			g.setColor(0);
			g.drawRect(super.posX, posY, width, height);
		} else {
			g.drawImage(backgroundImage, super.posX, posY, Graphics.LEFT
					| Graphics.TOP);
		}

		int titleOffset = 0;
		int lineHeight = font.getHeight();
		g.setFont(font);

		g.setColor(0);

		if (title != null) {
			// The title takes two line heights: the line it is drawn on and one blank line.
			titleOffset = lineHeight * 2;
			g.drawString(title, super.posX + padding, posY + padding, Graphics.LEFT
					| Graphics.TOP);
		}

		g.setClip(super.posX + padding, posY + padding + titleOffset, width
				- (padding << 1), height - (padding << 1) - titleOffset);

		for (int x = scrollIndex; x < lines.length; x++) {
			g
					.drawString(
							lines[x],
							super.posX + padding,
							titleOffset + posY + padding
									+ ((x - scrollIndex) * lineHeight),
							Graphics.LEFT | Graphics.TOP);
		}

		restoreState(g);
	}

	public void setCloseOnKey(boolean closeOnKey) {
		this.closeOnKey = closeOnKey;
	}

	public void setSoftKeys(SoftKeyBar softKeys, int leftKeyCode, int rightKeyCode) {
		this.softKeys = softKeys;

		this.leftKeyCode = leftKeyCode;
		this.rightKeyCode = rightKeyCode;
	}
}
