/*
 * Decodes image bytes and scales them to a set width by copying one pixel at a time (nearest
 * neighbour), keeping the aspect ratio. The stored local profile image can be loaded through the
 * 64-pixel variant or deleted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScaler {
    public static void deleteLocalProfImage() {
        new RecordStoreWrapper("localProfImage").deleteStore();
    }

    public static Image loadLocalProfImage() {
        try {
            // Any failure here, such as a missing store or bytes that will not decode, gives null.
            return scaleTo64(new RecordStoreWrapper("localProfImage").loadData());
        } catch (Exception e) {
            return null;
        }
    }

    public static Image scaleTo64(byte[] imageData) {
        Image image = Image.createImage(imageData, 0, imageData.length);
        int maxWidth = 64;
        int origWidth = image.getWidth();
        int origHeight = image.getHeight();
        int newWidth = maxWidth;
        int newHeight = -1;
        if (newHeight == -1) {
            // The height keeps the aspect ratio using integer division: a 128 x 96 image becomes
            // 64 x 48.
            newHeight = (newWidth * origHeight) / origWidth;
        }
        Image scaledImage = Image.createImage(newWidth, newHeight);
        Graphics g = scaledImage.getGraphics();
        // Nearest-neighbour scaling: each target pixel is clipped and the source shifted under it
        for (int x = 0; x < newHeight; x++) {
            for (int y = 0; y < newWidth; y++) {
                g.setClip(y, x, 1, 1);
                // Drawing at minus the source offset puts source pixel y*origWidth/newWidth under
                // the one-pixel clip. Scaling 128 wide to 64, target column 10 draws at -10, so
                // source column 20 shows. Anchor 20 is TOP|LEFT.
                g.drawImage(image, y - ((y * origWidth) / newWidth), x - ((x * origHeight) / newHeight), 20);
            }
        }
        return scaledImage;
    }

    public static Image scaleToWidth(byte[] imageData, int width) {
        Image image = Image.createImage(imageData, 0, imageData.length);
        int newWidth = -1;
        int newHeight = -1;
        int origWidth = image.getWidth();
        int origHeight = image.getHeight();
        // Landscape images get the full width and square or portrait ones get half of it: width
        // 200 on a 100 x 150 image gives 100 x 150.
        if (origWidth > origHeight) {
            newWidth = width;
        } else {
            newWidth = width / 2;
        }
        if (newHeight == -1) {
            newHeight = (newWidth * origHeight) / origWidth;
        }
        Image scaledImage = Image.createImage(newWidth, newHeight);
        Graphics g = scaledImage.getGraphics();
        for (int x = 0; x < newHeight; x++) {
            for (int y = 0; y < newWidth; y++) {
                g.setClip(y, x, 1, 1);
                g.drawImage(image, y - ((y * origWidth) / newWidth), x - ((x * origHeight) / newHeight), 20);
            }
        }
        return scaledImage;
    }
}
