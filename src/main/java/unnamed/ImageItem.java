/*
 * Image view sized to its image, whose getCount reports the value last stored by setFrame,
 * starting at 1.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageItem extends ImageView implements Countable {
   int menuFlags = 1;

   public ImageItem(int left, int top, Image image) {
      super(left, top, image);
      this.setWidth(image.getWidth());
      this.setHeight(image.getHeight());
   }

   public void setFrame(int menuFlags) {
      this.menuFlags = menuFlags;
   }

   public int getCount() {
      return this.menuFlags;
   }
}
