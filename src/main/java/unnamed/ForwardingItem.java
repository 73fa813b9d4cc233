/*
 * Wraps an optional inner ScreenItem: it always accepts focus, passes each key event to the inner
 * item and returns that item's answer, and paints nothing itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// wraps another ScreenItem and forwards key events to it
public class ForwardingItem extends ScreenItem
{
    private ScreenItem inner;

    public ForwardingItem()
    {
    }

    public ForwardingItem(ScreenItem inner)
    {
        this.inner = inner;
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean handleKey(int keyCode, int type, BaseCanvas canvas)
    {
        if (inner != null)
        {
            return inner.handleKey(keyCode, type, canvas);
        }
        else
        {
            // With no inner item, every key is reported as handled.
            return true;
        }
    }

    public void paint(Graphics graphics, boolean focused, BaseCanvas canvas)
    {
    }
}
