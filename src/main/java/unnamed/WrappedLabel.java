/*
 * Draws a label's text in dark grey with the default font. Text wider than 230 pixels is split
 * into lines wrapped at that width, and paint then sets the height to fit them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WrappedLabel extends LabelItem {

    private String[] wrappedLines = null;

    public WrappedLabel(int x, int y, int w, int h, int commandId, String label) {
        super(x, y, w, h, commandId, label);

        if (Fonts.defaultFont.stringWidth(label) > 230) {
            wrappedLines = TextUtil.wrapText(label, 230, Fonts.defaultFont);
        }

        // A height of -1 means one line of the default font.
        if (h == -1) {
            setHeight(Fonts.defaultFont.getHeight());
        }
    }

    public void paint(Graphics g, boolean highlight, BaseCanvas c) {
        g.setColor(0x333333);
        g.setFont(Fonts.defaultFont);

        if (wrappedLines == null) {
            // Anchor 20 is TOP|LEFT. The single line is centred vertically; for example, height 30
            // with a 20-pixel font gives an offset of 5.
            g.drawString(super.text, posX, posY + ((height - Fonts.defaultFont.getHeight()) >> 1), 20);
        } else {
            height = wrappedLines.length * Fonts.defaultFont.getHeight();

            for (int idx = 0; idx < wrappedLines.length; idx++) {
                g.drawString(wrappedLines[idx], posX, posY + idx * Fonts.defaultFont.getHeight(), 20);
            }
        }
    }
}
