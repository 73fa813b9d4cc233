/*
 * Draws one line of text in black at its position, two pixels down, as a non-focusable item that
 * ignores keys; its height is the font height plus 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
     * A simple single-line text label.
     *
     */
    public class TextLabel extends ScreenItem   {
        Font font;
        String text;

    public boolean isFocusable() {
        return false;
    }

    public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
            return false;
        }

        public TextLabel( String txt, int x, int y, Font font) {
            setX(x);
            setY(y);


            this.font = font;
            text = txt;
            height = (font.getHeight() + 2);
        }

		public void paint(Graphics g, boolean highlighted, BaseCanvas canvas) {
			// Saving and restoring the graphics state keeps this label's font and black colour
			// from leaking into items painted after it.
			saveState(g);

	        g.setFont( font);
	        g.setColor( 0);
	        g.drawString( text, posX, posY+2, g.TOP | g.LEFT);

			restoreState(g);


}
    }
