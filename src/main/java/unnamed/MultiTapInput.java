package unnamed;

/**
 * Multi-tap text entry. Pressing the same digit key again within 1000 ms replaces the last letter
 * with the next one in that key's row.
 */
public class MultiTapInput {
    private StringBuffer text = null;
    private long lastPressTime;
    private int lastKey;
    private int maxLength = 256;
    private long lastKeyTime;
    private int cycleIndex;
    private int keyIndex;
    int cursor = 0;

    /**
     * Row n holds the characters of digit key n. The last entry of each row is the digit itself,
     * which mode 1 inserts directly.
     */
    private char[][] keyMap = new char[][]{{' ', '0'},
            {'.', ',', '?', '!', '/', '-', '_', ':', '@', '1'},
            {'a', 'b', 'c', '2'},
            {'d', 'e', 'f', '3'},
            {'g', 'h', 'i', '4'},
            {'j', 'k', 'l', '5'},
            {'m', 'n', 'o', '6'},
            {'p', 'q', 'r', 's', '7'},
            {'t', 'u', 'v', '8'},
            {'w', 'x', 'y', 'z', '9'}};
    private boolean uppercase = false;
    private int mode = 0;

    public MultiTapInput() {
        text = new StringBuffer();
        reset();
    }

    /**
     * Notify the input handler that a key has been pressed.
     *
     * @param key The key that has been pressed.
     */
    public void pressKey(int key) {
        lastPressTime = System.currentTimeMillis();
        // Set before the branches below and is -1 for any non-digit key.
        keyIndex = keyToDigit(key);

        // Key -8 deletes the character before the cursor. Nothing happens at cursor 0 or on empty
        // text.
        if (key == -8) {
            if (text.length() > 0) {
                if (cursor == 0) {
                    return;
                } else if (cursor == text.length()) {
                    text.setLength(text.length() - 1);
                    cursor--;
                } else {
                    // Shifts every character after the cursor one place left. For example "abc"
                    // with cursor 2 becomes "ac" with cursor 1.
                    for (int i = cursor-1; i < (text.length() - 1); i++) {
                        text.setCharAt(i, text.charAt(i + 1));
                    }
                    text.setLength(text.length() - 1);
                    cursor--;
                }
            }
        } else if (key == 35) {
            // Key 35 only toggles case. It is handled here before its keyToDigit mapping is ever
            // used.
            uppercase = !uppercase;
        } else {
            // When the text is full, a press more than 1000 ms after the previous one is ignored.
            // Faster presses pass through so the last letter can still cycle.
            if (maxLength <= text.length() && ((lastPressTime - lastKeyTime) > 1000)) {
                return;
            }
            if (key != lastKey) {
                // Start a new sequence
                if (keyIndex != -1) {
                    cycleIndex = 0;
                    if (mode == 0) {
                        if (text.length() < maxLength) {
                            if (uppercase) {
                                text.insert(cursor, Character.toUpperCase(keyMap[keyIndex][cycleIndex]));
                            } else {
                                text.insert(cursor, keyMap[keyIndex][cycleIndex]);
                            }
                            cursor++;
                        } else {
                            key = 0; // the text is full: no letter of this key to cycle
                        }
                    } else {
                        text.insert(cursor, keyMap[keyIndex][keyMap[keyIndex].length - 1]);
                        cursor++;
                    }
                }
            } else {
                // Continue existing sequence
                if (keyIndex != -1) {
                    if (mode == 1) {
                        text.insert(cursor, keyMap[keyIndex][keyMap[keyIndex].length - 1]);
                        cursor++;
                    } else {
                        // Repeats wrap around the row. Key 2 pressed five times quickly gives a,
                        // b, c, 2, then a.
                        if ((lastPressTime - lastKeyTime) < 1000) {
                            cycleIndex = (cycleIndex + 1) % (keyMap[keyIndex].length);
                            if (uppercase) {
                                text.setCharAt(cursor-1, Character.toUpperCase(keyMap[keyIndex][cycleIndex]));
                            } else {
                                text.setCharAt(cursor-1, keyMap[keyIndex][cycleIndex]);
                            }
                        } else {
                            // The same key after 1000 ms starts a new letter, unless the text is
                            // full.
                            if (text.length() < maxLength) {
                                cycleIndex = 0;
                                if (uppercase) {
                                    text.insert(cursor, Character.toUpperCase(keyMap[keyIndex][cycleIndex]));
                                } else {
                                    text.insert(cursor, keyMap[keyIndex][cycleIndex]);
                                }
                                cursor++;
                            }
                        }
                    }
                }
            }
        }
        // Updated for every press, including delete and case toggle. Those therefore end a cycling
        // sequence.
        lastKey = key;
        lastKeyTime = lastPressTime;
    }

    /**
     * Set the text controlled by MultiTapInput and move the cursor to its end; the next key starts a new letter.
     *
     * @param value The new value for the text controlled by MultiTapInput.
     */
    public void setText(String value) {
        text.setLength(0);
        text.append(value);
        // value must not be null, since its length is read here.
        cursor = value.length();
        lastKey = 0;
    }

    /**
     * Set the input mode: 0 cycles through the letters of a key, 1 enters the key's last character directly.
     *
     * @param mode The input mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the maximum number of characters allowed.
     *
     * @param maxLength Maximum number of characters allowed.
     */
    public void setMaxLength(int maxLength) {
        // Lowering the limit does not shorten text that is already longer.
        this.maxLength = maxLength;
    }

    private int keyToDigit(int key) {
        switch (key) {
            default:
                return -1;
            case 48:
                return 0;
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            case 54:
                return 6;
            case 55:
                return 7;
            case 56:
                return 8;
            case 57:
                return 9;
            case 35:
                return 0;
        }
    }

    /**
     * Clears the text and the state of the current key sequence.
     */
    public void reset() {
        // -1 until the first digit key sets it.
        cycleIndex = -1;
        text.setLength(0);
        cursor = 0;
        lastKeyTime = 0;
        lastKey = 0;
    }

    /**
     * Returns the text entered so far.
     *
     * @return The contents of MultiTapInput as a string.
     */
    public String getText() {
        return text.toString();
    }

    public void moveCursor(int movement) {
        cursor += movement;
        clampCursor();
        // After moving the cursor, the next key inserts a letter instead of replacing one.
        lastKey = 0;
    }

    public void clampCursor() {
        if (cursor < 0) {
            cursor = 0;
        }
        if (cursor > text.length()) {
            cursor = text.length();
        }
    }
}
