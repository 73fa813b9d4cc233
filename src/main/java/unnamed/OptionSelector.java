/*
 * Shows a wrapped message with a box below it holding the current option between left and right
 * arrow icons. Left and Right cycle through the options, wrapping at both ends. The item's height
 * is fixed in the constructor from the number of wrapped lines.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionSelector extends ScreenItem
{
   private int selectedIndex = 0;
   private int lastIndex;
   private String[] options;
   String[] wrappedLines = null;
   public OptionSelector(int x, int y, String[] options, String message)
   {
      this.options = options;
      lastIndex = this.options.length - 1;


      this.setX(x);
      this.setY(y);
      // The width must be set before wrapping, because wrapText reads it through getWidth2.
      this.setWidth(220);

      wrappedLines = TextUtil.wrapText( message,
            getWidth2(), Fonts.defaultFont);

      // The height is the message lines plus three font lines. For example, 2 lines with a 12 px
      // font give 60 px.
      this.setHeight((wrappedLines.length+3 ) * Fonts.defaultFont.getHeight());
   }

   public boolean isFocusable()
   {
      return true;
   }

   public boolean handleKey(int keyCode, int action,  BaseCanvas container)
   {
      switch (action)
      {
         case Canvas.LEFT:
            // Left from index 0 wraps to the last option, and Right from the last wraps to 0.
            selectedIndex--;
            if (selectedIndex < 0)
            {
               selectedIndex = lastIndex;
            }
            return true;
         case Canvas.RIGHT:
            selectedIndex++;
            if (selectedIndex > lastIndex)
            {
               selectedIndex = 0;
            }
            return true;
      }
      return false;
   }

   public void paint(Graphics g, boolean isSelected, BaseCanvas owner)
   {
      g.setFont(Fonts.defaultFont);
      int h = Fonts.defaultFont.getHeight();
      // Half a font height serves as the top margin of the text and as the extra height of the
      // option box.
      int h2 = h >> 1;
      int adjustY = 0;

      g.setColor(0x333333);
      for ( int i = 0 ; i < wrappedLines.length ; i +=1)
      {
         g.drawString( wrappedLines[i]  ,  posX , posY+ h2 + i * h , Graphics.TOP | Graphics.LEFT );
      }





      // The box starts one blank line below the text and is 1.5 lines tall. With a 12 px font and
      // 2 lines it sits at posY + 36 and is 18 px high.
      int advY = (wrappedLines.length + 1)  * h;
      if (isSelected)
      {
         g.setColor(0xa5d64a);
      }
      else
      {
         g.setColor(0xffffff);
      }
      g.fillRect(posX, advY + posY, width, h+h2);
      g.setColor(0x999999);
      g.drawRect(posX, advY + posY, width, h+h2);
      g.setClip(posX +1,advY + posY + 1, width - 2, h+h2- 2);
      g.setColor(0x333333);

      // The option's top is drawn half a line above the box's middle, which centres one line
      // vertically.
      g.drawString(options[selectedIndex], posX + (width >> 1),
            advY + posY + ((h+h2) >> 1) - (h2), Graphics.TOP | Graphics.HCENTER);

   // The 19 px arrow icons sit 4 px inside each edge and are centred by subtracting 9 from the
   // box's middle.
   int iconY = advY + posY + ((h+h2) >> 1) - 9;
   TextRenderer.drawSmiley( g, 15, posX + 4, iconY);
   TextRenderer.drawSmiley( g, 16, posX + width - 4 - 19, iconY);

   // Resets the clip to the full 240 x 320 screen after the box clip.
   g.setClip(0,0,240,320);

   }

   public void setSelectedIndex(int selectedIndex)
   {
      // Out-of-range indexes throw instead of being clamped.
      if (selectedIndex < 0 || selectedIndex >= options.length)
      {
         throw new IndexOutOfBoundsException();
      }
      this.selectedIndex = selectedIndex;
   }

   public int getSelectedIndex()
   {
      return selectedIndex;
   }
}
