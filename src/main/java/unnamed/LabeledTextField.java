/*
 * A text-entry item that draws its label, wrapped into lines, above a bordered input box and sizes
 * itself from the line count. Key handling is passed to the superclass only while the item is
 * enabled. A non-zero highlightAction is sent to the canvas as a command after a handled key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class LabeledTextField extends LabeledItem implements Countable {
	boolean enabled = false;

	protected String[] lines;
	private int highlightAction = 0;
	private int lineHeight;

	public boolean isFocusable() {
		return enabled;
	}

	public LabeledTextField(int posX, int posY, int flags, int type, String value, String leftLabel, String rightLabel, String label) {
		super(posX, posY, flags, type, value, leftLabel, rightLabel, label);
		// The label is wrapped to the item width, and only the first wrapped line becomes the
		// native text box title.
		lines = TextUtil.wrapText(label, width, Fonts.defaultFont);
		// use the first line as the title
		textBox.setTitle(lines[0]);
		enabled = true;

		lineHeight = Fonts.defaultFont.getHeight();
		// The height is the label lines, the gap above the box, a box 1.5 lines tall and three
		// paddings below it. With lineHeight 16, padding 2 and two lines, that gives 36+4+8+16+6 =
		// 70.
		setHeight((lines.length * (padding + lineHeight)) + (padding * 2) + (lineHeight >> 1) + lineHeight + (padding * 3));
	}

	public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
		if (!enabled) {
			return false;
		}
		boolean succeed = super.handleKey(keyCode, action, canvas);
		if (succeed && (highlightAction != 0)) {
			canvas.onCommand(highlightAction);
		}

		return succeed;
	}

	public void paint(Graphics graphics, boolean isActive, BaseCanvas canvas) {
		saveState(graphics);

		graphics.setColor(0x6330ce);

		graphics.setFont(Fonts.defaultFont);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], posX, posY + padding + (i * (padding + lineHeight)), Graphics.TOP | Graphics.LEFT);
		}

		// This is the same offset the constructor's height uses for the top of the box.
		int boxTop = (lines.length * (padding + lineHeight)) + (padding * 2);

		// and the background for the input field
		graphics.setColor(0x999999);

		// A disabled field draws no box, only its label and value.
		if (enabled) {
			graphics.drawRect(posX, posY + boxTop, width, lineHeight + (lineHeight >> 1));
			if (isActive) {
				graphics.setColor(0xffffff);
				graphics.drawRect(posX + 1, posY + boxTop + 1, width - 2, lineHeight + (lineHeight >> 1) - 2);
				graphics.setColor(0xa5d64a);
				graphics.fillRect(posX + 2, posY + boxTop + 2, width - 3, lineHeight + (lineHeight >> 1) - 3);
			} else {
				graphics.setColor(0xffffff);
				graphics.fillRect(posX + 1, posY + boxTop + 1, width - 2, lineHeight + (lineHeight >> 1) - 2);
			}
		}

		// draw the value string
		graphics.setColor(0x333333);
		// The clip keeps the value text inside the box interior. It is reset to the item bounds
		// afterward so later drawing is not cut off.
		graphics.setClip(posX + 2, posY + boxTop + 2, width - 3, lineHeight + (lineHeight >> 1) - 3);

		String displayed = getText();
		// Passwords always show six asterisks, whatever their length, and an empty password shows
		// nothing.
		if ((constraints == TextField.PASSWORD) && (displayed.length() > 0)) {
			displayed = "******";
		}
		// The text is cut to fit, leaving 6 px on each side of the box.
		displayed = TextUtil.ellipsize(displayed, Fonts.defaultFont, width - (2 * 6));
		graphics.drawString(displayed, posX + 6, posY + boxTop + lineHeight + (lineHeight >> 1) - 6 + 0, Graphics.BASELINE | Graphics.LEFT);

		graphics.setClip(posX, posY, width, height);

		restoreState(graphics);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEmpty() {
		if (getText().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
