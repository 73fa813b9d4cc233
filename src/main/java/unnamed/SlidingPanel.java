/*
 * Notice panel with a colored title band, drawn over a stipple backdrop, that sizes itself to its
 * wrapped text. The constructor computes the height and registers with the render thread. tick
 * moves currentY toward targetY by halving the gap and deregisters when the two meet. setWakeTime
 * arms a one-shot timer: the next paint starts a thread that waits out the delay and then removes
 * the panel from the canvas.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlidingPanel extends TextItem implements Animatable, Runnable {

	private int style = -1;

	/**
	 * Vertical shift into cornerImage, 30 pixels per style, so each style draws its own corner
	 * strip.
	 */
	private int cornerOffset = 0;

	/**
	 * Static, so every panel shares the image, which is taken from outlineImage on first
	 * construction.
	 */
	private static Image cornerImage = null;

	private int lineHeight;

	int currentY;

	int targetY;

	int lineIndex;

	/**
	 * paintCount of the last frame in which any panel painted; with several panels in one frame,
	 * only the first draws the stipple.
	 */
	private static int lastFrame = 0;

	/**
	 * wakeTime is a delay in milliseconds until run turns it into an absolute time; for 3000, the
	 * panel closes about 3 s after the next paint.
	 */
	public void setWakeTime(long wakeTime) {
		this.wakeTime = wakeTime;
		threadPending = true;
	}

	public long wakeTime = -1;

	private boolean threadPending = false;

	public SlidingPanel(int x, int y, int width, int height, String text,
			String title, String caption, int style) {
		// The panel sits 15 pixels below y; the given height is overwritten below.
		super(x, y + 15, width, height, text);
		this.title = title;
		this.style = style;
		this.cornerOffset = this.style * 30;

		this.font = Fonts.defaultFont;
		this.lineHeight = Fonts.defaultFont.getHeight();
		// Leaves room for the 19-pixel top, the padding, the text lines plus one, and half a line:
		// with lineHeight 16, padding 5 and 3 lines, 19+5+64+8 = 96.
		this.height = 19 + this.padding + ((lines.length + 1) * lineHeight)
				+ (lineHeight >> 1);
		scrollable = false;

		try {
			if (cornerImage == null) {
				cornerImage = BraveLioMIDlet.outlineImage;
			}
			if (BraveLioMIDlet.stippleImage == null) {
				// Loaded once into a shared field; a load failure is swallowed and leaves it null.
				BraveLioMIDlet.stippleImage = Image.createImage("/res/stipple.png");
			}

		} catch (Exception e) {

		}

		resetPosition();

		BraveLioMIDlet.renderThread.add(this);
	}

	public void paint(Graphics g, boolean selected, BaseCanvas canvas) {

		currentY = targetY;

		saveState(g);

		if (canvas.paintCount > lastFrame) {
			g
					.drawImage(BraveLioMIDlet.stippleImage, 0, MainCanvas.topBarHeight,
							Graphics.LEFT | Graphics.TOP);
		}

		lastFrame = canvas.paintCount;

		g.setClip(0, 0, 240, 320);

		int titleOffset = 0;

		g.setFont(font);

		g.setColor(0xffffff);
		// Two overlapping white rectangles form a body whose four corners are left open for the
		// corner images.
		g.fillRect(super.posX + 11, super.posY + 8, width - 21, height - 8);
		g.fillRect(super.posX, super.posY + 19, width, height - 30);

		switch (style) {
		case 0:
			g.setColor(0xffbaba);
			break;

		case 1:
			g.setColor(0xa5de63);
			break;

		case 2:
			g.setColor(0xffff99);
			break;
		}

		g.fillRect(super.posX + 11, super.posY + 8, width - 21, (lineHeight * 2)
				- 8 - 4);

		g.fillRect(super.posX, super.posY + 19, width, (lineHeight * 2) - 19 - 4);

		switch (style) {
		case 0:
			g.setColor(0xf51717);
			break;

		case 1:
			g.setColor(0x67ba03);
			break;

		case 2:
			g.setColor(0xffcc02);
			break;
		}

		g.drawLine(super.posX, super.posY + 19, super.posX, super.posY + height
				- 11);
		g.drawLine(super.posX + 1, super.posY + 19, super.posX + 1, super.posY
				+ height - 11);
		g.drawLine(super.posX, super.posY + (lineHeight * 2) - 4, super.posX
				+ width - 2, super.posY + (lineHeight * 2) - 4);
		g.drawLine(super.posX, super.posY + (lineHeight * 2) + 1 - 4,
				super.posX + width - 2, super.posY + (lineHeight * 2) + 1 - 4);

		g.drawLine(super.posX + width - 1, super.posY + 19, super.posX + width
				- 1, super.posY + height - 11);
		g.drawLine(super.posX + width - 2, super.posY + 19, super.posX + width
				- 2, super.posY + height - 11);
		g.drawLine(super.posX + 11, super.posY + height - 2, super.posX + width
				- 11, super.posY + height - 2);
		g.drawLine(super.posX + 11, super.posY + height - 1, super.posX + width
				- 11, super.posY + height - 1);

		g.drawLine(super.posX + 11, super.posY + 8, super.posX + width - 11,
				super.posY + 8);
		g.drawLine(super.posX + 11, super.posY + 9, super.posX + width - 11,
				super.posY + 9);

		if (cornerImage != null) {
			// top left
			g.setClip(this.posX, this.posY, 35, 19);
			g.drawImage(cornerImage, this.posX, this.posY - cornerOffset, Graphics.LEFT
					| Graphics.TOP);

			// top right
			g.setClip(this.posX + width - 10, this.posY, 10, 19);
			g.drawImage(cornerImage, this.posX + width - 45, this.posY - cornerOffset,
					Graphics.LEFT | Graphics.TOP);

			// bottom left
			g.setClip(this.posX, this.posY + height - 11, 14, 11);
			g.drawImage(cornerImage, this.posX, this.posY + height - (30 + cornerOffset),
					Graphics.LEFT | Graphics.TOP);

			// bottom right
			g.setClip(this.posX + width - 13, this.posY + height - 11, 13, 11);
			g.drawImage(cornerImage, this.posX + width - 45, this.posY + height
					- (30 + cornerOffset), Graphics.LEFT | Graphics.TOP);
		}

		g.setClip(this.posX, this.posY, width, height);

		g.setColor(0x333333);
		if (title != null) {
			titleOffset = (lineHeight + lineHeight) >> 1;
			g
					.drawString(TextUtil
							.ellipsize(title, font, width - (padding << 1)),
							super.posX + padding, this.posY + 14, Graphics.LEFT
									| Graphics.TOP);
		}

		for (lineIndex = this.scrollIndex; lineIndex < lines.length; lineIndex++) {
			g
					.drawString(
							lines[lineIndex],
							super.posX + padding,
							titleOffset + super.posY + padding
									+ ((lineIndex - scrollIndex) * lineHeight) + 17,
							Graphics.LEFT | Graphics.TOP);
		}

		g.translate(0, g.getTranslateY() * -1);

		restoreState(g);

		// Soft keys are painted after restoreState, outside the panel's clip.
		if (softKeys != null) {
			softKeys.paint(g, false, canvas);
		}

		// threadPending is cleared under the lock, so each setWakeTime starts at most one thread.
		synchronized (this) {
			if (threadPending) {
				threadPending = false;
				new Thread(this).start();
			}
		}
	}

	public void tick() {

		// A gap of 1 halves to 0, so from -320 the steps run -160, -80, ..., -3, -2, -1 and stop
		// there. paint then snaps currentY to targetY, and the next tick deregisters.
		int distance = currentY - targetY;

		if (distance < 0) {
			distance *= -1;
		}

		if (currentY != targetY) {
			if (currentY > targetY) {
				currentY -= (distance >> 1);
			} else {
				currentY += (distance >> 1);
			}
		} else {
			BraveLioMIDlet.renderThread.remove(this);
		}

	}

	public void resetPosition() {
		targetY = 0;
		currentY = -320;
	}

	public void run() {

		// Converts the delay to an absolute deadline, then polls every 100 ms.
		wakeTime += System.currentTimeMillis();

		while (System.currentTimeMillis() < wakeTime) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}

		if (BraveLioMIDlet.canvas.remove(this)) {

		}
	}
}
