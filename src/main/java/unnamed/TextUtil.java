/*
 * Text layout helpers built on a Font's pixel widths: word wrapping with hyphenation and link
 * tracking, ellipsis truncation and URL normalisation. wrapLines pulls one word at a time through
 * nextWord and measures it. It then decides whether to end the current line before or after adding
 * the word, rewinding the read position when part of a word must be read again.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextUtil {
    //
    //  Wraps text into lines that fit the given width
    // 

    public static String[] wrapText(String s, int width, Font f) {

        return wrapLines(s, width, f, false).names;
    }
    
    /** wraps text into lines; optionally records link words keyed by the index of the line holding them */
    public static LookupTable wrapLines(String s, int w, Font f, boolean indexLinks) {
        int i = 0, m = 0;
        int stepBack = 0;
        
        StringBuffer next = new StringBuffer();
        StringBuffer line = new StringBuffer();
        
        Vector wrapped = new Vector();
        
        int width = 0;
        
        boolean flush = false, append = false, carriage = false;
        int nextwidth = 0;
        
        LookupTable table = new LookupTable();
        table.values = new Hashtable();
        
        // nextWord returns -1 at the end. Otherwise it fills next with a word and its trailing
        // space, or with a lone "\n".
        while((i = nextWord(s, next, i)) != -1) {
            nextwidth = measure(next, f);
            if((next.length() > 7 && next.toString().substring(0, 7).toLowerCase().equals("http://"))
                || (next.length() > 4 && next.toString().substring(0, 4).toLowerCase().equals("www."))) { 

                // wrapped.size()+1 is the index the link's own line will get. The flush below
                // stores the current line at wrapped.size(), then the link is appended and stored
                // by carriage.
                if(indexLinks)

                    table.values.put(new Integer(wrapped.size()+1), next.toString());
                
                // Each pass drops four characters and adds three dots, shortening the link by one
                // character until it fits.
                while(nextwidth > w) {
                    nextwidth = next.length() - 4;
                    next.setLength(nextwidth);
                    next.append("...");
                    nextwidth = measure(next, f);
                }
                carriage = append = flush = true;
            } else if(next.toString().equals("\n")) {
                flush = true;
                carriage = append = false;
            } else if(next.toString().equals("--- ")) {
                flush = true;
                carriage = append = false;
            } else if(nextwidth > w) {
                if(width < w) {
                    StringBuffer piece = new StringBuffer();
                    
                    piece.setLength(0);
                    int in = 0;
                    // The loop stops once the piece has overflowed by one character. That
                    // character is then dropped and replaced by the hyphen.
                    while(in < next.length() && measure(piece, f) + width <= w)
                        piece.append(next.charAt(in++));
                    
                    // we take the piece that fits on the line, minus one
                    // character, and add a hyphen to it
                    stepBack = next.length() - piece.length() + 1;
                    // This rewinds to the first dropped character so the rest of the word is read
                    // again for the next line.
                    i -= stepBack;
                    next.delete(piece.length() - 1, next.length());
                    next.append('-');
                    
                    line.append(next);
                    
                    wrapped.addElement(line.toString());
                    line.setLength(0);
                    width = 0;
                    carriage = flush = append = false;
                } else {
                    // done with line, on next it goes
                    flush = true;
                    carriage = append = false;
                    
                    // Rewind so the whole word is read again at the start of a fresh line.
                    i -= next.length();
                }
            } else if(width + nextwidth - 1 > w) {
                flush = append = true;
                carriage = false;
            } else {
                append = true;
                flush = carriage = false;
            }
            if(flush) {
                wrapped.addElement(line.toString());
                line.setLength(0);
                width = 0;
            }
            if(append) {
                line.append(next);
                width += nextwidth;
            }
            if(carriage) {
                wrapped.addElement(line.toString());
                line.setLength(0);
                width = 0;
            }
        }
        // The last line is always stored, even when it is empty.
        wrapped.addElement(line.toString());
        
        table.names = new String[wrapped.size()];
        wrapped.copyInto(table.names);
        
        return table;
    }
    
    private static int nextWord(String full, StringBuffer next, int index) {
        if(index < full.length()) {
            next.setLength(0);

            do {
                next.append(full.charAt(index++));
            } while(index < full.length() && full.charAt(index - 1) != ' ' &&
                full.charAt(index - 1) != '\n');
            
            // A word ending in a newline gives the newline back, so it is returned on its own next
            // time; e.g. "ab\ncd" yields "ab", "\n", "cd".
            if(next.length() > 1 && full.charAt(index - 1) == '\n') {
                index--;
                next.setLength(next.length() -1);
            }
        } else {
            index = -1;
        }
        return index;
    }
    
    private static int measure(StringBuffer s, Font f) {
        return f.stringWidth(s.toString());
    }

    public static String ellipsize(String s, Font f, int maxW) {
        if(f.stringWidth(s) < maxW)
            return s;
        int index = 0;
        int elen = f.stringWidth("...");
        StringBuffer newString = new StringBuffer();

        // Characters are added until the prefix plus "..." reaches maxW, so at least one character
        // is always kept.
        do {
            newString.append(s.charAt(index++));
        } while(elen + f.stringWidth(newString.toString()) < maxW);
        newString.append("...");

        return newString.toString();
    }
    
    /** adds the http protocol marker if neither http nor https is there and lowercases the host part */
    public static String normalizeUrl(String siteUrl) {
        if(!siteUrl.toLowerCase().startsWith("http://") && !siteUrl.toLowerCase().startsWith("https://"))
            siteUrl = "http://" + siteUrl;

        int hostindex = siteUrl.indexOf('/', siteUrl.indexOf("//") + 2);
        String rval = null;

        if(-1 == hostindex) {
            rval = siteUrl.toLowerCase();
        } else {
            rval = siteUrl.substring(0, hostindex).toLowerCase() +
                   siteUrl.substring(hostindex);
        }

        return rval.trim();
    }
}
