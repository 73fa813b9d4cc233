/*
 * Draws text from a single glyph-sheet image, using a ProfileConfig read from a resource for the
 * sheet name, line height, space width and per-character offsets and widths. Each visible
 * character is drawn by clipping to its cell and shifting the whole sheet so that cell lands at
 * the pen position. textWidth sums the same widths, so measuring and drawing agree.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    private Image image = null;
    private ProfileConfig glyphs = null;
    private Font font = null;
    private int lineHeight = 0;
	private boolean useSystemFont = false;
    
    public BitmapFont(String file) throws IOException {
	InputStream s = getClass().getResourceAsStream(file);
	
	glyphs = new ProfileConfig(s);
	// The config's version field is used as the image resource path, so the config stream must be
	// read before the image can be loaded.
	image = Image.createImage(glyphs.version);
	lineHeight = glyphs.height;
	useSystemFont = false;
    }
    
    public int getLineHeight() {
	return lineHeight;
    }
    
    public void drawText(Graphics g, String text, int tx, int ty) {
	if(!useSystemFont) {
	    int offset = 0, findex = -1, clipWasX = 0, clipWasY = 0,
		    clipWasW = 0, clipWasH = 0;
	    char c;

	    // Characters above 'z' or below space are skipped with no advance. 'a'-'z' use row 1, 'A'
	    // to '`' row 0, '0'-'9' row 2, '!' to '/' row 3 and ':' to '@' row 4. A space only
	    // advances by glyphs.width.
	    for(int i=0; i<text.length(); i++ ) {
		findex = -1;
		c = text.charAt(i);
		if( c <= 'z' )
		    {
		    if(		 c > '`' ) findex = 1;
		    else if( c > '@' ) findex = 0;
		    else if( c > '9' ) findex = 4;
		    else if( c > '/' ) findex = 2;
		    else if( c > ' ' ) findex = 3;
		    else if( c == ' ' ) {
			offset += glyphs.width;
		    }
		}

		if(findex != -1) {
		    // The caller's clip is saved and restored for each glyph because setClip replaces it.
		    clipWasX = g.getClipX();
		    clipWasY = g.getClipY();
		    clipWasW = g.getClipWidth();
		    clipWasH = g.getClipHeight();

		    g.setClip(tx + offset, ty, glyphs.codeLengths[c],
			glyphs.masks[findex]);
		    // codes[c] plus baseCodes[row] is the glyph's x in the sheet and limits[row] is its y,
		    // so subtracting them puts that cell at the clip's top-left.
		    g.drawImage(image, tx + offset - glyphs.codes[c]
			    - glyphs.baseCodes[findex],
			ty - glyphs.limits[findex], Graphics.LEFT|Graphics.TOP);
		    offset += glyphs.codeLengths[c];

		    g.setClip(clipWasX, clipWasY, clipWasW, clipWasH);
		    }
		}
	} else {
	    g.setClip(0, 0, 240, 320);
	    g.drawString(text, tx, ty, Graphics.LEFT|Graphics.TOP);
	}
    }
    public int textWidth(String text) {
	int findex = -1, width = 0, wspace = 0;
	char c;

	if(useSystemFont) {
	    width = font.stringWidth(text);
	} else {
	    for(int i=0; i<text.length(); i++ ) {
		findex = -1;
		c = text.charAt(i);
		if( c <= 'z' )
		    {
		    if(		 c > '`' ) findex = 1;
		    else if( c > '@' ) findex = 0;
		    else if( c > '9' ) findex = 4;
		    else if( c > '/' ) findex = 2;
		    else if( c > ' ' ) findex = 3;
		    else if( c == ' ' ) {
			findex = -1;
			wspace += glyphs.width;
		    }
		}

		if(findex != -1) {
		    width += glyphs.codeLengths[c];
		}
	    }
	}
	// The result is the glyph widths plus one glyphs.width per space, e.g. "a b" gives
	// codeLengths['a'] + codeLengths['b'] + width.
	return width + wspace;
    }
    public byte getSpaceWidth() {
	if(!useSystemFont)
	    return (byte)glyphs.width;
	else
	    return (byte)font.stringWidth(" ");
    }
    
}
