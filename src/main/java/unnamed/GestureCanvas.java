package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class GestureCanvas extends BaseCanvas {

	CallbackRegistry registry = null;
	Screen currentScreen2 = null;
	ScreenStack navigator = null;

	int pressX = 0;
	int pressY = 0;
	boolean dragged = false;

	public GestureCanvas(MIDlet midlet) {
		super(midlet);
		registry = CallbackRegistry.getInstance();
		navigator = ScreenStack.getInstance();
	}

	protected void pointerPressed(int x, int y) {
		dragged = false;
		pressX = x;
		pressY = y;
	}

	/**
	 * A release counts as a tap only if no drag passed the 15-pixel threshold since the press.
	 */
	protected void pointerReleased(int x, int y) {
		if (!dragged) {
			// taps on the bottom strip act as the soft keys
			if (y > getHeight() - 30) {
				if (x < getWidth() / 2) {
					keyPressed(-6);
				} else {
					keyPressed(-7);
				}
			} else {
				keyPressed(8);
			}
			if (BaseCanvas.repaintEnabled){
				repaint();
			}
		}
	}

	/**
	 * Distances are measured from the press point, not the last drag event, so once past 15 pixels
	 * every further move event fires a key again.
	 */
	protected void pointerDragged(int x, int y) {
		boolean positiveX = false;
		boolean positiveY = false;
		int diffX = x;
		int diffY = y;
		if (diffX > pressX) {
			diffX = diffX - pressX;
			positiveX = true;
		} else {
			diffX = pressX - diffX;
		}
		if (diffY > pressY) {
			diffY = diffY - pressY;
			positiveY = true;
		} else {
			diffY = pressY - diffY;
		}
		// Equal distances on both axes fire no key but still mark the gesture as a drag, which
		// suppresses the tap on release.
		if ((diffX > 15) || (diffY > 15)) {
			if ((diffX > diffY) && positiveX) {
				keyPressed(2);
			}else if ((diffX > diffY) && !positiveX) {
				keyPressed(5);
			}else if ((diffY > diffX) && positiveY) {
				keyPressed(6);
			}	else if ((diffY > diffX) && !positiveY) {
				keyPressed(1);
			}
			dragged = true;
		}
	}

	/**
	 * A callback with a screen navigates by mode: 0 calls pop(5) before pushing, 1 only pushes, 2
	 * clears the stack first. Unknown ids, unmatched modes and depths other than 0 fall through to
	 * the top screen.
	 */
	public void onCommand(int index) {
		ScreenCall commandDetail = registry.getCallback(index);
    if (commandDetail != null){
      if (commandDetail.screen != null) {
        switch (commandDetail.mode) {
          case 0:
            navigator.pop(5);
            navigator.push(commandDetail);
            break;
          case 1:
            navigator.push(commandDetail);
            break;
          case 2:
            navigator.clearAll();
            navigator.push(commandDetail);
            break;
        }
        navigator.showOn(this);
        return;
      }else if (commandDetail.updateScreen != null){
        navigator.updateTop(commandDetail);
        navigator.showOn(this);
        return;
      }else if (commandDetail.depth > -1) {
        if (commandDetail.depth == 0) {
          navigator.pop(commandDetail.popCount);
          navigator.showOn(this);
          return;
        }
      }
    }

		// not a navigation command: hand it to the screen on top
		Screen screen = navigator.peek().screen;
		screen.handleCommand(index);
	}
}
