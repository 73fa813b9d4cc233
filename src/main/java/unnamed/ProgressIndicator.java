/*
 * Draws a bar from one image holding two frames stacked vertically, and slides a boundary,
 * currentX, toward targetX. paint shows the top frame across the whole width, then the bottom
 * frame from the left edge up to currentX, then a 5-pixel end piece. tick moves currentX by 2
 * pixels per call and never passes targetX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressIndicator extends ScreenItem implements Animatable {
    public int targetX;
    public int currentX;
    Image image;

    public ProgressIndicator(int x, int y) {
        setX(x);
        setY(y);

        try {
            image = Image.createImage("/res/prog.png");
            setWidth(image.getWidth());
            // The item is half the image's height, because the image holds the two frames one
            // above the other.
            setHeight(image.getHeight() >> 1);
            
            // The target stops 5 pixels short of the width, which leaves room for the end piece.
            // If the image fails to load, the error is ignored and size, target and image keep
            // their defaults.
            targetX = width - 5;
            
        } catch (Exception e) {
        }

    }

    public boolean isFocusable() {
        return(false);    
    }
    
    public boolean handleKey(int key, int state, BaseCanvas owner) {
        return(false);
    }

    /**
     * Drawing the image one frame-height higher puts its lower frame in the clip. The last pass is
     * anchored at its right edge at currentX + 5, so the right end of that frame fills the 5
     * pixels after currentX. Example: with currentX 40, the fill covers 0 to 39 and the end piece
     * covers 40 to 44.
     */
    public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
        g.setClip(posX, posY, width, height);
        g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        g.setClip(posX, posY, currentX, height);
        g.drawImage(image, posX, posY - height, Graphics.TOP | Graphics.LEFT);
        g.setClip(currentX + posX, posY, 5, height);
        g.drawImage(image, (currentX + posX + 5), posY - height, Graphics.TOP | Graphics.RIGHT);
        
    }

    /**
     * Example: from 0 toward 5, currentX goes 2, 4, then clamps at 5 and stays there.
     */
    public void tick() {
        int inc = 2;

        if (targetX != currentX) {
            if (currentX < targetX) {
                currentX += inc;

                if (currentX> targetX) {
                    currentX = targetX;
                }

            } else {
                currentX -= inc;
                
                if (currentX < targetX) {
                    currentX = targetX;
                }          
            }
        
        }           
    }
}
