/*
 * Stand-in for the device's camera and tone player. MicroEmulator 2.0.4's Manager.createPlayer(String)
 * returns null for every locator; on the run classpath ahead of MicroEmulator this class answers
 * "capture://..." with a camera whose VideoControl draws a test frame and returns it from getSnapshot
 * as a real encoded image, and "device://tone" with a silent tone player.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import javax.imageio.ImageIO;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator.startsWith("capture://") || locator.equals(TONE_DEVICE_LOCATOR)) {
            return new DevicePlayer(locator);
        }
        throw new MediaException("unsupported locator " + locator);
    }

    static class DevicePlayer implements Player, VideoControl, ToneControl {
        private final String locator;
        private int state = UNREALIZED;
        private int width = 160, height = 120, x, y;

        DevicePlayer(String locator) {
            this.locator = locator;
        }

        public Control getControl(String type) {
            if (type.endsWith("VideoControl")) {
                return locator.startsWith("capture://") ? this : null;
            }
            return type.endsWith("ToneControl") ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        /**
         * JSR-135 stop moves only a started player back to PREFETCHED. This stub sets PREFETCHED
         * from any state, even UNREALIZED or CLOSED.
         */
        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return 0;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return locator.startsWith("capture://") ? "video/x-frame" : "audio/x-tone-seq";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped here, so no player event is ever sent, unlike JSR-135.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public void setSequence(byte[] sequence) {
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public int getSourceWidth() {
            return 160;
        }

        public int getSourceHeight() {
            return 120;
        }

        public void setDisplaySize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }

        public void setVisible(boolean visible) {
        }

        /** Draws the current frame and encodes it: JPEG when the type asks for it, PNG otherwise. */
        public byte[] getSnapshot(String type) throws MediaException {
            BufferedImage frame = new BufferedImage(getSourceWidth(), getSourceHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0x4A9C2D), frame.getWidth(), frame.getHeight(), new Color(0xCEFF9C)));
            g.fillRect(0, 0, frame.getWidth(), frame.getHeight());
            g.setColor(Color.WHITE);
            g.drawString(new Date().toString(), 4, frame.getHeight() - 6);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(frame, type != null && type.indexOf("jpeg") >= 0 ? "jpeg" : "png", out);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return out.toByteArray();
        }
    }
}
