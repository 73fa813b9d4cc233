/*
 * Draws a row of tabs that scrolls sideways and switches screens when the left or right key moves
 * the selection. Tab widths are the label width plus 10 and offsets are their running sums.
 * scrollOffset shifts the drawing so the selected tab stays inside getWidth2(). commands holds one
 * ScreenCall per tab from addItem, in label order, and openSelected pushes the chosen one onto the
 * ScreenStack.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabBar extends AbstractTabBar {
   private int[] tabWidths;
   private int[] tabOffsets;
   private Font font = Fonts.defaultFont;
   int scrollOffset = 0;
   Vector commands;
   private static Image arrowImage = null;
   private boolean showRightArrow;
   private boolean showLeftArrow;

   public TabBar(int x, int y, int width, int height, String[] labels, int selected) {
      // The bar is one pixel taller than asked for.
      super(x, y, width, height + 1, labels, selected);
      this.tabWidths = new int[labels.length];
      this.tabOffsets = new int[labels.length];
      this.commands = new Vector();

      int index;
      for(index = 0; index < labels.length; ++index) {
         this.tabWidths[index] = this.font.stringWidth(labels[index]) + 10;
      }

      // labels must hold at least one entry, or this index fails.
      this.tabOffsets[0] = 0;

      for(index = 1; index < labels.length; ++index) {
         // For example, widths 40, 60 and 50 give offsets 0, 40 and 100.
         this.tabOffsets[index] = this.tabOffsets[index - 1] + this.tabWidths[index - 1];
      }

      if(arrowImage == null) {
         arrowImage = BraveLioMIDlet.tabArrows;
      }

      this.updateArrows();
   }

   public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
      g.setColor(16777215);
      g.fillRect(super.posX, super.posY, this.width, this.height);
      g.setColor(13421772);
      g.drawLine(super.posX, super.posY, super.posX + this.width, super.posY);
      g.drawLine(super.posX, super.posY + this.height, super.posX + this.width, super.posY + this.height);
      g.setFont(this.font);
      int labelCount = super.labels.length;
      // Tab x positions come from tabOffsets alone, so shifting by -scrollOffset scrolls every tab
      // at once.
      g.translate(-this.scrollOffset, 0);

      for(int i = 0; i < labelCount; ++i) {
         g.setColor(3355443);
         if(i == super.selectedIndex) {
            g.setColor(13565852);
            g.fillRect(this.tabOffsets[i] + 1, super.posY + 1, this.tabWidths[i] - 1, this.height - 1);
            g.setColor(3355443);
         }

         // Anchor 20 is LEFT|TOP, and the 5-pixel inset is half the padding added to each width.
         g.drawString(super.labels[i], this.tabOffsets[i] + 5, super.posY + 1, 20);
         g.setColor(10066329);
         g.drawLine(this.tabOffsets[i], super.posY, this.tabOffsets[i], super.posY + this.height);
      }

      // This sets the x translation back to zero, not just by scrollOffset.
      g.translate(g.getTranslateX() * -1, 0);
      if(this.showRightArrow) {
         // The right half of the image is shown right-anchored (RIGHT|TOP = 24) at x 240; the left
         // arrow below uses the left half at x 0.
         g.setClip(240 - arrowImage.getWidth() / 2, super.posY + this.height - arrowImage.getHeight() + 1, arrowImage.getWidth() / 2, arrowImage.getHeight());
         g.drawImage(arrowImage, 240, super.posY + this.height - arrowImage.getHeight() + 1, 24);
      }

      if(this.showLeftArrow) {
         g.setClip(0, super.posY + this.height - arrowImage.getHeight() + 1, arrowImage.getWidth() / 2, arrowImage.getHeight());
         g.drawImage(arrowImage, 0, super.posY + this.height - arrowImage.getHeight() + 1, 20);
      }

      // The clip is reset to the whole 240 by 320 screen.
      g.setClip(0, 0, 240, 320);
   }

   public void setSelectedIndex(int index) {
      super.setSelectedIndex(index);
      // Scrolling starts from 0 so the new tab is brought in from the left.
      this.scrollOffset = 0;
      this.scrollToSelected();
      this.updateArrows();
   }

   public boolean isFocusable() {
      return true;
   }

   public boolean handleKey(int keyCode, int gameAction, BaseCanvas canvas) {
      // The 4 and 6 number keys also map to LEFT and RIGHT; they are excluded so only the
      // navigation keys switch tabs.
      if(gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
         this.selectPrevious();
         this.updateArrows();
         this.openSelected(canvas);
         return true;
      } else if(gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
         this.selectNext();
         this.updateArrows();
         this.openSelected(canvas);
         return true;
      } else {
         return false;
      }
   }

   private void selectNext() {
      // The wrap is based on commands.size(), so every label needs a matching addItem call.
      if(super.selectedIndex == this.commands.size() - 1) {
         super.selectedIndex = 0;
         this.scrollOffset = 0;
      } else {
         ++super.selectedIndex;
      }

      this.scrollToSelected();
   }

   private void selectPrevious() {
      if(super.selectedIndex == 0) {
         super.selectedIndex = this.commands.size() - 1;
         // Starting from 0 lets scrollToSelected scroll just far enough to show the last tab.
         this.scrollOffset = 0;
      } else {
         --super.selectedIndex;
      }

      this.scrollToSelected();
   }

   private void scrollToSelected() {
      // With eight 40-pixel tabs in a 240-pixel bar, choosing index 6 (right edge 280) sets the
      // offset to 40; going back to index 0 then sets it to 0.
      if(this.tabOffsets[super.selectedIndex] + this.tabWidths[super.selectedIndex] - this.scrollOffset > this.getWidth2()) {
         this.scrollOffset = this.tabOffsets[super.selectedIndex] + this.tabWidths[super.selectedIndex] - this.getWidth2();
      }

      if(this.tabOffsets[super.selectedIndex] < this.scrollOffset) {
         this.scrollOffset = this.tabOffsets[super.selectedIndex];
      }

   }

   private void updateArrows() {
      // The right arrow shows while hidden width remains: 320 pixels of tabs in a 240-pixel bar
      // leave 80, so an offset of 40 shows it and 80 hides it.
      if(this.tabOffsets[super.labels.length - 1] + this.tabWidths[super.labels.length - 1] - this.getWidth2() > this.scrollOffset && this.tabWidths[super.labels.length - 1] + this.tabOffsets[super.labels.length - 1] > this.getWidth2()) {
         this.showRightArrow = true;
      } else {
         this.showRightArrow = false;
      }

      if(this.scrollOffset > 0) {
         this.showLeftArrow = true;
      } else {
         this.showLeftArrow = false;
      }

   }

   public void addItem(Screen screen) {
      // The registry index is turned straight into the stored callback, so commands holds
      // callbacks in call order.
      int index = BraveLioMIDlet.callbackRegistry.registerCallback(screen, 0);
      this.commands.addElement(BraveLioMIDlet.callbackRegistry.getCallback(index));
   }

   public void addItem(Screen screen, Object arg) {
      int index = BraveLioMIDlet.callbackRegistry.registerWithData(screen, arg, 0);
      this.commands.addElement(BraveLioMIDlet.callbackRegistry.getCallback(index));
   }

   private void openSelected(BaseCanvas canvas) {
      // The stack is popped with pop(0) before the selected tab's ScreenCall is pushed.
      ScreenStack.getInstance().pop(0);
      ScreenStack.getInstance().push((ScreenCall)this.commands.elementAt(super.selectedIndex));
      // The canvas passed in must be a GestureCanvas, or this cast fails.
      ScreenStack.getInstance().showOn((GestureCanvas)canvas);
   }
}
