/*
 * Draws a two-label soft-key footer and turns presses of the left and right soft keys into
 * commands on the canvas. A left command id of -2 means "open the attached menu", refreshing it
 * first when it supports that. A right id of -2 is consumed and does nothing. Labels are drawn
 * with the system font, or with labelRenderer when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SoftKeyBar extends ScreenItem {
	protected String leftLabel;
	protected String rightLabel;
	protected int labelPadding = 2;
	public int margin = 2;
	public int gap = 2;
	/**
	 * True only with the four-argument constructor; isFocusable returns it.
	 */
	private boolean hasFixedCommand = false;
	protected OptionMenu menu = null;
	int leftCommandId; 
	int rightCommandId;
	protected BitmapFont labelRenderer = null;
	
	/**
	 * With this constructor both command ids stay 0, so a soft-key press sends command 0 to the
	 * canvas.
	 */
	public SoftKeyBar(String aLeft, String aRight) {
		leftLabel = aLeft;
		rightLabel = aRight;
	}
	
	public SoftKeyBar(String aLeft, String aRight, int aLeftHandler, int aRightHandler) {
		hasFixedCommand = true;
		leftLabel = aLeft;
		rightLabel = aRight;
		leftCommandId = aLeftHandler;
		rightCommandId = aRightHandler;
	}
	
	public void setMenu(OptionMenu aMenu) {
		menu = aMenu;
	}
	
	public boolean handleKey(int keyCode, int aModifier, BaseCanvas aCanvas) {
		// -6 and -7 are the left and right soft keys
		if (keyCode == -6) {
			// Throws if no menu was attached with setMenu, rather than ignoring the key.
			if (leftCommandId == -2) {
				// --- force refresh if required !
				if (menu == null) {
					throw new IllegalStateException("There is no menu to display and a menu display command was issued.");
				}
				if (menu instanceof SelectionMenu) {
					((SelectionMenu)menu).refreshFilter();
				}
				if (menu instanceof ListProvider) {
					((ListProvider)menu).refresh();
				}
				menu.setVisible(true);
				menu.setEnabled(true);
				return true;			
			} else {
				aCanvas.onCommand(leftCommandId);
				return true;
			}
		} else if (keyCode == -7) {
			if (rightCommandId == -2) {
				return true;
			} else {
				aCanvas.onCommand(rightCommandId);
				// Only the right key forces a repaint after its command.
				if (BaseCanvas.repaintEnabled) {
					aCanvas.repaint();
				}
				return true;
			}
		}
		return false;
	}
	
	public void paint(Graphics g, boolean isFocused, BaseCanvas aCanvas) {
		saveState(g);
		g.setColor(0xffffff);
		g.setFont(Fonts.defaultFont);
		g.setColor(0x0);
		if (labelRenderer == null) {
			// With the default margin 2 and padding 2, the left label starts at x = 4 and the
			// right label ends at width - 4. Both sit on the baseline at canvas height - 3.
			g.drawString(leftLabel, margin + labelPadding
					, aCanvas.getHeight() - margin - 1, Graphics.BASELINE | Graphics.LEFT);
			g.drawString(rightLabel, aCanvas.getWidth() - (margin + labelPadding), aCanvas.getHeight() - margin - 1, Graphics.BASELINE | Graphics.RIGHT);
		} else {
			labelRenderer.drawText(g, leftLabel, margin + labelPadding
					, aCanvas.getHeight() - margin - 1 - labelRenderer.getSpaceWidth());
			labelRenderer.drawText(g, rightLabel, aCanvas.getWidth() - (margin + labelPadding) - 1 - labelRenderer.textWidth(rightLabel), aCanvas.getHeight() - margin - labelRenderer.getSpaceWidth());
		}
		restoreState(g);		
	}
	
	public boolean isFocusable() {
		return hasFixedCommand;
	}
	
	public int getHeight2() {
		// The default margin of 2 makes the bar the font height plus 4.
		return Fonts.defaultFont.getHeight() + margin * 2;
	}
	
}
