/*
 * Draws a label, possibly over several lines with a suffix after the last, above a bordered box
 * holding the field text wrapped to the panel width. The box shows at most four wrapped lines
 * until setList is called. After that, every line is drawn, and each setText resizes the panel and
 * re-lays out and re-snaps the given list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays a selectable text label above a text (content) panel, similar in appearance to (and subclassed from) LabeledTextField.
 * */
public class WrappedTextPanel extends LabeledTextField {
	private String[] valueLines;
	private String suffix = "";
	private boolean expanded = false;
	private AnimatedList list;

	public WrappedTextPanel(final int x, final int y, final int w, final int h, final String labelText, final String fieldText, final String cacheId, final String maskText) {
		super(x, y, w, h, labelText, fieldText, cacheId, maskText);
		// valueLines must already be set here, and this class assigns it only in setText.
		int numLines = valueLines.length + 2;
		if (numLines < 5)
			numLines = 5;
		// At least five rows are reserved; with a 16 pixel font, two text lines and one label
		// line, the height is 5 * 16 + 15 = 95 pixels.
		setHeight(Fonts.defaultFont.getHeight() * (numLines + lines.length - 1) + 15);
		// Default to a panel 220px wide
		setWidth(220);
	}

	public void paint(final Graphics g, final boolean selected, final BaseCanvas canvas) {
		saveState(g);
		g.setColor(0x6330CE);
		g.setFont(Fonts.defaultFont);
		// the label's lines stand one under another, and the box under the last of them
		int labelHeight = lines.length * Fonts.defaultFont.getHeight();
		for (int i = 0; i < lines.length; i++) {
			if (i == lines.length - 1) {
				TextRenderer.drawText(g, lines[i] + suffix, Fonts.defaultFont, posX, posY + padding + i * Fonts.defaultFont.getHeight());
			}
			else {
				TextRenderer.drawText(g, lines[i], Fonts.defaultFont, posX, posY + padding + i * Fonts.defaultFont.getHeight());
			}
		}
		g.setColor(0x999999);
		if (enabled) {
			// The box starts 5 pixels below the label lines and stops 5 pixels above the panel
			// bottom.
			g.drawRect(posX, posY + 5 + labelHeight, width, height - 10 - labelHeight);
			// draw fill
			if (selected) {
				g.setColor(0xA5D64A);
				g.fillRect(posX + 2, posY + 5 + 2 + labelHeight, width - 3, height - 10 - 3 - labelHeight);
			}
			else {
				g.setColor(0xFFFFFF);
				g.fillRect(posX + 1, posY + 5 + labelHeight + 1, width - 2, height - 10 - labelHeight - 2);
			}
		}
		g.setFont(Fonts.defaultFont);
		g.setClip(posX, posY, width, height);
		g.setColor(0x333333);
		// Without expansion only indices 0 to 3 are drawn, so at most four lines show.
		for (int i = 0; (i < valueLines.length) && (expanded || (i <= 3)); i++) {
			g.drawString(valueLines[i], posX + padding * 2, posY + 5 + 2 + labelHeight + ((i + 1) * Fonts.defaultFont.getHeight()), Graphics.BASELINE | Graphics.LEFT);
		}
		restoreState(g);
	}

	public void setText(final String text) {
		super.setText(text);
		valueLines = TextUtil.wrapText(text, width - padding * 2, Fonts.defaultFont);
		// expanded and list are set together in setList, so this branch works on whichever list
		// was given there.
		if (expanded) {
			int numLines = valueLines.length + 2;
			if (numLines < 5)
				numLines = 5;
			setHeight(Fonts.defaultFont.getHeight() * (numLines + lines.length - 1) + 15);
			list.layoutItems();
			list.snapToSelected();
		}
	}

	/**
	 * Sets a character string to display after the label.
	 * */
	public void setSuffix(final String s) {
		suffix = s;
	}
	
	public void setList(final AnimatedList list)
	{
		this.list = list;
		expanded = true;
	}
}
