/*
 * Extends the smooth-scrolling list to fill a full-width row behind each item before the normal
 * list painting. Highlighted rows get a tinted fill and other rows a white one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ThreadList extends SmoothScrollList
{
    public ThreadList(int x, int y, int width, int height, int itemCount, ItemSource source)
    {
        super(x, y, width, height, itemCount, source);
    }

    public  void paint(Graphics g, boolean highlight, BaseCanvas canvas) {
        // Holds the list's lock across both the backgrounds and super.paint. Every non-null item
        // must be a BadgeItem, or the cast fails.
        synchronized (this) {
            int len = items.length;

            for (int i=0; i< len; i++) {
            if ((items[i] != null)) {

                BadgeItem item = (BadgeItem)items[i];
                // background only for items that are on screen
                if (item.getX() < 240) {
                    // 16777215 is 0xFFFFFF, white. The row spans the full 240-pixel width from x
                    // 0.
                    g.setColor(item.highlighted? 15794145: 16777215);
                    g.fillRect(0, item.getY(), 240, item.getHeight2());
                }
            }
            }
            super.paint(g, highlight, canvas);
        }
    }
}
