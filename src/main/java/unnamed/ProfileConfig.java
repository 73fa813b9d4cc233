/*
 * Parses a line-based text resource into per-character code tables. The lines come in order:
 * version, width and height, then five groups of base code, limit and mask, each followed by one
 * length per character, then a count of symbol-map entries as key and byte line pairs. Group n
 * starts at character groupOffset[n]: 26 from 'A', 26 from 'a', 10 from '0', 15 from '!' and 6
 * from ';'. Malformed numbers throw NumberFormatException from the constructor.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public class ProfileConfig {
  public static byte[] groupOffset = {65, 97, 48, 33, 59};
  public String version;
  public byte width;
  public byte height;
  public byte[] codeLengths;
  public short[] codes;
  public short[] baseCodes;
  public short[] limits;
  public short[] masks;
  public Hashtable symbolMap;

  public ProfileConfig(InputStream in) {
    this.version = readLine(in);
    this.codeLengths = new byte[127];
    this.codes = new short[127];
    this.baseCodes = new short[5];
    this.limits = new short[5];
    this.masks = new short[5];
    this.symbolMap = new Hashtable();

    this.width = Byte.parseByte(readLine(in));
    this.height = Byte.parseByte(readLine(in));

    // These calls must follow the group order in the resource, because each one consumes its own
    // lines.
    readGroup(0, 26, in);
    readGroup(1, 26, in);
    readGroup(2, 10, in);
    readGroup(3, 15, in);
    readGroup(4, 6, in);

    // count is a byte, so at most 127 map entries are read.
    byte count = Byte.parseByte(readLine(in)); for (; count > 0; --count) {
      this.symbolMap.put(readLine(in), new Byte(Byte.parseByte(readLine(in))));
    }
  }

  private void readGroup(int n, int count, InputStream in) {
    short start = 0;
    this.baseCodes[n] = Short.parseShort(readLine(in));
    this.limits[n] = Short.parseShort(readLine(in));
    this.masks[n] = Short.parseShort(readLine(in));
    // codes[c] is the sum of the earlier lengths in the same group, so lengths 3, 4, 2 give starts
    // 0, 3, 7.
    for (byte i = 0; i < count; ++i) {
      this.codes[(i + groupOffset[n])] = start;
      String line = readLine(in);
      this.codeLengths[(i + groupOffset[n])] = Byte.parseByte(line);
      start += this.codeLengths[(i + groupOffset[n])];
    }
  }

  // Reads the next line that is not empty and does not start with '#' ("" at the end of the stream).
  public static String readLine(InputStream in) {
    try {
      StringBuffer buf = new StringBuffer();
      while (true) {
        int x = in.read();
        // A line ends at '\n', and a last line without one is still returned at end of stream. A
        // '\r' is removed by trim, and a line of only spaces returns "" because emptiness is
        // checked before trimming.
        if ((x == 10) || (x == -1))
        { if (buf.length() == 0 ? x == -1 : buf.charAt(0) != '#')
            break;
          buf.setLength(0); continue;
        }
        buf.append((char)x);
      }
      return buf.toString().trim();
    }
    catch (Throwable t) {
      throw ProfileConfig.<RuntimeException>rethrow(t);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
