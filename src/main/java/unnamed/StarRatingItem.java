/*
 * A focusable rating control that draws a caption and five step icons from one shared sheet, with
 * the left and right keys moving the value. The sheet holds five equal columns in two halves.
 * paint clips to each step's cell and shifts the sheet so that step's column shows, choosing the
 * half by comparing the step index with the value.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StarRatingItem extends ScreenItem {
    static Image stepsImage = null;
    
    private int stepWidth;
    private int gap;
    
    String label;
    private int value;
    
    public StarRatingItem(int x, int y, int initialValue, String caption) {
	setX(x);
	setY(y);
	value = initialValue;
	label = caption;
	
	// The sheet is loaded once and shared. If loading fails, the constructor returns early and the
	// size fields stay zero.
	if(stepsImage == null) {
            try {
                stepsImage = Image.createImage("/res/steps.png");
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
	}
	
	stepWidth = stepsImage.getWidth() / 5;
	// For example, a 60 pixel wide sheet gives stepWidth 12 and gap 8.
	gap = (stepWidth / 3) * 2;
	setHeight((stepsImage.getHeight() >> 1) + Fonts.defaultFont.getHeight()*2
		+ (Fonts.defaultFont.getHeight() >> 1));
    }
    
    public boolean isFocusable() {
	return true;
    }

    public boolean handleKey(int keyCode, int action, BaseCanvas parent) {
	switch(action) {
	    case Canvas.LEFT:
		// The value runs from -1, shown as off, up to 5.
		if(value > -1) {
		    value--;
		    return true;
		}
		break;
	    case Canvas.RIGHT:
		if(value < 5) {
		    value++;
		    return true;
		}
		break;
	}
	return false;
    }
    
    public void paint(Graphics g, boolean focused, BaseCanvas context) {
	g.setColor(0x333333);
	
	int indent = 0;
	
	g.setFont(Fonts.defaultFont);
	
	if(value == -1) {
	    g.drawString(label + " (off)", posX, posY + (g.getFont().getHeight() >> 1), Graphics.LEFT|Graphics.TOP);
	} else {
	    g.drawString(label, posX, posY + (g.getFont().getHeight() >> 1), Graphics.LEFT|Graphics.TOP);
	}
	
	int stepsY = g.getFont().getHeight()*2;
	indent = 38;

	// icons at either end of the row of steps
	TextRenderer.drawSmiley(g, 15, posX + 19, posY + stepsY);
	TextRenderer.drawSmiley(g, 16, posX + 5*(stepWidth + gap) + indent, posY + stepsY);
	
	int h = stepsImage.getHeight() >> 1;
	
	// since all the step images are the same size, we can
	// select just the appropriate range from the image
	for(int i=0; i<5; i++) {
	    g.setClip(posX + indent + i*(stepWidth + gap), posY + stepsY, stepWidth, h);
	    
	    // Steps past the value show the lower half of the sheet, drawn h pixels higher. The other
	    // steps show the upper half.
	    if(i > value) {
		// Subtracting i*stepWidth lines up column i of the sheet with the clip for step i.
		g.drawImage(stepsImage, posX + indent + i*(stepWidth + gap) - i*stepWidth, posY - h + stepsY,
			Graphics.TOP|Graphics.LEFT);
	    } else {
		g.drawImage(stepsImage, posX + indent + i*(stepWidth + gap) - i*stepWidth, posY + stepsY,
			Graphics.TOP|Graphics.LEFT);
	    }
	}
	g.setClip(0, 0, 240, 320);
    }
    
    public byte getValue() {
	return (byte)value;
    }
    
}
