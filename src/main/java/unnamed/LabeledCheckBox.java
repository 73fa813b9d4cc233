package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A check box with a label of one ellipsized line or several wrapped lines; getCount reports flags
 * chosen by the checked state.
 */
public class LabeledCheckBox extends CheckBox implements Countable{
	private String[] lines;
	int focusedFlags = 1;
	int normalFlags = 1;
	int stateFlags = 1;
	int callbackId = -1;
	
	public LabeledCheckBox(int x, int y, int callbackId,boolean initialChecked, String text, boolean multiline) {
		super(x, y, initialChecked);
		this.callbackId = callbackId;
		if (multiline){
			// Wrap width is 221 minus three spacings minus 5 pixels.
			lines = TextUtil.wrapText(text, 221-spacing*3-5, Fonts.defaultFont);
		}else{
			lines = new String[1];
			// One line only, cut to 240 minus the 19-pixel box, two spacings and 21 more pixels.
			lines[0] = TextUtil.ellipsize(text, Fonts.defaultFont, 240 - (19 + spacing*2) - 15 - 6);
		}
		// Each text line takes one font height plus a spacing above and below.
		setHeight(lines.length*(Fonts.defaultFont.getHeight() + spacing*2));
	}

	@Override
	public boolean handleKey(int keyCode, int type, BaseCanvas canvas) {
		// The command fires only for a positive callbackId, and before super.handleKey runs.
		if(callbackId > 0 && type == Canvas.FIRE)canvas.onCommand(callbackId);
		return super.handleKey(keyCode, type, canvas);
	}

	@Override
	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		saveState(g);
		int smileIndex = 26;
		// Icons 26/27 when unfocused, 28/29 when focused; the second of each pair is drawn when
		// checked.
		if (focused)smileIndex = 28;
		if(!checked){
			TextRenderer.drawSmiley(g, smileIndex, posX, posY + + spacing);
		}else{
			TextRenderer.drawSmiley(g, smileIndex+1, posX, posY + + spacing);
		}
		g.setClip(0,0,240,320);
		g.setColor(0x333333);
		g.setFont(Fonts.defaultFont);
		for (int i=0; i < lines.length; i++) {
			TextRenderer.drawText(g, lines[i], g.getFont(), posX + 19 + spacing*2, 
					posY + spacing + i*(spacing+Fonts.defaultFont.getHeight()));
		}
		restoreState(g);
	}

	public void setFlags(int focusedFlags, int normalFlags){
		this.focusedFlags = focusedFlags;
		this.normalFlags = normalFlags;
	}

	public void setState(int flags){
		stateFlags = flags;
	}
	
	public int getCount() {
		int flags = normalFlags;
		// Checked uses focusedFlags, unchecked normalFlags; stateFlags is always ORed in.
		if (isChecked()) flags = focusedFlags;
		return flags | stateFlags;
	}
}
