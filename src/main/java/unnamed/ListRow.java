/*
 * Draws one list row: an optional title, one or two 19-pixel icons, an ellipsized main text, and
 * at the right edge either a status icon or a right-aligned text, with optional grey borders.
 * Setters only store values; paint reads them each time it runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListRow extends LabelItem implements Countable
{
    int iconIndex;
    int indent;

    private int offsetX = 0;
    public boolean selected = false;
    private int textColor = 0x333333;
    int statusIconIndex = -1;
    String title = "";
    String subtitle = "";
    boolean hasTitle = false;
    int leadingIconIndex = -1;
    String rightText = "";
    boolean drawTopBorder = false;
    boolean drawBottomBorder = false;
    private boolean enabled2 = true;

    public ListRow(int posX,int posY,int width,int height,int commandId,String text,int iconIndex)
    {
        super(posX,posY,width,height,commandId,text);
        this.iconIndex = iconIndex;
    }
    /**
     * Text colour follows the row's own selected field, turning 0x999999 grey when it is set.
     */
    public void paint(Graphics g,boolean selected, BaseCanvas canvas) {
        g.setFont(Fonts.defaultFont);
        if (this.selected)
            g.setColor(0x999999);
        else
            g.setColor(this.textColor);
        // setTitle also copies the title here, so a title pushes the icons and text right by its
        // own width.
        int leftX = Fonts.defaultFont.stringWidth(subtitle);
        // All text is bottom-anchored to the row's bottom edge.
        int titleY = posY + height + 0;
        if (hasTitle)
            g.drawString(title,posX,titleY,Graphics.BOTTOM | Graphics.LEFT);
        int iconWidth = 0;
        if (true) {
            iconWidth += 19;
            // The main icon is always drawn and centred vertically: with height 16, (16-19)/2
            // truncates to -1, so it starts one pixel above the row.
            TextRenderer.drawSmiley(g,this.iconIndex,posX + leftX + offsetX,posY + (height - 19) / 2);
        }
        if (leadingIconIndex > -1) {
            // The leading icon goes 19 pixels left of the main icon, then iconWidth grows by 19.
            TextRenderer.drawSmiley(g,this.leadingIconIndex,posX + leftX + offsetX - iconWidth,posY  + (height - 19) / 2 - 1);
            iconWidth += 19;
        }
        // Resets the clip to the full 240 by 320 screen before the text is drawn.
        g.setClip(0,0,240,320);
        int rightWidth = 0;
        if (this.rightText.length() > 0)
            rightWidth = Fonts.defaultFont.stringWidth(this.rightText);
        // Example: width 230, no title, no offset, one icon, no right text and no translation give
        // 230-(0+0+19+16)-0-0 = 195 pixels of text starting at posX+26.
        g.drawString(TextUtil.ellipsize(text,Fonts.defaultFont,width - (offsetX + leftX + iconWidth + 16) - rightWidth - g.getTranslateX()),posX + offsetX + leftX + iconWidth + 7,titleY,Graphics.BOTTOM | Graphics.LEFT);
        int textWidth = leftX + Fonts.defaultFont.stringWidth(text);
        // A status icon above 0 takes the right edge and hides rightText.
        if (this.statusIconIndex > 0) {
            TextRenderer.drawSmiley(g,this.statusIconIndex,posX + width - 19,posY  + (height - 19) / 2 - 1);
        } else if (rightText.length() > 0) {
            g.drawString(this.rightText,posX + width,titleY,Graphics.BOTTOM | Graphics.RIGHT);
        }
        g.setClip(0,0,240,320);
        g.setColor(0x999999);
        if (drawTopBorder)
            g.drawLine(0,posY,240,posY);
        if (drawBottomBorder)
            g.drawLine(0,posY+height,240,posY+height);
  
    }
    public void setTitle(String title) {
        this.title=title;
        this.subtitle = title;
        this.hasTitle=true;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle=subtitle;
    }
    public void setRightText(String rightText) {
        this.rightText=rightText;
    }
    public void setIndent(int indent) {
        this.indent = indent;
    }
    /**
     * Countable's count is the indent level set by setIndent.
     */
    public int getCount() {
        return indent;
    }
    /**
     * @return the iconIndex
     */
    public int getIconIndex() {
        return iconIndex;
    }
    /**
     * @param iconIndex the iconIndex to set
     */
    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }
    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    /**
     * @param offsetX the offsetX to set
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    /**
     * Rows with enabled2 false cannot take focus.
     */
    public boolean isFocusable() {
        return enabled2;
    }
    /**
     * @param enabled2 the enabled2 to set
     */
    public void setEnabled2(boolean enabled2) {
        this.enabled2 = enabled2;
    }
}
