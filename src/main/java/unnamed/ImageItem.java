package unnamed;

import javax.microedition.lcdui.Image;

public class ImageItem extends ImageItem4 implements Countable {
   int frame = 1;

   public ImageItem(int left, int top, Image image) {
      super(left, top, image);
      this.setWidth(image.getWidth());
      this.setHeight(image.getHeight());
   }

   public void setFrame(int frame) {
      this.frame = frame;
   }

   public int getCount() {
      return this.frame;
   }
}
