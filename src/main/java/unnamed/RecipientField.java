/*
 * A text field that also lists recipients below its input, built from a Hashtable of AppInstanceId
 * to ContactState. Each name gets a "~n~" icon code that TextRenderer draws as an image, and the
 * FIRE key sends actionIndex to parent.onCommand.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class RecipientField extends LabeledTextField {
    int actionIndex = -1;
    private Hashtable entries;

    public RecipientField(int x, int y, int maxSize, int constraints, String okLabel, String backLabel, String title, int actionIndex, Hashtable entries) {
        super(x, y, maxSize, constraints, "", okLabel, backLabel, title);
        setActionIndex(actionIndex);
        this.entries = entries;
    }

    public void setActionIndex(int index) {
        this.actionIndex = index;
    }

    public void paint(Graphics g, boolean hideCursor, BaseCanvas parent) {
        super.paint(g, hideCursor, parent);
        Enumeration keys = entries.keys();
        int numberItems = 6;
        if (entries.size() < numberItems) {
            numberItems = entries.size();
        }
        // With an empty table, only the field itself is drawn.
        if (numberItems == 0) {
            return;
        }
        String names = "";
        int dot = 0;
        while (keys.hasMoreElements()) {
            AppInstanceId key = (AppInstanceId)keys.nextElement();
            ContactState value = (ContactState)entries.get(key);
            int state = value.flags;
            // Bit 4 gives icon 0 when the session watches this id or the ContactEntry2 whose
            // contactId hash matches it, and icon 1 otherwise, including when the lookup throws.
            // An entry with several bits set is listed once per bit: 8 gives icon 8, 1 gives 11, 2
            // gives 12, and 16 and 32 both give 13.
            if ((state & 4) > 0) {
                if (BraveLioMIDlet.session.isWatching(key)) {
                    names += ("~0~" + value.displayName);
                } else {
                    if (BraveLioMIDlet.session.contactStore.countInRange((byte) 7, key.computeHash(), key.computeHash()) > 0) {
                        try {
                            ContactEntry2 ce = (ContactEntry2) BraveLioMIDlet.session.contactStore.findItem(((byte) 7), key.computeHash(), key.computeHash(), 0);
                            if (BraveLioMIDlet.session.isWatching(ce.payload)) {
                                names += ("~0~" + value.displayName);
                            } else {
                                names += ("~1~" + value.displayName);
                            }
                        } catch (Exception ee) {
                            names += ("~1~" + value.displayName);
                        }
                    } else {
                        names += ("~1~" + value.displayName);
                    }
                }
            }
            if ((state & 8) > 0) {
                names += ("~8~" + value.displayName);
            }
            if ((state & 1) > 0) {
                names += ("~11~" + value.displayName);
            }
            if ((state & 2) > 0) {
                names += ("~12~" + value.displayName);
            }
            if ((state & 16) > 0) {
                names += ("~13~" + value.displayName);
            }
            if ((state & 32) > 0) {
                names += ("~13~" + value.displayName);
            }
            dot++;
        }
        g.setFont(Fonts.defaultFont);
        g.setColor(0x333333);
        // The names are cut at the field's inner width and end with dots. setClipRight applies
        // only to the next drawText, which draws one line under the field's label.
        TextRenderer.setClipRight(width-(padding*4));
        TextRenderer.drawText(g, names, Fonts.defaultFont, posX+(padding*2), posY+5+2+Fonts.defaultFont.getHeight()+padding);
    }

    /**
     * Only FIRE is consumed; every other key returns false so the parent can handle it.
     */
    public boolean handleKey(int keyCode, int action, BaseCanvas parent) {
        switch (action) {
            case Canvas.FIRE: {
                parent.onCommand(actionIndex);
                return true;
            }
        }
        return false;
    }
}
