/*
 * Paints a list row with a header, a right-aligned title and content wrapped to the row width, and
 * lets Up and Down move a highlight among wrapped lines that have an entry in lineMap. The
 * selected line per AppInstanceId lives in a static table shared by every row, so it survives
 * repaints and rebuilt rows, and clearSelections resets it for all keys. bind must run before any
 * selection: an unbound row never moves or highlights. Selection changes and painting notify a
 * ConversationScreen or MessageViewScreen on top of the screen stack.
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SelectionRow extends ScreenItem implements Countable {
  String content;
  String[] lines = null;
  java.util.Hashtable<Integer, String> lineMap = null;
  String header;
  String title;
  int action = 0;
  int menuFlags = 1;
  AppInstanceId key;
  // Selected line per key: -1 means no selectable line, -2 means none selected yet
  private static java.util.Hashtable<AppInstanceId, Integer> selections = new java.util.Hashtable();
  private boolean bound = false;
  private ScreenItem scroller;
  private boolean focused = false;

  /**
   * Height is one font line plus 10 for null content, or one header line plus one per wrapped line
   * plus 15; example: 3 lines in a 12-pixel font give 48 + 15 = 63. The updateSelection call
   * changes nothing here because the row is not yet bound.
   */
  public SelectionRow(int x, int y, int width, String content, String header, String title, int action) {
    super.posX = x;
    this.posY = y;
    this.width = width;
    this.content = content;
    this.header = header;
    this.title = title;
    this.action = action;
    if (content == null) {
      height = Fonts.defaultFont.getHeight();
      height += 10;
      lines = null;
      return;
    }
    LookupTable table = TextUtil.wrapLines(content, this.width, Fonts.defaultFont, true);
    lines = table.names;
    lineMap = table.values;
    height = (lines.length + 1) * Fonts.defaultFont.getHeight();
    height += 15;
    updateSelection();
  }

  public boolean isFocusable() {
    return true;
  }

  /**
   * Up and Down return false when canMove or the move fails, leaving the key unhandled by this
   * row.
   */
  public boolean handleKey(int keyCode, int action, BaseCanvas canvas) {
    switch (action) {
      case Canvas.UP:
        if (!canMove()) {
          return false;
        }
        return selectPrevious();
      case Canvas.DOWN:
        if (!canMove()) {
          return false;
        }
        return selectNext();
      case Canvas.FIRE:
        if (action != 0) {
          BraveLioMIDlet.canvas.onCommand(action);
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  private void notifyRefresh() {
    Screen screen = ScreenStack.getInstance().peek().screen;
    if ((screen instanceof ConversationScreen)) {
      ((ConversationScreen)screen).onShow();
    }
    if ((screen instanceof MessageViewScreen)) {
      ((MessageViewScreen)screen).enterSelection();
    }
  }

  private void notifyHide() {
    Screen screen = ScreenStack.getInstance().peek().screen;
    if ((screen instanceof ConversationScreen)) {
      ((ConversationScreen)screen).onHide();
    }
    if ((screen instanceof MessageViewScreen)) {
      ((MessageViewScreen)screen).exitSelection();
    }
  }

  /**
   * A row counts as visible when its text y, posY + fontHeight * (row + 1) + 10, lies strictly
   * between the scroller's top and bottom; -2 is tested as row 0. Example: posY 100, font 12 and
   * row 1 give 134.
   */
  private boolean isRowVisible(int row) {
    int testRow = row;
    if (testRow == -2) {
      testRow = 0;
    }
    int testValue = posY + Fonts.defaultFont.getHeight() * (testRow + 1) + 10;
    if ((testValue > scroller.getY()) && (testValue < scroller.getY() + scroller.getHeight2())) {
      return true;
    }
    return false;
  }

  public void paint(Graphics g, boolean selected, BaseCanvas context) {
    // A line is highlighted only when this row is bound and selected and that line is the stored
    // selection, with a band 2 pixels larger than the line on each side. When the row is selected
    // but no line is, the top screen is told to leave line selection.
    updateSelection();
    if (focused) {
      g.setColor(0x999999);
    } else {
      g.setColor(0x333333);
    }

    g.setFont(Fonts.defaultFont);
    TextRenderer.drawTextRightAligned(g, title, g.getFont(), super.posX + width, posY + 5);
    // setClipRight is given the width remaining after the title text.
    TextRenderer.setClipRight(width - g.getFont().stringWidth(title));
    TextRenderer.drawText(g, header, Fonts.defaultFont, super.posX, posY + 5);
    String heading = "";
    if (lines != null) {
      for(int i = 0; i < lines.length; i++) {
        if (bound) {
          if ((lineMap.get(new Integer(i)) != null) &&
              (hasSelection()) &&
              (((Integer)selections.get(key)).intValue() == i) &&
              (selected)) {
            notifyRefresh();
            g.setColor(0xCEFF9C);
            g.fillRect(super.posX - 2, posY + Fonts.defaultFont.getHeight() * (i + 1) + 10 - 2, width + 4, Fonts.defaultFont.getHeight() + 4);
          }
        }
      }
      for(int i = 0; i < lines.length; i++) {
        heading = "";
        if (focused) {
          g.setColor(0x999999);
        } else {
          g.setColor(0x333333);
        }
        TextRenderer.drawText(g, heading + lines[i], Fonts.defaultFont, super.posX, posY + Fonts.defaultFont.getHeight() * (i + 1) + 10);
      }
    }
    if ((selected) && (!hasSelection())) {
      notifyHide();
    }
    g.setColor(0x999999);
    g.drawLine(0, posY + height, 240, posY + height);
  }

  /**
   * A stored value other than -1 is kept; an absent or -1 entry is recomputed on each call,
   * becoming -1 when no line is selectable and -2 otherwise.
   */
  private void updateSelection() {
    if (bound) {
      if (selections.get(key) != null) {
        if (((Integer)selections.get(key)).intValue() != -1)
        {
          return;
        }
      }
      if (bound) {
        int curIndex = findFirstEntry();
        if (curIndex == -1) {
          selections.put(key, new Integer(-1));
        } else {
          selections.put(key, new Integer(-2));
        }
      }
    }
  }

  private int findFirstEntry() {
    if (lines == null) {
      return -1;
    }
    if (lines.length == 0) {
      return -1;
    }
    for(int i = 0; i < lines.length; i++) {
      if (lineMap.get(new Integer(i)) != null) {
        return i;
      }
    }
    return -1;
  }

  public void setMenuFlags(int menuFlags) {
    this.menuFlags = menuFlags;
  }

  /**
   * Returns 896 while a line is selected, otherwise menuFlags.
   */
  public int getCount() {
    if (hasSelection()) {
      return 896;
    }
    return menuFlags;
  }

  public void bind(ScreenItem scroller, AppInstanceId key) {
    bound = true;
    this.key = key;
    this.scroller = scroller;
  }

  public String getSelectedText() {
    return (String)lineMap.get(selections.get(key));
  }

  public static void clearSelections() {
    selections.clear();
  }

  public boolean hasSelection() {
    if ((key == null) || (selections == null)) {
      return false;
    }
    Integer value = (Integer)selections.get(key);
    if (value == null) {
      return false;
    }
    if (value.intValue() == -1) {
      return false;
    }
    if (-2 == value.intValue()) {
      return false;
    }
    return true;
  }

  private boolean selectNext() {
    return moveSelection(true);
  }

  private boolean selectPrevious() {
    return moveSelection(false);
  }

  /**
   * Forward from -2 takes the first selectable line; backward from -2 fails. Otherwise the scan
   * steps toward the end or the start, skipping lines without a lineMap entry; finding none fails
   * going forward and clears to -2 going backward. Example: selectable rows 1 and 3, at 3: Up
   * gives 1, Up again gives -2. A target outside the scroller's visible band is not stored and the
   * move fails.
   */
  private boolean moveSelection(boolean forward) {
    int newRow = ((Integer)selections.get(key)).intValue();
    if (newRow == -1) {
      return false;
    }
    if ((newRow == -2) && (!forward)) {
      return false;
    }
    if ((newRow != -2) || (!forward)) {
      int delta = forward ? 1 : -1;
      int row = newRow + delta;
      while (row >= 0 && (row < lines.length)) {
        if (lineMap.get(new Integer(row)) != null) {
          newRow = row;
          break;
        }
        row += delta;
      }
      if (newRow == ((Integer)selections.get(key)).intValue()) {
        if (forward) {
          return false;
        }
        newRow = -2;
      }
    } else {
      newRow = findFirstEntry();
    }
    if (isRowVisible(newRow)) {
      Integer selection = new Integer(newRow);
      selections.put(key, selection);
      notifyRefresh();
    } else {
      return false;
    }
    return true;
  }

  /**
   * Runs updateSelection first so an unset key gets -1 or -2; moving needs a bound row with lines
   * and a stored value other than -1.
   */
  private boolean canMove() {
    updateSelection();
    if (!bound) {
      return false;
    }
    if (lines == null) {
      return false;
    }
    if (lines.length == 0) {
      return false;
    }
    if (selections.get(key) == null) {
      return false;
    }
    if (((Integer)selections.get(key)).intValue() == -1) {
      return false;
    }
    return true;
  }
}
