/*
 * Draws a list row with a status icon on its left: icon 31 for mode 1, icon 30 for mode 0, none
 * for other modes. It then shifts the base row 24 px right before painting it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconTextItem extends ListRow
{
   private int mode = 0;

   public IconTextItem(int x, int y,int w,int h,
                       int rawFlags, String text,
                       int nameWidth)
   {
      super(x,y,w,h,rawFlags,text,nameWidth);
   }

   /**
    * Copies position, size, command id, text and icon index from proto into the base constructor's
    * parameters in that order.
    */
   public IconTextItem(ListRow proto)
   {
      super(proto.getX(),
            proto.getY(),
            proto.getWidth2(),
            proto.getHeight2(),
            proto.getCommandId(),
            proto.getText(),
            proto.getIconIndex());
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public void paint(Graphics g, boolean selected, 
                     BaseCanvas container)
   {
      if (mode == 1)
         TextRenderer.drawSmiley( g, 31, posX, posY + 2);
      else if (mode == 0)
         TextRenderer.drawSmiley( g, 30, posX, posY + 2);

      g.translate( 19 * 1+5, 0);
      super.paint(g, selected, container);
      // Sets the horizontal translation back to 0, not just back by 24 px.
      g.translate( - g.getTranslateX(), 0);
   }

}
