/*
 * Draws one line of text mixed with small icons. A "~n~" marker with a one- to three-digit n picks
 * a 19-pixel-wide cell from the shared icons strip. replaceEmoticons turns emoticons into such
 * markers, parseSmileys splits text into String runs and Integer codes, and the two draw methods
 * lay those out. setClipRight sets a static width limit for the next drawText call, which cuts the
 * text and adds "..."; clipReset then clears it. Clips assume a 240x320 screen.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer {
    private static Image smileyImage;
    static boolean clipReset = true;
    static int clipLimit = -1;

    /**
     * The list runs parallel to the indexes table in replaceEmoticons; a new code needs its icon
     * index at the same position there.
     */
    static final String[] smileyCodes = new String[]{":)", ":-)", "=)", ":D", ":-D", "=D", ":(", ":-(", "=(", ":p", ":-p", ":P", ":-P", "=p", "=P", ":-o", ":-0", ":O", ":o", ":0", ":-O", "=O", "=o", "=0", ";)", ";-)"};

    public static String replaceEmoticons(String text) {
        // smiley image index for each entry of smileyCodes
        int [] indexes = new int[] { 32,32,32,
                34,34,34,
                33,33,33,
                36,36,36,36,36,36,
                37,37,37,37,37,37,37,37,37,
                35,35 };
        // Every occurrence is replaced, for example "a:)b" becomes "a~32~b". The search then
        // resumes one place after the match. When indexOf returns -1, ++index gives 0 and the loop
        // ends.
        for (int i=0; i<smileyCodes.length; i++) {
            int index = 0;
            do {
                index = text.indexOf(smileyCodes[i], index);
                if (index > -1) {
                    text = text.substring(0, index)+"~"+indexes[i]+"~"+text.substring(index+smileyCodes[i].length(), text.length());
                }
            } while (++index > 0);

        }
        return text;
    }
    /**
     * Accounts are scanned in order until an id matches. Running past the end, including with no
     * accounts, throws ArrayIndexOutOfBoundsException, which returns "contacts".
     */
    public static String findContactName(AppInstanceId oid) {
        int i = 0;
        try {
            ImAccount ce;
            do {
                ce = (ImAccount)BraveLioMIDlet.session.imState.accounts.elementAt(i++);
            } while (!ce.id.matches(oid));
            return ce.name;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "contacts";
        }
    }

    public static int drawText(Graphics graphics, String text, Font font, int x, int y) {
        return drawText(graphics, text, font, x, y, true);
    }
    /**
     * The return value adds the dots width whenever showDots is true, even if nothing was cut.
     */
    public static int drawText(Graphics graphics, String text, Font font, int x, int y, boolean showDots) {
        Vector smileys = parseSmileys(text);
        int size = smileys.size();
        int totalWidth = 0;
        int dotsWidth = font.stringWidth("...");

        for (int i = 0; i < size; i++) {
            Object obj = smileys.elementAt(i);
            if (obj instanceof String) {
                // Each text run resets the clip, because drawSmiley narrows it to a single 19x19
                // cell.
                graphics.setClip(x, y, 240, 320);
                String textPart = (String)obj;
                // Characters are added while text plus dots stays under the limit. With clipLimit
                // 100, totalWidth 60 and dots 12, characters are added until the run is 28 pixels
                // wide.
                if (clipLimit > -1 && (totalWidth + font.stringWidth(textPart)) > clipLimit) {
                    String newString = "";
                    int charIndex = 0;
                    if (textPart.length() > 0) {
                        while (true) {
                            if ((totalWidth + font.stringWidth(newString) + dotsWidth) < clipLimit) {
                                newString += (textPart.charAt(charIndex++));
                            } else {
                                break;
                            }
                        }
                    }
                    graphics.drawString(newString, x + totalWidth, y, Graphics.LEFT|Graphics.TOP);
                    totalWidth += font.stringWidth(newString);
                    if (showDots) {
                        graphics.drawString("...", x + totalWidth, y, Graphics.LEFT|Graphics.TOP);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    // clipReset makes the limit one-shot, so later calls draw unclipped unless
                    // setClipRight is called again.
                    if (clipReset) {
                        clipLimit = -1;
                    }
                    return totalWidth+(showDots?dotsWidth:0);
                }
                graphics.drawString(textPart, x+totalWidth, y, Graphics.LEFT|Graphics.TOP);
                totalWidth += font.stringWidth(textPart);

            } else {
                // An icon takes 19 pixels; one that would pass the limit is replaced by dots and
                // drawing stops.
                if (clipLimit > -1 && (totalWidth + 19) > clipLimit) {
                    if (showDots) {
                        graphics.drawString("...", x + totalWidth, y, Graphics.LEFT|Graphics.TOP);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    if (clipReset) {
                        clipLimit = -1;
                    }
                    return totalWidth+(showDots?dotsWidth:0);
                }
                drawSmiley(graphics, ((Integer)obj).intValue(), x+totalWidth, y);
                totalWidth += 19;
            }
        }
        graphics.setClip(0, 0, 240, 320);
        if (clipReset) {
            clipLimit = -1;
        }
        return totalWidth+(showDots?dotsWidth:0);
    }
    /**
     * Parts are drawn right to left, each placed to the left of the last, ending at x. clipLimit
     * is not applied.
     */
    public static void drawTextRightAligned(Graphics graphics, String text, Font font, int x, int y) {
        Vector smileys = parseSmileys(text);
        int size = smileys.size();
        int totalWidth = 0;
        for (int i = size-1; i >= 0; i--) {
            Object obj = smileys.elementAt(i);
            if (obj instanceof String) {
                graphics.setClip(0, 0, 240, 320);
                String textPart = (String)obj;
                graphics.drawString(textPart, x-totalWidth, y, Graphics.RIGHT|Graphics.TOP);
                totalWidth += font.stringWidth(textPart);
            } else {
                int smileyCode = ((Integer)obj).intValue();
                totalWidth += 19;
                drawSmiley(graphics, smileyCode, x-totalWidth, y);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * A "~" followed by one to three digits and a closing "~" becomes an Integer, for example
     * "a~12~b" gives "a", 12, "b". A lone or non-digit "~" stays as text. Shorter forms are tried
     * first.
     */
    public static Vector parseSmileys(String source) {
        final char smileySeparator = '~';
        StringBuffer buffer = new StringBuffer();
        char [] list = source.toCharArray();

        Vector smileyPositions = new Vector();
        for (int i=0; i<list.length; i++) {
            if (list[i] == smileySeparator) {
                //smiley possibility found
                if ((list.length > (i+2)) && (list[i+2] == smileySeparator)) {
                    //smiley code one digit
                    if (!Character.isDigit(list[i+1])) {
                        //not a digit in between: keep the character as text
                        buffer.append(list[i]);
                    } else {
                        // Pending text is stored before the code so that parts stay in their
                        // original order.
                        if (buffer.length() > 0) {
                            smileyPositions.addElement(buffer.toString());
                        }
                        buffer = new StringBuffer();
                        smileyPositions.addElement(new Integer(Integer.parseInt((""+list[i+1]))));
                        i+=2;
                    }
                } else if ((list.length > (i+3)) && (list[i+3] == smileySeparator)) {
                    //smiley code two digit
                    if (!Character.isDigit(list[i+1])) {
                        buffer.append(list[i]);
                    } else if (!Character.isDigit(list[i+2])) {
                        buffer.append(list[i]);
                    } else {
                        if (buffer.length() > 0) {
                            smileyPositions.addElement(buffer.toString());
                        }
                        buffer = new StringBuffer();
                        smileyPositions.addElement(new Integer(Integer.parseInt(("" + list[i + 1]) + list[i + 2])));
                        i+=3;
                    }
                } else if ((list.length > (i+4)) && (list[i+4] == smileySeparator)) {
                    //smiley code three digit
                    if (!Character.isDigit(list[i+1])) {
                        buffer.append(list[i]);
                    } else if (!Character.isDigit(list[i+2])) {
                        buffer.append(list[i]);
                    } else if (!Character.isDigit(list[i+3])) {
                        buffer.append(list[i]);
                    } else {
                        if (buffer.length() > 0) {
                            smileyPositions.addElement(buffer.toString());
                        }
                        buffer = new StringBuffer();
                        smileyPositions.addElement(new Integer(Integer.parseInt((""+list[i+1])+list[i+2]+list[i+3])));
                        i+=4;
                    }
                } else {
                    //not a smiley because the message closes too quickly
                    //just append character
                    buffer.append(list[i]);
                }
            } else {
                buffer.append(list[i]);
            }
        }
        // Text after the last marker is flushed here; an empty source gives an empty Vector.
        if (buffer.length() > 0) {
            smileyPositions.addElement(buffer.toString());
        }
        return smileyPositions;
    }

    /**
     * The 5-pixel margin means setClipRight(200) sets a limit of 195.
     */
    public static void setClipRight(int limit) {
        clipReset = true;
        clipLimit = limit-5;
    }

    /**
     * The panel starts half a font height from the left and is 240 minus one font height wide.
     * When the target is okChoice and both actions are 0, it gets a wake time of 3000 ms. The
     * panel is pushed onto the main canvas.
     */
    public static void showDialog(String title, String text, SoftKeyBar target, int okAction, int cancelAction, int height, boolean okOnly) {
        SlidingPanel dlg = new SlidingPanel(Fonts.defaultFont.getHeight()>>1, MainCanvas.cellSize, 240-Fonts.defaultFont.getHeight(), 160, title, text, "", height);
        dlg.setSoftKeys(target, okAction, cancelAction);
        dlg.setCloseOnKey(okOnly);
        if (target == BraveLioMIDlet.okChoice && okAction == cancelAction && cancelAction == 0) {
            dlg.setWakeTime(3000L);
        }
        BraveLioMIDlet.canvas.push(dlg);


    }

    /**
     * The image loads from BraveLioMIDlet.icons on first use. The clip shows one 19x19 cell while
     * the strip shifts left by code*19; code 32 places the strip at x-608, showing its columns 608
     * to 626.
     */
    public static void drawSmiley(Graphics graphics, int smileyCode, int x, int y) {
        if (smileyImage == null) {
            try {
                smileyImage = BraveLioMIDlet.icons;
            } catch (Exception e) {
                return;
            }
        }
        graphics.setClip(x, y, 19, 19);
        graphics.drawImage(smileyImage, x-(smileyCode*19), y, Graphics.LEFT|Graphics.TOP);
    }
}
