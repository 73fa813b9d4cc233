package unnamed;

import javax.microedition.lcdui.Font;

/** The screens' font: the device's default font. */
public class Fonts {
    /**
     * Read once at class load; list rows use it with a 19-pixel minimum height.
     */
    public static final Font defaultFont = Font.getDefaultFont();
}
