/*
 * Soft-key bar that first fills a white strip along the bottom of a 240 by 320 screen, one font
 * line plus margin and a pixel tall, then draws the labels unpadded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FooterBar extends SoftKeyBar {
    
    public FooterBar(String leftText, String rightText, int leftCode, int rightCode) {
        super(leftText, rightText, leftCode, rightCode);
        labelPadding = 0;
    }
    
    public FooterBar(String leftText, String rightText) {
        super(leftText, rightText);
        labelPadding = 0;
    }
    
    public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
        int height = g.getFont().getHeight() + margin + 1;
        g.setColor(0x00ffffff);
        g.fillRect(0, 320 - height, 240, height);
        super.paint(g,focused,canvas);
    }
}
