/*
 * Draws a 2-column by 3-row icon grid. The direction keys move the selection, and FIRE sends the
 * chosen cell's value to the canvas as a command. The selected position and the cell size are
 * static, so they are shared by every GridPicker and carry over between instances. values and
 * labels are indexed [column][row] and need at least 2 by 3 entries. Each move rewrites the
 * caption from labels[x][y].
 */
package unnamed;

import com.bravelio.midlet.BraveLioMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridPicker extends ScreenItem {
  static int selectedX = 0; static int selectedY = 0;
  static int spare = 0;
  static int cellHeight = 0; static int cellWidth = 0;

  Image gridImage = null;
  int[][] values;
  String[][] labels;
  Label caption;

  public GridPicker(int x, int y, int[][] values, String[][] labels, Label caption) {
    setX(x);
    setY(y);
    this.values = values;
    this.labels = labels;
    this.caption = caption;

    updateCaption();

    this.gridImage = BraveLioMIDlet.menuIcons;

    // The icon sheet is treated as 6 frames across and 2 rows down. A 240×80 sheet gives 40×40
    // cells and an 80×120 item.
    cellWidth = this.gridImage.getWidth() / 6;
    cellHeight = this.gridImage.getHeight() / 2;

    setHeight(cellHeight * 3);
    setWidth(cellWidth * 2);
  }

  public boolean isFocusable() {
    return true;
  }

  public boolean handleKey(int keyCode, int gameAction, BaseCanvas rc) {
    switch (keyCode) {
    // Digit keys 2, 4, 6 and 8 are refused before game actions are checked, leaving them to the
    // caller even where they map to directions.
    case Canvas.KEY_NUM2:
    case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM6:
    case Canvas.KEY_NUM8:
      return false;
    default:
      switch (gameAction) {
      case Canvas.FIRE:
        BraveLioMIDlet.canvas.onCommand(this.values[selectedX][selectedY]);
        return true;
      case Canvas.LEFT:
        // At a grid edge the key is refused with false, so the caller can handle it.
        if (selectedX > 0) {
          --selectedX;
          updateCaption();
          return true;
        }
        return false;
      case Canvas.RIGHT:
        if (selectedX < 1) {
          ++selectedX;
          updateCaption();
          return true;
        }
        return false;
      case Canvas.UP:
        if (selectedY > 0) {
          --selectedY;
          updateCaption();
          return true;
        }
        return false;
      case Canvas.DOWN:
        if (selectedY < 2) {
          ++selectedY;
          updateCaption();
          return true;
        }
        return false;
      }
      return false;
    }
  }

  private void updateCaption() {
    this.caption.setText(this.labels[selectedX][selectedY]);
  }

  public void paint(Graphics g, boolean focused, BaseCanvas rc) {
    int sh = 0;
    int sw = 0;
    int yo = 0;
    int xo = 0;
    int frame = 0;

    for (int column = 0; column < 2; column++) {
      for (int row = 0; row < 3; row++) {
        // For the selected cell the sheet is shifted up one cell height, so the icon comes from
        // the sheet's second row. Every other cell uses the first row.
        if ((column == selectedX) && (row == selectedY)) {
          sh = cellHeight;
          sw = 0;
        } else {
          sh = 0;
          sw = 0;
        }
        g.setClip(getX() + column * cellWidth + xo, getY() + row * cellHeight + yo, cellWidth, cellHeight);

        // frame counts cells in column-major order, so cell column*3+row shows that sheet frame:
        // column 1, row 2 shows frame 5. The clip limits drawing to the one cell.
        g.drawImage(this.gridImage, getX() + column * cellWidth - frame++ * cellWidth + xo, getY() + row * cellHeight - sh + yo, 20);
      }

    }

    // Restores a full 240×320 clip for later drawing.
    g.setClip(0, 0, 240, 320);
  }
}
