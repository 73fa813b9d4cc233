package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The title line at the top of a screen. It also shows the busy marker, which
 * is one flag for the whole application.
 */
public class Label extends ScreenItem implements Animatable {
    /**
     * Static: the busy flag and animation frame are shared by every Label.
     */
    private static boolean busy = false;
    private static int frame = 0;
    private String text;

    public Label(String text) {
        this.text = text;
        setWidth(240);
        setHeight(MainCanvas.topBarHeight);
    }

    public static void setBusy(boolean b) {
        busy = b;
    }

    public static boolean isBusy() {
        return busy;
    }

    /** Shows the busy marker while the request is pending (null: nothing was sent). */
    public void track(AppInstanceId request) {
        setBusy(request != null);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
        return false;
    }

    public void tick() {
        if (busy) {
            // frame cycles 0, 1, 2 only while busy. When busy ends, frame stays where it stopped.
            frame = (frame + 1) % 3;
        }
    }

    public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
        saveState(g);
        // Paints with a full-screen clip whatever clip the caller left; restoreState puts the
        // caller's clip back.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.fillRect(posX, posY, width, height);
        g.drawImage(BraveLioMIDlet.appIcon, posX, posY, Graphics.LEFT | Graphics.TOP);
        g.setFont(Fonts.defaultFont);
        g.setColor(0x333333);
        // The text is centred vertically. For example, height 30 and font height 16 give an offset
        // of 7.
        g.drawString(text, posX + BraveLioMIDlet.appIcon.getWidth() + 4, posY + ((height - Fonts.defaultFont.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
        if (busy) {
            for (int i = 0; i < 3; i++) {
                g.setColor(i == frame ? 0x67ba03 : 0xcccccc);
                // Three 5 px squares 8 px apart, the first 30 px from the right edge. The square
                // for the current frame is drawn green.
                g.fillRect(posX + width - 30 + i * 8, posY + (height >> 1) - 2, 5, 5);
            }
        }
        g.setColor(0xcccccc);
        // A 1 px separator along the bottom of the bar.
        g.drawLine(posX, posY + height - 1, posX + width, posY + height - 1);
        restoreState(g);
    }
}
