/*
 * Subclasses ScrollText to draw each line after TextRenderer.replaceEmoticons, through
 * TextRenderer.drawText, indented by the margin on both axes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Scrollable text whose lines are drawn with emoticons replaced. */
public class ScrollTextPanel extends ScrollText {
	

	public ScrollTextPanel(int x, int y, int width, int height, String text) {
		super(x, y, width, height, text);
		setTextColor(0x333333);
	}

	/**
	 * This draws no arrows and sets no clip, so lines beyond the box are not trimmed here.
	 */
	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
	
		saveState(g);
		g.setColor(this.textColor);
		g.setFont(font);
		int lineHeight = font.getHeight();
	
		for (int i = scrollPos; i < lines.length; i++) {
                    String str = lines[i];
                    str = TextRenderer.replaceEmoticons(str);
                    TextRenderer.drawText(g, str, g.getFont(),
                              posX + margin, posY + margin + (i - scrollPos) * lineHeight);
		}
		restoreState(g);
	}
}
