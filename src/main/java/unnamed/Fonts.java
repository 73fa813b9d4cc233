package unnamed;

import javax.microedition.lcdui.Font;

/** The screens' fonts: all of them are the device's default font. */
public class Fonts {
    public static final Font a = Font.getDefaultFont(),
        base = a, body = a, bodyFont = a, bold = a, boldFont = a, buttonFont = a, caption = a,
        defaultFont = a, font = a, header = a, headerFont = a, item = a, labelFont = a, large = a,
        lineFont = a, listFont = a, main = a, menu = a, normal = a, primary = a, regular = a,
        regularFont = a, rowFont = a, secondary = a, small = a, text = a, textFont = a, title = a,
        titleFont = a;
}
