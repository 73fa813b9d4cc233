/*
 * A non-focusable screen item that draws one image at its position, with its size taken from the
 * image. The image comes from a downloaded URL, a /res/ resource in the application jar, or an
 * Image passed in.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageView extends ScreenItem {
    Image image;
    private String resourceName = null;
    boolean reloadOnDraw = false;

    public ImageView(int posX, int posY, String image) throws IOException {
        if (image.startsWith("http://")) {
            byte[] bits = Downloader.download(image);
            this.image = Image.createImage(bits, 0, bits.length);
        } else {
            this.image = Image.createImage("/res/" + image);
        }
        this.posX = posX;
        this.posY = posY;
        // The item's size is fixed at the image's size when it is built; setImage does not update
        // it.
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
    }

    public ImageView(int posX, int posY, Image image) {
        this.image = image;
        this.posX = posX;
        this.posY = posY;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean handleKey(int key, int extKey, BaseCanvas parent) {
        return false;
    }

    public void paint(Graphics g, boolean focused, BaseCanvas parent) {
        // saveState and restoreState bracket every drawing path, including the early return when a
        // reload fails.
        saveState(g);

        if (resourceName == null) {
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
        } else {
            if (reloadOnDraw) {
                try {
                    image = Image.createImage("/res/" + resourceName);
                } catch (Exception e) {
                    restoreState(g);
                    return;
                }
            }
            g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
            if (reloadOnDraw) {
                image = null;
            }

        }
        restoreState(g);
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }
}
