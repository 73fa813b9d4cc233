/*
 * Shows text wrapped to the box width minus two margins and scrolls it one line at a time. Each
 * constructor and setText wrap the text into lines, reset scrollPos and work out maxLines, the
 * number of lines that fit. An h of -1 turns on autoHeight, which sizes the box to fit all lines.
 * handleKey moves scrollPos within bounds, and paint draws from scrollPos under a clip that drops
 * any partial last line, with optional arrows drawn from a shared image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Class to render text that can be scrolled line by line. */
public class ScrollText extends ScreenItem {
	protected int margin;
	protected int scrollPos;
	String text;
	protected String[] lines;
	/**
	 * The image is static, so every instance shares it after the first load.
	 */
	static Image arrowImage = null;
	protected Font font;
	int maxLines = 0;
	protected int textColor = 0;
	boolean scrollable = true;
        boolean autoHeight = false;

        public void setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
        }

	protected boolean showArrows = false;

	public ScrollText(int x, int y, int w, int h, String text) {
            posX = x;
            posY = y;
            width = w;
            height = h;
            this.text = text;
            font = Fonts.defaultFont;
            margin = 5;
		scrollPos = 0;
		// For example, a height of 100, a margin of 5 and a font height of 15 give (100-5)/15 = 6
		// lines.
		maxLines = (height-margin) / font.getHeight();
		lines = TextUtil.wrapText(text, width-(margin*2), font);
                if (h == -1) {
                    autoHeight = true;
                    // Four wrapped lines in a 15-pixel font with a margin of 5 give a height of
                    // 4*15 + 10 = 70, and every line fits.
                    height = (lines.length * font.getHeight()) + (margin*2);
                    maxLines = lines.length;
                }
                System.out.println(height);
        }
        public ScrollText(int x, int y, int w, int h, int mr, String text) {
            posX = x;
            posY = y;
            width = w;
            height = h;
            this.text = text;
            font = Fonts.defaultFont;
            margin = mr;
		scrollPos = 0;
		maxLines = (height-margin) / font.getHeight();
		lines = TextUtil.wrapText(text, width-(margin*2), font);
                if (h == -1) {
                    autoHeight = true;
                    height = (lines.length * font.getHeight()) + (margin*2);
                    maxLines = lines.length;
                }
                System.out.println(height);
        }
	/** Set the text */
	public void setText(String text) {
		this.text = text;
		font = Fonts.defaultFont;
		scrollPos = 0;
		// maxLines is computed from the old height first; in autoHeight mode both values are
		// replaced below.
		maxLines = (height-margin) / font.getHeight();
		lines = TextUtil.wrapText(text, width-(margin*2), font);
                if (autoHeight) height = (lines.length * font.getHeight()) + (margin*2);
                if (autoHeight) maxLines = lines.length;
	}

	public String getText() {
	return text;
	}

	public boolean isFocusable() {
	return scrollable;
	}

	public boolean handleKey(int keyCode, int gameAction, BaseCanvas canvas) {
	// When scrolling is off the item is also not focusable, and keys fall through unhandled.
	if (!scrollable) return false;
		switch (gameAction) {
		case Canvas.UP:
			if (scrollPos > 0) {
				scrollPos--;
				return true;
			}
			return false;

		case Canvas.DOWN:
			// The bottom line stops at the box's last row: with 10 lines and maxLines 6, scrollPos
			// can reach 4.
			if (scrollPos + maxLines < lines.length) {
				scrollPos++;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	public boolean isEnabled() {
		return true;
	}
        
	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		saveState(g);
		g.setColor(this.textColor);
		g.setFont(font);
		int lineHeight = font.getHeight();
		// The clip trims the leftover rows: a height of 100, a margin of 5 and a line height of 15
		// give 95 % 15 = 5, so the clip is 90 pixels, exactly 6 lines.
		g.setClip(posX, posY + margin, width-margin,
				height-(margin + ((height-margin) % lineHeight)));
			// Every line from scrollPos on is drawn, and the clip hides those below the box.
			for (int i = scrollPos; i < lines.length; i++) {
				g.drawString(lines[i], posX, posY + margin + ((i - scrollPos) * lineHeight),
						Graphics.LEFT | Graphics.TOP);
			}
			// should the arrows be displayed?
		if (showArrows) {
			if (arrowImage == null) {
				try{
					arrowImage = Image.createImage("/res/textarrow.png");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			// If the image fails to load, the arrows are skipped and the graphics state is still
			// restored.
			if (arrowImage == null) {
				restoreState(g);
				return;
			}

			boolean down = false;
			boolean up = false;
			if (scrollPos + maxLines < lines.length) {
				down = true;
			}
			if (scrollPos > 0) {
				up = true;
			}

			int arrowX = posX + (width/2) - (arrowImage.getWidth()/2);
			int arrowY = posY + height;
			// The image is drawn at the same spot twice; the upper clip shows its top half for up
			// and the lower clip its bottom half for down, below the box.
			g.setClip(arrowX, arrowY,
					arrowImage.getWidth(), arrowImage.getHeight()/2);
			if (up) {
				g.drawImage(arrowImage, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
			}

			g.setClip(arrowX, arrowY+(arrowImage.getHeight()/2),
					arrowImage.getWidth(), arrowImage.getHeight()/2);
			if (down) {
				g.drawImage(arrowImage, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
			}
		}
		restoreState(g);
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

}
