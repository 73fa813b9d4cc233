package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of menu options drawn upwards from the bottom of the screen, above an
 * optional sub-menu. While enabled it disables its child item.
 */
public class OptionMenu extends ScreenItem {
	protected int selected = 0;
	protected int[] codes = new int[] { 1, 2, 3, 4, 5};
	protected String[] labels = new String[] {"Quit", "Help", "About", "Stuff", "Thom"};
	protected SoftKeyBar subMenu = null;
	protected int fillColor = 0x666666;
	int selectColor = 0x006633;
	protected int textColor = 0xffffff;

	/** Create a menu with the given command codes and labels */
	public OptionMenu(int[] codes, String[] labels, SoftKeyBar subMenu) {
		this.codes = codes;
		this.labels = labels;
		this.subMenu = subMenu;
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean handleKey(int keyCode, int gameAction, BaseCanvas canvas) {
		switch (gameAction) {
		case Canvas.DOWN: // option 0 is drawn at the bottom
			selected--;
			if (selected < 0) {
				selected = codes.length - 1;
			}
			return true;
		case Canvas.UP:
			selected++;
			if (selected > codes.length - 1) {
				selected = 0;
			}
			return true;
		case Canvas.FIRE:
			// Hiding and disabling come first, so the child is enabled again before the command
			// runs.
			this.setVisible(false);
			this.setEnabled(false);
			canvas.onCommand(codes[selected]);
			return true;
		default:
			switch (keyCode) {
			case -7: // right soft key closes the menu
				this.setVisible(false);
				this.setEnabled(false);
				return true;
			case -6: // left soft key runs the selected command
				this.setVisible(false);
				this.setEnabled(false);
				canvas.onCommand(codes[selected]);
				return true;
			}
			return false;
		}
	}

	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		g.setColor(0);
		int borderPixels = 10;
		int border = 10;
		// Each row is the font height plus 10. borderPixels is the text's top padding inside a
		// row, and border is the inset from both screen sides.
		int itemHeight = 10 + Fonts.defaultFont.getHeight();
		int offset = 0;
		g.setFont(Fonts.defaultFont);
		if (subMenu != null) {
			offset = subMenu.getHeight2();
			subMenu.paint(g, focused, canvas);
		}

		// Option i sits i+1 rows above the screen bottom at 320, raised by the sub-menu height.
		// With a 14-pixel font, rows are 24 high and option 0 starts at y 296 minus that offset.
		for (int i = 0; i < labels.length; i++) {
			// the selected label gets a highlighted inner box
			if (i != selected) {
				g.setColor(fillColor);
				g.fillRect(border, 320 - ((i+1) * itemHeight) - offset,
						240 - (border * 2), itemHeight);
				g.setColor(textColor);
				g.drawString(labels[i], border + 6, 320 - ((i+1) * itemHeight) - offset +
						borderPixels,
						Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(fillColor);
				g.fillRect(border, 320 - ((i+1) * itemHeight) - offset,
						240 - (border * 2), itemHeight);
				g.setColor(selectColor);
				// The highlight sits one pixel inside the row on every side.
				g.fillRect(1 + border, 321 - ((i+1) * itemHeight) - offset,
						240 - (border * 2) - 2, itemHeight - 2);
				g.setColor(textColor);
				g.drawString(labels[i], border + 6, 320 - ((i+1) * itemHeight) - offset +
						borderPixels,
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/** Enabling selects the last option and disables the child; disabling enables the child again */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// The last option is drawn topmost, so the menu opens with the top row selected.
		if (enabled) selected = codes.length - 1;
		if (child != null) child.setEnabled(!enabled);
	}
}
