package unnamed;

/**
 * A text value typed in place on the keypad (digits, '#' for case, -8 to delete)
 * through a MultiTapInput; other keys may open another editor (see open()).
 */
public abstract class TextInput extends ScreenItem {
	/**
	 * Always equals the multi-tap input's text; setText and handleKey update both.
	 */
	protected String value = "";
	protected boolean editable = true;
	/** Inner margin */
	protected int vOffset = 2;
	private MultiTapInput input = new MultiTapInput();

	public TextInput(int x, int y, int width, int height, int maxSize, int constraints, String text) {
		setX(x);
		setY(y);
		setWidth(width);
		setHeight(height);
		// The limit is set before setText so it is in place when the first text arrives.
		input.setMaxLength(maxSize);
		setText(text);
	}

	public String getText() {
		return value;
	}

	public void setText(String text) {
		value = text;
		input.setText(text);
	}

	/** Opens another editor for the key; returns true if it did */
	public boolean open(int keyCode, int action, BaseCanvas canvas) {
		return false;
	}

	public boolean isFocusable() {
		return true;
	}

	/** @return true if the key opened an editor or changed the text */
	public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
		// Only digits, '#' and -8 reach the multi-tap input; any other key goes to open(), which
		// here always returns false.
		if ((keyCode >= '0' && keyCode <= '9') || keyCode == '#' || keyCode == -8) {
			input.pressKey(keyCode);
			value = input.getText();
			return true;
		}
		return open(keyCode, action, canvas);
	}
}
