package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a row to the right of an image that the list lays out by itself;
 * keys, focus and menu flags are the row's.
 */
public class ImageRow extends ScreenItem implements Countable {
	private ImageItem image;
	private ListRow row;

	public ImageRow(ImageItem image, ListRow row) {
		this.image = image;
		this.row = row;
		// Narrows the row by the image width plus a 5 px gap. This happens once per construction,
		// so wrapping the same row twice narrows it twice.
		row.setWidth(row.getWidth2() - image.getWidth2() - 5);
	}

	public boolean isFocusable() {
		return row.isFocusable();
	}

	public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
		return row.handleKey(keyCode, action, canvas);
	}

	public void paint(Graphics g, boolean focused, BaseCanvas canvas) {
		// The row's position is taken from the image on every paint, so the row follows the image
		// as the list moves it.
		row.setX(image.getX() + image.getWidth2() + 5);
		row.setY(image.getY());
		row.paint(g, focused, canvas);
	}

	public int getCount() {
		return row.getCount();
	}
}
