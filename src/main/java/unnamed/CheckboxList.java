/*
 * Draws a horizontal row of checkboxes, one per supported bit set in the types mask. The
 * constructor counts the bits 1, 2, 4, 8, 16 and 32, then fills the parallel checked and labelIds
 * arrays in the fixed order 4, 2, 1, 16, 32, 8, taking each box's starting state from defaultDirs.
 * Left and Right move the cursor and Fire toggles a box. Each toggle rebuilds a bitmask from the
 * boxes and stores it as a ContactState in the caller's table under key. flagsFor picks the single
 * bit that fits a contact entry.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CheckboxList extends ScreenItem implements Countable
{
    private String title = null;
    /**
     * This is the caller's table, and each Fire writes or removes this row's entry under key, so
     * several rows can share one table.
     */
    private Hashtable selections;
    private int cursor;
    /**
     * There is one entry per supported bit set in flags, in build order, and labelIds runs
     * parallel to it.
     */
    boolean[] checked;
    private int[] labelIds;
    private int flags;
    boolean enabled3 = false;
    boolean showPresence = false;
    int extraFlags;
    private AppInstanceId key = null;

    public CheckboxList(int x, int y, int w, int h, String title, int types,
            int defaultDirs, Hashtable target,
            AppInstanceId key, boolean enabled2, boolean showPresence)
    {
        super.posX = x;
        super.posY = y;
        width = w;
        height = h;
        this.title = title;
        this.selections = target;
        this.key = key;
        this.flags = types;
        this.enabled3 = enabled2;
        this.showPresence = showPresence;

        // Counts the boxes needed. For example, types 6 gives two boxes, and bits above 32 add
        // none.
        int count = 0;
        if ((types & 1) > 0)
        {
            ++count;
        }
        if ((types & 8) > 0)
        {
                ++count;
        }
        if ((types & 2) > 0)
        {
           
            ++count;
        }
        if ((types & 4) > 0)
        {
            ++count;
        }
        if ((types & 16) > 0)
        {
            ++count;
        }
        if ((types & 32) > 0)
        {
            ++count;
        }

        checked = new boolean[count];
        labelIds = new int[count];
        int index = 0;

        // The order of these blocks fixes the box order and must match boxBits in handleKey, or
        // toggles would map onto the wrong bits.
        if ((types & 4) > 0)
        {
            // The label for bit 4 depends on whether the session watches key and on enabled2: 2 or
            // 0 when watching, 3 or 1 when not.
            if (BraveLioMIDlet.session.isWatching(key))
            {
                if (enabled2)
                    labelIds[index] = 2;
                else 
                    labelIds[index] = 0;
            } else
            {
                if (enabled2)
                    labelIds[index] = 3;
                else
                    labelIds[index] = 1;
            }
            if ((defaultDirs & 4) > 0)
            {
                checked[index] = true;
            }
            index++;
        }

        if ((types & 2) > 0)
        {
           
            labelIds[index] = 12;
            if ((defaultDirs & 2) > 0)
            {
                checked[index] = true;
            }
            index++;
        }
        if ((types & 1) > 0)
        {
            labelIds[index] = 11;
            if ((defaultDirs & 1) > 0)
            {
                checked[index] = true;
            }
            index++;
        }
        if ((types & 16) > 0)
        {
            labelIds[index] = 13;
            if ((defaultDirs & 16) > 0)
            {
                checked[index] = true;
            }
            index++;
        }
        if ((types & 32) > 0)
        {
            // Bits 16 and 32 get the same label icon and differ only in which bit they set.
            labelIds[index] = 13;
            if ((defaultDirs & 32) > 0)
            {
                checked[index] = true;
            }
            index++;
        }
        if ((types & 8) > 0)
        {
            // For bit 8, showPresence takes precedence over enabled2 when choosing the label.
            if (showPresence)
            {
                labelIds[index] = 10;
            }
            else if (enabled2)
                labelIds[index] = 9;
            else
                labelIds[index] = 8;

            if ((defaultDirs & 8) > 0)
            {
                checked[index] = true;
            }
            index++;
        }
    }

    public boolean isFocusable()
    {
        return true;
    }

    public boolean handleKey(int keyCode, int action, BaseCanvas container)
    {
        switch (action)
        {
        case Canvas.LEFT:
            // The cursor stops at both ends instead of wrapping, but the key still counts as
            // handled.
            if (cursor > 0)
            {
                --cursor;
            }
            return true;
        case Canvas.RIGHT:
            if (cursor < checked.length - 1)
            {
                ++cursor;
            }
            return true;
        case Canvas.FIRE:
            checked[cursor] = !checked[cursor];
            // Map the checkbox states back onto the set bits of flags, in the order the boxes were built
            int newDirections = 0;
            int checkIndex = 0;
            // Walks the bits in build order and consumes one box per bit set in flags. For
            // example, flags 7 gives boxes for 4, 2 and 1, and checked {true, false, true} yields
            // 4 | 1 = 5.
            int[] boxBits = {4, 2, 1, 16, 32, 8};
            for (int bit = 0; bit < boxBits.length; bit++)
            {
                if ((flags & boxBits[bit]) > 0)
                {
                    if (checked[checkIndex++])
                    {
                        newDirections |= boxBits[bit];
                    }
                }
            }
            ContactState state = new ContactState();
            state.flags = newDirections;
            state.displayName = title;

            // The entry is put first and then removed if the mask is 0, so unchecking every box
            // deletes any earlier entry for key.
            selections.put(key, state);
            if (state.flags == 0)
            {
                selections.remove(key);
            }
            return true;
        }
        return false;
    }

    public void paint(Graphics g, boolean selected, BaseCanvas container)
    {
        saveState(g);
        int marginV = 2;
        int marginH = 2;
        // The left arrow, and the right arrow after the loop, appear only on the focused row when
        // there is more than one box.
        if (selected && checked.length > 1)
        {
            TextRenderer.drawSmiley( g, 15, posX,posY + marginH + 19);
        }
        int boxLeft;
        int i;
        for (i = 0; i < checked.length; i++)
        {
            // Each box takes 19 * 2 + 2 = 40 px. Box i starts at posX + 40 * i + 19, so box 1
            // starts at posX + 59, and its label icon sits 19 px further right.
            boxLeft = posX + i * (19*marginV + marginH) +19;
            int smileyId = 0;
            if (selected && cursor == i)
            {
             
                smileyId = 28;
             
            } else
            {
                smileyId = 26;
            }

            // A checked box draws icon id smileyId + 1, that is 27 unfocused or 29 under the
            // cursor.
            if (!checked[i])
            {
              
                TextRenderer.drawSmiley( g, smileyId, boxLeft, posY + marginH + 19);
                TextRenderer.drawSmiley( g, labelIds[i], boxLeft+19, posY + marginH + 19);
            } else
            {
               
                TextRenderer.drawSmiley( g, smileyId+1, boxLeft, posY  + marginH + 19);
                TextRenderer.drawSmiley( g, labelIds[i], boxLeft+19, posY + marginH + 19);
            }

        }

        if (selected && checked.length > 1)
        {
            // After the loop i equals checked.length, so the right arrow lands in the slot after
            // the last box.
            TextRenderer.drawSmiley( g, 16, posX + i * (19*marginV + marginH) +19, posY  + marginH + 19);
        }

        // Resets the clip to the full 240 x 320 screen before drawing the title.
        g.setClip(0, 0, 240, 320);

        g.setColor(0x333333);

        Font font =  Fonts.defaultFont;
        g.setFont(font);
        // The title is shortened to fit the item width and drawn along the item's top edge.
        g.drawString(TextUtil.ellipsize(title,
                g.getFont(), width), posX + marginH , posY,
                Graphics.TOP | Graphics.LEFT);

        restoreState(g);
    }

    /**
     * Returns one bit: 16 for type 7 or 4, 32 for type 8, and 8 for type 1 or 3. Otherwise it
     * returns 4, 2 or 1 for the first non-empty field among tag, number and email, and 16 if all
     * are empty.
     */
    public static int flagsFor(ContactEntry2 e)
    {

        if (e.type == 7 || e.type == 4)
        {
            return 16;
        }
        else
        {
            if (e.type == 8)
            {
                return 32;
            }
            else
                if (e.type == 1 || e.type == 3)
                {
                    return 8;
                }
                else
                {
                    if (e.tag != null && e.tag.length() > 0)
                    {
                        return 4;
                    }
                    else if (e.number != null && e.number.length() > 0)
                    {
                        return 2;
                    }
                    else if (e.email != null && e.email.length() > 0)
                    {
                        return 1;
                    }
                }
        }
        return 16;
    }

    public void setExtraFlags(int v)
    {
        this.extraFlags = v;
    }

    /**
     * Combines extraFlags with bit 1 and with 4 or 2 depending on the box under the cursor. For
     * example, extraFlags 0 with a checked box gives 5.
     */
    public int getCount()
    {
        return extraFlags
        | 1
            | (checked[cursor] ? 4
                    : 2);
    }
}
