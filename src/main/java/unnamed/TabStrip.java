/*
 * A horizontal tab bar in which each tab holds a callback registered for a screen. Left and right
 * keys change selectedIndex and swap the top of the ScreenStack for the chosen tab's ScreenCall.
 * paint highlights the selected cell, draws a blinking border on flagged tabs using the blinkOn
 * state toggled by tick, and can draw a smiley badge in the last cell instead of its icon.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TabStrip extends ScreenItem implements Animatable {

	Vector tabs;
	Vector tabFlags;
	int selectedIndex;
	Image tabIcon;
	int iconWidth;
	int cellWidth;
	boolean blinkOn;
	int blinkCounter;
	int badgeIndex;

	public TabStrip(int x, int y, int w, int h, int repeat, int initialIndex) {
		setX(x);
		setY(y);
		setWidth(w);

		tabIcon = BraveLioMIDlet.tabIcons;
		setHeight(tabIcon.getHeight() + 2);
		blinkOn = true;
		blinkCounter = 0;
		badgeIndex = -1;

		// set up the tabs
		this.tabs = new Vector();
		this.tabFlags = new Vector();
		selectedIndex = initialIndex;

		// The tab image holds three icons side by side, so one icon is a third of its width. Cells
		// divide the width evenly: 240 wide with repeat 4 gives 60 px cells.
		iconWidth = tabIcon.getWidth() / 3;
		cellWidth = width / repeat;
	}

	public boolean isFocusable() {
		return true;
	}

	public boolean handleKey(int keyCode, int gameAction, BaseCanvas canvas) {
		// left and right move between the tabs
		if ((gameAction == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) {
			if (selectedIndex > 0) {
				selectPrevious();
				ScreenStack.getInstance().pop(0);
				ScreenStack.getInstance().push((ScreenCall) tabs.elementAt(selectedIndex));
				ScreenStack.getInstance().showOn((GestureCanvas) canvas);
			}
			return true;
		} else if ((gameAction == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) {
			// Without a badge, the right key stops at size-2, so the last tab cannot be reached
			// this way. For example, with 4 tabs the highest index is 2. With a badge set, index
			// size-1 is reachable.
			if (((badgeIndex == -1) && (selectedIndex < (tabs.size() - 2))) || ((badgeIndex != -1) && (selectedIndex < (tabs.size() - 1)))) {
				selectNext();
				ScreenStack.getInstance().pop(0);
				ScreenStack.getInstance().push((ScreenCall) tabs.elementAt(selectedIndex));
				ScreenStack.getInstance().showOn((GestureCanvas) canvas);
			}
			return true;
		}

		return false;
	}

	private void selectNext() {
		selectedIndex++;
	}

	private void selectPrevious() {
		selectedIndex--;
	}

	public void addTab(Screen screen) {
		// The tab stores the callback that the registry returns for the screen, not the screen
		// itself. Each new tab starts unflagged.
		int index = BraveLioMIDlet.callbackRegistry.registerCallback(screen, 0);
		tabs.addElement(BraveLioMIDlet.callbackRegistry.getCallback(index));
		tabFlags.addElement(new Boolean(false));
	}

	public void paint(Graphics graphics, boolean isActive, BaseCanvas canvas) {
		saveState(graphics);

		graphics.setClip(0, 0, 240, 320);

		int dx = 0;
		graphics.setColor(0xffffff);
		graphics.fillRect(posX, posY, width, height);
		graphics.setColor(0xcccccc);
		graphics.drawLine(posX, posY, posX + width, posY);
		graphics.drawLine(posX, posY + height, posX + width, posY + height);

		int repeat = tabs.size();
		for (int ix = 0; ix < repeat; ix++) {
			graphics.setColor(0x333333);
			if (ix == selectedIndex) {
				graphics.setColor(0xceff9c);
				graphics.fillRect(posX + (cellWidth * ix), posY + 1, cellWidth, height - 1);
				graphics.setColor(0x333333);
			}

			if (((Boolean) tabFlags.elementAt(ix)).booleanValue() && blinkOn) {
				graphics.setColor(0xa5d64a);
				graphics.drawRect(posX + (cellWidth * ix) + 1, posY + 1, cellWidth - 2, height - 2);
				graphics.setColor(0x333333);
			}
			if ((badgeIndex > -1) && (ix == (repeat - 1))) {
				// The badge replaces the icon and is centred assuming a 19 px wide smiley.
				TextRenderer.drawSmiley(graphics, badgeIndex, posX + (cellWidth * ix) + ((cellWidth - 19) / 2), posY + 2);

				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0x999999);
				graphics.drawLine(posX + (cellWidth * ix), posY, posX + (cellWidth * ix), posY + height);
			} else {
				// A one-icon clip centred in the cell, with the image shifted left by
				// iconWidth*ix, shows icon ix. Cell 1 therefore shows the second icon in the
				// strip.
				graphics.setClip(posX + (cellWidth * ix) + ((cellWidth - iconWidth) >> 1), posY + 1, iconWidth, tabIcon.getHeight());
				graphics.drawImage(tabIcon, posX + (cellWidth * ix) + ((cellWidth - iconWidth) >> 1) - (iconWidth * ix), posY + 1, Graphics.TOP | Graphics.LEFT);

				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0x999999);
				graphics.drawLine(posX + (cellWidth * ix), posY, posX + (cellWidth * ix), posY + height);
			}

		}

		graphics.setClip(0, 0, 240, 320);
		restoreState(graphics);
	}

	public void tick() {
		// inc the blinkCounter.
		if (++blinkCounter > 8) {
			blinkOn = !blinkOn;
			blinkCounter = 0;
		}
	}

	public void setTabFlag(int index, boolean state) {
		tabFlags.setElementAt(new Boolean(state), index);
	}

	public void setBadge(int index) {
		badgeIndex = index;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

}
